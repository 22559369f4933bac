/*
 * Builds a title bar in code from three children placed by RelativeLayout rules: an icon pinned
 * left, a title centred, and a text button pinned right. The constructor lays them out, then reads
 * the leftSrc, titleText and rightText attributes. It passes them through setLeftSrc and
 * setRightContent, so visibility follows the same rules from XML as from code. Clicks go to
 * listeners set later. The left click falls back to finishing the Activity found by unwrapping the
 * context.
 */
package com.norvedex.waxs.commonViews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.waxs.R;

/**
 * A screen's title bar: a back icon on the left (shown when it has an icon: the {@code leftSrc}
 * attribute or {@link #setLeftSrc(int)}), the title in the middle ({@code titleText}) and a text
 * button on the right (shown when it has a text: {@code rightText} or {@link #setRightContent}).
 * Without a left listener, the back icon closes the screen.
 */
public class TitleView extends RelativeLayout {

    public interface OnClickLeftListener {
        void onClickLeft();
    }

    public interface OnClickRightListener {
        void onClickRight();
    }

    private final ImageView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnClickLeftListener onClickLeftListener;
    private OnClickRightListener onClickRightListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        // A fixed 48 dp wide touch area with the icon centred inside it, so even a small icon
        // keeps a full-height tap target.
        LayoutParams leftParams = new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.common_h1));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the centred title at 220 dp, so a long title stays on one line and ends in an
        // ellipsis rather than spreading toward the side views.
        titleView.setMaxWidth((int) (220 * density));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightView = new TextView(context);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setTextColor(ContextCompat.getColor(context, R.color.common_h2));
        rightView.setGravity(Gravity.CENTER);
        // Horizontal padding widens the tap area beyond the letters; no vertical padding is needed
        // because the view already matches the bar's height.
        int padding = (int) (16 * density);
        rightView.setPadding(padding, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);

        // Defaults used when there are no attributes, as when the view is built in code: no icon,
        // no title and no right text.
        int leftSrc = 0;
        CharSequence title = null;
        CharSequence rightText = null;
        if (attrs != null) {
            // Passing defStyleAttr lets a theme attribute supply defaults. The TypedArray must be
            // recycled once read, which happens right after the three reads.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0);
            leftSrc = a.getResourceId(R.styleable.TitleView_leftSrc, 0);
            title = a.getText(R.styleable.TitleView_titleText);
            rightText = a.getText(R.styleable.TitleView_rightText);
            a.recycle();
        }
        // A resource id of 0 means no icon was given, so the left view is hidden rather than left
        // as an empty tap area.
        if (leftSrc != 0) {
            setLeftSrc(leftSrc);
        } else {
            leftView.setVisibility(GONE);
        }
        titleView.setText(title);
        // Going through setRightContent instead of setText also hides the right button when the
        // attribute is absent or empty.
        setRightContent(rightText == null ? null : rightText.toString());

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickLeftListener != null) {
                    onClickLeftListener.onClickLeft();
                } else {
                    // With no left listener, the tap closes the screen. If unwrapping finds no
                    // Activity, for example with an application context, the tap does nothing.
                    Activity activity = activityOf(getContext());
                    if (activity != null) activity.finish();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no fallback here: a right tap with no listener is ignored.
                if (onClickRightListener != null) onClickRightListener.onClickRight();
            }
        });
    }

    public void setOnClickLeftListener(OnClickLeftListener listener) {
        onClickLeftListener = listener;
    }

    public void setOnClickRightListener(OnClickRightListener listener) {
        onClickRightListener = listener;
    }

    /**
     * Shows the icon on the left.
     */
    public void setLeftSrc(@DrawableRes int resId) {
        leftView.setImageResource(resId);
        leftView.setVisibility(VISIBLE);
    }

    /**
     * The title's text view.
     */
    public TextView getContentView() {
        return titleView;
    }

    /**
     * The right button's text; "" when it has none.
     */
    public String getRightContent() {
        // Returns the text even while setRightVisible keeps the button hidden.
        return rightView.getText().toString();
    }

    /**
     * Sets the right button's text and shows it (hides it when the text is empty).
     */
    public void setRightContent(String text) {
        rightView.setText(text);
        // Null and empty are both treated as no button. setRightVisible can later override this
        // either way, even showing an empty button.
        rightView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Walks down the chain of ContextWrappers, such as themed wrappers around an Activity, until
     * it reaches an Activity. It returns null at the first context that is not a wrapper.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
