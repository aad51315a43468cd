package com.zalvebex.youyou.adsdk.banner

import android.widget.FrameLayout
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.manager.AdLoader

/**
 * CSJ banner slot: loads one express ad as wide as the screen into the given container and shows it.
 */
object BannerAdLoader {
    private var adLoader: AdLoader? = null

    fun init() {
        adLoader?.destroy()
        adLoader = AdLoader()
        adLoader?.setAutoShow(true)
    }

    fun loadBannerAd(codeId: String, container: FrameLayout?) {
        if (container == null) return
        if (adLoader == null) init()
        val metrics = ZalvebexApplication.getInstance().resources.displayMetrics
        adLoader?.loadExpressAd(codeId, container, metrics.widthPixels / metrics.density, 0f)
    }

    fun stop() {
        adLoader?.destroy()
        adLoader = null
    }
}
