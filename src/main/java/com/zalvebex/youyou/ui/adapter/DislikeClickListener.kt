/*
 * Opens the wrapped ad dislike dialog whenever the view it is attached to is clicked.
 */
package com.zalvebex.youyou.ui.adapter

import android.view.View
import com.bytedance.sdk.openadsdk.TTAdDislike

class DislikeClickListener(private val dislike: TTAdDislike?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dislike!!.showDislikeDialog()
    }

}
