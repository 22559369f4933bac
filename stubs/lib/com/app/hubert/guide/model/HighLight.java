/*
 * Library replacement: NewbieGuide (com.app.hubert.guide), written for this build with only the
 * members the app calls. A view a guide page leaves uncovered, cut out in a shape, grown (or shrunk,
 * when negative) by padding pixels.
 */
package com.app.hubert.guide.model;

import android.view.View;

public class HighLight {

    /**
     * Only CIRCLE exists here, while NewbieGuide's Shape also has RECTANGLE, OVAL and
     * ROUND_RECTANGLE.
     */
    public enum Shape {
        CIRCLE
    }

    final View view;
    final Shape shape;
    final int padding;

    HighLight(View view, Shape shape, int padding) {
        this.view = view;
        this.shape = shape;
        this.padding = padding;
    }
}
