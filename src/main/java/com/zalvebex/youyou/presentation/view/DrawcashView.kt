/*
 * Callbacks that drive the cash-out screen: opening a web page whose url may be null, refreshed
 * task data, and the mobile, WeChat open id and key for an account merge.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.DrawcashBean

/**
 * 提现页
 */
interface DrawcashView : BaseView {
    fun openWebPage(url: String?)

    fun editUserMsgSuc()

    fun getUserTaskMsgSuc(data: DrawcashBean)

    fun mergeAccount(mobile: String, wxOpenId: String, key: String)
}
