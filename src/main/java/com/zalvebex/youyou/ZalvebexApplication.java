/*
 * Sets up the process-wide application object. attachBaseContext first gives each non-main process
 * its own WebView data directory. onCreate then stores the singleton and runs initModules, which
 * starts toasts, user-id loading, the SDK initializers and logging, and starts InitAppService only
 * in the main process. Other code reaches shared services through the static getInstance and three
 * lazily built objects: a LocalBroadcastManager, a ten-thread Rx scheduler and an ApiService.
 * userId is a static string that a ChannelInfoLoader callback fills in.
 */
package com.zalvebex.youyou;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.hjq.toast.ToastUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zalvebex.youyou.manager.AdCodeIds;
import com.zalvebex.youyou.manager.AdIdManager;
import com.zalvebex.youyou.manager.AdSdkInitializer;
import com.zalvebex.youyou.manager.ChannelInfoLoader;
import com.zalvebex.youyou.manager.NewsSdkInitializer;
import com.zalvebex.youyou.manager.TzManager;
import com.zalvebex.youyou.manager.WannuoAdManager;
import com.zalvebex.youyou.manager.YilanUiInitializer;
import com.zalvebex.youyou.network.ApiService;
import com.zalvebex.youyou.utils.AppUtils;
import com.zalvebex.youyou.utils.LogUtils;
import com.zalvebex.youyou.utils.ProcessUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import common.util.android.meta.MetaDataUtils;

import java.util.concurrent.Executors;

import rx.Scheduler;

public class ZalvebexApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null before that point.
     */
    private static ZalvebexApplication instance;
    public static String userId = "";
    private static LocalBroadcastManager localBroadcastManager;
    private Scheduler ioExecutor;
    private ApiService apiService;
    /**
     * ChannelInfoLoader reports the loaded id through this callback, which overwrites the static
     * userId.
     */
    private final ChannelInfoLoader.OnChannelLoadedListener userIdListener = newUserId -> userId = newUserId;

    /**
     * From API 28, several processes cannot share one WebView data directory, and the suffix must
     * be set before any WebView use in the process. This is why it runs from attachBaseContext.
     */
    private void configureWebViewDataDir() {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        String processName = getCurrentProcessName(this);
        // The main process keeps the default directory, and only other processes get a name-based
        // suffix.
        if (getPackageName().equals(processName)) {
            return;
        }

        try {
            WebView.setDataDirectorySuffix("dds_" + processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLogger() {

        PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
        builder.showThreadInfo(false);// whether to show thread info
        builder.methodCount(0); // how many method lines to show
        builder.methodOffset(7);// hides internal method calls up to offset
        builder.tag("mints---network"); // global tag for every log
        PrettyFormatStrategy formatStrategy = builder.build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    public static ZalvebexApplication getInstance() {
        return instance;
    }

    /**
     * Built on first call from instance, so it depends on onCreate having run already.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(instance);
        }
        return localBroadcastManager;
    }

    /**
     * Finds this process's name by matching its pid among running app processes, and returns null
     * when there is no match.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo runInfo : manager.getRunningAppProcesses()) {
                if (runInfo.pid == android.os.Process.myPid()) {
                    return runInfo.processName;
                }
            }
        }
        return null;
    }

    private void initUserInfo() {
        try {
            new ChannelInfoLoader(userIdListener).load(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    private void initToast() {
        try {
            ToastUtils.init(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The notification nickname is set in every process, but the request client is set up only in
     * the main process.
     */
    private void initXimalaya() {
        XmPlayerConfig.getInstance(this).setDefualtNotificationNickNameAndInfo("尤友", "尤友");
        if (BaseUtil.isMainProcess(this)) {
            //设置是否开启打印日志
            ConstantsOpenSdk.isDebug = false;
            CommonRequest mXimalaya = CommonRequest.getInstanse();
            //应用appKey
            mXimalaya.setAppkey("YOUR_XIMALAYA_APP_KEY");
            //包名
            mXimalaya.setPackid("com.zalvebex.youyou");
            mXimalaya.init(this, "YOUR_XIMALAYA_APP_SECRET");
        }
    }

    /**
     * Toasts and the user-id loader come first, then the SDK initializers, then the logger.
     * InitAppService starts only when the process name equals the app package name.
     */
    private void initModules() {
        initToast();
        initUserInfo();
        AdIdManager.instance.initGdt(this);
        AdCodeIds.init(this);
        WannuoAdManager.instance.initAds(this);
        AdSdkInitializer.instance.initAdSdk(this);
        TzManager.instance.initTz(this);
        YilanUiInitializer.instance.initUi(this);
        NewsSdkInitializer.instance.initSdks(this);
        initXimalaya();
        initLogger();

        String processName = ProcessUtil.instance.getProcessName(this, android.os.Process.myPid());
        String appPackageName = "com.zalvebex.youyou";
        if (processName != null && TextUtils.equals(processName, appPackageName)) {
            InitAppService.Companion.start(this);
        }
    }

    /**
     * This runs before onCreate, which is the earliest point to set the WebView directory.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        configureWebViewDataDir();
    }

    /**
     * Created on first use and reused afterwards, so all callers share one fixed pool of ten
     * threads.
     */
    public Scheduler getIoScheduler() {
        if (ioExecutor == null) {
            ioExecutor = rx.schedulers.Schedulers.from(Executors.newFixedThreadPool(10));

        }
        return ioExecutor;
    }

    /**
     * Only receivers registered with the local manager for action "package.exit" receive this
     * broadcast.
     */
    public void sendExitBroadcast(){
        Intent intent = new Intent();
        intent.setAction("package.exit");
        intent.addCategory("android.intent.category.DEFAULT");
        getLocalBroadcastManager().sendBroadcast(intent);
        System.gc();
    }

    public ApiService getApiService() {
        if (apiService == null) {
            apiService = ApiService.Factory.create();
        }
        return apiService;
    }

    /**
     * onCreate does not call this. It reads the app key from this application's metadata and the
     * channel from the passed context's metadata, and it disables SDK logging and sets manual page
     * tracking.
     */
    public void initUmeng(Context context) {
        try {
            UMConfigure.init(context, MetaDataUtils.getMetaData(getInstance(), "UMENG_KEY"), MetaDataUtils.getMetaData(context, "CHANNEL_NAME"), UMConfigure.DEVICE_TYPE_PHONE, "");
            UMConfigure.setLogEnabled(false);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * instance is set before AppUtils and initModules, so code run during module setup can use
     * getInstance.
     */
    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.init(this);
        initModules();
    }

    @Override
    public void onLowMemory() {
        // Ends this process whenever the system signals low memory.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onLowMemory();
    }
}
