/*
 * Shows the walk data, and openAwardWithCoin opens the award for a given coin amount.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.WalkBean

/**
 * 散步页
 */
interface WalkView : BaseView {
    fun showWalkData(walkBean: WalkBean)

    fun openAwardWithCoin(coin: Int)
}
