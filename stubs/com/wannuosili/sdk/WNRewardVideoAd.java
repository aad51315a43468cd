// Stand-in for the Wannuosili ad SDK's reward video: showing it reports, on the main looper,
// shown, then (watched to the end) video complete, reward verified and closed. Only a download
// ad (type 5) would use the download listener; the stand-in's ads are videos.
package com.wannuosili.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WNRewardVideoAd {
    static final int TYPE_VIDEO = 1;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int type;
    private InteractionListener listener;

    WNRewardVideoAd(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(WNAdDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        main.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "");
                listener.onAdClose();
            }
        }, 500);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(WNRewardVideoAd ad);
    }

    public interface InteractionListener {
        void onAdShow();

        void onAdClick();

        void onVideoComplete();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
