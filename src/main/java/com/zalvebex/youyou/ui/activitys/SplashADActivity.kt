/*
 * Fetches a full-screen splash ad into the splash_container view and finishes the activity when
 * the ad is done; it does not open another page. initData checks the network and starts the fetch,
 * and the SplashAD SDK then drives the page through the SplashADListener callbacks implemented
 * here. Dismissal goes through finishOnAdDone, which shares canJump with onPause and onResume so
 * the page closes only while it is in the foreground. A failed load closes the page through
 * mainHandler after a delay measured from fetchStartTime, and onDestroy drops that pending task.
 */
package com.zalvebex.youyou.ui.activitys

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.zalvebex.library.net.netstatus.NetUtils
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.AdIdManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity

/**
 * 广点通开屏广告
 */
class SplashADActivity : BaseActivity(), SplashADListener {

    private var splashAD: SplashAD? = null
    private var splashContainer: ViewGroup? = null
    private var skipView: TextView? = null
    /**
     * canJump works as a handshake flag. onResume sets it true and onPause clears it, so true
     * means the page has come back to the front since it last paused.
     */
    private var canJump: Boolean = false

    /** 记录开屏广告开始拉取的时间，用于计算超时剩余时间 */
    private var fetchStartTime: Long = 0L

    /** 广告加载失败后最少等待的时长（毫秒） */
    private val timeoutMillis: Int = 3000

    /** Handler，用于延时执行关闭逻辑 */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash_ylh
    }

    override fun onADClicked() {
        // The click URL is read from the ad's ext map when that map exists; otherwise an empty
        // string is logged.
        Log.i("AD_DEMO", "SplashADClicked clickUrl: ${if (splashAD!!.ext != null) splashAD!!.ext["clickUrl"] else ""}")
    }

    override fun onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed")
        // If the ad ends while the page is paused, for example after a click opened another
        // screen, canJump is false, so this only sets it true and the close waits for the next
        // onResume.
        finishOnAdDone()
    }

    override fun onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure")
    }

    /**
     * 广告加载完成回调
     */
    override fun onADLoaded(expireTimestamp: Long) {
        Log.i("AD_DEMO", "SplashADFetch expireTimestamp: $expireTimestamp, " + "eCPMLevel = ${splashAD!!.ecpmLevel}")
    }

    override fun onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent")
    }

    override fun onADTick(millisUntilTickFinshed: Long) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilTickFinshed + "ms")
        skipView?.text = String.format("点击跳过 %d", Math.round(millisUntilTickFinshed / 1000f))
    }

    override fun initData() {

        // Without a network no fetch is attempted and the page closes at once.
        if (!NetUtils.isNetworkAvailable(activityContext)) {
            finish()
            return
        }

        try {
            // 广告展示区域
            splashContainer = findViewById<ViewGroup>(R.id.splash_container)

            fetchAndShowAd(
                this@SplashADActivity,
                splashContainer!!,
                skipView,
                AdIdManager.instance.getSplashAdId(),
                this,
                0
            )
        } catch (e: Exception) {
            // Any exception while finding the container or building and starting the SplashAD
            // closes the page at once, including a failed non-null assertion on the container.
            finishSplash()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除 Handler 中所有延时任务，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed, so the user cannot leave the splash with the back key; other keys keep
        // their default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onNoAD(error: AdError) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.errorCode, error.errorMsg))

        // 广告加载失败时，按总超时时间的剩余值延迟关闭，避免立即关闭
        val elapsed = System.currentTimeMillis() - fetchStartTime
        // This keeps the page up for at least timeoutMillis in total from the fetch start. A
        // failure 1200 ms in gives elapsed 1200 and a delay of 1800, so the page closes at 3000
        // ms. A failure after 4000 ms gives a delay of 0.
        val remainingMs = if (elapsed > timeoutMillis) 0L else timeoutMillis - elapsed
        mainHandler.postDelayed({ finishSplash() }, remainingMs)
    }

    /**
     * 暂停时重置跳转标记，回到页面后再决定是否关闭
     */
    override fun onPause() {
        super.onPause()
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        // This is true only if finishOnAdDone set it while the page was paused, meaning the ad
        // ended in the background, so the page finishes now. After a plain pause it is still false
        // from onPause and is only set true below.
        if (canJump) {
            finishOnAdDone()
        }

        canJump = true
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
        activity: Activity, adContainer: ViewGroup, skipContainer: View?, posId: String,
        adListener: SplashADListener, fetchDelay: Int
    ) {
        // The time is taken before the SDK object is built, so elapsed time in onNoAD covers the
        // whole fetch.
        fetchStartTime = System.currentTimeMillis()
        splashAD = SplashAD(activity, skipContainer, posId, adListener, fetchDelay)
        splashAD!!.fetchAndShowIn(adContainer)
    }

    /**
     * 广告关闭时：可以跳转则关闭页面，否则标记为可跳转
     */
    private fun finishOnAdDone() {
        if (canJump) {
            finishSplash()
        } else {
            canJump = true
        }
    }

    /**
     * 关闭开屏页面
     */
    private fun finishSplash() {
        finish()
    }
}
