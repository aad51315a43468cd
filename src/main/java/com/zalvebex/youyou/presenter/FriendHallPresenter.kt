/*
 * Loads two friend lists, direct and indirect, and sends each 200 body to its own FriendHallView
 * method. Both methods follow one pattern: they skip everything when isViewDetached is true, show
 * one fixed text for any other status, and hide loading only from onError and onFinish.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean
import com.zalvebex.youyou.presentation.view.FriendHallView

class FriendHallPresenter : BasePresenter<FriendHallView>() {

    /**
     * onSuccess never calls hideLoading here and leaves that to onError and onFinish.
     */
    fun loadDirectFriends() {
        ApiManager.getInstance(context).request(apiService.getDirectFriends(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    // data is read before the status check but only dereferenced on the 200 path,
                    // so a non-200 reply without a body still ends in the toast.
                    val dataEntity = baseResponse.data
                    if (baseResponse.status != 200) {
                        // The server's message is never used here; every non-200 status gives the
                        // same fixed text.
                        view!!.showToast("网络出小差儿了")
                    } else {
                        view!!.showDirectFriends(dataEntity!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }

            override fun onFinish() {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }

    /**
     * Same flow as loadDirectFriends, but it calls getIndirectFriends and passes the result to
     * showIndirectFriends.
     */
    fun loadIndirectFriends() {
        ApiManager.getInstance(context).request(apiService.getIndirectFriends(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    val dataEntity = baseResponse.data
                    if (baseResponse.status != 200) {
                        view!!.showToast("网络出小差儿了")
                    } else {
                        view!!.showIndirectFriends(dataEntity!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }

            override fun onFinish() {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }
}
