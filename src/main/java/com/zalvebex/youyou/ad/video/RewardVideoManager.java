/*
 * Builds a new YLH RewardVideoAD on each loadAndShow, with a position id chosen from the carrier
 * type, and shows it as soon as the SDK reports it loaded and not near expiry. The SDK listener
 * reports each event to StatsManager and forwards click, close and failure to the single callback
 * set through setCallback, which VideoAdManager replaces before each load. Only one ad is held at
 * a time in rewardVideoAD. release drops that ad, while the callback stays until it is replaced or
 * cleared.
 */
package com.zalvebex.youyou.ad.video;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.zalvebex.youyou.config2.AppConfig;
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder;
import com.zalvebex.youyou.ad.video.base.VideoAdListener;
import com.zalvebex.youyou.ads.code.YlhCode;
import com.zalvebex.youyou.manager.AdIdManager;
import com.zalvebex.youyou.manager.StatsManager;
import com.zalvebex.youyou.utils.LogUtils;

import java.util.Map;

/**
 * Loads and immediately shows a YLH reward video. It maps SDK events onto the shared listener this
 * way: a click raises onAdClicked, close raises onAdClosed after the reward report (made only once
 * onReward has come), and load or show failure raises onAdFailed.
 */
public class RewardVideoManager extends AdParamsBuilder {
    private static RewardVideoManager instance;
    /**
     * Reset on each loadAndShow, so event "4" is reported only on the first click of each ad,
     * while event "2" is reported on every click.
     */
    private boolean firstClick = true;
    /**
     * Shared by every ad this manager loads. Each use is null-checked, so a cleared callback
     * silences events without failing.
     */
    private VideoAdListener callback = null;
    private RewardVideoAD rewardVideoAD;

    /**
     * BLESSINGBAG_DOUBLE takes its id from AdIdManager.getBannerAdId, and any other carrier asks
     * YlhCode for its next code id. carrierType must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    private String resolvePosId(String carrierType) {
        String posId;
        switch (carrierType) {
            case "BLESSINGBAG_DOUBLE":
                posId = AdIdManager.instance.getBannerAdId();
                break;
            default:
                posId = YlhCode.INSTANCE.nextCodeId();
                break;
        }
        return posId;
    }

    /**
     * Lazily creates the one shared instance on the first call; later calls return that same
     * instance.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    @Override
    public void release() {
        // Only drops the ad reference and leaves the callback set, which is why VideoAdManager
        // calls setCallback(null) first.
        rewardVideoAD = null;
    }

    public void loadAndShow(final Activity activity, final int curCoin, final String carrierType, final String extraId) {
        firstClick = true;
        String posId = resolvePosId(carrierType);
        if (rewardVideoAD != null) {
            rewardVideoAD = null;
        }
        // The anonymous listener reads the rewardVideoAD field rather than a local, so its
        // callbacks act on whichever ad the field holds when they fire.
        rewardVideoAD = new RewardVideoAD(
                activity,
                posId,
                new RewardVideoADListener() {
                    /** Set by onReward, so a video closed before its reward pays nothing. */
                    private boolean rewarded = false;

                    @Override
                    public void onADClick() {
                        if (AppConfig.clickReportEnabled) {
                            StatsManager.getInstance().reportClickAdEvent();
                        }
                        StatsManager.getInstance().reportAdEvent("YLH", "2", "", "");
                        // Calls onAdClicked here, which VideoAdManager uses to mark the ad
                        // clicked and start install tracking.
                        if (firstClick) {
                            StatsManager.getInstance().reportAdEvent("YLH", "4", "", "");
                            firstClick = false;
                        }
                        if (callback != null) {
                            callback.onAdClicked();
                        }
                    }

                    @Override
                    public void onADClose() {
                        StatsManager.getInstance().reportAdEvent("YLH", "3", "", "");
                        // The reward, if onReward came, is reported on close, before the caller is
                        // told through onAdClosed, which spends quota.
                        if (rewarded) {
                            StatsManager.getInstance().reportVideoReward(activity, buildParams(carrierType, "YLH", extraId, curCoin));
                        }
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void onADExpose() {
                    }

                    @Override
                    public void onADLoad() {
                        try {
                            // Shows only an ad not yet shown whose expire timestamp, less a 1000
                            // ms margin, is still ahead of SystemClock.elapsedRealtime. For
                            // example, an expiry of 50000 allows showing while elapsedRealtime is
                            // below 49000. Otherwise the method returns without showing and
                            // without calling the callback.
                            if (!rewardVideoAD.hasShown()) {
                                long delta = 1000;
                                long videoCacheTime = rewardVideoAD.getExpireTimestamp() - delta;
                                if (SystemClock.elapsedRealtime() < videoCacheTime) {
                                    rewardVideoAD.showAD();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while checking or showing is reported as event "1"
                            // with code 999999, the same event onError uses, and then surfaces as
                            // onAdFailed.
                            e.printStackTrace();

                            StatsManager.getInstance().reportAdEvent("YLH", "1", "999999", "Load Fail");

                            if (callback != null) {
                                callback.onAdFailed();
                            }
                        }
                    }

                    @Override
                    public void onADShow() {
                        StatsManager.getInstance().reportAdEvent("YLH", "0", "", "");
                    }

                    @Override
                    public void onError(AdError adError) {
                        // A null error skips the report but still raises onAdFailed.
                        if (adError != null) {
                            LogUtils.debug("YlhVideoAdManager", "onError  " + adError.getErrorCode() + adError.getErrorMsg());
                            StatsManager.getInstance().reportAdEvent("YLH", "1", String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                        }
                        if (callback != null) {
                            callback.onAdFailed();
                        }
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        // The reward map is ignored. Only the fact of the reward matters, and
                        // onADClose reads it.
                        rewarded = true;
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }
                }
        );
        rewardVideoAD.loadAD();
    }

    public void setCallback(VideoAdListener videoAdListener) {
        callback = videoAdListener;
    }
}
