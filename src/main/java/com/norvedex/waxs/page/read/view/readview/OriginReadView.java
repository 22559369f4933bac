/*
 * Turns pages with no motion: animatesTurn tells the base class not to animate, and any turn frame
 * still shows a single whole page.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;

import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.page.read.view.ReadViewListener;

/**
 * Page mode 5: no animation; a tap or a swipe shows the other page at once.
 */
public class OriginReadView extends BaseReadView {

    public OriginReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context, bookBean, listener);
    }

    @Override
    protected boolean animatesTurn() {
        return false;
    }

    @Override
    protected void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                            ChapterReader.Chapter toChapter, int toPage, int dir, float progress) {
        // The page turned from stays until progress reaches 1, then only the target page is shown;
        // the two are never blended.
        drawPage(canvas, progress < 1f ? fromChapter : toChapter, progress < 1f ? fromPage : toPage);
    }
}
