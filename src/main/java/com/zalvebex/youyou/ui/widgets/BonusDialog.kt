/*
 * A message dialog with a title, body text, one button and a close icon, which back and outside
 * taps cannot close. Callers fill it through setTitle, setContent and setBtnStr, and choose with
 * canClose whether the close icon is shown. Clicks on the title, the content and the button all go
 * to the caller's listener, while the close icon only dismisses.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvebex.youyou.R

/**
 * The listener is passed to setOnClickListener, so DialogListener must be usable as a
 * View.OnClickListener.
 */
class BonusDialog(context: Context, private val listener: DialogListener) : Dialog(context, R.style.dialog) {
    private val lp: WindowManager.LayoutParams
    private val tv_dialogper_title: TextView
    private val tv_dialogper_content: TextView
    private val btn_dialogper_submit: Button
    private val iv_dialoger_close: ImageView
    /**
     * false uses GONE, so the hidden icon takes no layout space.
     */
    fun canClose(closable: Boolean) {
        iv_dialoger_close.visibility = if (closable) View.VISIBLE else View.GONE
    }

    /**
     * Unlike setContent and setBtnStr, this also forces its view visible.
     */
    fun setTitle(title: String) {
        tv_dialogper_title.visibility = View.VISIBLE
        tv_dialogper_title.text = title
    }

    fun setContent(content: String) {
        tv_dialogper_content.text = content
    }

    fun setBtnStr(btnStr: String) {
        btn_dialogper_submit.text = btnStr
    }

    init {
        setContentView(R.layout.dialog_friends)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes the back key.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_dialogper_title = findViewById(R.id.tv_title)
        tv_dialogper_content = findViewById(R.id.tv_content)
        btn_dialogper_submit = findViewById(R.id.btn_submit)
        iv_dialoger_close = findViewById(R.id.iv_close)
        // One listener serves three views, so it has to tell them apart by view id.
        tv_dialogper_content.setOnClickListener(listener)
        tv_dialogper_title.setOnClickListener(listener)
        btn_dialogper_submit.setOnClickListener(listener)
        iv_dialoger_close.setOnClickListener { dismiss() }
    }
}
