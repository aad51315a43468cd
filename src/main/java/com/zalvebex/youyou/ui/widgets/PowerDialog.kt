package com.zalvebex.youyou.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.zalvebex.youyou.R

/**
 * The first-run dialog: the user agreement and privacy policy links and the buttons to refuse or to
 * agree and grant the permissions. Every view reports to the listener, which tells them apart by
 * id; back and outside taps don't close it.
 */
class PowerDialog(activity: Activity, listener: DialogListener) : Dialog(activity, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_power)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        for (id in intArrayOf(R.id.tv_dialogper_agreement, R.id.tv_dialogper_policy, R.id.btn_dialogper_back, R.id.btn_dialogper_next)) {
            findViewById<View>(id)!!.setOnClickListener(listener)
        }
    }
}
