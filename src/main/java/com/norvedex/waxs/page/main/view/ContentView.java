/*
 * Gives every tab page the same lifecycle on top of a FrameLayout. create runs onCreate; attach
 * places the view in the container and then runs initStatusBar and onShow; detach removes it and
 * runs onDismiss; destroy runs onDestory. Subclasses supply only the hooks.
 */
package com.norvedex.waxs.page.main.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the main screen's tab pages. MainActivity makes each page once, calls {@link #create()}
 * the first time the tab is chosen, moves it in and out of the content container with
 * {@link #attach(FrameLayout)} and {@link #detach()}, and calls {@link #destroy()} when it is
 * destroyed itself. Pages inflate their own layout into this view.
 */
public abstract class ContentView extends FrameLayout {

    public ContentView(Context context) {
        super(context);
    }

    /** Sets up the status bar for this page; called each time the page is shown. */
    public abstract void initStatusBar();

    /** Builds the page; called once, before the page is first attached. */
    public abstract void onCreate();

    /** Called each time the page has been put on screen. */
    public abstract void onShow();

    /** Called each time the page has been taken off screen. */
    public abstract void onDismiss();

    /** Called once when the host screen is destroyed. */
    public abstract void onDestory();

    public abstract String getPageName();

    public void create() {
        onCreate();
    }

    /**
     * A page that is already in this container is not added again, but initStatusBar and onShow
     * still run on every call. A page held by another parent is moved from it into this container.
     */
    public void attach(FrameLayout container) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != container) {
            if (parent != null) {
                parent.removeView(this);
            }
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        initStatusBar();
        onShow();
    }

    /**
     * onDismiss runs only if the page had a parent, so a second detach does nothing.
     */
    public void detach() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            onDismiss();
        }
    }

    public void destroy() {
        onDestory();
    }
}
