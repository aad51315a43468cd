package com.zalvebex.youyou.manager;

/**
 * The CSJ ad ids under the names the task list uses; the values are AdCodeIds'.
 */
public class TtCsjAdManager {

    public static final String AD_WATER = AdCodeIds.WATER;
    public static final String AD_WALK = AdCodeIds.WALK;
    public static final String AD_EAT = AdCodeIds.N_VEDIO_CODE_ID;
    public static final String AD_MORNING_CLOCK = AdCodeIds.PRELOAD_EXPRESS_ID;
    public static final String TT_AD_BANNER_MY = AdCodeIds.bannerCodeId;
}
