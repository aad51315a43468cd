/*
 * Sends a feedback form through ApiManager and reports the result to the attached view. The
 * request is asynchronous, so each callback first checks isViewDetached and does nothing once the
 * page has gone. A status of 200 calls onSubmitSuccess. Any other status shows the server's
 * message as a toast, and a network error does the same with the error's message.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.presentation.view.MorningClockView
import java.util.HashMap

class FeedbackPresenter : BasePresenter<MorningClockView>() {

    /**
     * Both values are sent through feedback. Only the status of the reply is used; its body
     * is ignored.
     */
    fun submitFeedback(type: String, content: String) {
        val requestData = HashMap<String, Any?>().apply {
            put("type", type)
            put("content", content)
        }
        ApiManager.getInstance(context).request(apiService.feedback(requestData), object : NetErrorCallback<BaseResponse<Any?>>() {

            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val message = baseResponse.message
                    // Reaching onSuccess does not mean success: only status 200 counts.
                    if (status != 200) {
                        view!!.showToast(message)
                    } else {
                        view!!.onSubmitSuccess()
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    view!!.showToast(e.message)
                }
            }

            // onSuccess never calls hideLoading, so the loading view is hidden here or in onError.
            override fun onFinish() {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }
}
