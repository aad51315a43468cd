// Stand-in for the Pangle (ByteDance) ad SDK's TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdConfig config;

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in needs no phone-state or location permission, so there is nothing to ask. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
