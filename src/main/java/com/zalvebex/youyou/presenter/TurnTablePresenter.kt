/*
 * Calls the wheel endpoints for a TurnTableView: loading the wheel, the cash-out marquee, a spin,
 * and reporting bottom-grid clicks. loadTurnData and clickTurn call hideLoading on every outcome
 * that reaches an attached view. The guest variant sends the very same request. The marquee's
 * failure paths and reportBottomClick leave the view untouched.
 */
package com.zalvebex.youyou.presenter

import com.google.gson.JsonObject
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.ClickTurnBean
import com.zalvebex.youyou.mvp.model.TurnBean
import com.zalvebex.youyou.presentation.view.TurnTableView

class TurnTablePresenter : BasePresenter<TurnTableView>() {

    /**
     * Loads the wheel (slices, bottom grid, spins left) for the logged-in user.
     */
    fun loadTurnData() {
        ApiManager.getInstance(context).request(apiService.getTurnMsg(), object : NetErrorCallback<BaseResponse<TurnBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<TurnBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    // A 200 without data is reported like a rejected status: the server's message
                    // is toasted and onTurnDataLoaded is not called.
                    if (baseResponse.status != 200 || baseResponse.data == null) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.onTurnDataLoaded(baseResponse.data!!)
                    }
                }
            }

            // A network error here only hides loading, with no toast, whereas clickTurn toasts on
            // error.
            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }

    /**
     * Without a token the same wheel is asked for; the server answers it for the visitor.
     */
    fun loadGuestTurnData() {
        // There is no separate endpoint or parameter, so any change to loadTurnData applies to
        // guests too.
        loadTurnData()
    }

    /**
     * The marquee lines: the latest cash-outs, one text per entry of data.list.
     */
    fun loadMarquee() {
        ApiManager.getInstance(context).request(apiService.getCashoutLeadersForApp(), object : NetErrorCallback<BaseResponse<JsonObject>>() {
            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                val data = baseResponse.data
                // Each condition guards the next. If the list member is absent or is not an array,
                // the view gets no marquee call at all rather than an empty one.
                if (!isViewDetached && baseResponse.status == 200 && data != null && data.has("list")
                    && data.get("list").isJsonArray) {
                    val lines = ArrayList<String>()
                    for (item in data.getAsJsonArray("list")) {
                        // Primitives are read with asString, so a JSON string arrives without
                        // quotes; other elements fall back to their JSON text. For example, the
                        // list ["A", {"n":1}, null] yields the lines A, {"n":1} and null.
                        lines.add(if (item.isJsonPrimitive) item.asString else item.toString())
                    }
                    view!!.onMarqueeLoaded(lines)
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * One spin: the server draws the prize the wheel then turns to.
     */
    fun clickTurn() {
        ApiManager.getInstance(context).request(apiService.clickForTurn(), object : NetErrorCallback<BaseResponse<ClickTurnBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<ClickTurnBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    if (baseResponse.status != 200 || baseResponse.data == null) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.onClickTurnResult(baseResponse.data!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    view!!.showToast(e.message)
                }
            }
        })
    }

    /**
     * Tells the server a rewarded bottom-grid entry was opened.
     */
    fun reportBottomClick(toOtherKey: String) {
        val params = HashMap<String, Any>()
        params["toOtherKey"] = toOtherKey
        // The result and any error are ignored and the view is never touched. This report is
        // therefore sent and handled the same whether or not the view is attached.
        ApiManager.getInstance(context).request(apiService.addTurnToOtherMsg(params), object : NetErrorCallback<BaseResponse<Any>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any>) {
            }

            override fun onError(e: Throwable) {
            }
        })
    }
}
