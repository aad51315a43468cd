/*
 * Receives a countdown's remaining milliseconds on each tick, then its end.
 */
package com.zalvebex.youyou.ui.widgets.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
