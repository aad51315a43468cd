/*
 * Shows a step-walking reward screen built from a StepView driven by WalkPresenter, plus a
 * preloaded ad banner. initViews attaches the presenter and registers the listeners. Each onResume
 * reinserts the ad and requests fresh walk data, which comes back through showWalkData to redraw
 * the bubbles, progress and main button. A tap either asks the presenter for the step reward or
 * opens AwardActivity with the stored bubble coin, and every tap preloads the next WALK ad.
 * onDestroy stops the animation, clears the ad and detaches the presenter.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.presentation.view.WalkView
import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.mvp.model.WalkBean
import com.zalvebex.youyou.presenter.WalkPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.StepView

class WalkActivity : BaseActivity(), View.OnClickListener, WalkView, StepView.StepViewListener {
    /**
     * Lazily created on first access in initViews, so the same instance is attached there and
     * detached in onDestroy.
     */
    private val walkPresenter by lazy { WalkPresenter() }
    /**
     * Coin value for bubble taps, copied from the last WalkBean; it stays 0 if a bubble is tapped
     * before any data arrives.
     */
    private var bubbleCoin = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_walk
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun initViews() {
        walkPresenter.attachView(this)
        initListeners()
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivWalkBack).setOnClickListener(this)
        findViewById<StepView>(R.id.svWalk).setStepViewListener(this)
    }

    /**
     * The shared preloaded ad view is moved into this frame after emptying it; any exception is
     * printed instead of crashing the screen.
     */
    private fun loadAd() {
        try {
            if (AdPreloader.getInstance().layout != null && findViewById<FrameLayout>(R.id.flWalkAd) != null) {
                findViewById<FrameLayout>(R.id.flWalkAd).removeAllViews()
                findViewById<FrameLayout>(R.id.flWalkAd).addView(AdPreloader.getInstance().layout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWalkBack -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<StepView>(R.id.svWalk) != null)
            findViewById<StepView>(R.id.svWalk).destoryAnim()
        if (findViewById<FrameLayout>(R.id.flWalkAd) != null)
            findViewById<FrameLayout>(R.id.flWalkAd).removeAllViews()
        walkPresenter.detachView()
    }

    /**
     * Called back by the presenter after a reward request; the coin and the WALK carrier type
     * travel to AwardActivity as extras.
     */
    override fun openAwardWithCoin(coin: Int) {
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", coin)
        bundle.putString("main_carrier_type", "WALK")
        openActivity(AwardActivity::class.java, bundle)
    }

    override fun showWalkData(walkBean: WalkBean) {
        findViewById<StepView>(R.id.svWalk).setThreeBtnGone()//隐藏3个气泡按钮
        bubbleCoin = walkBean.bubbleCoin
        val bubbleCount = walkBean.bubbleCount
        // Bubbles are laid out at positions 1 to bubbleCount; for example, a count of 2 fills
        // positions 1 and 2 after all of them were hidden above.
        for (i in 0 until bubbleCount) {
            findViewById<StepView>(R.id.svWalk).setWaterTextviewLayout(i + 1, 0)
        }
        //设置进度条(参数1:当前进度值,参数2:最大进度值)
        findViewById<StepView>(R.id.svWalk).setWaterMaxProgress(walkBean.maxWalk)
        findViewById<StepView>(R.id.svWalk).setWaterProgress(walkBean.walk, walkBean.maxWalk)
        // isWalk only switches the main button between enabled and unavailable; its label comes
        // from walkText in both cases.
        if (walkBean.isWalk) {
            findViewById<StepView>(R.id.svWalk).setTvDrinkBtnEnable()
        } else {
            findViewById<StepView>(R.id.svWalk).setTvDrinkBtnNone()
        }
        findViewById<StepView>(R.id.svWalk).setTvDrinkBtnText(walkBean.walkText)
    }

    override fun onResume() {
        super.onResume()
        loadAd()
        walkPresenter.loadWalkData()
    }

    override fun clickWater(pos: Int, waterCoinStr: String) {
        // Position 0 asks the presenter for the step reward, whose result returns through
        // openAwardWithCoin; any other position opens AwardActivity directly with bubbleCoin and
        // the WALK_BUBBLE type.
        if (pos == 0) {
            walkPresenter.walkRequestStepCoin()
        } else {
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", bubbleCoin)
            bundle.putString("main_carrier_type", "WALK_BUBBLE")
            openActivity(AwardActivity::class.java, bundle)
        }
        AdPreloader.getInstance().preload(AdCodeIds.WALK)
    }
}
