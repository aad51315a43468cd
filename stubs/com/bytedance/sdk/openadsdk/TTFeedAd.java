// Stand-in for the Pangle (ByteDance) ad SDK's feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
