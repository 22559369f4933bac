/*
 * Shows the reading themes as round swatches built in code. setData copies the themes, and
 * setSelected stores a theme value rather than a position and redraws every row. Each bind paints
 * a fresh circle in the theme's background colour from ThemeManager, ringed in blue when its value
 * equals the selected one. A tap hands the theme value, not the position, to the handler.
 */
package com.norvedex.waxs.page.read;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvedex.waxs.bean.support.ReadTheme;
import com.norvedex.waxs.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The strip of reading themes: a round swatch of each theme's background, the selected one ringed;
 * the custom theme shows the custom colour and is marked "自定义". A tap hands the theme value to the
 * click handler.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private static final int COLOR_SELECTED = 0xFF397DFB;

    private final Context context;
    private final List<ReadTheme> data = new ArrayList<>();
    /**
     * Compared with each theme's value when binding; it starts at -1.
     */
    private int selected = -1;
    private Function1<? super Integer, Unit> onThemeClick;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ReadTheme> themes) {
        data.clear();
        if (themes != null) data.addAll(themes);
        notifyDataSetChanged();
    }

    /** The theme value shown as selected. */
    public void setSelected(int theme) {
        selected = theme;
        // Every row is redrawn, because only a value is stored, not the positions of the old and
        // new choice.
        notifyDataSetChanged();
    }

    public void setOnThemeClick(Function1<? super Integer, Unit> onThemeClick) {
        this.onThemeClick = onThemeClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        // The swatch is a 36dp square, which is 108px at density 3.
        int size = (int) (36 * density);
        TextView swatch = new TextView(context);
        swatch.setGravity(Gravity.CENTER);
        swatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ThemeHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        ReadTheme theme = data.get(position);
        int color = ThemeManager.getBackgroundColor(theme.theme);
        float density = context.getResources().getDisplayMetrics().density;
        // A new drawable is made for each bind, so no two swatches share drawable state.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // The selected swatch gets a 2dp blue ring; the others get a 1dp ring of translucent
        // black.
        if (theme.theme == selected) {
            circle.setStroke((int) (2 * density), COLOR_SELECTED);
        } else {
            circle.setStroke((int) (1 * density), 0x33000000);
        }
        holder.swatch.setBackground(circle);
        if (theme.theme == ThemeManager.CUSTOM) {
            holder.swatch.setText("自定义");
            // The label's colour follows the brightness of the custom colour: white on a dark
            // swatch, dark grey on a light one.
            holder.swatch.setTextColor(isDark(color) ? Color.WHITE : 0xFF333333);
        } else {
            holder.swatch.setText("");
        }
    }

    private static boolean isDark(int color) {
        // Weighted brightness of the red, green and blue parts, where below 140 counts as dark:
        // white gives 255 and is not dark, while pure red gives about 76 and is dark.
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 140;
    }

    class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView swatch;

        ThemeHolder(TextView itemView) {
            super(itemView);
            swatch = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || onThemeClick == null) return;
            onThemeClick.invoke(data.get(position).theme);
        }
    }
}
