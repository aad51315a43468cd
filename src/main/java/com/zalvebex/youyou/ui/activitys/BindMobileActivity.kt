/*
 * Binds a mobile number to the current user with an SMS code. setupTitle fills in the stored
 * number. The send button starts a 60-second countdown and asks the presenter for a code. The next
 * button checks both fields, requests READ_PHONE_STATE and then calls bindMobile. The presenter
 * answers through LoginView: onBindSuccess closes the screen, and mergeAccount passes the mobile
 * number, WeChat id and key on to AccountMergeActivity. The countdown is a posted Runnable that
 * shares the countdown field with the activity; onDestroy removes it and detaches the presenter.
 */
package com.zalvebex.youyou.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tbruyelle.rxpermissions.RxPermissions
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presenter.LoginPresenter
import com.zalvebex.youyou.presentation.view.LoginView
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.ClearEditText
import com.zalvebex.youyou.utils.EditTextUtils
import shared.lib.core.util.click.ClickFilter

class BindMobileActivity : BaseActivity(), View.OnClickListener, LoginView {
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter() }
    /**
     * Kept so onDestroy can remove the pending callback from the send button.
     */
    private var countdownTask: Runnable? = null
    /**
     * Seconds left before another code can be requested. startCountdown sets it, and CountDownTask
     * lowers it.
     */
    var countdown = 0

    private var mobile: String? = null
    private fun setListeners() {
        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.setOnClickListener(this)
        val tvLoginSendcode = findViewById(R.id.tvLoginSendcode) as TextView
        tvLoginSendcode.setOnClickListener(this)
        val tvLoginNext = findViewById(R.id.tvLoginNext) as TextView
        tvLoginNext.setOnClickListener(this)
    }

    private fun setupTitle() {
        val tvTitle = findViewById(R.id.tv_title) as TextView
        tvTitle.text = "绑定手机号"

        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.visibility = View.VISIBLE
        ivLeftIcon.setImageResource(R.mipmap.ic_arrow_back)

        //处理手机号的显示
        EditTextUtils.setupMobileInput(findViewById(R.id.etLoginMobile) as ClearEditText)
        // A non-empty stored number fills the field. The cursor offset adds 2 to the raw length,
        // matching the two spaces that the 13-character checks below count for an 11-digit number.
        mobile = UserManager.getInstance().mobile
        if (!TextUtils.isEmpty(mobile)) {
            (findViewById(R.id.etLoginMobile) as ClearEditText).setText(mobile)
            (findViewById(R.id.etLoginMobile) as ClearEditText).setSelection(mobile!!.length + 2)
        }
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    fun startCountdown() {
        countdown = 60
        val tvLoginCode = findViewById(R.id.tvLoginSendcode) as TextView?
        if (tvLoginCode != null) {
            // Disabling the button blocks a second request until the countdown ends. The first
            // tick is posted one second later, so the label starts at "（60）重新获取".
            tvLoginCode.isEnabled = false
            tvLoginCode.text = "（$countdown）重新获取"
            countdownTask = CountDownTask(tvLoginCode, this)
            tvLoginCode.postDelayed(countdownTask, 1000)
        }
    }

    private class CountDownTask(private var textView: TextView, private var host: BindMobileActivity) :
        Runnable {
        /**
         * Each tick lowers the shared count and posts itself again. Starting from 60, it reaches 0
         * after 60 ticks, about 60 seconds, and then restores the label and re-enables the button.
         */
        override fun run() {
            host.countdown--
            if (host.countdown == 0) {
                textView.text = "重新获取"
                textView.isEnabled = true
            } else {
                textView.text = "（${host.countdown}）重新获取"
                textView.postDelayed(this, 1000)
            }
        }
    }

    override fun onBindSuccess() {
        showToast("绑定成功")
        loadingDialog?.dismiss()
        finish()
    }


    /**
     * Passes the three values under the keys that AccountMergeActivity's readExtras reads; only
     * merge_key is used there to fetch the accounts.
     */
    override fun mergeAccount(mobile: String, wxOpenId: String, key: String) {
        val bundle = Bundle().apply {
            putString("merge_mobile", mobile)
            putString("merge_wxopenid", wxOpenId)
            putString("merge_key", key)
        }
        openActivity(AccountMergeActivity::class.java, bundle)
    }

    override fun onCodeSendFailed() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_mobile
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps on the same view are dropped before any branch runs.
        if (ClickFilter.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            //退出按钮直接关闭页面
            R.id.iv_left_icon -> finish()
            //开始倒计时并发送验证码
            R.id.tvLoginSendcode -> {
                val mobileText = (findViewById(R.id.etLoginMobile) as ClearEditText).text.toString()
                val mobile = mobileText.trim()
                // The trimmed text still holds the separating spaces, so 11 digits show as 13
                // characters, such as "123 4567 8901". The spaces are stripped before sending.
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the code request is sent.
                startCountdown()
                loginPresenter.sendSmsCode(mobile.replace(" ".toRegex(), ""))
            }
            R.id.tvLoginNext -> {
                // 1.校验手机号是否11位
                val mobileText = (findViewById(R.id.etLoginMobile) as ClearEditText).text.toString()
                val mobile = mobileText.trim()
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }

                // 2.校验验证码长度
                val codeText = (findViewById(R.id.etLoginCode) as ClearEditText).text.toString()
                val code = codeText.trim()
                // Codes shorter than 4 characters are rejected without calling the presenter.
                if (code.length < 4) {
                    showToast("请输入验证码")
                    return
                }

                // bindMobile runs only if READ_PHONE_STATE is granted. A refusal goes to
                // onPermissionDenied with the device label instead.
                RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe { result: Boolean ->
                        if (result) {
                            loginPresenter.bindMobile(
                                smsCode = code,
                                mobile = mobile.replace(" ".toRegex(), "")
                            )
                        } else {
                            onPermissionDenied("设备")
                        }
                    }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback stops further ticks from changing the views after the activity is
        // destroyed.
        findViewById<TextView>(R.id.tvLoginSendcode)?.removeCallbacks(countdownTask)
        loginPresenter.detachView()
    }


    override fun initViews() {
        // The presenter is attached before any click can reach it.
        loginPresenter.attachView(this)
        setupTitle()
        setListeners()
    }
}
