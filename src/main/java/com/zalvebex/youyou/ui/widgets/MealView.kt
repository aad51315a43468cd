/*
 * Reuses StepView's card for meal rewards. The progress bar is hidden on creation, and the
 * listener's clickWater becomes the card's clickHandler.
 */
package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * 吃饭红包卡片：视频气泡和领取按钮，没有进度条
 */
class MealView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StepView(context, attrs) {

    interface MealViewListener {
        fun clickWater(pos: Int, waterCoinStr: String)
    }

    init {
        hideProgress()
    }

    fun setMealViewListener(listener: MealViewListener) {
        // Stores a reference to the listener's method, so a later call replaces the earlier
        // listener.
        clickHandler = listener::clickWater
    }
}
