/*
 * Requests the award screen's coin info and sends reports whose replies are dropped. loadCoinInfo
 * is the only call whose reply reaches the view; the four report methods all use EmptyCallback,
 * which ignores both success and error. deviceInfo builds the device map shared by the terminal
 * and risk reports, and syncDeviceInfo adds the installed package list to its own copy.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.config2.AppInstallChecker
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.presentation.view.AwardView

/**
 * 奖励页：金币余额、高额任务状态与事件上报
 */
class AwardPresenter : BasePresenter<AwardView>() {

    /**
     * 金币余额和高额任务开关，结果交给 onCoinUpdate
     */
    fun loadCoinInfo() {
        ApiManager.getInstance(context).request(apiService.getCoinMsg(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                // A reply arriving after detachView is dropped, so the view!! calls below are only
                // reached while a view is attached.
                if (isViewDetached) return
                val data = baseResponse.data
                // A non-200 status and a null body are both treated as failure and shown as the
                // server's message.
                if (baseResponse.status != 200 || data == null) {
                    view!!.showToast(baseResponse.message)
                    return
                }
                // Each absent field falls back to a default. For example, a reply holding only
                // coin=120 yields onCoinUpdate(120, false, false, 0).
                view!!.onCoinUpdate(
                    data.get("coin")?.asInt ?: 0,
                    data.get("showAdActivity")?.asBoolean ?: false,
                    data.get("awardHighActivity")?.asBoolean ?: false,
                    data.get("highActivityCoin")?.asInt ?: 0
                )
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /** 上报终端信息 */
    fun reportDeviceInfo() {
        ApiManager.getInstance(context).request(apiService.saveTerminalInfo(deviceInfo()), EmptyCallback())
    }

    /** 命中黑名单后同步设备与应用列表给风控 */
    fun syncDeviceInfo() {
        val map = deviceInfo()
        // Packages are joined with commas, so [a.b, c.d] becomes "a.b,c.d". A null package list
        // sends an empty string instead.
        map["applist"] = AppInstallChecker.getInstance().getInstalledPackages()?.joinToString(",") ?: ""
        ApiManager.getInstance(context).request(apiService.saveRiskInfo(map), EmptyCallback())
    }

    /** 高额任务状态：0 未完成，1 可领取，3 已安装 */
    fun reportHighActivity(status: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["carrierType"] = "HIGH_ACTIVITY"
        // The status string goes through unchanged, so the caller must pass one of the codes
        // listed above.
        map["status"] = status
        ApiManager.getInstance(context).request(apiService.setStatusInOneDayByCarrierType(map), EmptyCallback())
    }

    /** 金币到账事件：carrierType，可带 key、aid */
    fun reportEvent(event: HashMap<String, Any>) {
        ApiManager.getInstance(context).request(apiService.reportAddCoinMsg(event), EmptyCallback())
    }

    /**
     * A fresh map is built on every call, so syncDeviceInfo can add applist without changing what
     * reportDeviceInfo sends.
     */
    private fun deviceInfo(): MutableMap<String, Any> {
        val checker = AppInstallChecker.getInstance()
        val map: MutableMap<String, Any> = HashMap()
        map["androidid"] = checker.getAndroidId(null)
        map["os"] = "android"
        map["model"] = checker.fullModel
        map["osversion"] = checker.osVersion
        map["appversion"] = checker.appVersion
        return map
    }

    /** 上报类请求：结果不影响页面 */
    private class EmptyCallback : NetErrorCallback<BaseResponse<Any?>>() {
        override fun onSuccess(baseResponse: BaseResponse<Any?>) {}
        override fun onError(e: Throwable) {}
    }
}
