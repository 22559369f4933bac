/*
 * Keeps the reader's state in two stores: read progress goes through BookReadScheduleManager as
 * one record per book id, and every reader setting is a typed value under its own key in the
 * default SPUtils preferences. Each getter supplies its default when the key was never written, so
 * callers need no first-run setup. Each setter writes straight through, and nothing is cached
 * here. ThemeManager reads the custom background from here, so theme 5 always shows the last
 * colour saved.
 */
package com.norvedex.waxs.manager;

import android.graphics.Color;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;

import com.blankj.utilcode.util.SPUtils;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.bean.support.BookReadScheduleBean;

/**
 * The reader's records: read progress per book (kept in the database through
 * BookReadScheduleManager) and the reader settings (theme, custom colours, brightness, font size,
 * volume-key flipping, full-screen menu), kept in the default SPUtils preferences.
 */
public class ReadRecordManager {

    /**
     * Preference keys; renaming one loses the value saved under the old name.
     */
    private static final String KEY_READ_THEME = "read_theme";
    private static final String KEY_CUSTOM_BG_COLOR = "read_custom_bg_color";
    private static final String KEY_CUSTOM_TEXT_COLOR = "read_custom_text_color";
    private static final String KEY_BRIGHTNESS = "read_brightness";
    private static final String KEY_AUTO_BRIGHTNESS = "read_auto_brightness";
    private static final String KEY_FONT_SIZE = "read_font_size";
    private static final String KEY_VOLUME_FLIP = "read_volume_flip";
    private static final String KEY_FULL_SCREEN_MENU = "read_full_screen_menu";

    /** Brightness 0..100. */
    public static final int DEFAULT_BRIGHTNESS = 50;
    /** Font size in sp, kept by the reader between 12 and 26. */
    public static final int DEFAULT_FONT_SIZE_SP = 18;
    public static final int DEFAULT_CUSTOM_TEXT_COLOR = 0xFF333333;

    private static ReadRecordManager instance;

    /**
     * Created on the first call; synchronized so two threads can't each make an instance. The
     * manager holds no state of its own, so the instance is only a shared entry point.
     */
    public static synchronized ReadRecordManager getInstance() {
        if (instance == null) instance = new ReadRecordManager();
        return instance;
    }

    /**
     * Fetched anew on every call rather than held in a field.
     */
    private SPUtils sp() {
        return SPUtils.getInstance();
    }

    // ---- read progress ----

    /**
     * Stores where the book is being read: the 1-based chapter and the start and end of the text
     * shown.
     */
    public void saveReadProgress(int bookId, int chapter, int startPos, int endPos) {
        // A new bean is built from the four values on each call; whether it replaces an earlier
        // record for the book is left to BookReadScheduleManager.
        BookReadScheduleManager.INSTANCE.saveReadProgress(new BookReadScheduleBean(bookId, chapter, startPos, endPos));
    }

    /**
     * The read progress {chapter, startPos, endPos}; a book not read yet starts at chapter 1.
     */
    public int[] getReadProgress(int bookId) {
        BookReadScheduleBean bean = BookReadScheduleManager.INSTANCE.getByBookId(bookId);
        if (bean == null) return new int[]{1, 0, 0};
        // The array order matches saveReadProgress's arguments, so element 0 is the chapter, 1 the
        // start and 2 the end.
        return new int[]{bean.chapter, bean.startPos, bean.endPos};
    }

    public void deleteRecord(int bookId) {
        // Only the id is passed on to BookReadScheduleManager.deleteCachedBook; no reader setting
        // in the preferences is touched.
        BookReadScheduleManager.INSTANCE.deleteCachedBook(bookId);
    }

    // ---- theme and colours ----

    /** The reading theme (see ThemeManager; 5 is the custom colour). */
    public int getReadTheme() {
        // With nothing saved, the reader opens on ThemeManager.DEFAULT_THEME, the white theme.
        return sp().getInt(KEY_READ_THEME, ThemeManager.DEFAULT_THEME);
    }

    public void setReadTheme(int theme) {
        sp().put(KEY_READ_THEME, theme);
    }

    public int getCustomBgColor() {
        // Defaults to the same white as the white theme, so picking the custom theme before
        // choosing a colour changes nothing on screen.
        return sp().getInt(KEY_CUSTOM_BG_COLOR, Color.WHITE);
    }

    public void setCustomBgColor(int color) {
        sp().put(KEY_CUSTOM_BG_COLOR, color);
    }

    public int getCustomTextColor() {
        return sp().getInt(KEY_CUSTOM_TEXT_COLOR, DEFAULT_CUSTOM_TEXT_COLOR);
    }

    public void setCustomTextColor(int color) {
        sp().put(KEY_CUSTOM_TEXT_COLOR, color);
    }

    /**
     * Puts the app's screens in their day look (called while night mode is off).
     */
    public void applyDayTheme() {
        // The mode is set only when it differs, so a call while already in day mode does nothing;
        // the check reads the process-wide default, not an activity's local mode.
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    // ---- brightness ----

    /** Reader brightness 0..100. */
    public int getBrightness() {
        // Returned as setBrightness wrote it; the 0..100 range is kept by callers and not checked
        // here.
        return sp().getInt(KEY_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public void setBrightness(int brightness) {
        sp().put(KEY_BRIGHTNESS, brightness);
    }

    public boolean isAutoBrightness() {
        // Off until the user turns it on; the manual brightness stays saved under its own key
        // while auto is on.
        return sp().getBoolean(KEY_AUTO_BRIGHTNESS, false);
    }

    public void setAutoBrightness(boolean auto) {
        sp().put(KEY_AUTO_BRIGHTNESS, auto);
    }

    // ---- text and page turning ----

    /** Reader font size in px. */
    public int getFontSize() {
        // 0 means never set: an absent key, or any non-positive px value written, falls through to
        // the computed default.
        int size = sp().getInt(KEY_FONT_SIZE, 0);
        if (size > 0) return size;
        // 18 sp converted with the app's display metrics; on a device whose scaled density is 3.0
        // this gives 54 px, and the int cast truncates any fraction. The default therefore follows
        // the system font scale until a size is saved.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_FONT_SIZE_SP,
                XsApp.getInstance().getResources().getDisplayMetrics());
    }

    public void setFontSize(int px) {
        sp().put(KEY_FONT_SIZE, px);
    }

    /** Whether the volume keys turn pages. */
    public boolean isVolumeFlip() {
        // On by default, unlike the other switches.
        return sp().getBoolean(KEY_VOLUME_FLIP, true);
    }

    public void setVolumeFlip(boolean volumeFlip) {
        sp().put(KEY_VOLUME_FLIP, volumeFlip);
    }

    /** Whether a tap anywhere turns the page (full-screen page turning), with the menu by button. */
    public boolean isFullScreenMenu() {
        return sp().getBoolean(KEY_FULL_SCREEN_MENU, false);
    }

    public void setFullScreenMenu(boolean fullScreenMenu) {
        sp().put(KEY_FULL_SCREEN_MENU, fullScreenMenu);
    }
}
