/*
 * Serves as a launcher splash that shows a SplashAD and then routes the user onward instead of
 * only closing. initData continues only for the task root, records startup and launch stats, and
 * then startSplashFlow either broadcasts an exit when the privacy agreement is not accepted or
 * preloads little videos and fetches the ad. Dismissal goes through finishOnAdDone and the canJump
 * handshake with onPause and onResume, so the next page opens only while this one is in the
 * foreground. A load failure or setup exception calls navigateNext directly; a failure does so
 * after a delay measured from fetchStartTime.
 */
package com.zalvebex.youyou.ui.activitys

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.config.PrivacyManager
import com.zalvebex.youyou.manager.AdIdManager
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.utils.LogUtils
import com.yilan.sdk.ui.little.YLLittleVideoFragment
import common.util.android.meta.MetaDataUtils
import net.grandcentrix.tray.AppPreferences

/**
 * 广点通开屏广告
 */
class SplashYlhActivity : BaseActivity(), SplashADListener {

    private var splashAD: SplashAD? = null
    private var splashContainer: ViewGroup? = null
    private var skipView: TextView? = null
    /**
     * canJump works as a handshake flag. onResume sets it true and onPause clears it, so true
     * means the page has come back to the front since it last paused.
     */
    private var canJump: Boolean = false

    /** 广告加载失败后最少等待的时长（毫秒） */
    private val timeoutMillis: Int = 3000

    /** 记录开屏广告开始拉取的时间，用于计算超时剩余时间 */
    private var fetchStartTime: Long = 0L

    /** Handler，用于延时执行跳转逻辑 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 应用配置存储 */
    private val preferences by lazy { AppPreferences(activityContext) }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash_ylh
    }

    override fun onADClicked() {

    }

    override fun onADDismissed() {
        // A dismissal while paused only sets canJump; the next onResume then navigates.
        finishOnAdDone()
    }

    override fun onADExposure() {

    }

    /**
     * 广告加载完成回调
     */
    override fun onADLoaded(expireTimestamp: Long) {

    }

    override fun onADPresent() {

    }

    override fun onADTick(millisUntilTickFinshed: Long) {
        skipView?.text = String.format("点击跳过 %d", Math.round(millisUntilTickFinshed / 1000f))
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除 Handler 中所有延时任务，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onNoAD(error: AdError) {
        LogUtils.debug("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.errorCode, error.errorMsg))

        val elapsed = System.currentTimeMillis() - fetchStartTime
        // The next page opens no sooner than timeoutMillis after the fetch started: a failure at
        // 500 ms waits 2500 ms more, and one at 3500 ms waits 0.
        val remainingMs = if (elapsed > timeoutMillis) 0L else timeoutMillis - elapsed
        mainHandler.postDelayed({ navigateNext() }, remainingMs)
    }

    /**
     * 暂停时重置跳转标记，回到页面后再决定是否跳转
     */
    override fun onPause() {
        super.onPause()
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        // This is true only when finishOnAdDone ran while the page was paused, so coming back to
        // the page completes the pending navigation.
        if (canJump) {
            finishOnAdDone()
        }

        canJump = true
    }

    override fun initData() {
        // A splash that is not its task's root closes at once, before any stats are tracked or an
        // ad is fetched.
        if (!isTaskRoot) {
            finish()
            return
        }
        StatsManager.getInstance().trackStartup()
        StatsManager.getInstance().trackLaunch()
        startSplashFlow()
    }

    /**
     * 闪屏页主流程：
     * 检测隐私协议 → 预加载 → 拉取开屏广告
     */
    private fun startSplashFlow() {
        // 检查用户是否已同意隐私协议
        if (!PrivacyManager.getInstance().isAgreed()) {
            // Without agreement an exit broadcast is sent instead of a local finish; nothing is
            // preloaded or fetched.
            baseApplication.sendExitBroadcast()
            return
        }
        YLLittleVideoFragment.preloadVideo()
        try {
            splashContainer = findViewById(R.id.splash_container)
            fetchAndShowAd(
                this@SplashYlhActivity,
                splashContainer!!,
                skipView,
                AdIdManager.instance.getSplashAdId(),
                this@SplashYlhActivity,
                0
            )
        } catch (e: Exception) {
            // Any exception while finding the container or starting the fetch navigates straight
            // on, with no ad and no delay.
            navigateNext()
        }
    }

    /**
     * 拉取并展示开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的容器
     * @param skipContainer 自定义的跳过按钮
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private fun fetchAndShowAd(
        activity: Activity, adContainer: ViewGroup, skipContainer: View?,
        posId: String, adListener: SplashADListener, fetchDelay: Int
    ) {
        // The time is recorded before the SDK object is built, so onNoAD measures from the start
        // of the whole fetch.
        fetchStartTime = System.currentTimeMillis()
        splashAD = SplashAD(activity, skipContainer, posId, adListener, fetchDelay)
        splashAD!!.fetchAndShowIn(adContainer)
    }

    /**
     * 广告关闭时：可以跳转则跳转并关闭页面，否则标记为可跳转
     */
    private fun finishOnAdDone() {
        // navigateNext can return after opening WxLoginActivity without finishing, so the finish()
        // that follows it here closes the splash on this path as well.
        if (canJump) {
            // 跳转到下一页
            navigateNext()

            // 当前开屏页面完成，所以销毁掉
            finish()
        } else {
            canJump = true
        }
    }

    /**
     * 根据版本号判断用户是否首次进入：
     * - 首次进入 → 跳转到 GuideActivity（新手引导）
     * - 非首次进入 → 根据渠道判断是否需要微信登录
     */
    private fun navigateNext() {
        val versionCode = preferences.getInt("custom_version", 0)
        val isFirstEnter = preferences.getBoolean("isfirstenter$versionCode", true)
        // The first-enter check comes first: with no "isfirstenter<version>" flag stored, the user
        // sees GuideActivity whatever the channel or login state.
        val targetClass: Class<*> = if (isFirstEnter) {
            GuideActivity::class.java
        } else if (TextUtils.equals(MetaDataUtils.getMetaData(ZalvebexApplication.getInstance(), "CHANNEL_NAME"), "share_youyou") && !UserManager.getInstance().isLogin) {
            // This branch applies when the CHANNEL_NAME manifest meta-data equals "share_youyou"
            // and no user is logged in. It opens WxLoginActivity and returns before the shared
            // openActivity and finish calls below.
            openActivity(WxLoginActivity::class.java)
            return
        } else {
            MainActivity::class.java
        }
        openActivity(targetClass)
        finish()
    }
}
