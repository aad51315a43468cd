/*
 * Adapts the com.mcto.sspsdk reward-video SDK to RewardAdListener in two phases. load()
 * initialises QySdk with the app id, puts config's OAID into the client info and requests one ad
 * for the code id; its listener forwards load errors and the cache event and stores the delivered
 * IQyRewardVideoAd. show() then attaches an interaction listener for show, click, play end, close
 * and errors, and displays the ad in the given Activity. If the guard check fails, load reports
 * onError(-1) instead.
 */
package com.galtedor.adsdk.ext.d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRewardVideoAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QyClientInfo;
import com.mcto.sspsdk.QySdk;
import com.mcto.sspsdk.QySdkConfig;
import com.galtedor.adsdk.ext.a.AdConfig;
import com.galtedor.adsdk.ext.b.SdkDetector;

/**
 * 爱奇艺SDK转换为统一广告接口。
 */
public class IqiyiRewardAd {
    private static final String TAG = "RVAI";

    private Context context;
    private RewardAdListener listener;
    /**
     * Null until onRewardVideoAdLoad delivers an ad; show() returns early while it is null.
     */
    private IQyRewardVideoAd rewardVideoAd = null;
    private AdConfig config;

    public IqiyiRewardAd() {
    }

    public void load(AdConfig config, RewardAdListener listener) {
        this.context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (SdkDetector.hasJd()) {
            QySdk.init(context.getApplicationContext(), QySdkConfig.newAdConfig()
                    .appId(config.getAppId())         // 媒体 ID
                    .build());

            QyClient iqy = QySdk.getAdClient();
            // config.getOaid() is passed as is, so an unset OAID passes null.
            iqy.setClientInfo(QyClientInfo.newQyAdsClientInfo()
                    .oaid(config.getOaid())
                    .build());

            IQYNative ad = iqy.createAdNative(context);

            //1 竖屏，2 横屏
            int orientation;
            // Only 2 selects landscape; 1 and every other value give 1, so 0 or 3 request
            // portrait.
            if (this.config.getOrientation() == 1) {
                orientation = 1;
            }
            else if (this.config.getOrientation() == 2) {
                orientation = 2;
            }
            else {
                orientation = 1;
            }
            // One ad (adCount 1) is requested for config's code id with the resolved orientation.
            ad.loadRewardVideoAd(QyAdSlot.newQyAdSlot()
                    .adCount(1)
                    .adDuration(300)
                    .codeId(config.getCodeId())
                    .rewardVideoAdOrientation(orientation)
                    .build(), new IQYNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (null != IqiyiRewardAd.this.listener) {
                        // Load errors pass the SDK code through.
                        IqiyiRewardAd.this.listener.onError(code);
                    }
                }
                @Override
                public void onRewardVideoCached() {
                    if (null != IqiyiRewardAd.this.listener) {
                        IqiyiRewardAd.this.listener.onVideoCached();
                    }
                }
                @Override
                public void onRewardVideoAdLoad(IQyRewardVideoAd iQyRewardVideoAd) {
                    // Only stores the ad; the listener is told through onRewardVideoCached, not
                    // here.
                    rewardVideoAd = iQyRewardVideoAd;
                }
                @Override
                public void onPostInit() {
                }
            });
        }
        else {
            Log.i(TAG, "getAd, iqiyi aar failed");
            if (null != listener) {
                listener.onError(-1);
            }
        }
    }

    public void show(Context context) {
        if (null == rewardVideoAd) {
            return;
        }

        // Interaction events are wired here, so no show or close is reported before show() runs.
        rewardVideoAd.setRewardVideoAdInteractionListener(new IQyRewardVideoAd.IAdInteractionListener() {
            @Override
            public void onAdShow(String codeId) {
                if (null != listener) {
                    listener.onADShow();
                }
            }
            @Override
            public void onAdClick(String codeId) {
                if (null != listener) {
                    listener.onADClick();
                }
            }
            @Override
            public void onAdPlayStart(String codeId) {
            }
            @Override
            public void onAdPlayEnd(String codeId) {
                // End of playback maps to onVideoComplete; play start and duration updates are
                // ignored.
                if (null != listener) {
                    listener.onVideoComplete();
                }
            }
            @Override
            public void onAdPlayDuration(String codeId, int playedSecond, int adDuration) {
            }
            @Override
            public void onAdExitLandscape(String codeId) {
            }
            @Override
            public void onAdClose(String codeId) {
                if (null != listener) {
                    listener.onADClose();
                }
            }
            @Override
            public void onError(String codeId, int errorCode) {
                if (null != listener) {
                    // errorCode is dropped; display errors always report -1.
                    listener.onError(-1);
                }
            }
        });
        // The context is cast to Activity; any other Context throws ClassCastException.
        rewardVideoAd.showRewardVideoAd((Activity) context);
    }
}
