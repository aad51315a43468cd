/*
 * Fetches the video channel's reward data for a MainVideoView and either hands it to the view or
 * tells the view to reset its red box. Nothing reaches the view once it has detached.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.MainVideoMsgBean
import com.zalvebex.youyou.presentation.view.MainVideoView

class HorizChannelPresenter : BasePresenter<MainVideoView>() {

    /**
     * The video channel's reward config (carrier SMALLHOMEVEDIO) with its blessing bag; without
     * it the bag shows no countdown.
     */
    fun loadMainVideoMsg() {
        ApiManager.getInstance(context).request(apiService.getSmallHomeVideoBaseMsg(), object : NetErrorCallback<BaseResponse<MainVideoMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<MainVideoMsgBean>) {
                if (!isViewDetached) {
                    val data = baseResponse.data
                    // A non-200 status and a 200 with no body both go to resetRedbox. So each
                    // answer that reaches an attached view calls exactly one of onMainVideoMsg or
                    // resetRedbox.
                    if (baseResponse.status == 200 && data != null) {
                        view!!.onMainVideoMsg(data)
                    } else {
                        view!!.resetRedbox()
                    }
                }
            }

            // Errors arrive as the library's Throwable type. A network error resets the red box,
            // the same as a rejected answer.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.resetRedbox()
                }
            }
        })
    }
}
