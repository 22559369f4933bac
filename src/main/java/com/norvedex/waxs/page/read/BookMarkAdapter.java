/*
 * Lists the reader's bookmarks in a RecyclerView whose rows are built in code. setData copies the
 * given list into the adapter's own list and redraws every row. Each holder listens for taps
 * itself and passes the bookmark at its current position to the handler set by setOnBookMarkClick.
 */
package com.norvedex.waxs.page.read;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvedex.waxs.bean.support.BookMarkBean;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The reader's bookmark list: each bookmark shows its chapter title and the line it marks; a tap
 * hands the bookmark to the click handler.
 */
public class BookMarkAdapter extends RecyclerView.Adapter<BookMarkAdapter.MarkHolder> {

    private final Context context;
    /**
     * The adapter's own copy: later changes to the caller's list do not show until setData is
     * called again.
     */
    private final List<BookMarkBean> data = new ArrayList<>();
    private Function1<? super BookMarkBean, Unit> onBookMarkClick;

    public BookMarkAdapter(Context context) {
        this.context = context;
    }

    /** Shows these bookmarks (copied). */
    public void setData(List<BookMarkBean> list) {
        data.clear();
        // A null list leaves the adapter empty.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnBookMarkClick(Function1<? super BookMarkBean, Unit> onBookMarkClick) {
        this.onBookMarkClick = onBookMarkClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are given in dp and turned into pixels with the screen density: at density 3 the
        // row gets 48px of side padding and 30px top and bottom.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int h = (int) (16 * density);
        int v = (int) (10 * density);
        row.setPadding(h, v, h, v);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(0xFFCCCCCC);
        // One line with an ellipsis at the end, so a long title never makes the row taller.
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        TextView desc = new TextView(context);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        desc.setTextColor(0xFF999999);
        desc.setSingleLine(true);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setPadding(0, (int) (4 * density), 0, 0);
        row.addView(title);
        row.addView(desc);
        return new MarkHolder(row, title, desc);
    }

    @Override
    public void onBindViewHolder(MarkHolder holder, int position) {
        BookMarkBean mark = data.get(position);
        // A null or empty title falls back to the chapter number: chapter 12 shows 第12章.
        holder.title.setText(TextUtils.isEmpty(mark.getTitle()) ? "第" + mark.getChapter() + "章" : mark.getTitle());
        holder.desc.setText(mark.getDesc());
    }

    class MarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView desc;

        MarkHolder(View itemView, TextView title, TextView desc) {
            super(itemView);
            this.title = title;
            this.desc = desc;
            // Set once per holder. The bookmark is looked up when the tap happens, so a recycled
            // holder hands over the bookmark it shows now.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The tap is dropped while the position is NO_POSITION (during an update or after a
            // removal) or when no handler is set.
            if (position == RecyclerView.NO_POSITION || onBookMarkClick == null) return;
            onBookMarkClick.invoke(data.get(position));
        }
    }
}
