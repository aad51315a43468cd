/*
 * Serves MorningClockView2 with two requests. loadMorningClock fetches data for showClockData, and
 * reportAdSource posts the given adSource string. Every callback returns early when isViewDetached
 * is true. The report's response is discarded; only a failure of that request reaches the user, as
 * a toast.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.presentation.view.MorningClockView2
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.MorningClockBean

class MorningClockPresenter : BasePresenter<MorningClockView2>() {
    fun reportAdSource(adSource: String) {
        // The body is a one-entry map keyed adSource, and the result is typed BaseResponse<Any?>
        // because nothing in the reply is read.
        val params: MutableMap<String, Any> = HashMap()
        params["adSource"] = adSource
        ApiManager.getInstance(context).request(apiService.getUpEarlyClickButton(params), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onFinish() {
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                // Success does nothing beyond the detach check. Status and message are not
                // inspected, so a non-200 reply is silent.
                if (isViewDetached) return
            }
        })
    }

    fun loadMorningClock() {
        ApiManager.getInstance(context).request(apiService.getUpEarlySignMsg(), object : NetErrorCallback<BaseResponse<MorningClockBean>>() {
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            // The loading indicator is hidden by onFinish or onError, not here.
            override fun onSuccess(baseResponse: BaseResponse<MorningClockBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                // A non-200 status shows the server's message and returns before data is read.
                if (status != 200) {
                    view.showToast(message)
                    return
                }
                // A 200 status is expected to carry a body, which goes to the view without a null
                // check.
                val data = baseResponse.data
                view.showClockData(data!!)
            }
        })
    }
}
