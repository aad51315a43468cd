package com.zalvebex.youyou.presenter

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.CpdBean
import com.zalvebex.youyou.mvp.model.CpdModelBean
import com.zalvebex.youyou.presentation.view.CpdView
import com.zalvebex.youyou.utils.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CpdPresenter : BasePresenter<CpdView>() {

    /**
     * Loads the task wall's counts, coins, order and try-play seconds.
     */
    fun refresh() {
        ApiManager.getInstance(context).request(apiService.getCpdBaseMsg(HashMap<String, Any>()), object : NetErrorCallback<BaseResponse<CpdBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<CpdBean>) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                    if (baseResponse.status != 200 || baseResponse.data == null) {
                        view!!.showToast(baseResponse.message)
                    } else {
                        view!!.onCpdSuccess(baseResponse.data!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) {
                    view!!.hideLoading()
                }
            }
        })
    }

    /**
     * One request to the CPD ("syd") ad source, sent the device's public IP. The app names no such
     * source (ApiService has no endpoint for it): the youyou.cpd.url setting gives its address, and
     * without it every request answers as an unfilled one and the wall goes on with its coral tasks.
     */
    fun requestCpd(outNetIp: String?) {
        val url = System.getProperty("youyou.cpd.url")
        if (url.isNullOrEmpty()) {
            answer(null)
            return
        }
        trackerClient.newCall(Request.Builder().url(url + "?ip=" + Uri.encode(outNetIp ?: "")).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.log("cpd failed: " + e.message)
                main.post { answer(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = response.use {
                    try {
                        Gson().fromJson(it.body()!!.string(), CpdModelBean::class.java)?.data
                    } catch (e: JsonParseException) {
                        null
                    }
                }
                main.post { answer(data) }
            }
        })
    }

    /** A filled answer (materials to offer) or an unfilled one, to a view still attached. */
    private fun answer(data: CpdModelBean.DataBean?) {
        if (isViewDetached) {
            return
        }
        if (data != null && data.materials.isNotEmpty()) {
            view!!.onCpdModelSuccess(data)
        } else {
            view!!.onCpdModelFail()
        }
    }

    /**
     * Fires one tracker address of a CPD material (show, click, download, install, activation).
     */
    fun reportTracker(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            trackerClient.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.log("tracker failed: " + e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        } catch (e: IllegalArgumentException) {
            LogUtils.log("tracker url: $url")
        }
    }

    companion object {
        private val trackerClient = OkHttpClient()
        private val main = Handler(Looper.getMainLooper())
    }
}
