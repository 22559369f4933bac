/*
 * Library replacement: Android-PickerView 3.2 (com.bigkoo.pickerview), written for this build with
 * only the members the app calls. A dialog with one wheel of options; submit reports the index of
 * the option shown in the middle.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener listener;
    /**
     * A platform NumberPicker stands in for the library's own WheelView, so the wheel looks and
     * scrolls as the platform draws it.
     */
    private final NumberPicker wheel;

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.title, Color.BLACK, builder.titleSize, builder.submitColor,
                builder.cancelColor, builder.subCalSize, true);
        this.listener = builder.listener;
        wheel = new NumberPicker(builder.context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel);
    }

    /** The options, shown by their toString(). */
    public void setPicker(List<?> options) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            // Items are always shown by String.valueOf here, while the library shows
            // getPickerViewText() for items that implement its IPickerViewData.
            labels[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        if (labels.length > 0) {
            wheel.setDisplayedValues(labels);
        }
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, submit);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int submitColor = 0xff057dff;
        private int cancelColor = 0xff057dff;
        private int subCalSize = 17;
        private int titleSize = 18;
        private int textColorCenter = 0xff2a2a2a;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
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

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        /** Colour of the selected option's text (API 29+ wheels; older ones keep the theme's). */
        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public OptionsPickerView build() {
            OptionsPickerView view = new OptionsPickerView(this);
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                view.wheel.setTextColor(textColorCenter);
            }
            return view;
        }
    }
}
