/*
 * Shows the meal subsidy screen. On each resume it puts the preloaded ad layout into flSubsidykAd
 * and asks MealPresenter for meal data, which comes back through renderMeal. renderMeal keeps the
 * two coin amounts and the video flag in fields, and clickWater later reads them to fill the
 * Bundle it sends to AwardActivity. The presenter is attached in initViews and detached in
 * onDestroy, so loadMeal is only called while it is attached.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View

import com.zalvebex.youyou.R
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.presenter.MealPresenter
import com.zalvebex.youyou.presentation.view.FoodSubsidyView
import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.mvp.model.MealBean
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.MealView
import com.zalvebex.youyou.ui.widgets.StepView

import kotlinx.android.synthetic.main.activity_food_subsidy.*

/**
 * 吃饭红包页面
 */
class FoodSubsidyActivity : BaseActivity(), View.OnClickListener,
    FoodSubsidyView, StepView.StepViewListener, MealView.MealViewListener {

    private val mFoodSubsidyPresenter by lazy { MealPresenter() }

    // These coin values and the video flag are copied from the last MealBean. Until renderMeal
    // runs they stay at 0 and false, so a click before data arrives opens AwardActivity with 0
    // coins or with the not-allowed carrier type.
    private var mVedioCoin = 0
    private var mButtonCoin = 0
    private var mCanClickVedio = false

    override fun getLayoutId(): Int {
        return R.layout.activity_food_subsidy
    }

    override fun initViews() {
        mFoodSubsidyPresenter.attachView(this)

        inflateListeners()
    }

    private fun inflateListeners() {
        ivWalkBack.setOnClickListener(this)
        svWalk.setMealViewListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivWalkBack -> {
                finish()
            }
        }
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun renderMeal(data: MealBean) {
        // Resets svWalk before the new data is applied, because renderMeal runs again after every
        // onResume.
        svWalk.setThreeBtnGone()
        mVedioCoin = data.vedioCoin
        mButtonCoin = data.buttonCoin
        mCanClickVedio = data.isCanClickVedio
        val vedioCount = data.vedioCount
        // Slots are numbered from 1. A vedioCount of 3 calls setWaterTextviewLayout with 1, 2 and
        // 3, and a count of 0 or less makes no call.
        for (i in 0 until vedioCount) {
            svWalk.setWaterTextviewLayout(i + 1, 0)
        }

        if (data.isCanClickButton) {
            svWalk.setTvDrinkBtnEnable()
        } else {
            svWalk.setTvDrinkBtnNone()
        }
        svWalk.setTvDrinkBtnText(data.buttonMsg)
    }

    override fun clickWater(clickVideo: Int, waterCoin: String) {

        // A clickVideo of 0 means the main button and pays mButtonCoin. Any other value is a video
        // slot, which is paid with mVedioCoin only while mCanClickVedio is set, and that slot's
        // animation is then cancelled.
        if (clickVideo == 0) {
            val msg = Bundle()
            msg.putInt("main_cur_coin", mButtonCoin)
            msg.putString("main_carrier_type", "EATMEAL")
            openActivity(
                AwardActivity::class.java,
                msg
            )
        } else {
            if (mCanClickVedio) {
                val msg = Bundle()
                msg.putInt("main_cur_coin", mVedioCoin)
                msg.putString("main_carrier_type", "EATMEAL_SUBSIDY")
                openActivity(
                    AwardActivity::class.java,
                    msg
                )
                svWalk.setCancelAnim(clickVideo)
            } else {
                val msg = Bundle()
                msg.putString("main_carrier_type", "EATMEAL_SUBSIDY_NOT")
                openActivity(
                    AwardActivity::class.java,
                    msg
                )
            }
        }

        // Runs on every branch, after AwardActivity has been opened.
        AdPreloader.getInstance().preload(AdCodeIds.N_VEDIO_CODE_ID)
    }

    /**
     * 加载广告
     */
    private fun loadCarrierAd() {
        try {
            val preloader = AdPreloader.getInstance()
            // Clearing the container first stops repeated resumes from stacking copies. If the
            // shared layout already has another parent, addView throws, and the catch only logs
            // it.
            if (preloader.layout != null && flSubsidykAd != null) {
                flSubsidykAd.removeAllViews()
                flSubsidykAd.addView(AdPreloader.getInstance().layout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        //关闭动画
        if (svWalk != null) {
            svWalk.destoryAnim()
        }
        if (flSubsidykAd != null) {
            flSubsidykAd.removeAllViews()
        }
        mFoodSubsidyPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        loadCarrierAd()
        mFoodSubsidyPresenter.loadMeal()
    }
}
