/*
 * Builds a bottom-bar tab in code. The constructor reads the icon and label attributes, stacks
 * them in a centred vertical box, and then adds a hidden red dot. Selecting the tab sets the
 * view's selected state, which the FrameLayout passes on to its children so that icon selectors
 * switch, and it recolours the label by hand. Children written in XML are added after the
 * constructor has run, so onFinishInflate lifts the dot above them.
 */
package com.norvedex.waxs.page.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvedex.waxs.R;

/**
 * One tab of the main screen's bottom bar. In a layout it takes {@code android:src} (the icon,
 * best a selector on {@code state_selected}) and {@code android:text} (the label); child views
 * written inside it are kept as they are. {@link #setTabSelected(boolean)} marks the tab chosen
 * (the selected state reaches every child), {@link #setFlag(int)} shows a red dot on it while the
 * flag is above 0.
 */
public class TabView extends FrameLayout {

    /**
     * Index 0 is src and index 1 is text; the reads in the constructor use these indexes.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    /**
     * Both stay null when the layout gives no icon or no label.
     */
    private ImageView iconView;
    private TextView labelView;
    private final View flagView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable, so the tab takes taps itself.
        setClickable(true);

        // attrs is null when the tab is built in code. Both reads then give null, and no box is
        // made.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        Drawable icon = a.getDrawable(0);
        CharSequence label = a.getText(1);
        // The typed array goes back to the pool once both values have been read.
        a.recycle();

        if (icon != null || label != null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            if (icon != null) {
                iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                // The icon is a fixed 24dp square.
                box.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24)));
            }
            if (label != null) {
                labelView = new TextView(context);
                labelView.setText(label);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                labelView.setGravity(Gravity.CENTER);
                labelView.setTextColor(COLOR_NORMAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(2);
                box.addView(labelView, lp);
            }
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        // Always created, so setFlag and onFinishInflate can use it without a null check.
        flagView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FB4A43"));
        flagView.setBackground(dot);
        flagView.setVisibility(View.GONE);
        // An 8dp dot, centred across the top and then shifted 16dp right and 4dp down.
        LayoutParams flagLp = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        flagLp.topMargin = dp(4);
        flagLp.leftMargin = dp(16);
        addView(flagView, flagLp);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children written in the layout come after the dot; keep the dot on top of them.
        flagView.bringToFront();
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
        if (labelView != null) {
            // The label's colour is a plain value, not a state list, so it is set here: the
            // primary colour when selected, grey otherwise.
            labelView.setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : COLOR_NORMAL);
        }
    }

    public void setFlag(int flag) {
        // Zero or a negative count hides the dot, and GONE also removes it from layout.
        flagView.setVisibility(flag > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts dp to pixels and truncates the result: at density 1.5, dp(2) is 3 and dp(8) is 12.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
