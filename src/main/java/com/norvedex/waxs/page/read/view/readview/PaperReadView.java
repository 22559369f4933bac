/*
 * Draws each frame of a sideways page slide. The base class passes both pages, the direction and
 * the progress, and drawTurn paints the still page first and then the moving page shifted left
 * over it.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.page.read.view.ReadViewListener;

/**
 * Page mode 1: pages turn sideways like sheets of paper. Turning forward, the page shown slides off
 * to the left and uncovers the next one; turning back, the previous page slides in from the left
 * over the page shown.
 */
public class PaperReadView extends BaseReadView {

    public PaperReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context, bookBean, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                            ChapterReader.Chapter toChapter, int toPage, int dir, float progress) {
        int w = getWidth();
        int h = getHeight();
        float dx;
        if (dir == DIR_NEXT) {
            drawPage(canvas, toChapter, toPage);
            // Forward, the shown page moves left by progress times the width, e.g. w 1080 at
            // progress 0.5 gives dx -540.
            dx = -w * progress;
            canvas.save();
            canvas.translate(dx, 0);
            drawPage(canvas, fromChapter, fromPage);
            canvas.restore();
        } else {
            drawPage(canvas, fromChapter, fromPage);
            // Back, the target page starts a full width to the left and reaches 0 at progress 1.
            dx = -w * (1 - progress);
            canvas.save();
            canvas.translate(dx, 0);
            drawPage(canvas, toChapter, toPage);
            canvas.restore();
        }
        // The moving page's right edge, where a 14 dp shadow falls on the still page.
        float edge = w + dx;
        drawShadow(canvas, edge, 0, edge + dp(14), h, GradientDrawable.Orientation.LEFT_RIGHT);
    }
}
