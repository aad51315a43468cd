/*
 * AwardPresenter.loadCoinInfo fills its one callback, passing 0 or false for any field the reply
 * lacks.
 */
package com.zalvebex.youyou.presentation.view

/**
 * 奖励页：金币余额与高额任务状态
 */
interface AwardView : BaseView {
    fun onCoinUpdate(coinBalance: Int, showAdActivity: Boolean, awardHighActivity: Boolean, highActivityCoin: Int)
}
