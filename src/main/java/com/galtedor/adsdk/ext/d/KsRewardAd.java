/*
 * Adapts the com.kwad.sdk reward-video SDK to RewardAdListener. load() initialises KsAdSDK with
 * the app id and name, builds a KsScene from the numeric code id and requests ads; the first ad of
 * a non-empty result is kept and reported as cached. show() attaches the interaction listener,
 * picks a play config from the orientation and mute saved by load(), and shows the ad in the given
 * Activity.
 */
package com.galtedor.adsdk.ext.d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;

import java.util.List;

/** 快手SDK转换为统一广告接口。
 */
public class KsRewardAd {
    private static final String TAG = "RVAI";

    private Context context;
    private RewardAdListener listener;
    private KsRewardVideoAd rewardVideoAd = null;
    private AdConfig config;

    public KsRewardAd() {
    }

    public void load(AdConfig config, RewardAdListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (SdkDetector.hasKs()) {
            KsAdSDK.init(context.getApplicationContext(), new SdkConfig.Builder()
                    .appId(config.getAppId())
                    .appName(config.getAppName())
                    .build());

            // Every 'L' is stripped before parsing, so "123L" becomes 123; a non-numeric id throws
            // NumberFormatException out of load().
            KsScene scene = new KsScene.Builder(Long.valueOf(config.getCodeId().replace("L", "")))
                    .build();
            //请求激励视频广告
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene,
                    new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            if (null != KsRewardAd.this.listener) {
                                // Load errors pass the SDK code through.
                                KsRewardAd.this.listener.onError(code);
                            }
                        }
                        @Override
                        public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                            // Only the first ad is kept; a null or empty list is an error.
                            if (null != adList && adList.size() > 0) {
                                Log.i(TAG, "onKSCached");
                                rewardVideoAd = adList.get(0);
                                if (null != KsRewardAd.this.listener) {
                                    KsRewardAd.this.listener.onVideoCached();
                                }
                            } else if (null != KsRewardAd.this.listener) {
                                KsRewardAd.this.listener.onError(-1);
                            }
                        }
                    });
        }
        else {
            Log.i(TAG, "getAd, ks aar failed");
            if (null != listener) {
                listener.onError(-1);
            }
        }
    }

    public void show(Context context) {
        // Returns quietly when no ad has been cached yet, including after a failed load.
        if (null == rewardVideoAd) {
            return;
        }

        // Attached on each show, so interaction events start only once show() runs; playback
        // errors are left unreported.
        rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            //视频广告点击
            public void onAdClicked() {
                if (null != listener) {
                    listener.onADClick();
                }
            }
            //视频广告播放异常
            public void onVideoPlayError(int code, int extra) {
            }
            //视频广告开始播放
            public void onVideoPlayStart() {
                if (null != listener) {
                    // Playback start is reported as onADShow.
                    listener.onADShow();
                }
            }
            //视频播放完成
            public void onVideoPlayEnd() {
                if (null != listener) {
                    listener.onVideoComplete();
                }
            }
            //激励验证
            public void onRewardVerify() {
                if (null != listener) {
                    // onRewardVerify is the only source of onReward in this adapter.
                    listener.onReward();
                }
            }
            //视频广告页关闭
            public void onPageDismiss() {
                if (null != listener) {
                    listener.onADClose();
                }
            }
        });
        // Orientation 1 builds a config with sound off when muted, 2 builds a landscape config
        // that does not set sound, and any other value leaves null; for example, orientation 2
        // with mute true still passes no sound setting.
        KsVideoPlayConfig playConfig = null;
        if (config.getOrientation() == 1) {
            playConfig = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(!config.isMute()).build();
        }
        else if (config.getOrientation() == 2) {
            playConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(true).build();
        }
        // The context is cast to Activity; any other Context throws ClassCastException.
        rewardVideoAd.showRewardVideoAd((Activity)context, playConfig);
    }
}
