/*
 * Keeps one running total of reading time, in milliseconds, under a single preference key;
 * saveReadTime adds each session's span, and readTime reports the total in whole minutes.
 */
package com.norvedex.waxs.manager

import com.blankj.utilcode.util.SPUtils

/**
 * The time spent in the reader, added up over all sessions and kept in the default SPUtils
 * preferences.
 */
object ReadTimeManager {
    private const val KEY_READ_TIME = "read_time_total_ms"

    /**
     * The total read time, in whole minutes.
     */
    val readTime: Long
        get() = SPUtils.getInstance().getLong(KEY_READ_TIME, 0L) / 60_000L

    /**
     * Adds a reading span (in ms) to the total; a span that is not positive is ignored.
     */
    fun saveReadTime(millis: Long) {
        if (millis <= 0) return
        val sp = SPUtils.getInstance()
        // The total is kept in milliseconds, not minutes, so short spans still add up: 59,000 ms
        // saved twice makes 118,000, which readTime shows as 1 minute.
        sp.put(KEY_READ_TIME, sp.getLong(KEY_READ_TIME, 0L) + millis)
    }
}
