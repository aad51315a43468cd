/*
 * Shows the morning check-in screen: on every resume it puts the preloaded feed ad into its
 * container and asks MorningClockPresenter for the check-in data. That data arrives in
 * showClockData, which sets the button state, the streak text and a two-column grid of reward
 * targets. Tapping the check-in button plays a rewarded video through the shared VideoAdManager,
 * with one retry on failure. On success, onRewardReceived looks up the target that matches the
 * current streak, opens AwardActivity with its coins and reports the ad source. targetList and
 * clockData are shared between the data callback and the reward step, so a reward uses whatever
 * data was last loaded.
 */
package com.zalvebex.youyou.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.presentation.view.MorningClockView2
import com.zalvebex.youyou.manager.AdCodeIds
import com.zalvebex.youyou.mvp.model.MorningClockBean
import com.zalvebex.youyou.mvp.model.VideoAdingBean
import com.zalvebex.youyou.presenter.MorningClockPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.MorningClockAdapter
import com.zalvebex.youyou.utils.SpanUtils

class MorningClockActivity : BaseActivity(), View.OnClickListener, MorningClockView2 {

    /**
     * Failed video attempts for the current tap; it decides between a retry and giving up.
     */
    private var failCount = 0
    /**
     * Set by showClockData and read by onRewardReceived to find the coins for the current streak.
     */
    private var targetList: List<MorningClockBean.MorningClockTargetBean>? = null
    private var clockData: MorningClockBean? = null
    private lateinit var videoAdingManager: VideoAdManager
    private lateinit var morningClockAdapter: MorningClockAdapter

    private val morningClockPresenter: MorningClockPresenter by lazy {
        MorningClockPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_morning_clock

    override fun isToolbarVisible(): Boolean = false

    override fun initViews() {
        videoAdingManager = VideoAdManager.getInstance(this)
        bindClickListeners()
        // Attaches the presenter that loadMorningClock and reportAdSource go through.
        morningClockPresenter.attachView(this)
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        findViewById<View>(R.id.ivMorningClockBack).setOnClickListener(this)
        findViewById<View>(R.id.tvMorningClockClick).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMorningClockBack -> finish()
            R.id.tvMorningClockClick -> {
                requestVideoAd()
                // 预加载广告
                AdPreloader.getInstance().preload(AdCodeIds.PRELOAD_EXPRESS_ID)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preloaded ad layout is one shared view, and a view can have only one parent, so it
        // is detached here to let another container add it.
        val frameLayout = findViewById<FrameLayout>(R.id.flMorningClockAd)
        frameLayout?.removeAllViews()
        // The ad manager is shared, so its listener would keep this screen alive.
        videoAdingManager.setListener(null)
        morningClockPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from AwardActivity, so the ad and the streak
        // are refreshed after a reward.
        showAdView()
        morningClockPresenter.loadMorningClock()
    }

    /**
     * 显示信息流广告
     */
    private fun showAdView() {
        try {
            val instance = AdPreloader.getInstance()
            // Without a preloaded layout, the container keeps whatever it already shows; any
            // exception from adding the view, such as the layout still having another parent, is
            // only printed.
            if (instance.getLayout() == null) {
                return
            }
            val frameLayout = findViewById<FrameLayout>(R.id.flMorningClockAd) ?: return
            // Clearing first keeps at most one ad in the container across repeated resumes.
            findViewById<FrameLayout>(R.id.flMorningClockAd).removeAllViews()
            findViewById<FrameLayout>(R.id.flMorningClockAd).addView(AdPreloader.getInstance().getLayout())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化打卡Bean，填充数据
     */
    override fun showClockData(morningClockBean: MorningClockBean) {
        this.clockData = morningClockBean
        this.targetList = morningClockBean.targetList
        // 设置打卡按钮背景
        val tvMorningClockClick = findViewById<TextView>(R.id.tvMorningClockClick)
        // The button's look and its enabled state both follow isCanClick, so a disabled button
        // cannot start a video.
        val isCanClick: Boolean = morningClockBean.isCanClick
        if (isCanClick) {
            tvMorningClockClick.background = resources.getDrawable(R.drawable.shape_water_btn)
        } else {
            tvMorningClockClick.background = resources.getDrawable(R.drawable.shape_tv_gold_none)
        }
        tvMorningClockClick.isEnabled = isCanClick
        // 设置打卡按钮文字
        findViewById<TextView>(R.id.tvMorningClockClick).text = morningClockBean.buttonMsg
        //设置已打卡天数
        val dayTi = findViewById<TextView>(R.id.tvMorningClockDay)
        val spanUtils = SpanUtils()
        spanUtils.append("打卡领金币    已连续打卡")
        // Example: continuityDays 3 gives text ending in 已连续打卡3天, with the colour set right after
        // the day count is appended.
        spanUtils.append(morningClockBean.continuityDays.toString())
        spanUtils.setForegroundColor(resources.getColor(R.color.color_FF9837))
        spanUtils.append("天")
        dayTi.text = spanUtils.create()
        setupRecyclerView()
    }

    /**
     * 配置RecyclerView
     */
    private fun setupRecyclerView() {
        // A null or empty list returns early and leaves any earlier grid in place; otherwise a new
        // layout manager and adapter replace the previous ones on every data load.
        if (targetList == null) {
            return
        }
        if (targetList!!.isEmpty() || targetList!!.size <= 0) {
            return
        }
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvMorningClock).layoutManager = layoutManager
        val list = targetList!!
        morningClockAdapter = MorningClockAdapter(list)
        findViewById<RecyclerView>(R.id.rvMorningClock).adapter = morningClockAdapter
    }


    private fun requestVideoAd() {
        // The quota check comes before the loading dialog, so an exhausted quota only shows a
        // toast.
        if (videoAdingManager.isQuotaEmpty) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        showLoading("加载中...")
        failCount = 0
        val bean = VideoAdingBean()
        // MORNING_CLOCK tags the video request; the same string is passed to AwardActivity as the
        // carrier type.
        bean.setCarrierType("MORNING_CLOCK")
        playVideo(videoAdingManager, bean, true)
    }

    /**
     * The listener is set before each show call, so the callbacks belong to this attempt; the
     * first attempt uses showWeighted and the retry uses showQuota with the same bean.
     */
    private fun playVideo(videoAdingManager: VideoAdManager, bean: VideoAdingBean, first: Boolean) {
        videoAdingManager.setListener(object : VideoAdManager.VideoAdListener {
            // A timeout ends the attempt with no retry, unlike a failure.
            override fun videoAdingListenerError(adType: String) {
                showToast("加载超时，请休息一下")
                hideLoading()
            }

            override fun videoAdingListenerFail(adType: String) {
                // `failCount` is cleared on each tap. One failure retries once, and at 2 the
                // loading is hidden with no further attempt.
                failCount++
                if (failCount >= 2) {
                    hideLoading()
                    showToast("加载失败，请稍后重试!")
                } else {
                    playVideo(videoAdingManager, bean, false)
                }
            }

            override fun videoAdingListenerSuccess(adType: String) {
                // The loading dialog is hidden before onRewardReceived, so it is gone before
                // AwardActivity opens.
                hideLoading()
                onRewardReceived(adType)
            }
        })
        if (first) {
            videoAdingManager.showWeighted(this, bean)
        } else {
            videoAdingManager.showQuota(this, bean)
        }
    }


    /**
     * 收到广告视频奖励
     */
    private fun onRewardReceived(adType: String) {
        //领金币
        try {
            if (targetList != null && targetList!!.size > 0) {
                for (index in targetList!!.indices) {
                    val needDays = targetList!![index].needDays
                    if (needDays == clockData?.continuityDays) {
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", targetList!![index].coin)
                        bundle.putString("main_carrier_type", "MORNING_CLOCK")
                        openActivity(AwardActivity::class.java, bundle)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The ad source is reported after the lookup whether or not a target matched or an
        // exception was printed.
        morningClockPresenter.reportAdSource(adType)
    }
}
