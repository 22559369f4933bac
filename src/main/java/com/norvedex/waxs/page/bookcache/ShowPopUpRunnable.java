/*
 * A runnable that slides the pop-up stub upward by its measured height. Posting it to the stub
 * lets the layout pass run first, so getHeight() no longer returns 0.
 */
package com.norvedex.waxs.page.bookcache;

import android.animation.ObjectAnimator;
import android.view.ViewGroup;

/**
 * Slides the pop-up stub up by its own height (0 to -height), once it has been laid out with the
 * pop-up view in it. Posted to the stub right after the view was added.
 */
public class ShowPopUpRunnable implements Runnable {

    private final ViewGroup group;
    private final long duration;

    public ShowPopUpRunnable(ViewGroup group, long duration) {
        this.group = group;
        this.duration = duration;
    }

    @Override
    public void run() {
        // The pop-up may have been dismissed (and removed) before this ran.
        if (group.getChildCount() == 0) return;
        // With a height of 240 px the stub moves from translationY 0 to -240 over duration ms; the
        // slide always starts at 0, not at the current offset.
        ObjectAnimator.ofFloat(group, "translationY", 0f, -group.getHeight())
                .setDuration(duration)
                .start();
    }
}
