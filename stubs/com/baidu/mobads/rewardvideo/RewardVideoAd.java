// Stand-in for the Baidu Mobads SDK's reward video: load() reports the video downloaded; show()
// reports shown, then (watched to the end) play completion and close with the full play scale,
// on the main looper.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(listener::onVideoDownloadSuccess);
    }

    public void show() {
        main.post(listener::onAdShow);
        main.postDelayed(() -> {
            listener.playCompletion();
            listener.onAdClose(1f);
        }, 500);
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }
}
