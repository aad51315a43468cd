/*
 * DrawcashRecordPresenter calls its single callback only with non-null records from a status-200
 * reply.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.DrawcashRecordBean

/**
 * 提现记录页
 */
interface DrawcashRecordView : BaseView {
    fun showDrawcashRecords(data: DrawcashRecordBean)
}
