/*
 * Loads a rewarded video ad through the ad SDK, shows it as soon as it loads, and reports each
 * lifecycle event to StatsManager. loadRewardVideo builds a slot and passes a RewardVideoListener
 * that carries the activity, carrier type, turntable key and coin for the later reward report. On
 * load, that listener attaches a fresh InteractionListener (plus a DownloadListener for type 5
 * ads), stores the ad and shows it. On close, a reward report is sent only if onRewardVerify said
 * true beforehand. The firstClick flag is reset by each loadRewardVideo call, and release detaches
 * the listeners and drops the ad.
 */
package com.zalvebex.youyou.ad.video

import android.app.Activity
import com.wannuosili.sdk.WNAdDownloadListener
import com.wannuosili.sdk.WNAdSdk
import com.wannuosili.sdk.WNAdSlot
import com.wannuosili.sdk.WNRewardVideoAd
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder
import com.zalvebex.youyou.ad.video.base.VideoAdListener
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.utils.LogUtils

/**
 * 激励视频广告
 */
class WnVideoAdManager private constructor() : AdParamsBuilder() {

    companion object {
        private var instance: WnVideoAdManager? = null

        /**
         * Creates the instance on the first call and returns that same one on later calls.
         */
        fun getInstance(): WnVideoAdManager? {
            if (instance == null) {
                instance = WnVideoAdManager()
            }
            return instance
        }
    }

    private var rewardVideoAd: WNRewardVideoAd? = null
    private var adListener: VideoAdListener? = null

    /**
     * True until the first click after the latest loadRewardVideo call;
     * InteractionListener.onAdClick reads and clears it.
     */
    private var firstClick = true

    fun setAdListener(listener: VideoAdListener?) {
        adListener = listener
    }

    /**
     * Clears both listeners on the held ad, then drops the reference; when no ad is held it only
     * sets null again.
     */
    override fun release() {
        rewardVideoAd?.run {
            setDownloadListener(null)
            setInteractionListener(null)
        }
        rewardVideoAd = null
    }

    fun loadRewardVideo(activity: Activity, coin: Int, carrierType: String, turntableKey: String?) {
        // Reset here so the type "4" click event goes out once per load.
        firstClick = true

        when (carrierType) {
            "DRAWCASH" -> {
            }
            "CHALLENGE_CARD" -> {
            }
            "CHALLENGE_TURN" -> {
            }
            "CHALLENGE_VEDIO" -> {
            }
            "HOMEWATER" -> {
            }
            else -> {
            }
        }

        val adSlot =
            WNAdSlot.Builder().setSlotId("YOUR_REWARD_VIDEO_SLOT_ID").setOrientation(1).build()
        // The listener captures this call's arguments, so the reward report on close uses these
        // values even if another load starts later.
        WNAdSdk.getAdManager().loadRewardVideoAd(adSlot, RewardVideoListener(activity, carrierType, turntableKey, coin))
    }

    private inner class RewardVideoListener(
        private val activity: Activity,
        private val carrierType: String,
        private val turntableKey: String?,
        private val coin: Int
    ) : WNRewardVideoAd.RewardVideoAdListener {
        override fun onError(code: Int, message: String) {
            LogUtils.debug(TAG, "onError  $code:$message")
            // A load failure is reported as event type "1" with the SDK's code and message.
            StatsManager.getInstance().reportAdEvent("SDHZ", "1", code.toString(), message)
            adListener?.onAdFailed()
        }

        override fun onLoad(rewardVideoAd: WNRewardVideoAd) {
            rewardVideoAd.setInteractionListener(InteractionListener())
            if (rewardVideoAd.type == 5) {
                rewardVideoAd.setDownloadListener(DownloadListener())
            }
            // Kept in the manager so release can clear its listeners; a newer load overwrites it.
            this@WnVideoAdManager.rewardVideoAd = rewardVideoAd
            this@WnVideoAdManager.rewardVideoAd?.showRewardVideoAd(activity)
        }

        private inner class InteractionListener : WNRewardVideoAd.InteractionListener {
            /**
             * Starts false for each loaded ad, because a new InteractionListener is made per
             * onLoad.
             */
            private var rewardVerified = false

            override fun onAdShow() {
                StatsManager.getInstance().reportAdEvent("SDHZ", "0", "", "")
            }

            override fun onAdClick() {
                // This extra click report depends on a config flag, while the type "2" event below
                // is sent on every click.
                if (AppConfig.clickReportEnabled) StatsManager.getInstance().reportClickAdEvent()

                StatsManager.getInstance().reportAdEvent("SDHZ", "2", "", "")

                // only the first click of each load is reported as type "4"
                if (firstClick) {
                    StatsManager.getInstance().reportAdEvent("SDHZ", "4", "", "")
                    firstClick = false
                }
                adListener?.onAdClicked()
            }

            override fun onVideoComplete() {
            }

            override fun onAdClose() {
                // Without a prior true verify only the type "3" close event is sent, with no
                // reward report.
                if (rewardVerified) {
                    // buildParams adds the carrier-specific field, e.g. for "HOMEWATER" with coin
                    // 30 the map gets waterCoin=30.
                    StatsManager.getInstance().reportVideoReward(activity, buildParams(carrierType, "SDHZ", turntableKey, coin))
                }
                StatsManager.getInstance().reportAdEvent("SDHZ", "3", "", "")
                adListener?.onAdClosed()
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                // The last call before close wins; the amount and name are not used.
                rewardVerified = rewardVerify
            }
        }

        private inner class DownloadListener : WNAdDownloadListener {
            override fun onDownloadStarted(total: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFinished(total: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFailed(fileName: String, appName: String) {
            }
        }
    }
}
