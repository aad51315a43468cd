/*
 * Requests one page of a tab's caller-show list with the given page number and size, and routes
 * the answer to KylView. A page with items goes to onDataLoaded and every other outcome goes to
 * onLoadMoreFailed.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.KylBean
import com.zalvebex.youyou.presentation.view.KylView

class KylPresenter : BasePresenter<KylView>() {

    /**
     * Loads one page of caller-show videos of a tab; a failed or empty page is reported so the
     * host steps its page back.
     */
    fun loadKylData(targetid: String, page: Int, pageSize: Int) {
        val requestData = HashMap<String, Any>().apply {
            put("targetid", targetid)
            put("page", page)
            put("pageSize", pageSize)
        }
        ApiManager.getInstance(context).request(apiService.getXfPageMsg(requestData), object : NetErrorCallback<BaseResponse<KylBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<KylBean>) {
                if (!isViewDetached) {
                    val data = baseResponse.data
                    // All three conditions must hold. The inner data list must be non-empty too.
                    // For example, a 200 answer for page 3 whose list holds no items calls
                    // onLoadMoreFailed, not onDataLoaded with an empty list.
                    if (baseResponse.status == 200 && data != null && data.data.isNotEmpty()) {
                        view!!.onDataLoaded(data)
                    } else {
                        view!!.onLoadMoreFailed()
                    }
                }
            }

            // A network error takes the same path, so the view gets one signal for every
            // unsuccessful page.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.onLoadMoreFailed()
                }
            }
        })
    }
}
