/*
 * Loads the coin record list once per call and hands it to the attached view. A non-200 status or
 * missing data shows the server message as a toast, and a network error shows the error's message.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.GoldRecordBean
import com.zalvebex.youyou.presentation.view.CoinRecordView

class CoinRecordPresenter : BasePresenter<CoinRecordView>() {

    fun loadCoinRecords() {
        ApiManager.getInstance(context).request(apiService.getCoinRecords(), object : NetErrorCallback<BaseResponse<GoldRecordBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<GoldRecordBean>) {
                // Replies that come after detachView are ignored, so nothing reaches a screen that
                // is gone.
                if (isViewDetached) return
                val data = baseResponse.data
                if (baseResponse.status != 200 || data == null) view!!.showToast(baseResponse.message) else view!!.showCoinRecords(data)
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
