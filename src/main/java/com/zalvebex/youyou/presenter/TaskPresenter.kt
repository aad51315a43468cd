/*
 * Loads the app-trial list for the history screen. Every answer that reaches an attached view
 * either delivers the list through onTaskCpdLoaded or calls onDataUpdated.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.TaskCpdBean
import com.zalvebex.youyou.presentation.view.TaskCpdHistoryView

class TaskPresenter : BasePresenter<TaskCpdHistoryView>() {

    /**
     * Loads the apps to try (non-ad CPD mode). Without a list the screen only ends its refresh.
     */
    fun loadTaskCpd() {
        ApiManager.getInstance(context).request(apiService.getCpdUseAppModelMsg(), object : NetErrorCallback<BaseResponse<TaskCpdBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<TaskCpdBean>) {
                if (!isViewDetached) {
                    // Status and body are checked together. A 200 with no data gets the same toast
                    // and onDataUpdated as a non-200.
                    if (baseResponse.status != 200 || baseResponse.data == null) {
                        view!!.showToast(baseResponse.message)
                        view!!.onDataUpdated()
                    } else {
                        view!!.onTaskCpdLoaded(baseResponse.data!!)
                    }
                }
            }

            // Unlike a rejected answer, a network error shows no toast; the view only gets
            // onDataUpdated.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.onDataUpdated()
                }
            }
        })
    }
}
