/*
 * Adds to the task card a countdown to the next claim: it shows the time label, ticks every
 * second, and at the end hides the label, enables the button and sets its claim text, unless the
 * page is finishing. Starting a new countdown or calling closeWaterViewTime cancels the old one
 * first.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View

/**
 * 喝水卡片：进度、打卡按钮，以及距下次打卡的倒计时（毫秒）
 */
class WaterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StepView(context, attrs) {

    interface WaterViewListener {
        fun clickWater(pos: Int, waterCoinStr: String)
    }

    private var timer: CountDownTimer? = null

    fun setWaterViewListener(listener: WaterViewListener) {
        // Uses StepView's one click handler, so this replaces any StepViewListener set before.
        clickHandler = listener::clickWater
    }

    fun setWaterViewTime(activity: Activity, nextClickTime: Long) {
        closeWaterViewTime()
        tvTime.visibility = View.VISIBLE
        timer = object : CountDownTimer(nextClickTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Once the page is finishing, ticks and the finish change nothing.
                if (activity.isFinishing) return
                // 3725000 ms gives 3725 s, shown as 01:02:05.
                val s = millisUntilFinished / 1000
                tvTime.text = String.format("%02d:%02d:%02d后可领取", s / 3600, s / 60 % 60, s % 60)
            }

            override fun onFinish() {
                if (activity.isFinishing) return
                setWaterViewTimeGone()
                setTvDrinkBtnEnable()
                setTvDrinkBtnText("喝水领金币")
            }
        }.start()
    }

    fun setWaterViewTimeGone() {
        tvTime.visibility = View.GONE
    }

    fun closeWaterViewTime() {
        timer?.cancel()
        timer = null
    }
}
