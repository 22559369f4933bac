/*
 * Wraps a list in pull-to-refresh and adds load-more. After inflation it hooks a scroll listener
 * onto each RecyclerView child, and a downward scroll that reaches the bottom calls loadMore. One
 * listener object gets both callbacks. Load-more is blocked while a load-more or a refresh is
 * running, and finishRefreshLoad clears both states. Without a listener, a pull only stops the
 * spinner.
 */
package com.norvedex.waxs.commonViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.norvedex.waxs.R;

/**
 * Pull to refresh around a list, and load-more when the list is scrolled to its end. Each
 * callback runs once until {@link #finishRefreshLoad()} is called.
 */
public class RefreshLoadLayout extends SwipeRefreshLayout {

    /**
     * The callbacks; override those needed.
     */
    public static class RefreshLoadAdapter {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }

    private RefreshLoadAdapter listener;
    private boolean loadingMore;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy > 0 limits this to scrolls toward the end, and canScrollVertically(1) being false
            // means the list can go no further down. Scroll events keep arriving at the bottom,
            // and the flag in loadMore turns them into a single call.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore();
        }
    };

    public RefreshLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    // Stops the spinner the pull started, because with no listener nothing would
                    // call finishRefreshLoad.
                    setRefreshing(false);
                }
            }
        });
    }

    public void setRefreshLoadListener(RefreshLoadAdapter listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh or load-more; the next one can start.
     */
    public void finishRefreshLoad() {
        setRefreshing(false);
        loadingMore = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct RecyclerView children present when inflation ends are found; a list added
        // later in code gets no load-more.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(scrollListener);
            }
        }
    }

    private void loadMore() {
        // The flag is set before the callback, so a scroll event during onLoadMore returns here.
        // It stays set until finishRefreshLoad.
        if (loadingMore || isRefreshing() || listener == null) return;
        loadingMore = true;
        listener.onLoadMore();
    }
}
