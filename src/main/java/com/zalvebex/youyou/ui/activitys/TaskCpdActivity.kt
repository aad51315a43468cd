/*
 * Shows a download-and-try task screen whose pager always holds a daily-picks fragment, plus a
 * history fragment and a visible tab strip when AppConfig.trialHistoryEnabled is true. initViews
 * sets the header, hides the loader and keyboard, builds the pager, then wires the back icon. The
 * header icon and the system back key both open the same confirmation dialog. The activity
 * finishes only when the right-hand dialog button is pressed.
 */
package com.zalvebex.youyou.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.androidkun.xtablayout.XTabLayout
import com.zalvebex.youyou.R
import com.zalvebex.youyou.config2.AppConfig
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.adapter.MessageFragAdapter
import com.zalvebex.youyou.ui.fragment.TaskCpdFragment
import com.zalvebex.youyou.ui.fragment.TaskCpdHistoryFragment
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.ui.widgets.MyViewPager
import com.zalvebex.youyou.utils.ActivityUtils

class TaskCpdActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the latest exit dialog so the listener built inside showExitDialog can dismiss it; it
     * is null before the first prompt and after onDestroy.
     */
    private var dialog: CustomDialogAsApple? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_task_cpd
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "下载试玩任务"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        hideLoading()
        ActivityUtils.hideSoftInput(this)
        initViewPager()
        initLeftIcon()
    }

    private fun initViewPager() {
        val titleString = mutableListOf<String>()
        val fragments = mutableListOf<Fragment>()
        titleString.add("每日精选")
        fragments.add(TaskCpdFragment())
        // Titles and fragments are appended in step, so index 0 is the daily page and index 1
        // exists only when the flag is on; with one page the tab strip is hidden.
        if (AppConfig.trialHistoryEnabled) {
            findViewById<XTabLayout>(R.id.xtTaskCpd).visibility = View.VISIBLE
            titleString.add("获取更多金币")
            fragments.add(TaskCpdHistoryFragment())
        } else {
            findViewById<XTabLayout>(R.id.xtTaskCpd).visibility = View.GONE
        }
        findViewById<XTabLayout>(R.id.xtTaskCpd).overScrollMode = View.OVER_SCROLL_NEVER
        val messageFragAdapter = MessageFragAdapter(supportFragmentManager, fragments, titleString)
        findViewById<MyViewPager>(R.id.vpTaskCpd).adapter = messageFragAdapter
        // The tab count given equals titleString.size, which is 2 with history enabled and 1
        // otherwise.
        findViewById<XTabLayout>(R.id.xtTaskCpd).setxTabDisplayNum(titleString.size)
        findViewById<XTabLayout>(R.id.xtTaskCpd).setupWithViewPager(findViewById(R.id.vpTaskCpd))
    }

    private fun initLeftIcon() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                showExitDialog()
            }
        }
    }

    private fun showExitDialog() {
        dialog = CustomDialogAsApple(this@TaskCpdActivity, object : DialogListener {
            override fun onClick(v: View) {
                // Every button press first closes the dialog, so the left button only cancels
                // while the right one also finishes the screen.
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
                when (v.id) {
                    R.id.dialog_btn_right -> {
                        finish()
                    }
                }

            }

        })
        dialog!!.setTitle("提示")
        dialog!!.setContent("退出当前页面将会重置当前任务状态")
        dialog!!.setLeft("取消")
        dialog!!.setRight("确定")
        dialog!!.show()
    }

    /**
     * Back never closes the screen directly here, because the base handler is not called and the
     * dialog decides instead.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog = null
    }

    /**
     * Scrolls with animation to page index 1, the history fragment added in initViewPager.
     */
    fun showHistoryTab() {
        findViewById<MyViewPager>(R.id.vpTaskCpd).setCurrentItem(1,true)
    }
}
