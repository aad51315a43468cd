package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.MyInfo
import com.zalvebex.youyou.presentation.view.PanView

class PanPresenter : BasePresenter<PanView>() {

    /**
     * Asks for the user's hall info before the web wheel is built; the wheel is shown either way,
     * a failure only adds a toast.
     */
    fun loadUserInfo() {
        ApiManager.getInstance(context).request(apiService.getAutoUserHallBaseMsg(HashMap<String, Any>()), object : NetErrorCallback<BaseResponse<MyInfo>>() {
            override fun onSuccess(baseResponse: BaseResponse<MyInfo>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    if (baseResponse.status != 200) {
                        view!!.showToast(baseResponse.message)
                    }
                    view!!.showTurntable()
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    view!!.showTurntable()
                }
            }
        })
    }
}
