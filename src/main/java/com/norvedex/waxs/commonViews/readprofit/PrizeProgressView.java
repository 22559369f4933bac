/*
 * Draws a progress ring. setProgress clamps and stores a fraction and asks for a redraw. onDraw
 * fits the largest centred circle in the view, draws the full track and then an arc for the
 * fraction. Both paints share one stroke width, so the track's half-stroke inset keeps either
 * stroke inside the view.
 */
package com.norvedex.waxs.commonViews.readprofit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norvedex.waxs.R;

/**
 * The ring around the reading reward: a faint track, and an arc from the top, clockwise, for the
 * progress (0 to 1).
 */
public class PrizeProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public PrizeProgressView(Context context) {
        this(context, null);
    }

    public PrizeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33999999"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * @param progress 0 (empty) to 1 (full); values outside are clamped
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the path, so the oval is inset by half the stroke to keep the
        // outer edge of the ring inside the view.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Example: a 100 by 60 px view with a 6 px stroke gives size 60, half 3, left 23, top 3
        // and a 54 px square oval.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        bounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // A zero sweep is skipped; with a round cap it would otherwise still show a dot at the
        // top.
        if (progress > 0) {
            // Canvas angles start at three o'clock and grow clockwise, so -90 is twelve o'clock.
            // Progress 0.25 sweeps 90 degrees, ending at three o'clock.
            canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
        }
    }
}
