/*
 * A plain text view whose text callers read and write as a String, through getDesc and setDesc,
 * when they treat a labelled row's value as data.
 */
package com.norvedex.waxs.commonViews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The value of a labelled row (a profile field): {@link #getDesc()} is the text it shows.
 */
public class DescItemView extends AppCompatTextView {

    public DescItemView(Context context) {
        super(context);
    }

    public DescItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DescItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The value shown; "" when none.
     */
    public String getDesc() {
        CharSequence text = getText();
        // The null check turns missing text into an empty string, so callers can compare or trim
        // the result without testing for null.
        return text == null ? "" : text.toString();
    }

    public void setDesc(String desc) {
        setText(desc);
    }
}
