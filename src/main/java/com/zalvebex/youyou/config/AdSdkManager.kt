/*
 * loadAD asks for one ad for the configured feed ad id, at full width and automatic height. The
 * load callback keeps the first returned view, destroying the one held before, and renders it. A
 * successful render passes the view to the listener set through setListener, and release()
 * destroys the held view. The listener and the view live in this singleton, so a later setListener
 * also receives any render that is still pending.
 */
package com.zalvebex.youyou.config

import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.manager.AdIdManager
import com.zalvebex.youyou.utils.LogUtils

/**
 * YLH express (feed) ad: loads one ad, renders it and hands its view to the listener.
 */
object AdSdkManager {
    private val TAG: String = AdSdkManager::class.java.simpleName

    private var listener: ViewListener? = null
    private var adView: NativeExpressADView? = null

    fun setListener(listener: ViewListener?) {
        this.listener = listener
    }

    fun loadAd() {
        val ad = NativeExpressAD(ZalvebexApplication.getInstance(), ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                AdIdManager.feedAdId, object : NativeExpressAD.NativeExpressADListener {
            override fun onADLoaded(list: List<NativeExpressADView>?) {
                // A null or empty result leaves the previously held view in place.
                if (list.isNullOrEmpty()) return
                // The earlier ad is destroyed before the new one replaces it, so at most one view
                // is held at a time.
                adView?.destroy()
                adView = list[0]
                adView?.render()
            }

            override fun onRenderSuccess(view: NativeExpressADView) {
                // With no listener set, the rendered view is not shown but stays held until
                // release() or the next load.
                listener?.onViewShow(view)
            }

            override fun onRenderFail(view: NativeExpressADView) {
                LogUtils.debug(TAG, "onRenderFail")
            }

            override fun onADClicked(view: NativeExpressADView) {
                LogUtils.debug(TAG, "onADClicked")
            }

            override fun onADClosed(view: NativeExpressADView) {
                // The closed ad leaves its container.
                (view.parent as? android.view.ViewGroup)?.removeView(view)
            }

            override fun onNoAD(error: AdError?) {
                LogUtils.debug(TAG, "onNoAD ${error?.errorCode} ${error?.errorMsg}")
            }
        })
        // Asks for a count of one, which matches onADLoaded using only list[0].
        ad.loadAD(1)
    }

    fun release() {
        adView?.destroy()
        adView = null
    }
}
