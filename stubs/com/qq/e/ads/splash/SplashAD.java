// Stand-in for the GDT (Tencent Ads) SDK's SplashAD: puts a plain view in the container, reports
// loaded, present and exposure, ticks down a 3 s countdown and reports dismissed when it ends or
// when the skip view is tapped, all on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {
    private static final long SHOW_MS = 3000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final SplashADListener listener;
    private final Map<String, String> ext = new HashMap<>();
    private boolean dismissed;

    /**
     * This stub ignores posId and fetchDelay and never calls onNoAD; the GDT SDK fetches an ad for
     * posId, waiting at most fetchDelay ms.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.listener = listener;
        ext.put("clickUrl", "");
    }

    public void fetchAndShowIn(ViewGroup container) {
        main.post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            View ad = new View(activity);
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.removeAllViews();
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> dismiss());
            }
            listener.onADPresent();
            listener.onADExposure();
            for (long left = SHOW_MS; left > 0; left -= 1000) {
                final long remaining = left;
                main.postDelayed(() -> {
                    if (!dismissed) {
                        listener.onADTick(remaining);
                    }
                }, SHOW_MS - left);
            }
            main.postDelayed(this::dismiss, SHOW_MS);
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }

    public Map<String, String> getExt() {
        return ext;
    }

    /**
     * Always empty in this stub; the GDT SDK gives the loaded ad's eCPM level here.
     */
    public String getECPMLevel() {
        return "";
    }
}
