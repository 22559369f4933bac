/*
 * Dialog that inflates a given layout, pins it full-width to the bottom of the screen on a
 * transparent background, and wires every listed view id to one click handler. A click on any of
 * those views goes to the single listener with both the dialog and the clicked view. The listener
 * tells items apart by view id and decides for itself whether to dismiss.
 */
package com.norvedex.waxs.commonViews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A menu that rises from the bottom of the screen: the given layout, whose views with the given ids
 * report their clicks to the listener.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    public interface OnBottomMenuItemClickListener {
        void onBottomMenuItemClick(BottomDialog dialog, View view);
    }

    private final int layoutResId;
    private final int[] clickIds;
    private OnBottomMenuItemClickListener listener;

    public BottomDialog(Activity activity, @LayoutRes int layoutResId, int[] clickIds) {
        super(activity);
        this.layoutResId = layoutResId;
        // A null id array becomes empty, so the loop in onCreate runs zero times instead of
        // throwing.
        this.clickIds = clickIds == null ? new int[0] : clickIds;
    }

    public void setOnBottomMenuItemClickListener(OnBottomMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Match-parent width makes the sheet span the screen, and wrap-content height sizes it
            // to the layout.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
        for (int id : clickIds) {
            View view = findViewById(id);
            // Ids that are not found in the layout are skipped without error.
            if (view != null) view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing and the dialog stays open.
        if (listener != null) listener.onBottomMenuItemClick(this, view);
    }
}
