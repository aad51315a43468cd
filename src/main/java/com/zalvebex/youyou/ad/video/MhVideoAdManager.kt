/*
 * Loads a rewarded video through AdLoader, shows it once it is cached, and reports each stage to
 * StatsManager under source "FL" while relaying failure, click and close to a settable
 * VideoAdListener. Callers take the single instance from obtain, set callback, then call
 * loadVideo. Control then runs through onVideoCached, which shows the ad, on to onADShow, any
 * onADClick and finally onADClose. The mhAd field holds the current loader between load and
 * caching, and the show goes through it.
 */
package com.zalvebex.youyou.ad.video

import android.app.Activity
import com.galtedor.adsdk.d.AdLoader
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder
import com.zalvebex.youyou.ad.video.base.VideoAdListener
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.utils.LogUtils

class MhVideoAdManager private constructor() : AdParamsBuilder() {
    private var mhAd: AdLoader? = null

    /**
     * Reset by each loadVideo and cleared by the first click, so event "4" is reported at most
     * once per load.
     */
    private var firstClick = true

    /**
     * 广告回调接口
     */
    var callback: VideoAdListener? = null

    companion object {
        private var instance: MhVideoAdManager? = null
        /**
         * Creates the instance on the first call; every later call returns it.
         */
        fun obtain(): MhVideoAdManager? {
            if (instance == null) {
                instance = MhVideoAdManager()
            }
            return instance
        }
    }

    /**
     * Clearing mhAd also stops a still-pending onVideoCached from showing, because the show goes
     * through mhAd?.
     */
    override fun release() {
        mhAd = null
    }

    /**
     * 加载激励视频广告
     */
    fun loadVideo(activity: Activity, coin: Int, carrierType: String, extraId: String?) {
        firstClick = true
        var appId = "YOUR_MH_APP_ID"
        var adId = "YOUR_MH_VIDEO_AD_ID"
        // The carrier types listed below reassign appId and adId; any other type keeps the initial
        // values.
        when (carrierType) {
            "CHALLENGE_CARD", "CHALLENGE_TURN", "CHALLENGE_VEDIO", "DRAWCASH", "HOMEWATER" -> {
                appId = "YOUR_MH_APP_ID"
                adId = "YOUR_MH_VIDEO_AD_ID"
            }
        }

        // Each call replaces mhAd with a new loader. The listener captures this call's activity,
        // coin, carrierType and extraId.
        mhAd = AdLoader(activity, appId, adId, 1, object : AdLoader.AdEventListener {
            override fun onError(errorCode: Int) {
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onADError->$errorCode")
                // A failure reports event "1" with the error code and an empty message, then tells
                // the callback.
                StatsManager.getInstance().reportAdEvent("FL", "1", errorCode.toString(), "")
                callback?.onAdFailed()
            }

            // Reward and completion are only logged; neither affects the reward report made on
            // close.
            override fun onReward() {
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onReward")
            }

            override fun onVideoComplete() {
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onVideoComplete")
            }

            override fun onVideoCached() {
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onADCached")
                // The ad is shown from this callback rather than right after load(), so display
                // starts only once the video is cached.
                mhAd?.show(activity)
            }

            override fun onADShow() {
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onADShow")
                // Event "0" is reported when the ad appears.
                StatsManager.getInstance().reportAdEvent("FL", "0", "", "")
            }

            override fun onADClose() {
               LogUtils.debug(MhVideoAdLogTag.getTag(), "onADClose")
                // The reward is reported on every close, using params from buildParams, before
                // event "3" and onAdClosed.
                StatsManager.getInstance().reportVideoReward(activity, buildParams(carrierType, "FL", extraId, coin))
                StatsManager.getInstance().reportAdEvent("FL", "3", "", "")
                callback?.onAdClosed()
            }

            override fun onADClick() {
                // The reportClickAdEvent call is gated by AppConfig.clickReportEnabled. Event "2"
                // follows every click, and event "4" only the first click since the last load.
                if (AppConfig.clickReportEnabled) {
                        StatsManager.getInstance().reportClickAdEvent();
                }
                LogUtils.debug(MhVideoAdLogTag.getTag(), "onADClick")
                StatsManager.getInstance().reportAdEvent("FL", "2", "", "");
                if(firstClick){
                    StatsManager.getInstance().reportAdEvent("FL", "4", "", "");
                    firstClick=false;
                }
                callback?.onAdClicked()
            }
        })
        if (mhAd != null) {
            mhAd!!.load()
        }
    }
}
