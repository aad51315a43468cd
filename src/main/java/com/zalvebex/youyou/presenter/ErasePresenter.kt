/*
 * Sends one draw request through clickForTurn and passes the result to the scratch-card view. A
 * non-200 status or a null result shows the server message, and a network error shows its own
 * message. Nothing is cached, so each call draws again.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.ClickTurnBean
import com.zalvebex.youyou.presentation.view.EraseView

/**
 * 刮刮卡：抽一次奖（与转盘同一抽奖次数），奖励凭 turntableKey 在领奖视频后到账
 */
class ErasePresenter : BasePresenter<EraseView>() {

    fun drawCard() {
        ApiManager.getInstance(context).request(apiService.clickForTurn(), object : NetErrorCallback<BaseResponse<ClickTurnBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<ClickTurnBean>) {
                // A reply after detachView is dropped, so a finished draw is not shown on a closed
                // screen.
                if (isViewDetached) return
                val data = baseResponse.data
                if (baseResponse.status != 200 || data == null) view!!.showToast(baseResponse.message) else view!!.onCardDrawn(data)
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
