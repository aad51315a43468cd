/*
 * CoinRecordPresenter calls its single callback only with non-null records from a status-200
 * reply.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.GoldRecordBean

/**
 * 金币记录页
 */
interface CoinRecordView : BaseView {
    fun showCoinRecords(data: GoldRecordBean)
}
