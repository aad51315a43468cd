/*
 * Drives the personal-center screen: it loads the user's profile, daily task list, sign-in card
 * and promotion grid through MyPresenter and renders each result as the presenter calls back
 * through TaskView. Taps on task rows, grid cells and header buttons open another activity, switch
 * MainActivity tabs, or start a rewarded video whose success leads to AwardActivity. Download and
 * high-reward tasks register a broadcast receiver and start AppInstallService. Fields such as
 * currentTaskType, targetPkg and installPkg carry state from the tap to the install broadcast and
 * on to the next onResume. The presenter is attached in initData before any request and detached
 * in onDestroy.
 */
package com.zalvebex.youyou.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.viewpager.widget.ViewPager
import com.rd.animation.type.AnimationType
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.library.net.netstatus.NetUtils
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.adsdk.banner.BannerAdLoader
import com.zalvebex.youyou.config.AdPreloader
import com.zalvebex.youyou.config.ExpressAdPreloader
import com.zalvebex.youyou.config.PreLoadExpressManager
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.presenter.MyPresenter
import com.zalvebex.youyou.presentation.view.TaskView
import com.zalvebex.youyou.manager.ApkUpdateManager
import com.zalvebex.youyou.manager.AppTryPlayManager
import com.zalvebex.youyou.manager.TtCsjAdManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BannerBean
import com.zalvebex.youyou.mvp.model.FlowAdRulesBean
import com.zalvebex.youyou.mvp.model.MyInfo
import com.zalvebex.youyou.mvp.model.SignCardBean
import com.zalvebex.youyou.mvp.model.SignViewBean
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean
import com.zalvebex.youyou.mvp.model.VideoAdingBean
import com.zalvebex.youyou.service.AppInstallService
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.CoinRecordActivity
import com.zalvebex.youyou.ui.activitys.DrawcashActivity
import com.zalvebex.youyou.ui.activitys.EraseActivity
import com.zalvebex.youyou.ui.activitys.FoodSubsidyActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.MorningClockActivity
import com.zalvebex.youyou.ui.activitys.SettingsActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.activitys.WalkActivity
import com.zalvebex.youyou.ui.activitys.WaterActivity
import com.zalvebex.youyou.ui.activitys.WebActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.adapter.MainMyAdapter
import com.zalvebex.youyou.ui.adapter.PageGridAdapter
import com.zalvebex.youyou.ui.adapter.ViewPagerAdapter
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.ShareDialog
import com.zalvebex.youyou.ui.widgets.SignView
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.utils.AppUtils
import com.zalvebex.youyou.utils.LogUtils
import com.zalvebex.youyou.utils.SpanUtils
import lib.common.base.util.NumberFormatUtil
import common.ui.image.util.ImageLoader
import shared.lib.core.util.click.ClickFilter
import kotlinx.android.synthetic.main.fragment_main_my.*
import net.grandcentrix.tray.AppPreferences
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask

/**
 * The suppression covers the many setText calls below that join literal strings with numbers at
 * runtime.
 */
@SuppressLint("SetTextI18n")
class MyFragment : BaseFragment(), TaskView, OnItemChildClickListener,
    OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Opened on first use; here it only holds the "first_share_my" flag, which decides whether the
     * explanation dialog appears before the share sheet.
     */
    private val trayStorage by lazy { AppPreferences(context) }
    /**
     * Created on first use in initData, where attachView runs before any request so that callbacks
     * reach this fragment; detachView in onDestroy ends that link.
     */
    private val myPresenter by lazy { MyPresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    /**
     * Banner items from every grid page in one flat list; onItemClick maps a tapped cell back into
     * it using pageIndex and the fixed page size of 8.
     */
    private val bannerList: MutableList<BannerBean.ListBean> = ArrayList()
    /**
     * The same list instance is handed to MainMyAdapter, so refreshAutoList refills it in place
     * instead of replacing it; onItemChildClick indexes it by adapter position.
     */
    private val autoList: MutableList<MyInfo.AutoListBean> = ArrayList()

    /**
     * Last profile payload, or null after a failed or empty load. While it is null, the withdraw
     * and coin-record buttons refetch instead of opening, and the coin count shows "0.00".
     */
    private var userConfig: MyInfo? = null
    /**
     * Non-null once a sign card has arrived; scrollToContentBottom uses this to decide between
     * scrolling at once and waiting for the card's layout.
     */
    private var signCardBean: SignCardBean? = null
    private var mainMyAdapter: MainMyAdapter? = null


    /**
     * Marks which flow a rewarded video or install belongs to: empty for ordinary videos,
     * "SIGNIN_HOMEPAGE_CARD" for the double sign-in reward, "HIGH_ACTIVITY" for the
     * install-and-try task. showAwardPage and the install receiver branch on it, so it must be set
     * before showVideoAd or startInstallListener runs.
     */
    private var currentTaskType: String = ""

    /** 签到金币 */
    private var signCoin = 50

    /**
     * One reference shared by the share, task-step and authorization dialogs; each builder
     * overwrites it, and each listener dismisses whatever it points to at click time.
     */
    private var appleDialog: CustomDialogAsApple? = null
    /**
     * Set when a download task starts; the install receiver compares the broadcast package against
     * it, so only the most recently started download can be matched.
     */
    private var targetPkg: String = ""        // 目标APP包名
    /**
     * Filled by the install receiver only while currentTaskType is "HIGH_ACTIVITY"; the status 3
     * branch and handlePendingInstall read it, and claiming the reward resets it to null.
     */
    private var installPkg: String? = null    // 已安装的APP包名（高额APP任务）
    /**
     * Sent together with extraId to updateDownloadStatus once the matching package is installed;
     * TO_FIRSTDOWNLOAD sends an empty id.
     */
    private var extraType: String = ""        // 下载任务类型
    private var extraId: String = ""          // 下载任务ID
    /**
     * Non-null exactly while the receiver is registered and the install service has been started;
     * startInstallListener and stopInstallService both use it as their guard.
     */
    private var installReceiver: BroadcastReceiver? = null

    /**
     * Assigned in initVideoAdManager during initData; showVideoAd and loadVideoAd use it, so no
     * click handler may run before initData.
     */
    private lateinit var vedioAdingManager: VideoAdManager   // 视频广告管理器（预加载/权重）
    /**
     * Reset to 0 by showVideoAd; the fail callback in loadVideoAd counts it up and gives up at 2,
     * which allows one retry.
     */
    private var retryCount = 0                              // 当前加载重试次数

    /**
     * Updated by the pager listener and reset to 0 whenever the grid is rebuilt; onItemClick uses
     * it to offset cell positions.
     */
    private var pageIndex: Int = 0                          // 当前轮播页索引

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    /**
     * The order matters: the presenter is attached first so responses have a view, the video
     * manager is assigned before any listener could call showVideoAd, and the adapter exists
     * before data can refill autoList.
     */
    override fun initData() {
        myPresenter.attachView(this)
        srl_my.setOnRefreshListener(this)
        initVideoAdManager()
        initView()
        initRecyclerView()
    }

    /**
     * Starts the first load; both requests report back through the TaskView callbacks below rather
     * than returning values.
     */
    override fun loadData() {
        myPresenter.getTaskMsgUserInfo()
        myPresenter.getMyData()
    }

    /**
     * Routes header and button clicks to onClick and keeps the dot indicator in step with the
     * promotion pager.
     */
    private fun initView() {
        tv_title.text = "个人中心"
        view_title.text = "每日任务"
        iv_right_icon.visibility = View.VISIBLE
        iv_right_icon.setImageResource(R.mipmap.ic_settings)
        tv_left_subtitle.setOnClickListener(this)
        item_title_id.setOnClickListener(this)
        iv_right_icon.setOnClickListener(this)
        btn_withdraw.setOnClickListener(this)
        btn_coinRecord.setOnClickListener(this)
        item_title_friends.setOnClickListener(this)
        ll_my_login.setOnClickListener(this)
        vp_grid.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    // Storing the page lets onItemClick turn a cell position on this page into an
                    // index into bannerList.
                    override fun onPageSelected(position: Int) {
                        pageIndex = position
                        piv_grid.setSelection(position)
                    }
                }
        )
    }

    /**
     * Shared entry for every rewarded video on this screen. The caller sets currentTaskType first,
     * because on success showAwardPage picks the reward from that field rather than from
     * rewardCoin.
     */
    private fun showVideoAd(rewardCoin: Int, carrierType: String) {

        // When the manager reports no quota left, the user only gets a toast and no loading dialog
        // appears.
        if (vedioAdingManager.isQuotaEmpty) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }

        // Resetting here gives each tap its own two attempts in loadVideoAd.
        retryCount = 0
        showLoading("加载中...")

        // The bean carries the carrier type and coin amount to the video manager.
        val bean = VideoAdingBean().apply {
            setCarrierType(carrierType)
            setCurCoin(rewardCoin)
        }
        // The first attempt uses weighted selection; a retry after a failure switches to
        // showQuota.
        loadVideoAd(vedioAdingManager, bean, true)
    }

    /**
     * Copies the server's per-network video rules into the video manager and AppConfig. setWeights
     * takes seven rates by position, so the argument order here decides which network gets which
     * rate; each surplus value becomes that network's load count in AppConfig. The log lines only
     * echo these values.
     */
    private fun applyVideoRules(data: UserTaskMsgBean) {
        // 视频权重
        vedioAdingManager.setWeights(
            data.vedioRules.csJ_VEDIO.rate,
            data.vedioRules.ylH_VEDIO.rate,
            data.vedioRules.sdhZ_VEDIO.rate,
            data.vedioRules.fL_VEDIO.rate,
            data.vedioRules.corAl_VIDEO.rate,
            data.vedioRules.csjfulL_VEDIO.rate,
            data.vedioRules.kS_VEDIO.rate
        )

        // 日志查看当前权重值
        LogUtils.debug(MyFragmentTag.tag, "首页权重值：" +
                "csjWeight:" + data.vedioRules.csJ_VEDIO.rate +
                "    ylhWeight:" + data.vedioRules.ylH_VEDIO.rate +
                "    sdhzWeight:" + data.vedioRules.sdhZ_VEDIO.rate +
                "    csjFullWeight:" + data.vedioRules.csjfulL_VEDIO.rate +
                "    shWeight:" + data.vedioRules.corAl_VIDEO.rate +
                "    ksWeight:" + data.vedioRules.kS_VEDIO.rate +
                "    flWeight:" + data.vedioRules.fL_VEDIO.rate)

        // csj 加载数量
        AppConfig.csjCount = data.vedioRules.csJ_VEDIO.surplus
        // ylh 加载数量
        AppConfig.ylhCount = data.vedioRules.ylH_VEDIO.surplus
        // sdhz 加载数量
        AppConfig.sdhzCount = data.vedioRules.sdhZ_VEDIO.surplus
        // fl 加载数量
        AppConfig.flCount = data.vedioRules.fL_VEDIO.surplus
        // 商户 加载数量
        AppConfig.shCount = data.vedioRules.corAl_VIDEO.surplus
        // 穿山甲全屏 加载数量
        AppConfig.csjFullCount = data.vedioRules.csjfulL_VEDIO.surplus
        // 快手 加载数量
        AppConfig.ksCount = data.vedioRules.kS_VEDIO.surplus
            // 日志查看当前数量值
            LogUtils.debug(MyFragmentTag.tag, "首页视频数：" +
                    "csjCount:" + AppConfig.csjCount +
                    "    ylhCount:" + AppConfig.ylhCount +
                    "    sdhzCount:" + AppConfig.sdhzCount +
                    "    csjFullCount:" + AppConfig.csjFullCount +
                    "    shCount:" + AppConfig.shCount +
                    "    ksCount:" + AppConfig.ksCount +
                    "    flCount:" + AppConfig.flCount)

    }

    /**
     * Passes the three feed-ad weights to PreLoadExpressManager by position.
     */
    private fun applyFlowAdRules(flowAdRules: FlowAdRulesBean) {
        // 信息流权重
        PreLoadExpressManager.setWeights(flowAdRules.csj, flowAdRules.ylh, flowAdRules.ks)
    }

    /**
     * BannerAdLoader is initialised here, before onResume can call loadBannerAd; the video manager
     * is obtained for the host activity.
     */
    private fun initVideoAdManager() {
        BannerAdLoader.init()
        vedioAdingManager = VideoAdManager.getInstance(activity)
    }

    /**
     * A cache size of 10 keeps up to ten off-screen task rows bound, so scrolling back to them
     * does not rebind.
     */
    private fun initRecyclerView() {
        recy_my.addItemDecoration(
            DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        )
        recy_my.setItemViewCacheSize(10)
        mainMyAdapter = MainMyAdapter(mContext, autoList)
        recy_my.adapter = mainMyAdapter
        // Taps on children inside rows arrive in onItemChildClick with the adapter position.
        mainMyAdapter?.setOnItemChildClickListener(this)
    }

    /**
     * Pull-to-refresh first stops install listening, so a download started earlier is no longer
     * matched. A user with an id refetches the task message; one without an id goes through
     * visitor login.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        stopInstallService()
        if (userManager.userID.isNotEmpty()) {
            myPresenter.getTaskMsgUserInfo()
        } else {
            myPresenter.visitorLogin()
        }
    }

    /**
     * The refresh spinner ends as successful even when data is null; a null payload only clears
     * userConfig and leaves the list and header as they were.
     */
    override fun showUserInfo(data: MyInfo?) {
        srl_my.finishRefresh(true)

        if (data == null) {
            userConfig = null
            return
        }

        // A non-null profile triggers the follow-up requests for sign-in, banners and profile data
        // before the list and header are redrawn.
        myPresenter.sign()
        myPresenter.getBannerMsg()
        myPresenter.getMyData()

        // userConfig must be set before refreshAutoList, which reads it with !!.
        userConfig = data
        refreshAutoList()
        refreshUserInfo()
    }

    /**
     * Uses signCoin as bindSignCard last set it for today's entry, or its initial 50 if no card
     * has been bound.
     */
    override fun openSignAward() {
        val bundle = Bundle().apply {
            putInt("main_cur_coin", signCoin)
            putString("main_carrier_type", "SIGNIN_HOMEPAGE_AWARD")
        }
        openActivity(AwardActivity::class.java, bundle)
    }

    /**
     * On failure the grid is hidden and the header is redrawn with no profile, so the coin count
     * reads "0.00" while the account name and avatar still come from UserManager.
     */
    override fun showUserInfoError() {
        srl_my.finishRefresh(false)
        userConfig = null

        vp_grid.visibility = View.GONE
        refreshUserInfo()
    }

    /**
     * Null clears signCardBean, which sends scrollToContentBottom down its delayed path.
     */
    override fun showSignCard(data: SignCardBean?) {
        if (data == null) {
            signCardBean = null
            return
        }
        signCardBean = data

        bindSignCard(data)
    }

    /**
     * Ignores the result if the fragment has no activity or the activity is finishing; a null
     * payload leaves the current grid untouched.
     */
    override fun showBanners(data: BannerBean?) {
        activity?.let {
            if (requireActivity().isFinishing) return

            data?.let {
                // 轮播图
                vp_grid.visibility = View.VISIBLE
                // bannerList is cleared and refilled before the grid is rebuilt, so onItemClick's
                // index math matches the new pages.
                bannerList.clear()
                bannerList.addAll(it.list)
                showBannerGrid(bannerList)
            }
        }
    }

    /**
     * Handles taps on a task row's action button. After the fast-click and network checks, the
     * row's taskId selects a branch. Most branches treat otherConfig.status 0 or 2 as "go do the
     * task" and 1 as "claim the reward", which opens AwardActivity with the coin amount and a
     * carrier type string. Branches that use ?.let do nothing for a row whose otherConfig is null.
     */
    override fun onItemChildClick(v: View?, position: Int) {

        // 避免重复点击
        if (ClickFilter.isFastClick(v?.id)) return

        // 网络异常，不能操作
        if (!NetUtils.isNetworkAvailable(context)) {
            showToast("网络异常,请检测网络")
            return
        }

        when (v?.id) {
            R.id.item_task_click -> {
                // position comes from the adapter built on autoList, so it indexes the same list.
                val data = autoList[position]

                when (data.baseConfig.taskId) {
                    "APP_VEDIO" -> {
                        data.otherConfig?.let {
                            // return@let only leaves this lambda; with complete at or above max,
                            // for example 10 of 10, no video is requested.
                            if (data.otherConfig.complete >= data.otherConfig.max) {
                                showToast("看福利视频赚金币任务已完成，请明日再来")
                                return@let
                            }

                            // An empty type makes showAwardPage pay out the APP_VEDIO row's coin
                            // after the video succeeds.
                            currentTaskType = ""
                            showVideoAd(data.otherConfig.coin, "CHALLENGE_VEDIO")
                        }
                    }

                    "TO_CPD" -> {
                        // Visitors are sent to login instead of the task activity.
                        if (!UserManager.getInstance().isLogin) {
                            openActivity(WxLoginActivity::class.java)
                        } else {
                            currentTaskType = ""
                            openActivity(TaskCpdActivity::class.java)
                        }
                    }

                    "TO_MINI_VEDIO" -> {
                        data.otherConfig?.let {

                            // Status 0 or 2 switches MainActivity to its horizontal channel tab,
                            // status 1 claims the reward, and any other status does nothing.
                            when (data.otherConfig.status) {
                                0, 2 -> {
                                    (activity as MainActivity?)?.selectHorizonChannelTab()
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "MINIVEDIO_CHALLENGE"
                                        )
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                                else -> {}
                            }
                        }
                    }

                    "TO_ZHANGYUE" -> {
                        (activity as MainActivity?)?.let {
                            // Switches to the money tab and then notifies it that its view is
                            // ready.
                            it.selectMoneyTab()
                            it.notifyMoneyViewReady()
                        }
                    }

                    "TO_XMLY" -> {
                        // Same status pattern as TO_MINI_VEDIO, but 0 or 2 opens the audiobook tab
                        // inside the money tab.
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                0, 2 -> {
                                    (activity as MainActivity?)?.let {
                                        it.selectMoneyTab()
                                        it.showMoneyAudiobookTab()
                                    }
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "XMLY_CHALLENGE"
                                        )
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                                else -> {}
                            }
                        }
                    }
                    "TO_DOWNLOADS" -> {
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                // The receiver reads extraType, extraId and targetPkg only when a
                                // broadcast arrives, so they are set before listening starts. If a
                                // receiver is already registered, startInstallListener returns
                                // early and that receiver uses these new values.
                                0 -> { // 去下载
                                    extraType = "FIRSTDOWNLOADS"
                                    extraId = data.otherConfig.key
                                    targetPkg = data.otherConfig.pkg

                                    // 下载应用
                                    ApkUpdateManager.downloadAs(
                                        requireActivity(),
                                        data.otherConfig.downloadUrl,
                                        targetPkg
                                    )

                                    // 开启应用安装监听
                                    startInstallListener()
                                }

                                // Claiming ends install listening, because this download has
                                // already been credited.
                                1 -> { // 去领取
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "FIRSTDOWNLOADS"
                                        )
                                        // The task key goes to the claim page under the extra-id
                                        // key.
                                        putString("main_extra_id", data.otherConfig.key)
                                    }
                                    openActivity(AwardActivity::class.java, bundle)

                                    // 停掉安装监听服务
                                    stopInstallService()
                                }
                            }

                        }
                    }
                    "APP_SHAREFRIEND" -> {
                        // For status 0 or 2, a logged-in user sees the explanation dialog until
                        // its right button has been pressed once, and the share sheet directly
                        // after that.
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                0, 2 -> {
                                    if (!UserManager.getInstance().isLogin) {
                                        openActivity(WxLoginActivity::class.java)
                                    } else {
                                            if (!trayStorage.getBoolean("first_share_my", false)) {
                                                showFirstShareDialog()
                                            } else {
                                                showShareDialog()
                                            }
                                    }
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "CHALLENGE_SHAREFRIEND"
                                        )
                                        // doubleCoin travels to the claim page as a string under
                                        // the extra-id key.
                                        putString("main_extra_id", data.otherConfig.doubleCoin.toString())
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                            }
                        }
                    }
                    "TO_ADDCONTRIBUTION" -> {
                        // Contribution is only requested when the row's status is 1; a null config
                        // or any other status shows the finish-the-task toast.
                        if (!UserManager.getInstance().isLogin) {
                            openActivity(WxLoginActivity::class.java)
                        } else {
                            if (data.otherConfig != null && data.otherConfig.status == 1)
                                myPresenter.addContribution()
                            else
                                showToast("请先完成任务")
                        }
                    }
                    "TO_HOME" -> {
                        // Status 0 or 2 opens the money tab's video tab, status 1 claims, and
                        // other values do nothing.
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                0, 2 -> {
                                    (activity as MainActivity?)?.let {
                                        it.selectMoneyTab()
                                        it.showMoneyVideoTab()
                                    }
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString("main_carrier_type", "HOMEVEDIO_CHALLENGE")
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                                else -> {}
                            }
                        }
                    }


                    "TO_RUISHI" -> {
                        // Status 0 or 2 opens WrapperActivity, status 1 claims, and other values
                        // do nothing.
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                0, 2 -> {
                                    val bundle = Bundle().apply { putInt("wrapper_type", 0) }
                                    openActivity(WrapperActivity::class.java, bundle)
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString("main_carrier_type", "RuiShiNews_CHALLANGE")
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                            }
                        }
                    }


                    "TO_SHARE_NEWS" -> {
                        if (!UserManager.getInstance().isLogin) {
                            openActivity(WxLoginActivity::class.java)
                        } else {
                            // status is read through a safe call, so a null otherConfig matches
                            // neither branch and nothing happens; 0 or 2 opens the share-news page
                            // with the row's read coin.
                            when (data.otherConfig?.status) {
                                0, 2 -> {
                                        openWrapper(data.otherConfig.readCoin)
                                }

                                1 -> {
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "SHARE_NEWS"
                                        )
                                    }
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                            }
                        }
                    }


                    "APP_HiGH_ACTIVITY" -> {
                        // Visitors go to login before any task state is checked.
                        if (!UserManager.getInstance().isLogin) {
                            openActivity(WxLoginActivity::class.java)
                        } else {
                            data.otherConfig?.let {
                                // A used-up quota, with complete reaching max, stops here with a
                                // toast before any status is looked at.
                                if (data.otherConfig.complete >= data.otherConfig.max) {
                                    showToast("看高额视频赚金币任务已完成，请明日再来")
                                    return@let
                                }

                                when (data.otherConfig.status) {
                                    0 -> {// 去下载
                                        // Without usage-access permission the authorization dialog
                                        // is shown instead; the task-step dialog, which starts the
                                        // video and install listening, opens only once that
                                        // permission is granted.
                                        if (AppUtils.hasUsagePermission()) {
                                            showTaskStepsDialog(data)
                                        } else {
                                            showAuthorizeDialog()
                                        }
                                    }

                                    1 -> {// 可领取奖励状态
                                        val bundle = Bundle().apply {
                                            putInt("main_cur_coin", data.otherConfig.coin)
                                            putString(
                                                "main_carrier_type",
                                                "HIGH_ACTIVITY"
                                            )
                                        }
                                        openActivity(AwardActivity::class.java, bundle)
                                        // Clearing highActivityTrialPending and installPkg ends any pending trial
                                        // check before the reward page opens.
                                        AppConfig.highActivityTrialPending = false
                                        installPkg = null
                                    }

                                    // Status 3 is set by the install receiver. The app is opened
                                    // for a trial only if the recorded package is still installed.
                                    // Otherwise the server status goes back to 0 and highActivityTrialPending is
                                    // cleared.
                                    3 -> {//领取奖励状态（通过安装推送）
                                        // 检查该APP是否已安装
                                        val msg = if (installPkg == null) "任务异常，请重试~" else {
                                            // Three outcomes: no recorded package gives the retry
                                            // message; an installed package is opened and
                                            // return@let skips the toast and reset below; an
                                            // uninstalled package gives the not-found message.
                                            if (AppUtils.isAppInstalled(
                                                    mContext,
                                                    installPkg!!
                                                )
                                            ) {
                                                // 打开APP
                                                AppTryPlayManager.openApp(installPkg!!)
                                                // 标记待检查的试玩任务
                                                AppConfig.highActivityTrialPending = true
                                                return@let
                                            } else "未找到当前APP、可能被卸载，请重试~"
                                        }

                                        // Reached only in the two failure cases, and both reset
                                        // the server status to 0.
                                        showToast(msg)
                                        // 恢复为未完成的状态
                                        myPresenter.updateTaskStatus(
                                            "HIGH_ACTIVITY",
                                            "0"
                                        )
                                        AppConfig.highActivityTrialPending = false
                                    }
                                }
                            }
                        }
                    }
                    "TO_FIRSTDOWNLOAD" -> {
                        // Same flow as TO_DOWNLOADS, but with type "MC_FIRSTDOWNLOAD", and an
                        // empty extraId is sent when the install is seen.
                        data.otherConfig?.let {
                            when (data.otherConfig.status) {
                                0 -> { // 去下载
                                    extraType = "MC_FIRSTDOWNLOAD"
                                    extraId = ""
                                    targetPkg = data.otherConfig.pkg

                                    // 下载应用
                                    ApkUpdateManager.downloadAs(
                                        requireActivity(),
                                        data.otherConfig.downloadUrl,
                                        targetPkg
                                    )

                                    // 开启应用安装监听
                                    startInstallListener()
                                }

                                1 -> { // 去领取
                                    val bundle = Bundle().apply {
                                        putInt("main_cur_coin", data.otherConfig.coin)
                                        putString(
                                            "main_carrier_type",
                                            "MC_FIRSTDOWNLOAD"
                                        )
                                    }
                                    openActivity(AwardActivity::class.java, bundle)

                                    // 停掉安装监听服务
                                    stopInstallService()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the task message: ad rules, risk-app values and the channel go into AppConfig, then
     * at most one award page opens. A new-user grant wins over offline income; for example,
     * firstGiveCoin 200 with offlineIncome 50 opens only the new-user award. If neither value is
     * positive, the method returns without navigating.
     */
    override fun onUserTaskMsg(data: UserTaskMsgBean) {
        if (requireActivity().isFinishing) return

        // 分享图文
        data.shareNews?.let {

            // Only a present payload overwrites the stored read coin; otherwise the previous value
            // stays.
            AppConfig.shareNewsReadCoin = data.shareNews.readCoin
        }

        // 视频规则
        applyVideoRules(data)

        // 信息流规则
        applyFlowAdRules(data.flowAdRules)

        // Copied into AppConfig as global values, and each later task message overwrites them.
        AppConfig.riskAppName = data.userRiskApps.userRiskAppName
        AppConfig.riskAppPkg = data.userRiskApps.userRiskAppPkg
        AppConfig.flVideoEnabled = data.vedioRules.isFlVideoFlag

        AppConfig.channel = data.channel

        // adcode is optional, so a missing one keeps the previous key.
        data.adcode?.let { AppConfig.adCodeKey = it.key }
        AppConfig.clickReportEnabled = data.isNeedReportClickAdEvent

        // 奖励领取界面
        val bundle = Bundle()

        when {
            // 注册完成
            data.userMsg.firstGiveCoin > 0 -> {
                bundle.putInt("main_cur_coin", data.userMsg.firstGiveCoin)
                bundle.putString("main_carrier_type", "CARRIER_NEW_USER")
            }
            // 离线奖励翻倍
            data.offlineBean.offlineIncome > 0 -> {
                bundle.putInt("main_cur_coin", data.offlineBean.offlineIncome)
                bundle.putString("main_carrier_type", "OFFLINE_DOUBLE")
            }
            else -> return
        }

        openActivity(AwardActivity::class.java, bundle)
    }

    /**
     * Maps a grid cell to a banner. With 8 cells per page, cell 3 on page 1 gives index 3 + 1 * 8
     * = 11. Known toUrl codes route inside the app and return; any other non-empty toUrl falls
     * back to a web page when the item has both url and title. An empty toUrl does nothing.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (bannerList.isEmpty()) return

        val data = bannerList[position + pageIndex * 8]

        // 跳转链接
        if (!TextUtils.isEmpty(data.toUrl)) {
            when (data.toUrl) {
                "TO_SHARE_NEWS" -> {
                    if (!userManager.isLogin) {
                        openActivity(WxLoginActivity::class.java)
                        return
                    }
                    // Uses the read coin from the first TO_SHARE_NEWS row that has a config.
                    if (autoList.isNotEmpty()) {
                        for (autoItem in autoList) {
                            if (autoItem.baseConfig.taskId == "TO_SHARE_NEWS" && autoItem.otherConfig != null) {
                                openWrapper(autoItem.otherConfig.readCoin)
                                return
                            }
                        }
                    }
                        // Used when the task list has no TO_SHARE_NEWS entry with its config.
                        openWrapper(300)
                    return
                }
                "TO_CPD" -> {
                    if (!UserManager.getInstance().isLogin) {
                        openActivity(WxLoginActivity::class.java)
                    } else {
                        currentTaskType = ""
                        // The task activity opens only if the task list contains a TO_CPD row;
                        // otherwise a logged-in user gets no navigation.
                        if (autoList.isNotEmpty()) {
                            for (autoItem in autoList) {
                                if (autoItem.baseConfig.taskId == "TO_CPD") {
                                    openActivity(TaskCpdActivity::class.java)
                                    break
                                }
                            }
                        }
                    }
                    return
                }

                "bianxianmao" -> {
                    // Sends visitors to login; a logged-in user gets no navigation in this branch.
                    if (!userManager.isLogin) {
                        openActivity(WxLoginActivity::class.java)
                    }
                    return
                }
                "card" -> {
                    openActivity(EraseActivity::class.java)
                    return
                }
                "water" -> {// 多喝水
                    // Each daily-activity entry preloads its ad slot before opening its page, so
                    // loading starts before the page needs the ad.
                    AdPreloader.getInstance().preload(TtCsjAdManager.AD_WATER)
                    openActivity(WaterActivity::class.java)
                    return
                }
                "walk" -> {// 散步
                    AdPreloader.getInstance().preload(TtCsjAdManager.AD_WALK)
                    openActivity(WalkActivity::class.java)
                    return
                }
                "eat" -> {// 吃饭补贴
                    AdPreloader.getInstance().preload(TtCsjAdManager.AD_EAT)
                    openActivity(FoodSubsidyActivity::class.java)

                    return
                }
                "morningclock" -> {// 起床
                    AdPreloader.getInstance().preload(TtCsjAdManager.AD_MORNING_CLOCK)
                    openActivity(MorningClockActivity::class.java)
                    return
                }
                "TO_CALLSHOW" -> {
                    val bundle = Bundle().apply { putInt("wrapper_type", 3) }
                    openActivity(WrapperActivity::class.java, bundle)
                    return
                }
                "TO_RUISHI" -> {
                    val bundle = Bundle().apply { putInt("wrapper_type", 0) }
                    openActivity(WrapperActivity::class.java, bundle)
                    return
                }
            }

            // Reached only for a toUrl not matched above; both url and title must be non-empty.
            if (!TextUtils.isEmpty(data.url) && !TextUtils.isEmpty(data.title)) {
                val bundle = Bundle().apply {
                    putString("web_title", data.title)
                    putString("web_url", data.url)
                }
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }

    /**
     * Header buttons resolve to an activity class. Branches that open something with a bundle, or
     * need nothing, return early, so only a class result reaches openActivity at the end. Unknown
     * ids also return.
     */
    override fun onClick(v: View?) {

        if (ClickFilter.isFastClick(v?.id)) return

        // 网络异常，不能操作
        if (!NetUtils.isNetworkAvailable(context)) {
            showToast("网络异常,请检测网络")
            return
        }

        val activityClass: Class<*> = when (v?.id) {

            R.id.ll_my_login -> {// 个人中心头像
                // A logged-in user tapping the avatar row gets nothing; visitors go to login.
                if (userManager.isLogin) return
                WxLoginActivity::class.java
            }

            R.id.btn_withdraw -> {// 提现
                // Without a loaded profile the tap only warns and refetches; withdrawal opens on a
                // later tap, once userConfig is set.
                if (userConfig == null) {
                    showToast("网络异常,请检测网络！")
                    myPresenter.getTaskMsgUserInfo()
                    return
                }
                DrawcashActivity::class.java
            }

            R.id.iv_right_icon -> SettingsActivity::class.java

            R.id.btn_coinRecord -> {// 金币记录
                if (userConfig == null) {
                    showToast("网络异常,请检测网络！")
                    myPresenter.getTaskMsgUserInfo()
                    return
                }
                CoinRecordActivity::class.java
            }

            // Opens the strategy page in WebActivity, with its title from resources and its URL
            // from ServiceUrls.
            R.id.tv_left_subtitle -> {
                val bundle = Bundle().apply {
                    putString("web_title", getString(R.string.strategy_name))
                    putString("web_url", ServiceUrls.strategyUrl)
                }
                openActivity(WebActivity::class.java, bundle)
                return
            }

            R.id.item_title_id -> {// 未登录时点击ID跳去登录页
                if (userManager.isLogin) return
                WxLoginActivity::class.java
            }
            R.id.item_title_friends -> {// 我的好友
                val bundle = Bundle().apply {
                    putInt("wrapper_type", 2)
                }
                openActivity(WrapperActivity::class.java, bundle)
                return
            }
            else -> return
        }

        openActivity(activityClass)
    }

    /**
     * Stops the sign view's red-box animation; onHiddenChanged also routes here when the fragment
     * is hidden.
     */
    override fun onPause() {
        super.onPause()
        item_clock_signview.stopRedbox()
    }

    override fun onResume() {
        super.onResume()

        // All resume work is gated on AppConfig.currentTab being 4; for any other value, resume
        // does nothing here.
        if (AppConfig.currentTab == 4) {
            // A known user id refetches the task message and then settles any pending try-play
            // check; without an id the presenter logs in as a visitor.
            if (!TextUtils.isEmpty(userManager.userID)) {
                myPresenter.getTaskMsgUserInfo()

                // 处理待安装任务
                handlePendingInstall()
            } else {
                myPresenter.visitorLogin()
            }

            // If ClickFilter treats this as a fast repeat for the banner container's id, the
            // banner load and feed preload are skipped for this resume.
            if (ClickFilter.isFastClick(fl_my_banner?.id)) {
                return
            }

            // The banner loads into fl_my_banner each time this tab resumes.
            BannerAdLoader.loadBannerAd(TtCsjAdManager.TT_AD_BANNER_MY, fl_my_banner)

            // 信息流预加载
            ExpressAdPreloader.getInstance().loadAd()
        }
    }

    /**
     * The sign view is told to clean up before the fragment's views are released.
     */
    override fun onDestroyView() {
        item_clock_signview.onDestory()
        super.onDestroyView()
    }

    /**
     * Clears the banner container, stops banner loading, detaches the presenter so late responses
     * no longer reach this fragment, and unregisters any install receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        fl_my_banner?.removeAllViews()

        BannerAdLoader.stop()

        myPresenter.detachView()

        // 停止安装服务
        stopInstallService()
    }

    /**
     * With show/hide tab switching, hiding counts as a pause and showing as a resume, which reruns
     * the refresh in onResume; both calls go through this fragment's own overrides.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * 刷新用户数据
     */
    private fun refreshUserInfo() {

        // Account text and avatar come from UserManager, while the coin figures come from
        // userConfig. Logged-in users with a WeChat openid get the WeChat avatar and name; others
        // see a masked phone number and the default icon.
        val isLogin = userManager.isLogin
        if (isLogin) {
            // 账号和头像
            val openId = userManager.wxOpenid
            if (openId.isNotEmpty()) {
                // 头像
                ImageLoader.load(
                    context,
                    userManager.wxHeader,
                    item_title_avatar,
                    R.mipmap.ic_my,
                    R.mipmap.ic_my
                )
                // 账号
                val wxName = userManager.wxName
                if (wxName.isEmpty()) {
                    val phone = userManager.mobile
                    // The mask keeps the first 3 and last 4 characters around "****", so an
                    // 11-digit number shows 7 of its digits.
                    val phoneMasked = if (phone.isNotEmpty()) {
                        phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                    } else phone
                    item_title_id.text = "手机:$phoneMasked"
                } else {
                    item_title_id.text = userManager.wxName
                }
            } else {
                // 账号
                val phone = userManager.mobile
                val phoneMasked = if (phone.isNotEmpty()) {
                    phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                } else phone
                item_title_id.text = "手机:$phoneMasked"
                item_title_avatar.setImageResource(R.mipmap.ic_my)
            }

        } else {
            // 游客ID
            val id = userManager.userID
            // Visitors see the last 10 characters of an id longer than 11; for a 16-character id
            // that is characters 7 to 16. Shorter or empty ids show only the login hint.
            if (id.isNotEmpty() && id.length > 11) {
                val showId = id.substring(id.length - 10)
                item_title_id.text = "游客" + showId + " " + "去登录"
            } else {
                item_title_id.text = "游客 去登录"
            }

            item_title_avatar.setImageResource(R.mipmap.ic_my)
        }

        // 可提现金币
        val coinCount: String
        if (userConfig != null) {
            // Coins convert at 10000 per unit, truncated to 2 decimals: 123456 coins give 12.3456,
            // shown as "约12.34元". Dividing by a power of ten always gives an exact result, so
            // divide without a rounding mode does not throw here.
            val allCoin = userConfig!!.userMsg.coin.toString()
            // 转换成 元
            val coinAbout =
                BigDecimal(allCoin).divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN)
                    .toString()

            item_title_gold_about.text = "约" + coinAbout + "元"

            // 转换成 w
            coinCount = NumberFormatUtil.format(userConfig!!.userMsg.coin.toString())
            // The raw coin total is also stored in UserManager.allcoin as a string.
            userManager.allcoin = (userConfig!!.userMsg.coin.toString())
        } else {
            // Without a profile the count shows "0.00", and the estimate line keeps its previous
            // text.
            coinCount = "0.00"
        }

        // 可提现金币
        item_title_gold_count.text = coinCount
    }

    /**
     * 刷新自动任务列表
     */
    private fun refreshAutoList() {
        // Precondition: userConfig is non-null, because showUserInfo sets it first. The list is
        // cleared and refilled in place because the adapter holds this instance.
        autoList.clear()
        val auto = userConfig!!.autoList
        autoList.addAll(auto)
        mainMyAdapter?.notifyDataSetChanged()
    }

    /**
     * 签到卡片
     */
    private fun bindSignCard(data: SignCardBean) {

        // Shows the sign card, fills the seven day slots, marks today, and signs in automatically
        // if today is still unsigned.
        ll_my_sign.visibility = View.VISIBLE

        val nowDate = data.nowDate // 当前是哪一天
        var curStatus = 0 // 当天的签到状态

        val list = data.list
        if (list != null && list.isNotEmpty()) {

            val gDays = ArrayList<Int>()                    // 金币数
            val bean = SignViewBean()           // 邮票状态

            for (i in 0 until list.size) {

                val item = list[i]

                // Days 1 to 7 each fill one status slot and append their coin to gDays in list
                // order, so the gold labels follow the order the server sends. Other d values add
                // nothing, but they can still match nowDate below.
                when (val days = item.d) {
                    1 -> {
                        gDays.add(item.coin)
                        bean.firstStatus = item.status
                    }

                    2 -> {
                        gDays.add(item.coin)
                        bean.twoStatus = item.status
                    }

                    3 -> {
                        gDays.add(item.coin)
                        bean.threeStatus = item.status
                    }

                    4 -> {
                        gDays.add(item.coin)
                        bean.fourStatus = item.status
                    }

                    5 -> {
                        gDays.add(item.coin)
                        bean.fiveStatus = item.status
                    }

                    6 -> {
                        gDays.add(item.coin)
                        bean.sixStatus = item.status
                    }

                    7 -> {
                        gDays.add(item.coin)
                        bean.sevenStatus = item.status
                    }
                }

                // Today's entry sets both the status used below and signCoin, the base of the
                // sign-in and double rewards.
                if (nowDate == item.d) {
                    curStatus = item.status
                    signCoin = item.coin
                }
            }

            // The gold layout is built from gDays before the statuses are applied, and then
            // today's cell is marked with its status.
            item_clock_signview.initSignViewGoldLayout(gDays)
            item_clock_signview.setSignViewLayout(bean)
            item_clock_signview
                .setCurDaysSignViewLayout(nowDate, curStatus)

            // Status 0 means today is unsigned, so the presenter signs in without a tap.
            if (curStatus == 0) { // 自动签到
                myPresenter.autoSign()
            }
        }

        // An unsigned today is not counted yet: nowDate 4 with status 0 shows 3 days, and with
        // status 1 shows 4. An empty list leaves curStatus at 0, so the count becomes nowDate - 1.
        val realSignDays = if (curStatus == 0) nowDate - 1 else nowDate   // 已连续签到多少天
        // The day count gets a different color from the surrounding label text.
        item_clock_signday.text = SpanUtils().apply {
            append("  已连续签到")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_172B54))
            append(" $realSignDays ")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_F18542))
            append("天")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_172B54))
        }.create()

        // 签到监听
        val signStatus = curStatus
        // signStatus is a val copy, so the listener keeps the status seen when this card was
        // bound. Only a tap on today's cell with status 1 starts the double-reward video; for
        // example, signCoin 50 asks for 100.
        item_clock_signview
            .setSignViewListener(object : SignView.SignViewListener {
                override fun clickDays(days: Int) {
                    if (nowDate == days && signStatus == 1) {
                        currentTaskType = "SIGNIN_HOMEPAGE_CARD"
                        showVideoAd(
                            signCoin * 2,
                            "SIGNIN_HOMEPAGE_CARD"
                        )
                    }
                }
            })
    }

    /**
     * 显示轮播图
     */
    private fun showBannerGrid(list: List<BannerBean.ListBean>) {
        // Splits the banners into pages of 8 cells: 17 items give ceil(17 / 8) = 3 pages. Each
        // page is a GridView whose adapter receives the whole list plus its page index and the
        // page size, and whose clicks go to onItemClick.
        val inflater = LayoutInflater.from(mContext)
        val pageSize = 8 // 每页显示数量
        val pages = Math.ceil(list.size * 1.0 / pageSize).toInt() // 轮播图页数

        val datas = ArrayList<View>()
        // 遍历每一页的数据
        for (i in 0 until pages) {
            val view = inflater.inflate(R.layout.item_fragment_main_my_promotions_gv, vp_grid, false)
            val gvPromotional = view as GridView
            gvPromotional.adapter = PageGridAdapter(requireActivity(), list, i, pageSize)
            datas.add(gvPromotional)

            // 点击事件
            gvPromotional.onItemClickListener = this
        }

        // A single page, or none, hides the dot indicator.
        if (pages <= 1) {
            piv_grid.setVisibility(View.GONE)

        } else {
            piv_grid.setVisibility(View.VISIBLE)
            piv_grid.setCount(pages)
        }


        // The new adapter starts at page 0, so pageIndex is reset to keep onItemClick's offset
        // right.
        pageIndex = 0
        piv_grid.setCount(pages)
        piv_grid.setAnimationType(AnimationType.THIN_WORM)

        vp_grid.adapter = ViewPagerAdapter(datas)
    }

    /**
     * Shared by the share-news task row and the share-news grid cell.
     */
    private fun openWrapper(readCoin: Int) {
        AppConfig.shareNewsReadCoin = readCoin // the read coin the share-news page shows
        val bundle = Bundle().apply { putInt("wrapper_type", 4) }
        openActivity(WrapperActivity::class.java, bundle)
    }

    /**
     * 加载视频广告
     */
    private fun loadVideoAd(manager: VideoAdManager, bean: VideoAdingBean, isWeighted: Boolean) {
        // Each call installs a fresh listener that replaces the previous one. Success hides
        // loading and hands the carrier type to showAwardPage. The first failure retries once
        // through showQuota; the second, with retryCount reaching 2, stops with a toast. The error
        // callback stops at once, without a retry.
        manager.setListener(object : VideoAdManager.VideoAdListener {
            override fun videoAdingListenerSuccess(carrierType: String) {
                hideLoading()
                showAwardPage(carrierType)
            }

            override fun videoAdingListenerFail(carrierType: String) {
                retryCount++
                if (retryCount >= 2) {
                    hideLoading()
                    showToast("加载失败，请稍后重试!")
                    return
                }
                loadVideoAd(manager, bean, false)
            }

            override fun videoAdingListenerError(carrierType: String) {
                showToast("加载超时，请休息一下")
                hideLoading()
            }
        })
        if (isWeighted)
            vedioAdingManager.showWeighted(activity, bean)
        else
            vedioAdingManager.showQuota(activity, bean)
    }

    /**
     * 展示金币领取界面
     */
    private fun showAwardPage(carrierType: String) {
        // Skipped when the activity is gone or finishing.
        if (activity == null || activity!!.isFinishing) return

        //防止高额界面重复掉起
        if (TextUtils.equals(currentTaskType, "HIGH_ACTIVITY")) return

        val bundle = Bundle()
        val coin: Int
        val type: String
        // Sign-card videos pay double signCoin. Any other type pays the coin of the first
        // APP_VEDIO row that has a config; with no profile or no such row, no page opens.
        when {
            TextUtils.equals(currentTaskType, "SIGNIN_HOMEPAGE_CARD") -> {
                coin = signCoin * 2
                type = "SIGNIN_HOMEPAGE_CARD"
            }
            else -> {
                val data = userConfig ?: return
                coin = data.autoList.filter {
                    it.baseConfig.taskId == "APP_VEDIO" && it.otherConfig != null
                }.map {
                    it.otherConfig.coin
                }.firstOrNull() ?: return
                type = "CHALLENGE_VEDIO"
            }
        }

        bundle.putInt("main_cur_coin", coin)
        bundle.putString("main_carrier_type", type)
        openActivity(AwardActivity::class.java, bundle)
    }


    /**
     * 开启 应用安装监听
     */
    private fun startInstallListener() {
        // Returns if already listening, so at most one receiver is registered at a time.
        if (installReceiver != null) return

        // The service is started together with the receiver, and stopInstallService stops both
        // together.
        mContext.startService(Intent(context, AppInstallService::class.java))

        installReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return

                try {
                    // The "pkg" extra names the installed package.
                    val pkgName = intent.getStringExtra("pkg")

                    // During the high-reward task any installed package is recorded and the task
                    // moves to status 3; otherwise only an install whose package equals targetPkg
                    // marks the download task as 1.
                    if (TextUtils.equals(currentTaskType, "HIGH_ACTIVITY")) {
                        // 高额活动事件单独处理
                        installPkg = pkgName
                        // 安装完成、APP拉活
                        myPresenter.updateTaskStatus("HIGH_ACTIVITY", "3")

                    } else {
                        // 通用下载任务
                        if (TextUtils.equals(pkgName, targetPkg)) {
                            myPresenter.updateDownloadStatus(extraType, "1", extraId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Listens only for this app-defined action.
        val filter = IntentFilter().apply {
            addAction("com.zalvebex.youyou.updateInstallPkg")
        }

        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(
            mContext,
            installReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * 处理应该安装APP
     */
    private fun handlePendingInstall() {
        // Runs only after status 3 opened the installed app and set highActivityTrialPending. The 30 matches the
        // "试玩至少30秒" step in the task dialog. Either way, highActivityTrialPending is cleared so the check runs
        // once; if installPkg is null, the flag stays set.
        if (AppConfig.highActivityTrialPending) {
            // Success moves the status to 1; otherwise AwardActivity opens with 0 coins under
            // HIGH_ACTIVITY and the status goes back to 0.
            installPkg?.let { pkg ->
                if (AppTryPlayManager.canTryPlay(pkg, 30)) {
                    // 完成高额任务
                    myPresenter.updateTaskStatus("HIGH_ACTIVITY", "1")
                } else {
                    // 未完成高额任务、直接跳转到领取界面
                    val bundle = Bundle().apply {
                        putInt("main_cur_coin", 0)
                        putString("main_carrier_type", "HIGH_ACTIVITY")
                    }
                    openActivity(AwardActivity::class.java, bundle)
                    // 未完成高额任务、如果用户不领取
                    myPresenter.updateTaskStatus("HIGH_ACTIVITY", "0")
                }
                // 恢复广告未完成状态
                AppConfig.highActivityTrialPending = false
            }
        }
    }

    /**
     * 停掉安装监听服务
     */
    private fun stopInstallService() {
        // Guarded by installReceiver, so calls after the first do nothing and unregisterReceiver
        // only runs for a registered receiver.
        if (installReceiver != null) {
            mContext.stopService(Intent(context, AppInstallService::class.java))
            mContext.unregisterReceiver(installReceiver)
            installReceiver = null
        }
    }


    /**
     * 首次分享弹窗
     */
    private fun showFirstShareDialog() {
        // Any click first dismisses the dialog. Only the right button stores first_share_my as
        // true and opens the share sheet, so the left button lets the dialog appear again next
        // time.
        appleDialog = CustomDialogAsApple(context, object : DialogListener {
            override fun onClick(view: View) {
                if (appleDialog != null && appleDialog!!.isShowing) appleDialog!!.dismiss()

                when (view.id) {
                    R.id.dialog_btn_right -> {
                        trayStorage.put("first_share_my", true)
                        appleDialog!!.dismiss()

                        // 显示分享弹窗
                        showShareDialog()
                    }
                }
            }
        })

        appleDialog!!.setTitle("提示")
        appleDialog!!.setContent("每邀请1个人，并累计提现大于等于1元，算完成1个邀请")
        appleDialog!!.setLeft("取消")
        appleDialog!!.setRight("打开微信")
        appleDialog!!.show()
    }

    /**
     * 任务弹窗
     */
    private fun showTaskStepsDialog(bean: MyInfo.AutoListBean) {
        // The right button sets currentTaskType to "HIGH_ACTIVITY" first, so showAwardPage and the
        // install receiver both treat the coming video and install as this task. It then asks the
        // video manager to prefer alternates, plays the video and starts install listening.
        appleDialog = CustomDialogAsApple(context, object : DialogListener {
            override fun onClick(view: View) {
                if (appleDialog != null && appleDialog!!.isShowing) appleDialog!!.dismiss()

                when (view.id) {
                    R.id.dialog_btn_left -> appleDialog!!.dismiss()
                    R.id.dialog_btn_right -> {
                        appleDialog!!.dismiss()

                        // 开启相关事件，对应的监听方法中根据这个变量判断
                        currentTaskType = "HIGH_ACTIVITY"

                        vedioAdingManager.setPreferAlternate(true)

                        showVideoAd(
                            bean.otherConfig.coin,
                            "HIGH_ACTIVITY"
                        )

                        // 开始安装监听
                        startInstallListener()
                    }
                }
            }
        })

        appleDialog?.let {
            it.setTitle("任务步骤")
            // The step text and the note form one span block at 12 dp.
            it.setContent(SpanUtils().apply {
                append("1.点击开始任务，观看广告时，点击广告中的下载APP区域\r\n2.等待APP下载完成后，安装该APP\r\n3.通过尤友APP打开该APP并试玩至少30秒\n\n")
                append("说明:有些可能不是下载APP类型的广告，请关闭广告后重试")
                setFontSize(BubbleUtils.dp2px(12))
            }.create())
            it.setContentGravity(Gravity.START)
            it.setLeft("取消")
            it.setRight("开始任务")
            it.show()
        }
    }

    /**
     * 任务授权弹窗
     */
    private fun showAuthorizeDialog() {
        // The right button opens the usage-access settings; once access is granted, the next
        // status 0 tap opens the task-step dialog.
        appleDialog =  CustomDialogAsApple(context, object  : DialogListener {
            override fun onClick(view: View) {
                if (appleDialog != null && appleDialog!!.isShowing) appleDialog!!.dismiss()

                when (view.id) {
                    R.id.dialog_btn_left -> appleDialog!!.dismiss()
                    R.id.dialog_btn_right -> {
                        appleDialog!!.dismiss()
                        AppUtils.openUsageSettings(mContext)
                    }
                }
            }
        })

        appleDialog?.let {
            it.setTitle("提示")
            it.setContent("该任务需要【应用使用记录】权限")
            it.setLeft("取消")
            it.setRight("打开授权")
            it.show()
        }
    }


    /**
     * 分享弹窗
     */
    private fun showShareDialog() {
        // A completed share is reported through the presenter.
        val shareDialog = ShareDialog(requireActivity()).apply {
            setOnShareCompleteListener(object : ShareDialog.OnShareCompleteListener {
                override fun onShareComplete() {
                    myPresenter.onShareSuccess()
                }
            })
        }

        val userManager = UserManager.getInstance()

        // 分享标题
        var title = ""
        // 如果用户已登录但是没得到昵称，分享的标题
        val userName = userManager.wxName
        // The title uses the WeChat name and falls back to the phone number masked the same 3 + 4
        // way as in the header.
        if (userName.isEmpty()) {
            val phone = userManager.mobile
            val phoneMasked = if (phone.isNotEmpty()) {
                phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
            } else phone
            title = "Hi,我是" + phoneMasked
        } else {
            title = "Hi,我是" + userManager.wxName
        }

        // 分享头像
        val avatar = userManager.wxHeader

        shareDialog.setShareAvatar(avatar)
        shareDialog.setShareTitle(title)
        shareDialog.setShareContent("送你一个赚钱的新模式，\r\n快点加入跟我一起赚钱吧")
        shareDialog.show()
    }

    /**
     * 滑动底部
     */
    fun scrollToContentBottom() {
        // Scrolls so the daily-task title sits at the top: root 3000 px, title 100 px and list
        // 1200 px give y = 3000 - 1300 = 1700.
        if (signCardBean != null) { // 有签到接口返回，说明就显示不影响我的每日任务，直接滑动到最底部
            val vScrollView = scrollviewMy
            val allHeight = llMyRoot.height
            val taskTitleHeight = viewTitleDayTask.height
            val taskHeight = recy_my.height
            vScrollView.scrollTo(0, allHeight - (taskTitleHeight + taskHeight))
        } else {// 没有签到接口返回，说明签到卡片会影响我的每日任务，所以需要等待签到卡片出现后在滑动到底部
            // Without a sign card the layout may still change, so the same scroll runs once after
            // 800 ms; the Timer thread posts it to the UI thread, and nothing happens if the
            // activity is gone by then.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                   activity?.runOnUiThread {
                       val vScrollView = scrollviewMy
                       val allHeight = llMyRoot.height
                       val taskTitleHeight = viewTitleDayTask.height
                       val taskHeight = recy_my.height
                       vScrollView.scrollTo(0, allHeight - (taskTitleHeight + taskHeight))
                   }
                }
            }, 800)
        }
    }
}
