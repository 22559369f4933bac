/*
 * Shows a list of Xpath entries as single-line, centred text rows that are built in code rather
 * than inflated from a layout. A tap on a row passes that row's entry to the onItemClick function.
 * setData replaces the whole list and refreshes every row. Each holder looks up its entry by
 * adapter position at the moment of the click, so the click always reaches the entry currently
 * shown in that row.
 */
package com.norvedex.waxs.page.read.transcode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvedex.waxs.bean.Xpath;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The source websites the report dialog offers to switch to, by name; a tap hands the site to
 * {@link #getOnItemClick()}.
 */
public class ReportWrongAdapter extends RecyclerView.Adapter<ReportWrongAdapter.SiteHolder> {

    private final Context context;
    /**
     * The adapter owns this list. setData copies the elements into it, so later changes to the
     * caller's list do not change the rows.
     */
    private final List<Xpath> data = new ArrayList<>();
    private Function1<? super Xpath, Unit> onItemClick;

    public ReportWrongAdapter(Context context) {
        this.context = context;
    }

    /** The sites to offer (copied). */
    public void setData(List<Xpath> sites) {
        data.clear();
        // A null list simply leaves the adapter empty.
        if (sites != null) data.addAll(sites);
        notifyDataSetChanged();
    }

    public Function1<? super Xpath, Unit> getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(Function1<? super Xpath, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        // Converts 8 dp to pixels. For example, a density of 3 gives 24 px of padding on every
        // side.
        int pad = (int) (8 * density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // A fixed, fully opaque text colour that does not follow the reading theme.
        tv.setTextColor(0xFF333333);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // RecyclerView.LayoutParams are needed because the row is added straight to a
        // RecyclerView; the row fills the list's width.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SiteHolder(tv);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        holder.name.setText(data.get(position).name);
    }

    class SiteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        SiteHolder(TextView itemView) {
            super(itemView);
            name = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the row is being removed or has not been laid out
            // yet. Such a click is ignored, as is any click when no callback is set.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || onItemClick == null) return;
            onItemClick.invoke(data.get(position));
        }
    }
}
