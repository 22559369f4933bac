/*
 * Library replacement: AmbilWarna colour picker (yuku.ambilwarna), in the variant the app uses
 * (a background/text choice and a reset button), written for this build with only the members the
 * app calls. A dialog with hue, saturation and brightness bars over a preview of the colour.
 * Listener calls: a(dialog, color, tag) on OK, tag 0 when "背景" (background) is chosen and 1 for
 * "文字" (text); a(dialog) on "默认" (reset to the defaults); b(dialog) on cancel.
 */
package yuku.ambilwarna;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * Colour picker dialog in which three plain SeekBars set hue (0–360), saturation and brightness
 * (0–100 each) above a single preview strip. The library's dialog picks these on a hue strip and a
 * saturation-brightness square, next to the old and new colours. OK reports the colour built from
 * the bars, with the chosen tab as the tag.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        /** OK: the picked colour; tag 0 for the background, 1 for the text. */
        void a(AmbilWarnaDialog dialog, int color, int tag);

        /** Reset to the default colours. */
        void a(AmbilWarnaDialog dialog);

        /** Cancelled. */
        void b(AmbilWarnaDialog dialog);
    }

    private final Dialog dialog;
    private final OnAmbilWarnaListener listener;
    private final float[] hsv = new float[3];
    private final View preview;
    private int tag;

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, hsv);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        RadioGroup tabs = new RadioGroup(context);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        final RadioButton background = new RadioButton(context);
        background.setId(View.generateViewId());
        background.setText("背景");
        RadioButton text = new RadioButton(context);
        text.setId(View.generateViewId());
        text.setText("文字");
        tabs.addView(background);
        tabs.addView(text);
        tabs.check(background.getId());
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tag = checkedId == background.getId() ? 0 : 1;
            }
        });
        root.addView(tabs);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        root.addView(bar(context, 0, 360, 1f));
        root.addView(bar(context, 1, 100, 100f));
        root.addView(bar(context, 2, 100, 100f));
        updatePreview();

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(context, "默认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AmbilWarnaDialog.this.listener.a(AmbilWarnaDialog.this);
            }
        }));
        buttons.addView(button(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        }));
        buttons.addView(button(context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AmbilWarnaDialog.this.listener.a(AmbilWarnaDialog.this, getColor(), tag);
            }
        }));
        root.addView(buttons);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                AmbilWarnaDialog.this.listener.b(AmbilWarnaDialog.this);
            }
        });
        dialog.setContentView(root);
    }

    /** A bar for one HSV component: value on the bar = component * scale. */
    private SeekBar bar(Context context, final int component, int max, final float scale) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(Math.round(hsv[component] * scale));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[component] = progress / scale;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    private Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void updatePreview() {
        preview.setBackgroundColor(getColor());
    }

    public void show() {
        dialog.show();
    }
}
