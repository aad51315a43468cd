/*
 * Shows a dialog with a line of text and a button whose tap is passed to the caller's listener.
 * The views exist only once onCreate has run. setContent and setBtnText therefore store their
 * values in fields, and onCreate applies them. That lets callers set text before or after the
 * dialog is shown.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.zalvebex.youyou.R

/**
 * 提现前的任务进度弹窗：显示进度文字，按钮交给 OnClickListener；返回键或点外部关闭。
 */
class DrawcashVideoDialog(activity: Activity) : Dialog(activity) {

    interface OnClickListener {
        fun onClick()
    }

    private var listener: OnClickListener? = null
    private var content: String = ""
    private var btnText: String? = null
    private var tvContent: TextView? = null
    private var tvBtn: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_drawcash_video)
        // Transparent window background, so only the layout's own shape is visible around the
        // content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvContent = findViewById(R.id.tvDrawcashVideoContent)
        tvBtn = findViewById(R.id.tvDrawcashVideoBtn)
        // The listener is read at tap time, so one set after onCreate still takes effect.
        tvBtn?.setOnClickListener { listener?.onClick() }
        // Applies text stored before the views existed; before onCreate, tvContent is null and
        // setContent only records the value.
        setContent(content)
        // With no stored text, the button keeps the label from the layout.
        btnText?.let { setBtnText(it) }
    }

    fun setContent(content: String) {
        this.content = content
        tvContent?.text = content
    }

    fun setBtnText(text: String) {
        btnText = text
        tvBtn?.text = text
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    fun onDestory() {
        // Dismisses only a showing dialog, so calling this on one never shown is harmless.
        if (isShowing) dismiss()
    }
}
