package com.zalvebex.youyou

import android.app.IntentService
import android.content.Context
import android.content.Intent

/**
 * Runs the main process's start-up work that can wait off the main thread: Umeng analytics.
 */
@Suppress("DEPRECATION")
class InitAppService : IntentService("InitAppService") {

    override fun onHandleIntent(intent: Intent?) {
        ZalvebexApplication.getInstance().initUmeng(applicationContext)
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, InitAppService::class.java))
        }
    }
}
