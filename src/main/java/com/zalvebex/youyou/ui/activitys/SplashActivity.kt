/*
 * Acts as a launcher splash. When it is the task root and the privacy agreement is accepted, it
 * preloads little videos, runs a one-second animation on splash_root, then opens GuideActivity or
 * MainActivity and finishes. The animation serves only as a timer: navigateNext runs from its end
 * callback, and onDestroy cancels both animations and clears that listener.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.KeyEvent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.PrivacyManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.yilan.sdk.ui.little.YLLittleVideoFragment
import net.grandcentrix.tray.AppPreferences

class SplashActivity : BaseActivity() {

  override fun isToolbarVisible() = false

  override fun isFullscreen() = true

  override fun getLayoutId(): Int = R.layout.activity_splash

  private val preferences by lazy { AppPreferences(activityContext) }

  private val alphaAnimation: AlphaAnimation by lazy { AlphaAnimation(1.0f, 1.0f) }

  private val animationSet: AnimationSet by lazy { AnimationSet(true) }

  override fun onDestroy() {
    super.onDestroy()
    alphaAnimation.cancel()
    animationSet.cancel()
    animationSet.setAnimationListener(null)
  }

  /**
   * 返回键处理，拦截返回键
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    return if (keyCode == KeyEvent.KEYCODE_BACK) {
      // 直接消费返回键
      true
    } else {
      super.onKeyDown(keyCode, event)
    }
  }

  override fun initData() {
    // A splash started on top of an existing task closes at once instead of running the flow
    // again.
    if (!isTaskRoot) {
      finish()
      return
    }
    startSplashFlow()
  }

  /**
   * 闪屏页主流程：
   * 初始化检测 → 预加载 → 启动动画
   */
  private fun startSplashFlow() {
    // 检查用户是否已同意隐私协议
    if (!PrivacyManager.getInstance().isAgreed()) {
      // 用户未同意隐私协议，直接关闭页面
      this.finish()
      // Without agreement the page just finishes; nothing is preloaded and no next page is opened.
      return
    }
    // 预加载小视频，然后播放动画
    YLLittleVideoFragment.preloadVideo()
    startSplashAnimation()
  }

  /**
   * 启动渐显动画，动画结束后跳转到下一页（GuideActivity 或 MainActivity）
   */
  private fun startSplashAnimation() {
    // Alpha runs from 1.0 to 1.0, so nothing visibly fades; the 1000 ms duration only decides when
    // onAnimationEnd, and with it navigateNext, fires.
    alphaAnimation.duration = 1000
    alphaAnimation.fillAfter = true
    animationSet.addAnimation(alphaAnimation)
    findViewById<ConstraintLayout>(R.id.splash_root).startAnimation(animationSet)
    animationSet.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        navigateNext()
      }

      override fun onAnimationRepeat(animation: Animation) {}

      override fun onAnimationStart(animation: Animation) {}
    })
  }

  /**
   * 根据版本号判断用户是否首次进入：
   * - 首次进入 → 跳转到 GuideActivity（新手引导）
   * - 非首次进入 → 跳转到 MainActivity（主页）
   */
  private fun navigateNext() {
    val versionCode = preferences.getInt("custom_version", 0)
    // The first-enter flag is keyed by the stored version: custom_version 12 reads
    // "isfirstenter12", and with nothing stored the key is "isfirstenter0". A missing flag
    // defaults to true and picks GuideActivity.
    val isFirstEnter = preferences.getBoolean("isfirstenter$versionCode", true)
    openActivity(if (isFirstEnter) GuideActivity::class.java else MainActivity::class.java)
    finish()
  }
}
