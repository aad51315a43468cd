/*
 * The receiver is registered in onCreate and unregistered in onDestroy, so installs are seen only
 * while the service exists.
 */
package com.zalvebex.youyou.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder

/**
 * 运行期间监听应用安装，每装好一个包就在本应用内广播
 * com.zalvebex.youyou.updateInstallPkg（extra "pkg" 为包名）。
 */
class AppInstallService : Service() {

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The package name is the scheme-specific part of the data URI, so
            // package:com.example.app gives com.example.app. An intent without data is ignored.
            val pkg = intent.data?.schemeSpecificPart ?: return
            // setPackage limits delivery of the forwarded broadcast to this app.
            sendBroadcast(Intent(ACTION_UPDATE_INSTALL_PKG).setPackage(packageName).putExtra("pkg", pkg))
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        // ACTION_PACKAGE_ADDED carries a package: URI, so without this data scheme the filter
        // would match nothing.
        filter.addDataScheme("package")
        registerReceiver(packageReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(packageReceiver)
        super.onDestroy()
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_UPDATE_INSTALL_PKG = "com.zalvebex.youyou.updateInstallPkg"
    }
}
