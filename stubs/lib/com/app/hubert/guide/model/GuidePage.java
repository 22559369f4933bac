/*
 * Library replacement: NewbieGuide (com.app.hubert.guide), written for this build with only the
 * members the app calls. One page of a guide: a dimmed overlay with the page's layout on it and
 * highlighted views cut out of it. A tap anywhere, or on one of the given view ids, closes the page.
 */
package com.app.hubert.guide.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    private static final int BACKGROUND_COLOR = 0xb2000000;

    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutResId;
    private int[] clickToDismissIds = new int[0];

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape, int padding) {
        highLights.add(new HighLight(view, shape, padding));
        return this;
    }

    /** The page's own layout, drawn over the dimmed screen; views with these ids close the page. */
    public GuidePage setLayoutRes(int resId, int... clickToDismissIds) {
        this.layoutResId = resId;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    /** Builds the overlay view of this page; onDismiss runs when the page is closed. */
    public View createView(Activity activity, final Runnable onDismiss) {
        GuideLayout layout = new GuideLayout(activity, highLights);
        if (layoutResId != 0) {
            View page = LayoutInflater.from(activity).inflate(layoutResId, layout, false);
            layout.addView(page);
            for (int id : clickToDismissIds) {
                View target = page.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDismiss.run();
                        }
                    });
                }
            }
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss.run();
            }
        });
        return layout;
    }

    /** Dims the screen and cuts the highlighted views out of the dimming. */
    private static final class GuideLayout extends FrameLayout {
        private final List<HighLight> highLights;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] selfLocation = new int[2];
        private final int[] viewLocation = new int[2];

        GuideLayout(Context context, List<HighLight> highLights) {
            super(context);
            this.highLights = highLights;
            setWillNotDraw(false);
            setClickable(true);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND_COLOR);
            getLocationInWindow(selfLocation);
            for (HighLight highLight : highLights) {
                View view = highLight.view;
                view.getLocationInWindow(viewLocation);
                float left = viewLocation[0] - selfLocation[0];
                float top = viewLocation[1] - selfLocation[1];
                float cx = left + view.getWidth() / 2f;
                float cy = top + view.getHeight() / 2f;
                float radius = Math.max(view.getWidth(), view.getHeight()) / 2f + highLight.padding;
                if (radius > 0) {
                    canvas.drawCircle(cx, cy, radius, clearPaint);
                }
            }
        }
    }
}
