/*
 * Receives click, creative-click and impression callbacks for a native ad and ignores every one of
 * them.
 */
package com.zalvebex.youyou.ui.adapter

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd

class AdInteractionHandler : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View, ad: TTNativeAd) {

    }

    override fun onAdCreativeClick(view: View, ad: TTNativeAd) {

    }

    override fun onAdShow(ad: TTNativeAd) {
    }
}
