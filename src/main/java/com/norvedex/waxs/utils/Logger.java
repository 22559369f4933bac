/*
 * Writes messages to Android's log at error level under one fixed tag.
 */
package com.norvedex.waxs.utils;

import android.util.Log;

/**
 * The app's log.
 */
public final class Logger {

    public static final String TAG = "waxs";

    private Logger() {
    }

    /**
     * Logs a message at error level.
     */
    public static void e(String message) {
        // A null message is logged as the text "null".
        Log.e(TAG, message == null ? "null" : message);
    }
}
