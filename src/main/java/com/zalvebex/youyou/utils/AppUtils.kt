package com.zalvebex.youyou.utils

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings

/**
 * Installed apps and their usage: the checks behind the download-and-try tasks.
 */
class AppUtils {
    companion object {
        private lateinit var app: Application

        /** Called once from the Application; the no-context checks use it. */
        @JvmStatic
        fun init(application: Application) {
            app = application
        }

        fun isAppInstalled(context: Context, pkg: String?): Boolean {
            if (pkg.isNullOrEmpty()) return false
            return try {
                context.packageManager.getPackageInfo(pkg, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /** The label of an installed app, or the package name when it is not installed. */
        fun getAppName(pkg: String, context: Context): String {
            return try {
                val pm = context.packageManager
                pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                pkg
            }
        }

        /** Whether the user has given this app usage access. */
        fun hasUsagePermission(): Boolean {
            val ops = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            @Suppress("DEPRECATION")
            val mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName)
            return mode == AppOpsManager.MODE_ALLOWED
        }

        fun openUsageSettings(context: Context) {
            context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Seconds the app was in the foreground over the last day, or -1 when it was not used
         * at all in that time.
         */
        fun getAppUsedTime(context: Context, pkg: String?): Int {
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val end = System.currentTimeMillis()
            val stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end - 24 * 3600 * 1000L, end)
            val used = stats?.filter { it.packageName == pkg } ?: emptyList()
            if (used.isEmpty()) return -1
            return (used.sumOf { it.totalTimeInForeground } / 1000).toInt()
        }
    }
}
