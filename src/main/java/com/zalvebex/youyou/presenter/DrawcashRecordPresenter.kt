/*
 * Fetches the cash-out record list once per call and passes it to the attached view. A non-200
 * status or a null body turns into a toast of the server message, and a network failure into a
 * toast of the error text.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.DrawcashRecordBean
import com.zalvebex.youyou.presentation.view.DrawcashRecordView

class DrawcashRecordPresenter : BasePresenter<DrawcashRecordView>() {

    fun loadDrawcashRecords() {
        ApiManager.getInstance(context).request(apiService.getCashOutRecords(), object : NetErrorCallback<BaseResponse<DrawcashRecordBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<DrawcashRecordBean>) {
                // The detach check comes first, so a late reply never touches view!! on a closed
                // screen.
                if (isViewDetached) return
                val data = baseResponse.data
                if (baseResponse.status != 200 || data == null) view!!.showToast(baseResponse.message) else view!!.showDrawcashRecords(data)
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }
        })
    }
}
