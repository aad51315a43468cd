/*
 * Drives the friends bonus screen: the shared bonus pool and the user's cash, an invite-progress
 * row, three ranking lists in a ViewPager, and the share, invite and rules dialogs. Data flows one
 * way. initData attaches the fragment to CashoutChallengePresenter, and a refresh, a resume or a
 * page change then asks the presenter to load. The presenter answers through the
 * CashoutChallengeView callbacks, which fill fields and adapter lists and end the pull-to-refresh.
 * friendHallMsg and cashoutChallenge hold the last answers, and the click handlers read them, so
 * those callbacks must have run first. The button text "戳我分红" switches the bonus button into an
 * enabled, pulsing state that pause and resume stop and restart.
 */
package com.zalvebex.youyou.ui.fragment

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.presenter.CashoutChallengePresenter
import com.zalvebex.youyou.presentation.view.CashoutChallengeView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.CashoutChallengeBean
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean
import com.zalvebex.youyou.ui.activitys.DrawcashActivity
import com.zalvebex.youyou.ui.activitys.FriendsActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.adapter.FriendsPagerAdapter
import com.zalvebex.youyou.ui.adapter.InvitedAdapter
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import com.zalvebex.youyou.ui.widgets.BonusDialog
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.ProgressLayout
import com.zalvebex.youyou.ui.widgets.ShareDialog
import com.zalvebex.youyou.ui.widgets.seekbar.BubbleUtils
import com.zalvebex.youyou.utils.SpanUtils

import kotlinx.android.synthetic.main.fragment_main_friends.*

import net.grandcentrix.tray.AppPreferences

import java.math.BigDecimal

/**
 * Passing hideLayout = true hides friendsLayout. It also makes onResume reload data and restart
 * the pulse whatever AppConfig.currentTab holds.
 */
class FriendsFragment(private val hideLayout: Boolean = false) : BaseFragment(), CashoutChallengeView, OnRefreshListener,

    View.OnClickListener, ProgressLayout.BoxListener {
    /**
     * Created in initViewPager from the same page list that holds the three RecyclerViews.
     */
    private var pagerAdapter: FriendsPagerAdapter? = null
    /**
     * Each InvitedAdapter wraps one of the mutable lists below. The show*List callbacks refill
     * that list in place and notify the adapter, so the list objects must never be reassigned.
     */
    private var totalAdapter: InvitedAdapter? = null
    private var yesterdayAdapter: InvitedAdapter? = null
    private var todayAdapter: InvitedAdapter? = null
    /**
     * Set by showChallengeInfo and read by clickBox, whose !! calls need it set before any box is
     * tapped.
     */
    private var cashoutChallenge: CashoutChallengeBean? = null
    /**
     * Last bonus info from showBonusInfo. It is read by the bonus button handler, the rules
     * dialog, getFriendHallMsg and the pulse checks in onPause and onResume.
     */
    private var friendHallMsg: FriendHallMsgBean? = null
    /**
     * Shared by every BonusDialog this fragment builds. Each builder overwrites it, and each
     * listener reads the field at click time, so a click dismisses whichever dialog was stored
     * last.
     */
    private var bonusDialog: BonusDialog? = null
    /**
     * Handle of the endless pulse on btn_get_bonus, kept so it can be stopped on pause, when the
     * button text differs, and in onDestroy.
     */
    private var pulseAnimation: YoYo.YoYoString? = null
    private var customDialog: CustomDialogAsApple? = null
    /**
     * Lazy, so the presenter is created on first use; initData attaches this view before any load
     * is requested.
     */
    private val friendsPresenter: CashoutChallengePresenter by lazy {
        CashoutChallengePresenter()
    }
    private val totalList = mutableListOf<FriendHallMsgBean.ListBean>()
    private val yesterdayList = mutableListOf<FriendHallMsgBean.ListBean>()
    private val todayList = mutableListOf<FriendHallMsgBean.ListBean>()
    private val pageViews = mutableListOf<RecyclerView>()
    /**
     * Lazy because it needs context, which exists only once the fragment is attached.
     */
    private val trayStorage: AppPreferences by lazy {
        AppPreferences(context)
    }
    private val userManager : UserManager by lazy {
        UserManager.getInstance()
    }

    /**
     * Shown until first_share_invited is stored. Only the right button records the flag and opens
     * the share sheet, so cancelling leaves the flag unset and the dialog appears again on the
     * next invite.
     */
    private fun showFirstShareDialog() {
        customDialog = CustomDialogAsApple(context, object :
            DialogListener {
            override fun onClick(v: View) {
                if (customDialog != null && customDialog!!.isShowing) {
                    customDialog!!.dismiss()
                }
                if (v.id == R.id.dialog_btn_right) {
                    trayStorage.put("first_share_invited", true)
                    shareInviteWithFriends()
                }
            }
        })
        customDialog!!.setTitle("提示")
        customDialog!!.setContent("每邀请1个人，并累计提现大于等于1元，算完成1个邀请")
        customDialog!!.setLeft("取消")
        customDialog!!.setRight("打开微信")
        customDialog!!.show()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_main_friends
    }

    /**
     * Copies one bonus answer into the header views. Enabled state comes first from status == 0
     * and cash > 0. The text "戳我分红" then forces it enabled, with white text, a fixed background
     * and the pulse, while any other text stops the pulse. Example: status 1, cash 0 and that text
     * still give an enabled, pulsing button.
     */
    private fun bindBonusData(bean: FriendHallMsgBean) {
        btn_get_bonus.text=bean.button
        btn_get_bonus.isEnabled=(bean.status==0 && bean.cash>0)
        if(bean.button=="戳我分红"){
            btn_get_bonus.isEnabled=(true)
            btn_get_bonus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            btn_get_bonus.setBackgroundResource(R.drawable.shape_btn_friends_unenabled);
            startPulseAnimation(btn_get_bonus)
        }else{
            stopPulseAnimation()
        }
        tv_bonus_date.text=bean.periods
        // In this SpanUtils chain each style call follows the text it belongs to, so titleMsg gets
        // 28dp and color_E72C2B between a black prefix and a black suffix.
        tv_bonus_sum.text = SpanUtils().apply {
            append("今日奖池 ")

            setForegroundColor(ContextCompat.getColor(mContext, R.color.black));
            append(bean.titleMsg)
            setFontSize(BubbleUtils.dp2px(28));
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
            append(" 元")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.black));
        }.create()
        tv_yesterday_bonus.text = SpanUtils().apply {
            append("${bean.contribution_yesterday}")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_FF7C00));
        }.create()
        tv_today_bonus.text = SpanUtils().apply {
            append("${bean.contribution_today}")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
        }.create()


        tv_bonus_money.text = SpanUtils().apply {
            append("${bean.cash}")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
            append("元")
            setFontSize(BubbleUtils.dp2px(14));
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
        }.create()




        tv_bonus_rate.text = SpanUtils().apply {
            append("昨日汇率：")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.black));
            append(bean.rate)
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
        }.create()
        tv_bonus_hint.text=bean.remark
    }
    /**
     * Type -1 marks a stage not yet reached: the dialog can be closed, and its submit button
     * continues into the invite flow through onBonusButtonClick. Any other type only dismisses.
     * Dismissal happens only while the activity is alive and the dialog is showing.
     */
    private fun showBonusDialog(type: Int, content: String, btnText: String) {
        bonusDialog = BonusDialog(requireActivity(),
            object :
                DialogListener {
                override fun onClick(v: View) {
                    if (v.id == R.id.btn_submit) {
                        if (activity != null && !activity!!.isFinishing && bonusDialog != null && bonusDialog!!.isShowing()) {
                            bonusDialog!!.dismiss()
                        }
                        if (type == -1) {
                            onBonusButtonClick()
                        }
                    }
                }
            })
        if (bonusDialog != null) {
            bonusDialog!!.canClose(type == -1)
            bonusDialog!!.setTitle("提示")
            bonusDialog!!.setContent(content)
            bonusDialog!!.setBtnStr(btnText)
            bonusDialog!!.show()
        }
    }

    /**
     * Builds three RecyclerView pages in the fixed order total, today, yesterday. That index order
     * must match titles and the when branches in onPageSelected, onRefresh and onResume.
     */
    private fun initViewPager() {
        val totalPage = View.inflate(mContext, R.layout.item_friends_recy, null) as RecyclerView
        val todayPage = View.inflate(mContext, R.layout.item_friends_recy, null) as RecyclerView
        val yesterdayPage = View.inflate(mContext, R.layout.item_friends_recy, null) as RecyclerView
        totalPage.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        todayPage.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        yesterdayPage.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        totalAdapter = InvitedAdapter(mContext, totalList)
        todayAdapter = InvitedAdapter(mContext, todayList)
        yesterdayAdapter = InvitedAdapter(mContext, yesterdayList)
        totalPage.setAdapter(totalAdapter)
        todayPage.setAdapter(todayAdapter)
        yesterdayPage.setAdapter(yesterdayAdapter)
        pageViews.add(totalPage)
        pageViews.add(todayPage)
        pageViews.add(yesterdayPage)
        val titles: MutableList<String> =
            arrayListOf<String>("总收益榜", "今日贡献榜", "昨日收益榜")

        pagerAdapter = FriendsPagerAdapter(titles, pageViews)
        view_pager_friends.setAdapter(pagerAdapter)
        view_pager_friends.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Loading is per page. Selecting a tab asks the presenter for only that list, and the
            // answer arrives in the matching show*List callback.
            override fun onPageSelected(position: Int) {
                when (view_pager_friends.getCurrentItem()) {
                    0 -> friendsPresenter.loadTotalList()
                    1 -> friendsPresenter.loadTodayList()
                    2 -> friendsPresenter.loadYesterdayList()
                    else -> {
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Linked after the adapter is set, because the tab labels come from the pager adapter's
        // titles.
        tab_friends.setupWithViewPager(view_pager_friends)
    }

    /**
     * Entry to the invite flow. A user who is not logged in goes to WeChat login and stops there.
     * Otherwise the explanation dialog shows until first_share_invited is stored, and after that
     * the share sheet opens directly.
     */
    private fun onBonusButtonClick() {
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        if (!trayStorage.getBoolean("first_share_invited", false)) {
            showFirstShareDialog()
        } else {
            shareInviteWithFriends()
        }
    }

    /**
     * Does nothing until showBonusInfo has delivered a bean with rules; the later !! on rules
     * relies on this check.
     */
    private fun showRulesDialog() {
        if (friendHallMsg?.rules != null) {
            bonusDialog = BonusDialog(requireActivity(),
                object :
                    DialogListener {
                    override fun onClick(v: View) {
                        if (v.id == R.id.btn_submit) {
                            if (activity != null && !activity!!.isFinishing && bonusDialog != null && bonusDialog!!.isShowing()) {
                                bonusDialog!!.dismiss()
                            }
                        }
                    }
                })
            if (bonusDialog != null) {
                bonusDialog!!.setTitle("玩法规则")
                bonusDialog!!.setContent(friendHallMsg?.rules!!)
                bonusDialog!!.setBtnStr("知道了")
                bonusDialog!!.show()
            }
        }
    }

    /**
     * Share sheet for claiming the bonus. The title uses the WeChat name, or the masked phone
     * number when the name is empty. The body shows allcoin converted to yuan. A completed share
     * asks the presenter for cashOutContribution.
     */
    private fun shareBonusWithFriends() {
        val dialog = ShareDialog(requireActivity())
        val shareTitle: String
        if (userManager.wxName.isEmpty()) {
            var mobile = userManager.mobile
            // mobile must be non-null here. Masking keeps the first 3 and last 4 characters, so an
            // 11-digit number comes out as 3 digits, ****, 4 digits. The second substring needs at
            // least four characters.
            if (mobile!!.isNotEmpty()) {
                // Mask the middle digits of the phone number
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(
                    mobile.length - 4,
                    mobile.length
                )
            }
            shareTitle = "Hi,我是$mobile"
        } else {
            shareTitle = "Hi,我是" +  userManager.wxName
        }
        // allcoin is divided by 1000 and cut to two decimals without rounding up: "12345" gives
        // 12.345, then 12.34. An empty value shows 0.
        val currentCash: String = if (TextUtils.isEmpty(userManager.allcoin)) {
            "0"
        } else {
            BigDecimal(userManager.allcoin).divide(BigDecimal("1000")).setScale(2, BigDecimal.ROUND_DOWN).toString()
        }
        val spannableStringBuilder = SpanUtils().apply {
            append("我已在尤友赚了")
            append(currentCash)
            setFontSize(BubbleUtils.dp2px(10))
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B))
            append("元 ，快来跟我一起赚钱吧，满")
            append("0.3")
            setFontSize(BubbleUtils.dp2px(10))
            setForegroundColor(ContextCompat.getColor(mContext, R.color.color_E72C2B));
            append("元就可以提现")
        }.create()


        dialog.setOnShareCompleteListener(object :
            ShareDialog.OnShareCompleteListener {
            override fun onShareComplete() {
                // After a completed share, cashOutContribution is requested from the presenter.
                friendsPresenter.cashOutContribution()
            }
        })
        val shareAvatar = userManager.wxHeader
        dialog.setShareAvatar(shareAvatar)
        dialog.setShareTitle(shareTitle)
        dialog.setShareTips("Tips:分享朋友圈成功后领取分红收益")
        dialog.setShareWithNoWechatFavoiter(true)
        dialog.setShareContent(spannableStringBuilder)
        dialog.show()
    }

    /**
     * Invitation share with the same title rule as shareBonusWithFriends, but with fixed text and
     * no completion listener, so this share reports nothing to the presenter.
     */
    private fun shareInviteWithFriends() {
        val dialog = ShareDialog(requireActivity())
        val shareTitle: String
        if (userManager.wxName.isEmpty()) {
            var mobile = userManager.mobile
            if (mobile!!.isNotEmpty()) {
                // Mask the middle digits of the phone number
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(
                    mobile.length - 4,
                    mobile.length
                )
            }
            shareTitle = "Hi,我是$mobile"
        } else {
            shareTitle = "Hi,我是" + userManager.wxName
        }
        val  shareAvatar = userManager.wxHeader

        dialog.setShareAvatar(shareAvatar)
        dialog.setShareTitle(shareTitle)
        dialog.setShareContent("送你一个赚钱的新模式，\r\n快点加入跟我一起赚钱吧")
        dialog.show()
    }

    /**
     * Sets up the header titles and wires five clickable views to this fragment; every click lands
     * in onClick, which switches on the view id.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        tv_right_subtitle.visibility  = View.VISIBLE
        tv_right_subtitle.text = "玩法规则"
        tv_right_subtitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_666))

        tv_title.text = "瓜分百万现金福利"

        btn_get_bonus.setOnClickListener(this)
        tv_right_subtitle.setOnClickListener(this)
        btn_invite.setOnClickListener(this)
        tv_detail.setOnClickListener(this)
        tv_invited_info.setOnClickListener(this)
    }

    /**
     * Runs when the view is set up. The presenter is attached first so its callbacks have a view.
     * hideLayout only hides friendsLayout here; data loads later, from onRefresh, onResume or a
     * page change.
     */
    override fun initData() {
        friendsPresenter.attachView(this)
        srl_my.setOnRefreshListener(this)
        friendsLayout.visibility = if (hideLayout) View.GONE else View.VISIBLE
        initView()
        initViewPager()
    }

    override fun showEmpty() {}


    /**
     * Ends the pull-to-refresh, then replaces the total list in place; an empty data.list clears
     * the page.
     */
    override fun showTotalList(data: FriendHallMsgBean) {
        srl_my.finishRefresh(true)
        totalList.clear()
        totalList.addAll(data.list)
        totalAdapter?.notifyDataSetChanged()
    }


    /**
     * Stores the bean before binding, so the click handlers and the pause and resume checks see
     * the same data the header shows.
     */
    override fun showBonusInfo(data: FriendHallMsgBean) {
        srl_my.finishRefresh(true)
        friendHallMsg = data
        bindBonusData(data)
    }

    /**
     * Success dialog. Its submit button opens DrawcashActivity, under the same alive-and-showing
     * check the other dialogs use.
     */
    override fun showBonusReceived() {
        bonusDialog = BonusDialog(requireActivity(),
            object :
                DialogListener {

                    override fun onClick(v: View) {
                        if (v.id == R.id.btn_submit) {
                            if (activity != null && !activity!!.isFinishing && bonusDialog != null && bonusDialog!!.isShowing()) {
                                openActivity(DrawcashActivity::class.java)
                                bonusDialog!!.dismiss()

                            }
                        }
                    }
                })
        if (bonusDialog != null) {
            bonusDialog!!.setTitle("提示")
            bonusDialog!!.setContent("收益已领取成功")
            bonusDialog!!.setBtnStr("去查看")
            bonusDialog!!.show()
        }
    }

    /**
     * Gives callers outside the fragment the last bonus info; null until showBonusInfo has run.
     */
    fun getFriendHallMsg(): FriendHallMsgBean? {
        return friendHallMsg
    }

    /**
     * Stops any earlier pulse so only one runs. repeat(-1) loops a 1200 ms beat until
     * stopPulseAnimation or onDestroy stops it.
     */
    fun startPulseAnimation(view: View?) {
        stopPulseAnimation()
        pulseAnimation = null
        pulseAnimation =
            YoYo.with(Techniques.Pulse).duration(1200).interpolate(AccelerateDecelerateInterpolator())
                .repeat(-1).playOn(view)
    }

    /**
     * Same in-place refill as showTotalList, for the today page.
     */
    override fun showTodayList(data: FriendHallMsgBean) {
        srl_my.finishRefresh(true)
        todayList.clear()
        todayList.addAll(data.list)
        todayAdapter?.notifyDataSetChanged()
    }


    /**
     * Stops the pulse but keeps the handle; startPulseAnimation replaces it and onDestroy clears
     * it.
     */
    fun stopPulseAnimation() {
        if (pulseAnimation != null) {
            pulseAnimation!!.stop()
        }
    }

    /**
     * ProgressLayout calls this with the tapped box's index into cashoutChallenge.list and its
     * state; states other than 0, 1 and 2 do nothing. For state 0 the count shown is needCount
     * minus complete, so needCount 5 with complete 2 shows 3. Only state 0 passes type -1, so only
     * its button leads into inviting.
     */
    override fun clickBox(position: Int, state: Int) {
        when (state) {
            0 -> showBonusDialog(
                -1, ("您还需邀请"
                        + (cashoutChallenge!!.list[position].needCount - cashoutChallenge?.complete!!)
                        + "位好友才可领取"
                        + cashoutChallenge!!.list[position].cash
                        + "元奖励"), "邀请好友"
            )
            1 -> showBonusDialog(
                0, ("恭喜您，已获得"
                        + cashoutChallenge!!.list[position].cash
                        + "元奖励（已转为金币存入您的账户）"), "知道了"
            )
            2 -> showBonusDialog(0, "您已经领取过本阶段奖励", "知道了")
            else -> {
            }
        }
    }

    /**
     * Keeps the bean for clickBox and passes list and complete to ProgressLayout. The box listener
     * is set here, so taps reach clickBox only after the first answer.
     */
    override fun showChallengeInfo(data: CashoutChallengeBean) {
        cashoutChallenge = data
        tv_invited_info.text = "您已邀请" + data.complete + "人"
        progress_layout.visibility = View.VISIBLE
        progress_layout.setBoxListener(this)
        progress_layout.setStatus(data.list)
        progress_layout.setProgress(data.complete)
    }

    /**
     * Loads only for a non-empty user ID: bonus info plus the list of the visible page, never all
     * three lists.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {

        if (UserManager.getInstance().userID.length > 0) {
            friendsPresenter.loadBonusInfo()
            when (view_pager_friends.getCurrentItem()) {
                0 -> friendsPresenter.loadTotalList()
                1 -> friendsPresenter.loadTodayList()
                2 -> friendsPresenter.loadYesterdayList()
                else -> {
                }
            }
        }
    }

    /**
     * Same in-place refill as showTotalList, for the yesterday page.
     */
    override fun showYesterdayList(data: FriendHallMsgBean) {
        srl_my.finishRefresh(true)
        yesterdayList.clear()
        yesterdayList.addAll(data.list)
        yesterdayAdapter?.notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_get_bonus -> {
                if(friendHallMsg==null){
                    return
                }
                // With cash above zero and status 0, the bonus share sheet opens. Otherwise the
                // text "戳我分红" falls through to the rules dialog, and any other text shows a toast.
                // Example: cash 0 with that text shows the rules; cash 3 with status 0 shares,
                // whatever the text.
                if(friendHallMsg?.cash!!.toInt()<=0||friendHallMsg?.status!=0){
                    if(friendHallMsg?.button=="戳我分红"){

                    }else{
                        showToast("您的贡献值未达到提现要求")
                        return
                    }

                }else{
                    shareBonusWithFriends()

                    return
                }
                showRulesDialog()


            }
            // Same invite flow that a type -1 bonus dialog starts from its submit button.
            R.id.btn_invite -> onBonusButtonClick()
            R.id.tv_detail -> openActivity(FriendsActivity::class.java)
            R.id.tv_invited_info -> showBonusDialog(
                0,
                "每邀请1个人，并累计提现大于等于1元，算完成1个邀请",
                "知道了"
            )
            R.id.tv_right_subtitle -> showRulesDialog()
            else -> {
            }
        }
    }

    /**
     * Detaches the presenter after the base cleanup, then stops the pulse and drops its handle so
     * the endless loop does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        friendsPresenter.detachView()
        if (pulseAnimation != null) {
            pulseAnimation?.stop()
            pulseAnimation = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A fragment that is hidden or shown is not paused or resumed, so this calls onPause and
     * onResume directly. Hiding stops the pulse; showing reloads and restarts it when onResume's
     * condition holds.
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
     * Stops the pulse only when the stored button text is the one that starts it.
     */
    override fun onPause() {
        super.onPause()
        if(friendHallMsg!=null && friendHallMsg?.button.equals("戳我分红")){
            stopPulseAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        // The reload and the pulse restart happen only when AppConfig.currentTab is 3 or
        // hideLayout is set. Otherwise resuming changes nothing.
        if (AppConfig.currentTab == 3 || hideLayout) {
            // With an empty user ID nothing loads, but the pulse can still restart from the stored
            // bean.
            if (!TextUtils.isEmpty(UserManager.getInstance().userID)) {
                friendsPresenter.loadBonusInfo()
                when (view_pager_friends.getCurrentItem()) {
                    0 -> friendsPresenter.loadTotalList()
                    1 -> friendsPresenter.loadTodayList()
                    2 -> friendsPresenter.loadYesterdayList()
                    else -> {
                    }
                }
            }
            if(friendHallMsg!=null && friendHallMsg?.button.equals("戳我分红")){
                startPulseAnimation(btn_get_bonus)

            }
        }
    }
}
