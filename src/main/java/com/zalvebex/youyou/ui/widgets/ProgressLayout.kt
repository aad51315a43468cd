package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvebex.youyou.mvp.model.CashoutChallengeBean

/**
 * The invite-progress card: one box per stage (friends needed, cash reward) over a bar of the
 * friends invited so far. A tap on a box reports its position and state (0 not reached, 1 reward
 * given, 2 already claimed).
 */
class ProgressLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface BoxListener {
        fun clickBox(position: Int, state: Int)
    }

    private val boxRow = LinearLayout(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var boxListener: BoxListener? = null

    init {
        orientation = VERTICAL
        boxRow.orientation = HORIZONTAL
        addView(boxRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setBoxListener(listener: BoxListener?) {
        boxListener = listener
    }

    /**
     * One box per stage, in list order; the bar's end is the last stage's friend count.
     */
    fun setStatus(stages: List<CashoutChallengeBean.ListBean>?) {
        boxRow.removeAllViews()
        var max = 0
        stages?.forEachIndexed { position, stage ->
            max = Math.max(max, stage.needCount)
            val state = stage.status
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(if (state == 0) Color.parseColor("#666666") else Color.WHITE)
                text = "${stage.needCount}人\n${stage.cash}元" + if (state == 2) "\n已领取" else ""
                background = GradientDrawable().apply {
                    cornerRadius = 12f
                    setColor(Color.parseColor(
                        when (state) {
                            0 -> "#EEEEEE"
                            1 -> "#FF7C00"
                            else -> "#BEC2CC"
                        }
                    ))
                }
                setPadding(8, 12, 8, 12)
                setOnClickListener { boxListener?.clickBox(position, state) }
            }
            val lp = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(8, 8, 8, 8)
            boxRow.addView(box, lp)
        }
        progressBar.max = if (max > 0) max else 1
    }

    /**
     * Friends invited so far.
     */
    fun setProgress(complete: Int) {
        progressBar.progress = complete
    }
}
