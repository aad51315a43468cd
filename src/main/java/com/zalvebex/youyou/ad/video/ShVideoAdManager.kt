/*
 * Requests a rewarded video from the Coral source through ADLoader, passing the user id and a JSON
 * string of reward details. It reports show, click, failure and close to StatsManager under
 * "CORAL" and relays them to a settable VideoAdListener. The single instance comes from obtain,
 * which opens AppPreferences with the first caller's activity; buildExtras reads an IP string from
 * those preferences on each load. loadRewardVideo builds the extras, serializes them into
 * login_key and hands a CoralVideoListener to the loader. Each Boolean override logs and returns
 * the superclass result to the SDK.
 */
package com.zalvebex.youyou.ad.video

import android.app.Activity
import android.text.TextUtils
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.CoralVideoListener
import com.tz.sdk.core.ad.ADError
import com.tz.sdk.core.ad.ADSource
import com.tz.sdk.core.ad.ADType
import com.tz.sdk.core.loader.ADLoader
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder
import com.zalvebex.youyou.ad.video.base.VideoAdListener
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.utils.MD5
import com.zalvebex.youyou.utils.LogUtils
import shared.lib.core.util.json.JsonUtil
import net.grandcentrix.tray.AppPreferences

/**
 * Coral 激励视频处理类
 */
class ShVideoAdManager private constructor(activity: Activity) : AdParamsBuilder() {

    /**
     * Set in init, so it is ready before any call to buildExtras.
     */
    private lateinit var prefs: AppPreferences

    /**
     * Reset per load and cleared on the first click, so event "4" is reported at most once per
     * load.
     */
    private var firstClick = true

    init {
        initPrefs(activity)
    }

    /**
     * 广告回调
     */
    var callback: VideoAdListener? = null

    companion object {
        private var instance: ShVideoAdManager? = null
        /**
         * Creates the instance on the first call. The activity passed on later calls is ignored,
         * because prefs were opened from the first one.
         */
        fun obtain(activity: Activity): ShVideoAdManager? {
            if (instance == null) {
                instance = ShVideoAdManager(activity)
            }
            return instance
        }
    }

    /**
     * Builds the map that loadRewardVideo serializes into login_key.
     */
    private fun buildExtras(coin: Int, carrierType: String, extraId: String?): HashMap<String, Any?> {
        val extras: HashMap<String, Any?> = HashMap()
        // tid changes on every call, because the current time in milliseconds is joined with the
        // user id before hashing. For example, time 1234 and user id "42" give "123442", whose MD5
        // becomes tid.
        val accountId: String = System.currentTimeMillis().toString() + UserManager.getInstance().userID
        val hashAccountId: String = MD5.GetMD5Code(accountId)
        // Reads the IP string stored under "csj_vedio_appip", or an empty string when it is
        // absent.
        val ownIp: String = prefs.getString("csj_vedio_appip", "")!!
        // By carrier type: OFFLINE_DOUBLE adds turntableKey and offline_income; HOMEWATER adds
        // waterCoin; CHALLENGE_CARD and CHALLENGE_TURN add only turntableKey; CHALLENGE_VEDIO adds
        // coin; any other type adds nothing.
        when (carrierType) {
            "OFFLINE_DOUBLE" -> {
                // TextUtils.isEmpty covers both null and "", so the !! below only runs on a
                // non-null extraId.
                if (TextUtils.isEmpty(extraId)) {
                    extras["turntableKey"] = ""
                } else {
                    extras["turntableKey"] = extraId!!
                }
                extras["offline_income"] = coin
            }
            "HOMEWATER" -> extras["waterCoin"] = coin
            "CHALLENGE_CARD", "CHALLENGE_TURN" -> {
                if (TextUtils.isEmpty(extraId)) {
                    extras["turntableKey"] = ""
                } else {
                    extras["turntableKey"] = extraId!!
                }
            }
            "CHALLENGE_VEDIO" -> extras["coin"] = coin
            else -> {
            }
        }
        // These four keys are written for every carrier type, after the type-specific ones.
        extras["tid"] = hashAccountId
        extras["ip"] = ownIp
        extras["carrierType"] = carrierType
        extras["adtype"] = "VEDIO"
        return extras
    }

    /**
     * 初始化shared
     */
    private fun initPrefs(activity: Activity) {
        prefs = AppPreferences(activity)
    }

    /**
     * 加载激励视频广告
     */
    fun loadRewardVideo(activity: Activity, coin: Int, carrierType: String, extraId: String?) {
        // Asks for one Coral reward video. The extras are built here, so tid and ip are fresh for
        // each load.
        firstClick = true
        ADLoader(activity)
                .get(ADType.REWARD_VIDEO)
                .from(ADSource.CORAL)
                .reward(true)
                .count(1)
                .with(object : HashMap<String, Any>() {
                    // An anonymous HashMap subclass is filled in its init block. task_type is sent
                    // as 104, account_id as the raw user id, and login_key as the JSON of
                    // buildExtras.
                    init {
                        put("task_type", 104)
                        put("account_id", UserManager.getInstance().userID)
                        put("login_key", JsonUtil.toJson(buildExtras(coin, carrierType, extraId)))
                    }
                })
                .load(object : CoralVideoListener() {
                    // A click calls reportClickAdEvent only when AppConfig.clickReportEnabled is
                    // true, and adds event "4" only on the first click since the last load. The
                    // callback is told on every click.
                    override fun onAdClicked(ad: CoralAD?): Boolean {
                        //  广告被点击
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onADClick")
                        if (AppConfig.clickReportEnabled) {
                            StatsManager.getInstance().reportClickAdEvent()
                        }

                        if (firstClick) {
                            StatsManager.getInstance().reportAdEvent("CORAL", "4", "", "")
                            firstClick = false
                        }

                        callback?.onAdClicked()
                        return super.onAdClicked(ad)
                    }

                    override fun onVideoFinished(ad: CoralAD?, extra: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onVideoFinished")
                        return super.onVideoFinished(ad, extra)
                    }

                    // A failure reports event "1" with the SDK's code and description, then tells
                    // the callback.
                    override fun onAdFailed(adError: ADError) {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAdFailed" + adError.description)

                        StatsManager.getInstance().reportAdEvent("CORAL", "1", adError.code.toString(), adError.description)
                        callback?.onAdFailed()
                    }

                    // Only logs; no show call or event report happens here.
                    override fun onAdLoaded(list: MutableList<CoralAD>?) {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAdLoaded")
                    }

                    // Close reports event "3" and calls onAdClosed. This class makes no
                    // reportVideoReward call, so coin values reach the SDK only inside login_key.
                    override fun onVideoClosed(ad: CoralAD?, extra: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onVideoClosed")
                        StatsManager.getInstance().reportAdEvent("CORAL", "3", "", "")
                        callback?.onAdClosed()
                        return super.onVideoClosed(ad, extra)
                    }

                    // The install, activation and download callbacks only log and defer to the
                    // superclass.
                    override fun onAppInstalled(ad: CoralAD?, extra: String?, extra2: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAppInstalled")
                        return super.onAppInstalled(ad, extra, extra2)
                    }

                    override fun onAppActivated(ad: CoralAD?, extra: String?, extra2: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAppActivated")
                        return super.onAppActivated(ad, extra, extra2)
                    }

                    override fun onAppDownloading(ad: CoralAD?, extra: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAppDownloading")
                        return super.onAppDownloading(ad, extra)
                    }

                    override fun onAppDownloaded(ad: CoralAD?, extra: String?, extra2: String?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAppDownloaded")
                        return super.onAppDownloaded(ad, extra, extra2)
                    }

                    // Event "0" is reported when the ad is shown.
                    override fun onAdShow(ad: CoralAD?): Boolean {
                        LogUtils.debug(ShVideoAdLogTag.getTag(), "onAdShow")
                        StatsManager.getInstance().reportAdEvent("CORAL", "0", "", "")
                        return super.onAdShow(ad)
                    }
                })
    }

}
