/*
 * Runs one book's download at a time, from queue, through a chain of main-thread callbacks:
 * onStartCommand, next, loadCatalog or fetchCatalog, begin, batch and single in turn, finish, end
 * and back to next. Disk and parsing work runs on the io scheduler, and every continuation is
 * observed on the main thread. current and queue therefore only change there. subscription holds
 * the step in flight, so onDestroy can cancel it. The static downloading set is what isDownloading
 * answers from, even before the service starts.
 */
package com.norvedex.waxs.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.ChapterWrapper;
import com.norvedex.waxs.bean.ReadCacheResp;
import com.norvedex.waxs.bean.support.BookCacheRecord;
import com.norvedex.waxs.bean.support.DownloadMessage;
import com.norvedex.waxs.manager.BookCacheManager;
import com.norvedex.waxs.manager.BookCacheRecordManager;
import com.norvedex.waxs.net.ResponseSubscriber;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Downloads chapters of a book for offline reading, one book after another. The chapters of a
 * range come from /content/read_cache in batches; those it does not bring are fetched one by one
 * like the reader does. Each chapter is saved with BookCacheManager under its 1-based index (where
 * the reader looks first), the book's cache record is written through BookCacheRecordManager, and
 * the progress is posted as {@link DownloadMessage} (the last one with isFinished).
 * Started with {@link #start(Context, Books.Book, int, int)}.
 */
public class DownloadBookService extends Service {

    private static final String EXTRA_BOOK = "book";
    private static final String EXTRA_START = "start";
    private static final String EXTRA_END = "end";

    /** Chapters asked for in one /content/read_cache request. */
    static final int BATCH = 50;

    /** Books waiting or being downloaded. */
    private static final Set<Integer> downloading = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Tasks wait here in arrival order; a book sent twice is queued twice.
     */
    private final ArrayDeque<Task> queue = new ArrayDeque<>();
    /**
     * The task being worked on; while it is set, next starts nothing.
     */
    private Task current;
    /**
     * Replaced by each step in turn; only the latest one is cancelled in onDestroy.
     */
    private Subscription subscription;

    /**
     * requestedStart and requestedEnd keep the caller's range, while begin fills in start, end and
     * total once the catalog is known. done plus failed counts the chapters handled so far, out of
     * total.
     */
    private static final class Task {
        final Books.Book book;
        final int requestedStart;
        final int requestedEnd;
        List<BookCatalogs.BookCatalog> catalog;
        int start;
        int end;
        int total;
        int done;
        int failed;

        Task(Books.Book book, int start, int end) {
            this.book = book;
            this.requestedStart = start;
            this.requestedEnd = end;
        }

        int bookId() {
            return book.book_id;
        }
    }

    /**
     * Queues the download of the chapters start..end (1-based, inclusive) of the book.
     */
    public static void start(Context context, Books.Book book, int start, int end) {
        // A null book starts nothing and is not marked.
        if (book == null) return;
        Intent intent = new Intent(context, DownloadBookService.class);
        intent.putExtra(EXTRA_BOOK, book);
        intent.putExtra(EXTRA_START, start);
        intent.putExtra(EXTRA_END, end);
        // The id is marked before startService, so isDownloading is already true. It is unmarked
        // again when startService returns null because the service could not be started.
        downloading.add(book.book_id);
        ComponentName name = context.startService(intent);
        if (name == null) downloading.remove(book.book_id);
    }

    /**
     * Whether chapters of the book are waiting or being downloaded.
     */
    public static boolean isDownloading(Integer bookId) {
        // A null id answers false.
        return bookId != null && downloading.contains(bookId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing book only calls next, which stops the service if nothing is
        // queued.
        Books.Book book = intent == null ? null : (Books.Book) intent.getSerializableExtra(EXTRA_BOOK);
        if (book != null) {
            downloading.add(book.book_id);
            // The defaults are start 1 and end 0; begin reads an end of 0 or less as "up to the
            // last chapter".
            queue.add(new Task(book, intent.getIntExtra(EXTRA_START, 1), intent.getIntExtra(EXTRA_END, 0)));
            // A "waiting" message is posted only when another book is already in progress.
            if (current != null) post(book.book_id, "等待下载", false);
        }
        next();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the step in flight and unmarks every book, running or queued, so isDownloading
        // turns false for all of them.
        if (subscription != null) subscription.unsubscribe();
        subscription = null;
        if (current != null) downloading.remove(current.bookId());
        for (Task t : queue) downloading.remove(t.bookId());
        queue.clear();
        current = null;
        super.onDestroy();
    }

    /** Starts the next queued book, or stops the service when none is left. */
    private void next() {
        if (current != null) return;
        current = queue.poll();
        if (current == null) {
            // With nothing left in the queue, the service stops itself.
            stopSelf();
            return;
        }
        loadCatalog(current);
    }

    // ---------------------------------------------------------------- catalog

    /** The catalog from the cache, else from the server (then cached). */
    private void loadCatalog(final Task t) {
        // The cached catalog is read off the main thread; an empty result or an error falls back
        // to the server.
        subscription = Observable.fromCallable(() -> BookCacheManager.getInstance().loadCatalog(t.bookId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (list != null && !list.isEmpty()) begin(t, list);
                    else fetchCatalog(t);
                }, e -> fetchCatalog(t));
    }

    private void fetchCatalog(final Task t) {
        subscription = BookApi.getInstance().getCatalogs(t.bookId())
                .observeOn(Schedulers.io())
                .map(resp -> {
                    List<BookCatalogs.BookCatalog> list = resp == null || resp.result == null
                            ? new ArrayList<BookCatalogs.BookCatalog>() : resp.result;
                    // Only a non-empty catalog is written to the cache.
                    if (!list.isEmpty()) BookCacheManager.getInstance().saveCatalog(t.bookId(), list);
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // An empty catalog and an error both end the book; the error case gets the
                    // network message.
                    if (list.isEmpty()) end(t, "获取目录失败，无法下载");
                    else begin(t, list);
                }, e -> end(t, "下载失败，请检查网络"));
    }

    private void begin(Task t, List<BookCatalogs.BookCatalog> catalog) {
        t.catalog = catalog;
        // Clamping the range: with a 120-chapter catalog, a request of 100..0 gives start 100, end
        // 120 and total 21. A request of 150..200 gives end 120 and total max(0, -29) = 0, so
        // nothing is downloaded.
        t.start = Math.max(1, t.requestedStart);
        t.end = t.requestedEnd <= 0 ? catalog.size() : Math.min(catalog.size(), t.requestedEnd);
        t.total = Math.max(0, t.end - t.start + 1);
        if (t.total == 0) {
            end(t, "没有可下载的章节");
            return;
        }
        // The first progress message is 0/total.
        progress(t);
        batch(t, t.start);
    }

    // ---------------------------------------------------------------- chapters

    /** Downloads the chapters from..from+BATCH-1 (within the range) through /content/read_cache. */
    private void batch(final Task t, final int from) {
        if (from > t.end) {
            finish(t);
            return;
        }
        // Ranges are cut into batches: a range of 1..120 becomes 1..50, 51..100 and 101..120.
        final int to = Math.min(t.end, from + BATCH - 1);
        Map<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(t.bookId()));
        params.put("start", String.valueOf(from));
        params.put("end", String.valueOf(to));
        subscription = BookApi.getInstance().getReadCache(params)
                .observeOn(Schedulers.io())
                .map(resp -> saveBatch(t, from, to, resp))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(missing -> {
                    // Only saved chapters count as done: if 50 are asked and 3 are missing, done
                    // grows by 47.
                    t.done += (to - from + 1) - missing.size();
                    progress(t);
                    // The missing chapters are fetched singly before the next batch begins at to +
                    // 1.
                    single(t, missing, 0, to + 1);
                }, e -> {
                    // An IOException ends the whole book; any other error sends the whole batch to
                    // single fetches.
                    if (e instanceof IOException) {
                        end(t, "下载失败，请检查网络");
                    } else {
                        // No usable batch: every chapter of it is fetched on its own.
                        List<Integer> all = new ArrayList<>();
                        for (int i = from; i <= to; i++) all.add(i);
                        single(t, all, 0, to + 1);
                    }
                });
    }

    /**
     * Saves the chapters a read_cache answer brought (on a background thread) and returns the
     * indexes of from..to that are still not cached.
     */
    private List<Integer> saveBatch(Task t, int from, int to, ReadCacheResp resp) {
        Set<Integer> saved = new HashSet<>();
        // A null answer, a non-success code or a null result saves nothing, so every index in
        // from..to is returned as missing.
        if (resp != null && resp.code == ResponseSubscriber.CODE_SUCCESS && resp.result != null) {
            for (ReadCacheResp.CacheChapter c : resp.result) {
                if (c == null || TextUtils.isEmpty(c.content)) continue;
                // The index comes from c.index when it is positive, otherwise from the chapter's
                // _id in the catalog. An id that is not found gives -1, which the range check
                // below skips.
                int index = c.index > 0 ? c.index : indexOf(t.catalog, c._id);
                if (index < from || index > to) continue;
                BookCacheManager.getInstance().saveChapter(t.bookId(), index, c.content);
                saved.add(index);
            }
        }
        List<Integer> missing = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            if (!saved.contains(i)) missing.add(i);
        }
        // The record is rewritten after every batch that saved something, so partial progress is
        // recorded before the range ends.
        if (!saved.isEmpty()) writeRecord(t);
        return missing;
    }

    /** Fetches the chapters missing[i..] one by one, then goes on with the batch at next. */
    private void single(final Task t, final List<Integer> missing, final int i, final int next) {
        if (i >= missing.size()) {
            batch(t, next);
            return;
        }
        final int index = missing.get(i);
        // Catalog positions are 0-based while chapter indexes are 1-based, so chapter 1 is
        // catalog.get(0).
        BookCatalogs.BookCatalog item = t.catalog.get(index - 1);
        Map<String, String> map = new HashMap<>();
        map.put("book_from_id", "" + t.book.book_from_id);
        map.put("book_id", "" + t.bookId());
        map.put("decode_key", t.book.book_from_id + "-" + item.from_volume_id + "-"
                + item.from_chapter_id + "000000000000000000000000");
        map.put("chapter_id", "" + item._id);
        subscription = BookApi.getInstance().getChapter(t.book.source_status, map)
                .observeOn(Schedulers.io())
                .map(wrapper -> saveChapter(t, index, wrapper))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    // An answer that saves nothing counts as failed, and the next missing chapter
                    // follows either way.
                    if (ok) t.done++;
                    else t.failed++;
                    progress(t);
                    single(t, missing, i + 1, next);
                }, e -> {
                    // An IOException ends the book; any other error counts the chapter as failed
                    // and moves on.
                    if (e instanceof IOException) {
                        end(t, "下载失败，请检查网络");
                    } else {
                        t.failed++;
                        progress(t);
                        single(t, missing, i + 1, next);
                    }
                });
    }

    private boolean saveChapter(Task t, int index, ChapterWrapper wrapper) {
        // This checks CODE_SUCCESS_ROWS, not the CODE_SUCCESS that saveBatch checks, and also
        // requires non-empty content.
        if (wrapper == null || wrapper.code != ResponseSubscriber.CODE_SUCCESS_ROWS || wrapper.rows == null
                || TextUtils.isEmpty(wrapper.rows.content)) {
            return false;
        }
        BookCacheManager.getInstance().saveChapter(t.bookId(), index, wrapper.rows.content);
        return true;
    }

    private static int indexOf(List<BookCatalogs.BookCatalog> catalog, int chapterId) {
        for (int i = 0; i < catalog.size(); i++) {
            // Returns the 1-based position of the first chapter with that id, or -1 when none
            // matches.
            if (catalog.get(i)._id == chapterId) return i + 1;
        }
        return -1;
    }

    // ---------------------------------------------------------------- record and messages

    /**
     * Writes the book's cache record from what is on disk: the last cached chapter and whether
     * every chapter is cached. A book with no cached chapter gets none. Background thread.
     */
    private static void writeRecord(Task t) {
        // Scans the whole catalog, not just the range. With a 120-chapter catalog and chapters
        // 1..50 and 70 on disk, last is 70, cached is 51 and the book is not complete.
        int last = 0;
        int cached = 0;
        for (int i = 1; i <= t.catalog.size(); i++) {
            if (BookCacheManager.getInstance().getChapterFile(t.bookId(), i) != null) {
                cached++;
                last = i;
            }
        }
        if (cached == 0) return;
        Books.Book b = t.book;
        BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(b.book_id, last, b.book_name,
                b.author_name, b.book_cover, b.book_brief, b.category_name, cached == t.catalog.size()));
    }

    /** The range is done: the record is written, then the final message is posted. */
    private void finish(final Task t) {
        // With failures the text carries the count, for example "完成，2章下载失败" when 2 chapters
        // failed.
        final String message = t.failed == 0 ? "下载完成"
                : String.format(Locale.getDefault(), "下载完成，%d章下载失败", t.failed);
        subscription = Observable.fromCallable(() -> {
            writeRecord(t);
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> end(t, message), e -> end(t, message));
    }

    /** Ends the book's download with a final message and moves on to the next book. */
    private void end(Task t, String message) {
        // current is cleared only when it is this task. The final message goes out before next
        // picks another book.
        subscription = null;
        downloading.remove(t.bookId());
        if (current == t) current = null;
        post(t.bookId(), message, true);
        next();
    }

    private void progress(Task t) {
        // Handled chapters, done plus failed, over total: 47 done and 1 failed of 120 shows
        // "48/120".
        post(t.bookId(), String.format(Locale.getDefault(), "正在下载 %d/%d", t.done + t.failed, t.total), false);
    }

    private static void post(int bookId, String message, boolean finished) {
        EventBus.getDefault().post(new DownloadMessage(bookId, message, finished));
    }
}
