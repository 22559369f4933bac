/*
 * Draws a vertical page turn: the still page is drawn first, the moving page is drawn over it
 * shifted up by a share of the view height, and a shadow band follows the moving page's bottom
 * edge.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.page.read.view.ReadViewListener;

/**
 * Page mode 4: pages turn up and down. A swipe up turns forward (the page shown slides up and
 * uncovers the next one), a swipe down turns back (the previous page slides down over the page
 * shown); taps work as in every mode.
 */
public class VerticalPaperReadView extends BaseReadView {

    public VerticalPaperReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context, bookBean, listener);
    }

    @Override
    protected boolean isVerticalTurn() {
        return true;
    }

    @Override
    protected void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                            ChapterReader.Chapter toChapter, int toPage, int dir, float progress) {
        int w = getWidth();
        int h = getHeight();
        float dy;
        // Forward, the old page slides up off the new one: with h = 1000 and progress 0.3, dy =
        // -300 and its bottom sits at 700.
        if (dir == DIR_NEXT) {
            drawPage(canvas, toChapter, toPage);
            dy = -h * progress;
            canvas.save();
            canvas.translate(0, dy);
            drawPage(canvas, fromChapter, fromPage);
            canvas.restore();
        } else {
            // Back, the new page comes down over the old one: progress 0.3 gives dy = -700, so its
            // bottom sits at 300.
            drawPage(canvas, fromChapter, fromPage);
            dy = -h * (1 - progress);
            canvas.save();
            canvas.translate(0, dy);
            drawPage(canvas, toChapter, toPage);
            canvas.restore();
        }
        // h + dy is the moving page's bottom edge in both directions; drawn after restore, the
        // shadow uses unshifted coordinates and starts right at that edge.
        float edge = h + dy;
        drawShadow(canvas, 0, edge, w, edge + dp(14), GradientDrawable.Orientation.TOP_BOTTOM);
    }
}
