/*
 * Loads a splash ad through a TTAdNative from AdLoader, shows its view inside splash_container and
 * finishes the activity when the ad is over. Load errors, timeouts and a null ad close the page at
 * once. Skip and time-over go through finishOrDefer, where isPaused and pendingFinish, kept by
 * onPause and onResume, let the close wait while the page is in the background and happen on the
 * next onResume.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.zalvebex.library.net.netstatus.NetUtils
import com.zalvebex.youyou.R
import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.manager.AdLoader
import com.zalvebex.youyou.ui.activitys.base.BaseActivity

/**
 * 穿山甲开屏广告
 */
class SplashCsjADActivity : BaseActivity() {

    private var splashContainer: ViewGroup? = null
    private var ttAdNative: TTAdNative? = null
    private var isPaused: Boolean = false
    private var pendingFinish: Boolean = false

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash_ylh
    }

    override fun initData() {

        // Without a network no ad is requested and the page closes at once.
        if (!NetUtils.isNetworkAvailable(activityContext)) {
            finish()
            return
        }

        try {
            // A missing container, or one that is not a ViewGroup, makes this cast throw, and the
            // catch turns that into finishing the page.
            splashContainer = findViewById<View>(R.id.splash_container) as ViewGroup
            ttAdNative = AdLoader().createAdNative(false)
            loadSplashAd()
        } catch (e: Exception) {
            finishSplash()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        // isPaused is cleared before finishOrDefer runs, so the deferred close now finishes the
        // page instead of being deferred again.
        isPaused = false
        if (pendingFinish) {
            finishOrDefer()
        }
    }

    /**
     * 加载开屏广告
     */
    private fun loadSplashAd() {
        val slot = AdSlot.Builder()
            .setCodeId(AdCodeIds.splashCodeId)
            .setImageAcceptedSize(1080, 1920)
            .build()
        // The trailing 3000 is the timeout handed to loadSplashAd; when it runs out the SDK calls
        // onTimeout, which closes the page.
        ttAdNative!!.loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                finishSplash()
            }

            override fun onTimeout() {
                finishSplash()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) {
                    finishSplash()
                    return
                }
                val view: View = ad.splashView

                if (splashContainer != null && !isFinishing) {
                    // Old children are cleared first so the container holds only this ad's view.
                    splashContainer!!.removeAllViews()
                    splashContainer!!.addView(view)
                } else {
                    // 容器不存在或页面正在关闭，直接关闭
                    finishSplash()
                }

                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}

                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onAdSkip() {
                        finishOrDefer()
                    }

                    override fun onAdTimeOver() {
                        finishOrDefer()
                    }
                })
            }
        }, 3000)
    }

    /**
     * 页面暂停时推迟到 onResume() 再关闭，否则直接关闭
     */
    private fun finishOrDefer() {
        // For example, if the ad's countdown ends while another screen covers this one, the close
        // waits until the user returns and onResume sees pendingFinish.
        if (isPaused) {
            pendingFinish = true
        } else {
            finishSplash()
        }
    }

    /**
     * 关闭开屏页面
     */
    private fun finishSplash() {
        finish()
    }
}
