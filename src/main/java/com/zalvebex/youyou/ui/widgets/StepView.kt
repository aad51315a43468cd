/*
 * Inflates a card with three coin bubbles, a progress bar with its text, a time label and a main
 * button, and forwards taps through one click handler as (position, current text): 0 for the
 * button, 1 to 3 for the bubbles. The handler is protected so a subclass can install its own
 * listener type. Bubbles appear with a looping float animation and are hidden one at a time or all
 * together, while the button's state and text are set by the host.
 */
package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvebex.youyou.R

/**
 * 任务卡片：三个金币气泡（位置 1..3）、进度条和主按钮（位置 0）。点击回调 clickWater(位置, 文字)。
 */
open class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface StepViewListener {
        fun clickWater(pos: Int, waterCoinStr: String)
    }

    /**
     * Null until a listener is set; taps before that do nothing.
     */
    protected var clickHandler: ((Int, String) -> Unit)? = null
    private val bubbles: List<TextView>
    private val progressBar: ProgressBar
    private val tvProgress: TextView
    protected val tvTime: TextView
    private val tvDrinkBtn: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_step, this, true)
        bubbles = listOf(
            findViewById(R.id.tvStepBubble1),
            findViewById(R.id.tvStepBubble2),
            findViewById(R.id.tvStepBubble3)
        )
        progressBar = findViewById(R.id.pbStep)
        tvProgress = findViewById(R.id.tvStepProgress)
        tvTime = findViewById(R.id.tvStepTime)
        tvDrinkBtn = findViewById(R.id.tvStepDrinkBtn)
        // The text is read at tap time, so the listener gets whatever the button shows then.
        tvDrinkBtn.setOnClickListener { clickHandler?.invoke(0, tvDrinkBtn.text.toString()) }
        bubbles.forEachIndexed { i, bubble ->
            bubble.setOnClickListener { clickHandler?.invoke(i + 1, bubble.text.toString()) }
        }
    }

    fun setStepViewListener(listener: StepViewListener) {
        clickHandler = listener::clickWater
    }

    protected fun hideProgress() {
        findViewById<View>(R.id.llStepProgress).visibility = View.GONE
    }

    fun setThreeBtnGone() {
        bubbles.forEach {
            it.clearAnimation()
            it.visibility = View.GONE
        }
    }

    /**
     * 显示第 pos 个气泡（1 起），coin 大于 0 时显示金币数
     */
    fun setWaterTextviewLayout(pos: Int, coin: Int) {
        // A pos outside 1..3 is ignored.
        val bubble = bubbles.getOrNull(pos - 1) ?: return
        // A zero or negative coin shows a generic coin label instead of a count.
        bubble.text = if (coin > 0) "+$coin" else "金币"
        bubble.visibility = View.VISIBLE
        // Floats up 10dp and back; at density 3 that is 30 pixels.
        val float = TranslateAnimation(0f, 0f, 0f, -10 * resources.displayMetrics.density)
        float.duration = 800
        float.repeatCount = Animation.INFINITE
        float.repeatMode = Animation.REVERSE
        bubble.startAnimation(float)
    }

    fun setCancelAnim(pos: Int) {
        bubbles.getOrNull(pos - 1)?.let {
            it.clearAnimation()
            it.visibility = View.GONE
        }
    }

    /**
     * Stops the floating but leaves the bubbles visible.
     */
    fun destoryAnim() {
        bubbles.forEach { it.clearAnimation() }
    }

    fun setWaterMaxProgress(max: Int) {
        progressBar.max = max
    }

    fun setWaterProgress(progress: Int, max: Int) {
        progressBar.progress = progress
        // max only feeds the text here, since the bar's own max comes from setWaterMaxProgress;
        // setWaterProgress(3, 8) shows "3/8" whatever the bar's max is.
        tvProgress.text = "$progress/$max"
    }

    fun setTvDrinkBtnEnable() {
        tvDrinkBtn.isEnabled = true
        tvDrinkBtn.setBackgroundResource(R.drawable.shape_water_btn)
    }

    fun setTvDrinkBtnNone() {
        // A disabled button no longer reports taps.
        tvDrinkBtn.isEnabled = false
        tvDrinkBtn.setBackgroundResource(R.drawable.shape_tv_gold_none)
    }

    fun setTvDrinkBtnText(text: String?) {
        tvDrinkBtn.text = text
    }
}
