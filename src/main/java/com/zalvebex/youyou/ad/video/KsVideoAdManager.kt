/*
 * Loads and immediately shows a KsAdSDK rewarded video, reports each stage to StatsManager under
 * source "KS", and forwards failure, click and close to a settable VideoAdListener. A caller takes
 * the single instance from obtain, sets callback, then calls loadRewardVideo. The SDK answers
 * through KsRewardVideoListener, which shows the first enabled ad and attaches a new
 * KsRewardInteractionListener to it. The inner classes read the outer callback and firstClick when
 * each event fires, so a callback replaced while an ad is playing receives the rest of that ad's
 * events.
 */
package com.zalvebex.youyou.ad.video

import android.app.Activity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder
import com.zalvebex.youyou.ad.video.base.VideoAdListener
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.ToastUtils

class KsVideoAdManager private constructor() : AdParamsBuilder() {
    private var rewardAd: KsRewardVideoAd? = null
    /**
     * Set true by each load and cleared on the first click, so event "4" is reported at most once
     * per load.
     */
    private var firstClick = true

    /**
     * 广告回调接口
     */
    var callback: VideoAdListener? = null

    companion object {
        private var instance: KsVideoAdManager? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun obtain(): KsVideoAdManager? {
            if (instance == null) {
                instance = KsVideoAdManager()
            }
            return instance
        }
    }

    /**
     * Drops the last loaded ad, but a load still in flight can set rewardAd again when its
     * callback arrives.
     */
    override fun release() {
        rewardAd = null
    }

    /**
     * 加载激励视频广告
     */
    fun loadRewardVideo(activity: Activity, coin: Int, carrierType: String, extraId: String?) {
        firstClick = true
        // The scene is built from 0L with no other settings. Each call sends a new SDK request
        // with a fresh listener holding this call's coin, carrierType and extraId.
        val ksScene = KsScene.Builder(0L)
                .build()
        KsAdSDK.getLoadManager()
                .loadRewardVideoAd(ksScene, KsRewardVideoListener(activity, carrierType, extraId, coin))
    }

    /**
     * Keeps the load's arguments, so the reward reported on dismissal uses the values of the load
     * that produced this ad.
     */
    private inner class KsRewardVideoListener internal constructor(private val activity: Activity, private val carrierType: String, private val extraId: String?, private val coin: Int) : KsLoadManager.RewardVideoAdListener {
        /**
         * On a load failure the callback is told first. Event "1" is then reported with the SDK's
         * code and message, which are also shown in a toast and logged.
         */
        override fun onError(code: Int, msg: String?) {
            callback?.onAdFailed()
            StatsManager.getInstance().reportAdEvent("KS", "1", code.toString(), msg)
            ToastUtils.show(activity, "快手 onError： code->" + code.toString() + "  msg->" + msg)
            LogUtils.log(msg)
        }

        override fun onRewardVideoAdLoad(list: List<KsRewardVideoAd>?) {
            // A null or empty list leaves rewardAd null, so nothing is shown and the load fails.
            rewardAd = list?.firstOrNull()
            // Only an ad that reports itself enabled is shown; a disabled ad is handled like a
            // failed load.
            if (rewardAd != null && rewardAd!!.isAdEnable()) {
                // A new interaction listener is made for each shown ad, so rewardVerified starts
                // false and no earlier ad's verification carries over.
                rewardAd!!.setRewardAdInteractionListener(KsRewardInteractionListener())
                rewardAd!!.showRewardVideoAd(activity, null)
            } else {
                callback?.onAdFailed()
            }
        }

        private inner class KsRewardInteractionListener internal constructor() : KsRewardVideoAd.RewardAdInteractionListener {
            /**
             * Set by onRewardVerify, so a video dismissed before its reward pays nothing.
             */
            private var rewardVerified = false

            override fun onPageDismiss() {
                // The reward, if verified, is reported when the page is dismissed, before the
                // outer callback is told.
                if (rewardVerified) {
                    StatsManager.getInstance().reportVideoReward(activity, buildParams(carrierType, "KS", extraId, coin))
                }
                // Event "3" and onAdClosed follow every dismissal, whether or not the reward was
                // verified.
                StatsManager.getInstance().reportAdEvent("KS", "3", "", "")
                callback?.onAdClosed()
            }

            /**
             * A playback error reports event "1" with both ints as strings, then signals failure
             * to the callback.
             */
            override fun onVideoPlayError(code: Int, extra: Int) {
                StatsManager.getInstance().reportAdEvent("KS", "1", code.toString(), extra.toString())
                callback?.onAdFailed()
            }

            override fun onVideoPlayEnd() {
            }

            override fun onVideoPlayStart() {}
            /**
             * Event "0" is reported at reward verification, not when playback starts.
             */
            override fun onRewardVerify() {
                rewardVerified = true
                StatsManager.getInstance().reportAdEvent("KS", "0", "", "")
            }

            /**
             * The reportClickAdEvent call runs only while AppConfig.clickReportEnabled is true.
             * Event "2" follows every click, and event "4" only the first click since the last
             * load.
             */
            override fun onAdClicked() {
                if (AppConfig.clickReportEnabled) {
                    StatsManager.getInstance().reportClickAdEvent()
                }

                LogUtils.debug(KsVideoAdLogTag.getTag(), "onADClick")
                StatsManager.getInstance().reportAdEvent("KS", "2", "", "")
                if (firstClick) {
                    StatsManager.getInstance().reportAdEvent("KS", "4", "", "")
                    firstClick = false
                }
                callback?.onAdClicked()
            }
        }
    }

}
