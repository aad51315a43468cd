package com.zalvebex.youyou.manager;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;

/**
 * The app's GDT (YLH) app id and ad placement ids, and the GDT SDK start.
 */
public class AdIdManager {

    public static final AdIdManager instance = new AdIdManager();

    public static final String GDT_APP_ID = "1110000001";
    public static final String feedAdId = "7000000001";
    private static final String REWARD_AD_ID = "7000000002";
    private static final String BANNER_AD_ID = "7000000003";
    private static final String SPLASH_AD_ID = "7000000004";

    private AdIdManager() {
    }

    public void initGdt(Context context) {
        GDTADManager.getInstance().initWith(context.getApplicationContext(), GDT_APP_ID);
    }

    public String getRewardAdId() {
        return REWARD_AD_ID;
    }

    public String getBannerAdId() {
        return BANNER_AD_ID;
    }

    public String getSplashAdId() {
        return SPLASH_AD_ID;
    }
}
