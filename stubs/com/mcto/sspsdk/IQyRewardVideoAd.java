// Stand-in for the iQIYI ad SDK's reward video: showing it reports, on the main looper, shown and
// play start, then (watched to the end) play end and close.
package com.mcto.sspsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IQyRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String codeId;
    private IAdInteractionListener listener;

    IQyRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow(codeId);
                listener.onAdPlayStart(codeId);
            }
        });
        main.postDelayed(() -> {
            if (listener != null) {
                listener.onAdPlayEnd(codeId);
                listener.onAdClose(codeId);
            }
        }, 500);
    }

    public interface IAdInteractionListener {
        void onAdShow(String codeId);

        void onAdClick(String codeId);

        void onAdPlayStart(String codeId);

        void onAdPlayEnd(String codeId);

        void onAdPlayDuration(String codeId, int playedSecond, int adDuration);

        void onAdExitLandscape(String codeId);

        void onAdClose(String codeId);

        void onError(String codeId, int errorCode);
    }
}
