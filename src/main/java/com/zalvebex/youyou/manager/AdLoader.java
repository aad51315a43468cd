package com.zalvebex.youyou.manager;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.utils.LogUtils;

import java.util.List;

/**
 * CSJ helper: builds the TTAdNative loaders and loads one express ad into a FrameLayout, handing
 * the filled container to the load listener.
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    private boolean autoShow = true;
    private TTNativeExpressAd expressAd;
    private LoadListener loadListener;
    private FrameLayout loadedLayout;
    private boolean loaded;

    public interface LoadListener {
        /**
         * The container holding the rendered ad, or null when the load or render failed.
         */
        void onLoad(FrameLayout layout);
    }

    /**
     * requestPermission asks the SDK for the phone-state and location permissions it wants first.
     */
    public TTAdNative createAdNative(boolean requestPermission) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        if (requestPermission) {
            adManager.requestPermissionIfNecessary(ZalvebexApplication.getInstance());
        }
        return adManager.createAdNative(ZalvebexApplication.getInstance());
    }

    /**
     * With autoShow the container is made visible as soon as the ad is in it; without it the
     * container is left as it is for the caller to show when it wants.
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /**
     * The listener may be set before or after loadExpressAd; a result that came first is handed
     * over when it is set.
     */
    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
        if (loaded && listener != null) {
            listener.onLoad(loadedLayout);
        }
    }

    /**
     * Loads one express ad of width widthDp (height 0 means as tall as the ad needs) and puts its
     * view into layout once rendered.
     */
    public void loadExpressAd(String codeId, final FrameLayout layout, float widthDp, float heightDp) {
        loaded = false;
        loadedLayout = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .build();
        createAdNative(false).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.debug(TAG, "express onError " + code + " " + message);
                deliver(null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    deliver(null);
                    return;
                }
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.debug(TAG, "express onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.debug(TAG, "express onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtils.debug(TAG, "express onRenderFail " + code + " " + msg);
                        deliver(null);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        layout.removeAllViews();
                        layout.addView(view);
                        if (autoShow) {
                            layout.setVisibility(View.VISIBLE);
                        }
                        deliver(layout);
                    }
                });
                expressAd.render();
            }
        });
    }

    private void deliver(FrameLayout layout) {
        loadedLayout = layout;
        loaded = true;
        if (loadListener != null) {
            loadListener.onLoad(layout);
        }
    }

    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        loadListener = null;
    }
}
