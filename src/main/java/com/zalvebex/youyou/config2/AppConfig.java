package com.zalvebex.youyou.config2;

/**
 * App-wide state shared by the screens and the ad managers, one field per role, filled from the
 * server's task and home messages.
 */
public class AppConfig {

    /** The home screen's selected tab (0..4). */
    public static int currentTab;
    /** Tab four shows the news share page (WzFragment) instead of the friends page. */
    public static boolean newsTabEnabled;
    /** The video tab is shown; no server answer turns it off, so the five tabs show. */
    public static boolean videoTabEnabled = true;
    /** The download-and-try page has its history tab; no server answer turns it off, so it shows. */
    public static boolean trialHistoryEnabled = true;
    /** The Ximalaya express ad is loaded and waiting to be shown. */
    public static boolean xmlyExpressAdReady;
    /** The award page has checked the installed apps against the blacklist. */
    public static boolean blacklistChecked;
    /** A high-activity trial install is waiting to be credited. */
    public static boolean highActivityInstallPending;
    /** A high-activity trial is pending on the "my" page. */
    public static boolean highActivityTrialPending;

    // Today's remaining reward videos per ad network.
    /** CSJ. */
    public static int csjCount;
    /** YLH (GDT). */
    public static int ylhCount;
    /** SDHZ (Wannuo). */
    public static int sdhzCount;
    /** FL (Mh). */
    public static int flCount;
    /** SH (Coral). */
    public static int shCount;
    /** CSJ full screen. */
    public static int csjFullCount;
    /** Kuaishou. */
    public static int ksCount;

    /** FL videos are weighted in (vedioRules.isFlVideoFlag). */
    public static boolean flVideoEnabled;
    /** Ad clicks are reported (isNeedReportClickAdEvent). */
    public static boolean clickReportEnabled;
    /** Coins for reading shared news. */
    public static int shareNewsReadCoin;
    /** The server's risky-app name and package (userRiskApps). */
    public static String riskAppName;
    public static String riskAppPkg;
    /** The server's names of apps that void a trial. */
    public static String blackAppName;
    public static String blackAppPkg;
    /** The channel the server knows this user by. */
    public static String channel;
    /** The ad code key (adcode.key). */
    public static String adCodeKey;
}
