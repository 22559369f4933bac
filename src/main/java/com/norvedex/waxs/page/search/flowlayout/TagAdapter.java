/*
 * Holds the tags, turning a null list into an empty one, and builds each tag's view when asked.
 */
package com.norvedex.waxs.page.search.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The tags of a {@link TagFlowLayout} and the view of each. */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * TagFlowLayout calls this once per tag, in order, each time the adapter is set.
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
