/*
 * Gives fragments a fixed view setup. onCreateView only inflates the subclass's layout, and
 * onViewCreated then hands over to initView, so initView can find its views in the new tree.
 */
package com.norvedex.waxs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates {@link #getLayoutRes()} and calls {@link #initView()} once
 * the fragment's view exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The fragment's layout.
     */
    public abstract int getLayoutRes();

    /**
     * Sets up the views; runs when the fragment's view has been created.
     */
    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
}
