/*
 * Shows the reward page reached after a coin task: it reads the coin amount, task type and ids
 * from the start extras, picks labels and the next-button action from the task type, and shows the
 * balance with its cash value. On first use in the process it scans installed apps against server
 * lists on a background thread before drawing, otherwise it draws at once. The next and high
 * buttons lead to rewarded video ads, login, cash-out or reopening a tried app, driven by
 * awardMode, carrierType and pkgName. Install tracking uses a broadcast receiver gated by
 * AppConfig.highActivityInstallPending, and onDestroy releases the ad, receiver, timer and
 * presenter.
 */
package com.zalvebex.youyou.ui.activitys

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.umeng.analytics.MobclickAgent
import com.zalvebex.library.base.BaseAppCompatActivity
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config.PreLoadExpressManager
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.AppInstallChecker
import com.zalvebex.youyou.presentation.view.AwardView
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.manager.AppTryPlayManager
import com.zalvebex.youyou.mvp.model.VideoAdingBean
import com.zalvebex.youyou.presenter.AwardPresenter
import com.zalvebex.youyou.service.AppInstallService
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.countdowntimer.CountDownTimerSupport
import com.zalvebex.youyou.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.zalvebex.youyou.utils.AppUtils
import com.zalvebex.youyou.utils.CoinConverter
import com.zalvebex.youyou.utils.ActivityHelper
import com.zalvebex.youyou.utils.ServiceHelper
import com.zalvebex.youyou.utils.SpanUtils
import com.zalvebex.youyou.utils.thread.ThreadTask
import com.zalvebex.youyou.utils.thread.ThreadUtils

import kotlinx.android.synthetic.main.activity_award.*

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Acts as the presenter's AwardView, so onCoinUpdate is its entry for fresh balances, and as the
 * one click listener for the back, next and high buttons.
 */
@SuppressLint("SetTextI18n")
class AwardActivity : BaseActivity(), AwardView, View.OnClickListener {
    /**
     * Assigned in initViews; requestVideoAd and destroyAdManager use it.
     */
    private lateinit var videoAdingManager: VideoAdManager
    //奖页倒计时
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Starts as the amount from the extras; the doubling task types replace it with extraId's
     * value once the first award is shown.
     */
    private var curCoin: Int = 0
    /**
     * Counts load failures for the current video request only.
     */
    private var failCount = 0
    private var awardMode = 0 //0看视频 1未打开过APP 2试玩时间不足 3可领取提现 4已点击下一步
    /**
     * Null until an install broadcast arrives; updateHighAward picks its branch on whether it is
     * set.
     */
    private var pkgName: String? = null
    /**
     * Non-null from the first high-button video request until onDestroy; updateHighAward also
     * reads it to tell whether the task was started.
     */
    private var installReceiver: BroadcastReceiver? = null
    /**
     * presenter类
     */
    private val presenter: AwardPresenter by lazy { AwardPresenter() }

    /**
     * Holds the second coin amount for the doubling types (parsed with toInt), the key for
     * FIRSTDOWNLOADS, and travels in each VideoAdingBean.
     */
    private var extraId: String = ""
    /**
     * Selects the layout in updateAwardView, the next-button route in onClick and the analytics
     * event name; updateAwardView and checkBlacklist may rewrite it.
     */
    private var carrierType: String = ""

    /**
     * Sent only with the CPD_USEAPP event.
     */
    private var aid: String = ""
    override fun getLayoutId(): Int = R.layout.activity_award

    override fun isToolbarVisible(): Boolean = false

    /**
     * Every close path, back icon, next button and login branch aside, ends here, so the scale-out
     * exit animation applies to all of them.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun readExtras(savedInstanceState: Bundle) {
        super.readExtras(savedInstanceState)
        // Values come from the start extras; a key left out keeps 0 or an empty string.
        savedInstanceState.let {
            curCoin = it.getInt("main_cur_coin", 0)
            extraId = it.getString("main_extra_id", "")
            carrierType = it.getString("main_carrier_type", "")
            aid = it.getString("main_aid", "")
        }
    }

    /**
     * Redraws the balance line on each call; for the listed task types it also refreshes the
     * high-award panel, which can change awardMode each time.
     */
    override fun onCoinUpdate(coinBalance: Int, showAdActivity: Boolean, awardHighActivity: Boolean, highActivityCoin: Int) {

        // Only these carrier types set highActivityInstallPending, and not after the next button (mode 4). For
        // any other type it keeps whatever value it had. The install receiver reads this flag
        // before it records a package.
        if (carrierType == "CHALLENGE_TURN" || carrierType == "BLESSINGBAG"
                || carrierType == "HOMEVEDIO" || carrierType == "SMALLHOMEVEDIO"
                || carrierType == "BLESSINGBAG_DOUBLE" || carrierType == "SMALLHOMEVEDIO_DOUBLE"
                || carrierType == "HOMEVEDIO_DOUBLE") {
            // Once the next button set mode 4, later updates keep the flag false, so installs are
            // no longer recorded.
            AppConfig.highActivityInstallPending = awardHighActivity && awardMode != 4
            // When the flag is off the high panel keeps whatever updateHighAward last drew.
            if (awardHighActivity)
                updateHighAward(highActivityCoin)
        }

        val coinStr = coinBalance.toString()
        // Coins are divided by 10000 and truncated to two places, e.g. 12345 gives 1.2345 and then
        // "1.23"; RoundingMode.DOWN cuts toward zero, so -12345 gives "-1.23".
        val cash = BigDecimal(coinStr).divide(BigDecimal("10000")).setScale(2, RoundingMode.DOWN).toString()
        // Five segments follow: label, coin count, approx sign, cash and unit, all at size 40,
        // alternating the two colors.
        tvAwardCash.text = SpanUtils().apply {
            append("我的金币")
            setFontSize(40)
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_333))

            //金币
            append(coinStr)
            setFontSize(40)
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_FF9837))

            //换算成现金
            append("≈")
            setFontSize(40)
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_333))
            append(cash)
            setFontSize(40)
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_FF9837))
            append("元")
            setFontSize(40)
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_333))
        }.create()

        // The device report is sent only when the callback asks for it.
        if (showAdActivity) {
            presenter.reportDeviceInfo()
        }
    }

    /**
     * The presenter is attached first because updateAwardView and checkBlacklist send events
     * through it.
     */
    override fun initViews() {
        //绑定mvp绑定view
        presenter.attachView(this)

        // Must come before any path that reaches requestVideoAd or destroyAdManager.
        videoAdingManager = VideoAdManager.getInstance(this)

        //首次进入先检查黑名单，否则直接刷新界面
        if (!AppConfig.blacklistChecked) {
            // The scan finishes later on the UI thread and then calls updateAwardView, so until
            // then the labels keep their layout defaults.
            checkBlacklist()
        } else {
            // Runs before setupAwardPage, so reportCoinEvent there already sees the rewritten
            // carrierType and curCoin of the doubling types.
            updateAwardView()
        }
        //广告页面
        addAdView()

        //绑定监听
        bindClickListeners()

        //奖励页一些处理
        setupAwardPage()

    }

    /**
     * Swipe-back stays as a way out while the back key is swallowed in onKeyDown.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAwardBack -> {
                //直接关闭页面
                finish()
            }
            R.id.tvAwardNext -> {
                // The flag is cleared and mode 4 set before routing, so even the video and login
                // routes count as having pressed next; updateHighAward then shows "not installed"
                // when no package arrived and no receiver exists.
                AppConfig.highActivityInstallPending = false
                awardMode = 4
                // Three routes keep the page open (video again, report plus video, login); every
                // other type closes the page.
                when (carrierType) {
                    "EATMEAL_SUBSIDY", "CHALLENGE_CARD", "CHALLENGE_TURN", "WALK", "HOMEWATER",
                    "OFFLINE_DOUBLE", "WALK_BUBBLE", "SIGNIN_HOMEPAGE_CARD" -> {
                        //再领一次 播放视频
                        requestVideoAd()
                        return
                    }
                    "CHALLENGE_SHAREFRIEND_DOUBLE", "HOMEVEDIO_DOUBLE", "BLESSINGBAG_DOUBLE"
                        , "SMALLHOMEVEDIO_DOUBLE", "RuiShiNews_DOUBLE" -> {
                        // For the doubling types curCoin already holds the second amount from
                        // extraId, so that is what the event carries.
                        reportCoinEvent()
                        requestVideoAd()
                        return
                    }
                    "CARRIER_NEW_VISITOR" -> {
                        //立即登录
                        openActivity(WxLoginActivity::class.java)
                        // The page stays underneath while login opens.
                        return
                    }
                    else -> {
                    }
                }
                finish()
            }
            R.id.tvAwardHigh -> {
                // awardMode comes from updateHighAward (1, 2, 3) or from the next button (4); 4
                // and any other value do nothing here.
                when (awardMode) {
                    0 -> {
                        // With no usage permission only the dialog is shown; the user has to tap
                        // again after granting it.
                        if (!AppUtils.hasUsagePermission()) {
                            AppTryPlayManager.showPermissionDialog(this)
                            return
                        }
                        // The receiver goes up before the ad plays, so an install that happens
                        // after the ad is still caught; repeat taps reuse the existing one.
                        registerInstallReceiver()
                        requestVideoAd()
                    }
                    1, 2 -> {
                        // Modes 1 and 2 need the package recorded by the install receiver.
                        pkgName?.let { pkg ->
                            if (AppUtils.isAppInstalled(this, pkg)) {
                                AppTryPlayManager.openApp(pkg)
                            } else {
                                showToast("未找到当前APP、可能被卸载，请重试~")
                            }
                        } ?: run {
                            showToast("任务异常，请重试~")
                            // A missing package is reported with "0", the same code onDestroy
                            // sends.
                            presenter.reportHighActivity("0")
                        }
                    }
                    3 -> {
                        // Mode 3 reports the HIGH_ACTIVITY event and opens the cash-out page
                        // without closing this one.
                        val hashMap = HashMap<String, Any>()
                        hashMap["carrierType"] = "HIGH_ACTIVITY"
                        presenter.reportEvent(hashMap)
                        openActivity(DrawcashActivity::class.java)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed, so hardware back never closes this page; only the back
        // icon, swipe-back or the next button do.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppConfig.highActivityInstallPending = false
        // Teardown always reports "0" and clears highActivityInstallPending, so a pending install is not
        // credited after the page is gone.
        presenter.reportHighActivity("0")
        //停止倒计时
        stopCountDown()
        //释放广告，再预加载下一个
        PreLoadExpressManager.destroy()
        // Each page destroys the preloaded ad and starts loading the next; a failure here is
        // caught so the rest of the teardown still runs.
        try {
            PreLoadExpressManager.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Pairs with the start call in setupAwardPage.
        ServiceHelper.getInstance().stop()
        //移除广告框
        removeAdView()
        //销毁视频广告
        destroyAdManager()
        //销毁安装检测
        destroyInstallReceiver()
        //销毁 MVP 解绑view
        presenter.detachView()
    }

    /**
     * Page end and pause are paired with page start and resume in onResume.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(AwardActivity::class.java.simpleName)
        MobclickAgent.onPause(this)
    }

    /**
     * Every resume reloads coin info, so returning from the tried app or the cash-out page redraws
     * the balance and the high panel.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(AwardActivity::class.java.simpleName)
        MobclickAgent.onResume(this)

        //刷新页面
        presenter.loadCoinInfo()
    }

    /**
     * 显示视频广告
     */
    private fun requestVideoAd() {
        // The quota check comes before the loading dialog, so an exhausted quota shows only a
        // toast.
        if (videoAdingManager.isQuotaEmpty()) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        showLoading("加载中...")
        // Resetting here gives each tap its own retry budget.
        failCount = 0
        // The bean captures carrierType, curCoin and extraId as they stand at tap time, after any
        // rewrite by updateAwardView.
        val vab = VideoAdingBean()
        vab.carrierType = carrierType
        vab.curCoin = curCoin
        vab.extraId = extraId
        // true marks the first attempt, which goes through showWeighted.
        showVideoAd(videoAdingManager, vab, true)
    }

    private fun setupAwardPage() {
        try {
            // A failure to start the service is logged so the countdown and report below still
            // run.
            ServiceHelper.getInstance().start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ActivityHelper.attach(this)
        //返回按钮倒计时
        startCountDown()

        // If the blacklist scan is still pending, this reports the original carrierType and coin;
        // otherwise it reports the rewritten ones.
        reportCoinEvent()
    }

    private fun addAdView() {
        try {
            // The shared preloaded container is put into a cleared frame; exceptions are logged so
            // the page still opens without the ad.
            if (flAwardAd != null) {
                flAwardAd.removeAllViews()
                flAwardAd.addView(PreLoadExpressManager.container)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeAdView() {
        // Detaches the shared container so it is not kept in this destroyed page.
        flAwardAd?.removeAllViews()
    }

    /**
     * 绑定点击监听
     */
    private fun bindClickListeners() {
        // All three buttons go through onClick, which dispatches on the view id.
        tvAwardHigh.setOnClickListener(this)
        tvAwardNext.setOnClickListener(this)
        ivAwardBack.setOnClickListener(this)
    }

    /**
     * 检查黑名单
     */
    private fun checkBlacklist() {
        val checker = AppInstallChecker.getInstance()
        // doInIOThread runs in the background and stores its result with setT; doInUIThread then
        // reads it with getT on the UI thread.
        ThreadUtils.execute(object : ThreadTask<String>("") {
            override fun doInIOThread() {
                //判断是否在全局的黑名单中
                val serverBlackName = AppConfig.blackAppName
                val serverBlackPkg = AppConfig.blackAppPkg
                // The result is kept as the string "true" or "false", which is what setT and the
                // UI-thread check use.
                var state = "false"
                if (!TextUtils.isEmpty(serverBlackName)) {
                    val installedPkgNames = checker.getInstalledAppNames()
                    if (installedPkgNames != null && installedPkgNames.size > 0) {
                        // E.g. list "abc,xyz" with an installed name "myxyzapp" matches on "xyz";
                        // an empty entry from doubled or trailing commas matches every name, since
                        // any string contains "".
                        val sArray = serverBlackName.split(",")
                        for (sItem in sArray) {
                            // Stops at the first match; the inner break leaves only the package
                            // loop.
                            if (TextUtils.equals(state, "true")) {
                                break
                            }
                            for (pkg in installedPkgNames) {
                                if (pkg.contains(sItem)) {
                                    state = "true"
                                    break
                                }
                            }
                        }
                    }
                }
                // Packages are checked only when no name matched.
                if (TextUtils.equals(state, "false") && !TextUtils.isEmpty(serverBlackPkg)) {
                    val serverBlackPkgList = checker.getInstalledPackages()
                    if (serverBlackPkgList != null && serverBlackPkgList.size > 0) {
                        val sArray = serverBlackPkg.split(",")
                        for (sItem in sArray) {
                            if (TextUtils.equals(state, "true")) {
                                break
                            }
                            for (pkg in serverBlackPkgList) {
                                if (pkg.contains(sItem)) {
                                    state = "true"
                                    break
                                }
                            }
                        }
                    }
                }
                setT(state)
            }

            override fun doInUIThread() {
                if (TextUtils.equals(getT().toString(), "true")) {
                    // A match syncs device info and sets carrierType to BLACK, which has no branch
                    // of its own in updateAwardView or onClick, so it gets the default labels and
                    // the next button just closes.
                    presenter.syncDeviceInfo()
                    carrierType = "BLACK"
                }
                // Set whatever the result, so later pages in this process skip the scan.
                AppConfig.blacklistChecked = true
                updateAwardView()
            }
        })
    }

    /**
     * 视频广告，第一次失败后重试一次
     */
    private fun showVideoAd(videoManager: VideoAdManager, videoAdingBean: VideoAdingBean, canRetry: Boolean) {
        // Each call replaces the listener; the retry passes the same bean, so it requests the same
        // reward.
        videoManager.setListener(object : VideoAdManager.VideoAdListener {
            // An error ends the request at once without touching failCount.
            override fun videoAdingListenerError(adType: String) {
                showToast("加载超时，请休息一下")
                hideLoading()
            }

            override fun videoAdingListenerFail(adType: String) {
                // failCount is reset on each request, so each tap gets one retry, through
                // showQuota. Errors never retry.
                failCount ++
                if (failCount < 2) {
                    showVideoAd(videoManager, videoAdingBean, false)
                } else {
                    hideLoading()
                    showToast("加载失败，请稍后重试!")
                }
            }

            override fun videoAdingListenerSuccess(adType: String) {
                hideLoading()
                // A successful ad swaps the page to the granted state.
                showGrantedAward(adType)
            }

        })
        // The first attempt uses showWeighted; the single retry after a failure uses showQuota.
        if (canRetry)
            videoManager.showWeighted(this, videoAdingBean)
        else
            videoManager.showQuota(this, videoAdingBean)
    }

    /**
     * 切换展示的界面
     */
    private fun updateAwardView() {
        // Runs once per page. Doubling types show the first amount as credited, offer extraId as a
        // second claim and rewrite carrierType and curCoin, e.g. HOMEVEDIO with curCoin 100 and
        // extraId "200" shows 100 credited, a button for 200, and leaves curCoin 200 with
        // HOMEVEDIO_DOUBLE, which onClick then reports and sends to video. A non-numeric or empty
        // extraId makes toInt throw.
        when (carrierType) {
            "GAME_ONLINE", "MC_FIRSTDOWNLOAD", "SHARE_NEWS", "EATMEAL"
                , "HOMEVEDIO_CHALLENGE", "MINIVEDIO_CHALLENGE", "XMLY_CHALLENGE", "ZHANGYUE_CHALLENGE"
                , "RuiShiNews_CHALLANGE" -> {
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)
                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.text = "我知道了"
            }
            "FIRSTDOWNLOADS" -> {
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                // Only this type sends extraId under "key".
                hashMap["key"] = extraId
                presenter.reportEvent(hashMap)
                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.text = "我知道了"
            }
            "CHALLENGE_CARD" -> {
                //卡牌
                tvAwardContent.text = "+${curCoin}金币"
                // The video icon on the next button marks the types whose next tap plays an ad.
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "CHALLENGE_TURN" -> {
                //转盘
                tvAwardContent.text = "+${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "CHALLENGE_SHAREFRIEND" -> {
                //分享好友翻倍
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)
                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "再领" + extraId + "金币"
                // The rewrite happens after the labels, so the content text still shows the first
                // amount.
                curCoin = extraId.toInt()
                carrierType = "CHALLENGE_SHAREFRIEND_DOUBLE"
            }
            "CPD_USEAPP" -> {
                // A zero amount means not enough play time; only a positive amount sends the
                // event.
                if (curCoin > 0) {
                    tvAwardContent.text = "试玩奖励${curCoin}金币"
                    tvAwardNext.text = "领取金币"
                    val hashMap = HashMap<String, Any>()
                    hashMap["carrierType"] = carrierType

                    if (carrierType == "CPD_USEAPP") {
                        hashMap["aid"] = aid
                    }
                    presenter.reportEvent(hashMap)
                } else {
                    tvAwardContent.text = "很遗憾,试玩时间不足"
                    tvAwardNext.text = "我知道了"
                }
            }
            "HIGH_ACTIVITY", "CPD", "CPD_SYD" -> {
                // Same rule as CPD_USEAPP, but without the aid field.
                if (curCoin > 0) {
                    tvAwardContent.text = "试玩奖励${curCoin}金币"
                    tvAwardNext.text = "领取金币"
                    val hashMap = HashMap<String, Any>()
                    hashMap["carrierType"] = carrierType
                    presenter.reportEvent(hashMap)
                } else {
                    tvAwardContent.text = "很遗憾,试玩时间不足"
                    tvAwardNext.text = "我知道了"
                }
            }
            "GAME" -> {
                //游戏试玩
                if (curCoin > 0) {
                    // Game results never send an event here and both outcomes close on next.
                    tvAwardContent.text = "游戏奖励${curCoin}金币"
                    tvAwardNext.text = "我知道了"
                } else {
                    tvAwardContent.text = "很遗憾,游戏试玩不足3秒"
                    tvAwardNext.text = "我知道了"
                }
            }
            "EATMEAL_SUBSIDY" -> {
                //吃饭补贴
                tvAwardContent.text = "+${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "EATMEAL_SUBSIDY_NOT" -> {
                tvAwardContent.text = "还未到吃饭时间"
                tvAwardNext.text = "我知道了"
            }
            "WALK" -> {
                //走路计步
                tvAwardContent.text = "+${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "WALK_BUBBLE" -> {
                tvAwardContent.text = "+${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "HOMEVEDIO" -> {
                //视频双倍
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)

                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "再领" + extraId + "金币"
                curCoin = extraId.toInt()
                carrierType = "HOMEVEDIO_DOUBLE"
            }
            "SMALLHOMEVEDIO" -> {
                //视频双倍
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)

                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "再领" + extraId + "金币"
                curCoin = extraId.toInt()
                carrierType = "SMALLHOMEVEDIO_DOUBLE"
            }
            "HOMEWATER" -> {
                tvAwardContent.text = "+${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "领取金币"
            }
            "BLESSINGBAG" -> {
                //视频双倍
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)

                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "再领" + extraId + "金币"
                curCoin = extraId.toInt()
                carrierType = "BLESSINGBAG_DOUBLE"
            }
            "OFFLINE_DOUBLE" -> {
                //离线收益视频翻倍
                tvAwardContent.text = "离线收益奖励${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "金币翻倍"
            }
            "CARRIER_NEW_USER" -> {
                tvAwardContent.text = "新人红包"
                tvAwardNext.text = "我知道了"
                tvAwardHint.visibility = View.VISIBLE
                tvAwardHint.text = "${curCoin}金币已到账"
            }
            "CARRIER_NEW_VISITOR" -> {
                tvAwardContent.text = "新人红包"
                tvAwardNext.text = "点击领取"
                tvAwardHint.visibility = View.VISIBLE
                tvAwardHint.text = "${curCoin}金币已到账"
            }
            "SIGNIN_HOMEPAGE_AWARD" -> {
                //签到翻倍
                tvAwardContent.text = "签到奖励${curCoin}金币"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                // SIGNIN_HOMEPAGE_AWARD becomes SIGNIN_HOMEPAGE_CARD, which onClick sends to a
                // video ad.
                tvAwardNext.text = "最高可得3倍金币奖励"
                carrierType = "SIGNIN_HOMEPAGE_CARD"
            }
            "SIGNIN_HOMEPAGE_CARD" -> {
                // Arriving directly as SIGNIN_HOMEPAGE_CARD shows the granted state with no next
                // button.
                tvAwardContent.text = "奖励金币已发放"
                tvAwardNext.visibility = View.GONE
                tvAwardHint.visibility = View.GONE
                tvAwardHighInfo2.visibility = View.GONE
            }
            "ZHANGYUE" -> tvAwardContent.apply {
                // Inside apply, text refers to tvAwardContent; tvAwardNext is named explicitly.
                text = "阅读奖励${curCoin}金币"
                tvAwardNext.text = "领取金币"
            }
            "RuiShiNews" -> {
                val hashMap = HashMap<String, Any>()
                hashMap["carrierType"] = carrierType
                presenter.reportEvent(hashMap)

                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_video), null, null, null)
                tvAwardNext.text = "再领" + extraId + "金币"
                curCoin = extraId.toInt()
                carrierType = "RuiShiNews_DOUBLE"
            }
            else -> {
                // Also covers BLACK and any type not listed above.
                tvAwardContent.text = "${curCoin}金币已到账"
                tvAwardNext.text = "领取金币"
            }
        }
    }

    /**
     * The Umeng event id is carrierType itself, with userId and coin; nothing is sent for an empty
     * type or an amount of zero or less.
     */
    private fun reportCoinEvent() {
        if (!TextUtils.isEmpty(carrierType) && curCoin > 0) {
            val hm = LinkedHashMap<String, String>()
            val userId = UserManager.getInstance().userID
            hm["userId"] = userId
            hm["coin"] = curCoin.toString()
            MobclickAgent.onEvent(this, carrierType, hm)
        }
    }

    /**
     * With a recorded package: never opened gives mode 1, enough play time gives mode 3, else mode
     * 2. Without one: "not installed" once the task has started, else the initial offer.
     */
    private fun updateHighAward(coin: Int) {
        val pkg = pkgName
        if (pkg != null) {
            // -1 from the usage query is taken to mean the app was never opened.
            if (AppUtils.getAppUsedTime(this, pkg) == -1) {
                awardMode = 1
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighInfo.visibility = View.VISIBLE
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardContent.text = "超级加倍 领取${coin}金币"
                tvAwardHighContent.text = "打开APP，试玩30秒钟，提现" + CoinConverter.toYuan(coin) + "元，可立即到账"
                // This GONE overrides the VISIBLE set above, so the info line ends up hidden in
                // mode 1.
                tvAwardHighInfo.visibility = View.GONE
                tvAwardHighInfo2.visibility = View.GONE
                tvAwardHigh.text = "打开APP领取${coin}金币"
            } else {
                // A 30-second threshold decides between the cash-out offer and the keep-playing
                // prompt.
                if (AppTryPlayManager.canTryPlay(pkg, 30)) {
                    // Reports "1" on every update that reaches mode 3.
                    presenter.reportHighActivity("1")
                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardHighInfo.visibility = View.VISIBLE
                    tvAwardHigh.visibility = View.VISIBLE
                    awardMode = 3
                    tvAwardContent.text = "超级加倍 领取${coin}金币"
                    tvAwardHighContent.text = "超级加倍即可领取${coin}金币，${coin}金币=${CoinConverter.toYuan(coin)}元，可立即到账"
                    tvAwardHighInfo.visibility = View.GONE
                    tvAwardHighInfo2.visibility = View.GONE
                    tvAwardHigh.text = "领取${coin}金币提现${CoinConverter.toYuan(coin)}元"
                } else {
                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardHighInfo.visibility = View.VISIBLE
                    tvAwardHigh.visibility = View.VISIBLE
                    awardMode = 2
                    tvAwardContent.text = "超级加倍 领取${coin}金币"
                    tvAwardHighContent.text = "打开APP，试玩30秒钟，提现" + CoinConverter.toYuan(coin) + "元，可立即到账"
                    tvAwardHighInfo.visibility = View.GONE
                    tvAwardHighInfo2.visibility = View.GONE
                    tvAwardHigh.text = "时间不足，打开继续体验"
                }
            }
        } else {
            // E.g. the high button started the receiver (mode 0) but no broadcast has arrived, or
            // next was pressed and no receiver exists: the button is hidden and only the
            // not-installed text shows.
            if ((installReceiver != null && awardMode == 0) || (installReceiver == null && awardMode == 4)) {
                //已开始任务，但是没有安装过APP
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighInfo.visibility = View.GONE
                tvAwardHighInfo2.visibility = View.GONE
                tvAwardHigh.visibility = View.GONE
                tvAwardHighContent.text = "未完成下载安装"
            } else {
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighInfo.visibility = View.VISIBLE
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHighInfo2.visibility = View.VISIBLE
                tvAwardHighContent.text = "超级加倍即可领取${coin}金币，${coin}金币=${CoinConverter.toYuan(coin)}元，可立即到账"
                tvAwardHighInfo.text = "下载安装打开领取${coin}金币"
                tvAwardHighInfo2.text = "获得少量金币"
                tvAwardHigh.text = "超级加倍领取"
            }
        }
    }

    /**
     * 注册安装监听，用来处理安装之后的逻辑
     */
    private fun registerInstallReceiver() {
        // Guards against a second registration when the high button is tapped again.
        if (installReceiver != null) return
        // The service is stopped in destroyInstallReceiver together with unregistering.
        startService(Intent(this, AppInstallService::class.java))
        //注册广播服务
        installReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent == null) return
                // Broadcasts are ignored unless onCoinUpdate armed the flag and next has not
                // cleared it.
                if (AppConfig.highActivityInstallPending) {
                    //记录安装的包名并上报
                    try {
                        val pkg = intent.getStringExtra("pkg")
                        // pkgName is set before the report, so the next onCoinUpdate moves into
                        // the package branches.
                        pkgName = pkg

                        presenter.reportHighActivity("3")

                        // A missing "pkg" extra throws here and is caught; by then pkgName is null
                        // again and "3" has already been sent.
                        val appName = AppUtils.getAppName(pkg!!, this@AwardActivity)
                        StatsManager.getInstance().reportAppInstall(pkg, appName, "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("com.zalvebex.youyou.updateInstallPkg")
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps cannot reach this receiver.
        ContextCompat.registerReceiver(this, installReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * 显示到账提示
     */
    private fun showGrantedAward(rewardName: String) {
        showCoinsGranted()
    }

    private fun showCoinsGranted() {
        // The ad callback may come after the page began finishing; the views are left alone then.
        if (isFinishing) return
        tvAwardContent.text = "奖励金币已发放"
        tvAwardNext.visibility = View.GONE
        tvAwardHint.visibility = View.GONE
        tvAwardHighInfo2.visibility = View.GONE
    }

    private fun destroyAdManager() {
        // The listener is cleared before release so the manager stops holding this activity's
        // anonymous listener.
        videoAdingManager.setListener(null)
        videoAdingManager.release()
    }

    private fun destroyInstallReceiver() {
        //注销广播信息
        if (installReceiver != null) {
            // Runs only if registerInstallReceiver ran, so stopService and unregisterReceiver
            // match its startService and registration.
            stopService(Intent(this, AppInstallService::class.java))
            unregisterReceiver(installReceiver)
            installReceiver = null
        }
    }

    /**
     * 启动倒计时
     */
    private fun startCountDown() {
        // 3000 ms in 1000 ms steps; each tick shows whole seconds truncated, e.g. 2999 shows "2".
        countDownTimer = CountDownTimerSupport(3000, 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing)
                    tvAwardBack?.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // At the end the countdown text is swapped for the back icon, unless the page is
                // finishing.
                if (!isFinishing) {
                    ivAwardBack?.visibility = View.VISIBLE
                    tvAwardBack?.visibility = View.GONE
                }
            }
        })
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        countDownTimer?.stop()
        // Nulling the field leaves no timer referenced after onDestroy.
        countDownTimer = null
    }
}
