/*
 * Library replacement: NewbieGuide (com.app.hubert.guide), written for this build with only the
 * members the app calls. Builds a guide of pages for one label and shows it over the activity, only
 * the first time for that label (shown labels are remembered in SharedPreferences "NewbieGuide").
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {

    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    /** The guide's name; a guide is shown once per label. */
    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /** Shows the pages one after another, unless this label was shown before. */
    public void show() {
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("the guide needs a label");
        }
        if (pages.isEmpty() || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getInt(label, 0) >= 1) {
            return;
        }
        prefs.edit().putInt(label, prefs.getInt(label, 0) + 1).apply();
        showPage((ViewGroup) activity.getWindow().getDecorView(), 0);
    }

    private void showPage(final ViewGroup root, final int index) {
        if (index >= pages.size()) {
            return;
        }
        final View[] holder = new View[1];
        holder[0] = pages.get(index).createView(activity, new Runnable() {
            @Override
            public void run() {
                if (holder[0].getParent() == root) {
                    root.removeView(holder[0]);
                    showPage(root, index + 1);
                }
            }
        });
        root.addView(holder[0], new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
