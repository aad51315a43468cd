/*
 * A screen receives the morning check-in data through its single showClockData callback.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.MorningClockBean

/**
 * 早起打卡页
 */
interface MorningClockView2 : BaseView {
    fun showClockData(morningClockBean: MorningClockBean)
}
