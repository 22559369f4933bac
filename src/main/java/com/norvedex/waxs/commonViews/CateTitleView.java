/*
 * Builds a section heading in code: a horizontal row with a thin coloured bar followed by a bold
 * title, both centred vertically. Sizes are given in dp and turned into pixels with the screen
 * density, so the bar is 3 by 14 dp on every screen. After construction, only the title text
 * changes, through setTitle.
 */
package com.norvedex.waxs.commonViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvedex.waxs.R;

/**
 * A section heading: a short bar in the app's colour before the title.
 */
public class CateTitleView extends LinearLayout {

    private final TextView titleView;

    public CateTitleView(Context context) {
        this(context, null);
    }

    public CateTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        View bar = new View(context);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Casting drops the fraction: at density 2.75 the 3 dp width is 8.25, which becomes 8 px.
        LayoutParams barParams = new LayoutParams((int) (3 * density), (int) (14 * density));
        barParams.rightMargin = (int) (8 * density);
        addView(bar, barParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.common_h1));
        // Fake bold thickens the strokes of whatever typeface is in use, so no separate bold font
        // is needed.
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
