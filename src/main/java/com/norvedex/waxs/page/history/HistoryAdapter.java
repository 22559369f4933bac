/*
 * Fills a RecyclerView with History entries held in the adapter's own list. setData swaps the
 * whole list and redraws every row. onBindViewHolder writes a row's title, an author and category
 * line, the formatted read time and the cover, and attaches a tap that converts the entry with
 * toBook and starts ReadActivity with SOURCE as the origin. VH looks up a row's four views once,
 * when the row is inflated, so binding only sets their contents.
 */
package com.norvedex.waxs.page.history;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.History;
import com.norvedex.waxs.page.read.ReadActivity;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history rows: cover, name, author and category, and when the book was last read.
 * Tapping a row opens the book in the reader where it was left.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.VH> {
    public static final String SOURCE = "阅读记录";

    private final Activity activity;
    /**
     * Final and owned by the adapter: setData copies the caller's entries into it, so later
     * changes to the caller's list appear only after another setData call.
     */
    private final List<History> data = new ArrayList<>();

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<History> list) {
        data.clear();
        // A null list just empties the rows, and notifyDataSetChanged redraws everything because
        // nothing tracks which rows changed.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final History history = data.get(position);
        holder.name.setText(history.getBook_name());
        StringBuilder info = new StringBuilder();
        if (history.getAuthor() != null) info.append(history.getAuthor());
        if (history.getCate_name() != null && history.getCate_name().length() > 0) {
            // The separator goes in only when both parts are there: author "A" and category "B"
            // give "A · B", a null author gives just "B", and an empty category leaves just the
            // author.
            if (info.length() > 0) info.append(" · ");
            info.append(history.getCate_name());
        }
        holder.info.setText(info);
        // The read time reaches formatTimeAgo as its decimal string.
        holder.time.setText(AppUtils.INSTANCE.formatTimeAgo(String.valueOf(history.getRead_time())));
        ImageLoader.loadImage(holder.cover, history.getCover());
        // A new listener is set on every bind, so a recycled row opens the entry it shows now and
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.start(activity, toBook(history), SOURCE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The shelf/reader form of a history entry (what the reader needs to open it).
     */
    static Books.Book toBook(History history) {
        Books.Book book = new Books.Book();
        book.book_id = history.getBook_id();
        book.source_id = history.getSource_id();
        book.book_name = history.getBook_name();
        book.author_name = history.getAuthor();
        // Only a state of exactly 1 sets book_is_action; any other state gives false, and Book
        // fields not set here keep their defaults.
        book.book_is_action = history.getState() == 1;
        book.category_name = history.getCate_name();
        book.category_id = history.getCate_id();
        book.book_cover = history.getCover();
        book.book_brief = history.getIntro();
        return book;
    }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView info;
        final TextView time;

        VH(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivHistoryCover);
            name = itemView.findViewById(R.id.tvHistoryName);
            info = itemView.findViewById(R.id.tvHistoryInfo);
            time = itemView.findViewById(R.id.tvHistoryTime);
        }
    }
}
