/*
 * Fetches the meal data on each loadMeal call. A 200 body goes to renderMeal, and any other status
 * shows the server's message. Errors show the exception's message and hide the loading indicator,
 * as onFinish does, while onSuccess leaves the indicator alone.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.MealBean
import com.zalvebex.youyou.presentation.view.FoodSubsidyView

class MealPresenter : BasePresenter<FoodSubsidyView>() {

    fun loadMeal() {
        ApiManager.getInstance(context).request(apiService.getMealMsg(), object : NetErrorCallback<BaseResponse<MealBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<MealBean>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val data = baseResponse.data
                    val message = baseResponse.message
                    // A non-200 reply leaves the screen as it is, so renderMeal is not called and
                    // nothing is reset.
                    if (status != 200) {
                        view!!.showToast(message)
                    } else {
                        view!!.renderMeal(data!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    view!!.showToast(e.message)
                }
            }

            override fun onFinish() {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }
}
