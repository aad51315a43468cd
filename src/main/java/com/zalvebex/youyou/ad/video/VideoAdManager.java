/*
 * Chooses which ad network shows the next rewarded or full-screen video and hands the request to
 * that network's manager. showWeighted picks by carrier type, by a one-shot CSJ/YLH alternation,
 * or by a weighted random draw among networks with quota left; showQuota takes the first network
 * in a fixed order. showAd installs a callback on the chosen manager that decrements that
 * network's AppConfig count on close and reports success, failure or error to the one outward
 * VideoAdListener. Any click starts an install service and a broadcast receiver that reports
 * installed packages, and release tears both down together with the managers.
 */
package com.zalvebex.youyou.ad.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalvebex.youyou.config2.AppConfig;
import com.zalvebex.youyou.manager.StatsManager;
import com.zalvebex.youyou.mvp.model.VideoAdingBean;
import com.zalvebex.youyou.mvp.model.WeightBean;
import com.zalvebex.youyou.service.AppInstallService;
import com.zalvebex.youyou.utils.AppUtils;
import com.zalvebex.youyou.utils.LogUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * A process-wide singleton whose activity, listener, weights, flags and managers persist between
 * shows. release clears the managers, the receiver and the activity, but the instance, listener
 * and weights survive.
 */
public class VideoAdManager {
    private static final String TAG = "h";
    private static VideoAdManager instance;

    /**
     * One-shot flag: the next resolveAdType uses alternation instead of weights and then clears
     * it.
     */
    private boolean preferAlternate = false;
    /**
     * Flipped before each read, so starting from false the alternation gives CSJ, then YLH, then
     * CSJ.
     */
    private boolean alternateToggle = false;
    /**
     * Reset at the start of each show and set by any network's click callback.
     */
    private boolean adClicked = false;

    /**
     * Created once in initManagers and rebuilt on every weighted pick.
     */
    private ArrayList<WeightBean> weightList;

    /**
     * Relative weights set through setWeights. They are only compared with each other, and only
     * among networks that still have quota.
     */
    private int csjWeight;
    private int ylhWeight;
    private int sdhzWeight;
    private int shWeight;
    private int csjFullWeight;
    private int ksWeight;
    private int flWeight;

    /**
     * Replaced by every showWeighted or showQuota call and nulled by release. Managers are loaded
     * with it, and the install service and receiver are started and stopped through it.
     */
    private Activity activity;
    private VideoAdListener listener;

    private RewardVideoAdManager csjManager;
    private RewardVideoManager ylhManager;
    private WnVideoAdManager sdhzManager;
    private ShVideoAdManager shManager;
    private FullScreenVideoAdManager csjFullManager;
    private KsVideoAdManager ksManager;
    private MhVideoAdManager flManager;

    /**
     * Non-null exactly while the install receiver is registered, which is what stops
     * registerInstallReceiver from registering twice.
     */
    private BroadcastReceiver installReceiver = null;

    // Interface callback
    public interface VideoAdListener {
        void videoAdingListenerSuccess(String str);
        void videoAdingListenerFail(String str);
        void videoAdingListenerError(String str);
    }

    /**
     * Private, so the only way in is getInstance, which sets up every manager at once.
     */
    private VideoAdManager(Activity activity) {
        initManagers(activity);
    }

    /**
     * Only the first call builds the instance and its managers; later calls return it and ignore
     * their argument. The activity is held in a plain field.
     */
    public static VideoAdManager getInstance(Activity activity) {
        if (instance == null) {
            // After release the instance stays, so getInstance never rebuilds the managers; showAd
            // rebuilds each one when it finds it null.
            instance = new VideoAdManager(activity);
        }
        return instance;
    }

    /**
     * Get the first ad type that still has quota
     */
    private String quotaAdType() {
        // Fixed priority is CSJ, YLH, CSJ full-screen, KS, then SH. When none of these has a count
        // above zero it returns Fl without looking at flCount, and SDHZ is never returned. For
        // example, csjCount 0 and ylhCount 2 gives YLH_VEDIO_AD.
        if (AppConfig.csjCount > 0) {
            return "CSJ_VEDIO_AD";
        } else if (AppConfig.ylhCount > 0) {
            return "YLH_VEDIO_AD";
        } else if (AppConfig.csjFullCount > 0) {
            return "CSJFULL_VEDIO_AD";
        } else if (AppConfig.ksCount > 0) {
            return "KS_VEDIO_AD";
        } else if (AppConfig.shCount > 0) {
            return "SH_VEDIO_AD";
        } else {
            return "Fl_VEDIO_AD";
        }
    }

    /**
     * Get a random ad type, weighted by the configured weights
     */
    private String pickWeightedType() {
        String result = "";
        int totalWeight = 0;

        // Rebuilt from scratch on each pick, so a network whose count has dropped to zero since
        // the last pick takes no part.
        if (weightList != null) {
            weightList.clear();
        }

        // Only networks with a count above zero enter the draw, in this fixed order, which also
        // decides which slice of the draw each one owns.
        if (AppConfig.csjCount > 0) {
            weightList.add(new WeightBean(csjWeight, "CSJ_VEDIO_AD"));
            totalWeight += csjWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1acsjVideoWeight:" + csjWeight);
        }
        if (AppConfig.ylhCount > 0) {
            weightList.add(new WeightBean(ylhWeight, "YLH_VEDIO_AD"));
            totalWeight += ylhWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1aylhWeight:" + ylhWeight);
        }
        if (AppConfig.csjFullCount > 0) {
            weightList.add(new WeightBean(csjFullWeight, "CSJFULL_VEDIO_AD"));
            totalWeight += csjFullWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1acsjFullVideoWeight:" + csjFullWeight);
        }
        if (AppConfig.ksCount > 0) {
            weightList.add(new WeightBean(ksWeight, "KS_VEDIO_AD"));
            totalWeight += ksWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1aksWeight:" + ksWeight);
        }
        if (AppConfig.shCount > 0) {
            weightList.add(new WeightBean(shWeight, "SH_VEDIO_AD"));
            totalWeight += shWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1ashWeight:" + shWeight);
        }
        if (AppConfig.sdhzCount > 0) {
            weightList.add(new WeightBean(sdhzWeight, "SDHZ_VEDIO_AD"));
            totalWeight += sdhzWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1asdhzWeight:" + sdhzWeight);
        }
        if (AppConfig.flCount > 0) {
            weightList.add(new WeightBean(flWeight, "Fl_VEDIO_AD"));
            totalWeight += flWeight;
            LogUtils.debug(TAG, "\u6743\u91cd\u503c\uff1aflVideoWeight:" + flWeight);
        }

        // With no eligible network or a total of zero, result stays empty.
        if (weightList != null && weightList.size() > 0 && totalWeight > 0) {
            LogUtils.debug(TAG, "1\u3001\u6743\u91cd\u603b\u503c\uff1a" + totalWeight);
            // Draws from 1 to totalWeight and walks the list subtracting weights; the first entry
            // that takes the remainder to zero or below wins, giving each network weight/total
            // odds. For example, with CSJ 30 and YLH 70 the total is 100: a draw of 30 gives 0 and
            // picks CSJ, while a draw of 45 gives 15, then -55, and picks YLH. A zero weight can
            // never win, because the remainder is at least 1 when that entry is reached.
            int randomNum = new Random().nextInt(totalWeight) + 1;
            LogUtils.debug(TAG, "2\u3001\u6743\u91cd\u968f\u673a\u503c\uff1a" + randomNum);

            for (WeightBean wb : weightList) {
                randomNum -= wb.getWeight();
                if (randomNum <= 0) {
                    result = wb.getType();
                    LogUtils.debug(TAG, "3\u3001\u6743\u91cd\u7ed3\u679c\uff1a" + wb.getType());
                    break;
                }
            }
        }
        // An empty result matches no branch in showAd, so no ad loads and no listener method is
        // called.
        return result;
    }

    /**
     * Alternate type
     */
    private String nextAlternateType() {
        // Ignores quotas and weights; only CSJ and YLH take part.
        alternateToggle = !alternateToggle;
        return alternateToggle ? "CSJ_VEDIO_AD" : "YLH_VEDIO_AD";
    }

    /**
     * Dispatch by carrier type
     */
    private void dispatchByCarrier(VideoAdingBean videoAdingBean) {
        String adType;
        // getCarrierType must not be null here. A switch on a null String throws
        // NullPointerException, and this runs outside showAd's catch, so it reaches the caller of
        // showWeighted.
        switch (videoAdingBean.getCarrierType()) {
            case "SIGNIN_HOMEPAGE_CARD":
            case "CHALLENGE_VEDIO":
            case "EATMEAL_SUBSIDY":
            case "WALK_BUBBLE":
            case "WALK":
            case "HOMEWATER":
            case "OFFLINE_DOUBLE":
                // These carriers always go to Fl, whatever its quota, and they leave
                // preferAlternate set for a later call.
                adType = "Fl_VEDIO_AD";
                break;
            default:
                adType = resolveAdType();
                break;
        }
        showAd(adType, videoAdingBean);
    }

    /**
     * Resolve ad type: determine which ad type to use
     */
    private String resolveAdType() {
        String adType;
        if (preferAlternate) {
            adType = nextAlternateType();
        } else {
            adType = pickWeightedType();
        }
        // Cleared after either path, so one setPreferAlternate(true) affects only the next
        // weighted pick.
        preferAlternate = false;
        LogUtils.debug(TAG, "\u6743\u91cd\u7ed3\u679c\u8fd4\u56de\u7684\u5e7f\u544a\u7c7b\u578b\uff1a" + adType);
        return adType;
    }

    /**
     * Initialize all ad managers
     */
    private void initManagers(Activity activity) {
        // The first activity is stored here, and each show call replaces it later.
        this.activity = activity;
        csjManager = RewardVideoAdManager.getInstance(activity);
        ylhManager = RewardVideoManager.getInstance();
        sdhzManager = WnVideoAdManager.Companion.getInstance();
        shManager = ShVideoAdManager.Companion.obtain(activity);
        csjFullManager = FullScreenVideoAdManager.getInstance(activity);
        ksManager = KsVideoAdManager.Companion.obtain();
        flManager = MhVideoAdManager.Companion.obtain();
        weightList = new ArrayList<>();
    }

    /**
     * Show ad by type
     */
    private void showAd(String adType, VideoAdingBean videoAdingBean) {
        // Each branch has the same shape. It obtains the manager again if release nulled it, or
        // reports Error when no activity is set. It then replaces the manager's callback with one
        // bound to this network and starts the load with the coin, carrier and extra id from the
        // bean. An adType that matches no branch does nothing.
        try {
            if (TextUtils.equals(adType, "YLH_VEDIO_AD")) {
                if (ylhManager == null) {
                    if (activity != null) {
                        ylhManager = RewardVideoManager.getInstance();
                    } else {
                        if (listener != null) listener.videoAdingListenerError("YLH_VEDIO_AD");
                        return;
                    }
                }
                // This replaces the callback left from an earlier show, so events from the shared
                // YLH manager now reach this request's handling.
                ylhManager.setCallback(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        // The count drops on each reported close, before Success goes out; a
                        // failure leaves the count unchanged.
                        AppConfig.ylhCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("YLH_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("YLH_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        // Marks the ad clicked and starts install tracking; isAdClicked
                        // reports this flag.
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                // YLH loads and shows in one call, and the result arrives later through the
                // callback above.
                ylhManager.loadAndShow(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "CSJ_VEDIO_AD")) {
                if (csjManager == null) {
                    if (activity != null) {
                        csjManager = RewardVideoAdManager.getInstance(activity);
                    } else {
                        if (listener != null) listener.videoAdingListenerError("CSJ_VEDIO_AD");
                        return;
                    }
                }
                csjManager.setListener(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.csjCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("CSJ_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("CSJ_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                csjManager.loadAd(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "SDHZ_VEDIO_AD")) {
                if (sdhzManager == null) {
                    if (activity != null) {
                        sdhzManager = WnVideoAdManager.Companion.getInstance();
                    } else {
                        if (listener != null) listener.videoAdingListenerError("SDHZ_VEDIO_AD");
                        return;
                    }
                }
                sdhzManager.setAdListener(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.sdhzCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("SDHZ_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("SDHZ_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                // SDHZ is reached only through the weighted draw, since quotaAdType never returns
                // it.
                sdhzManager.loadRewardVideo(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "CSJFULL_VEDIO_AD")) {
                if (csjFullManager == null) {
                    if (activity != null) {
                        csjFullManager = FullScreenVideoAdManager.getInstance(activity);
                    } else {
                        if (listener != null) listener.videoAdingListenerError("CSJFULL_VEDIO_AD");
                        return;
                    }
                }
                csjFullManager.setListener(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.csjFullCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("CSJFULL_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("CSJFULL_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                csjFullManager.loadAd(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "SH_VEDIO_AD")) {
                if (shManager == null) {
                    if (activity != null) {
                        shManager = ShVideoAdManager.Companion.obtain(activity);
                    } else {
                        if (listener != null) listener.videoAdingListenerError("SH_VEDIO_AD");
                        return;
                    }
                }
                shManager.setCallback(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.shCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("SH_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("SH_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                shManager.loadRewardVideo(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "KS_VEDIO_AD")) {
                if (ksManager == null) {
                    if (activity != null) {
                        ksManager = KsVideoAdManager.Companion.obtain();
                    } else {
                        if (listener != null) listener.videoAdingListenerError("KS_VEDIO_AD");
                        return;
                    }
                }
                ksManager.setCallback(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.ksCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("KS_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("KS_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                ksManager.loadRewardVideo(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());

            } else if (TextUtils.equals(adType, "Fl_VEDIO_AD")) {
                if (flManager == null) {
                    if (activity != null) {
                        flManager = MhVideoAdManager.Companion.obtain();
                    } else {
                        if (listener != null) listener.videoAdingListenerError("Fl_VEDIO_AD");
                        return;
                    }
                }
                flManager.setCallback(new com.zalvebex.youyou.ad.video.base.VideoAdListener() {
                    @Override
                    public void onAdClosed() {
                        AppConfig.flCount--;
                        if (listener != null) listener.videoAdingListenerSuccess("Fl_VEDIO_AD");
                    }

                    @Override
                    public void onAdFailed() {
                        if (listener != null) listener.videoAdingListenerFail("Fl_VEDIO_AD");
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        registerInstallReceiver();
                    }
                });
                // Fl is the fallback for quotaAdType and the forced type for the carriers listed
                // in dispatchByCarrier.
                flManager.loadVideo(activity, videoAdingBean.getCurCoin(), videoAdingBean.getCarrierType(), videoAdingBean.getExtraId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The carrier type is passed here, where every other Error call passes the ad type.
            if (listener != null) listener.videoAdingListenerError(videoAdingBean.getCarrierType());
        }
    }

    /**
     * Start the install service and register app install receiver
     */
    private void registerInstallReceiver() {
        // Registers at most once per release() cycle, and never while highActivityInstallPending is set.
        if (AppConfig.highActivityInstallPending) {
            return;
        }
        if (installReceiver != null) {
            return;
        }
        // Starts AppInstallService and registers a receiver for the updateInstallPkg action; both
        // stay until release.
        activity.startService(new Intent(activity, AppInstallService.class));
        installReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the package in the pkg extra. Its app name is looked up
                // through the current activity and reported with it, and any exception is only
                // printed, so a failing lookup does not propagate out of onReceive.
                if (intent == null) return;
                try {
                    String id = intent.getStringExtra("pkg");
                    String appName = AppUtils.Companion.getAppName(id, activity);
                    StatsManager.getInstance().reportAppInstall(id, appName, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalvebex.youyou.updateInstallPkg");
        // Through the application, so release can unregister it whatever activity it then holds.
        activity.getApplicationContext().registerReceiver(installReceiver, intentFilter);
    }

    /**
     * Whether quota is empty
     */
    public boolean isQuotaEmpty() {
        // True only when CSJ, CSJ full-screen, YLH, SDHZ, KS and SH all have counts of zero or
        // less. flCount is not read, so Fl quota never makes this false.
        int csjVideoNum = AppConfig.csjCount;
        int csjFullVideoNum = AppConfig.csjFullCount;
        int ylhVideoNum = AppConfig.ylhCount;
        int sdhzVideoNum = AppConfig.sdhzCount;
        int ksVideoNum = AppConfig.ksCount;
        int shVideoNum = AppConfig.shCount;

        return !(ylhVideoNum > 0 || csjVideoNum > 0 || sdhzVideoNum > 0 || csjFullVideoNum > 0 || ksVideoNum > 0 || shVideoNum > 0);
    }

    /**
     * Set weight values
     */
    public void setWeights(int csjWeight, int ylhWeight, int sdhzWeight, int flWeight,
                           int shWeight, int csjFullWeight, int ksWeight) {
        // The parameter order (csj, ylh, sdhz, fl, sh, csjFull, ks) differs from the field order,
        // so callers must match it. New weights take effect at the next weighted pick.
        this.csjWeight = csjWeight;
        this.ylhWeight = ylhWeight;
        this.sdhzWeight = sdhzWeight;
        this.flWeight = flWeight;
        this.shWeight = shWeight;
        this.csjFullWeight = csjFullWeight;
        this.ksWeight = ksWeight;
    }

    /**
     * Reflects only clicks since the last showWeighted or showQuota.
     */
    public boolean isAdClicked() {
        return adClicked;
    }

    /**
     * Show weighted ad
     */
    public void showWeighted(Activity activity, VideoAdingBean videoAdingBean) {
        // The activity passed here replaces the stored one. The manager is loaded with it, and the
        // install service is started from it.
        this.activity = activity;
        adClicked = false;

        // With flVideoEnabled the carrier type can force Fl; otherwise every request goes through
        // alternation or the weighted draw.
        if (AppConfig.flVideoEnabled) {
            dispatchByCarrier(videoAdingBean);
        } else {
            showAd(resolveAdType(), videoAdingBean);
        }
    }

    /**
     * Show quota ad
     */
    public void showQuota(Activity activity, VideoAdingBean videoAdingBean) {
        this.activity = activity;
        adClicked = false;
        // Ignores weights and leaves preferAlternate set for the next weighted show.
        showAd(quotaAdType(), videoAdingBean);
    }

    /**
     * Release the ad managers and the install receiver
     */
    public void release() {
        // Each callback is detached before its manager is released, so the callbacks that spend
        // quota and notify the listener are gone before teardown.
        if (csjManager != null) {
            csjManager.setListener(null);
            csjManager.release();
            csjManager = null;
        }

        if (ylhManager != null) {
            ylhManager.setCallback(null);
            ylhManager.release();
            ylhManager = null;
        }

        if (sdhzManager != null) {
            sdhzManager.setAdListener(null);
            sdhzManager.release();
            sdhzManager = null;
        }

        if (csjFullManager != null) {
            csjFullManager.setListener(null);
            csjFullManager.release();
            csjFullManager = null;
        }

        if (shManager != null) {
            shManager.setCallback(null);
            shManager.release();
            shManager = null;
        }

        if (ksManager != null) {
            ksManager.setCallback(null);
            ksManager.release();
            ksManager = null;
        }

        if (installReceiver != null) {
            // Must run before activity is cleared below, since the service is stopped and the
            // receiver unregistered through it.
            activity.stopService(new Intent(activity, AppInstallService.class));
            activity.getApplicationContext().unregisterReceiver(installReceiver);
            installReceiver = null;
        }

        if (flManager != null) {
            flManager.setCallback(null);
            flManager.release();
            flManager = null;
        }

        // showAd can rebuild managers only after a later show call sets the activity again. The
        // listener and weights are kept.
        activity = null;
    }

    /**
     * Set preferAlternate
     */
    public void setPreferAlternate(boolean preferAlternate) {
        // One-shot: the next resolveAdType consumes it, and neither showQuota nor the forced-Fl
        // carriers call resolveAdType.
        this.preferAlternate = preferAlternate;
    }

    /**
     * Set listener
     */
    public void setListener(VideoAdListener listener) {
        // A single listener shared by all networks. The per-network callbacks read this field when
        // they fire, so replacing it redirects the results of an ad that is already loading.
        this.listener = listener;
    }
}
