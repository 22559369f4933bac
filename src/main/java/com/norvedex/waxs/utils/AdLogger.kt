/*
 * Queues statistics reports as (kind, params) entries and sends each through the BookApi call
 * chosen by callFor. Every public report method goes through enqueue. enqueue, requeue and report
 * all lock the object, load the saved queue once, change the in-memory list and then rewrite the
 * whole list to preferences as JSON. report takes a snapshot and clears the queue before sending,
 * and a failed send puts its entry back at the front through requeue. start adds a main-thread
 * timer that calls report every minute.
 */
package com.norvedex.waxs.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BaseBean
import com.norvedex.waxs.net.ResponseSubscriber
import rx.Observable

/**
 * The client of the server's statistics calls (/collect_log/...): one method per kind of report.
 *
 * Reports are queued and sent together: by [report], and every minute once [start] has run. The
 * queue is kept in the app's preferences, so reports not sent before the process ended go out at
 * the next [report]. A report the server did not take is queued again.
 */
object AdLogger {

    private const val FLUSH_INTERVAL_MS = 60 * 1000L
    /**
     * The queue cap. enqueue drops the oldest entries when it is over the cap, while requeue drops
     * the newest. The 501st report removes the entry at index 0.
     */
    private const val MAX_PENDING = 500
    private const val PREFS = "ad_logger"
    private const val KEY_PENDING = "pending"

    private const val KIND_AD = "ad_info"
    private const val KIND_BOOK_ACTION = "book_action"
    private const val KIND_CHAPTER = "chapter_info"
    private const val KIND_ONLINE_TIME = "online_time"
    private const val KIND_USER_ACTION = "user_action"
    private const val KIND_BOOK_ERROR = "book_error"

    /**
     * Gson saves entries by their field names kind and params. An entry whose names no longer
     * match loads with null fields, and load filters it out.
     */
    private class Entry(val kind: String, val params: Map<String, String>)

    private val gson = Gson()
    /**
     * pending is read and changed only inside synchronized(this), because reports arrive from any
     * thread while sends finish on subscriber callbacks.
     */
    private val pending = mutableListOf<Entry>()
    /**
     * load reads preferences only on the first locked call of the process. After that the
     * in-memory list is the source and is written back after each change.
     */
    private var loaded = false
    private var started = false
    /**
     * The handler is created on first use and runs flushTask on the main looper.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * flushTask posts itself again after each report, so once started it repeats every 60000 ms
     * for the life of the process.
     */
    private val flushTask = object : Runnable {
        override fun run() {
            report()
            handler.postDelayed(this, FLUSH_INTERVAL_MS)
        }
    }

    /**
     * An ad event (/collect_log/ad/ad_info).
     *
     * @param event 1 loaded, 2 shown, 3 clicked
     * @param position the ad position's number (n of "pos_n")
     * @param source the ad network (1 for the open ad SDK)
     * @param adType 2 banner, 3 banner interaction, 6 feed
     * @param bookId the book being read, 0 outside a book
     * @param count how many ads the event is about
     * @param status 1 succeeded, 0 failed
     * @param action what the event came from (3: a preload)
     */
    @JvmOverloads
    fun send(event: Int, position: Int, source: Int, adType: Int, bookId: Int = 0, count: Int = 1,
             status: Int = 1, action: Int = 0) {
        // The position number becomes the key string, for example 3 becomes "pos_3". Every value
        // is sent as a string.
        enqueue(KIND_AD, linkedMapOf(
                "event" to event.toString(),
                "pos_id" to "pos_$position",
                "source" to source.toString(),
                "ad_type" to adType.toString(),
                "book_id" to bookId.toString(),
                "count" to count.toString(),
                "status" to status.toString(),
                "action" to action.toString()))
    }

    /**
     * An action on books (/collect_log/action/book_action).
     *
     * @param type 3 books shown, 4 book opened, 5 added to the shelf, 6 removed from the shelf,
     * 9 block shown, 10 banner opened
     * @param source where it happened (a page code, or a page and block name)
     * @param bookIds the books, comma separated
     * @param subId the block's type ids, comma separated
     * @param category the book's category name
     */
    @JvmOverloads
    fun log(type: Int, source: String, bookIds: String = "", subId: String = "", category: String = "") {
        enqueue(KIND_BOOK_ACTION, linkedMapOf(
                "type" to type.toString(),
                "source" to source,
                "book_id" to bookIds,
                "sub_id" to subId,
                "category_name" to category))
    }

    /**
     * A stretch of reading (/collect_log/action/chapter_info): the book, the chapter reached, the
     * book's length and the seconds read.
     */
    fun logRead(source: String?, bookId: Int, chapterId: Int, bookLength: Long, duration: String?) {
        enqueue(KIND_CHAPTER, linkedMapOf(
                "source" to (source ?: ""),
                "book_id" to bookId.toString(),
                "chapter_id" to chapterId.toString(),
                "book_length" to bookLength.toString(),
                "duration" to (duration ?: "0")))
    }

    /**
     * Seconds the app was in use, reported when it goes to the background
     * (/collect_log/action/online_time).
     */
    fun addOnlineTime(seconds: Int) {
        if (seconds <= 0) return
        enqueue(KIND_ONLINE_TIME, linkedMapOf("online_time" to seconds.toString()))
    }

    /**
     * A user action (/collect_log/action/user_action): the event, its detail and the user's
     * properties.
     */
    fun logUserAction(event: String?, value: String?, properties: Map<String, String>) {
        // The copy keeps the caller's map unchanged. "event" and "value" overwrite any same-named
        // keys in properties.
        val params = LinkedHashMap(properties)
        params["event"] = event ?: ""
        params["value"] = value ?: ""
        enqueue(KIND_USER_ACTION, params)
    }

    /**
     * A chapter the user says is wrong (/collect_log/action/book_error).
     */
    fun logBookError(params: Map<String, String>) {
        enqueue(KIND_BOOK_ERROR, LinkedHashMap(params))
    }

    /**
     * Sends every queued report now.
     */
    fun report() {
        // The batch is taken, and the queue is cleared and saved, under the lock. The network
        // calls run outside it, so reports made while sending go into the fresh queue.
        val batch: List<Entry>
        synchronized(this) {
            load()
            // Returning inside synchronized releases the lock. An empty queue sends nothing.
            if (pending.isEmpty()) return
            batch = ArrayList(pending)
            pending.clear()
            save()
        }
        for (entry in batch) {
            // An entry of an unknown kind, for example one loaded from an older saved queue, is
            // dropped and not requeued.
            val call = callFor(entry) ?: continue
            // Only onFail requeues. A success response leaves the entry out of the queue.
            call.subscribe(object : ResponseSubscriber<BaseBean>() {
                override fun onFail(message: String?) {
                    requeue(entry)
                }
            })
        }
    }

    /**
     * From now on sends the queued reports every minute.
     */
    fun start() {
        synchronized(this) {
            // The started flag makes later calls no-ops, so only one flushTask chain runs.
            if (started) return
            started = true
        }
        // The first timed flush comes a minute after start, not at once.
        handler.postDelayed(flushTask, FLUSH_INTERVAL_MS)
    }

    private fun callFor(entry: Entry): Observable<BaseBean>? {
        val api = BookApi.getInstance()
        return when (entry.kind) {
            KIND_AD -> api.getAdInfoLog(entry.params)
            KIND_BOOK_ACTION -> api.collectBookAction(entry.params)
            KIND_CHAPTER -> api.getChapterInfoLog(entry.params)
            KIND_ONLINE_TIME -> api.onLineTime(entry.params)
            KIND_USER_ACTION -> api.getUserLog(entry.params)
            KIND_BOOK_ERROR -> api.getBookErrorLog(entry.params)
            else -> null
        }
    }

    private fun enqueue(kind: String, params: Map<String, String>) {
        synchronized(this) {
            load()
            pending.add(Entry(kind, params))
            while (pending.size > MAX_PENDING) pending.removeAt(0)
            save()
        }
    }

    private fun requeue(entry: Entry) {
        synchronized(this) {
            load()
            // Index 0 makes a failed entry the first one retried. When the queue is full, the
            // newest entries are cut from the end instead.
            pending.add(0, entry)
            while (pending.size > MAX_PENDING) pending.removeAt(pending.size - 1)
            save()
        }
    }

    private fun load() {
        // loaded is set before parsing, so unreadable JSON is tried only once per process.
        if (loaded) return
        loaded = true
        val json = prefs().getString(KEY_PENDING, null) ?: return
        try {
            val saved: List<Entry>? = gson.fromJson(json, object : TypeToken<List<Entry>>() {}.type)
            // Saved entries go ahead of anything already in memory, which keeps the oldest reports
            // first.
            saved?.filter { it.kind != null && it.params != null }?.let { pending.addAll(0, it) }
        } catch (e: RuntimeException) {
            // An unreadable saved queue is logged and left behind, and the next save overwrites it
            // with the in-memory list.
            Logger.e("ad logger queue unreadable: " + e.message)
        }
    }

    private fun save() {
        // apply() writes asynchronously. The whole queue is serialized on every change.
        prefs().edit().putString(KEY_PENDING, gson.toJson(pending)).apply()
    }

    private fun prefs() = XsApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
