/*
 * Shows toasts with the application context, running the toast directly on the main thread or
 * posting it there from other threads.
 */
package com.norvedex.waxs.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvedex.waxs.XsApp;

/**
 * Short messages shown as toasts; may be called from any thread. Empty messages are not shown.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * Shows the message for a short time.
     */
    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the message for a long time.
     */
    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        // Null and empty strings both return here without a toast.
        if (TextUtils.isEmpty(message)) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XsApp.getInstance(), message, duration).show();
            }
        };
        // On the main thread the toast shows before this call returns; from other threads it shows
        // later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
