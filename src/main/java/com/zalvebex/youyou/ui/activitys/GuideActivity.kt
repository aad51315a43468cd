/*
 * Shows a four-image introduction in a ViewPager, with a dot indicator that follows the current
 * page and a start button that fades in only on the last page. Pressing the button records in
 * AppPreferences that the guide has been seen for the stored custom_version. It then routes by the
 * CHANNEL_NAME metadata and the login state to WxLoginActivity or MainActivity. onDestroy cancels
 * the fade and removes the page listener.
 */
package com.zalvebex.youyou.ui.activitys

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.ViewPagerAdapter

import common.util.android.meta.MetaDataUtils

import kotlinx.android.synthetic.main.activity_guide.*

import net.grandcentrix.tray.AppPreferences

/**
 * 引导页
 */
class GuideActivity : BaseActivity() {

    private val animatorSet by lazy { AnimatorSet() }
    private val pageViews = arrayListOf<View>()
    /**
     * One guide page is built for each entry here, so adding a drawable adds a page and moves the
     * point where the start button appears.
     */
    private val guideImages = intArrayOf(
        R.mipmap.bg_guide1, R.mipmap.bg_guide2,
        R.mipmap.bg_guide3, R.mipmap.bg_guide4
    )

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initViews() {

        initPages()

        btn_guide_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //保存已经进入到首页标识
                enterMainScreen()
            }
        })
    }

    /**
     * 初始化ViewPage数据
     */
    private fun initPages() {
        // Cleared first so that a repeated call does not append a second set of pages.
        pageViews.clear()

        val imageLen = guideImages.size
        for (i in 0 until imageLen) {
            val view = ImageView(this@GuideActivity)

            view.setBackgroundResource(guideImages[i])

            pageViews.add(view)
        }

        val pagerAdapter = ViewPagerAdapter(pageViews)

        vp_guide_viewpager.adapter = pagerAdapter
        vp_guide_viewpager.setOnPageChangeListener(pageChangeListener)

    }

    /**
     * ViewPage页面切换监听事件
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // 设置小点选中状态
            pageIndicatorView.setSelection(position)
            // With four images the last index is 3. Selecting page 3 fades the button from alpha 0
            // to 1 over 1500 ms, and any other page hides it while keeping its layout space.
            if (position == pageViews.size - 1) {
                val start = ObjectAnimator.ofFloat(
                    btn_guide_start, "alpha",
                    0f, 1f
                )
                start.repeatCount = 0
                animatorSet.play(start)
                animatorSet.duration = 1500
                animatorSet.start()
                btn_guide_start.visibility = View.VISIBLE
            } else {
                btn_guide_start.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 进入首页或登录页
     */
    private fun enterMainScreen() {

        val preferences = AppPreferences(ZalvebexApplication.getInstance())
        // The key includes the stored custom_version, defaulting to 0 when none is stored. For
        // example, it becomes isfirstenter2 when custom_version is 2, so each version value gets
        // its own flag.
        preferences.put("isfirstenter" + preferences.getInt("custom_version", 0), false)

        val channelStr = MetaDataUtils.getMetaData(ZalvebexApplication.getInstance(), "CHANNEL_NAME")

        if (TextUtils.equals(channelStr, "share_youyou")) {
            // On the share_youyou channel, a user who is not logged in goes to WxLoginActivity and
            // this screen stays open underneath. Every other path opens MainActivity and finishes
            // the guide.
            if (!UserManager.getInstance().isLogin) {
                openActivity(WxLoginActivity::class.java)
            } else {
                openActivity(MainActivity::class.java)
                finish()
            }
        } else {
            openActivity(MainActivity::class.java)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animatorSet.cancel()
        vp_guide_viewpager.setOnPageChangeListener(null)
    }
}
