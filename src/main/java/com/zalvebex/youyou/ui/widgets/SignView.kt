/*
 * Lays out seven equal-width day cells in a row and recolours them from a SignViewBean's seven
 * statuses. Each cell's tap reports its 1-based day to the SignViewListener. The host marks today
 * with setCurDaysSignViewLayout, which stores the day and may pulse that cell, and fills coin
 * amounts with initSignViewGoldLayout.
 */
package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.SignViewBean

/**
 * 七日签到卡片：每天一格（金币数与第几天），已签到的格子为橙色，今天已签到时格子跳动提示可翻倍。
 */
class SignView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface SignViewListener {
        fun clickDays(days: Int)
    }

    /**
     * Kept in day order, so index i is day i + 1.
     */
    private val days = ArrayList<TextView>()
    private var listener: SignViewListener? = null
    private var today = 0

    init {
        orientation = HORIZONTAL
        for (i in 1..7) {
            val day = TextView(context)
            day.gravity = Gravity.CENTER
            day.textSize = 11f
            day.setPadding(0, 12, 0, 12)
            day.text = "第${i}天"
            // i is captured per cell, so the third cell reports 3.
            day.setOnClickListener { listener?.clickDays(i) }
            val lp = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(3, 0, 3, 0)
            addView(day, lp)
            days.add(day)
        }
        setSignViewLayout(SignViewBean())
    }

    fun setSignViewListener(listener: SignViewListener) {
        this.listener = listener
    }

    fun initSignViewGoldLayout(golds: ArrayList<Int>) {
        for (i in days.indices) {
            // A shorter list leaves the later cells as they are: with golds [10, 20] only days 1
            // and 2 change.
            val gold = golds.getOrNull(i) ?: continue
            // If setCurDaysSignViewLayout already set today to 3, cell 3 gets the today label
            // here; if it runs afterwards, its text replace swaps the day label for it instead.
            days[i].text = "+$gold\n${if (i + 1 == today) "今天" else "第${i + 1}天"}"
        }
    }

    fun setSignViewLayout(bean: SignViewBean) {
        val status = intArrayOf(bean.firstStatus, bean.twoStatus, bean.threeStatus, bean.fourStatus,
            bean.fiveStatus, bean.sixStatus, bean.sevenStatus)
        for (i in days.indices) {
            // Any non-zero status counts as signed.
            val signed = status[i] != 0
            days[i].setBackgroundResource(if (signed) R.drawable.shape_btn_orange_complete else R.drawable.shape_vip_adapter)
            days[i].setTextColor(ContextCompat.getColor(context, if (signed) R.color.white else R.color.color_333))
        }
    }

    /**
     * 标出今天；今天已签到（status 1）时开始跳动
     */
    fun setCurDaysSignViewLayout(nowDate: Int, status: Int) {
        today = nowDate
        // A day outside 1..7 still updates today but touches no cell.
        val day = days.getOrNull(nowDate - 1) ?: return
        day.text = day.text.toString().replace("第${nowDate}天", "今天")
        // Every pulse is cleared first, so at most one cell pulses.
        stopRedbox()
        if (status == 1) {
            val pulse = ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            pulse.duration = 500
            pulse.repeatCount = Animation.INFINITE
            pulse.repeatMode = Animation.REVERSE
            day.startAnimation(pulse)
        }
    }

    fun stopRedbox() {
        days.forEach { it.clearAnimation() }
    }

    fun onDestory() {
        stopRedbox()
        listener = null
    }
}
