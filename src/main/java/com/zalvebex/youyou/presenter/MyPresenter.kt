/*
 * Backs the personal-centre TaskView. Each method fires one request through ApiManager, and the
 * result is pushed to the view only while the view is still attached. Several flows chain into
 * getTaskMsgUserInfo so the user and task panel is reloaded afterwards: a visitor login, a
 * contribution claim, and every status or share report. autoSign likewise reloads the sign card
 * through sign(). updateDownloadStatus and onShareSuccess each pass a new RefreshCallback, and
 * updateTaskStatus goes through updateDownloadStatus. Network errors arrive as the library's
 * Throwable type, and where the view is told anything its message becomes a toast.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BannerBean
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.MyInfo
import com.zalvebex.youyou.mvp.model.SignCardBean
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean
import com.zalvebex.youyou.presentation.view.TaskView
import com.zalvebex.youyou.utils.DeviceUuidFactory

/**
 * 个人中心：用户与任务信息、签到、活动入口、任务状态上报
 */
class MyPresenter : BasePresenter<TaskView>() {

    /** 用户信息与自动任务列表 */
    fun getTaskMsgUserInfo() {
        ApiManager.getInstance(context).request(apiService.getAutoUserHallBaseMsg(HashMap()), object : NetErrorCallback<BaseResponse<MyInfo>>() {
            override fun onSuccess(baseResponse: BaseResponse<MyInfo>) {
                if (isViewDetached) return
                // A rejected answer calls showToast with the server's message and then
                // showUserInfoError, in that order.
                if (baseResponse.status != 200) {
                    view!!.showToast(baseResponse.message)
                    view!!.showUserInfoError()
                } else {
                    view!!.showUserInfo(baseResponse.data)
                }
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view!!.showToast(e.message)
                view!!.showUserInfoError()
            }
        })
    }

    /** 大厅信息：广告规则、新人与离线奖励 */
    fun getMyData() {
        ApiManager.getInstance(context).request(apiService.getHallBaseMsg(), object : NetErrorCallback<BaseResponse<UserTaskMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserTaskMsgBean>) {
                if (isViewDetached) return
                // The view hears nothing unless the status is 200 and data is present. Since
                // onError is empty, a failure leaves whatever the view showed before.
                baseResponse.data?.let { if (baseResponse.status == 200) view!!.onUserTaskMsg(it) }
            }

            override fun onError(e: Throwable) {}
        })
    }

    /** 没有用户 ID 时先以游客身份登录，再加载个人信息 */
    fun visitorLogin() {
        val params: MutableMap<String, Any> = HashMap()
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        ApiManager.getInstance(context).request(apiService.visitorLogin(params), object : NetErrorCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                val data = baseResponse.data
                if (baseResponse.status == 200 && data != null) {
                    // The user is saved before the detach check, so it is stored even when the
                    // view is gone. Only the follow-up getTaskMsgUserInfo needs an attached view.
                    UserManager.getInstance().saveUserInfo(data)
                    if (!isViewDetached) getTaskMsgUserInfo()
                } else if (!isViewDetached) {
                    view!!.showToast(baseResponse.message)
                    view!!.showUserInfoError()
                }
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view!!.showToast(e.message)
                view!!.showUserInfoError()
            }
        })
    }

    /** 七日签到卡片 */
    fun sign() {
        ApiManager.getInstance(context).request(apiService.getSignInHomePageMsg(), object : NetErrorCallback<BaseResponse<SignCardBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<SignCardBean>) {
                // A non-200 answer and a network error both pass null, so showSignCard has to
                // treat null as no card.
                if (!isViewDetached) view!!.showSignCard(if (baseResponse.status == 200) baseResponse.data else null)
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showSignCard(null)
            }
        })
    }

    /** 今日签到，成功后打开签到奖励页 */
    fun autoSign() {
        ApiManager.getInstance(context).request(apiService.getSignInHomePage(), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (isViewDetached) return
                if (baseResponse.status == 200) {
                    // The award page opens first, and then sign() requests the card again after
                    // the sign-in succeeded.
                    view!!.openSignAward()
                    sign()
                } else {
                    view!!.showToast(baseResponse.message)
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /** 活动入口 */
    fun getBannerMsg() {
        ApiManager.getInstance(context).request(apiService.getMyHotActivity(HashMap()), object : NetErrorCallback<BaseResponse<BannerBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<BannerBean>) {
                // Banners are shown only on a 200 answer. Other statuses and errors make no view
                // call.
                if (!isViewDetached && baseResponse.status == 200) view!!.showBanners(baseResponse.data)
            }

            override fun onError(e: Throwable) {}
        })
    }

    /** 领取贡献值 */
    fun addContribution() {
        ApiManager.getInstance(context).request(apiService.addContributionByCompeteCoinTarget(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                // The server's message is toasted for success and failure alike. Only a 200
                // triggers the reload of user and task data.
                view!!.showToast(baseResponse.message)
                if (baseResponse.status == 200) getTaskMsgUserInfo()
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    fun updateTaskStatus(carrierType: String, status: String) {
        // Passing null leaves the key out of the request entirely rather than sending an empty
        // value.
        updateDownloadStatus(carrierType, status, null)
    }

    /** 设置任务当天状态（下载任务带任务 key），随后刷新任务列表 */
    fun updateDownloadStatus(carrierType: String, status: String, key: String?) {
        val params: MutableMap<String, Any> = HashMap()
        params["carrierType"] = carrierType
        params["status"] = status
        if (key != null) params["key"] = key
        ApiManager.getInstance(context).request(apiService.setStatusInOneDayByCarrierType(params), RefreshCallback())
    }

    /** 分享成功计一次邀请分享 */
    fun onShareSuccess() {
        val params: MutableMap<String, Any> = HashMap()
        params["carrierType"] = "CHALLENGE_SHAREFRIEND"
        ApiManager.getInstance(context).request(apiService.addCarrierTypeTime(params), RefreshCallback())
    }

    /**
     * This is an inner class so it can reach the presenter's view and getTaskMsgUserInfo. A fresh
     * instance is created per request and holds no state.
     */
    private inner class RefreshCallback : NetErrorCallback<BaseResponse<Any?>>() {
        override fun onSuccess(baseResponse: BaseResponse<Any?>) {
            if (isViewDetached) return
            // A success shows nothing itself and relies on the reload. Any other status toasts the
            // server's message and reloads nothing.
            if (baseResponse.status == 200) getTaskMsgUserInfo() else view!!.showToast(baseResponse.message)
        }

        override fun onError(e: Throwable) {
            if (!isViewDetached) view!!.showToast(e.message)
        }
    }
}
