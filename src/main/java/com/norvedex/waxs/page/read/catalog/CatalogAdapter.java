/*
 * Shows a book's catalog as single-line rows built in code. setData stores the book id, the
 * current chapter and a copy of the list. Each bind maps the position to a 1-based chapter and
 * colours the row: the current chapter first, otherwise by whether BookCacheManager has a file for
 * that chapter of the book. setCurrentChapter repaints only the old and new rows, and a tap passes
 * the dialog and the chapter to the handler.
 */
package com.norvedex.waxs.page.read.catalog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.manager.BookCacheManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * The chapters of the catalog dialog. The chapter being read is highlighted; chapters already in
 * the chapter cache are shown darker than those still to be fetched. A tap hands the dialog and the
 * 1-based chapter number to the click handler.
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ChapterHolder> {

    private static final int COLOR_CURRENT = 0xFF397DFB;
    private static final int COLOR_CACHED = 0xFF333333;
    private static final int COLOR_NOT_CACHED = 0xFF999999;

    private final Context context;
    private final Dialog dialog;
    private final List<BookCatalogs.BookCatalog> data = new ArrayList<>();
    /**
     * Used only for the chapter cache lookup when a row is bound.
     */
    private int bookId;
    /** 1-based. */
    private int currentChapter;
    /**
     * Receives the dialog given to the constructor, so the handler can act on it.
     */
    private Function2<? super Dialog, ? super Integer, kotlin.Unit> onItemClick;

    public CatalogAdapter(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /** The book's catalog and the chapter being read (1-based); the list is copied. */
    public void setData(int bookId, int currentChapter, List<BookCatalogs.BookCatalog> list) {
        this.bookId = bookId;
        this.currentChapter = currentChapter;
        data.clear();
        // A null list empties the catalog.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /** The chapter being read (1-based). */
    public void setCurrentChapter(int chapter) {
        int old = currentChapter;
        currentChapter = chapter;
        // Only rows in range are repainted: with 30 chapters, moving from 5 to 6 refreshes
        // positions 4 and 5, and an old value of 0 is skipped.
        if (old >= 1 && old <= data.size()) notifyItemChanged(old - 1);
        if (chapter >= 1 && chapter <= data.size()) notifyItemChanged(chapter - 1);
    }

    /** Adapter position of the chapter being read. */
    public int getCurrentChapterPosition() {
        // Chapter 1 is position 0. With no current chapter set, this gives -1.
        return currentChapter - 1;
    }

    /** Called with the dialog and the tapped chapter (1-based). */
    public void setOnItemClick(Function2<? super Dialog, ? super Integer, kotlin.Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The whole row is one TextView with 16dp padding at the sides and 13dp at the top and
        // bottom.
        TextView tv = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int h = (int) (16 * density);
        int v = (int) (13 * density);
        tv.setPadding(h, v, h, v);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChapterHolder(tv);
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        BookCatalogs.BookCatalog item = data.get(position);
        int chapter = position + 1;
        holder.name.setText(item.chapter_name);
        // The current chapter is always blue, whether or not it is cached.
        if (chapter == currentChapter) {
            holder.name.setTextColor(COLOR_CURRENT);
        } else if (BookCacheManager.getInstance().getChapterFile(bookId, chapter) != null) {
            holder.name.setTextColor(COLOR_CACHED);
        } else {
            holder.name.setTextColor(COLOR_NOT_CACHED);
        }
        holder.name.setBackgroundColor(Color.TRANSPARENT);
    }

    class ChapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        ChapterHolder(TextView itemView) {
            super(itemView);
            name = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || onItemClick == null) return;
            // Position to chapter: position 0 is chapter 1.
            onItemClick.invoke(dialog, position + 1);
        }
    }
}
