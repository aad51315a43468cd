/*
 * Serves the cash-out screen. loadDrawcashInfo fetches coins and withdrawal tiers, and
 * requestWithdraw and addCashoutVideo both call it again after a 200 answer, so the shown balance
 * is refetched after each of these calls. requestWithdraw shows loading before its request and
 * hides it in onError and onFinish. loadJdUrl hands a link to the view, and bindAccount stores the
 * returned user through UserManager when a bind succeeds.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.presentation.view.DrawcashView

/**
 * 提现：金币与提现档位、提现申请、京东金融链接、微信授权
 */
class WalletPresenter : BasePresenter<DrawcashView>() {

    fun loadDrawcashInfo() {
        ApiManager.getInstance(context).request(apiService.getUserCoinMsg(), object : NetErrorCallback<BaseResponse<DrawcashBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<DrawcashBean>) {
                if (isViewDetached) return
                val data = baseResponse.data
                // A 200 with no data is treated as a failure and only toasts the server's message.
                if (baseResponse.status != 200 || data == null) {
                    view!!.showToast(baseResponse.message)
                } else {
                    view!!.getUserTaskMsgSuc(data)
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /** 提现申请，成功后刷新金币 */
    fun requestWithdraw(money: Double) {
        // Because of view!!, this throws if no view is attached, so a withdrawal must start while
        // the screen is attached.
        view!!.showLoading("提交中...")
        val params: MutableMap<String, Any> = HashMap()
        params["money"] = money
        ApiManager.getInstance(context).request(apiService.addCashoutReq(params), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (isViewDetached) return
                // On a 200 the toast uses a fixed confirmation text instead of the server's
                // message, and then the balance is reloaded. Any other status shows the server's
                // message and reloads nothing.
                view!!.showToast(if (baseResponse.status == 200) "提现申请已提交" else baseResponse.message)
                if (baseResponse.status == 200) loadDrawcashInfo()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view!!.hideLoading()
                view!!.showToast(e.message)
            }

            override fun onFinish() {
                if (!isViewDetached) view!!.hideLoading()
            }
        })
    }

    /** 提现视频看完一次，服务端计数后刷新 */
    fun addCashoutVideo() {
        ApiManager.getInstance(context).request(apiService.addCashoutVideo(), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (isViewDetached) return
                // Only a 200 reloads the balance; otherwise the server's message is toasted.
                if (baseResponse.status == 200) loadDrawcashInfo() else view!!.showToast(baseResponse.message)
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    fun loadJdUrl() {
        ApiManager.getInstance(context).request(apiService.getCommonJdUrl(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                if (baseResponse.status != 200) {
                    view!!.showToast(baseResponse.message)
                } else {
                    // openWebPage receives null when the body or its url member is absent, so it
                    // has to handle a missing link.
                    view!!.openWebPage(baseResponse.data?.get("url")?.asString)
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /** 绑定微信；612 表示该微信已有账号，进入账号合并 */
    fun bindAccount(openid: String, wxInfo: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["openid"] = openid
        params["wxInfo"] = wxInfo
        ApiManager.getInstance(context).request(apiService.bindWechat(params), object : NetErrorCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val data = baseResponse.data
                when (baseResponse.status) {
                    200 -> {
                        if (data != null) UserManager.getInstance().saveUserInfo(data)
                        view!!.editUserMsgSuc()
                    }
                    // A missing stored mobile becomes an empty string, and so does a missing
                    // account to keep, so mergeAccount is always given non-null strings.
                    612 -> view!!.mergeAccount(UserManager.getInstance().mobile ?: "", openid, data?.toKeepAnAccount ?: "")
                    else -> view!!.showToast(baseResponse.message)
                }
            }

            // Unlike bindWechat in SettingsPresenter, no loading state is shown or hidden around
            // this bind.
            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
