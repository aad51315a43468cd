/*
 * Adapts the com.qq.e reward-video SDK to RewardAdListener. load() initialises GDTADManager with
 * the app id, builds a RewardVideoAD whose listener forwards cache, show, reward, click,
 * completion, close and error events, and starts loading; show() calls showAD once the object
 * exists. Load and expose callbacks are only logged. The SDK's own error code is passed through,
 * while a missing SDK reports -1.
 */
package com.galtedor.adsdk.ext.d;

import android.content.Context;
import android.util.Log;

import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 广点通SDK转换为统一广告接口。
 */
public class GdtRewardAd {
    private static final String TAG = "RVAI";

    private Context context;
    private RewardAdListener listener;
    private RewardVideoAD rewardVideoAd = null;
    private AdConfig config;

    public GdtRewardAd() {
    }

    public void load(AdConfig config, RewardAdListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (SdkDetector.hasGdt()) {
            // The SDK gets the application context here, while the ad object below gets config's
            // Context.
            GDTADManager.getInstance().initWith(context.getApplicationContext(), this.config.getAppId());
            RewardVideoADListener adListener = new RewardVideoADListener() {
                public void onADLoad() {
                    // Only logged; readiness reaches the listener through onVideoCached.
                    Log.i(TAG, "onADLoad");
                }
                public void onVideoCached() {
                    Log.i(TAG, "onVideoCached");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onVideoCached();
                    }
                }
                public void onADShow() {
                    Log.i(TAG, "onADShow");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onADShow();
                    }
                }
                public void onADExpose() {
                    // Exposure is only logged; onADShow is what the listener receives.
                    Log.i(TAG, "onADExpose");
                }
                public void onReward(Map<String, Object> map) {
                    // The reward map is ignored; each call yields one onReward.
                    Log.i(TAG, "onReward");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onReward();
                    }
                }
                public void onADClick() {
                    Log.i(TAG, "onADClick");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onADClick();
                    }
                }
                public void onVideoComplete() {
                    Log.i(TAG, "onVideoComplete");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onVideoComplete();
                    }
                }
                public void onADClose() {
                    Log.i(TAG, "onADClose");
                    if (null != GdtRewardAd.this.listener) {
                        GdtRewardAd.this.listener.onADClose();
                    }
                }
                public void onError(AdError adError) {
                    Log.i(TAG, "onError");
                    if (null != GdtRewardAd.this.listener) {
                        // Passes the SDK code through, unlike the -1 used when the SDK is missing.
                        GdtRewardAd.this.listener.onError(adError.getErrorCode());
                    }
                }
            };
            // The last argument is the inverse of mute: mute true passes false, and mute false
            // passes true.
            rewardVideoAd = new RewardVideoAD(context, this.config.getCodeId(), adListener, !this.config.isMute());
            rewardVideoAd.loadAD();
        }
        else {
            Log.i(TAG, "getAd, gdt aar failed");
            if (null != listener) {
                listener.onError(-1);
            }
        }
    }

    public void show() {
        // Does nothing until load() has built rewardVideoAd, which it does synchronously when the
        // SDK is present.
        if (null != rewardVideoAd) {
            rewardVideoAd.showAD();
        }
    }
}
