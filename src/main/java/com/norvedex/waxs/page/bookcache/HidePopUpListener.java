/*
 * An animator listener that clears the pop-up stub's children when its hide animation stops,
 * whether it ends or is cancelled.
 */
package com.norvedex.waxs.page.bookcache;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * Empties the pop-up stub when its slide-down animation ends or is cancelled, so the stub is
 * always left without a pop-up.
 */
public class HidePopUpListener implements Animator.AnimatorListener {

    private final ViewGroup group;

    public HidePopUpListener(ViewGroup group) {
        this.group = group;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once the children are gone, a ShowPopUpRunnable posted earlier finds no child and skips
        // its slide.
        group.removeAllViews();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel clears too; otherwise a cancelled hide would leave the pop-up in the stub.
        group.removeAllViews();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
