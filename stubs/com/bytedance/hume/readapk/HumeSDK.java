// Stand-in for ByteDance's Hume channel SDK. getChannel returns the channel that the ad platform
// writes into an installed APK; this build writes none, so the answer is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return "";
    }
}
