/*
 * A CountDownTimer tied to one TextView: the caller starts and cancels it, each tick rewrites the
 * seconds left, and the finish restores the get-code text and the primary colour.
 */
package com.norvedex.waxs.page.login;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norvedex.waxs.R;

/**
 * The countdown on the login screen's "get code" button: "重新发送Ns" every tick, then back to
 * "获取验证码" (the text the screen checks before sending another code) in the button's colour
 * (the screen greys it while counting).
 */
public class TimerCount extends CountDownTimer {
    public static final String TEXT_GET_CODE = "获取验证码";

    private final TextView button;

    public TimerCount(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up so the label never reads 0 before onFinish: 59001 ms left shows 60s, and 1 ms
        // left shows 1s.
        button.setText("重新发送" + (millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(TEXT_GET_CODE);
        button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.colorPrimary));
    }
}
