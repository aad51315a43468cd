/*
 * Builds a centred, full-width card for an app-trial task, which setData fills with the app's
 * icon, title and description and a three-step text built from the trial seconds and the coin
 * reward. Clicks on the download button go straight to the DialogListener given at construction.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvebex.youyou.R
import common.ui.image.util.ImageLoader

/**
 * A CPD task's card: the app, the steps (download, try N seconds, claim coins) and the download
 * button, which goes to the listener; the close icon only dismisses.
 */
class TaskCpdDialog(private val activity: Activity, private val listener: DialogListener) :
    Dialog(activity, R.style.dialog) {
    private val ivIcon: ImageView
    private val tvTitle: TextView
    private val tvContent: TextView
    private val tvSteps: TextView

    init {
        // The content is set in the constructor, so the views exist and setData can run before
        // show.
        setContentView(R.layout.dialog_task_cpd)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        ivIcon = findViewById<ImageView>(R.id.iv_task_icon)!!
        tvTitle = findViewById<TextView>(R.id.tv_task_title)!!
        tvContent = findViewById<TextView>(R.id.tv_task_content)!!
        tvSteps = findViewById<TextView>(R.id.tv_task_steps)!!
        findViewById<TextView>(R.id.btn_task_download)!!.setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_task_close)!!.setOnClickListener { dismiss() }
    }

    fun setData(title: String?, description: String?, icon: String?, needSeconds: Int, coin: Int) {
        ImageLoader.load(activity, icon, ivIcon)
        tvTitle.text = title
        tvContent.text = description
        // needSeconds 30 and coin 50 give steps naming a 30-second trial and a 50-coin reward.
        tvSteps.text = "1.下载并安装应用\n2.打开应用试玩${needSeconds}秒\n3.返回领取${coin}金币"
    }
}
