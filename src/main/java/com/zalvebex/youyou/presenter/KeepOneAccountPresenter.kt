package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.AccountMsgBean
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.presentation.view.AccountMergeView
import java.util.HashMap

class KeepOneAccountPresenter : BasePresenter<AccountMergeView>() {

    /**
     * Loads the account details for the given key. A non-200 status or a failed request shows the
     * message and a load-error state.
     */
    fun fetchAccountMsg(keepOneAccountKey: String) {
        // The body carries the key under the name keepOneAccountKey, exactly as passed in.
        val requestData = HashMap<String, Any>().apply {
            put("keepOneAccountKey", keepOneAccountKey)
        }

        ApiManager.getInstance(context).request(apiService.getKeepAccountMsg(requestData), object : NetErrorCallback<BaseResponse<AccountMsgBean>>() {

            override fun onSuccess(baseResponse: BaseResponse<AccountMsgBean>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val data = baseResponse.data
                    val message = baseResponse.message
                    if (status != 200) {
                        view!!.showToast(message)
                        view!!.showLoadError()
                    } else {
                        view!!.showAccountInfo(data!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.showToast(e.message)
                    view!!.showLoadError()
                }
            }

            // Nothing runs on finish, and this presenter never calls hideLoading.
            override fun onFinish() {

            }
        })
    }

    fun saveToDo(toDoKey: String, saveType: Int) {
        val requestData = HashMap<String, Any>().apply {
            put("toDoKey", toDoKey)
            put("saveType", saveType)
        }

        ApiManager.getInstance(context).request(apiService.toKeepAccount(requestData), object : NetErrorCallback<BaseResponse<UserBean>>() {

            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val message = baseResponse.message
                    if (status != 200) {
                        view!!.showToast(message)
                        view!!.showSaveError()
                    } else if (baseResponse.data != null) {
                        // The user is saved before onMergeSuccess, so the view already sees the
                        // stored user when it reacts.
                        UserManager.getInstance().saveUserInfo(baseResponse.data)
                        view!!.onMergeSuccess()
                    }
                }
            }

            // A failed request is handled like a non-200 status, except that the toast shows the
            // exception's message.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.showToast(e.message)
                    view!!.showSaveError()
                }
            }

            override fun onFinish() {

            }
        })
    }
}
