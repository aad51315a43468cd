package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.DrawcashBean

/**
 * The settings screen and the bind-WeChat dialog: binding result, refreshed user info, and the
 * account-merge hand-off when the WeChat account is already taken.
 */
interface SettingsView : BaseView {
    fun editUserMsgSuc()
    fun getUserTaskMsgSuc(data: DrawcashBean)
    fun mergeAccount(mobile: String, wxOpenId: String, key: String)
}
