/*
 * Drives the SettingsView for WeChat binding and for refreshing the coin data. bindWechat shows a
 * loading state before the request, and onError and onFinish hide it again. On a 200 it stores the
 * returned user through UserManager before telling the view, so later UserManager reads see the
 * updated user. refreshUserInfo is independent and hands a DrawcashBean to getUserTaskMsgSuc, or
 * toasts the server's message when the status or data is missing.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.presentation.view.SettingsView
import java.util.HashMap

/**
 * Binds WeChat to the signed-in account (settings screen and bind-WeChat dialog) and reloads the
 * user's info afterwards.
 */
class SettingsPresenter : BasePresenter<SettingsView>() {

    /**
     * Status 612 means the WeChat account already belongs to another user: the view hands the two
     * accounts over to the merge screen.
     */
    fun bindWechat(openId: String, wxInfo: String) {
        // Because of view!!, this throws if no view is attached. So bindWechat must be called
        // while the screen is attached, unlike the callbacks below, which check first.
        view!!.showLoading("加载中...")
        val requestData = HashMap<String, Any>().apply {
            put("openid", openId)
            put("wxInfo", wxInfo)
        }
        ApiManager.getInstance(context).request(apiService.bindWechat(requestData), object : NetErrorCallback<BaseResponse<UserBean>>() {

            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val data = baseResponse.data
                when (baseResponse.status) {
                    200 -> {
                        // A 200 answer without data still counts as a bind success; the stored
                        // user is just left unchanged.
                        if (data != null) {
                            UserManager.getInstance().saveUserInfo(data)
                        }
                        view!!.editUserMsgSuc()
                    }
                    // The merge screen receives the stored mobile, the WeChat openId and the
                    // account the server suggests keeping. When the body has no such account, it
                    // gets an empty string.
                    612 -> view!!.mergeAccount(UserManager.getInstance().mobile, openId, data?.toKeepAnAccount ?: "")
                    else -> view!!.showToast(baseResponse.message)
                }
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view!!.hideLoading()
                view!!.showToast(e.message)
            }

            override fun onFinish() {
                if (isViewDetached) return
                view!!.hideLoading()
            }
        })
    }

    fun refreshUserInfo() {
        ApiManager.getInstance(context).request(apiService.userCoinMsg, object : NetErrorCallback<BaseResponse<DrawcashBean>>() {

            override fun onSuccess(baseResponse: BaseResponse<DrawcashBean>) {
                if (isViewDetached) return
                val data = baseResponse.data
                if (baseResponse.status == 200 && data != null) {
                    view!!.getUserTaskMsgSuc(data)
                } else {
                    view!!.showToast(baseResponse.message)
                }
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view!!.showToast(e.message)
            }
        })
    }
}
