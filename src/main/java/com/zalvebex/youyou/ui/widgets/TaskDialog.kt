/*
 * Builds a centred, full-width card for an ad-backed app-trial task and fills it from a CoralAD:
 * its icon, title and description, with the ad itself bound to the ADContainer. The close icon
 * only dismisses.
 */
package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.core.ui.ADContainer
import com.zalvebex.youyou.R
import common.ui.image.util.ImageLoader

/**
 * A coral (SH) task's card: the ad's app and the steps. The download button sits in the ad's
 * container, so its tap goes through the coral SDK (CoralDownload's listener).
 */
class TaskDialog(private val activity: Activity) : Dialog(activity, R.style.dialog) {
    private val ivIcon: ImageView
    private val tvTitle: TextView
    private val tvContent: TextView
    private val tvSteps: TextView
    private val adContainer: ADContainer

    init {
        // The content is set in the constructor, so the views exist before setData or show.
        setContentView(R.layout.dialog_task)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        ivIcon = findViewById<ImageView>(R.id.iv_task_icon)!!
        tvTitle = findViewById<TextView>(R.id.tv_task_title)!!
        tvContent = findViewById<TextView>(R.id.tv_task_content)!!
        tvSteps = findViewById<TextView>(R.id.tv_task_steps)!!
        adContainer = findViewById<ADContainer>(R.id.ad_container)!!
        findViewById<ImageView>(R.id.iv_task_close)!!.setOnClickListener { dismiss() }
    }

    fun setData(coralAd: CoralAD?, needSeconds: Int, coin: Int) {
        // With a null ad only the step text changes; the icon, title and description keep what
        // they had, and the container gets no ad.
        if (coralAd != null) {
            ImageLoader.load(activity, coralAd.icon, ivIcon)
            tvTitle.text = coralAd.title
            tvContent.text = coralAd.description
            adContainer.setAdModel(coralAd)
        }
        // Built as in the CPD card: 30 seconds and 50 coins fill the second and third steps.
        tvSteps.text = "1.下载并安装应用\n2.打开应用试玩${needSeconds}秒\n3.返回领取${coin}金币"
    }
}
