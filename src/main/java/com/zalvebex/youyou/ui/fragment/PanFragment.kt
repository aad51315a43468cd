/*
 * Hosts a bridge WebView that shows a turntable page and turns the page's bridge messages into
 * native screens. The presenter is attached in initData. initWebView is called from showTurntable
 * and from onResume, and it loads the page with the user id as token and registers the handlers. A
 * "getTurnResult" message opens AwardActivity and then asks the page to refresh,
 * "actionPageForType" goes through handleAction, and any other message becomes a toast. Most
 * actions open WxLoginActivity instead when the user is not logged in.
 */
package com.zalvebex.youyou.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.presentation.view.PanView
import com.zalvebex.youyou.presenter.PanPresenter
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.PanActionInfo
import com.zalvebex.youyou.mvp.model.TurntableBean
import com.zalvebex.youyou.ui.activitys.AwardActivity
import com.zalvebex.youyou.ui.activitys.MainActivity
import com.zalvebex.youyou.ui.activitys.TaskCpdActivity
import com.zalvebex.youyou.ui.activitys.WrapperActivity
import com.zalvebex.youyou.ui.activitys.WxLoginActivity
import com.zalvebex.youyou.ui.fragment.base.BaseFragment
import shared.lib.core.util.json.JsonUtil
import kotlinx.android.synthetic.main.fragment_main_pan.*

class PanFragment : BaseFragment(), PanView {

    // Created lazily on first use; it is attached in initData and detached in onDestroy.
    private val panPresenter by lazy {
        PanPresenter()
    }

    private val userManager by lazy {
        UserManager.getInstance()
    }

    // Sent both in the page URL's query and in the award bundle, so the page and the award screen
    // get the same carrier value.
    private val carrierType = "CHALLENGE_TURN"

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_pan
    }

    override fun initData() {
        panPresenter.attachView(this)
    }

    override fun showTurntable() {
        initWebView()
    }

    // Parses the bridge payload into PanActionInfo and branches on actionType, and any type not
    // listed is ignored; for example, actionType 2 with a logged-in user opens WrapperActivity
    // with wrapper_type 2.
    private fun handleAction(data: String?) {
        // A null or empty payload returns before parsing.
        if (TextUtils.isEmpty(data)) return

        val panActionInfo: PanActionInfo = JsonUtil.parseJson(data, PanActionInfo::class.java)
        when (panActionInfo.actionType) {
            0 -> {
                if (userManager.isLogin()) {
                    openCoinWrapper(panActionInfo.coin)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }

            1 -> {
                if (userManager.isLogin()) {
                    openActivity(TaskCpdActivity::class.java)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }

            }

            2 -> {
                if (userManager.isLogin()) {
                    val bundle = Bundle()
                    bundle.putInt("wrapper_type", 2)
                    openActivity(WrapperActivity::class.java, bundle)
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }

            3 -> {
                if (userManager.isLogin()) {

                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }

            // Unlike types 0 to 3, this branch skips the login check; a null activity skips the
            // call.
            4 -> {
                (activity as MainActivity?)?.selectMyTabAndRefresh()
            }
        }
    }

    private fun refreshTurnTable(){
        // Calls the page's "refreshTurnTable" handler with an empty payload and ignores the reply.
        blTurntableWebview.callHandler("refreshTurnTable", "", CallBackFunction {
        })
    }

    private fun loadTurntableUrl() {
        // Takes the base URL from a system property (with a built-in default), swaps the
        // "/yy-api/" segment for "/app-api/", and then appends the turntable page with carrierType
        // and the user id as token.
        blTurntableWebview.loadUrl(System.getProperty("youyou.api.baseUrl", "https://api.service.example/yy-api/").replace("/yy-api/", "/app-api/") + "turn/turnWithInner.html?carrierType=$carrierType&token=${userManager.userID}")
    }

    // Runs on every showTurntable and on each qualifying onResume, so each call reloads the page
    // and registers the handlers again.
    private fun initWebView() {
        loadTurntableUrl()
        // This default handler is replaced by the one set at the end of this method, and only that
        // later one stays in effect.
        blTurntableWebview.setDefaultHandler(DefaultHandler())
        blTurntableWebview.webChromeClient = WebChromeClient()
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        blTurntableWebview.setOnLongClickListener {
            // 禁用长按事件
            true
        }
        // The payload parses into TurntableBean; its coin and key become the award screen's
        // extras.
        blTurntableWebview.registerHandler("getTurnResult", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                val turntableBean: TurntableBean = JsonUtil.parseJson(data, TurntableBean::class.java)
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", turntableBean.coin)
                bundle.putString("main_carrier_type", carrierType)
                bundle.putString("main_extra_id", turntableBean.key)
                openActivity(AwardActivity::class.java, bundle)

                // Runs right after AwardActivity is launched, so the page redraws while the award
                // screen is in front.
                refreshTurnTable()
            }
        })
        blTurntableWebview.registerHandler("actionPageForType", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                handleAction(data)
            }
        })
        // Messages sent without a registered handler name show their raw data as a toast.
        blTurntableWebview.setDefaultHandler(object : DefaultHandler() {
            override fun handler(data: String, function: CallBackFunction) {
                showToast(data)
            }
        })
    }

    // The coin is stored before openActivity, so it is already in AppConfig when WrapperActivity
    // opens with wrapper_type 4.
    private fun openCoinWrapper(coin: Int) {
        AppConfig.shareNewsReadCoin = coin // the read coin the share-news page shows
        val bundle = Bundle()
        bundle.putInt("wrapper_type", 4)
        openActivity(WrapperActivity::class.java, bundle)
    }

    // Show and hide transactions do not call onPause or onResume, so they are forwarded here;
    // showing the fragment runs the onResume tab check again.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onDestroy() {
        super.onDestroy()
        panPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds only when currentTab is exactly 2; without a userId the user info is loaded
        // first instead.
        if (AppConfig.currentTab == 2) {
            if (TextUtils.isEmpty(userManager?.userID)) {
                panPresenter.loadUserInfo()
            } else {
                initWebView()
            }
        }
    }
}
