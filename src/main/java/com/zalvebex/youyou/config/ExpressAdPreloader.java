/*
 * Singleton that preloads one express ad for AdCodeIds.expressCodeId at width 360 and height 0,
 * keeping its layout for getLayout. The shared flag AppConfig.xmlyExpressAdReady records the
 * outcome. The load listener sets it true along with a non-null layout, and false otherwise, and
 * loadAd does nothing while it is true. Unlike AdPreloader, the load is started on the caller's
 * thread.
 */
package com.zalvebex.youyou.config;

import android.widget.FrameLayout;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.config2.AppConfig;
import com.zalvebex.youyou.manager.AdCodeIds;
import com.zalvebex.youyou.manager.AdLoader;
import com.zalvebex.youyou.utils.LogUtils;

public class ExpressAdPreloader {
    private static ExpressAdPreloader instance;
    public static ExpressAdPreloader getInstance() {
        if (instance == null) {
            instance =  new ExpressAdPreloader();
        }
        return instance;
    }

    private AdLoader adLoader;

    private ExpressAdPreloader() {
        initLoader();
    }

    private void initLoader() {
        adLoader = new AdLoader();
        adLoader.setAutoShow(false);
    }


    public void loadAd() {
        // xmlyExpressAdReady turns true once an ad has loaded, so later calls are skipped until a failed
        // load or release clears it.
        if (AppConfig.xmlyExpressAdReady) return;

        // Each attempt starts from a fresh loader; the previous one, if any, is destroyed first.
        if (adLoader != null) adLoader.destroy();
        initLoader();

        ZalvebexApplication app = ZalvebexApplication.getInstance();

        // Cleared first so that a failure building the frame leaves null; until the listener
        // reports, getLayout returns the new empty frame.
        layout = null;
        try {
            layout = new FrameLayout(app);
            adLoader.loadExpressAd(AdCodeIds.expressCodeId, layout, 360, 0);
            adLoader.setLoadListener(loadedLayout -> {
                if (loadedLayout != null) {
                    try {
                        layout = loadedLayout;
                        AppConfig.xmlyExpressAdReady = true;
                        LogUtils.debug("TTPreLoadExpressXmlyManager", AppConfig.xmlyExpressAdReady + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        layout = null;
                        AppConfig.xmlyExpressAdReady = false;
                        LogUtils.debug("TTPreLoadExpressXmlyManager", AppConfig.xmlyExpressAdReady + "");
                    }
                } else {
                    layout = null;
                    AppConfig.xmlyExpressAdReady = false;
                    LogUtils.debug("TTPreLoadExpressXmlyManager", AppConfig.xmlyExpressAdReady + "");
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing xmlyExpressAdReady lets the next loadAd run again; loadAd recreates the loader, so it can
     * follow release.
     */
    public void release() {
        adLoader.destroy();
        adLoader = null;
        AppConfig.xmlyExpressAdReady = false;
    }

    /**
     * Holds the loaded ad after a successful load and null after a failed one; the flag says
     * which.
     */
    private FrameLayout layout;
    public FrameLayout getLayout() {
        return layout;
    }
}
