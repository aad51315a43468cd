/*
 * Starts and stops AppInstallService through the Application context, so callers need no Context
 * of their own. One shared instance serves every caller.
 */
package com.zalvebex.youyou.utils;

import android.content.Intent;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.service.AppInstallService;

/**
 * Runs the install watcher (AppInstallService) while a reward page waits for an app install.
 */
public class ServiceHelper {

    private static final ServiceHelper INSTANCE = new ServiceHelper();

    public static ServiceHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        ZalvebexApplication app = ZalvebexApplication.getInstance();
        // start() and stop() build an Intent for the same component, which is what lets stop() end
        // the service that start() began.
        app.startService(new Intent(app, AppInstallService.class));
    }

    public void stop() {
        ZalvebexApplication app = ZalvebexApplication.getInstance();
        app.stopService(new Intent(app, AppInstallService.class));
    }
}
