/*
 * Shows a chapter as one continuous vertical strip and moves through it by drag, fling or tap
 * scroll. Strip holds each page's top offset; scrollY is measured in the shown chapter's strip,
 * and scrollBy is the single path that moves it, handing over to the neighbouring chapter when the
 * position passes the strip's end plus a gap or drops below zero. A fling or tap scroll runs an
 * OverScroller that a long ValueAnimator steps once per frame. When the scroll stops, settle turns
 * the first visible line into readOffset and pageIndex and reports the shown page.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.OverScroller;

import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.page.read.view.ReadViewListener;

/**
 * Page mode 3: the text scrolls continuously. A chapter's pages are laid end to end as one strip;
 * the next chapter follows the last line once it is at hand (cached), else it is loaded when the
 * end is reached. The read position is the first line shown. Taps on the left or right third
 * scroll back or forward by a screen; the middle is the menu.
 */
public class FlowReadView extends BaseReadView {

    /** Strip of one chapter: where each of its pages starts. */
    private static final class Strip {
        final ChapterReader.Chapter chapter;
        final ChapterReader.Page firstPage;
        final float[] pageTops;
        final float height;

        /**
         * Sums the pages' flow heights so that pageTops[i] is page i's y within the chapter and
         * height is the total; e.g. pages of 900, 900 and 400 give tops 0, 900, 1800 and height
         * 2200.
         */
        Strip(ChapterReader.Chapter chapter) {
            this.chapter = chapter;
            this.firstPage = chapter.getPage(0);
            int n = chapter.getPageCount();
            pageTops = new float[n];
            float y = 0;
            for (int i = 0; i < n; i++) {
                pageTops[i] = y;
                y += chapter.getPage(i).getFlowHeight();
            }
            height = y;
        }

        /**
         * Matches by identity of both the chapter and its page 0, so a chapter whose page 0 is now
         * a different object gets a new strip with fresh offsets.
         */
        boolean isFor(ChapterReader.Chapter c) {
            return c == chapter && c.getPage(0) == firstPage;
        }
    }

    private final OverScroller scroller;
    /** Drives the scroller frame by frame while it runs. */
    private ValueAnimator ticker;
    /** Scroll position inside the shown chapter's strip (its top is 0). */
    private float scrollY;
    private Strip strip;
    private Strip nextStrip;

    private float lastY;
    private boolean dragging;
    /**
     * Set once per gesture or scroll so that atEdge acts only once; it is cleared on touch down
     * and when a turn starts.
     */
    private boolean edgeReported;
    private int lastScrollerY;
    /**
     * True while the ticker drives the scroller; stopScrolling calls settle only when this is set.
     */
    private boolean scrolling;

    public FlowReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context, bookBean, listener);
        scroller = new OverScroller(context);
    }

    @Override
    protected boolean showsChapterAds() {
        return false;
    }

    /**
     * Blank space between one chapter's strip and the next, two line heights.
     */
    private float gap() {
        return reader.getLineHeight() * 2;
    }

    /**
     * Reuses strip or nextStrip when either is for c; otherwise builds a new one without storing
     * it.
     */
    private Strip strip(ChapterReader.Chapter c) {
        if (c == null) return null;
        if (strip != null && strip.isFor(c)) return strip;
        if (nextStrip != null && nextStrip.isFor(c)) return nextStrip;
        return new Strip(c);
    }

    private Strip currentStrip() {
        strip = strip(chapter);
        return strip;
    }

    /** Top of the line holding a text offset, in the shown chapter's strip. */
    private float lineTop(int offset) {
        Strip s = currentStrip();
        if (s == null) return 0;
        int page = chapter.pageOf(offset);
        ChapterReader.Page p = chapter.getPage(page);
        if (p == null || page >= s.pageTops.length) return 0;
        // Returns the top of the first body line on the offset's page that ends after the offset,
        // skipping title lines; if there is none, it returns the page top.
        for (ChapterReader.Line line : p.lines) {
            if (!line.title && line.end > offset) return s.pageTops[page] + line.top;
        }
        return s.pageTops[page];
    }

    private float maxScroll(Strip s) {
        return Math.max(0, s.height - contentHeight());
    }

    // ------------------------------------------------------------------ position

    @Override
    protected void onLayoutChanged() {
        // Recomputes scrollY from readOffset because page heights change with the layout; the
        // clamp keeps a short chapter's end from leaving blank space below.
        scrollY = Math.min(lineTop(readOffset), maxScroll(currentStrip()));
        // Drops nextStrip because its offsets may belong to the old layout.
        nextStrip = null;
        updatePage();
    }

    @Override
    protected void onChapterShown() {
        // Clears scrolling before onLayoutChanged, so a scroll cut off here does not settle on the
        // old chapter's position.
        scroller.forceFinished(true);
        if (ticker != null) ticker.cancel();
        ticker = null;
        scrolling = false;
        onLayoutChanged();
    }

    @Override
    protected int[] shownRange() {
        Strip s = currentStrip();
        if (s == null) return new int[]{0, 0};
        int start = -1;
        int end = 0;
        float top = scrollY;
        float bottom = scrollY + contentHeight();
        // Walks the body lines in strip order: the first line whose bottom lies below scrollY
        // gives start, and the walk stops at the first line whose top is at or past the content
        // bottom, so end is the end of the last line at least partly visible.
        for (int i = 0; i < s.pageTops.length; i++) {
            for (ChapterReader.Line line : chapter.getPage(i).lines) {
                if (line.title) continue;
                float y = s.pageTops[i] + line.top;
                if (y + line.height <= top) continue;
                // start is still -1 when the first candidate line already begins below the screen;
                // it is then reported as 0.
                if (y >= bottom) return new int[]{Math.max(0, start), end};
                if (start < 0) start = line.start;
                end = line.end;
            }
        }
        // every line is above the screen: the end of the chapter is reached
        if (start < 0) return new int[]{chapter.text.length(), chapter.text.length()};
        return new int[]{start, end};
    }

    /** Keeps pageIndex and readOffset at the first line shown. */
    private void updatePage() {
        Strip s = strip;
        if (s == null) return;
        int page = 0;
        // Takes the last page whose top is at or above scrollY.
        for (int i = 0; i < s.pageTops.length; i++) {
            if (s.pageTops[i] <= scrollY) page = i;
        }
        pageIndex = page;
    }

    private void settle() {
        // The read position becomes the start of the first visible line before the page is
        // reported.
        readOffset = shownRange()[0];
        updatePage();
        pageShown();
    }

    // ------------------------------------------------------------------ scrolling

    /** Scrolls by dy px (positive: forward); crosses into the neighbouring chapters. */
    private void scrollBy(float dy) {
        Strip s = currentStrip();
        if (s == null) return;
        scrollY += dy;
        // Moving past the strip height plus the gap enters the next chapter if it is at hand,
        // carrying the overshoot: with height 5000 and gap 80, scrollY 5100 becomes 20. The loop
        // lets one large dy cross several chapters.
        while (scrollY >= s.height + gap()) {
            ChapterReader.Chapter next = availableChapter(chapter.index + 1);
            if (next == null) break;
            scrollY -= s.height + gap();
            switchTo(next);
            s = currentStrip();
        }
        // Going back, the previous strip's height plus gap is added to the negative position, e.g.
        // -30 with a 4000 strip and an 80 gap becomes 4050.
        while (scrollY < 0) {
            ChapterReader.Chapter prev = availableChapter(chapter.index - 1);
            if (prev == null) break;
            switchTo(prev);
            s = currentStrip();
            scrollY += s.height + gap();
        }
        if (scrollY < 0) {
            scrollY = 0;
            atEdge(DIR_PREV);
        }
        // Past the maximum scroll the position is kept only if the next chapter is at hand, so its
        // strip shows below the gap; otherwise it is clamped and atEdge takes over.
        if (scrollY > maxScroll(s)) {
            boolean nextAtHand = chapter.index < catalog.size() && availableChapter(chapter.index + 1) != null;
            if (!nextAtHand) {
                scrollY = maxScroll(s);
                atEdge(DIR_NEXT);
            }
        }
        updatePage();
        invalidate();
    }

    /**
     * Makes c the shown chapter, tells the listener, and prefetches the chapter after it.
     */
    private void switchTo(ChapterReader.Chapter c) {
        nextStrip = null;
        chapter = c;
        reader.setCurrent(c);
        strip = strip(c);
        listener.onChapterChanged(c.index);
        prefetch(c.index + 1);
    }

    /** The scroll hit the start or the end of what is at hand. */
    private void atEdge(int dir) {
        if (edgeReported) return;
        edgeReported = true;
        scroller.forceFinished(true);
        int index = chapter.index + dir;
        // Chapter indexes run from 1 to catalog.size(): an index below 1 sends read action 2, one
        // past the last sends 3, and otherwise the neighbour is opened at offset 0 going forward
        // or at Integer.MAX_VALUE going back.
        if (index < 1) {
            listener.onReadAction(2);
        } else if (index > catalog.size()) {
            listener.onReadAction(3);
        } else {
            open(index, dir > 0 ? 0 : Integer.MAX_VALUE);
        }
    }

    @Override
    protected void turn(int dir) {
        if (chapter == null || isLoading()) return;
        stopScrolling();
        edgeReported = false;
        lastScrollerY = 0;
        int distance = (int) (contentHeight() - reader.getLineHeight());
        scroller.startScroll(0, 0, 0, dir * Math.max(1, distance), 300);
        startTicker();
    }

    /** Runs the scroller: one step per animation frame until it is done. */
    private void startTicker() {
        scrolling = true;
        if (ticker != null) ticker.cancel();
        ticker = ValueAnimator.ofFloat(0f, 1f);
        // The 10-second duration only bounds the ticker; step stops it as soon as the scroller is
        // finished.
        ticker.setDuration(10_000);
        ticker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step();
            }
        });
        ticker.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // stopScrolling clears ticker before cancelling, so a cancelled animator's end
                // callback takes no extra step.
                if (animation == ticker) step();
            }
        });
        ticker.start();
    }

    private void step() {
        if (!scrolling) return;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The scroller's y counts up from 0, so the difference from the last frame is this
            // frame's movement.
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
        }
        if (scroller.isFinished()) stopScrolling();
    }

    /** Stops a running scroll where it is and keeps the position. */
    private void stopScrolling() {
        scroller.forceFinished(true);
        ValueAnimator t = ticker;
        ticker = null;
        if (t != null) t.cancel();
        // Settles only if a scroll was running, so a touch down on a still page does not report
        // the page again.
        if (scrolling) {
            scrolling = false;
            settle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker without settling, since the view is leaving the window.
        if (ticker != null) ticker.cancel();
        ticker = null;
        scrolling = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void followSpeech(int offset) {
        int[] range = shownRange();
        // Jumps only when the spoken offset leaves the visible range, so the text stays still
        // while speech is on screen.
        if (offset < range[0] || offset >= range[1]) {
            stopScrolling();
            showOffset(offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downX = x;
                downY = y;
                lastY = y;
                dragging = false;
                edgeReported = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once vertical movement passes touchSlop. During speech, with no
                // chapter, or while loading, the move is swallowed and the text stays put.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    if (isSpeaking() || chapter == null || isLoading()) {
                        return true;
                    }
                    dragging = true;
                    listener.onHideMenu();
                    // Resets lastY so the slop distance is not scrolled in one jump.
                    lastY = y;
                }
                if (dragging) {
                    // A finger moving up lowers y and scrolls forward.
                    scrollBy(lastY - y);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Counts as a tap only if the finger lifted within touchSlop of where it went
                    // down.
                    if (Math.hypot(x - downX, y - downY) <= touchSlop) onTap(x, y);
                } else {
                    dragging = false;
                    listener.onDirectRead();
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    // A release faster than 200 px/s flings, with the velocity negated as for
                    // dragging; once an edge was hit during this drag there is no fling.
                    if (Math.abs(vy) > 200 && !edgeReported) {
                        lastScrollerY = 0;
                        // The wide bounds leave limits to scrollBy, which clamps and switches
                        // chapters.
                        scroller.fling(0, 0, 0, (int) -vy, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        startTicker();
                    } else {
                        settle();
                    }
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settle();
                dragging = false;
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        bgPaint.setColor(getPageColor());
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        if (chapter == null) return;
        Strip s = currentStrip();
        int top = headerHeight();
        float height = contentHeight();
        canvas.save();
        canvas.clipRect(0, top, getWidth(), top + height);
        drawStrip(canvas, s, scrollY, top, height);
        // below is where the next chapter's strip starts within the content: with height 5000, gap
        // 80, scrollY 4000 and content 1800 it is 1080, so that strip is drawn from -1080.
        float below = s.height + gap() - scrollY;
        if (below < height && chapter.index < catalog.size()) {
            ChapterReader.Chapter next = reader.get(chapter.index + 1);
            if (next != null) {
                // Kept in nextStrip so that later frames reuse its offsets.
                nextStrip = strip(next);
                drawStrip(canvas, nextStrip, -below, top, height);
            }
        }
        canvas.restore();
        drawHeader(canvas, chapter);
        drawFooter(canvas, chapter.getPageCount() == 0 ? "" : (pageIndex + 1) + "/" + chapter.getPageCount());
    }

    /** Draws the part of a strip from y = from, for the given height, at the given top. */
    private void drawStrip(Canvas canvas, Strip s, float from, float top, float height) {
        for (int i = 0; i < s.pageTops.length; i++) {
            float pageTop = s.pageTops[i];
            ChapterReader.Page page = s.chapter.getPage(i);
            // Skips pages wholly outside the window and passes drawLines the window in page-local
            // y.
            if (pageTop + page.getFlowHeight() <= from || pageTop >= from + height) continue;
            drawLines(canvas, s.chapter, page.lines, paddingH(), top, from - pageTop, from - pageTop + height);
        }
    }

    @Override
    protected void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                            ChapterReader.Chapter toChapter, int toPage, int dir, float progress) {
        // A turn frame shows just the target page.
        drawPage(canvas, toChapter, toPage);
    }
}
