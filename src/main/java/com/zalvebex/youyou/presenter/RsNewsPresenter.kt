/*
 * Sends the position of a finished news item to the server. The only feedback is a toast of the
 * server's message when the answer has a non-200 status.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.presentation.view.RsNewsView
import java.util.HashMap

/**
 * Reports the news the user has finished reading; the server keeps the read reward.
 */
class RsNewsPresenter : BasePresenter<RsNewsView>() {

    fun markNewsRead(position: Int) {
        val requestData = HashMap<String, Any>().apply {
            put("position", position)
        }
        ApiManager.getInstance(context).request(apiService.getXinwenMsg(requestData), object : NetErrorCallback<BaseResponse<JsonObject>>() {

            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                if (baseResponse.status != 200) {
                    view!!.showToast(baseResponse.message)
                }
            }

            // A network error makes no view call at all, unlike a rejected report, which is
            // toasted.
            override fun onError(e: Throwable) {
            }
        })
    }
}
