/*
 * Applies the shared RecyclerView settings: a fixed-size hint, and no change animation on
 * animators of the default kind.
 */
package com.norvedex.waxs.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Common set-up of the app's lists.
 */
public final class RecyclerUtils {

    private RecyclerUtils() {
    }

    /**
     * Sets up a list whose size does not depend on its items and whose rows change in place:
     * fixed size, and rows redrawn without the change animation's flash.
     */
    public static void setupRecycler(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        // Lets the list skip re-laying itself out when only the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Any other animator type, or a null animator, is left as it is.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
