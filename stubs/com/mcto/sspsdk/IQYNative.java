// Stand-in for the iQIYI ad SDK's loader: a reward video load reports the ad loaded, then cached,
// on the main looper.
package com.mcto.sspsdk;

import android.os.Handler;
import android.os.Looper;

public class IQYNative {
    IQYNative() {
    }

    public void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardVideoAdLoad(new IQyRewardVideoAd(slot.codeId));
            listener.onRewardVideoCached();
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(IQyRewardVideoAd ad);

        void onPostInit();
    }
}
