/*
 * Runs the home screen: it hosts a nested short-video fragment, runs a countdown view that becomes
 * a claimable reward once enough playback time has built up, and shows a timed red-box reward.
 * Presenter results arrive through the HomeView callbacks. onUserTaskLoaded copies ad weights and
 * counts into the shared AppConfig, then asks for onMainVideoLoaded, which decides whether the
 * countdown reward is offered. Player and ad callbacks pause or resume the countdown, and the
 * first player start is what begins it. onResume loads tasks and registers the player callback,
 * and onPause tears down timers and animations. Taps on the countdown or the red box open
 * AwardActivity with the coin amounts.
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalvebex.youyou.R
import com.galtedor.adsdk.b.OaidHelper
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.config.PreLoadExpressManager
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.presentation.view.HomeView
import com.zalvebex.youyou.manager.PermissionManager
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.manager.WannuoAdManager
import com.zalvebex.youyou.mvp.model.FlowAdRulesBean
import com.zalvebex.youyou.mvp.model.MainVideoMsgBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean
import com.zalvebex.youyou.presenter.HomePresenter
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.WebActivity
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.BindWxDialog
import com.zalvebex.youyou.ui.widgets.CountDownVideoView
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.PowerDialog
import com.zalvebex.youyou.ui.widgets.countdowntimer.CountDownTimerSupport
import com.zalvebex.youyou.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.TimeUtils
import com.yilan.sdk.player.ylplayer.YLPlayerConfig
import com.yilan.sdk.player.ylplayer.callback.OnPlayerCallBack
import com.yilan.sdk.ui.configs.YLUIConfig
import com.yilan.sdk.ui.little.YLLittleVideoFragment
import com.yilan.sdk.ylad.YLAdListener
import kotlinx.android.synthetic.main.fragment_main_first.*
import net.grandcentrix.tray.AppPreferences
import common.util.android.meta.MetaDataUtils

/**
 * Implements HomeView to receive presenter results and View.OnClickListener for the two views
 * wired in setupYilanLayout.
 */
class MainFragment : BaseFragment(), HomeView , View.OnClickListener  {
    //权限提示对话框
    private var powerDialog: PowerDialog? = null

    //绑定微信提示对话框
    private var bindWxDialog: BindWxDialog? = null

    //任务
    private var userTaskMsg: UserTaskMsgBean? = null

    // 首页视频 - 双倍积分
    private var rewardDoubleCoin: Int = 0
    // 首页视频 - 积分
    private var rewardCoin: Int = 0

    //小视频
    private var littleVideoFragment: YLLittleVideoFragment? = null

    //是否播放完视频
    private var videoFinished = false

    //视频广告管理
    private var videoAdController: VideoAdManager? = null

    //红包动画
    private var redboxAnimation: YoYo.YoYoString? = null

    //红包计时器
    private var redboxTimer: CountDownTimerSupport? = null

    // 红包 - 积分
    private var blessingCoin: Int = 0
    // 红包 - 双倍积分
    private var blessingDoubleCoin: Int = 0

    //presenter
    private val homePresenter by lazy { HomePresenter() }

    //缓存
    private val trayPreferences by lazy { AppPreferences(context) }
    /**
     * Singleton used for the login check, the user id and the wx openid check.
     */
    private val userManager by lazy { UserManager.getInstance() }

    //最多保存的播放过的视频ID个数
    private val maxVideoIdCount = 12
    //播放过的视频ID集合
    private val videoIdList by lazy { ArrayList<String>() }
    //是否生成奖励
    private var toCreateReward = true
    //是否尚未开始第一次定时
    private var initialVideoPending = true
    //播放视频提示是否还未显示
    private var tipsPending = true;

    /**
     * 记录播放的视频id
     */
    private fun recordVideoId(videoID: String) {
        // Ids are appended in order, so this drops the oldest 10 once 12 are stored and keeps the
        // newest 2. For example, a size of 12 drops to 2, and adding the new id makes 3.
        if (videoIdList.size >= maxVideoIdCount) videoIdList.subList(0, 10).clear()
        // A repeated id is not appended again and keeps its original position. onVideoIdChanged
        // reads this list to keep the countdown paused on videos already seen.
        if (!videoIdList.contains(videoID)) videoIdList.add(videoID)
    }

    /**
     * 停止红包抢计时
     */
    private fun stopRedboxTimer() {
        // Stops the timer, then detaches its listener so no late tick or finish can touch the
        // views. Nulling the field makes startRedboxCountdown build a fresh timer.
        redboxTimer?.stop()
        redboxTimer?.setOnCountDownTimerListener(null)
        redboxTimer = null
    }

    /**
     * This layout supplies the synthetic view references used throughout: cdvvYilanTime,
     * rl_fragment_main_redbox, tv_fragment_main_redbox and vs_tips.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_first
    }

    /**
     * 更新视频广告权重及广告阈值
     */
    private fun applyVideoRules(taskMsg: UserTaskMsgBean) {
        // The seven rates are passed by position, and this order differs from the log line below.
        // Check the parameter order of VideoAdManager.setWeights before reordering. If initData
        // has not yet set videoAdController, the safe call skips this step.
        videoAdController?.setWeights(
            taskMsg.vedioRules.csJ_VEDIO.rate,
            taskMsg.vedioRules.ylH_VEDIO.rate,
            taskMsg.vedioRules.sdhZ_VEDIO.rate,
            taskMsg.vedioRules.fL_VEDIO.rate,
            taskMsg.vedioRules.corAl_VIDEO.rate,
            taskMsg.vedioRules.csjfulL_VEDIO.rate,
            taskMsg.vedioRules.kS_VEDIO.rate
        )
        LogUtils.debug(
            MainFragmentTag.tag,
            "首页权重值：" +
                    "csjWeight:${taskMsg.vedioRules.csJ_VEDIO.rate}" +
                    "    ylhWeight:${taskMsg.vedioRules.ylH_VEDIO.rate}" +
                    "    sdhzWeight:${taskMsg.vedioRules.sdhZ_VEDIO.rate}" +
                    "    csjFullWeight:${taskMsg.vedioRules.csjfulL_VEDIO.rate}" +
                    "    shWeight:${taskMsg.vedioRules.corAl_VIDEO.rate}" +
                    "    flWeight:${taskMsg.vedioRules.fL_VEDIO.rate}" +
                    "      ksWeight:${taskMsg.vedioRules.kS_VEDIO.rate}" +
                    "      "
        )
        // Remaining counts go into global AppConfig fields that other code reads. Each task load
        // overwrites them.
        AppConfig.csjCount = taskMsg.vedioRules.csJ_VEDIO.surplus
        AppConfig.ylhCount = taskMsg.vedioRules.ylH_VEDIO.surplus
        AppConfig.sdhzCount = taskMsg.vedioRules.sdhZ_VEDIO.surplus
        AppConfig.flCount = taskMsg.vedioRules.fL_VEDIO.surplus
        AppConfig.csjFullCount = taskMsg.vedioRules.csjfulL_VEDIO.surplus
        AppConfig.shCount = taskMsg.vedioRules.corAl_VIDEO.surplus
        AppConfig.ksCount = taskMsg.vedioRules.kS_VEDIO.surplus
        LogUtils.debug(
            MainFragmentTag.tag,
            "首页视频数：" +
                    "csjCount:${AppConfig.csjCount}" +
                    "    ylhCount:${AppConfig.ylhCount}" +
                    "    sdhzCount:${AppConfig.sdhzCount}" +
                    "    csjFullCount:${AppConfig.csjFullCount}" +
                    "    shCount:${AppConfig.shCount}" +
                    "    flCount:${AppConfig.flCount}" +
                    "    ksCount:${AppConfig.ksCount}" +
                    "    "
        )
    }

    /**
     * 更新 Flow 广告权重
     */
    private fun applyFlowAdRules(rules: FlowAdRulesBean) {
        // Only three rates go to the flow-ad preloader, which initData has already started
        // loading.
        PreLoadExpressManager.setWeights(rules.csj, rules.ylh, rules.ks)
    }

    /**
     * 调整易览时长相关布局
     */
    private fun setupYilanLayout() {
        // The params type matches each view's parent container: LinearLayout params for the
        // countdown and FrameLayout params for the red box. The countdown sits 270dp above the
        // bottom.
        val paramsYilan = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        paramsYilan.setMargins(0, 0, 0, BubbleUtils.dp2px(270))
        cdvvYilanTime.layoutParams = paramsYilan
        val paramsRedbox = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Pins the red box to the top end, 40dp below the top.
        paramsRedbox.setMargins(0, BubbleUtils.dp2px(40), 0, 0)
        paramsRedbox.gravity = Gravity.END
        rl_fragment_main_redbox.layoutParams = paramsRedbox
        cdvvYilanTime.setOnClickListener(this)
        rl_fragment_main_redbox.setOnClickListener(this)
        // setOnClickListener makes the view clickable, so it is switched off here. It becomes
        // clickable only when the red-box countdown finishes or starts at zero.
        rl_fragment_main_redbox.isClickable = false
        // This listener is registered once per view creation and removed in onDestroy. Ad complete
        // and pause events pause the countdown, show and resume events resume it, and every other
        // event is ignored.
        YLUIConfig.getInstance().registerAdListener(object : YLAdListener {
            override fun onSuccess(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            // The countdown stops advancing when the ad video ends.
            override fun onVideoComplete(p0: String?, p1: Int, p2: String?, p3: String?) {
                pauseVideoPlayer()
            }

            override fun onVideoError(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            override fun onSkip(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            override fun onError(p0: String?, p1: Int, p2: String?, p3: Int, p4: String?, p5: String?) {

            }

            override fun onClick(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            override fun onVideoStart(p0: String?, p1: Int, p2: String?, p3: String) {

            }

            override fun onAdEmpty(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            override fun onVideoResume(p0: String?, p1: Int, p2: String?, p3: String?) {
                resumeVideoPlayer()
            }

            override fun onVideoPause(p0: String?, p1: Int, p2: String?, p3: String?) {
                pauseVideoPlayer()
            }

            override fun onClose(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

            // resumeVideoPlayer does nothing once videoFinished is set, so an ad cannot restart a
            // finished countdown.
            override fun onShow(p0: String?, p1: Int, p2: String?, p3: String) {
                resumeVideoPlayer()
            }

            override fun onRenderError(p0: String?, p1: Int, p2: String?, p3: Int, p4: String?, p5: String?) {

            }

            override fun onTimeOver(p0: String?, p1: Int, p2: String?, p3: String?) {

            }

        })
    }

    /**
     * 初始化视频定时器
     */
    private fun initVideoTimer() {
        // The listener fires when the countdown reaches zero. The countdown is then stopped rather
        // than paused, and it stays idle until the reward is claimed and onMainVideoLoaded
        // restarts it.
        cdvvYilanTime?.setCountDownVideoListener(object : CountDownVideoView.CountDownVideoListener {
            override fun finish() {
                //只提示一次
                if(tipsPending){
                    // tipsPending is never reset, so the tip shows only on the first finish for
                    // this fragment instance.
                    vs_tips?.visibility = View.VISIBLE
                    // The safe calls let the 3000 ms hide step run harmlessly if the view is gone
                    // by then.
                    Handler(Looper.getMainLooper()).postDelayed(object :Runnable{
                        override fun run() {
                            vs_tips?.visibility = View.GONE
                        }
                    }, 3000)
                    tipsPending = false
                }
                // This flag gates the claim tap in onClick. It also stops resumeVideoPlayer and
                // onVideoIdChanged from resuming the countdown until the reward is claimed.
                videoFinished = true
                cdvvYilanTime?.showRedbox()
                //倒计时结束后停止计时
                stopVideoPlayer()
            }
        })
        // Falls back to 30 when onMainVideoLoaded has not stored a value yet. This runs only on
        // the first player start, so it uses whatever value is stored at that moment.
        val videoTime = trayPreferences.getInt("main_vedio_time", 30)
        cdvvYilanTime?.setTime(videoTime)
        cdvvYilanTime?.start()
    }

    /**
     * 刷新用户任务数据
     */
    private fun refreshTaskData() {
        // Guests skip both the task refresh and the stats request.
        if (userManager.isLogin()) {
            homePresenter.refreshTask()
            StatsManager.getInstance().requestData()
        }
    }

    /**
     * 绑定微信提示框
     */
    private fun updateBindWxDialog() {
        // The dialog is created at most once per fragment because the field is never nulled after
        // dismissal. It is dismissed when the user is logged out or already has an openid.
        if (userManager.isLogin() && TextUtils.isEmpty(userManager.wxOpenid)) {
            if (bindWxDialog == null) {
                bindWxDialog = BindWxDialog(requireActivity())
                bindWxDialog?.show()
            }
        } else if (bindWxDialog?.isShowing == true)
            bindWxDialog?.dismiss()
    }

    /**
     * The view is attached before any presenter call so that callbacks have a target.
     * videoAdController is set before task data can arrive, and setupYilanLayout wires the click
     * and ad listeners before data loads.
     */
    override fun initData() {
        homePresenter.attachView(this)
        videoAdController = VideoAdManager.getInstance(activity)
        PreLoadExpressManager.loadAd()
        //权限
        //oaid
        checkPermissionAndOaid()
        //显示小视频
        showLittleVideoFragment()
        //调整布局
        setupYilanLayout()
        //加载数据
        initHomeData()
        // This refresh happens only for logged-in users. Guests still get data through the
        // onResume task load.
        refreshTaskData()
    }

    /**
     * 初始化页面数据
     */
    private fun initHomeData() {
        // Prepares presenter data, preloads videos for the nested fragment, then loads config.
        homePresenter.prepareData()
        YLLittleVideoFragment.preloadVideo()
        homePresenter.loadConfig()
    }

    /**
     * Stats are notified before the activity check, so they are notified even when the screen is
     * gone.
     */
    override fun onUserTaskLoaded(taskMsg: UserTaskMsgBean) {
        StatsManager.getInstance().onTaskLoaded()
        // The null check comes first, so requireActivity cannot throw here.
        if (activity == null || requireActivity().isFinishing) return
        userTaskMsg = taskMsg
        // Only shareNews and adcode are null-checked. The other nested objects used below are
        // dereferenced directly.
        if (taskMsg.shareNews != null) AppConfig.shareNewsReadCoin = taskMsg.shareNews.readCoin
        // The task's ip is cached in preferences under this key.
        trayPreferences.put("csj_vedio_appip", taskMsg.ip)
        AppConfig.riskAppName = taskMsg.userRiskApps.userRiskAppName
        AppConfig.riskAppPkg = taskMsg.userRiskApps.userRiskAppPkg
        AppConfig.flVideoEnabled = taskMsg.vedioRules.isFlVideoFlag
        AppConfig.channel = taskMsg.channel
        if (taskMsg.adcode != null) AppConfig.adCodeKey = taskMsg.adcode.key
        applyVideoRules(taskMsg)
        applyFlowAdRules(taskMsg.flowAdRules)
        // Chains to onMainVideoLoaded, so the two load one after the other on each task load.
        homePresenter.loadMainVideoMsg()
        updateBindWxDialog()
        // This is set before the early return below, so it applies even when there is no red box.
        AppConfig.clickReportEnabled = taskMsg.isNeedReportClickAdEvent
        //红包不存在，或者红包个数为零
        val redboxMsg = taskMsg.blessingBigMsgBean ?: return
        // Starts the countdown from the server's remaining seconds. For example, surplusSeconds 90
        // gives a 90000 ms timer that ticks every 1000 ms.
        if (redboxMsg.surplusCount > 0) {
            if (rl_fragment_main_redbox.visibility == View.GONE) rl_fragment_main_redbox.visibility = View.VISIBLE
            blessingCoin = redboxMsg.coin
            blessingDoubleCoin = redboxMsg.doubleCoin
            startRedboxCountdown(redboxMsg.surplusSeconds)
        } else {
            // With no red boxes left, the shake animation stops and the red box is hidden.
            stopRedboxAnimation()
            rl_fragment_main_redbox.visibility = View.GONE
        }
    }

    /**
     * Stores the required play time that initVideoTimer reads on the next first start.
     */
    override fun onMainVideoLoaded(mainVideoBean: MainVideoMsgBean) {
        if (activity == null || requireActivity().isFinishing) return
        trayPreferences.put("main_vedio_time", mainVideoBean.createRewardNeedTime)
        rewardCoin = mainVideoBean.rewardCoin
        rewardDoubleCoin = mainVideoBean.rewardDoubleCoin
        toCreateReward = mainVideoBean.isToCreateReward
        if (toCreateReward) {
            // Restarts only after the first timer has begun, while the countdown is idle and no
            // claim is pending. For example, after a claim sets videoFinished to false in onClick,
            // the next load restarts the countdown from zero.
            if (!initialVideoPending && !cdvvYilanTime.isPlaying && !videoFinished) {
                cdvvYilanTime?.stopRedbox()
                cdvvYilanTime?.reset()
                cdvvYilanTime?.start()
            }
        } else {
            // When no reward is offered, the countdown's red box is hidden and the countdown is
            // stopped.
            cdvvYilanTime?.stopRedbox()
            stopVideoPlayer()
        }
    }

    /**
     * Placeholder state with tapping disabled. This is used when the presenter reports no red box.
     */
    override fun showRedboxEmpty() {
        tv_fragment_main_redbox.text = "--:--"
        rl_fragment_main_redbox.isClickable = false
    }

    /**
     * 开始红包倒计时
     */
    private fun startRedboxCountdown(totalTime: Long) {
        // totalTime is in seconds and is converted to milliseconds. For example, 65 gives a 65000
        // ms timer and the text is updated each second.
        if (totalTime > 0) {
            if (rl_fragment_main_redbox.visibility != View.VISIBLE)
                rl_fragment_main_redbox.visibility = View.VISIBLE
            // The old animation and timer are cleared first so that two timers never write the
            // same text.
            stopRedboxAnimation()
            stopRedboxTimer()
            redboxTimer = CountDownTimerSupport(totalTime * 1000, 1000)
            rl_fragment_main_redbox.isClickable = false
            redboxTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks can arrive after the fragment is detached. isAdded is checked first,
                    // which short-circuits before requireActivity could throw.
                    if (!isAdded || requireActivity().isFinishing) return
                    tv_fragment_main_redbox.text = TimeUtils.formatTime(millisUntilFinished.toInt())
                }

                override fun onFinish() {
                    if (!isAdded || requireActivity().isFinishing) return
                    tv_fragment_main_redbox.text = "可拆开"
                    rl_fragment_main_redbox.isClickable = true
                    startRedboxAnimation(rl_fragment_main_redbox)
                }
            })
            redboxTimer?.start()
        } else {
            tv_fragment_main_redbox.text = "可拆开"
            rl_fragment_main_redbox.isClickable = true
            startRedboxAnimation(rl_fragment_main_redbox)
        }
    }

    /**
     * The countdown tap acts only when a reward is offered and the countdown has finished.
     * Clearing videoFinished first means a second tap does nothing. The restart is left to
     * onMainVideoLoaded, which the onResume task load leads to.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cdvvYilanTime -> {
                if (toCreateReward && videoFinished) {
                    videoFinished = false
                    val args = Bundle()
                    // The double coin value travels as a string under the extra id key, alongside
                    // the carrier type.
                    args.putInt("main_cur_coin", rewardCoin) //普通展示积分
                    args.putString("main_extra_id", rewardDoubleCoin.toString()) //双倍积分
                    args.putString("main_carrier_type", "HOMEVEDIO")
                    openActivity(AwardActivity::class.java, args)
                }
            }
            // This tap has no state check of its own. It fires only while the red box is
            // clickable, which happens after its countdown finishes.
            R.id.rl_fragment_main_redbox -> {
                val args = Bundle()
                args.putInt("main_cur_coin", blessingCoin)
                args.putString("main_extra_id", blessingDoubleCoin.toString())
                args.putString("main_carrier_type", "BLESSINGBAG")
                openActivity(AwardActivity::class.java, args)
            }
        }
    }

    /**
     * The ad and player listeners live on global configs, so they are removed here. The presenter
     * is detached last.
     */
    override fun onDestroy() {
        super.onDestroy()
        YLUIConfig.getInstance().unRegisterAdListener()
        YLPlayerConfig.config().unRegisterPlayerCallback()
        homePresenter.detachView()
    }

    /**
     * The shake animation repeats forever, so it is stopped before the view goes. The countdown
     * listener is cleared so a late finish cannot reach this fragment.
     */
    override fun onDestroyView() {
        if (null != redboxAnimation) {
            redboxAnimation?.stop()
            redboxAnimation = null
        }
        cdvvYilanTime?.onDestroy()
        cdvvYilanTime?.setCountDownVideoListener(null)
        super.onDestroyView()
    }

    /**
     * Hiding or showing a fragment does not trigger onPause or onResume, so they are called here
     * by hand. The nested fragment is told first.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        //嵌套的Fragment需要主动调用
        littleVideoFragment?.onHiddenChanged(hidden)
        if (hidden) onPause() else onResume()
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // When AppConfig.currentTab is nonzero, the rest of onResume is skipped: no task load,
        // no callback registration and no nested fragment resume. onPause uses the same condition
        // when unregistering.
        if (AppConfig.currentTab != 0) return
        // A non-empty user id loads the user's task, otherwise the visitor task is loaded. Either
        // way, this reloads data on every resume on tab 0.
        if (!TextUtils.isEmpty(userManager?.userID)) homePresenter.loadUserTask()
        else homePresenter.loadVisitorTask()
        // The animation restarts only after the first timer exists and while the countdown is not
        // running.
        if (toCreateReward && !initialVideoPending && !cdvvYilanTime.isPlaying)
            //开始动画
            cdvvYilanTime.startAnim()
        //注册播放回调
        registerPlayerCallback()
        //小视频恢复数据
        littleVideoFragment?.onResume()
    }

    /**
     * Unlike onResume, these steps run on any tab. The red-box timer is discarded and rebuilt from
     * fresh server seconds on the next onUserTaskLoaded.
     */
    override fun onPause() {
        super.onPause()
        if (AppConfig.currentTab == 0) YLPlayerConfig.config().unRegisterPlayerCallback()
        //停止红包抖动动画
        stopRedboxAnimation()
        //暂停视频
        pauseVideoPlayer()
        //停止红包抢计时
        stopRedboxTimer()
        //小视频暂停
        littleVideoFragment?.onPause()
        // Mirrors the condition used in onResume to start the animation.
        if (toCreateReward && !initialVideoPending && !cdvvYilanTime.isPlaying)
            //停止动画
            cdvvYilanTime.stopAnim()
    }

    /**
     * Stops the countdown rather than pausing it. This is used when it finishes and when the
     * reward is switched off.
     */
    private fun stopVideoPlayer() {
        cdvvYilanTime?.stop()
    }

    /**
     * 权限提示框
     */
    private fun showPermissionDialog() {
        // The back button only shows a toast while the dialog is showing, so it does not close the
        // dialog. Only the next button dismisses it.
        powerDialog = PowerDialog(
            requireActivity(),
            object : DialogListener{
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.tv_dialogper_agreement -> {
                            //用户协议
                            val registerBundle = Bundle()
                            registerBundle.putString("web_title", getString(R.string.register_name))
                            val registerUrl = ServiceUrls.registerUrl
                            registerBundle.putString("web_url", registerUrl)
                            openActivity(WebActivity::class.java, registerBundle)
                        }
                        R.id.tv_dialogper_policy -> {
                            //隐私政策
                            val privacyBundle = Bundle()
                            privacyBundle.putString("web_title", getString(R.string.privacy_name))
                            val privacyUrl = ServiceUrls.privacyUrl
                            privacyBundle.putString("web_url", privacyUrl)
                            openActivity(WebActivity::class.java, privacyBundle)
                        }
                        R.id.btn_dialogper_back ->
                            if (activity != null && !activity!!.isFinishing && powerDialog != null && powerDialog!!.isShowing)
                                showToast("请您同意授权,否则将无法使用APP功能")
                        R.id.btn_dialogper_next -> {
                            if (activity != null && !activity!!.isFinishing && powerDialog != null && powerDialog!!.isShowing) {
                                powerDialog?.dismiss()
                                // Once this flag is false, later launches skip the dialog and go
                                // straight to requestPermissions in checkPermissionAndOaid.
                                trayPreferences.put("loan_permission_flag", false) //权限已弹过
                                PermissionManager.getInstance().requestPermissions(requireActivity())
                                val channelName = MetaDataUtils.getMetaData(ZalvebexApplication.getInstance(),"CHANNEL_NAME")
                                // For channel names other than the one compared here, a
                                // new-visitor award opens. first_visitor_flag limits it to once
                                // per install's preferences.
                                if (!TextUtils.equals(channelName, "share_youyou")) {
                                    if (trayPreferences.getBoolean("first_visitor_flag", true)) {
                                        trayPreferences.put("first_visitor_flag", false)
                                        val bundle = Bundle()
                                        // Uses the task's showCoin when it is positive, otherwise
                                        // 1500. For example, with no task loaded yet or a showCoin
                                        // of 0, the award shows 1500.
                                        val showCoin = if (userTaskMsg != null && userTaskMsg!!.userMsg.showCoin > 0)
                                            userTaskMsg?.userMsg?.showCoin!!
                                        else 1500
                                        bundle.putInt("main_cur_coin", showCoin)
                                        bundle.putString("main_carrier_type", "CARRIER_NEW_VISITOR")
                                        openActivity(AwardActivity::class.java, bundle)
                                    }
                                }
                            }
                        }
                    }
                }
            },
        )
        powerDialog?.show()
    }

    /**
     * 权限和OAID获取
     */
    private fun checkPermissionAndOaid() {
        // The default is true, so the first run shows the dialog before permissions are requested.
        if (trayPreferences.getBoolean("loan_permission_flag", true)) showPermissionDialog()
        else {
            PermissionManager.getInstance().requestPermissions(requireActivity())
        }
        // The OAID is fetched twice and forwarded only when it is non-empty.
        if (!TextUtils.isEmpty(OaidHelper.getInstance().getOaid(ZalvebexApplication.getInstance()))) {
            val oaidStr = OaidHelper.getInstance().getOaid(ZalvebexApplication.getInstance())
            WannuoAdManager.updateOaid(oaidStr)
        }
    }

    /**
     * 开启红包抖动动画
     */
    fun startRedboxAnimation(view: View?)  {
        // Any running shake is stopped first so only one animation plays. A repeat of -1 makes it
        // loop until stopped.
        stopRedboxAnimation()
        redboxAnimation = null
        redboxAnimation =
            YoYo.with(Techniques.Tada).duration(1000).repeat(-1).playOn(view)
    }

    /**
     * 停止红包抖动动画
     */
    fun stopRedboxAnimation() {
        // The field is stopped and cleared only while the animation is running.
        if (null != redboxAnimation) {
            if (redboxAnimation!!.isRunning()) {
                redboxAnimation!!.stop();
                redboxAnimation = null
            }
        }
    }

    /**
     * 显示小视频页面
     */
    private fun showLittleVideoFragment() {
        //Fragment 管理器
        val transaction = childFragmentManager.beginTransaction()
        // Repeat calls reuse the existing instance and show it instead of adding a second copy.
        // The fragment is tagged with its class simple name.
        if (null == littleVideoFragment) {
            littleVideoFragment = YLLittleVideoFragment.newInstance()
            transaction.add(
                R.id.yilan_fragment_frame_container,
                littleVideoFragment as YLLittleVideoFragment,
                YLLittleVideoFragment::class.java.simpleName
            )
        } else {
            transaction.show(littleVideoFragment!!)
        }
        // Allows the commit after state has been saved without throwing, at the cost of the
        // transaction possibly not being restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Forwards visibility to the nested fragment, which does not receive it from this fragment
     * otherwise.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //转场
        if (isVisibleToUser) {
            //通知嵌套的Fragment
            littleVideoFragment?.setUserVisibleHint(true)
        } else {
            //通知嵌套的Fragment
            littleVideoFragment?.setUserVisibleHint(false)
        }
    }

    /**
     * 注册播放回调
     */
    private fun registerPlayerCallback() {
        //注册播放回调
        YLPlayerConfig.config().registerPlayerCallBack(object : OnPlayerCallBack {
            // registerPlayerCallback runs on every resume on tab 0. initialVideoPending makes sure
            // the countdown is built only on the very first start, and later starts go through
            // onVideoIdChanged.
            override fun onStart(pager: String, vid: String, firstLayoutId: String?) {
                if (initialVideoPending) {
                    initialVideoPending = false
                    initVideoTimer()
                } else {
                    onVideoIdChanged(vid)
                }
            }

            override fun onPause(pager: String, msg: String?, vid: String?) {
                pauseVideoPlayer()
            }

            override fun onStop(pager: String, msg: String?, vid: String?) {
            }

            // A playback error pauses the countdown, the same as a player pause.
            override fun onError(pager: String, msg: String?, vid: String?) {
                //视频播放出现错误，视频倒计时暂停
                pauseVideoPlayer()
            }

            override fun onComplete(pager: String, vid: String, firstLayoutId: String?) {
            }

            // A resumed video is treated like a newly started one and checked against the seen-id
            // list.
            override fun onResume(pager: String, vid: String, firstLayoutId: String?) {
                onVideoIdChanged(vid)
            }

            // The id is recorded after a full loop, so replaying that video keeps the countdown
            // paused through onVideoIdChanged.
            override fun onLoopComplete(pager: String?, vid: String, firstLayoutId: String?, loopNum: Int) {
                recordVideoId(vid)
                pauseVideoPlayer()
            }
            override fun onStuckStart(pager: String, msg: String?, vid: String?) {
            }

            override fun onStuckEnd(pager: String, msg: String?, vid: String?) {
            }
        })
    }

    /**
     * 暂停视频倒计时
     */
    private fun pauseVideoPlayer() {
        cdvvYilanTime?.pause()
    }

    /**
     * 恢复视频倒计时
     */
    private fun resumeVideoPlayer() {
        // After the countdown finishes, nothing resumes it until the claim tap clears
        // videoFinished.
        if (!videoFinished) cdvvYilanTime?.resume()
    }

    /**
     * 视频ID变更回调
     */
    private fun onVideoIdChanged(vid: String) {
        // Empty ids are ignored. Ids already seen keep the countdown paused, and new ids resume it
        // unless the countdown has finished.
        if (!TextUtils.isEmpty(vid)) {
            if (videoIdList.contains(vid)) {
                cdvvYilanTime?.pause()
            } else {
                if (!videoFinished) cdvvYilanTime?.resume()
            }
        }
    }
}
