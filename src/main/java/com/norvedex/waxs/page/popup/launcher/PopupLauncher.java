/*
 * Decides whether to open SplashActivity as the start-up ad over the main screen. The static flag
 * limits this to once per process, and force bypasses the flag.
 */
package com.norvedex.waxs.page.popup.launcher;

import android.app.Activity;

import com.norvedex.waxs.bean.AdPostion;
import com.norvedex.waxs.page.splash.SplashActivity;
import com.norvedex.waxs.utils.AppUtils;

/**
 * The start-up popup over the main screen: the open-screen ad (ad position pos_1), when the app
 * config holds that position. It is shown once while the app runs (a second login or a new main
 * screen does not show it again) unless forced.
 */
public final class PopupLauncher {

    /** Where SplashActivity is told it was opened from. */
    public static final String FROM_STARTUP = "startup";

    /**
     * Static, so it resets only when the process starts again.
     */
    private static boolean shown;

    private PopupLauncher() {
    }

    /**
     * @param activity the screen to show it over; nothing is shown over a closing screen
     * @param force    show it even when it was shown before
     */
    public static void show(Activity activity, boolean force) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (shown && !force) {
            return;
        }
        // With no ad config this returns without setting shown, so a later call can still show the
        // ad once the config holds it.
        if (AppUtils.INSTANCE.getAdBean(AdPostion.SPLASH) == null) {
            return;
        }
        // Set before the start, so a repeat call in the meantime does nothing.
        shown = true;
        SplashActivity.start(activity, FROM_STARTUP);
    }
}
