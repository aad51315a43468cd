/*
 * Runs the login screen, which offers WeChat sign-in or a switch to mobile login. A tap on the
 * WeChat row checks that the client is installed, then asks for the phone-state permission, and
 * then starts ShareLoginHelper with this activity as its LoginCallback. onLogin maps the
 * platform's result into a WXInfo, turns it into JSON and passes it to LoginPresenter.loginByWx.
 * The presenter is attached to this activity as its LoginView in initViews and answers through
 * onLoginSuccess. channelName, read from manifest meta-data, controls whether back closes the
 * screen and whether a successful login opens MainActivity. onDestroy clears the helper's listener
 * and detaches the presenter.
 */
package com.zalvebex.youyou.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import common.util.android.meta.MetaDataUtils
import shared.lib.core.util.click.ClickFilter
import shared.lib.core.util.json.JsonUtil
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.tbruyelle.rxpermissions.RxPermissions
import com.zalvebex.library.base.BaseAppCompatActivity
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.mvp.model.WXInfo
import com.zalvebex.youyou.presenter.LoginPresenter
import com.zalvebex.youyou.presentation.view.LoginView
import com.zalvebex.youyou.share.LoginCallback
import com.zalvebex.youyou.share.ShareLoginHelper
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.utils.SpanUtils

class WxLoginActivity : BaseActivity(), LoginView, View.OnClickListener, LoginCallback {

    /**
     * Both helpers are lazy, so each is created on first use.
     */
    private val loginApi by lazy {
        ShareLoginHelper()
    }
    private val loginPresenter by lazy {
        LoginPresenter()
    }

    /**
     * A new WXInfo is built on each onLogin call, and it is only used there to produce the JSON.
     */
    private var wxInfo: WXInfo? = null
    /**
     * This stays empty until initViews and is compared with "share_youyou" in three places: the
     * back key, the back icon and login success.
     */
    private var channelName = ""

    override fun isToolbarVisible(): Boolean = false

    override fun isSwipeBackEnabled(): Boolean = true

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.BOTTOM

    /**
     * Every close, whether from back, the icon or success, ends with the bottom slide-out, which
     * pairs with the BOTTOM transition mode.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }

    /**
     * The "share_youyou" channel cannot leave by back, so on success it also opens MainActivity
     * before this screen closes.
     */
    override fun onLoginSuccess() {
        StatsManager.getInstance().onLogin()
        showToast("登录成功")
        loadingDialog?.dismiss()
        if (TextUtils.equals(channelName, "share_youyou")) {
            openActivity(MainActivity::class.java)
        }
        finish()
    }

    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {
    }

    override fun onLoginFailed() {
    }

    override fun getLayoutId(): Int = R.layout.activity_wx_login

    /**
     * Clearing the listener means the helper no longer holds this activity as its callback, and
     * detaching stops presenter callbacks to a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginApi.setLoginListener(null)
        loginPresenter.detachView()
    }

    /**
     * The back key is always consumed (returns true). For the "share_youyou" channel it does
     * nothing at all, so back cannot leave the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.equals(channelName, "share_youyou")) {
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onClick(view: View?) {
        // Taps that ClickFilter reports as too fast are dropped, so a quick double tap does not
        // start two logins or open two screens.
        if (ClickFilter.isFastClick(view?.id)) {
            return
        }
        when (view?.id) {
            R.id.ivLoginBack -> {
                if (TextUtils.equals(channelName, "share_youyou")) {
                } else {
                    finish()
                }
            }
            R.id.tvLoginMobile -> {
                openActivity(MobileLoginActivity::class.java)
            }
            R.id.rlLoginWx -> {
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                // If no usable WeChat client is installed, the login stops here with a toast and
                // no permission request.
                if (!wechat.isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                // The platform login starts only once READ_PHONE_STATE is granted. A denial goes
                // to onPermissionDenied instead.
                RxPermissions(this)
                        .request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe { result ->
                            if (result!!) {
                                // The listener is set before loginWithPlatform so that the result
                                // reaches onLogin on this activity.
                                loginApi.setLoginListener(this@WxLoginActivity)
                                loginApi.setPlatformName(Wechat.NAME)
                                loginApi.loginWithPlatform(this@WxLoginActivity)
                            } else {
                                onPermissionDenied("设备")
                            }
                        }
            }
        }
    }

    override fun initViews() {
        loginPresenter.attachView(this)
        // The value comes from the CHANNEL_NAME meta-data entry, read through the application
        // context.
        channelName = MetaDataUtils.getMetaData(ZalvebexApplication.getInstance(), "CHANNEL_NAME")
        initAgreementText()
        bindClicks()
    }

    /**
     * Builds the agreement line with two clickable spans. Each span opens WebActivity with a title
     * and URL, and its updateDrawState draws the span in the accent colour with no underline.
     */
    private fun initAgreementText() {
        val ssb = SpanUtils.with(findViewById<View>(R.id.tvLoginAgreement) as TextView)
        ssb.append("《用户注册协议》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // WebActivity receives the page through the "web_title" and "web_url"
                        // keys.
                        val bundle = Bundle()
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", ServiceUrls.registerUrl)
                        openActivity(WebActivity::class.java, bundle)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.color_FF9837)
                        ds.isUnderlineText = false
                    }
                })
                .append("、")
                .append("《用户隐私协议》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putString("web_title", getString(R.string.privacy_name))
                        bundle.putString("web_url", ServiceUrls.privacyUrl)
                        openActivity(WebActivity::class.java, bundle)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.color_FF9837)
                        ds.isUnderlineText = false
                    }
                })
                .append("与您的利益切身相关。请您注册前务必仔细阅读!点击登录即表示您同意并愿意遵守尤友协议")
                .create()
    }

    private fun bindClicks() {
        findViewById<View>(R.id.ivLoginBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginMobile).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLoginWx).setOnClickListener(this)
    }

    /**
     * Each field is filled with a string template, so a missing key becomes the text "null" rather
     * than a null field. Any exception along the way is logged and swallowed, and then no server
     * login is sent. The method returns false in every case.
     */
    override fun onLogin(userId: String?, res: HashMap<String, Any?>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.run {
                unionid = "${res["unionid"]}"
                openid = "${res["openid"]}"
                province = "${res["province"]}"
                city = "${res["city"]}"
                country = "${res["country"]}"
                headimgurl = "${res["headimgurl"]}"
                nickname = "${res["nickname"]}"
                // A missing or non-numeric "sex", for example "null", counts as 0 (not given), so
                // the login below still goes ahead.
                sex = "${res["sex"]}".toIntOrNull() ?: 0
            }

            // If the activity is already finishing, the data is dropped and loginByWx is not
            // called.
            if (!isFinishing) {
                val json = JsonUtil.toJson(wxInfo)
                loginPresenter.loginByWx(json)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
