/*
 * Adapts the com.baidu.mobads reward-video SDK to RewardAdListener. load() registers the app id,
 * creates a RewardVideoAd for the code id and starts loading; show() displays it once it exists.
 * Events are forwarded one to one, except the reward, which is deferred: playCompletion marks it
 * pending and the next close delivers it after onADClose. A missing SDK or a load failure reports
 * onError(-1).
 */
package com.galtedor.adsdk.ext.d;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;

/** 百度SDK转换为统一广告接口。
 */
public class BaiduRewardAd {
    private static final String TAG = "RVAI";

    private Context context;
    private RewardAdListener listener;
    private RewardVideoAd rewardVideoAd = null;
    /**
     * Reward owed for a completed playback; set by playCompletion and cleared when onAdClose
     * delivers it.
     */
    private boolean rewardPending = false;
    private AdConfig config;

    public BaiduRewardAd() {
    }

    public void load(AdConfig config, RewardAdListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (SdkDetector.hasBaidu()) {
            // The app id is registered before the ad object is built and loaded.
            AdView.setAppSid(context, config.getAppId());
            rewardVideoAd = new RewardVideoAd(context, config.getCodeId(), new RewardVideoAd.RewardVideoAdListener() {
                public void onAdShow() {
                    Log.i(TAG, "onAdShow");
                    if (null != BaiduRewardAd.this.listener) {
                        BaiduRewardAd.this.listener.onADShow();
                    }
                }
                public void onAdClick() {
                    Log.i(TAG, "onAdClick");
                    if (null != BaiduRewardAd.this.listener) {
                        BaiduRewardAd.this.listener.onADClick();
                    }
                }
                public void onAdClose(float playScale) {
                    Log.i(TAG, "onAdClose" + playScale);
                    if (null != BaiduRewardAd.this.listener) {
                        // Close is reported first, then the pending reward; with no listener the
                        // flag stays set.
                        BaiduRewardAd.this.listener.onADClose();
                        // The reward is delivered on close, once playback has completed
                        if (rewardPending) {
                            BaiduRewardAd.this.listener.onReward();
                            rewardPending = false;
                        }
                    }
                }
                public void playCompletion() {
                    Log.i(TAG, "playCompletion");
                    if (null != BaiduRewardAd.this.listener) {
                        BaiduRewardAd.this.listener.onVideoComplete();
                    }
                    // Set outside the listener check, so completion is remembered even with no
                    // listener.
                    rewardPending = true;
                }
                public void onAdFailed(String arg0) {
                    Log.i(TAG, "onAdFailed");
                    if (null != BaiduRewardAd.this.listener) {
                        // The failure text arg0 is dropped; every failure becomes -1.
                        BaiduRewardAd.this.listener.onError(-1);
                    }
                }
                public void onVideoDownloadSuccess() {
                    Log.i(TAG, "onVideoDownloadSuccess");
                    if (null != BaiduRewardAd.this.listener) {
                        BaiduRewardAd.this.listener.onVideoCached();
                    }
                }
                public void onVideoDownloadFailed() {
                    // A download failure is only logged; the listener hears nothing.
                    Log.i(TAG, "onVideoDownloadFailed");
                }
            });
            rewardVideoAd.load();
        }
        else {
            Log.i(TAG, "getAd, bd aar failed");
            if (null != listener) {
                listener.onError(-1);
            }
        }
    }

    public void show() {
        // No-op until load() has built the ad, which it does synchronously when the SDK is
        // present; it does not wait for onVideoCached.
        if (null != rewardVideoAd) {
            rewardVideoAd.show();
        }
    }
}
