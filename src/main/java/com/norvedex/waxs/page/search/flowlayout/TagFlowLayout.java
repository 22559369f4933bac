/*
 * Rebuilds its children from the adapter: setting one removes all views and adds one per tag, and
 * null leaves it empty.
 */
package com.norvedex.waxs.page.search.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/** A {@link FlowLayout} showing the views of its {@link TagAdapter}. */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) addTags(adapter);
    }

    /**
     * The generic helper captures the wildcard, so each item's type matches what getView expects.
     */
    private <T> void addTags(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
