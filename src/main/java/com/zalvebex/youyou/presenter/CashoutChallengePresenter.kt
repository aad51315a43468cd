/*
 * Drives a screen made of a bonus summary, a cash-out challenge panel and three contribution
 * rankings. Each part is fetched by its own ApiManager request and routed to one
 * CashoutChallengeView method. Every callback checks isViewDetached first and leaves the view
 * alone when it is true, so a response that arrives after the view is gone is dropped. Only status
 * 200 counts as success, and other statuses become a toast. The challenge panel cannot be
 * requested from outside: loadBonusInfo has to succeed first, and only then does the challenge
 * request start.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.CashoutChallengeBean
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean
import com.zalvebex.youyou.presentation.view.CashoutChallengeView

/**
 * Keeps no state of its own, and each call builds a fresh anonymous callback object.
 */
class CashoutChallengePresenter : BasePresenter<CashoutChallengeView>() {

    /**
     * Private. It runs only from loadBonusInfo after that request returns status 200.
     */
    private fun loadCashoutChallenge() {
        // The callback reads isViewDetached and view when each response arrives, not when the
        // request is made.
        ApiManager.getInstance(context).request(apiService.getSonCashoutChallengeMsg(), object : NetErrorCallback<BaseResponse<CashoutChallengeBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<CashoutChallengeBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    // A non-200 answer clears the panel with showEmpty and also shows the server's
                    // message; the other list methods only toast.
                    if (baseResponse.status != 200) {
                        view!!.showEmpty()
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.showChallengeInfo(baseResponse.data!!)
                    }
                }
            }

            // A failed request also shows the empty state, but without any toast.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    view!!.showEmpty()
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
     * Requests getContributionBigLeaders and passes a 200 body to showTotalList without a null
     * check.
     */
    fun loadTotalList() {
        ApiManager.getInstance(context).request(apiService.getContributionBigLeaders(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    // A non-200 status leaves the ranking as it was and only shows the server's
                    // message.
                    if (baseResponse.status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.showTotalList(baseResponse.data!!)
                    }
                }
            }

            // An error only hides the loading indicator, and the user sees no message.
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
     * Requests getContributionLeaders and passes a 200 body to showYesterdayList without a null
     * check.
     */
    fun loadYesterdayList() {
        ApiManager.getInstance(context).request(apiService.getContributionLeaders(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    if (baseResponse.status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.showYesterdayList(baseResponse.data!!)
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
     * The JSON body is ignored. A 200 status alone triggers showBonusReceived.
     */
    fun cashOutContribution() {
        ApiManager.getInstance(context).request(apiService.contributionOutToCash(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    // A refused cash-out shows the server's message and skips showBonusReceived,
                    // so the view keeps its pre-request state.
                    if (baseResponse.status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.showBonusReceived()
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
     * Fetches the friend hall summary and, on success, chains into the challenge request, so one
     * call fills both the bonus area and the challenge panel. Example: status 200 leads to a
     * loadCashoutChallenge request followed by showBonusInfo(data); status 500 leads only to the
     * fixed toast, with no challenge request.
     */
    fun loadBonusInfo() {
        ApiManager.getInstance(context).request(apiService.getFriendHallMsg(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    if (baseResponse.status != 200) {
                        // This path shows a fixed text instead of baseResponse.message, unlike
                        // every other method in this presenter.
                        view!!.showToast("网络出小差儿了")
                    } else {
                        // The challenge request is issued before showBonusInfo runs; its own
                        // callback later calls showChallengeInfo or showEmpty.
                        loadCashoutChallenge()
                        view!!.showBonusInfo(baseResponse.data!!)
                    }
                }
            }

            // A failed hall request never starts the challenge request, so the challenge panel is
            // not touched.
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
     * Requests getFriendsGiveTodayList and passes a 200 body to showTodayList without a null
     * check.
     */
    fun loadTodayList() {
        ApiManager.getInstance(context).request(apiService.getFriendsGiveTodayList(), object : NetErrorCallback<BaseResponse<FriendHallMsgBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<FriendHallMsgBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    // As with the other rankings, a non-200 status keeps the current list and only
                    // toasts.
                    if (baseResponse.status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.showTodayList(baseResponse.data!!)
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
