/*
 * Base for the settings choice lists. It holds the items and inflates one shared row layout, and
 * leaves binding and tap handling to subclasses, which read data and the VH views directly.
 * setData copies the given list and redraws every row.
 */
package com.norvedex.waxs.page.fontsettings;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.waxs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of settings choices (item_setting_choice rows: title, state text, check mark).
 */
public abstract class ChoiceAdapter<T> extends RecyclerView.Adapter<ChoiceAdapter.VH> {

    protected final Activity activity;
    /**
     * This is the adapter's own list. setData copies into it, so later changes to the caller's
     * list are not seen.
     */
    protected final List<T> data = new ArrayList<>();

    public ChoiceAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<T> list) {
        data.clear();
        // Null leaves the list empty.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching, so it gets RecyclerView layout
        // params.
        return new VH(LayoutInflater.from(activity).inflate(R.layout.item_setting_choice, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder, and subclasses set them on each bind.
         */
        final TextView title;
        final TextView state;
        final ImageView check;

        VH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvChoiceTitle);
            state = itemView.findViewById(R.id.tvChoiceState);
            check = itemView.findViewById(R.id.ivChoiceCheck);
        }
    }
}
