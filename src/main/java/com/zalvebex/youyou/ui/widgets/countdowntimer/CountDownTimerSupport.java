/*
 * Wraps an Android CountDownTimer so it can be restarted: each start builds a fresh timer over the
 * same duration and interval. The listener is read on every callback, so it can be set or swapped
 * while the countdown runs.
 */
package com.zalvebex.youyou.ui.widgets.countdowntimer;

import android.os.CountDownTimer;

/**
 * A countdown whose ticks and end go to one listener; stop() cancels it without onFinish.
 */
public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private OnCountDownTimerListener listener;
    private CountDownTimer timer;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts from the full time; a running countdown is replaced. */
    public void start() {
        stop();
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so the listener may call start again and a
                // later stop does nothing.
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            // After cancel there are no more ticks and no onFinish, so the listener hears nothing
            // more.
            timer.cancel();
            timer = null;
        }
    }
}
