/*
 * Gives every screen one fixed start-up order and shared helpers. onCreate sets the layout, lets
 * the subclass wire its views, registers with the default EventBus only when a Subscribe method
 * exists, and then loads data. onDestroy undoes that registration and closes the loading dialog.
 * The loading dialog is built lazily and reused for the life of the activity. recreateViews
 * replays only the layout half of onCreate and leaves the EventBus state alone.
 */
package com.norvedex.waxs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens. After {@link #setContentView(int)} with {@link #getLayoutId()} it calls
 * {@link #configViews()} and then {@link #initDatas()}. A screen that declares {@link Subscribe}
 * methods is registered with the default EventBus from then until it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showLoading and then kept; later calls only change whether it can be
     * cancelled and show it again.
     */
    private Dialog loadingDialog;
    /**
     * Set only when this activity registered itself, so onDestroy never unregisters a registration
     * it did not make.
     */
    private boolean eventBusRegistered;

    /**
     * The screen's layout; called once, before the content view is set.
     */
    public abstract int getLayoutId();

    /**
     * The screen's name, for statistics.
     */
    public abstract String getPageName();

    /**
     * Finds and sets up the views; runs right after the content view is set.
     */
    public abstract void configViews();

    /**
     * Loads the screen's data; runs after {@link #configViews()}.
     */
    public abstract void initDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        configViews();
        // Registered once the views are set up, so a sticky event finds them.
        if (hasSubscriberMethods(getClass()) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        // Runs after registration, so an event posted while the data loads already has a
        // registered receiver.
        initDatas();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog's window does not outlive the activity.
        hideLoading();
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Sets the content view again and sets up the new views.
     */
    public void recreateViews() {
        hideLoading();
        // The old view tree is replaced, so configViews runs again to bind the new views;
        // registration and initDatas are not repeated.
        setContentView(getLayoutId());
        configViews();
    }

    /**
     * Shows the loading indicator over the screen; the back key closes it.
     */
    public void showLoading() {
        showLoading(true);
    }

    /**
     * Shows the loading indicator over the screen.
     *
     * @param cancelable whether the back key closes it
     */
    public void showLoading(boolean cancelable) {
        // Does nothing once the activity is finishing, so no dialog is opened on a screen that is
        // going away.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            // The title is removed and the window background is made transparent below, so only
            // the spinner shows.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FrameLayout content = new FrameLayout(this);
            ProgressBar progressBar = new ProgressBar(this);
            content.addView(progressBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            loadingDialog.setContentView(content);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Set on every call, so the latest caller's choice applies even when the dialog is already
        // up.
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides the loading indicator, if shown.
     */
    public void hideLoading() {
        // Does nothing when the dialog was never built or is already hidden, so it can be called
        // from any path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reports a user action on this screen.
     */
    public void trackEvent(String event, String value) {
        XsApp.getInstance().trackEvent(event, value);
    }

    public boolean isViewShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the class (or a superclass below this one) declares an EventBus {@link Subscribe}
     * method; EventBus refuses to register an object that has none.
     */
    private static boolean hasSubscriberMethods(Class<?> clazz) {
        // Walks from the concrete class up to, but not including, BaseActivity. For a screen A
        // that extends BaseActivity, only A's own declared methods are checked.
        for (Class<?> c = clazz; c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }
}
