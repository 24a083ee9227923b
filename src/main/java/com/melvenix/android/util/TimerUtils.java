/*
 * Wraps one CountDownTimer at a time: startTimer cancels any running one, then starts a new one
 * that ticks every 1000 ms and forwards both callbacks to the listener.
 */
package com.melvenix.android.util;

import android.os.CountDownTimer;

/**
 * 倒计时：每秒回调一次，结束时回调 timeOnFinish
 */
public class TimerUtils {

    private CountDownTimer mTimer;

    public interface TimerListener {
        void timeOnTick(long millisUntilFinished);

        void timeOnFinish();
    }

    public void startTimer(long millisInFuture, final TimerListener listener) {
        cancelTimer();
        mTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.timeOnTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.timeOnFinish();
            }
        };
        mTimer.start();
    }

    public void cancelTimer() {
        if (mTimer != null) {
            // A cancelled timer fires neither tick nor finish, so the listener gets no
            // timeOnFinish after cancel.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
