/*
 * Static helpers that read the application's display metrics for screen sizes and unit
 * conversions, and that set an activity window's keep-on flag and brightness.
 */
package com.norvedex.waxs.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.norvedex.waxs.XsApp;

/**
 * Screen size, unit conversion and the window settings the reader changes.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Read afresh on each call from the application's resources, not from an activity.
     */
    private static DisplayMetrics metrics() {
        return XsApp.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * The screen's width in px.
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * The screen's height in px.
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * dp to px, rounded.
     */
    public static int dpToPx(float dp) {
        // At density 3.0, 16 dp gives 48 px, and halves round up as Math.round does.
        return Math.round(dp * metrics().density);
    }

    /**
     * px to sp, rounded.
     */
    public static int pxToSp(float px) {
        // Divides by scaledDensity, which includes the user's font scale, so 42 px at a
        // scaledDensity of 3.0 gives 14 sp.
        return Math.round(px / metrics().scaledDensity);
    }

    /**
     * Keeps the screen on while the activity's window is shown, or stops doing so.
     */
    public static void keepScreenOn(Activity activity, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Sets the activity window's brightness.
     *
     * @param brightness 0 (darkest) to 100 (brightest); 0 is kept just above black
     */
    public static void setBrightness(int brightness, Activity activity) {
        // Clamps to 1..100 so the window never gets 0: -5 becomes 1 (0.01f) and 150 becomes 100
        // (1.0f).
        int value = Math.max(1, Math.min(100, brightness));
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value / 100f;
        // The changed attributes take effect only once they are set back on the window.
        window.setAttributes(lp);
    }
}
