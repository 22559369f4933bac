/*
 * Draws one frame of a page curl. The base class calls drawTurn with both pages, the direction and
 * the progress. curl then paints three bands, each clipped to its own part of the view: the page
 * beneath, the flat rest of the turned sheet, and its mirrored flap. A backward turn is drawn as
 * the forward curl of the target page run in reverse, so there is only one drawing path. backPaint
 * is the only state and is reused on every frame.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.page.read.view.ReadViewListener;

/**
 * Page mode 2: a page curl. The turned page folds over along a vertical line: its right edge moves
 * to the left twice as fast as the fold, the folded part shows the back of the sheet (the page
 * mirrored, seen faintly through the paper) and the page beneath is uncovered right of the fold.
 * Turning back, the previous page unfolds over the page shown.
 */
public class EmulationReadView extends BaseReadView {

    private final Paint backPaint = new Paint();

    public EmulationReadView(Context context, BookBean bookBean, ReadViewListener listener) {
        super(context, bookBean, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas, ChapterReader.Chapter fromChapter, int fromPage,
                            ChapterReader.Chapter toChapter, int toPage, int dir, float progress) {
        if (dir == DIR_NEXT) {
            curl(canvas, fromChapter, fromPage, toChapter, toPage, progress);
        } else {
            // Turning back swaps the roles: the page being returned to is the turned sheet, and
            // its curl shrinks as progress rises, e.g. progress 0.25 draws amount 0.75.
            curl(canvas, toChapter, toPage, fromChapter, fromPage, 1 - progress);
        }
    }

    /**
     * Draws the sheet (turnedChapter/turnedPage) curled over by amount (0 flat .. 1 fully turned),
     * uncovering the page beneath.
     */
    private void curl(Canvas canvas, ChapterReader.Chapter turnedChapter, int turnedPage,
                      ChapterReader.Chapter belowChapter, int belowPage, float amount) {
        int w = getWidth();
        int h = getHeight();
        // d is how far the fold has moved in from the right, and the edge moves 2d: with w = 1000
        // and amount 0.3 the fold is at 700 and the edge at 400; at amount 0.5 the edge reaches 0.
        float d = amount * w;
        float fold = w - d;          // the fold line
        float edge = w - 2 * d;      // where the sheet's right edge lies, folded over
        // Past amount 0.5 the edge is negative, so clamping to 0 starts the flap at the left side
        // and leaves no flat part.
        float flapLeft = Math.max(0, edge);

        // the page beneath, right of the fold
        canvas.save();
        canvas.clipRect(fold, 0, w, h);
        drawPage(canvas, belowChapter, belowPage);
        canvas.restore();
        // Shadow cast by the flap on the uncovered page, 24 dp wide right of the fold.
        drawShadow(canvas, fold, 0, fold + dp(24), h, GradientDrawable.Orientation.LEFT_RIGHT);

        // the flat part of the sheet
        if (flapLeft > 0) {
            canvas.save();
            canvas.clipRect(0, 0, flapLeft, h);
            drawPage(canvas, turnedChapter, turnedPage);
            canvas.restore();
        }

        // the folded part: the sheet mirrored across the fold, its back faintly showing the text
        if (fold > flapLeft) {
            canvas.save();
            canvas.clipRect(flapLeft, 0, fold, h);
            // Translating by 2*fold and then flipping maps x to 2*fold - x, which mirrors the
            // sheet across the fold so that its right edge lands at edge.
            canvas.translate(2 * fold, 0);
            canvas.scale(-1, 1);
            drawPage(canvas, turnedChapter, turnedPage);
            canvas.restore();
            // Keeps the page colour's RGB and sets alpha to 0xD0, so the mirrored text shows only
            // faintly under a mostly opaque wash.
            backPaint.setColor((getPageColor() & 0x00FFFFFF) | 0xD0000000);
            canvas.drawRect(flapLeft, 0, fold, h, backPaint);
            // A flap narrower than 16 dp gets a shadow only as wide as itself.
            float shade = Math.min(dp(16), fold - flapLeft);
            drawShadow(canvas, fold - shade, 0, fold, h, GradientDrawable.Orientation.RIGHT_LEFT);
            // The shadow at the folded-over edge is drawn only while that edge is still inside the
            // view.
            if (edge > 0) {
                drawShadow(canvas, edge - dp(8), 0, edge, h, GradientDrawable.Orientation.RIGHT_LEFT);
            }
        }
    }
}
