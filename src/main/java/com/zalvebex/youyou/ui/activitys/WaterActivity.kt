/*
 * Drives a water check-in screen in which WaterPresenter supplies a WaterBean that showWaterData
 * renders into a WaterView. A preloaded ad is placed in a frame on every resume, and fresh data is
 * requested at the same time. Besides progress and button state, the view runs a countdown until
 * the next allowed check-in. That countdown is closed before each restart, in onPause and in
 * onDestroy, and is started again from reloaded data after resuming. Tapping position 0 requests
 * the reward, which returns through openAwardWithCoin.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.presentation.view.WaterMvpView
import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.mvp.model.WaterBean
import com.zalvebex.youyou.presenter.WaterPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.WaterView

class WaterActivity : BaseActivity(), View.OnClickListener, WaterView.WaterViewListener, WaterMvpView {
    /**
     * Lazily created on first access in initViews; the same instance is detached in onDestroy.
     */
    private val waterPresenter by lazy { WaterPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_water
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun initViews() {
        waterPresenter.attachView(this)
        initListeners()
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivWaterBack).setOnClickListener(this)
        findViewById<WaterView>(R.id.wvWater).setWaterViewListener(this)
    }

    /**
     * Moves the shared preloaded ad view into the frame after emptying it; failures are printed
     * rather than thrown.
     */
    private fun loadAd(){
        try {
            if (AdPreloader.getInstance().layout != null&&findViewById<FrameLayout>(R.id.flWaterAd)!=null) {
                findViewById<FrameLayout>(R.id.flWaterAd).removeAllViews()
                findViewById<FrameLayout>(R.id.flWaterAd).addView(AdPreloader.getInstance().layout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWaterBack -> {
                finish()
            }
        }
    }

    /**
     * Stops the view's animation and countdown and empties the ad frame before detaching the
     * presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<WaterView>(R.id.wvWater) != null)
            findViewById<WaterView>(R.id.wvWater).destoryAnim()
        if (findViewById<WaterView>(R.id.wvWater) != null)
            findViewById<WaterView>(R.id.wvWater).closeWaterViewTime()
        if(findViewById<FrameLayout>(R.id.flWaterAd)!=null)
        findViewById<FrameLayout>(R.id.flWaterAd).removeAllViews()
        waterPresenter.detachView()
    }

    override fun showWaterData(waterBean: WaterBean) {
        // The maximum is set before the current value; for example, complete 3 with canGetCoinMax
        // 8 draws 3 of 8.
        findViewById<WaterView>(R.id.wvWater).setWaterMaxProgress(waterBean.canGetCoinMax)
        findViewById<WaterView>(R.id.wvWater).setWaterProgress(waterBean.complete, waterBean.canGetCoinMax)
        if (waterBean.isStatus) {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnEnable()
        } else {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnNone()
        }
        // A positive nextClickTime means a wait remains, so the check-in label is shown and any
        // earlier countdown is closed before a new one starts; zero or less shows the claim label
        // and hides the timer.
        if (waterBean.nextClickTime > 0) {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnText("喝水打卡")
            findViewById<WaterView>(R.id.wvWater).closeWaterViewTime()
            findViewById<WaterView>(R.id.wvWater).setWaterViewTime(this, waterBean.nextClickTime)
        } else {
            findViewById<WaterView>(R.id.wvWater).setTvDrinkBtnText("喝水领金币")
            findViewById<WaterView>(R.id.wvWater).setWaterViewTimeGone()
        }
    }

    override fun onResume() {
        super.onResume()
        loadAd()
        waterPresenter.loadWaterData()
    }

    /**
     * Only position 0 triggers a reward request, but every tap preloads the next WATER ad.
     */
    override fun clickWater(pos: Int, waterCoinStr: String) {
        if (pos == 0) {
            waterPresenter.waterRequestStepCoin()
        }
        AdPreloader.getInstance().preload(AdCodeIds.WATER)
    }

    /**
     * Presenter callback that opens AwardActivity with the coin and the HOMEWATER carrier type.
     */
    override fun openAwardWithCoin(coin: Int) {
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", coin)
        bundle.putString("main_carrier_type", "HOMEWATER")
        openActivity(AwardActivity::class.java, bundle)
    }

    /**
     * Stops the countdown while paused; onResume reloads the data, and showWaterData restarts the
     * countdown if a wait remains.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<WaterView>(R.id.wvWater) != null)
            findViewById<WaterView>(R.id.wvWater).closeWaterViewTime()
    }
}
