/*
 * Counts a set time down in 100 ms steps on the main thread. start or resume posts the ticker, and
 * each tick lowers remainingMillis and redraws the bar and the seconds label. The last tick clears
 * isPlaying and calls the listener. pause, stop, reset and onDestroy remove any pending tick, and
 * resume refuses while playing, so at most one chain of ticks runs. The red box and the pulse
 * animation are separate view states that callers switch on and off.
 */
package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvebex.youyou.R

/**
 * The watch-to-earn countdown: counts the set seconds down while videos play, can be paused and
 * resumed, reports the end through the listener and then shows the red box to tap.
 */
class CountDownVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface CountDownVideoListener {
        fun finish()
    }

    /**
     * Bound to the main looper so every tick updates the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val progressView: ProgressBar
    private val timeView: TextView
    private val redboxView: View
    private var listener: CountDownVideoListener? = null
    private var totalMillis = 30_000L
    /**
     * Zero or less means finished: start() then restarts from totalMillis, while resume() refuses
     * to run.
     */
    private var remainingMillis = totalMillis

    var isPlaying = false
        private set

    private val ticker = object : Runnable {
        override fun run() {
            // Subtracts a fixed 100 ms per tick instead of measuring elapsed time, so a late tick
            // still counts as exactly 100 ms.
            remainingMillis -= TICK_MILLIS
            updateProgress()
            // With 30 s, the 300th tick reaches 0. isPlaying is cleared before the listener runs,
            // so the listener may call start() to begin a fresh count.
            if (remainingMillis <= 0) {
                isPlaying = false
                listener?.finish()
            } else {
                handler.postDelayed(this, TICK_MILLIS)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_count_down_video, this, true)
        progressView = findViewById<ProgressBar>(R.id.pb_count_down)!!
        timeView = findViewById<TextView>(R.id.tv_count_down)!!
        redboxView = findViewById<View>(R.id.iv_count_down_redbox)!!
        updateProgress()
    }

    fun setCountDownVideoListener(listener: CountDownVideoListener?) {
        this.listener = listener
    }

    fun setTime(seconds: Int) {
        // Also resets the remaining time; a ticker already running carries on from the new value.
        totalMillis = seconds * 1000L
        remainingMillis = totalMillis
        updateProgress()
    }

    fun start() {
        // A finished count starts over from the full time; a paused one continues where it
        // stopped.
        if (remainingMillis <= 0) remainingMillis = totalMillis
        resume()
    }

    fun resume() {
        // Without this guard a second call would post another ticker, and the count would fall
        // twice as fast.
        if (isPlaying || remainingMillis <= 0) return
        isPlaying = true
        stopAnim()
        handler.postDelayed(ticker, TICK_MILLIS)
    }

    fun pause() {
        isPlaying = false
        handler.removeCallbacks(ticker)
    }

    fun stop() {
        // Identical to pause: the remaining time is kept, so a later resume continues from it.
        pause()
    }

    fun reset() {
        pause()
        remainingMillis = totalMillis
        updateProgress()
    }

    fun showRedbox() {
        redboxView.visibility = View.VISIBLE
        timeView.visibility = View.GONE
    }

    fun stopRedbox() {
        redboxView.visibility = View.GONE
        timeView.visibility = View.VISIBLE
    }

    /**
     * A pulse that invites the user to watch while the countdown is idle.
     */
    fun startAnim() {
        val pulse = ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        pulse.duration = 600
        pulse.repeatMode = Animation.REVERSE
        pulse.repeatCount = Animation.INFINITE
        startAnimation(pulse)
    }

    fun stopAnim() {
        clearAnimation()
    }

    fun onDestroy() {
        pause()
        stopAnim()
    }

    private fun updateProgress() {
        val left = if (remainingMillis > 0) remainingMillis else 0
        // Percent elapsed, with the remaining time clamped at 0: 30000 ms total and 12300 ms left
        // gives (30000 − 12300) × 100 / 30000 = 59. A zero total shows a full bar instead of
        // dividing by zero.
        progressView.progress = if (totalMillis > 0) ((totalMillis - left) * 100 / totalMillis).toInt() else 100
        // Rounds up, so 12300 ms reads 13s, 1 ms reads 1s, and only 0 reads 0s.
        timeView.text = "${(left + 999) / 1000}s"
    }

    companion object {
        private const val TICK_MILLIS = 100L
    }
}
