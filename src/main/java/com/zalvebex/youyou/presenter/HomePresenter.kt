/*
 * Fetches the home page's data and routes the results to HomeView. prepareData and loadConfig send
 * requests whose replies are not read here. loadUserTask reports either the task config or
 * showRedboxEmpty. loadVisitorTask first logs in as a visitor, saves that user through
 * UserManager, then chains into loadUserTask. loadMainVideoMsg updates the view only on success
 * and stays silent otherwise.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.CommonParamBean
import com.zalvebex.youyou.mvp.model.MainVideoMsgBean
import com.zalvebex.youyou.mvp.model.ServerAdBean
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean
import com.zalvebex.youyou.presentation.view.HomeView

/**
 * The home page's data: the user's task config (with the blessing red box) and the home video's
 * reward config.
 */
class HomePresenter : BasePresenter<HomeView>() {

    /**
     * The app's common parameters.
     */
    fun prepareData() {
        ApiManager.getInstance(context).request(apiService.getCommonMainMsg(HashMap()), object : NetErrorCallback<BaseResponse<CommonParamBean>>() {
            // Both callbacks are empty, so nothing in this class reads the reply or tells the
            // view, whether the request succeeds or fails.
            override fun onSuccess(baseResponse: BaseResponse<CommonParamBean>) {}

            override fun onError(e: Throwable) {}
        })
    }

    /**
     * The ad code config of the carriers.
     */
    fun loadConfig() {
        ApiManager.getInstance(context).request(apiService.getBaseCarrierAdcodeConfig(), object : NetErrorCallback<BaseResponse<ServerAdBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<ServerAdBean>) {}

            override fun onError(e: Throwable) {}
        })
    }

    /**
     * Only delegates to loadUserTask, so both produce the same view callbacks.
     */
    fun refreshTask() {
        loadUserTask()
    }

    /**
     * The task config of the logged-in user; without it the red box shows no countdown.
     */
    fun loadUserTask() {
        ApiManager.getInstance(context).request(apiService.getHallBaseMsg(), object : NetErrorCallback<BaseResponse<UserTaskMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserTaskMsgBean>) {
                if (!isViewDetached) {
                    val data = baseResponse.data
                    // A non-200 status and null data both count as failure. For example, status
                    // 200 with no data still ends in showRedboxEmpty.
                    if (baseResponse.status == 200 && data != null) {
                        view!!.onUserTaskLoaded(data)
                    } else {
                        view!!.showRedboxEmpty()
                    }
                }
            }

            override fun onError(e: Throwable) {
                // A network error gives the same empty red box as a bad reply.
                if (!isViewDetached) {
                    view!!.showRedboxEmpty()
                }
            }
        })
    }

    /**
     * Without a token the device first signs in as a visitor, then loads that user's tasks.
     */
    fun loadVisitorTask() {
        ApiManager.getInstance(context).request(apiService.visitorLogin(HashMap()), object : NetErrorCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                val data = baseResponse.data
                // This branch does not check isViewDetached, so the visitor user is saved and
                // loadUserTask is started even after detach. Only the view callbacks are guarded.
                if (baseResponse.status == 200 && data != null) {
                    // The user is stored before loadUserTask is called, so the follow-up task
                    // request is sent only after the visitor is saved.
                    UserManager.getInstance().saveUserInfo(data)
                    loadUserTask()
                } else if (!isViewDetached) {
                    view!!.showRedboxEmpty()
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.showRedboxEmpty()
                }
            }
        })
    }

    fun loadMainVideoMsg() {
        ApiManager.getInstance(context).request(apiService.getHomeVideoBaseMsg(), object : NetErrorCallback<BaseResponse<MainVideoMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<MainVideoMsgBean>) {
                val data = baseResponse.data
                // Any failure, whether a non-200 status, null data or an error, leaves the view
                // untouched; there is no empty-state callback for the video config.
                if (!isViewDetached && baseResponse.status == 200 && data != null) {
                    view!!.onMainVideoLoaded(data)
                }
            }

            override fun onError(e: Throwable) {}
        })
    }
}
