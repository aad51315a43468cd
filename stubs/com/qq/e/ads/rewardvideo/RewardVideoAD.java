// Stand-in for the GDT (Tencent Ads) SDK's RewardVideoAD: a plain ad that reports, on the main
// looper, loaded and cached on loadAD(), then shown, exposed, rewarded, completed and closed on
// showAD(), as the SDK does once a video has been watched to the end. While closedBeforeReward is
// set, the user closes each video before its end: closed comes with no reward or completion.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    public static boolean closedBeforeReward;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, posId, listener, true);
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        shown = false;
        // Compared by callers with SystemClock.elapsedRealtime().
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
        main.post(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        if (shown) {
            return;
        }
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        main.postDelayed(() -> {
            if (!closedBeforeReward) {
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", posId + "_" + expireTimestamp);
                listener.onReward(reward);
                listener.onVideoComplete();
            }
            listener.onADClose();
        }, 500);
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
