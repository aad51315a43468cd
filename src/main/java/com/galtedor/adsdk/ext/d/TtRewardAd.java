/*
 * Adapts the com.bytedance.sdk.openadsdk reward-video SDK to RewardAdListener. load() initialises
 * BytedanceSdkManager with the app id, asks it to request permissions if needed, builds an AdSlot
 * and requests the video. When the ad arrives, it is stored and its interaction and download
 * listeners are attached at once, unlike KsRewardAd and IqiyiRewardAd, which attach theirs in
 * show(); show() here only displays the stored ad in an Activity. Load errors pass the SDK code
 * through, while playback errors and a missing SDK report -1.
 */
package com.galtedor.adsdk.ext.d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;
import com.galtedor.adsdk.ext.c.BytedanceSdkManager;

/** 字节跳动SDK转换为统一广告接口。
 */
public class TtRewardAd {
    private static final String TAG = "RVAI";

    private Context context;
    private RewardAdListener listener;
    private AdConfig config;
    /**
     * Set in onRewardVideoAdLoad; show() does nothing until then.
     */
    private TTRewardVideoAd rewardVideoAd = null;

    public TtRewardAd() {
    }

    /**
     * The callbacks read the listener field rather than the parameter, so a later load() call
     * redirects events from earlier requests on this object.
     */
    public void load(AdConfig config, final RewardAdListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (SdkDetector.hasTt()) {
            BytedanceSdkManager.init(context.getApplicationContext(), this.config.getAppId());

            // The application context goes to init, while config's Context is used for the
            // permission request and the ad native.
            BytedanceSdkManager.get().requestPermissionIfNecessary(context);
            TTAdNative adNative = BytedanceSdkManager.get().createAdNative(context);

            int orientation;
            // Only 2 selects landscape; 1 and every other value give 1, so 0 requests portrait.
            if (this.config.getOrientation() == 1) {
                orientation = 1;
            }
            else if (this.config.getOrientation() == 2) {
                orientation = 2;
            }
            else {
                orientation = 1;
            }
            // Only the code id and orientation come from config; the 1080x1920 image size, the
            // reward name, the amount of 3, the user id and the media extra are the same literals
            // on every request.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(this.config.getCodeId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币")               //奖励的名称
                    .setRewardAmount(3)                 //奖励的数量
                    .setUserID("user123")               //用户id
                    .setMediaExtra("media_extra")       //附加参数
                    .setOrientation(orientation)        //期望视频的播放方向：1 竖屏，2 横屏
                    .build();
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Load errors pass the SDK code through.
                    Log.i(TAG, "onError, code: " + code);
                    if (null != TtRewardAd.this.listener) {
                        TtRewardAd.this.listener.onError(code);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    Log.i(TAG, "onRewardVideoAdLoad");
                    // Stored before the listeners are attached, so show() can pass it to the SDK
                    // from this point, whether or not onRewardVideoCached has arrived.
                    rewardVideoAd = ttRewardVideoAd;
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.i(TAG, "onAdShow");
                            if (null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onADShow();
                            }
                        }
                        @Override
                        public void onAdVideoBarClick() {
                            Log.i(TAG, "onAdVideoBarClick");
                            if (null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onADClick();
                            }
                        }
                        @Override
                        public void onAdClose() {
                            Log.i(TAG, "onAdClose");
                            // Close is forwarded as is, with no pending-reward step like
                            // BaiduRewardAd's.
                            if (null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onADClose();
                            }
                        }
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            // rewardAmount, rewardName and the error fields are ignored.
                            Log.i(TAG, "onRewardVerify");
                            // Only a verified reward is passed on.
                            if (rewardVerify && null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onReward();
                            }
                        }
                        @Override
                        public void onVideoError() {
                            // A playback error reports -1, with no code from the SDK.
                            Log.i(TAG, "onVideoError");
                            if (null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onError(-1);
                            }
                        }
                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG, "onVideoComplete");
                            if (null != TtRewardAd.this.listener) {
                                TtRewardAd.this.listener.onVideoComplete();
                            }
                        }
                        @Override
                        public void onSkippedVideo() {
                            // A skip is only logged; the listener gets neither a reward nor a
                            // completion from it.
                            Log.i(TAG, "onSkippedVideo");
                        }
                    });
                    // Download progress callbacks only log; none reaches RewardAdListener.
                    rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i(TAG, "onIdle");
                        }
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i(TAG, "onDownloadActive");
                        }
                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i(TAG, "onDownloadPaused");
                        }
                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i(TAG, "onDownloadFailed");
                        }
                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i(TAG, "onDownloadFinished");
                        }
                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i(TAG, "onInstalled");
                        }
                    });
                }
                @Override
                public void onRewardVideoCached() {
                    // The cache event is the readiness signal passed on as onVideoCached.
                    Log.i(TAG, "onRewardVideoCached");
                    if (null != TtRewardAd.this.listener) {
                        TtRewardAd.this.listener.onVideoCached();
                    }
                }
            });
        }
        else {
            Log.i(TAG, "getAd, tt aar failed");
            if (null != listener) {
                listener.onError(-1);
            }
        }
    }

    public void show(Context context) {
        // The context is cast to Activity; any other Context throws ClassCastException.
        if (null != rewardVideoAd) {
            rewardVideoAd.showRewardVideoAd((Activity)context);
        }
    }
}
