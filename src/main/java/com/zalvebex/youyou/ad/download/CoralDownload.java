/*
 * Loads one rewarded app-download ad from the Coral source through ADLoader and relays the SDK's
 * callbacks to one optional CoralDownloadListener. Callers chain setListener and then call
 * loadRewardAd. Callbacks read the listener field when they fire, so clearListener silences later
 * events without cancelling the request. Load results, failures, clicks, download start and
 * download progress are forwarded. Show, download-finished, install and activation events are only
 * logged, and task and H5 callbacks defer to the superclass.
 */
package com.zalvebex.youyou.ad.download;

import androidx.annotation.Nullable;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralADListener;
import com.tz.sdk.coral.callback.h5.DownloadProcess;
import com.tz.sdk.coral.task.RewardTask;
import com.tz.sdk.core.ad.ADError;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;
import com.tz.sdk.core.loader.ADLoader;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.manager.UserManager;
import com.zalvebex.youyou.utils.LogUtils;

import shared.lib.core.util.json.JsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class CoralDownload {

    /**
     * May be null at any time, so every forwarding callback checks it first.
     */
    private CoralDownloadListener listener;

    /**
     * Serialized to JSON and sent as the login_key extra in the request.
     */
    private HashMap<String, Object> buildLoginParams() {
        HashMap<String, Object> loginParams = new HashMap<>();
        loginParams.put("carrierType", "CPD");
        return loginParams;
    }

    public void clearListener() {
        listener = null;
    }

    public void loadRewardAd() {
        // Asks for a single app-download ad flagged as a reward task, with task type 103, the
        // current user ID and the login JSON as extras.
        new ADLoader(ZalvebexApplication.getInstance())
                .get(ADType.APP_DOWNLOAD)
                .from(ADSource.CORAL)
                .count(1)
                //设置是否为联运的激励下载任务
                .reward(true)
                .with(new HashMap<String, Object>() {{
                    //设置任务类型
                    put("task_type", 103);
                    //设置游戏内人员ID
                    put("account_id", UserManager.getInstance().getUserID());
                    //传递登录信息
                    put("login_key", JsonUtil.toJson(buildLoginParams()));
                }})
                .load(new CoralADListener() {

                    // Progress updates go straight to the listener. Each boolean callback here
                    // returns false or the superclass result.
                    @Override
                    public boolean download(DownloadProcess downloadProcess) {
                        LogUtils.log("download");
                        if (listener != null) {
                            listener.onDownloadProgress(downloadProcess);
                        }
                        return false;
                    }

                    @Override
                    public boolean onAdClicked(@Nullable CoralAD coralAD) {
                        LogUtils.log("onAdClicked");
                        if (listener != null) {
                            listener.onAdClick();
                        }
                        return false;
                    }

                    @Override
                    public void onAdFailed(ADError adError) {
                        // A failed request and an empty result both reach the listener as
                        // onLoadFail.
                        super.onAdFailed(adError);
                        LogUtils.log("onAdFailed -> " + adError.description);

                        if (listener != null) {
                            listener.onLoadFail();
                        }
                    }

                    @Override
                    public void onAdLoaded(List<CoralAD> list) {
                        // Picks one ad at random and hands it over as a one-item list. With 3 ads,
                        // nextInt(3) yields 0, 1 or 2, and if that path throws, the first ad is
                        // used instead. A null or empty list counts as a failure.
                        if (list != null && list.size() > 0) {
                            if (listener != null) {
                                try {
                                    int i = new Random().nextInt(list.size());
                                    listener.onLoadSuccess(Collections.singletonList(list.get(i)));
                                } catch (Exception e) {
                                    listener.onLoadSuccess(Collections.singletonList(list.get(0)));
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                    }

                    @Override
                    public boolean onAdShow(@Nullable CoralAD coralAD) {
                        LogUtils.log("onAdShow");
                        return false;
                    }

                    @Override
                    public boolean onAppActivated(CoralAD coralAD, String url, String packageName) {
                        LogUtils.log("onAppActivated");
                        return false;
                    }

                    @Override
                    public boolean onAppDownloaded(@Nullable CoralAD coralAD, @Nullable String url, @Nullable String path) {
                        LogUtils.log("onAppDownloaded");
                        return false;
                    }

                    // The start of a download is also reported as onAdClick, so one user action
                    // can produce two onAdClick calls.
                    @Override
                    public boolean onAppDownloading(@Nullable CoralAD coralAD, @Nullable String url) {
                        LogUtils.log("onAppDownloading");
                        if (listener != null) {
                            listener.onAdClick();
                        }
                        return false;
                    }

                    @Override
                    public boolean onAppInstalled(@Nullable CoralAD coralAD, @Nullable String url, @Nullable String packageName) {
                        LogUtils.log("onAppInstalled");
                        return false;
                    }

                    @Override
                    public boolean onTaskAvailable(RewardTask rewardTask) {
                        return super.onTaskAvailable(rewardTask);
                    }

                    @Override
                    public boolean onTaskNotAvailable(int code, ADError adError) {
                        return super.onTaskNotAvailable(code, adError);
                    }

                    @Override
                    public boolean openH5(CoralAD coralAD, String url) {
                        return super.openH5(coralAD, url);
                    }
                });
    }

    /**
     * Returns this, so the listener can be set and the load started in one chain.
     */
    public CoralDownload setListener(CoralDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the forwarded events. onLoadSuccess always gets a list with exactly one ad.
     */
    public interface CoralDownloadListener {
        void onAdClick();
        void onLoadFail();
        void onLoadSuccess(List<CoralAD> list);
        void onDownloadProgress(DownloadProcess downloadProcess);
    }
}
