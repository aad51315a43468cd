/*
 * Serves WaterMvpView with drinking-water progress and the check-in that awards coins. Each
 * rejected answer or network error that reaches an attached view becomes a toast.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.WaterBean
import com.zalvebex.youyou.presentation.view.WaterMvpView

/**
 * 喝水打卡：进度查询与打卡领金币
 */
class WaterPresenter : BasePresenter<WaterMvpView>() {

    fun loadWaterData() {
        ApiManager.getInstance(context).request(apiService.getWaterMsg(), object : NetErrorCallback<BaseResponse<WaterBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<WaterBean>) {
                if (isViewDetached) return
                // A 200 with no body counts as a failure, so showWaterData is only given a
                // non-null WaterBean.
                if (baseResponse.status != 200 || baseResponse.data == null) {
                    view!!.showToast(baseResponse.message)
                } else {
                    view!!.showWaterData(baseResponse.data!!)
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /**
     * 打卡成功后打开领奖页（返回的 coin），并刷新进度
     */
    fun waterRequestStepCoin() {
        ApiManager.getInstance(context).request(apiService.clickForWater(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                if (baseResponse.status != 200) {
                    view!!.showToast(baseResponse.message)
                    return
                }
                // An absent body or coin field gives 0. For example, {"coin":10} opens the award
                // with 10 and an empty body opens it with 0. The award opens before loadWaterData
                // sends its request.
                val coin = baseResponse.data?.get("coin")?.asInt ?: 0
                view!!.openAwardWithCoin(coin)
                loadWaterData()
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
