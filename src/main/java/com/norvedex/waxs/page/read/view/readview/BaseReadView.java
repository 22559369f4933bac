/*
 * Keeps three sets of state in step: the shown chapter with its pageIndex; readOffset, the
 * position that survives a re-layout; and the turn fields (turnDir, turnChapter, turnPage,
 * turnProgress) that onDraw passes to drawTurn. Every way of showing a page ends in commit, shown,
 * failed or showOffset, and all of them reach pageShown, which saves progress, binds the
 * chapter-end ad and tells the listener. Each open gets a new loadSeq, so only the latest open may
 * change the shown chapter. Reading aloud runs on the flags speaking, paused, utteranceActive,
 * finishedWhilePaused and speakAfterLoad, driven by speech callbacks posted to the main thread.
 * Anything that can move pages calls finishTurnNow first.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvedex.waxs.R;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.ChapterWrapper;
import com.norvedex.waxs.bean.ReadEvent;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.norvedex.waxs.manager.AdManager;
import com.norvedex.waxs.manager.BookCacheManager;
import com.norvedex.waxs.manager.FontManager;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.ReadRecordManager;
import com.norvedex.waxs.manager.ThemeManager;
import com.norvedex.waxs.page.read.view.ReadViewListener;
import com.norvedex.waxs.utils.FileUtils;
import com.norvedex.waxs.utils.speech.SpeechHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.Subscriber;
import rx.Subscription;

/**
 * The reader's page view: shows a book chapter by chapter, laid out in pages (see
 * {@link ChapterReader}) for the view size, font, font size and line spacing, over the reading
 * theme, with a header (chapter title) and a footer (battery, time, page number).
 * <p>
 * Chapters come from the chapter cache (BookCacheManager); a chapter not cached yet is fetched from
 * the server and saved. Pages turn by touch (tap on the left or right third, or a swipe; a tap in
 * the middle is the menu) and by {@link #nextPage()}/{@link #prevPage()}; turning past a chapter's
 * end opens the next chapter, and the first and last page of the book are reported to the
 * {@link ReadViewListener}. Every shown page is saved as the book's read progress.
 * <p>
 * It also reads the chapter aloud through SpeechHelper, sentence by sentence, the page following the
 * spoken sentence and the next chapter following the last one.
 * <p>
 * The subclasses only differ in how a page turn is drawn: {@link #drawTurn}.
 */
public abstract class BaseReadView extends View {

    /**
     * DIR_NEXT and DIR_PREV are +1 and -1, so they can be added straight to page and chapter
     * indexes, as resolve does.
     */
    protected static final int DIR_NEXT = 1;
    protected static final int DIR_PREV = -1;

    /** Ends of sentences for speaking. */
    private static final String SENTENCE_END = "。！？!?；;…";
    /** Closing marks kept with the sentence they end. */
    private static final String SENTENCE_CLOSE = "”’」』）)》】\"'";
    /** Longest piece handed to speech at once. */
    private static final int MAX_SENTENCE = 200;

    /** The page layout; {@code reader.getBookLength()} is the length of the chapter shown. */
    public final ChapterReader reader = new ChapterReader();

    protected final BookBean bookBean;
    protected final ReadViewListener listener;
    /**
     * The catalog is never null, because the constructor substitutes an empty list. Chapter
     * indexes are 1-based, so chapter n is catalog.get(n - 1).
     */
    protected final List<BookCatalogs.BookCatalog> catalog;

    /** The chapter shown and its page. */
    protected ChapterReader.Chapter chapter;
    /**
     * An index into the shown chapter's pages. After a re-layout it is recomputed from readOffset
     * rather than kept, because the page boundaries move.
     */
    protected int pageIndex;
    /** Where the reading is: a text offset of the shown chapter, kept across layout changes. */
    protected int readOffset;

    /**
     * Runs the clock, the speech timer and the posted speech callbacks. release removes everything
     * queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;
    protected final int touchSlop;
    /**
     * Four times the platform minimum, so only a clearly fast swipe counts as a fling. A slower
     * swipe is decided by the distance dragged, in onDragEnd.
     */
    private final int minFlingVelocity;

    private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint batteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    protected final Paint bgPaint = new Paint();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * -1 means setTheme has not been called yet; resume reapplies a theme only once one has been
     * set.
     */
    private int theme = -1;
    private int bgColor = Color.WHITE;
    private int textColor;
    private int titleColor;
    /**
     * The charge in percent, from 0 to 100. It sets how much of the battery icon in the footer is
     * filled.
     */
    private int batteryLevel = 100;

    // ---- loading
    private int loadSeq;
    /**
     * True from open until shown or failed runs for that same load. While it is true, user turns
     * and drags are blocked and a start of speaking is deferred.
     */
    private boolean loading;
    /**
     * Only the fetch started by open is kept here; fetches started ahead of time are tracked in
     * prefetches.
     */
    private Subscription loadSubscription;
    /**
     * Keyed by chapter index, so at most one fetch ahead of time runs per chapter.
     */
    private final Map<Integer, Subscription> prefetches = new HashMap<>();

    // ---- turning
    /** Direction of the page turn under way (0: none). */
    protected int turnDir;
    protected ChapterReader.Chapter turnChapter;
    protected int turnPage;
    /** 0: the turn has not started, 1: the target page is fully shown. */
    protected float turnProgress;
    private ValueAnimator turnAnimator;
    /**
     * Where the running animation is heading: 1 means finish the turn, 0 means give it up.
     * finishTurnNow reads it to decide which end to jump to.
     */
    private float turnAnimTarget;
    protected float downX;
    protected float downY;
    protected float touchX;
    protected float touchY;
    private boolean moved;
    /**
     * Set when a swipe cannot turn the page (speaking, loading, end of book, chapter still to
     * load, or turned already without animation). onDrag and onDragEnd then ignore the rest of the
     * gesture.
     */
    private boolean dragBlocked;
    /**
     * The direction of a swipe whose neighbouring chapter must be loaded first. The load starts
     * when the finger lifts, not when the drag starts.
     */
    private int pendingOpenDir;
    protected VelocityTracker velocityTracker;

    // ---- chapter-end ads: a feed ad under the text of a chapter's last page
    private final Map<Integer, AdManager.TTCachedBottomAd> chapterAds = new HashMap<>();
    /**
     * Each feed ad is bound with the listener only once, even if its page is shown many times.
     */
    private final Set<TTFeedAd> boundAds = new HashSet<>();
    private final Paint adPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // ---- speaking
    private boolean speaking;
    private boolean paused;
    /**
     * True while an utterance has been handed to speech and has not yet been reported done.
     */
    private boolean utteranceActive;
    /**
     * The utterance finished during a pause, so resuming must speak the next sentence instead of
     * resuming the speech engine.
     */
    private boolean finishedWhilePaused;
    /**
     * Speaking is waiting for a chapter load; shown starts speaking when that load ends.
     */
    private boolean speakAfterLoad;
    /**
     * speakStart and speakEnd give the range in chapter.text of the sentence being spoken, which
     * drawLines also highlights.
     */
    private int speakStart;
    private int speakEnd;
    /**
     * Each utterance gets a new id from this counter. Only callbacks carrying the latest
     * utteranceId are acted on, so late callbacks for an older utterance are ignored.
     */
    private int utteranceSeq;
    private String utteranceId;
    /**
     * The elapsedRealtime in milliseconds at which the timer fires, or 0 when no timer is set.
     */
    private long timerEnd;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // timerEnd is cleared before pausing so that getLeftSpeakingTime reports 0 from here
            // on. The timer pauses rather than stops, so the user can resume.
            timerEnd = 0;
            pauseSpeaking();
        }
    };

    /**
     * Redraws every 30 seconds so the footer clock is never more than half a minute behind. It
     * reposts itself until the handler's callbacks are removed.
     */
    private final Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(this, 30 * 1000);
        }
    };

    private final SpeechHelper.Listener speechListener = new SpeechHelper.Listener() {
        @Override
        public void onSpeechStart(String id) {
        }

        @Override
        public void onSpeechFinish(final String id) {
            // Whatever thread SpeechHelper calls from, the result is posted to the handler, so the
            // speaking state is only changed on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onUtteranceDone(id);
                }
            });
        }

        @Override
        public void onSpeechError(final String id, String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An error for an older utterance is ignored; an error for the current one
                    // ends reading aloud altogether.
                    if (speaking && id != null && id.equals(utteranceId)) stopSpeaking();
                }
            });
        }
    };

    public BaseReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context);
        this.bookBean = bookBean;
        this.listener = listener;
        List<BookCatalogs.BookCatalog> list = bookBean.getCatalog();
        // With no catalog, every range check against catalog.size() fails, and open reports a
        // failure straight away.
        this.catalog = list == null ? Collections.<BookCatalogs.BookCatalog>emptyList() : list;
        density = getResources().getDisplayMetrics().density;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;

        // 12 sp, scaled by scaledDensity, so the header and footer text follow the user's font
        // scale.
        infoPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        batteryPaint.setStrokeWidth(dp(1));
        textColor = ContextCompat.getColor(context, R.color.chapter_content_day);
        titleColor = ContextCompat.getColor(context, R.color.chapter_title_day);

        // The stored text size and line spacing are set before any size is known. Pages are laid
        // out once onSizeChanged gives the reader a content size.
        reader.setTextSize(ReadRecordManager.getInstance().getFontSize());
        reader.setLineSpace(PrefsManager.getLineSpace());
        loadTypeface();
    }

    protected final float dp(float value) {
        return value * density;
    }

    // =================================================================== geometry

    protected int paddingH() {
        return (int) dp(18);
    }

    protected int headerHeight() {
        return (int) dp(32);
    }

    protected int footerHeight() {
        return (int) dp(30);
    }

    protected int contentWidth() {
        // Clamped at 0 so that a view not yet measured, or smaller than its paddings, never gives
        // a negative size.
        return Math.max(0, getWidth() - 2 * paddingH());
    }

    protected int contentHeight() {
        return Math.max(0, getHeight() - headerHeight() - footerHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // hadSize is read before the new size is applied. This way bindChapterAd runs only when
        // the view gets its first size, not on every later resize.
        final boolean hadSize = reader.hasSize();
        relayout(new Runnable() {
            @Override
            public void run() {
                reader.setContentSize(contentWidth(), contentHeight());
            }
        });
        // Progress is saved only once pages have a size; saveProgress also returns early without
        // one.
        if (reader.hasSize()) {
            saveProgress();
            if (!hadSize) bindChapterAd();
        }
    }

    /** Applies a layout change and keeps the read position. */
    protected void relayout(Runnable change) {
        // A running turn is ended first, because its target page index would be wrong after the
        // re-layout. The page is then found again from readOffset: for example, an offset of 1200
        // on page 3 may land on page 4 after the font grows.
        finishTurnNow();
        change.run();
        if (chapter != null) {
            pageIndex = chapter.pageOf(readOffset);
            onLayoutChanged();
        }
        invalidate();
    }

    /** Called after the pages were laid out anew (the read position is in readOffset). */
    protected void onLayoutChanged() {
    }

    // =================================================================== settings

    /** Font size in px; kept as the reader's font size. */
    public void setFontSize(final int px) {
        // The size is stored before the re-layout. Progress is saved afterwards because the page
        // now holding readOffset has a new start and end.
        ReadRecordManager.getInstance().setFontSize(px);
        relayout(new Runnable() {
            @Override
            public void run() {
                reader.setTextSize(px);
            }
        });
        saveProgress();
    }

    /** Line spacing factor (0.5 .. 1.3); kept as the reader's line spacing. */
    public void setLineSpace(final float lineSpace) {
        PrefsManager.setLineSpace(lineSpace);
        relayout(new Runnable() {
            @Override
            public void run() {
                reader.setLineSpace(lineSpace);
            }
        });
        saveProgress();
    }

    /** Colours of the text and of the chapter title. */
    public void setTextColor(int content, int title) {
        textColor = content;
        titleColor = title;
        invalidate();
    }

    /** The reading theme (ThemeManager); night mode has its own colours. */
    public void setTheme(int theme) {
        this.theme = theme;
        Context ctx = getContext();
        // Night mode overrides the theme's colours. The theme is still stored, so resume can apply
        // it again later.
        if (PrefsManager.isNightMode()) {
            bgColor = ThemeManager.NIGHT_BACKGROUND;
            textColor = ContextCompat.getColor(ctx, R.color.chapter_content_night);
            titleColor = textColor;
        } else {
            bgColor = ThemeManager.getBackgroundColor(theme);
            // The custom theme uses one stored colour for both the text and the title.
            if (theme == ThemeManager.CUSTOM) {
                textColor = ReadRecordManager.getInstance().getCustomTextColor();
                titleColor = textColor;
            } else {
                textColor = ContextCompat.getColor(ctx, R.color.chapter_content_day);
                titleColor = ContextCompat.getColor(ctx, R.color.chapter_title_day);
            }
        }
        setBackgroundColor(bgColor);
        invalidate();
    }

    /** The battery: 100 minus the charge level in percent (so 20 is a charge of 80%). */
    public void setBattery(int drained) {
        // For example, drained 20 gives a level of 80. Values out of range are clamped: drained -5
        // gives 100, and drained 130 gives 0.
        batteryLevel = Math.max(0, Math.min(100, 100 - drained));
        invalidate();
    }

    /** Back on screen: takes up a font or settings changed meanwhile and restarts the clock. */
    public void resume() {
        final int size = ReadRecordManager.getInstance().getFontSize();
        final float space = PrefsManager.getLineSpace();
        // The stored size is an int and the reader keeps a float, hence the cast. The layout is
        // redone only when something actually changed, so an unchanged resume keeps its page.
        if (size != (int) reader.getTextSize() || space != reader.getLineSpace()) {
            relayout(new Runnable() {
                @Override
                public void run() {
                    reader.setTextSize(size);
                    reader.setLineSpace(space);
                }
            });
        }
        // The font is always reloaded here; the callback redoes the layout only if the loaded
        // typeface differs from the current one.
        loadTypeface();
        if (theme >= 0) setTheme(theme);
        handler.removeCallbacks(clockRunnable);
        // The clock is restarted here only when the view is attached; otherwise onAttachedToWindow
        // starts it.
        if (isAttachedToWindow()) handler.post(clockRunnable);
    }

    private void loadTypeface() {
        FontManager.INSTANCE.loadFont(FontManager.INSTANCE.getCurrentFont(), new Function1<Typeface, Unit>() {
            @Override
            public Unit invoke(final Typeface typeface) {
                // Compared by identity, so getting the same Typeface object again skips the
                // re-layout. Because relayout keeps readOffset, the callback may also arrive later
                // without moving the reader off its text.
                if (typeface != reader.getTypeface()) {
                    relayout(new Runnable() {
                        @Override
                        public void run() {
                            reader.setTypeface(typeface);
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
    }

    /** The reader closes: stops speaking, loading and the clock. */
    public void destroy() {
        release();
    }

    private void release() {
        // Reached from both destroy and onDetachedFromWindow, so it may run twice; every step
        // allows that. Speaking stops first, which also clears the timer. Then the load and all
        // prefetches are cancelled, per-chapter ads are dropped, the turn animation is cancelled,
        // and every queued handler callback is removed, including the clock and pending speech
        // results.
        stopSpeaking();
        setSpeakTimer(0);
        if (loadSubscription != null) loadSubscription.unsubscribe();
        loadSubscription = null;
        for (Subscription s : prefetches.values()) s.unsubscribe();
        prefetches.clear();
        chapterAds.clear();
        if (turnAnimator != null) turnAnimator.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so that only one clock loop runs, even when resume has already started
        // one.
        handler.removeCallbacks(clockRunnable);
        handler.post(clockRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    // =================================================================== position

    /** {chapter, start, end}: the chapter shown and the text range of the page shown. */
    public int[] getReadPos() {
        // With no chapter yet, it returns chapter 0 and an empty range.
        if (chapter == null) return new int[]{0, 0, 0};
        int[] range = shownRange();
        return new int[]{chapter.index, range[0], range[1]};
    }

    /** The text range [start, end) shown now. */
    protected int[] shownRange() {
        ChapterReader.Page page = currentPage();
        if (page == null) return new int[]{0, 0};
        return new int[]{page.start, page.end};
    }

    /** The first line of text shown (without its indent); the chapter title on a page without text. */
    public String getHeadLine() {
        ChapterReader.Page page = currentPage();
        String head = page == null ? "" : page.getHeadLine();
        // A page with no text, such as a failed chapter, reports the chapter title instead.
        if (TextUtils.isEmpty(head) && chapter != null) head = chapter.title;
        return head;
    }

    /** Goes to {chapter, start, end} (a bookmark): the page showing start. */
    public void setPosition(int[] pos) {
        if (pos == null || pos.length == 0) return;
        int start = pos.length > 1 ? pos[1] : 0;
        // If the bookmark's chapter is already shown and loaded, the view jumps inside it without
        // reloading. For example, {5, 3000, 3400} while chapter 5 is shown calls showOffset(3000).
        // Otherwise the chapter is opened.
        if (chapter != null && !loading && chapter.index == pos[0] && !chapter.failed) {
            finishTurnNow();
            showOffset(start);
        } else {
            open(pos[0], start);
        }
    }

    /** Opens a chapter (1-based) at the page showing pos[0] (a text offset; pos may be null). */
    public void loadChapter(int chapterIndex, int[] pos) {
        open(chapterIndex, pos != null && pos.length > 0 ? pos[0] : 0);
    }

    protected ChapterReader.Page currentPage() {
        return chapter == null ? null : chapter.getPage(pageIndex);
    }

    /** Shows the page holding a text offset of the shown chapter. */
    protected void showOffset(int offset) {
        if (chapter == null) return;
        readOffset = offset;
        pageIndex = chapter.pageOf(offset);
        // Lets a subclass that keeps its own position from pageIndex follow the jump.
        onLayoutChanged();
        pageShown();
    }

    /** A new page is shown: saves it as the read progress and tells the listener. */
    protected void pageShown() {
        saveProgress();
        bindChapterAd();
        listener.onPageChanged();
        invalidate();
    }

    protected void saveProgress() {
        // Nothing is saved before there is a chapter and a size. The saved range is the start and
        // end of the current page.
        if (chapter == null || !reader.hasSize()) return;
        int[] range = shownRange();
        ReadRecordManager.getInstance().saveReadProgress(bookBean.getBookId(), chapter.index, range[0], range[1]);
    }

    // =================================================================== loading

    private String chapterTitle(int index) {
        // An index outside the catalog gets an empty title.
        if (index < 1 || index > catalog.size()) return "";
        String name = catalog.get(index - 1).chapter_name;
        return name == null ? "" : name;
    }

    /** The cached text of a chapter, or null. */
    private String readCached(int index) {
        // Any exception, and also an empty file, counts as not cached, which sends the caller on
        // to the server.
        try {
            File file = BookCacheManager.getInstance().getChapterFile(bookBean.getBookId(), index);
            if (file == null) return null;
            String text = FileUtils.readFile(file);
            return TextUtils.isEmpty(text) ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    /** A chapter laid out in memory, taken from the cache when needed; null when not cached. */
    protected ChapterReader.Chapter availableChapter(int index) {
        // Uses a chapter already laid out in memory, otherwise the cache. It never fetches, so a
        // null result means the chapter must be loaded through open.
        if (index < 1 || index > catalog.size()) return null;
        ChapterReader.Chapter c = reader.get(index);
        if (c != null) return c;
        String text = readCached(index);
        return text == null ? null : reader.put(index, chapterTitle(index), text);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Opens a chapter at a text offset (Integer.MAX_VALUE: its last page): from the cache, else
     * from the server.
     */
    protected void open(int index, final int offset) {
        finishTurnNow();
        // The new sequence number makes any pending shown or failed from an older open return
        // without effect. The older fetch is also unsubscribed.
        final int seq = ++loadSeq;
        chapterAds.remove(index); // a chapter opened again gets a fresh ad
        if (loadSubscription != null) loadSubscription.unsubscribe();
        loadSubscription = null;
        loading = true;
        listener.onShowLoading();
        // With an empty catalog the open fails at once, with an index of at least 1.
        if (catalog.isEmpty()) {
            failed(seq, Math.max(1, index));
            return;
        }
        // The index is clamped into the catalog. For example, 0 becomes 1, and 120 becomes 100
        // when there are 100 chapters.
        if (index < 1) index = 1;
        if (index > catalog.size()) index = catalog.size();
        final int chapterIndex = index;
        // The cache is read synchronously, so a cached chapter is shown before open returns and
        // loading is already false again.
        String text = readCached(chapterIndex);
        if (text != null) {
            shown(seq, reader.put(chapterIndex, chapterTitle(chapterIndex), text), offset);
            return;
        }
        if (bookBean.getBookId() <= 0) { // a local book has only what was imported
            failed(seq, chapterIndex);
            return;
        }
        // seq, chapterIndex and offset are captured, so a result that arrives late still reports
        // to the load that asked for it.
        loadSubscription = fetch(chapterIndex, new FetchCallback() {
            @Override
            public void onText(String content) {
                shown(seq, reader.put(chapterIndex, chapterTitle(chapterIndex), content), offset);
            }

            @Override
            public void onFailed() {
                failed(seq, chapterIndex);
            }
        });
    }

    private void shown(int seq, ChapterReader.Chapter c, int offset) {
        // loadSeq only ever grows, so any result from an older open is dropped here.
        if (seq != loadSeq) return;
        loading = false;
        loadSubscription = null;
        chapter = c;
        reader.setCurrent(c);
        pageIndex = c.pageOf(offset);
        ChapterReader.Page page = currentPage();
        // Integer.MAX_VALUE asks for the last page. readOffset is then set to that page's real
        // start, so a later re-layout stays on that text instead of an out-of-range offset.
        readOffset = offset == Integer.MAX_VALUE && page != null ? page.start : offset;
        onChapterShown();
        listener.onChapterChanged(c.index);
        pageShown();
        listener.onDismissLoading();
        // The next chapter is fetched ahead, so turning past this one usually needs no load.
        prefetch(c.index + 1);
        // Speaking that waited for this load starts from the top of the shown page. A paused
        // reader keeps waiting until resumeSpeaking.
        if (speaking && speakAfterLoad && !paused) {
            speakAfterLoad = false;
            ChapterReader.Page p = currentPage();
            speakFrom(p == null ? 0 : p.start);
        }
    }

    private void failed(int seq, int index) {
        if (seq != loadSeq) return;
        loading = false;
        loadSubscription = null;
        // A placeholder chapter stands in for the one that failed, so the title and the loading
        // state are updated before onReadAction(1) reports the failure.
        chapter = reader.putFailed(index, chapterTitle(index));
        reader.setCurrent(chapter);
        pageIndex = 0;
        readOffset = 0;
        onChapterShown();
        listener.onChapterChanged(index);
        listener.onDismissLoading();
        // A failed chapter has no text to speak, so reading aloud ends.
        if (speaking) stopSpeaking();
        pageShown();
        listener.onReadAction(1);
    }

    /** A chapter was opened (shown from its page pageIndex). */
    protected void onChapterShown() {
    }

    private interface FetchCallback {
        void onText(String content);

        void onFailed();
    }

    /** Fetches a chapter from the server and saves it in the chapter cache. */
    private Subscription fetch(final int index, final FetchCallback callback) {
        // Converts the 1-based chapter index to the catalog's 0-based position; callers keep index
        // within 1..catalog.size().
        BookCatalogs.BookCatalog item = catalog.get(index - 1);
        Map<String, String> map = new HashMap<>();
        map.put("book_from_id", "" + bookBean.getBookFromId());
        map.put("book_id", "" + bookBean.getBookId());
        map.put("decode_key", bookBean.getBookFromId() + "-" + item.from_volume_id + "-"
                + item.from_chapter_id + "000000000000000000000000");
        map.put("chapter_id", "" + item._id);
        final int bookId = bookBean.getBookId();
        // The done flag makes sure the callback runs exactly once. The first onNext decides the
        // result, onError fails, and completing without any value also fails.
        return BookApi.getInstance().getChapter(bookBean.getSourceStatus(), map)
                .subscribe(new Subscriber<ChapterWrapper>() {
                    private boolean done;

                    @Override
                    public void onNext(ChapterWrapper wrapper) {
                        if (done) return;
                        done = true;
                        // Counts as success only with code 200 and non-empty content; anything
                        // else fails.
                        if (wrapper != null && wrapper.code == 200 && wrapper.rows != null
                                && !TextUtils.isEmpty(wrapper.rows.content)) {
                            try {
                                BookCacheManager.getInstance().saveChapter(bookId, index, wrapper.rows.content);
                            } catch (Exception ignored) {
                                // shown even when it could not be cached
                            }
                            callback.onText(wrapper.rows.content);
                        } else {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (done) return;
                        done = true;
                        callback.onFailed();
                    }

                    @Override
                    public void onCompleted() {
                        if (!done) {
                            done = true;
                            callback.onFailed();
                        }
                    }
                });
    }

    /** Fetches the next chapter ahead of time when it is not cached. */
    protected void prefetch(final int index) {
        // Nothing is fetched ahead for a local book, an index outside the catalog, a chapter
        // already being fetched, a chapter in memory, or a chapter that is already cached.
        if (index < 1 || index > catalog.size() || bookBean.getBookId() <= 0) return;
        if (prefetches.containsKey(index) || reader.get(index) != null) return;
        if (BookCacheManager.getInstance().getChapterFile(bookBean.getBookId(), index) != null) return;
        Subscription s = fetch(index, new FetchCallback() {
            @Override
            public void onText(String content) {
                prefetches.remove(index);
            }

            @Override
            public void onFailed() {
                prefetches.remove(index);
            }
        });
        // A fetch that finished synchronously has already removed itself, so only fetches still
        // running are stored.
        if (!s.isUnsubscribed()) prefetches.put(index, s);
    }

    // =================================================================== turning pages

    /** Where a turn leads: a page of the shown or a neighbouring chapter. */
    protected static final class Target {
        final ChapterReader.Chapter chapter;
        final int page;

        Target(ChapterReader.Chapter chapter, int page) {
            this.chapter = chapter;
            this.page = page;
        }
    }

    /** No page before the first / after the last of the book. */
    protected static final Target END = new Target(null, -1);
    /** The neighbouring chapter has to be loaded first. */
    protected static final Target NEEDS_LOAD = new Target(null, -2);

    /** The page a turn in the given direction leads to. */
    protected Target resolve(int dir) {
        // Inside the shown chapter it returns the next or previous page. Past an edge it returns
        // the neighbouring chapter's first page (forward) or last page (back); it returns END
        // outside the catalog, and NEEDS_LOAD when that chapter is not in memory or cached. For
        // example, from the last page of chapter 4, dir +1 gives chapter 5, page 0.
        if (chapter == null) return END;
        int next = pageIndex + dir;
        if (next >= 0 && next < chapter.getPageCount()) return new Target(chapter, next);
        int index = chapter.index + dir;
        if (index < 1 || index > catalog.size()) return END;
        ChapterReader.Chapter c = availableChapter(index);
        if (c == null) return NEEDS_LOAD;
        return new Target(c, dir > 0 ? 0 : c.getPageCount() - 1);
    }

    /** Turns to the next page (the next chapter after the last page). */
    public void nextPage() {
        userTurn(DIR_NEXT);
    }

    /** Turns to the previous page (the previous chapter's last page before the first page). */
    public void prevPage() {
        userTurn(DIR_PREV);
    }

    /** A tap while the full-screen menu setting is on and the menu is hidden: the next page. */
    public void handleMenuRequest() {
        userTurn(DIR_NEXT);
    }

    protected void userTurn(int dir) {
        // Turns are ignored with no chapter or while loading. onDirectRead is sent only for a turn
        // that is actually tried.
        if (chapter == null || loading) return;
        listener.onDirectRead();
        turn(dir);
    }

    /** Turns one page, animated as the mode draws it. */
    protected void turn(int dir) {
        // Any running turn is finished first, so quick repeated taps each complete one page.
        finishTurnNow();
        Target t = resolve(dir);
        if (t == END) {
            // Action 3 means there is no page after the last; action 2 means there is no page
            // before the first.
            listener.onReadAction(dir > 0 ? 3 : 2);
            return;
        }
        if (t == NEEDS_LOAD) {
            // Integer.MAX_VALUE makes a backward turn into a chapter still to load land on that
            // chapter's last page.
            open(chapter.index + dir, dir > 0 ? 0 : Integer.MAX_VALUE);
            return;
        }
        // The turn is committed at once when the mode does not animate, when pages have no size
        // yet, or when the view is not on screen.
        if (animatesTurn() && reader.hasSize() && isShown()) {
            startTurn(dir, t);
            animateTurn(1f);
        } else {
            commit(t);
        }
    }

    /** Whether a turn is animated (drawn through {@link #drawTurn}). */
    protected boolean animatesTurn() {
        return true;
    }

    /** Whether pages turn by a vertical swipe. */
    protected boolean isVerticalTurn() {
        return false;
    }

    private void startTurn(int dir, Target t) {
        turnDir = dir;
        turnChapter = t.chapter;
        turnPage = t.page;
        turnProgress = 0;
    }

    private void animateTurn(final float to) {
        if (turnAnimator != null) turnAnimator.cancel();
        turnAnimTarget = to;
        // The duration scales with the distance left, plus 50 ms. A full turn from 0 to 1 takes
        // 400 ms; finishing from 0.8 takes 120 ms.
        long duration = (long) (350 * Math.abs(to - turnProgress)) + 50;
        turnAnimator = ValueAnimator.ofFloat(turnProgress, to);
        turnAnimator.setDuration(duration);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turnAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Does nothing when this animator has been replaced, or taken over by
                // finishTurnNow, which clears turnAnimator before cancelling. A cancelled animator
                // never ends the turn itself.
                if (animation != turnAnimator) return;
                turnAnimator = null;
                if (!cancelled) endTurn(to >= 1f);
            }
        });
        turnAnimator.start();
    }

    /** Ends a turn at once: done (the target page is shown) or given up. */
    private void endTurn(boolean done) {
        if (turnDir == 0) return;
        // The target is copied and the turn fields are cleared before commit, so the next draw
        // shows the plain page and not the turn.
        Target t = new Target(turnChapter, turnPage);
        turnDir = 0;
        turnChapter = null;
        turnProgress = 0;
        if (done) commit(t);
        else invalidate();
    }

    /** Ends a running turn at once: an animation jumps to its end, a turn being dragged is given up. */
    protected void finishTurnNow() {
        if (turnAnimator != null) {
            // turnAnimator is cleared before cancel so the animator's end callback returns early.
            // endTurn then jumps straight to the end the animation was heading for.
            ValueAnimator a = turnAnimator;
            turnAnimator = null;
            a.cancel();
            endTurn(turnAnimTarget >= 1f);
        } else if (turnDir != 0) {
            endTurn(false);
        }
    }

    /** Shows a target page. */
    protected void commit(Target t) {
        // Compared by reference: only a move into another Chapter object tells the listener and
        // fetches the chapter after it.
        boolean chapterChanged = t.chapter != chapter;
        chapter = t.chapter;
        reader.setCurrent(chapter);
        pageIndex = t.page;
        ChapterReader.Page page = currentPage();
        // The read position becomes the start of the new page.
        readOffset = page == null ? 0 : page.start;
        if (chapterChanged) {
            listener.onChapterChanged(chapter.index);
            prefetch(chapter.index + 1);
        }
        pageShown();
    }

    // =================================================================== touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is created for each gesture and recycled on finger up or cancel.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch jumps any running turn to its end, so the gesture starts from a
                // settled page.
                finishTurnNow();
                downX = x;
                downY = y;
                touchX = x;
                touchY = y;
                moved = false;
                dragBlocked = false;
                pendingOpenDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = x;
                touchY = y;
                // The drag starts once the finger moves more than touchSlop from the down point;
                // anything smaller that lifts is a tap.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    startDrag(x, y);
                }
                if (moved) onDrag(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                touchX = x;
                touchY = y;
                if (!moved) {
                    onTap(x, y);
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity is in pixels per second, on the axis the mode turns along.
                    float v = isVerticalTurn() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    onDragEnd(v);
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A drag cut off by the system animates back to its start, giving the turn up.
                if (moved && turnDir != 0) animateTurn(0f);
                moved = false;
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    protected void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** A tap: the left third turns back, the right third forward, the middle is the menu. */
    protected void onTap(float x, float y) {
        // The ad area takes priority over the page thirds, but not while speaking, when every tap
        // opens the speaking menu.
        RectF ad = adArea(chapter, pageIndex);
        if (ad != null && ad.contains(x, y) && !speaking) {
            // adArea returns an area only when this chapter has an ad, so the ad looked up here is
            // present.
            listener.onFeedAdClick(chapterAds.get(chapter.index).getAd(), ad);
            return;
        }
        if (speaking) {
            listener.onSpeakMenu();
            return;
        }
        if (ReadRecordManager.getInstance().isFullScreenMenu()) {
            listener.onMenuRequest();
            return;
        }
        // For example, with a width of 1080, x below 360 turns back, x above 720 turns forward,
        // and anything between toggles the menu.
        float third = getWidth() / 3f;
        if (x < third) {
            listener.onHideMenu();
            userTurn(DIR_PREV);
        } else if (x > getWidth() - third) {
            listener.onHideMenu();
            userTurn(DIR_NEXT);
        } else {
            listener.onToggleMenu();
        }
    }

    private void startDrag(float x, float y) {
        // A swipe never turns while speaking, without a chapter, while loading, or in a mode that
        // handles swipes itself.
        if (speaking || chapter == null || loading || !animatesTurnByDrag()) {
            dragBlocked = true;
            return;
        }
        listener.onHideMenu();
        float delta = isVerticalTurn() ? y - downY : x - downX;
        // The direction comes from the first movement past the slop: a finger moving left, or up
        // in vertical mode, gives a negative delta and so the next page.
        int dir = delta < 0 ? DIR_NEXT : DIR_PREV;
        Target t = resolve(dir);
        if (t == END) {
            dragBlocked = true;
            listener.onReadAction(dir > 0 ? 3 : 2);
            return;
        }
        if (t == NEEDS_LOAD) {
            dragBlocked = true;
            pendingOpenDir = dir;
            return;
        }
        if (!animatesTurn()) {
            // no animation: the swipe turns the page at once
            dragBlocked = true;
            listener.onDirectRead();
            commit(t);
            return;
        }
        startTurn(dir, t);
    }

    /** Whether a swipe turns pages (every page mode; the scrolling mode handles touch itself). */
    protected boolean animatesTurnByDrag() {
        return true;
    }

    private void onDrag(float x, float y) {
        if (dragBlocked || turnDir == 0) return;
        float delta = isVerticalTurn() ? y - downY : x - downX;
        float size = isVerticalTurn() ? getHeight() : getWidth();
        if (size <= 0) return;
        // Progress is the distance dragged in the turn's direction divided by the view size,
        // clamped to 0..1. For example, with a width of 1000, dragging 250 px left on a next turn
        // gives 0.25; dragging back past the start stays at 0.
        turnProgress = Math.max(0f, Math.min(1f, -delta * turnDir / size));
        invalidate();
    }

    private void onDragEnd(float velocity) {
        if (pendingOpenDir != 0) {
            int dir = pendingOpenDir;
            pendingOpenDir = 0;
            listener.onDirectRead();
            open(chapter.index + dir, dir > 0 ? 0 : Integer.MAX_VALUE);
            return;
        }
        if (dragBlocked || turnDir == 0) return;
        // A fling decides by the direction of the velocity: for a next turn, a negative (leftward
        // or upward) velocity completes it. Otherwise the turn completes only when more than 0.2
        // of the view was dragged.
        boolean fling = Math.abs(velocity) > minFlingVelocity;
        boolean forward = fling ? -velocity * turnDir > 0 : turnProgress > 0.2f;
        if (forward) listener.onDirectRead();
        moved = false;
        animateTurn(forward ? 1f : 0f);
    }

    // =================================================================== drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // During a turn, drawTurn gets both the shown page and the target page; otherwise the
        // shown page is drawn alone.
        if (turnDir != 0 && turnChapter != null) {
            ChapterReader.Chapter fromChapter = chapter;
            int fromPage = pageIndex;
            drawTurn(canvas, fromChapter, fromPage, turnChapter, turnPage, turnDir, turnProgress);
        } else {
            drawPage(canvas, chapter, pageIndex);
        }
    }

    /**
     * Draws a page turn: from the shown page (fromChapter/fromPage) to the target page, in the
     * given direction, progress going from 0 (nothing turned) to 1 (the target fully shown).
     * Use {@link #drawPage} to draw either page whole (background included).
     */
    protected abstract void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                                     ChapterReader.Chapter toChapter, int toPage, int dir, float progress);

    /**
     * One gradient drawable is reused and given a new orientation and bounds on every call.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x55000000, 0x00000000});

    /** A soft shadow in the given box, dark on the side the orientation starts from. */
    protected void drawShadow(Canvas canvas, float left, float top, float right, float bottom,
                              GradientDrawable.Orientation orientation) {
        if (right <= left || bottom <= top) return;
        shadow.setOrientation(orientation);
        shadow.setBounds((int) left, (int) top, (int) right, (int) bottom);
        shadow.draw(canvas);
    }

    /** The page background colour of the theme. */
    protected int getPageColor() {
        return bgColor;
    }

    /** Draws a whole page at (0, 0): background, header, text and footer. */
    protected void drawPage(Canvas canvas, ChapterReader.Chapter c, int index) {
        bgPaint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        if (c == null) return;
        drawHeader(canvas, c);
        ChapterReader.Page page = c.getPage(index);
        if (page != null) {
            drawLines(canvas, c, page.lines, paddingH(), headerHeight(), 0, contentHeight());
        }
        // The page number is 1-based, with the index clamped to the last page: index 12 of a
        // 10-page chapter shows 10/10. A chapter with no pages shows no number.
        drawFooter(canvas, c.getPageCount() == 0 ? "" : (Math.min(index, c.getPageCount() - 1) + 1) + "/" + c.getPageCount());
        drawChapterAd(canvas, c, index);
    }

    // =================================================================== chapter-end ad

    /** Whether this mode shows a feed ad under the last page of a chapter. */
    protected boolean showsChapterAds() {
        return true;
    }

    /** Height of the ad block: its title line and a row of its three images (228 x 150 each). */
    private float adHeight() {
        // The width left after two 6 dp gaps is split into three images, each with a 228:150
        // aspect ratio, under a 26 dp title line. For example, with a content width of 1000 px and
        // a density of 3: (1000 - 36) / 3 ≈ 321 px per image, and 78 + 321 × 150 / 228 ≈ 290 px in
        // all.
        float imageWidth = (contentWidth() - 2 * dp(6)) / 3f;
        return dp(26) + imageWidth * 150f / 228f;
    }

    /** Where the ad block goes on a chapter's last page, or null (not the last page, no room). */
    private RectF adRoom(ChapterReader.Chapter c, int index) {
        // Only the last page of a loaded chapter, in a mode that shows chapter ads, has room for
        // an ad.
        if (c == null || c.failed || !showsChapterAds() || c.getPageCount() == 0
                || index != c.getPageCount() - 1) return null;
        ChapterReader.Page page = c.getPage(index);
        // The block starts 16 dp below the last line of text. It is dropped when it would run past
        // the bottom of the content area.
        float top = headerHeight() + page.getContentBottom() + dp(16);
        float bottom = top + adHeight();
        if (bottom > headerHeight() + contentHeight()) return null;
        return new RectF(paddingH(), top, paddingH() + contentWidth(), bottom);
    }

    /** The area of the ad shown on a page, or null. */
    private RectF adArea(ChapterReader.Chapter c, int index) {
        // An ad area exists only once an ad has been taken for that chapter.
        if (c == null || chapterAds.get(c.index) == null) return null;
        return adRoom(c, index);
    }

    /** Takes an ad for the chapter when its last page is first shown, and has it registered. */
    private void bindChapterAd() {
        // An ad is taken from the pool the first time a chapter's last page is shown and reused on
        // later visits. open drops the chapter's ad, so opening the chapter again takes a new one.
        if (chapter == null || adRoom(chapter, pageIndex) == null) return;
        AdManager.TTCachedBottomAd ad = chapterAds.get(chapter.index);
        if (ad == null) {
            ad = AdManager.INSTANCE.popTTChapterBottomFeed();
            // When the pool is empty, no ad is shown; the next showing of that page tries again.
            if (ad == null) return;
            chapterAds.put(chapter.index, ad);
        }
        // Set.add returns false for an ad already present, so each ad is bound with the listener
        // only once.
        if (boundAds.add(ad.getAd())) listener.onFeedAdBind(ad.getAd());
    }

    private void drawChapterAd(Canvas canvas, ChapterReader.Chapter c, int index) {
        RectF area = adArea(c, index);
        if (area == null) return;
        AdManager.TTCachedBottomAd ad = chapterAds.get(c.index);
        // Uses the text colour's RGB with a fixed alpha, the same faded colour as the header and
        // footer.
        infoPaint.setColor((textColor & 0x00FFFFFF) | 0x99000000);
        Paint.FontMetrics fm = infoPaint.getFontMetrics();
        String title = ad.getAd().getTitle() == null ? "" : ad.getAd().getTitle();
        title = TextUtils.ellipsize("广告 " + title, infoPaint, area.width(), TextUtils.TruncateAt.END).toString();
        canvas.drawText(title, area.left, area.top - fm.ascent, infoPaint);
        // The image width matches the adHeight formula, so the images fill from 26 dp below the
        // top down to area.bottom.
        float imageWidth = (area.width() - 2 * dp(6)) / 3f;
        float top = area.top + dp(26);
        Bitmap[] images = {ad.getBitmap_1(), ad.getBitmap_2(), ad.getBitmap_3()};
        for (int i = 0; i < images.length; i++) {
            // A missing bitmap leaves its slot empty; the other images keep their positions.
            if (images[i] == null) continue;
            float left = area.left + i * (imageWidth + dp(6));
            canvas.drawBitmap(images[i], null, new RectF(left, top, left + imageWidth, area.bottom), adPaint);
        }
    }

    /**
     * Draws lines whose tops lie in [fromY, toY) of their own coordinates, shifted so that fromY is
     * at top.
     */
    protected void drawLines(Canvas canvas, ChapterReader.Chapter c, List<ChapterReader.Line> lines,
                             float left, float top, float fromY, float toY) {
        TextPaint textPaint = reader.getTextPaint();
        TextPaint titlePaint = reader.getTitlePaint();
        textPaint.setColor(textColor);
        titlePaint.setColor(titleColor);
        // Highlighting is drawn only while speaking, only on the shown chapter (not the other page
        // of a turn), and only for a non-empty sentence.
        boolean highlight = speaking && c == chapter && speakEnd > speakStart;
        highlightPaint.setColor((textColor & 0x00FFFFFF) | 0x26000000);
        for (ChapterReader.Line line : lines) {
            // A line is skipped only when it lies completely outside [fromY, toY). Lines that are
            // only partly inside are still drawn, and the canvas clip trims them.
            if (line.top + line.height <= fromY || line.top >= toY) continue;
            TextPaint paint = line.title ? titlePaint : textPaint;
            float lineTop = top + line.top - fromY;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the font's ascent-to-descent box within the line height; ascent is negative,
            // so subtracting it moves down to the baseline.
            float baseline = lineTop + (line.height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
            float[] xs = positions(line, paint);
            // Limits the sentence highlight to this line. For example, for a line covering
            // 100..130 and a sentence covering 120..160, a is 20 and b is 30, so the highlight
            // runs to the end of the line.
            if (highlight && !line.title && line.end > speakStart && line.start < speakEnd) {
                int a = Math.max(speakStart, line.start) - line.start;
                int b = Math.min(speakEnd, line.end) - line.start;
                canvas.drawRect(left + xs[a], lineTop, left + xs[b], lineTop + line.height, highlightPaint);
            }
            // A justified line is drawn one character at a time at its spread x positions, with a
            // surrogate pair drawn as one unit.
            if (line.justify) {
                int i = 0;
                String s = line.text;
                while (i < s.length()) {
                    int unit = Character.isHighSurrogate(s.charAt(i)) && i + 1 < s.length() ? 2 : 1;
                    canvas.drawText(s, i, i + unit, left + xs[i], baseline, paint);
                    i += unit;
                }
            } else {
                canvas.drawText(line.text, left, baseline, paint);
            }
        }
    }

    /** x of every character boundary of a line (length + 1 values), spread for a justified line. */
    private float[] positions(ChapterReader.Line line, TextPaint paint) {
        // Positions are worked out once per line and cached on it, using the paint passed on the
        // first draw.
        if (line.xs != null) return line.xs;
        line.xs = measurePositions(line, paint);
        return line.xs;
    }

    private float[] measurePositions(ChapterReader.Line line, TextPaint paint) {
        String s = line.text;
        float[] xs = new float[s.length() + 1];
        int units = 0;
        float x = 0;
        // Measures one code point at a time. Both halves of a surrogate pair get the same x, so an
        // offset into either half finds the character.
        for (int i = 0; i < s.length(); ) {
            int unit = Character.isHighSurrogate(s.charAt(i)) && i + 1 < s.length() ? 2 : 1;
            xs[i] = x;
            if (unit == 2) xs[i + 1] = x;
            x += paint.measureText(s, i, i + unit);
            i += unit;
            units++;
        }
        xs[s.length()] = x;
        // The space left over is shared among the gaps between characters. For example, 10
        // characters measuring 900 px on a 1000 px line add 100 / 9 ≈ 11.1 px per gap. Lines wider
        // than the content are never squeezed, and a single character is not spread.
        if (line.justify && units > 1) {
            float extra = (contentWidth() - x) / (units - 1);
            if (extra > 0) {
                int k = 0;
                for (int i = 0; i < s.length(); ) {
                    int unit = Character.isHighSurrogate(s.charAt(i)) && i + 1 < s.length() ? 2 : 1;
                    xs[i] += extra * k;
                    if (unit == 2) xs[i + 1] = xs[i];
                    i += unit;
                    k++;
                }
                xs[s.length()] = contentWidth();
            }
        }
        return xs;
    }

    protected void drawHeader(Canvas canvas, ChapterReader.Chapter c) {
        infoPaint.setColor((textColor & 0x00FFFFFF) | 0x99000000);
        Paint.FontMetrics fm = infoPaint.getFontMetrics();
        // The title is centred vertically in the header in the same way as text lines, and cut off
        // with an ellipsis at the content width.
        float baseline = (headerHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        String title = TextUtils.ellipsize(c.title, infoPaint, contentWidth(), TextUtils.TruncateAt.END).toString();
        canvas.drawText(title, paddingH(), baseline, infoPaint);
    }

    /** The footer: battery and time on the left, the page number on the right. */
    protected void drawFooter(Canvas canvas, String pageText) {
        int color = (textColor & 0x00FFFFFF) | 0x99000000;
        infoPaint.setColor(color);
        Paint.FontMetrics fm = infoPaint.getFontMetrics();
        float top = getHeight() - footerHeight();
        float baseline = top + (footerHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        float left = paddingH();
        // battery
        float bw = dp(20);
        float bh = dp(10);
        float by = top + (footerHeight() - bh) / 2;
        batteryPaint.setColor(color);
        batteryPaint.setStyle(Paint.Style.STROKE);
        // The battery is drawn as an outlined body, a small filled nub on its right, and an inner
        // fill 2 dp in from the edges. For example, a 20 dp body leaves 16 dp inside, so an 80%
        // charge fills 12.8 dp.
        RectF body = new RectF(left, by, left + bw, by + bh);
        canvas.drawRect(body, batteryPaint);
        batteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left + bw, by + bh / 3, left + bw + dp(2), by + bh * 2 / 3, batteryPaint);
        float inset = dp(2);
        float fillWidth = (bw - 2 * inset) * batteryLevel / 100f;
        canvas.drawRect(left + inset, by + inset, left + inset + fillWidth, by + bh - inset, batteryPaint);
        // time
        canvas.drawText(timeFormat.format(new Date()), left + bw + dp(8), baseline, infoPaint);
        // page
        if (!TextUtils.isEmpty(pageText)) {
            float w = infoPaint.measureText(pageText);
            // Right-aligned against the right padding.
            canvas.drawText(pageText, getWidth() - paddingH() - w, baseline, infoPaint);
        }
    }

    // =================================================================== speaking

    /** Starts reading aloud from the page shown (if already reading aloud, nothing changes). */
    public void startSpeaking() {
        // Without a chapter, or while already speaking and not paused, nothing happens. When
        // paused, this starts over from the top of the shown page instead of resuming.
        if (chapter == null) return;
        if (speaking && !paused) return;
        finishTurnNow();
        SpeechHelper.setListener(speechListener);
        // Any speech still running is stopped before the new session starts.
        SpeechHelper.stop();
        speaking = true;
        paused = false;
        finishedWhilePaused = false;
        speakAfterLoad = false;
        // ReadEvent type 3 is posted on start, resume and restart; type 4 on pause and stop.
        postReadEvent(3);
        // During a load, speaking is only marked to start, and shown begins it once the chapter is
        // there.
        if (loading) {
            speakAfterLoad = true;
            return;
        }
        int[] range = shownRange();
        speakFrom(range[0]);
    }

    /** Pauses reading aloud (the sentence goes on from where it stopped on resume). */
    public void pauseSpeaking() {
        if (!speaking || paused) return;
        paused = true;
        SpeechHelper.pause();
        postReadEvent(4);
    }

    /** Goes on after {@link #pauseSpeaking()}. */
    public void resumeSpeaking() {
        if (!speaking || !paused) return;
        paused = false;
        postReadEvent(3);
        // Resuming has three cases. If a load is pending, it starts on the shown page once loading
        // is over. If the sentence was interrupted mid-way, the engine resumes it. If the sentence
        // finished during the pause, the next sentence is spoken.
        if (speakAfterLoad) {
            if (!loading) {
                speakAfterLoad = false;
                speakFrom(shownRange()[0]);
            }
        } else if (utteranceActive && !finishedWhilePaused) {
            SpeechHelper.resume();
        } else {
            finishedWhilePaused = false;
            speakFrom(speakEnd);
        }
    }

    /** Reads the current sentence again from its start (after a change of voice or speed). */
    public void restartSpeaking() {
        if (!speaking) return;
        SpeechHelper.setListener(speechListener);
        SpeechHelper.stop();
        paused = false;
        finishedWhilePaused = false;
        postReadEvent(3);
        if (speakAfterLoad) {
            if (!loading) {
                speakAfterLoad = false;
                speakFrom(shownRange()[0]);
            }
        } else {
            // The current sentence is spoken again from its first character.
            speakFrom(speakStart);
        }
    }

    /** Stops reading aloud. */
    public void stopSpeaking() {
        if (!speaking) return;
        speaking = false;
        paused = false;
        utteranceActive = false;
        finishedWhilePaused = false;
        speakAfterLoad = false;
        // utteranceId is cleared so that any callback still on its way is ignored. The timer is
        // cancelled as well, because there is nothing left for it to pause.
        utteranceId = null;
        SpeechHelper.stop();
        setSpeakTimer(0);
        postReadEvent(4);
        invalidate();
    }

    /** Whether reading aloud is on (also while paused). */
    public boolean isSpeaking() {
        return speaking;
    }

    /** Pauses reading aloud after the given minutes (0: no timer). */
    public void setSpeakTimer(int minutes) {
        handler.removeCallbacks(timerRunnable);
        timerEnd = 0;
        if (minutes > 0) {
            // Computed as a long so the multiplication cannot overflow; 90 minutes gives 5,400,000
            // ms.
            long ms = minutes * 60L * 1000L;
            timerEnd = SystemClock.elapsedRealtime() + ms;
            handler.postDelayed(timerRunnable, ms);
        }
    }

    /** Seconds left until the timer pauses reading aloud (0: no timer). */
    public int getLeftSpeakingTime() {
        if (timerEnd == 0) return 0;
        long left = timerEnd - SystemClock.elapsedRealtime();
        // Rounds up, so 1001 ms left reports 2 seconds, and a timer still pending never reports 0.
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    /** Speaks the sentence starting at a text offset of the shown chapter. */
    private void speakFrom(int offset) {
        // Cleared first, so every early exit below leaves no utterance marked as active.
        utteranceActive = false;
        if (chapter == null || chapter.failed) {
            stopSpeaking();
            return;
        }
        String text = chapter.text;
        int s = Math.max(0, offset);
        while (s < text.length() && ChapterReader.isBlank(text.charAt(s))) s++;
        // When only blank characters remain, the chapter is done and speaking moves on to the next
        // one.
        if (s >= text.length()) {
            speakNextChapter();
            return;
        }
        int e = sentenceEnd(text, s);
        speakStart = s;
        speakEnd = e;
        // The page is moved to the sentence before it is spoken, so the highlighted text is on
        // screen.
        followSpeech(s);
        utteranceId = String.valueOf(++utteranceSeq);
        utteranceActive = true;
        SpeechHelper.speak(text.substring(s, e), utteranceId);
        invalidate();
    }

    /**
     * Callbacks for any utterance other than the current one are ignored. A sentence that ends
     * during a pause is only noted, and the next one waits for resumeSpeaking.
     */
    private void onUtteranceDone(String id) {
        if (!speaking || id == null || !id.equals(utteranceId)) return;
        utteranceActive = false;
        if (paused) {
            finishedWhilePaused = true;
            return;
        }
        speakFrom(speakEnd);
    }

    private void speakNextChapter() {
        // Speaking continues into the next chapter once it has loaded. After the book's last
        // chapter, speaking stops and onReadAction(3) reports the end.
        if (chapter.index < catalog.size()) {
            speakAfterLoad = true;
            open(chapter.index + 1, 0);
        } else {
            stopSpeaking();
            listener.onReadAction(3);
        }
    }

    /** End (exclusive) of the sentence starting at s. */
    static int sentenceEnd(String text, int s) {
        // Scans at most MAX_SENTENCE characters. An end mark ends the piece after itself and any
        // end or closing marks that follow it. For example, in "Go!) Next" starting at 0, the '!'
        // at 2 moves i to 3, the ')' moves it to 4, and 4 is returned.
        int n = text.length();
        int limit = Math.min(n, s + MAX_SENTENCE);
        int i = s;
        while (i < limit) {
            char c = text.charAt(i);
            // A newline ends the piece before itself; the next call then skips it as blank.
            if (c == '\n') return i;
            i++;
            if (SENTENCE_END.indexOf(c) >= 0) {
                while (i < n && (SENTENCE_END.indexOf(text.charAt(i)) >= 0
                        || SENTENCE_CLOSE.indexOf(text.charAt(i)) >= 0)) i++;
                return i;
            }
        }
        // With no sentence end within the limit and text still going on, the piece is cut after
        // the last comma, enumeration mark or space lying more than MAX_SENTENCE / 4 characters
        // in. Without one, it is cut at the limit itself.
        if (limit < n) {
            // too long: cut after the last comma
            for (int j = limit - 1; j > s + MAX_SENTENCE / 4; j--) {
                char c = text.charAt(j);
                if (c == '，' || c == ',' || c == '、' || c == ' ') return j + 1;
            }
        }
        return limit;
    }

    /** Shows the page of the spoken sentence. */
    protected void followSpeech(int offset) {
        int[] range = shownRange();
        // The page moves only when the sentence starts outside the range already shown.
        if (offset < range[0] || offset >= range[1]) showOffset(offset);
    }

    private void postReadEvent(int type) {
        // The event carries the shown chapter's index, or 0 when no chapter is shown.
        EventBus.getDefault().post(new ReadEvent(type, chapter == null ? 0 : chapter.index));
    }
}
