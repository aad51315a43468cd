/*
 * Loads a vertical rewarded video ad through the TTAdSdk and shows it as soon as the SDK reports
 * it cached, reporting each stage to StatsManager under the "CSJ" tag. One shared instance holds
 * the current activity, the coin count and turntable key of the latest request, a first-click flag
 * and the caller's VideoAdListener. loadAd picks a code id from the carrier type and derives a tid
 * from the current time and the user id. It then packs buildParams into the slot's media extra.
 * Its anonymous load listener stores the ad, attaches interaction and download listeners, and
 * shows the ad once it is cached. release drops the activity and the preferences, and the next
 * loadAd restores both.
 */
package com.zalvebex.youyou.ad.video;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder;
import com.zalvebex.youyou.ad.video.base.VideoAdListener;
import com.zalvebex.youyou.config2.AppConfig;
import com.zalvebex.youyou.ads.code.CsjCode;
import com.zalvebex.youyou.manager.AdCodeIds;
import com.zalvebex.youyou.manager.AdLoader;
import com.zalvebex.youyou.manager.StatsManager;
import com.zalvebex.youyou.manager.UserManager;
import com.zalvebex.youyou.utils.HashUtils;
import com.zalvebex.youyou.utils.LogUtils;

import shared.lib.core.util.json.JsonUtil;

import java.util.HashMap;

public class RewardVideoAdManager extends AdParamsBuilder {

    /**
     * The first getInstance call creates this shared instance. Later calls return it and ignore
     * their activity argument.
     */
    private static RewardVideoAdManager instance;
    private TTRewardVideoAd rewardAd;
    private TTAdNative adNative;
    /**
     * Created in init and set to null by release. buildParams creates it again when needed from
     * the current activity.
     */
    private net.grandcentrix.tray.AppPreferences prefs;
    Activity activity;
    private VideoAdListener listener;
    /**
     * coinCount and turntableKey hold the values of the latest loadAd and are read by buildParams;
     * each new request overwrites them.
     */
    private int coinCount;
    private String turntableKey;
    private UserManager userInfo;
    /**
     * loadAd resets this to true, so event "4" is sent once per load.
     */
    private boolean firstClick = true;

    private RewardVideoAdManager(Activity activity) {
        init(activity);
    }

    private String codeIdFor(String carrierType) {
        // Only "BLESSINGBAG_DOUBLE" has a fixed code id. Every other type takes whatever
        // CsjCode.INSTANCE.nextCodeId returns on that call. A null carrierType throws
        // NullPointerException, as any switch on a String does.
        switch (carrierType) {
            case "BLESSINGBAG_DOUBLE":
                return AdCodeIds.blessingBagCodeId;
            default:
                return CsjCode.INSTANCE.nextCodeId();
        }
    }

    private HashMap<String, Object> buildParams(String carrierType, String tid) {
        // Every map gets these five base keys. The carrier type then adds at most two more.
        HashMap<String, Object> params = new HashMap<>();
        params.put("carrierType", carrierType);
        params.put("adtype", "VEDIO");
        params.put("tid", tid);
        params.put("adsource", "CSJ");
        // prefs is null after release. It is rebuilt here from the activity that the current
        // loadAd has just set.
        if (prefs == null) {
            prefs = new net.grandcentrix.tray.AppPreferences(activity);
        }
        // Reads the ip stored under csj_vedio_appip, using "" as the default.
        params.put("ip", prefs.getString("csj_vedio_appip", ""));
        // For loadAd(a, 50, "OFFLINE_DOUBLE", "k"), the map gains offline_income=50 and
        // turntableKey="k". "CHALLENGE_VEDIO" with 50 gains only coin=50. Types not listed, such
        // as "BLESSINGBAG_DOUBLE", keep only the base keys.
        switch (carrierType) {
            case "CHALLENGE_VEDIO":
                params.put("coin", coinCount);
                return params;
            case "CHALLENGE_CARD":
            case "CHALLENGE_TURN":
                params.put("turntableKey", turntableKey);
                return params;
            case "OFFLINE_DOUBLE":
                params.put("offline_income", coinCount);
                params.put("turntableKey", turntableKey);
                return params;
            case "HOMEWATER":
                params.put("waterCoin", coinCount);
                return params;
            default:
                return params;
        }
    }

    public static RewardVideoAdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new RewardVideoAdManager(activity);
        }
        return instance;
    }

    private void init(Activity activity) {
        this.activity = activity;
        prefs = new net.grandcentrix.tray.AppPreferences(activity);
        userInfo = UserManager.getInstance();
        // The ad native does not depend on the activity given here. release leaves it set, so
        // every later load reuses it.
        adNative = new AdLoader().createAdNative(false);
    }

    @Override
    public void release() {
        if (rewardAd != null) {
            rewardAd.setRewardAdInteractionListener(null);
        }
        // The next loadAd sets activity before it calls buildParams, and buildParams then
        // recreates prefs.
        prefs = null;
        activity = null;
    }

    public void loadAd(Activity activity, int count, String carrierType, String key) {
        // The state of each request is written before buildParams runs, because the media extra is
        // built from these fields.
        this.activity = activity;
        firstClick = true;
        coinCount = count;
        turntableKey = key;
        String codeId = codeIdFor(carrierType);
        AdSlot adSlot;
        String userId = userInfo.getUserID();
        // tid hashes the current millisecond time joined with the user id. Two loads by the same
        // user in different milliseconds therefore hash different inputs.
        String tid = HashUtils.hash(System.currentTimeMillis() + userId);
        // Detaches the listener from any ad still held from an earlier request.
        if (rewardAd != null) {
            rewardAd.setRewardAdInteractionListener(null);
        }
        // The JSON of buildParams, including tid, travels with the request as the slot's media
        // extra.
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userId)
                .setMediaExtra(JsonUtil.toJson(buildParams(carrierType, tid)))
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // If adNative is null, nothing loads and no callback reaches the caller.
        if (adNative != null) {
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // A load error reports the SDK code and message under event "1", writes a
                    // debug log line and signals failure.
                    StatsManager.getInstance().reportAdEvent("CSJ", "1", String.valueOf(code), message);
                    LogUtils.debug("vedioAdStatusListener", "onError  " + code + message);
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    rewardAd = ad;
                    // Listeners are attached only to a non-null ad. onRewardVideoCached checks the
                    // field again before it shows the ad.
                    if (rewardAd != null) {
                        rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                StatsManager.getInstance().reportAdEvent("CSJ", "0", "", "");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                // The click report fires only when AppConfig.clickReportEnabled is set. The
                                // "2" report is sent on every click.
                                if (AppConfig.clickReportEnabled) {
                                    // Sends the click report only while
                                    // AppConfig.clickReportEnabled is true.
                                    StatsManager.getInstance().reportClickAdEvent();
                                }
                                StatsManager.getInstance().reportAdEvent("CSJ", "2", "", "");
                                // 首次点击只上报一次
                                if (firstClick) {
                                    StatsManager.getInstance().reportAdEvent("CSJ", "4", "", "");
                                    firstClick = false;
                                }
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                // Reports "3" and notifies the caller. Nothing is uploaded on
                                // close here; the params of the request went out earlier in the
                                // slot's media extra.
                                StatsManager.getInstance().reportAdEvent("CSJ", "3", "", "");
                                if (listener != null) {
                                    listener.onAdClosed();
                                }
                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onVideoError() {
                                // A playback error uses the same "1"/"999999" report pair as a
                                // cache miss, with the message "VideoError", and ends through
                                // onAdFailed.
                                StatsManager.getInstance().reportAdEvent("CSJ", "1", "999999", "VideoError");
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });
                        rewardAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    // The show uses the activity field as it stands when the callback fires, not a
                    // value captured at load, so a later loadAd changes which activity is used.
                    // The field is then cleared so that a repeated cache callback cannot show the
                    // ad twice.
                    if (rewardAd != null) {
                        rewardAd.showRewardVideoAd(activity);
                        rewardAd = null;
                    } else {
                        // With no stored ad, reports "1"/"999999" with the message "Cached Fail"
                        // and ends through onAdFailed, the same way as a load error.
                        StatsManager.getInstance().reportAdEvent("CSJ", "1", "999999", "Cached Fail");
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the single listener that all requests share. Each callback reads it at the moment
     * it fires.
     */
    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }
}
