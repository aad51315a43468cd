// Stand-in for the Pangle (ByteDance) ad SDK's reward video: showing it reports, on the main
// looper, shown, then (the video watched to the end) complete, reward verified with the slot's
// reward name and amount, and closed. Before the reward is verified it does what Pangle's server
// does for a slot with a media extra: it calls the app's server back (the backend stand-in's
// app-api/reward on the host of youyou.api.baseUrl) with the slot's user id and media extra, and
// the verification is that server's answer. It is a video ad, so its download listener stays idle.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TTRewardVideoAd {
    private static final String DEFAULT_BASE_URL = "https://api.service.example/yy-api/";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        main.postDelayed(() -> new Thread(() -> {
            boolean verified = slot.mediaExtra == null || rewardCallback(slot.userId, slot.mediaExtra);
            main.post(() -> {
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(verified, slot.rewardAmount, slot.rewardName, 0, "");
                    listener.onAdClose();
                }
            });
        }).start(), 500);
    }

    /** The server-side reward callback: true when the app's server accepts the reward. Coral's stand-in sends its own through it. */
    public static boolean rewardCallback(String userId, String extra) {
        String base = System.getProperty("youyou.api.baseUrl", DEFAULT_BASE_URL);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base.replace("/yy-api/", "/app-api/reward")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("user_id", userId).put("extra", extra).toString().getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == 200;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
