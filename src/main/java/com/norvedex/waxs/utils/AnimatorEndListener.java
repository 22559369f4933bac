/*
 * Gives every Animator.AnimatorListener callback an empty body. Because the class is abstract, a
 * subclass must be written, and it overrides only onAnimationEnd or whatever it needs.
 */
package com.norvedex.waxs.utils;

import android.animation.Animator;

/**
 * An animator listener for those that only act when the animation ends; the other callbacks do
 * nothing.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Empty like the others, so a subclass that does not override it does nothing at the end
     * either.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
