/*
 * Singleton that loads a feed ad into a frame the caller supplies and hands the loaded layout to a
 * LayoutCallback instead of storing it. The requested width is the screen width less a 25 dp
 * margin on each side, given in dp.
 */
package com.zalvebex.youyou.config;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.manager.AdCodeIds;
import com.zalvebex.youyou.manager.AdLoader;

public class FeedAdPreloader {
    private static FeedAdPreloader instance;
    public static FeedAdPreloader getInstance() {
        if (instance == null) {
            instance =  new FeedAdPreloader();
        }
        return instance;
    }

    private AdLoader adLoader;
    /**
     * Read only when the load reports, so setListener may be called before or after loadAd.
     */
    private LayoutCallback listener;

    /**
     * Example: widthPixels 1080 and density 3 give (1080 - (150 + 0.5)) / 3 = 309.83, returned as
     * 310.33; the result stays a float and is not truncated here.
     */
    private float computeWidth() {
        DisplayMetrics metrics = ZalvebexApplication.getInstance().getResources().getDisplayMetrics();

        float w = metrics.widthPixels;
        float d = metrics.density;

        float margin = 25;
        float dw = (w - (margin * 2 * d + 0.5f)) / d;

        return dw + 0.5f;
    }

    private void initLoader() {
        adLoader = new AdLoader();
        adLoader.setAutoShow(false);
    }

    public void setListener(LayoutCallback listener) {
        this.listener = listener;
    }

    /**
     * Each call destroys the previous loader and builds a fresh one. A loaded layout reaches the
     * listener only when it is non-null and a listener has been set.
     */
    public void loadAd(FrameLayout layout) {
        release();
        initLoader();

        try {
            float w = computeWidth();
            adLoader.loadExpressAd(AdCodeIds.feedCodeId, layout, w, 0);
            adLoader.setLoadListener(loadedLayout -> {
                try {
                    if (loadedLayout != null) {
                        if (listener != null) {
                            listener.onLayoutReady(loadedLayout);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check lets this run before any load, or twice; loadAd calls it first.
     */
    public void release() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }
}
