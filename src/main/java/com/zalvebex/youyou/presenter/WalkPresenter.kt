/*
 * Serves WalkView with the step progress and the claiming of step coins. Every rejected answer and
 * every network error that reaches an attached view becomes a toast. Only a successful claim
 * starts another progress load.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.WalkBean
import com.zalvebex.youyou.presentation.view.WalkView

/**
 * 散步：步数查询与领金币
 */
class WalkPresenter : BasePresenter<WalkView>() {

    fun loadWalkData() {
        ApiManager.getInstance(context).request(apiService.getWalkMsg(), object : NetErrorCallback<BaseResponse<WalkBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<WalkBean>) {
                if (isViewDetached) return
                // A 200 answer with no data is treated as a failure, so showWalkData is only
                // called with a non-null WalkBean.
                if (baseResponse.status != 200 || baseResponse.data == null) {
                    view!!.showToast(baseResponse.message)
                } else {
                    view!!.showWalkData(baseResponse.data!!)
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }

    /**
     * 领取成功后打开领奖页（返回的 coin），并刷新进度
     */
    fun walkRequestStepCoin() {
        ApiManager.getInstance(context).request(apiService.clickForWalk(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                if (baseResponse.status != 200) {
                    view!!.showToast(baseResponse.message)
                    return
                }
                // A missing body or coin field yields 0. For example, data {"coin":30} opens the
                // award with 30, while an empty body opens it with 0. The award opens before the
                // reload is sent.
                val coin = baseResponse.data?.get("coin")?.asInt ?: 0
                view!!.openAwardWithCoin(coin)
                loadWalkData()
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
