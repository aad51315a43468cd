package com.zalvebex.youyou.manager

import android.app.Activity
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.utils.AppUtils

/**
 * Try-play tasks: opens an installed app and tells, from the system's usage events (usage-access
 * permission), how long it has been in the foreground since it was opened here.
 */
object AppTryPlayManager {

    private const val PREFS = "app_try_play"

    /**
     * Starts the app's launcher activity and records the time, so the trial counts from now.
     */
    @JvmStatic
    fun openApp(pkg: String) {
        val context = ZalvebexApplication.getInstance()
        val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        prefs(context).edit().putLong(pkg, System.currentTimeMillis()).apply()
        context.startActivity(intent)
    }

    /**
     * True once the app opened through openApp has been in the foreground for at least
     * [seconds] since then.
     */
    @JvmStatic
    fun canTryPlay(pkg: String, seconds: Int): Boolean {
        val context = ZalvebexApplication.getInstance()
        val openedAt = prefs(context).getLong(pkg, -1L)
        if (openedAt < 0) {
            return false
        }
        return foregroundMillis(context, pkg, openedAt) >= seconds * 1000L
    }

    /**
     * Asks for usage access, which the trial time is measured with.
     */
    @JvmStatic
    fun showPermissionDialog(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        var dialog: CustomDialogAsApple? = null
        dialog = CustomDialogAsApple(activity, object : DialogListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                if (v.id == R.id.dialog_btn_right) {
                    AppUtils.openUsageSettings(activity)
                }
            }
        })
        dialog.setTitle("提示")
        dialog.setContent("试玩任务需要开启\"使用情况访问权限\"，用于统计试玩时长")
        dialog.setLeft("取消")
        dialog.setRight("去开启")
        dialog.show()
    }

    private fun foregroundMillis(context: Context, pkg: String, since: Long): Long {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return 0
        val now = System.currentTimeMillis()
        val events = manager.queryEvents(since, now) ?: return 0
        val event = UsageEvents.Event()
        var total = 0L
        var foregroundSince = -1L
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.packageName != pkg) {
                continue
            }
            when (event.eventType) {
                UsageEvents.Event.MOVE_TO_FOREGROUND -> if (foregroundSince < 0) foregroundSince = event.timeStamp
                UsageEvents.Event.MOVE_TO_BACKGROUND -> if (foregroundSince >= 0) {
                    total += event.timeStamp - foregroundSince
                    foregroundSince = -1L
                }
            }
        }
        if (foregroundSince >= 0) {
            total += now - foregroundSince
        }
        return total
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
