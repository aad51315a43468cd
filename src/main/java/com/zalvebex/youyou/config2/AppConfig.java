package com.zalvebex.youyou.config2;

/**
 * App-wide state shared by the screens and the ad managers, one field per role, filled from the
 * server's task and home messages.
 */
public class AppConfig {

    /** The home screen's selected tab (0..4). */
    public static int retryCounter;
    /** Tab four shows the news share page (WzFragment) instead of the friends page. */
    public static boolean soundEnabled;
    /** The video tab is shown; no server answer turns it off, so the five tabs show. */
    public static boolean analyticsEnabled = true;
    /** The download-and-try page has its history tab; no server answer turns it off, so it shows. */
    public static boolean offlineMode = true;
    /** The Ximalaya express ad is loaded and waiting to be shown. */
    public static boolean firstLaunch;
    /** The award page has reported its login. */
    public static boolean isLoggedIn;
    /** A high-activity trial install is waiting to be credited. */
    public static boolean updateRequired;
    /** A high-activity trial is pending on the "my" page. */
    public static boolean adEnabled;
    /** The turntable's mode; 2 shows its ads. */
    public static int runMode;

    // Today's remaining reward videos per ad network.
    /** CSJ. */
    public static int pageSizeLimit;
    /** YLH (GDT). */
    public static int maxRetries;
    /** SDHZ (Wannuo). */
    public static int batchSize;
    /** FL (Mh). */
    public static int errorCode;
    /** SH (Coral). */
    public static int loadCount;
    /** CSJ full screen. */
    public static int threadCount;
    /** Kuaishou. */
    public static int serviceStatus;

    /** FL videos are weighted in (vedioRules.isFlVideoFlag). */
    public static boolean hasNotified;
    /** Ad clicks are reported (isNeedReportClickAdEvent). */
    public static boolean vibrateEnabled;
    /** Coins for reading shared news. */
    public static int timeoutMillis;
    /** The server's risky-app name and package (userRiskApps). */
    public static String userToken;
    public static String userId;
    /** The server's names of apps that void a trial. */
    public static String customUserTag;
    public static String customUserId;
    /** The channel the server knows this user by. */
    public static String deviceId;
    /** The ad code key (adcode.key). */
    public static String channelCode;
}
