/*
 * Shows the water data, and openAwardWithCoin opens the award for a given coin amount.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.WaterBean

/**
 * 喝水打卡页
 */
interface WaterMvpView : BaseView {
    fun showWaterData(waterBean: WaterBean)

    fun openAwardWithCoin(coin: Int)
}
