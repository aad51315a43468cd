/*
 * Runs the SMS-code login screen: it prefills the saved mobile number, asks LoginPresenter to send
 * a code, and logs in with the number and code once READ_PHONE_STATE is granted. The presenter
 * reports back through the LoginView callbacks; onCodeSent starts a 60-second countdown on the
 * send button, and onLoginSuccess records the login and opens MainActivity. The presenter is
 * attached in initData, which also wires the click listeners, and is detached in onDestroy, where
 * any pending countdown tick is removed.
 */
package com.zalvebex.youyou.ui.activitys

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tbruyelle.rxpermissions.RxPermissions
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presenter.LoginPresenter
import com.zalvebex.youyou.presentation.view.LoginView
import com.zalvebex.youyou.manager.StatsManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.ClearEditText
import com.zalvebex.youyou.utils.EditTextUtils
import com.zalvebex.youyou.utils.LogUtils
import shared.lib.core.util.click.ClickFilter
import rx.functions.Action1

class MobileLoginActivity : BaseActivity(), LoginView, View.OnClickListener {

    /**
     * Seconds left on the resend countdown; startCountdown sets it and CountdownTask decrements it
     * through its activity reference.
     */
    var countdown = 0
    private var phone: String? = null
    private var countdownRunnable: Runnable? = null
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }

    override fun isToolbarVisible(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    /**
     * 初始化页面控件
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "手机号登录"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        // 配置手机号输入框
        EditTextUtils.setupMobileInput(findViewById(R.id.etLoginMobile))
        // 获取用户手机号
        phone = UserManager.getInstance().getMobile()
        // 填入手机号
        if (!TextUtils.isEmpty(phone)) {
            findViewById<ClearEditText>(R.id.etLoginMobile).setText(phone)
            findViewById<ClearEditText>(R.id.etLoginMobile).setSelection(phone!!.length + 2)
        }
    }

    /**
     * 绑定控件的点击事件
     */
    private fun bindClickListeners() {
        findViewById<View>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<View>(R.id.tvLoginSendcode).setOnClickListener(this)
        findViewById<View>(R.id.tvLoginNext).setOnClickListener(this)
    }

    /**
     * 开启倒计时
     */
    fun startCountdown() {
        // 倒计时从60秒开始
        countdown = 60
        val view = findViewById<TextView>(R.id.tvLoginSendcode) ?: return
        view.isEnabled = false
        view.text = "（$countdown）重新获取"

        // The runnable is kept because CountdownTask re-posts this same instance on each tick, so
        // onDestroy can cancel whichever tick is pending with one removeCallbacks.
        countdownRunnable = CountdownTask(view, this)
        view.postDelayed(countdownRunnable, 1000)
    }

    // 每秒更新一次发送验证码按钮上的倒计时
    private class CountdownTask(private val view: TextView, private val activity: MobileLoginActivity) : Runnable {
        /**
         * Example: starting from 60, the first tick after one second shows (59); the 60th tick
         * reaches 0, restores the label and re-enables the button without re-posting, so the wait
         * lasts 60 seconds.
         */
        override fun run() {
            activity.countdown--
            LogUtils.debug("login", "login num:" + activity.countdown)
            if (activity.countdown == 0) {
                // 倒计时结束
                view.text = "重新获取"
                view.isEnabled = true
            } else {
                // 更新倒计时
                view.text = "（" + activity.countdown + "）重新获取"
                view.postDelayed(this, 1000)
            }
        }
    }

    override fun onClick(v: View?) {
        // Taps that ClickFilter judges too fast are dropped before any branch runs.
        if (ClickFilter.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.tvLoginSendcode -> {
                // 发送验证码
                val mobile = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                // The 13-character minimum is measured on the text before spaces are stripped; the
                // number sent to the presenter has all spaces removed.
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                loginPresenter.sendSmsCode(mobile.replace(" ".toRegex(), ""))
            }

            R.id.tvLoginNext -> {
                // run is inline, so the returns inside it leave onClick itself.
                run {
                    // 登录
                    val mobile = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                    if (mobile.length < 13) {
                        showToast("请输入手机号")
                        return
                    }
                    val code = findViewById<ClearEditText>(R.id.etLoginCode).text.toString().trim()
                    if (code.length < 4) {
                        showToast("请输入验证码")
                        return
                    }
                    //获取读取设备权限
                    val rxPermissions = RxPermissions(this)
                    // Login goes ahead only if READ_PHONE_STATE is granted; a denial goes to
                    // onPermissionDenied and no login call is made.
                    rxPermissions.request("android.permission.READ_PHONE_STATE").subscribe(object : Action1<Boolean> {
                        override fun call(aBoolean: Boolean) {
                            if (aBoolean) {
                                val realMobile: String = mobile.replace(" ".toRegex(), "")
                                loginPresenter.loginWithSmsCode(realMobile, code)
                            } else {
                                onPermissionDenied("设备")
                            }
                        }
                    })
                }
            }

            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onLoginSuccess() {
        StatsManager.getInstance().onLogin()
        showToast("登录成功")
        loadingDialog?.dismiss()
        openActivity(MainActivity::class.java)
    }

    override fun onCodeSent() {
        // The presenter may report after the user has left, so the countdown is not started on a
        // finishing activity.
        if (!isFinishing) {
            startCountdown()
        }
    }

    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {}
    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips the removal if the view is not found; removing the stored runnable ends the
        // countdown so CountdownTask stops running against this destroyed activity.
        findViewById<TextView>(R.id.tvLoginSendcode)?.removeCallbacks(countdownRunnable)
        loginPresenter.detachView()
    }

    override fun initData() {
        loginPresenter.attachView(this)
        bindClickListeners()
    }
}
