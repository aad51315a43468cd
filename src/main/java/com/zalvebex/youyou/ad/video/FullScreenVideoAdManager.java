/*
 * Loads a vertical full-screen video ad through the TTAdSdk and shows it as soon as the SDK
 * reports it cached, reporting each stage to StatsManager under the "CSJFULL" tag. One shared
 * instance holds the ad native, the current activity, the caller's VideoAdListener and a
 * first-click flag. loadAd creates a FullScreenLoadListener that captures the values of that
 * request. Its load callback stores the ad in fullScreenAd and attaches a
 * FullScreenInteractionListener. The caller's listener is read only when a callback fires, so
 * setListener must run before then for failure, click and close to reach it. On close, the
 * captured carrierType, extraId and coin go through buildParams and are uploaded with
 * reportVideoReward.
 */
package com.zalvebex.youyou.ad.video;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zalvebex.youyou.ad.video.base.AdParamsBuilder;
import com.zalvebex.youyou.ad.video.base.VideoAdListener;
import com.zalvebex.youyou.manager.AdCodeIds;
import com.zalvebex.youyou.manager.StatsManager;

/**
 * TTFullScreenVideoAd 全屏展示广告类
 * <p>
 * 广告类型： 全屏视频
 */
public class FullScreenVideoAdManager extends AdParamsBuilder {

    /**
     * The first getInstance call creates this shared instance. Later calls return it and ignore
     * their activity argument.
     */
    private static FullScreenVideoAdManager instance;
    TTFullScreenVideoAd fullScreenAd;//全屏视频
    Activity activity;
    VideoAdListener listener;
    /**
     * Only the interaction listener reads and clears this flag, and nothing here resets it. Event
     * "4" is therefore reported at most once in the life of this instance, however many ads load.
     */
    boolean firstClick = true;
    private TTAdNative adNative;

    private FullScreenVideoAdManager(Activity activity) {
        init(activity);
    }

    public static FullScreenVideoAdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FullScreenVideoAdManager(activity);
        }
        return instance;
    }

    /**
     * The ad native is built once from the first activity. Later loads reuse it even when loadAd
     * passes a different activity.
     */
    private void init(Activity activity) {
        this.activity = activity;
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        adNative = ttAdManager.createAdNative(activity);
    }

    @Override
    public void release() {
        // Only the interaction listener is detached; the ad, the activity and the caller's
        // listener stay set.
        if (fullScreenAd != null) {
            fullScreenAd.setFullScreenVideoAdInteractionListener(null);
        }
    }

    /**
     * coin is handed to the load listener and goes into the result params uploaded
     * when the ad closes.
     */
    public void loadAd(Activity activity, int coin, String carrierType, String extraId) {
        this.activity = activity;
        // Detaches the listener from any ad still held from an earlier request, so that ad cannot
        // report events after a new request starts.
        if (fullScreenAd != null) {
            fullScreenAd.setFullScreenVideoAdInteractionListener(null);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdCodeIds.fullScreenCodeId)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)  //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        // Each request gets its own load listener that carries its coin, carrierType and extraId.
        // Overlapping requests keep their own values even though fullScreenAd is shared.
        adNative.loadFullScreenVideoAd(adSlot, new FullScreenLoadListener(this, activity, carrierType, extraId, coin));
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {

        final FullScreenVideoAdManager manager;
        final Activity activity;
        final String carrierType;
        final String extraId;
        final int coin;

        FullScreenLoadListener(FullScreenVideoAdManager manager, Activity activity, String carrierType, String extraId, int coin) {
            this.manager = manager;
            this.activity = activity;
            this.carrierType = carrierType;
            this.extraId = extraId;
            this.coin = coin;
        }

        @Override
        public void onError(int code, String message) {
            // Reports the SDK error code and message under event "1", then signals failure to the
            // caller.
            StatsManager.getInstance().reportAdEvent("CSJFULL", "1", String.valueOf(code), message);
            if (manager.listener != null) {
                manager.listener.onAdFailed();
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
            // The ad is stored but not shown yet; showing waits for onFullScreenVideoCached.
            fullScreenAd = fullScreenVideoAd;
            // The interaction listener reaches this load listener's captured fields (activity,
            // carrierType, extraId, coin) as an inner class.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
        }

        @Override
        public void onFullScreenVideoCached() {
            // Show only the ad stored by the load callback, then clear it so a repeated cache
            // callback cannot show it twice. Without a stored ad, report code 999999 and end
            // through onAdFailed, the same path as a load error.
            if (fullScreenAd != null) {
                fullScreenAd.showFullScreenVideoAd(activity);
                fullScreenAd = null;
            } else {
                StatsManager.getInstance().reportAdEvent("CSJFULL", "1", "999999", "Cached Fail");
                if (manager.listener != null) {
                    manager.listener.onAdFailed();
                }
            }
        }

        class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

            final FullScreenLoadListener loadListener;

            FullScreenInteractionListener(FullScreenLoadListener loadListener) {
                this.loadListener = loadListener;
            }

            @Override
            public void onAdVideoBarClick() {
                // 首次点击只上报一次
                if (manager.firstClick) {
                    // Event "4" goes out only on the first click. Event "2" below is sent on every
                    // click.
                    StatsManager.getInstance().reportAdEvent("CSJFULL", "4", "", "");
                    manager.firstClick = false;
                }
                StatsManager.getInstance().reportAdEvent("CSJFULL", "2", "", "");
                if (manager.listener != null) {
                    manager.listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                StatsManager.getInstance().reportAdEvent("CSJFULL", "0", "", "");

            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdClose() {
                // Reports "3" and notifies the caller. Then, only while the activity captured at
                // load is non-null, it uploads the reward params. For example, loadAd(a, 20, "X",
                // "e") uploads buildParams("X", "CSJFULL", "e", 20).
                StatsManager.getInstance().reportAdEvent("CSJFULL", "3", "", "");
                if (manager.listener != null) {
                    manager.listener.onAdClosed();
                }
                if (activity != null) {
                    StatsManager.getInstance().reportVideoReward(activity, manager.buildParams(carrierType, "CSJFULL", extraId, coin));
                }
            }
        }
    }
}
