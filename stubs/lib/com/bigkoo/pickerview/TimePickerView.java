/*
 * Library replacement: Android-PickerView 3.2 (com.bigkoo.pickerview), written for this build with
 * only the members the app calls. A dialog with year, month and day wheels inside a date range;
 * submit reports the picked date.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    /**
     * Only YEAR_MONTH_DAY exists here, while the library's Type also has modes with hour and
     * minute wheels, such as ALL and HOURS_MINS.
     */
    public enum Type {
        YEAR_MONTH_DAY
    }

    private final OnTimeSelectListener listener;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final Calendar start;
    private final Calendar end;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.title, builder.titleColor, builder.titleSize, builder.submitColor,
                builder.cancelColor, builder.subCalSize, builder.outSideCancelable);
        listener = builder.listener;
        start = builder.startDate;
        end = builder.endDate;
        yearWheel = wheel(builder, "年");
        monthWheel = wheel(builder, "月");
        dayWheel = wheel(builder, "日");
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        yearWheel.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        yearWheel.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        yearWheel.setValue(date.get(Calendar.YEAR));
        updateRanges();
        monthWheel.setValue(date.get(Calendar.MONTH) + 1);
        updateRanges();
        dayWheel.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
    }

    private NumberPicker wheel(Builder builder, final String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + label;
            }
        });
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(builder.cyclic);
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(builder.textColorCenter);
            wheel.setTextSize(builder.contentSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        wheels.addView(wheel);
        return wheel;
    }

    /** Keeps month and day wheels inside the range and the month's length. */
    private void updateRanges() {
        int year = yearWheel.getValue();
        boolean startYear = start != null && year == start.get(Calendar.YEAR);
        boolean endYear = end != null && year == end.get(Calendar.YEAR);
        monthWheel.setMinValue(startYear ? start.get(Calendar.MONTH) + 1 : 1);
        monthWheel.setMaxValue(endYear ? end.get(Calendar.MONTH) + 1 : 12);
        int month = monthWheel.getValue();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        boolean startMonth = startYear && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == end.get(Calendar.MONTH) + 1;
        dayWheel.setMinValue(startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1);
        dayWheel.setMaxValue(endMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
            listener.onTimeSelect(picked.getTime(), submit);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(java.util.Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title = "";
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private int submitColor = 0xff057dff;
        private int cancelColor = 0xff057dff;
        private int subCalSize = 17;
        private int contentSize = 18;
        private int textColorCenter = 0xff2a2a2a;
        private boolean outSideCancelable = true;
        private boolean cyclic;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Only year-month-day wheels exist here. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Text size (sp) of the submit and cancel buttons. */
        public Builder setSubCalSize(int size) {
            this.subCalSize = size;
            return this;
        }

        /** Text size (sp) of the wheels (API 29+ wheels). */
        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /** Whether the wheels wrap around from last to first. */
        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** Colour of the selected values' text (API 29+ wheels). */
        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        /** The date shown when the picker opens. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The first and last date that can be picked. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Unit labels ("年", "月", "日") are drawn on every value of the wheels here, as with false. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
