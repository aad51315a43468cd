/*
 * Accepts dislike dialog selection, cancel and refuse callbacks and acts on none of them.
 */
package com.zalvebex.youyou.ui.adapter

import com.bytedance.sdk.openadsdk.TTAdDislike

class DislikeHandler : TTAdDislike.DislikeInteractionCallback {
    override fun onSelected(i: Int, value: String) {
    }

    override fun onCancel() {
    }

    override fun onRefuse() {
    }
}
