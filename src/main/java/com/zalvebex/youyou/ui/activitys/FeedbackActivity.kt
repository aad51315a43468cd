/*
 * Collects a feedback type and text and submits them. The back arrow and the submit button share
 * one click handler, told apart by view id. Submit checks the text and reads the checked radio
 * button's label as the type. It then shows the loading dialog and calls the presenter.
 * onSubmitSuccess thanks the user, hides the dialog and closes the page.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presentation.view.MorningClockView
import com.zalvebex.youyou.presenter.FeedbackPresenter
import com.zalvebex.youyou.ui.activitys.base.BaseActivity

/**
 * 问题反馈, opened from the settings: a type and a text, sent through FeedbackPresenter.
 */
class FeedbackActivity : BaseActivity(), MorningClockView, View.OnClickListener {

    private val feedbackPresenter by lazy { FeedbackPresenter() }

    override fun isToolbarVisible(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "问题反馈"
        val ivLeftIcon = findViewById<ImageView>(R.id.iv_left_icon)
        ivLeftIcon.visibility = View.VISIBLE
        ivLeftIcon.setImageResource(R.mipmap.ic_arrow_back)
        ivLeftIcon.setOnClickListener(this)
        findViewById<View>(R.id.btn_feedback_submit).setOnClickListener(this)
        feedbackPresenter.attachView(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.btn_feedback_submit -> {
                // Trimmed, so input made only of spaces counts as empty and is stopped with a
                // toast before any request is made.
                val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
                if (content.isEmpty()) {
                    showToast("请输入反馈内容")
                    return
                }
                val typeId = findViewById<RadioGroup>(R.id.rg_feedback_type).checkedRadioButtonId
                // The type sent is the checked button's visible label, not its view id.
                val type = findViewById<RadioButton>(typeId).text.toString()
                // The dialog stays up until onSubmitSuccess hides it.
                showLoading("提交中...")
                feedbackPresenter.submitFeedback(type, content)
            }
        }
    }

    override fun onSubmitSuccess() {
        showToast("提交成功，感谢您的反馈")
        hideLoading()
        // Closes only after success, so the typed text stays on screen until the server has
        // accepted it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        feedbackPresenter.detachView()
    }
}
