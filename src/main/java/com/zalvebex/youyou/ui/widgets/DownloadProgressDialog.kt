/*
 * A download dialog that cannot be cancelled; callers pass PRDownloader Progress values to
 * setProgress to update its text. The quit icon is its only exit: it cancels every PRDownloader
 * download, has the application send its exit broadcast, and dismisses.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.downloader.Progress
import com.downloader.PRDownloader
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.utils.ActivityHelper
import com.zalvebex.youyou.utils.ActivityUtils
import shared.lib.core.util.click.ClickFilter

class DownloadProgressDialog(context: Context) : Dialog(context, R.style.dialog), View.OnClickListener {
    private var tvDownloadProgress: TextView? = null

    override fun onClick(v: View) {
        if (ClickFilter.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.iv_download_quit -> {
                // Downloads are cancelled before the exit broadcast is sent and the dialog is
                // dismissed.
                PRDownloader.cancelAll()
                ZalvebexApplication.getInstance().sendExitBroadcast()
                dismiss()
            }
        }
    }

    /**
     * The text is a fixed prefix plus ActivityHelper.getProgressText(currentBytes, totalBytes).
     * The update is skipped if the progress view was not found.
     */
    fun setProgress(progress: Progress) {
        if (tvDownloadProgress != null) {
            tvDownloadProgress!!.text = "正在下载  " + ActivityHelper.getProgressText(progress.currentBytes, progress.totalBytes)
        }
    }

    init {
        setContentView(R.layout.dialog_download_progress)
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes the back key, so only the quit icon closes the
        // dialog from the UI.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        val iv_download_quit = findViewById<View>(R.id.iv_download_quit) as ImageView
        iv_download_quit.setOnClickListener(this)
        // The nullable cast leaves the field null, rather than throwing, when the layout lacks
        // this view.
        tvDownloadProgress = findViewById<View>(R.id.tv_download_progress) as TextView?
    }
}
