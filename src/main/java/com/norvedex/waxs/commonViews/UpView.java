/*
 * A ViewFlipper set up as an upward ticker. The constructor fixes a three-second flip interval and
 * two slide animations, and setViews replaces the children and starts or stops flipping. The
 * incoming view moves from one own-height below up into place, while the outgoing view moves one
 * height up, both over half a second.
 */
package com.norvedex.waxs.commonViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A vertical ticker: shows its views one at a time, each sliding up out as the next slides in,
 * every three seconds.
 */
public class UpView extends ViewFlipper {

    private static final int INTERVAL_MS = 3000;
    private static final int ANIMATION_MS = 500;

    public UpView(Context context) {
        this(context, null);
    }

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MS);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Replaces the views shown; the ticker runs when there is more than one.
     */
    public void setViews(List<View> views) {
        // Flipping stops before the children are removed, so no flip runs on a list that is being
        // rebuilt. A null or empty list leaves the ticker empty and stopped.
        stopFlipping();
        removeAllViews();
        if (views == null) return;
        for (View view : views) {
            addView(view);
        }
        // With one view a flip would only show that view again, so it stays still.
        if (views.size() > 1) startFlipping();
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }
}
