/*
 * Shows a cash-withdrawal screen that turns the user's coins into a selectable cash amount and
 * pays it out after a chain of checks. Each resume asks WalletPresenter for the withdrawal info,
 * and getUserTaskMsgSuc writes the reply into drawcashBean, refreshes the labels, applies video ad
 * weights and builds the amount grid on the first reply only. The next button checks coins, login,
 * bound mobile, WeChat authorisation and the amount cap, then either requests the withdrawal or
 * opens a dialog that asks for more videos. WeChat authorisation goes through ShareLoginHelper
 * into onLogin and then bindAccount, and editUserMsgSuc reloads the info afterwards.
 */
package com.zalvebex.youyou.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ad.video.VideoAdManager
import com.zalvebex.youyou.presenter.WalletPresenter
import com.zalvebex.youyou.presentation.view.DrawcashView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.mvp.model.VideoAdingBean
import com.zalvebex.youyou.mvp.model.WXInfo
import com.zalvebex.youyou.share.LoginCallback
import com.zalvebex.youyou.share.ShareLoginHelper
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.DrawcashAdapter
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener
import com.zalvebex.youyou.ui.widgets.DrawcashVideoDialog
import com.zalvebex.youyou.utils.LogUtils
import kotlinx.android.synthetic.main.activity_drawcash.*
import lib.common.base.util.NumberFormatUtil
import shared.lib.core.util.json.JsonUtil
import java.math.BigDecimal
import java.math.RoundingMode

class  DrawcashActivity: BaseActivity(),DrawcashView, View.OnClickListener, OnItemClickListener, LoginCallback, CompoundButton.OnCheckedChangeListener {

    private val tag: String = DrawcashActivity::class.java.simpleName

    /**
     * Attached in initViews and detached in onDestroy; every load and withdrawal request goes
     * through it, and its replies come back through the DrawcashView callbacks.
     */
    private val drawcashPresenter by lazy { WalletPresenter() }

    private val userManager by lazy { UserManager.getInstance() }


    /**
     * Set only on the first load, so later reloads update drawcashBean but leave this list and the
     * grid unchanged.
     */
    private var cashOutMoneyArr: List<DrawcashBean.CashOutMoneyArrBean>? = null
    private lateinit var drawcashAdapter: DrawcashAdapter
    private var wxInfo: WXInfo? = null
    /**
     * Latest server reply; several click paths read it with !!, so they expect at least one load
     * to have finished.
     */
    private var drawcashBean: DrawcashBean? = null


    private var firstLoad: Boolean = true

    // 下载体验提示dialog

    private var videoDialog: DrawcashVideoDialog? = null

    /**
     * Assigned in initViews; applyVideoRules and watchVideo need it set before they run.
     */
    private lateinit var vedioAdingManager: VideoAdManager


    // 第三方登录Api实例
    private val loginApi by lazy { ShareLoginHelper() }

    override fun isToolbarVisible(): Boolean =  false

    override fun getLayoutId(): Int = R.layout.activity_drawcash

    /**
     * WeChat is checked by default and only the JD toggle gets a change listener, so the WeChat
     * option works purely as an indicator.
     */
    override fun initViews() {
        tv_title.text = "提现"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        tv_right_subtitle.visibility = View.VISIBLE
        tv_right_subtitle.text = "提现记录"
        tvDrawWechat.isChecked =true
        tvDrawJd.setOnCheckedChangeListener(this)
        view_title.text ="提现规则"
        vedioAdingManager = VideoAdManager.getInstance(this)
        drawcashPresenter.attachView(this)
        setListener()
    }

    /**
     * The dialog is created once and reused. With completeCount 1 and totalCount 3 it reads
     * "…（1/3）", and when totalCount is 1 the counter is left out.
     */
    private fun showVideoDialog(completeCount: Int, totalCount: Int) {
        if (videoDialog == null) {
            videoDialog = DrawcashVideoDialog(this)
        }
        videoDialog?.let {
            it.setContent(if (totalCount == 1) "下载并打开体验后可立即提现"
            else "下载并打开体验后可立即提现（$completeCount/$totalCount）")
            // Tapping the dialog button plays a video while the count is short, else requests
            // withdrawal of the amount currently selected in the adapter.
            it.setOnClickListener(object : DrawcashVideoDialog.OnClickListener {
                override fun onClick() {
                    if(cashOutMoneyArr != null && cashOutMoneyArr!!.size > 0) {
                        // Re-checks progress against the current drawcashBean at click time,
                        // because the dialog can stay open while reloads replace the data.
                        if (drawcashBean!!.vedioComplete < cashOutMoneyArr!![drawcashAdapter.selectedPosition].vedio) return watchVideo()
                        drawcashPresenter.requestWithdraw(cashOutMoneyArr!![drawcashAdapter.selectedPosition].money)
                    }

                }
            })
            it.show()
        }

    }

    /**
     * selectedPosition is what the next button and the dialog read to pick the amount; the whole
     * list is redrawn so the old selection is cleared.
     */
    override fun onItemClick(view: View?, position: Int) {
        drawcashAdapter.selectedPosition = position
        drawcashAdapter.notifyDataSetChanged()
    }



    /**
     * A null url is ignored, so nothing opens.
     */
    override fun openWebPage(url: String?) {
        if(url != null){
            val bundle = Bundle()
            bundle.putString("web_title", "京东金融")
            bundle.putString("web_url", url)
            openActivity(WebActivity::class.java, bundle)
        }
    }

    /**
     * Reloads so the new openid switches the label to authorised and unblocks the withdrawal
     * check.
     */
    override fun editUserMsgSuc() {
        showToast("微信授权成功")
        drawcashPresenter.loadDrawcashInfo()
    }


    override fun getUserTaskMsgSuc(data: DrawcashBean) {
        drawcashBean = data
        tvDrawcashExplain.text = data.drawcashRule
        tvDrawcashHint.text = data.drawcashHint
        tvDrawcashGold.text = NumberFormatUtil.format(data.coin.toString())
        // An empty openid means WeChat is not yet authorised, and tapping tvDrawcashWx starts
        // authorisation only in this state.
        if (TextUtils.isEmpty(data.openid)) {
            tvDrawcashWx.text = "去授权"
            tvDrawcashName.text = "微信昵称"
        } else {
            tvDrawcashWx.text = "已授权"
            tvDrawcashName.text = data.nickName
        }
        if (data.isOpenJDCash) {
            rl_drawcash.visibility = View.VISIBLE
        } else {
            rl_drawcash.visibility = View.GONE
        }

        //设置权重值
        val vedioRules = data.vedioRules
        applyVideoRules(vedioRules)
        // Refreshes an open dialog after a reload, for example after a watched video raises
        // vedioComplete, and flips its button between watching and withdrawing.
        if(videoDialog != null && videoDialog!!.isShowing ) {
            val dialog = videoDialog
            if(dialog != null) {
                dialog.setContent("下载并打开体验后可立即提现（${data.vedioComplete}/${data.cashOutMoneyArr[drawcashAdapter.selectedPosition].vedio}）")
            }

            if(data.vedioComplete >= data.cashOutMoneyArr[drawcashAdapter.selectedPosition].vedio){
                videoDialog?.setBtnText("去提现")
            }else{
                videoDialog?.setBtnText("去观看")
            }
        }



        // The grid is built once; initRecyclerView clears firstLoad.
        if (firstLoad) {
            //初始化RecyclerView

            cashOutMoneyArr = data.cashOutMoneyArr
            initRecyclerView()
        }

        // 金币按10000:1折算成元，向下保留两位小数
        val price = BigDecimal(data.coin.toString())
        // Dividing by 10000 always gives an exact result, so divide needs no rounding mode. For
        // example 123456 coins gives 12.3456, which rounds down to 12.34.
        val goldCash = price.divide(BigDecimal("10000")).setScale(2, RoundingMode.DOWN).toString()
        tvDrawcashGoldabout.text = "约${goldCash}元"

    }

    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {
        val bundle = Bundle()
        bundle.putString("merge_mobile", mobile)
        bundle.putString("merge_wxopenid", wxOpenId)
        bundle.putString("merge_key", key)
        openActivity(AccountMergeActivity::class.java, bundle)

    }

    /**
     * Checking JD acts as a one-shot button: it is unchecked at once, WeChat is rechecked and the
     * JD url is requested for openWebPage. The nested call caused by unchecking sees isChecked
     * false and does nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.isChecked) {
            tvDrawJd.isChecked = false
            tvDrawWechat.isChecked = true
            drawcashPresenter.loadJdUrl()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }

            // Both the record screen and the withdrawal flow send logged-out users to
            // WxLoginActivity first.
            R.id.tv_right_subtitle -> {
                if (!userManager.isLogin) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                openActivity(DrawcashRecordActivity::class.java)
            }

            R.id.tvDrawcashWx -> {
                if (!userManager.isLogin) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                // When an openid already exists the tap does nothing; otherwise the installed
                // WeChat client is required before the login starts.
                if (drawcashBean?.openid.isNullOrEmpty()) {
                    val platform: Platform = ShareSDK.getPlatform(Wechat.NAME)
                    val isClientValid = platform.isClientValid
                    if (!isClientValid) {
                        showToast("请先安装微信")
                    } else {
                        loginApi.setLoginListener(this)
                        loginApi.setPlatformName(Wechat.NAME)
                        loginApi.loginWithPlatform(this)
                    }
                }
            }

            // The checks run in a fixed order, and each one stops the flow with its own screen or
            // toast. An amount of 1 needs at least 10000 coins, which matches the 10000:1 rate
            // shown in the label.
            R.id.tvDrawcashNext -> {
                if (cashOutMoneyArr != null && cashOutMoneyArr!!.size > 0) {
                    if (drawcashBean!!.coin < (cashOutMoneyArr!![drawcashAdapter.selectedPosition].money?.times(
                            10000
                        ))!!.toDouble()
                    ) {
                        showToast("金币不足，快去做任务吧")
                        return
                    }
                    if (!userManager.isLogin) {
                        openActivity(WxLoginActivity::class.java)
                        return
                    }
                    if (TextUtils.isEmpty(userManager.getMobile())) {
                        openActivity(BindMobileActivity::class.java)
                        return
                    }

                    if(TextUtils.isEmpty(drawcashBean?.openid)){
                        showToast("微信未授权")
                        return
                    }

                    // maxCashout caps the amount that can be withdrawn now, so a larger choice is
                    // refused with a hint naming the cap.
                    if (cashOutMoneyArr!![drawcashAdapter.selectedPosition].money > drawcashBean!!.maxCashout) {
                        showToast("请先提现" + drawcashBean?.maxCashout + "元")
                        return
                    }
                    val completeCount = drawcashBean!!.vedioComplete
                    val totalCount = cashOutMoneyArr!![drawcashAdapter.selectedPosition].vedio
                    // With vedioComplete 2 and an amount needing 3 videos, the dialog opens at
                    // 2/3; once vedioComplete reaches 3 the request goes straight through.
                    if (completeCount >= totalCount) {
                        drawcashPresenter.requestWithdraw(cashOutMoneyArr!![drawcashAdapter.selectedPosition].money)
                    } else {
                        showVideoDialog(completeCount, totalCount)
                    }

                }
            }
        }
    }

    /**
     * Clears the login and dialog listeners and detaches the presenter so late callbacks do not
     * reach a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginApi.setLoginListener(null  )
        videoDialog?.let { it.setOnClickListener(null) }
        videoDialog?.onDestory()
        drawcashPresenter.detachView()
    }

    /**
     * Missing keys become the text "null" through the string templates. A missing or non-numeric
     * sex value counts as 0 (not given), so the account is still bound.
     */
    override fun onLogin(platName: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.unionid = "${res["unionid"]}"
            wxInfo?.openid = "${res["openid"]}"
            wxInfo?.province = "${res["province"]}"
            wxInfo?.city = "${res["city"]}"
            wxInfo?.country = "${res["country"]}"
            wxInfo?.headimgurl = "${res["headimgurl"]}"
            wxInfo?.nickname = "${res["nickname"]}"
            wxInfo?.sex = "${res["sex"]}".toIntOrNull() ?: 0
            // Skips binding when the activity is closing, since the reply would update views being
            // torn down.
            if (!isFinishing) {
                drawcashPresenter.bindAccount(java.lang.String.valueOf(res["openid"]), JsonUtil.toJson(wxInfo))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the screen after returning from login, mobile
        // binding, account merge or the web page.
        drawcashPresenter.loadDrawcashInfo()
    }

    private fun initRecyclerView() {
        // The amounts are laid out in three columns.
        val manager = GridLayoutManager(this, 3)
        rvCash.layoutManager = manager
        // Needs drawcashBean and its remark to be non-null; getUserTaskMsgSuc stores drawcashBean
        // before this is called.
        drawcashAdapter = DrawcashAdapter(cashOutMoneyArr!!, drawcashBean!!.remark!!)
        //设置适配器
        rvCash.adapter = drawcashAdapter
        //设置item点击监听
        drawcashAdapter.setOnItemClickListener(this)
        firstLoad = false
    }


    private fun setListener() {
        iv_left_icon.setOnClickListener(this)
        tv_right_subtitle.setOnClickListener(this)
        tvDrawcashWx.setOnClickListener(this)
        tvDrawcashNext.setOnClickListener(this)
    }

    @SuppressLint("LongLogTag")
    private fun applyVideoRules(vedioRules: DrawcashBean.VedioRules) {

        // The seven weights come from the server reply, and their order here must match the
        // parameter order of setWeights.
        vedioAdingManager.setWeights(vedioRules.getCSJ_VEDIO(),vedioRules.getYLH_VEDIO(),vedioRules.getSDHZ_VEDIO(),vedioRules.getFL_VEDIO(),vedioRules.getCORAL_VEDIO(),
            vedioRules.getCSJFULL_VEDIO(),vedioRules.getKS_VEDIO())



        LogUtils.debug(tag, "提现权重值：csjWeight:${vedioRules.getCSJ_VEDIO()}    " +
                "ylhWeight:${vedioRules.getYLH_VEDIO()}    sdhzWeight:${vedioRules.getSDHZ_VEDIO()}    " +
                "csjFullWeight:${vedioRules.getCSJFULL_VEDIO()}    shWeight:${vedioRules.getCORAL_VEDIO()}    " +
                "flWeight:${vedioRules.getFL_VEDIO()}      ksWeight:${vedioRules.getKS_VEDIO()}      ")
    }

    /** 观看一个提现视频：看完后服务端计数加一，重新加载刷新进度 */
    private fun watchVideo() {
        // Replaces any earlier listener each time. A fully watched video reports to the presenter
        // through addCashoutVideo, while a partial view or a missing ad only shows a toast.
        vedioAdingManager.setListener(object : VideoAdManager.VideoAdListener {
            override fun videoAdingListenerSuccess(str: String) = drawcashPresenter.addCashoutVideo()
            override fun videoAdingListenerFail(str: String) = showToast("视频未看完")
            override fun videoAdingListenerError(str: String) = showToast("暂无视频，请稍后再试")
        })
        vedioAdingManager.showWeighted(this, VideoAdingBean().apply { carrierType = "DRAWCASH"; extraId = "" })
    }

}
