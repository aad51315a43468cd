/*
 * Tracks unlocked entries for a uid, category and album. loadUnlockList fetches the unlocked list,
 * and unlockEntry posts one entry and, on success, reloads that same list. The view is therefore
 * refreshed through onUnlockedIdsLoaded rather than through a separate unlock callback. Failures
 * and non-200 statuses only show a toast, and no loading indicator is touched.
 */
package com.zalvebex.youyou.presenter

import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.XmlyUnlockBean
import com.zalvebex.youyou.presentation.view.XmlyPlayView
import java.util.HashMap

class XmlyUnlockPresenter : BasePresenter<XmlyPlayView>() {

    fun loadUnlockList(uid: String, category: String, album: String) {

        val requestData = HashMap<String, Any>().apply {
            put("uid", uid)
            put("category", category)
            put("album", album)
        }
        ApiManager.getInstance(context).request(apiService.getXmlyUnlockMsg(requestData), object : NetErrorCallback<BaseResponse<XmlyUnlockBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<XmlyUnlockBean>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val data = baseResponse.data
                    if (status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else if (data != null) {
                        view!!.onUnlockedIdsLoaded(data.list!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }

            override fun onFinish() {

            }
        })
    }

    /**
     * The map repeats the three keys of loadUnlockList and adds entry, so the reload after success
     * reuses the same uid, category and album.
     */
    fun unlockEntry(uid: String, category: String, album: String, entry: String) {
        val requestData = HashMap<String, Any>().apply {
            put("uid", uid)
            put("category", category)
            put("album", album)
            put("entry", entry)
        }
        ApiManager.getInstance(context).request(apiService.pushXmlyUnlockMsg(requestData), object : NetErrorCallback<BaseResponse<Any>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any>) {
                if (!isViewDetached) {
                    val status = baseResponse.status
                    val data = baseResponse.data
                    if (status != 200) {
                        view!!.showToast(baseResponse.message)
                    } else if (data != null) {
                        loadUnlockList(uid, category, album)
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!isViewDetached) view!!.showToast(e.message)
            }

            override fun onFinish() {

            }
        })
    }
}
