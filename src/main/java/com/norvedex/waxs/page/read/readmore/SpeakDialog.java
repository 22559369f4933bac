/*
 * Bottom-aligned dialog that shows a reading-aloud countdown and sends each choice of timer,
 * voice, restart or stop to its Listener. The constructor receives the seconds left on a timer
 * that is already running. The dialog counts those seconds down once a second on the main thread,
 * and only for display; pausing the reading when the time runs out is left to whoever handles
 * onTimerChanged. A voice choice is saved to PrefsManager before the listener hears of it. Any way
 * of closing the dialog cancels the countdown and calls onDismiss. With no listener set, a choice
 * only changes what the dialog shows.
 */
package com.norvedex.waxs.page.read.readmore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.manager.PrefsManager;

import java.util.Locale;

/**
 * The reader's menu while reading aloud (opened by a tap on the page): a timer that pauses reading
 * aloud (off / 15 / 30 / 60 / 90 minutes, with the time left), the voice (man "3", woman "0",
 * girl "4", saved in PrefsManager), read again, and stop. The reader pauses reading aloud while
 * the dialog is open and hears each choice through {@link Listener}.
 */
public class SpeakDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        /** The dialog closed (whatever the way). */
        void onDismiss();

        /** Minutes until reading aloud pauses; 0 turns the timer off. */
        void onTimerChanged(int timer);

        /** Read the current sentence again. */
        void onRestart();

        /** The voice was changed (already saved). */
        void onVoiceChanged();

        /** Stop reading aloud. */
        void onStop();
    }

    /**
     * TIMER_IDS and TIMER_MINUTES are parallel arrays, so index i of one matches index i of the
     * other. For example, tapping tvTimer30 (index 2) chooses 30 minutes. Both arrays must keep
     * the same length and order.
     */
    private static final int[] TIMER_IDS = {R.id.tvTimerOff, R.id.tvTimer15, R.id.tvTimer30,
            R.id.tvTimer60, R.id.tvTimer90};
    private static final int[] TIMER_MINUTES = {0, 15, 30, 60, 90};
    /**
     * VOICE_IDS and VOICES are parallel in the same way. The strings are the values written by
     * PrefsManager.setSpeakVoice and compared in highlightVoice and onClick.
     */
    private static final int[] VOICE_IDS = {R.id.tvVoiceMan, R.id.tvVoiceWoman, R.id.tvVoiceGirl};
    private static final String[] VOICES = {"3", "0", "4"};

    /**
     * Uses the main looper so that tick runs on the UI thread and may update timerLeftTv.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /** Seconds left on the timer (0: no timer). */
    private int leftSeconds;
    /** The timer chosen in this dialog, or -1 while none was chosen here. */
    private int chosenMinutes = -1;
    private TextView timerLeftTv;

    /**
     * Counts leftSeconds down by one, redraws, and posts itself again only while time remains, so
     * the countdown stops by itself at 0. For example, 2 becomes 1 and shows 00:01, then reposts;
     * 1 becomes 0 and shows the plain text, with no repost.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (leftSeconds > 0) leftSeconds--;
            showTimerLeft();
            if (leftSeconds > 0) handler.postDelayed(this, 1000);
        }
    };

    /**
     * @param leftSeconds seconds left until the running timer pauses reading aloud (0: none)
     */
    public SpeakDialog(Context context, int leftSeconds) {
        super(context);
        // A negative count is clamped to 0, so it is treated as no timer running.
        this.leftSeconds = Math.max(0, leftSeconds);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speak);
        Window window = getWindow();
        // The transparent background lets the layout draw its own shape. The window spans the full
        // width and sits at the bottom of the screen.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // showTimerLeft returns early while this view is still null, which is the case before
        // onCreate runs.
        timerLeftTv = findViewById(R.id.tvSpeakTimerLeft);
        for (int id : TIMER_IDS) findViewById(id).setOnClickListener(this);
        for (int id : VOICE_IDS) findViewById(id).setOnClickListener(this);
        findViewById(R.id.tvSpeakRestart).setOnClickListener(this);
        findViewById(R.id.tvSpeakStop).setOnClickListener(this);
        // However the dialog closes, the pending tick is removed so it cannot run after the dialog
        // is gone, and then the listener is told.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(tick);
                if (listener != null) listener.onDismiss();
            }
        });
        // The first state comes from the constructor's seconds. The countdown is started only when
        // a timer is already running.
        showTimerLeft();
        highlightTimer();
        highlightVoice();
        if (leftSeconds > 0) handler.postDelayed(tick, 1000);
    }

    @Override
    public void onClick(View v) {
        // Timer ids are checked first, then voice ids, then restart and stop. Each matching branch
        // returns, so one click triggers one action.
        int id = v.getId();
        for (int i = 0; i < TIMER_IDS.length; i++) {
            if (id == TIMER_IDS[i]) {
                chosenMinutes = TIMER_MINUTES[i];
                // For example, choosing 15 gives 900 seconds. Choosing off gives 0, so no tick is
                // posted and the plain off text is shown.
                leftSeconds = chosenMinutes * 60;
                if (listener != null) listener.onTimerChanged(chosenMinutes);
                // The old tick is removed before a new one is posted, so only one is ever pending.
                // Two pending ticks would make the countdown run twice as fast.
                handler.removeCallbacks(tick);
                if (leftSeconds > 0) handler.postDelayed(tick, 1000);
                showTimerLeft();
                highlightTimer();
                return;
            }
        }
        for (int i = 0; i < VOICE_IDS.length; i++) {
            if (id == VOICE_IDS[i]) {
                // Choosing the voice already stored does nothing: it is not saved again and the
                // listener is not called.
                if (!VOICES[i].equals(PrefsManager.getSpeakVoice())) {
                    PrefsManager.setSpeakVoice(VOICES[i]);
                    if (listener != null) listener.onVoiceChanged();
                    highlightVoice();
                }
                return;
            }
        }
        if (id == R.id.tvSpeakRestart) {
            if (listener != null) listener.onRestart();
            // Closing here also fires the dismiss listener, so the listener hears onRestart or
            // onStop first and onDismiss after it.
            dismiss();
        } else if (id == R.id.tvSpeakStop) {
            if (listener != null) listener.onStop();
            dismiss();
        }
    }

    private void showTimerLeft() {
        if (timerLeftTv == null) return;
        if (leftSeconds <= 0) {
            timerLeftTv.setText("定时关闭");
        } else {
            // Shows minutes and seconds with no hours field, so minutes can go past 59. For
            // example, 3725 seconds shows 62:05.
            timerLeftTv.setText(String.format(Locale.getDefault(), "定时关闭：剩余 %02d:%02d",
                    leftSeconds / 60, leftSeconds % 60));
        }
    }

    /** The option chosen here; before a choice, "off" when no timer runs, else none. */
    private void highlightTimer() {
        // For example, choosing 30 here selects 30. With nothing chosen and no timer running, 0
        // selects "off". With nothing chosen but a timer running from before, -1 matches no
        // option, so nothing is highlighted.
        int selected = chosenMinutes >= 0 ? chosenMinutes : (leftSeconds > 0 ? -1 : 0);
        for (int i = 0; i < TIMER_IDS.length; i++) {
            mark((TextView) findViewById(TIMER_IDS[i]), TIMER_MINUTES[i] == selected);
        }
    }

    private void highlightVoice() {
        String voice = PrefsManager.getSpeakVoice();
        for (int i = 0; i < VOICE_IDS.length; i++) {
            mark((TextView) findViewById(VOICE_IDS[i]), VOICES[i].equals(voice));
        }
    }

    /**
     * The selected option is drawn in colorPrimary and every other option in common_h1.
     */
    private void mark(TextView tv, boolean selected) {
        tv.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.colorPrimary : R.color.common_h1));
    }
}
