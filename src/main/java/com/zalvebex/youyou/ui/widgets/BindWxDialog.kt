/*
 * A dialog that binds a WeChat account and cannot be cancelled. Tapping its button checks through
 * ShareSDK that the WeChat client is usable, then starts a login through ShareLoginHelper with
 * this dialog as listener. onLogin copies the returned profile into a WXInfo and passes the openid
 * and that object's JSON to SettingsPresenter.bindWechat. The presenter answers through the
 * SettingsView methods: success shows a toast and dismisses, and a merge request opens
 * AccountMergeActivity. init creates the helper and attaches the presenter, and dismiss undoes
 * both.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.mvp.model.WXInfo
import com.zalvebex.youyou.presenter.SettingsPresenter
import com.zalvebex.youyou.presentation.view.SettingsView
import com.zalvebex.youyou.share.LoginCallback
import com.zalvebex.youyou.share.ShareLoginHelper
import com.zalvebex.youyou.ui.activitys.AccountMergeActivity
import com.zalvebex.youyou.utils.ToastUtils
import shared.lib.core.util.click.ClickFilter
import shared.lib.core.util.json.JsonUtil

class BindWxDialog(context: Activity) : Dialog(context, R.style.dialog), LoginCallback, SettingsView, View.OnClickListener {
    private var wxInfo: WXInfo? = null
    private var loginApi: ShareLoginHelper? = null
    private var settingsPresenter: SettingsPresenter? = null
    val baseApplication: ZalvebexApplication
        get() = ZalvebexApplication.getInstance()

    /**
     * The mobile, openid and key reach AccountMergeActivity as intent extras through readyGo.
     */
    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {
        val bundle = Bundle()
        bundle.putString("merge_mobile", mobile)
        bundle.putString("merge_wxopenid", wxOpenId)
        bundle.putString("merge_key", key)
        readyGo(AccountMergeActivity::class.java, bundle)
    }

    /**
     * Both loading callbacks are no-ops, so no progress is shown while binding runs.
     */
    override fun showLoading(message: String?) {}
    override fun hideLoading() {}
    override fun showToast(message: String?) {
        ToastUtils.show(context, message)
    }

    /**
     * This is the only place here where the dialog closes itself.
     */
    override fun editUserMsgSuc() {
        ToastUtils.showSuccess(context, "微信绑定成功")
        dismiss()
    }

    override fun getUserTaskMsgSuc(data: DrawcashBean) {}
    /**
     * super.dismiss runs first; afterwards the helper no longer reports to this dialog and the
     * presenter no longer holds it as its view.
     */
    override fun dismiss() {
        super.dismiss()
        if (loginApi != null) {
            loginApi!!.setLoginListener(null)
        }
        if (settingsPresenter != null) {
            settingsPresenter!!.detachView()
        }
    }

    override fun onClick(v: View) {
        // Taps that ClickFilter reports as too fast for this id are ignored.
        if (ClickFilter.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.btn_dialogper_next -> {
                val mPlatform = ShareSDK.getPlatform(Wechat.NAME)
                // If ShareSDK reports no usable WeChat client, only a toast is shown and no login
                // starts.
                if (!mPlatform.isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                if (loginApi != null) {
                    // The listener and platform are set before the login call so that the result
                    // reaches onLogin.
                    loginApi!!.setLoginListener(this)
                    loginApi!!.setPlatformName(Wechat.NAME)
                    loginApi!!.loginWithPlatform(context)
                }
            }
        }
    }

    /**
     * Each field is built as "" + value, so a missing key becomes the text "null" instead of
     * throwing. Sex "2" becomes 2, while a missing sex ("null") falls back to 0. Any exception is
     * printed and bindWechat is skipped.
     */
    override fun onLogin(platformName: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo!!.setUnionid("" + res["unionid"])
            wxInfo!!.setOpenid("" + res["openid"])
            wxInfo!!.setProvince("" + res["province"])
            wxInfo!!.setCity("" + res["city"])
            wxInfo!!.setCountry("" + res["country"])
            wxInfo!!.setHeadimgurl("" + res["headimgurl"])
            wxInfo!!.setNickname("" + res["nickname"])
            // A missing or non-numeric sex counts as 0 (not given), so binding still goes ahead.
            wxInfo!!.setSex(("" + res["sex"]).toIntOrNull() ?: 0)
            if (settingsPresenter != null) {
                // The openid goes to the presenter twice: as its own argument and inside the
                // WXInfo JSON.
                settingsPresenter?.bindWechat(res["openid"].toString(), JsonUtil.toJson(wxInfo))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The bundle is optional; the activity is started from the dialog's own context.
     */
    protected fun readyGo(c: Class<*>?, bundle: Bundle?) {
        val intent = Intent(context, c)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }

    /**
     * setContentView must come before findViewById. The key listener returns true for
     * KEYCODE_BACK, which consumes the back key. Together with setCancelable(false) and
     * setCanceledOnTouchOutside(false), this means neither back nor an outside tap closes the
     * dialog.
     */
    init {
        setContentView(R.layout.dialog_bindwx)
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        val btn_dialogper_next = findViewById<View>(R.id.btn_dialogper_next)
        btn_dialogper_next.setOnClickListener(this)
        loginApi = ShareLoginHelper()
        settingsPresenter = SettingsPresenter()
        settingsPresenter?.attachView(this)
    }
}
