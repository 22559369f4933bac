/*
 * Maps a theme number to a background colour. Themes 0 to 4 come from a fixed table indexed by the
 * number, and theme 5 asks ReadRecordManager for the saved custom colour. applyTheme paints a view
 * with that colour, or with NIGHT_BACKGROUND when it is asked to follow night mode and
 * PrefsManager reports night mode on. getThemes builds the list the picker shows, one entry per
 * number.
 */
package com.norvedex.waxs.manager;

import android.view.View;

import com.norvedex.waxs.bean.support.ReadTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading themes: 0 parchment, 1 green, 2 blue, 3 white, 4 pink, 5 the user's custom colour
 * (ReadRecordManager.getCustomBgColor()). Night mode has its own dark background.
 */
public class ThemeManager {

    public static final int PARCHMENT = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;
    public static final int WHITE = 3;
    public static final int PINK = 4;
    public static final int CUSTOM = 5;

    public static final int DEFAULT_THEME = WHITE;

    /**
     * Indexed by theme number, so the order must match the constants above; CUSTOM has no entry
     * because its colour is read at run time.
     */
    private static final int[] BACKGROUNDS = {
            0xFFF5EDD6, // parchment
            0xFFCCE8CF, // green
            0xFFDCE8F2, // blue
            0xFFFFFFFF, // white
            0xFFF6E3E3, // pink
    };
    public static final int NIGHT_BACKGROUND = 0xFF1B1B1D;

    /**
     * The themes the reader offers, in order (the position is the theme value).
     */
    public static List<ReadTheme> getThemes(int selectedTheme) {
        List<ReadTheme> themes = new ArrayList<>();
        // Runs from PARCHMENT through CUSTOM inclusive, giving six entries that each carry only
        // their number.
        for (int i = PARCHMENT; i <= CUSTOM; i++) {
            ReadTheme theme = new ReadTheme();
            theme.theme = i;
            themes.add(theme);
        }
        return themes;
    }

    /**
     * The background colour of a theme (an unknown value gives the default theme's).
     */
    public static int getBackgroundColor(int theme) {
        // CUSTOM is checked before the bounds test because 5 lies outside the five-entry table.
        if (theme == CUSTOM) return ReadRecordManager.getInstance().getCustomBgColor();
        // Any other out-of-range number falls back to the default: 7 or -1 both give
        // BACKGROUNDS[3], the white background.
        if (theme < 0 || theme >= BACKGROUNDS.length) return BACKGROUNDS[DEFAULT_THEME];
        return BACKGROUNDS[theme];
    }

    /**
     * Paints the view with the theme's background; with followNightMode, night mode paints it dark
     * whatever the theme.
     */
    public static void applyTheme(View view, int theme, boolean followNightMode) {
        if (view == null) return;
        // Night mode wins only when followNightMode is set; otherwise the theme colour is used
        // even at night.
        if (followNightMode && PrefsManager.isNightMode()) {
            view.setBackgroundColor(NIGHT_BACKGROUND);
        } else {
            view.setBackgroundColor(getBackgroundColor(theme));
        }
    }
}
