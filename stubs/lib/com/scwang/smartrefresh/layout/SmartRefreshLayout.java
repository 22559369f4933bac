/*
 * Library replacement: SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this
 * build with only the members the app calls. A layout that hosts one content view (its child in
 * the layout file). Pulling the content down at its top starts a refresh; pulling it up at its end
 * starts a load-more when a load-more listener is set. While one runs, the content stays moved by
 * the pull distance with a spinner in the gap, until finishRefresh()/finishLoadMore().
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh container that shifts its single non-spinner child by half the finger travel. It
 * starts a refresh or load-more once that shift reaches 60dp. A plain ProgressBar in the gap
 * stands in for the library's refresh header and footer views.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = STATE_NONE;

    private final ProgressBar spinner;
    private final int triggerDistance;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private float offset;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        int size = (int) (30 * density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        spinner.setVisibility(GONE);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /**
     * Jumps the content straight to the trigger distance and calls the refresh listener before
     * returning. The library instead animates the header open and calls the listener when that
     * animation ends.
     */
    @Override
    public boolean autoRefresh() {
        if (state != STATE_NONE) {
            return false;
        }
        moveContent(triggerDistance);
        startRefresh();
        return true;
    }

    /**
     * Puts the content back in place at once, without the library's closing animation of the
     * header; the same holds for finishLoadMore.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            reset();
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return child;
            }
        }
        return null;
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        state = STATE_NONE;
        moveContent(0);
    }

    /** Moves the content by the pull distance (down for positive) and shows the spinner in the gap. */
    private void moveContent(float distance) {
        offset = distance;
        View content = content();
        if (content != null) {
            content.setTranslationY(distance);
        }
        spinner.setVisibility(distance == 0 ? GONE : VISIBLE);
        if (distance >= 0) {
            spinner.setTranslationY(Math.max(0, distance - spinner.getHeight()) / 2);
        } else {
            spinner.setTranslationY(getHeight() + distance / 2 - spinner.getHeight() / 2f);
        }
    }

    private boolean canPullDown(View content) {
        return refreshListener != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        return loadMoreListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != STATE_NONE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown(content)) || (dy < -touchSlop && canPullUp(content))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float next = offset + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                View content = content();
                if ((next > 0 && !canPullDown(content)) || (next < 0 && !canPullUp(content))) {
                    next = 0;
                }
                moveContent(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= triggerDistance) {
                    moveContent(triggerDistance);
                    startRefresh();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset <= -triggerDistance) {
                    moveContent(-triggerDistance);
                    startLoadMore();
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }
}
