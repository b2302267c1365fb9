/*
 * Counts down on a text button, showing the seconds left on each tick, then shows a retry label
 * and makes it clickable again when time runs out.
 */
package com.sybenex.fuxing.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时，期间按钮不可点
 */
public class CountTimerUtils extends CountDownTimer {
    private final TextView mButton;

    public CountTimerUtils(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        // Integer division drops the fraction, so 59,800 ms left shows as 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        mButton.setText("重新获取");
        mButton.setClickable(true);
    }
}
