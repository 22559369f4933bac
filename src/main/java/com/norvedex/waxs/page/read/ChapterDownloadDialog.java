/*
 * Offers three download ranges in a bottom sheet and starts DownloadBookService with the one
 * chosen. The constructor fixes the chapter count and clamps the current chapter into range, and
 * onCreate labels each choice with its number of chapters. onClick turns the choice into a 1-based
 * inclusive range, closes the dialog, and checks for an empty catalog or a download already
 * running for the book before it starts.
 */
package com.norvedex.waxs.page.read;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.service.DownloadBookService;
import com.norvedex.waxs.utils.ToastUtil;

import java.util.List;
import java.util.Locale;

/**
 * The reader's "cache chapters" choice (at the bottom): the next 50 chapters from the current one,
 * all the chapters from the current one, or the whole book. The chosen range goes to
 * {@link DownloadBookService}, whose progress the reader shows.
 */
public class ChapterDownloadDialog extends Dialog implements View.OnClickListener {

    /** Chapters in the "next chapters" choice. */
    static final int NEXT_COUNT = 50;

    private final Activity activity;
    private final Books.Book book;
    private final int chapterCount;
    /** 1-based. */
    private final int currentChapter;

    public ChapterDownloadDialog(Activity activity, Books.Book book, List<BookCatalogs.BookCatalog> catalog,
                                 int currentChapter) {
        super(activity);
        this.activity = activity;
        this.book = book;
        // A null catalog counts as zero chapters.
        this.chapterCount = catalog == null ? 0 : catalog.size();
        // Clamped to 1..count, or to 1 when there are no chapters: with count 120, current 130
        // gives 120 and current 0 gives 1.
        this.currentChapter = Math.max(1, Math.min(currentChapter, Math.max(1, chapterCount)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chapter_download);
        Window window = getWindow();
        if (window != null) {
            // The window is made transparent so only the layout's own background shows, and it is
            // set to full width, content height, at the bottom of the screen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // Chapters from the current one to the end, both included: current 100 of 120 gives 21.
        // With no chapters the result is 0.
        int rest = chapterCount - currentChapter + 1;
        ((TextView) findViewById(R.id.tvDownloadTitle)).setText(String.format(Locale.getDefault(),
                "缓存章节（当前第%d章，共%d章）", currentChapter, chapterCount));
        ((TextView) findViewById(R.id.tvDownloadNext)).setText(String.format(Locale.getDefault(),
                "后面%d章", Math.min(NEXT_COUNT, rest)));
        ((TextView) findViewById(R.id.tvDownloadRest)).setText(String.format(Locale.getDefault(),
                "后面全部章节（%d章）", rest));
        ((TextView) findViewById(R.id.tvDownloadAll)).setText(String.format(Locale.getDefault(),
                "全本缓存（%d章）", chapterCount));
        findViewById(R.id.tvDownloadNext).setOnClickListener(this);
        findViewById(R.id.tvDownloadRest).setOnClickListener(this);
        findViewById(R.id.tvDownloadAll).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            dismiss();
            return;
        }
        int start;
        int end;
        if (id == R.id.tvDownloadNext) {
            start = currentChapter;
            // The end is included and capped at the last chapter: current 10 gives 10..59, and
            // current 100 of 120 gives 100..120.
            end = Math.min(chapterCount, currentChapter + NEXT_COUNT - 1);
        } else if (id == R.id.tvDownloadRest) {
            start = currentChapter;
            end = chapterCount;
        } else if (id == R.id.tvDownloadAll) {
            start = 1;
            end = chapterCount;
        } else {
            return;
        }
        // The dialog closes for every choice before the checks run, so a refusal shows only as a
        // toast.
        dismiss();
        if (chapterCount <= 0) {
            ToastUtil.show("网络异常，暂时无法下载");
            return;
        }
        // Only one download runs per book, so a second request is turned away.
        if (DownloadBookService.isDownloading(book.book_id)) {
            ToastUtil.show("本书正在下载中");
            return;
        }
        // start and end are 1-based and both included.
        DownloadBookService.start(activity, book, start, end);
        ToastUtil.show("已加入下载");
    }
}
