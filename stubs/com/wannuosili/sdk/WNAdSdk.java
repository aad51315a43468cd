// Stand-in for the Wannuosili ad SDK's entry point and ad manager; a reward video load answers
// with one plain video ad on the main looper.
package com.wannuosili.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class WNAdSdk {
    private static final AdManager MANAGER = new AdManager();
    private static WNAdConfig config;
    private static String oaid;

    private WNAdSdk() {
    }

    public static void init(Context context, WNAdConfig adConfig) {
        config = adConfig;
    }

    public static void setOaid(String deviceOaid) {
        oaid = deviceOaid;
    }

    public static AdManager getAdManager() {
        return MANAGER;
    }

    public static class AdManager {
        private final Handler main = new Handler(Looper.getMainLooper());

        public void loadRewardVideoAd(WNAdSlot slot, WNRewardVideoAd.RewardVideoAdListener listener) {
            main.post(() -> listener.onLoad(new WNRewardVideoAd(WNRewardVideoAd.TYPE_VIDEO)));
        }
    }
}
