// Stand-in for the Kuaishou ad SDK's reward video: showing it reports, on the main looper, play
// start, then (watched to the end) play end, reward verified and page dismissed. While
// closedBeforeReward is set, the user closes each video before its end: the page is dismissed
// with no play end or reward.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {
    public static boolean closedBeforeReward;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown;

    KsRewardVideoAd() {
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        main.post(() -> {
            if (listener != null) {
                listener.onVideoPlayStart();
            }
        });
        main.postDelayed(() -> {
            if (listener != null) {
                if (!closedBeforeReward) {
                    listener.onVideoPlayEnd();
                    listener.onRewardVerify();
                }
                listener.onPageDismiss();
            }
        }, 500);
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
