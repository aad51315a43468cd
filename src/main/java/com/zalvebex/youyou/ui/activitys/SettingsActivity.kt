/*
 * Builds a settings screen of labelled rows and a logout button, fills in each row's label, icon
 * and value, and sends every tap through one click handler that opens other screens, shows dialogs
 * or starts a WeChat login. Row values for phone and WeChat come from UserManager, both when the
 * views are built and again on every onResume. Tapping the WeChat row when no openid is stored
 * starts a ShareSDK WeChat login. onLogin copies the returned fields into a WXInfo, turns it into
 * JSON and passes it with the openid to the presenter's bindWechat. The presenter answers through
 * the SettingsView callbacks, and initData attaches this activity to the presenter as its view.
 */
package com.zalvebex.youyou.ui.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.ServiceUrls
import com.zalvebex.youyou.presentation.view.SettingsView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.mvp.model.WXInfo
import com.zalvebex.youyou.presenter.SettingsPresenter
import com.zalvebex.youyou.share.LoginCallback
import com.zalvebex.youyou.share.ShareLoginHelper
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.utils.ActivityUtils
import com.zalvebex.youyou.R.id.tv_title
import shared.lib.core.util.json.JsonUtil
import shared.lib.core.util.click.ClickFilter

/**
 * 设置
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, LoginCallback, SettingsView {
    /**
     * Read for login state, mobile, WeChat openid and name on every refresh of the rows; created
     * on first use.
     */
    private val userManager: UserManager by lazy { UserManager.getInstance() }
    /**
     * Created on first use. initData attaches this activity to it, and onLogin and editUserMsgSuc
     * call it.
     */
    private val settingsPresenter: SettingsPresenter by lazy { SettingsPresenter() }
    /**
     * Used only by the WeChat row, which sets its listener and platform before each login.
     */
    private val loginApi: ShareLoginHelper by lazy { ShareLoginHelper() }
    /**
     * Replaced on every onLogin call; holds the fields of the most recent WeChat login result.
     */
    private var wxInfo: WXInfo? = null
    /**
     * Shared by the logout and clear-cache dialogs; each show assigns a new dialog here. The
     * listeners read this field, not a local, so they act on whichever dialog was created last.
     */
    private lateinit var customDialog: CustomDialogAsApple

    /**
     * 退出登录
     */
    private fun showLogoutDialog() {
        // The left button confirms in this dialog, while the clear-cache dialog confirms on the
        // right; any other button only dismisses.
        val dialogListener = object : DialogListener {
            override fun onClick(view: View) {
                if (customDialog.isShowing) {
                    customDialog.dismiss()
                }
                if (view.id == R.id.dialog_btn_left) {
                    // Logout runs before MainActivity opens, so the next screen starts from the
                    // logged-out state.
                    UserManager.getInstance().logout()
                    openActivity(MainActivity::class.java)
                }
            }
        }
        customDialog = CustomDialogAsApple(this, dialogListener)
        customDialog.setContent("确定要退出登录吗？")
        customDialog.setLeft("确定")
        customDialog.setRight("取消")
        customDialog.show()
    }

    /**
     * 清除缓存
     */
    private fun showClearCacheDialog() {
        val dialogListener = object : DialogListener {
            override fun onClick(view: View) {
                if (customDialog.isShowing) {
                    customDialog.dismiss()
                }
                // Right is the confirm button here; the left button, labelled cancel, only closes
                // the dialog.
                if (view.id == R.id.dialog_btn_right) {
                    ActivityUtils.clearCache(this@SettingsActivity)
                    // The size label is set to a fixed "0KB" rather than measured again after
                    // clearing.
                    findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text =
                        "0KB"
                }
            }
        }
        customDialog = CustomDialogAsApple(this, dialogListener)
        customDialog.setTitle("提示")
        customDialog.setContent("确定清除缓存吗?")
        customDialog.setLeft("取消")
        customDialog.setRight("确定")
        customDialog.show()
    }

    /**
     * The same child ids are looked up many times across rows, which this lint check would flag.
     */
    @SuppressLint("CutPasteId")
    override fun initViews() {
        // Guests never see the logout button; its listener is still set below, but a GONE view
        // takes no taps.
        if (!userManager.isLogin) {
            findViewById<Button>(R.id.btn_switch).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        // Every row and the back icon share this activity as listener, and onClick dispatches on
        // the view id.
        findViewById<View>(R.id.item_phone).setOnClickListener(this)
        findViewById<View>(R.id.item_wechat).setOnClickListener(this)
        findViewById<View>(R.id.item_invitedCode).setOnClickListener(this)
        findViewById<View>(R.id.item_cleanCache).setOnClickListener(this)
        findViewById<View>(R.id.item_userAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_privacyAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        findViewById<View>(R.id.item_feedBack).setOnClickListener(this)
        findViewById<Button>(R.id.btn_switch).setOnClickListener(this)


        // Row labels share the tv_title id of the page header, which comes first in the layout.
        // Each lookup is scoped to its row view, so the same child ids resolve to a different
        // view in every row.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(tv_title).setText("手机号")
        // setCompoundDrawables draws a drawable with the bounds it already has, so each icon gets
        // 56x56 px bounds first; a null drawable simply leaves no icon.
        val drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_tel)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(tv_title).setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_phone).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // An empty mobile shows the not-bound text; onResume repeats this same rule.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text = if (userManager.mobile.isNotEmpty()) userManager.mobile else "未绑定"

        findViewById<View>(R.id.item_wechat).findViewById<TextView>(tv_title).setText("微信昵称")
        val drawable1 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_wechat)
        drawable1?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(tv_title).setCompoundDrawables(drawable1, null, null, null)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_wechat).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The WeChat row counts as bound only when the stored openid is non-empty; then wxName is
        // shown as stored, even if it is empty.
        var isWxBinding = false
        if (userManager.wxOpenid.isNotEmpty()) {
            isWxBinding = true
        }
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = if (isWxBinding) userManager.wxName else "未授权"

        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(tv_title).setText("邀请码")
        // This lookup returns a non-null drawable, so bounds are set without a null check, unlike
        // the other rows.
        val drawable2 = resources.getDrawable(R.mipmap.icon_settings_invite)
        drawable2.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(tv_title).setCompoundDrawables(drawable2, null, null, null)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_invitedCode).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The invite code is shown exactly as UserManager holds it.
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).text = UserManager.getInstance().inviteCode

        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(tv_title).setText("清理缓存")
        val drawable3 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_clean)
        drawable3?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(tv_title).setCompoundDrawables(drawable3, null, null, null)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_cleanCache).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The cache size text comes from ActivityUtils and is only replaced after a confirmed
        // clear.
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text = ActivityUtils.getCacheSize(this)


        // Link rows hide the value text and show the right-hand icon instead; the remaining rows
        // follow the same pattern.
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(tv_title).setText("服务协议")
        val drawable4 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_user)
        drawable4?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(tv_title).setCompoundDrawables(drawable4, null, null, null)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_userAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE


        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(tv_title).setText("隐私协议")
        val drawable5 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_privacy)
        drawable5?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(tv_title).setCompoundDrawables(drawable5, null, null, null)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_privacyAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE


        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(tv_title).setText("关于我们")
        val drawable6 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        drawable6?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(tv_title).setCompoundDrawables(drawable6, null, null, null)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_aboutUs).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE


        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(tv_title).setText("问题反馈")
        val drawable7 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_feedback)
        drawable7?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(tv_title).setCompoundDrawables(drawable7, null, null, null)
        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_feedBack).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }


    /**
     * 输入邀请码弹窗
     */
    private fun showInviteCodeDialog() {
        // Inflated with no parent because the dialog becomes its container when setView is called.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_invite, null)
        val etInput = view.findViewById<EditText>(R.id.et_input)
        val dialog = AlertDialog.Builder(this).setTitle("请输入邀请码")
            .setPositiveButton("确定") { dialogInterface, _ ->
                if (etInput.text.isEmpty()) {
                    showToast("请输入邀请码")
                } else {
                    dialogInterface.dismiss()
                }
            }
            .setNegativeButton("取消") { dialogInterface, _ -> dialogInterface.dismiss() }
            .create()
        // Once the dialog is on screen, the keyboard is asked to open for the input field.
        dialog.setOnShowListener {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
        }
        // The content view is set after create() but before show(), so it is in place when the
        // dialog is drawn.
        dialog.setView(view)
        dialog.show()
    }


    /**
     * Returning false hides the base toolbar; this layout draws its own header with tv_title and
     * iv_left_icon.
     */
    override fun isToolbarVisible(): Boolean {
        return false
    }

    /**
     * Called after a WeChat bind succeeds; it asks the presenter to reload the user's data.
     */
    override fun editUserMsgSuc() {
        showToast("微信授权成功")
        settingsPresenter.refreshUserInfo()

    }

    override fun getUserTaskMsgSuc(data: DrawcashBean) {
        // Only the label changes here; UserManager is not updated, so the next onResume shows
        // userManager.wxName again.
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = data.nickName
    }

    /**
     * These bundle keys are what AccountMergeActivity receives; the three values pass through
     * unchanged.
     */
    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {
        val bundle = Bundle()
        bundle.putString("merge_mobile", mobile)
        bundle.putString("merge_wxopenid", wxOpenId)
        bundle.putString("merge_key", key)
        openActivity(AccountMergeActivity::class.java, bundle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun onClick(v: View?) {
        // Repeated fast taps on the same id return early; a null view passes a null id and matches
        // no branch below.
        if (ClickFilter.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> {
                onBackPressed()
            }
            R.id.item_phone -> {
                // Logged in with no mobile opens the bind screen; logged in with a mobile does
                // nothing; a guest goes to the WeChat login screen.
                if (userManager.isLogin) {
                    if (userManager.mobile.isEmpty()) {
                        openActivity(BindMobileActivity::class.java)
                    }
                } else {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.item_wechat -> {
                // Rows that already have an openid stored ignore the tap.
                if (userManager.wxOpenid.isEmpty()) {
                    val platform = ShareSDK.getPlatform(Wechat.NAME)
                    // When the WeChat client is not usable, a toast is shown and onClick returns
                    // without starting a login.
                    if (!platform.isClientValid) {
                        showToast("请先安装微信")
                        return
                    }
                    // The listener and platform must be set before loginWithPlatform so that the
                    // result comes back to onLogin.
                    loginApi.setLoginListener(this)
                    loginApi.setPlatformName(Wechat.NAME)
                    loginApi.loginWithPlatform(this)
                }
            }
            R.id.item_invitedCode -> {
                showInviteCodeDialog()
            }
            R.id.item_cleanCache -> {
                showClearCacheDialog()
            }
            R.id.item_userAgree -> {
                // WebActivity gets its title and URL under the keys web_title and web_url.
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", ServiceUrls.registerUrl)
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_privacyAgree -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", ServiceUrls.privacyUrl)
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_aboutUs -> {
                openActivity(AboutusActivity::class.java)
            }
            R.id.item_feedBack -> {
                openActivity(FeedbackActivity::class.java)
            }
            R.id.btn_switch -> {
                showLogoutDialog()
            }
        }
    }

    /**
     * Each missing key turns into the text "null" through toString. For example, a result with no
     * "city" entry stores city as "null".
     */
    override fun onLogin(platformName: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.unionid = res["unionid"].toString()
            wxInfo?.openid = res["openid"].toString()
            wxInfo?.province = res["province"].toString()
            wxInfo?.city = res["city"].toString()
            wxInfo?.country = res["country"].toString()
            wxInfo?.headimgurl = res["headimgurl"].toString()
            wxInfo?.nickname = res["nickname"].toString()
            // A missing or non-numeric "sex" value ("null", "") counts as 0 (not given), so the
            // bind below still goes ahead. A value of "1" becomes 1.
            wxInfo?.sex = res["sex"].toString().toIntOrNull() ?: 0
            // No bind request is sent if the activity is already closing.
            if (!isFinishing) {
                // String.valueOf on a missing openid also gives "null", the same value stored in
                // wxInfo above.
                val openId = java.lang.String.valueOf(res["openid"])
                val wxInfoJson = JsonUtil.toJson(wxInfo)
                // 绑定openId
                settingsPresenter.bindWechat(openId, wxInfoJson)
            }
        } catch (e: Exception) {
            // Any exception while building or sending the data is printed and swallowed. The
            // method returns false whether or not it fails.
            e.printStackTrace()
        }
        return false
    }


    /**
     * This runs on every return to the screen, so changes made in BindMobileActivity or elsewhere
     * to the mobile or WeChat binding show up here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text = if (userManager.mobile.isNotEmpty()) userManager.mobile else "未绑定"

        var isWxBinding = false
        if (userManager.wxOpenid.isNotEmpty()) {
            isWxBinding = true
        }
        if (isWxBinding) {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = userManager.wxName
        } else {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = "未授权"
        }

    }


    /**
     * Attaches this activity as the presenter's view.
     */
    override fun initData() {
        settingsPresenter.attachView(this)
    }


}
