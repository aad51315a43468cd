package com.zalvebex.youyou.manager;

import android.content.Context;

import com.galtedor.adsdk.ext.c.BytedanceSdkManager;

/**
 * The one source of the app's CSJ (Pangle) app id and ad code ids; TtCsjAdManager's names read
 * these.
 */
public class AdCodeIds {

    public static final String CSJ_APP_ID = "5100001";

    public static final String splashCodeId = "887100001";
    public static final String rewardCodeId = "945100001";
    public static final String blessingBagCodeId = "945100002";
    public static final String D_CSJ_VEDIO = "945100003";
    public static final String fullScreenCodeId = "945100004";
    public static final String feedCodeId = "945100005";
    public static final String expressCodeId = "945100006";
    public static final String bannerCodeId = "945100007";
    /** Express ads the task pages show: morning clock, meal, water, walk. */
    public static final String PRELOAD_EXPRESS_ID = "945100008";
    public static final String N_VEDIO_CODE_ID = "945100009";
    public static final String WATER = "945100010";
    public static final String WALK = "945100011";

    /**
     * Starts the CSJ SDK with the app's id.
     */
    public static void init(Context context) {
        BytedanceSdkManager.init(context.getApplicationContext(), CSJ_APP_ID);
    }
}
