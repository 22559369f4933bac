/*
 * Item decoration that adds a fixed gap after every list item except the last, to the right or
 * below depending on the orientation flag.
 */
package com.norvedex.waxs.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between a list's items.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean horizontal;

    /**
     * @param space      the gap in px
     * @param horizontal true for a list laid out left to right (the gap goes to the right of each
     *                   item but the last), false for top to bottom (below each item but the last)
     */
    public SpaceDecoration(int space, boolean horizontal) {
        this.space = space;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view that has no adapter position, and such a view gets no
        // gap.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 3 items, positions 0 and 1 get the gap and position 2 does not, so the list ends
        // flush.
        if (position == RecyclerView.NO_POSITION || position == count - 1) return;
        if (horizontal) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
