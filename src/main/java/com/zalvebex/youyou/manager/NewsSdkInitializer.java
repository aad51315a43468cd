package com.zalvebex.youyou.manager;

import android.content.Context;

import com.xr.xrsdk.XRNewsManager;

/**
 * Starts the news SDK behind the news tab (RsNewsFragment) with the app's id.
 */
public class NewsSdkInitializer {

    public static final NewsSdkInitializer instance = new NewsSdkInitializer();

    public static final String XR_APP_ID = "xr_youyou";

    private NewsSdkInitializer() {
    }

    public void initSdks(Context context) {
        XRNewsManager.getInstance().init(context.getApplicationContext(), XR_APP_ID);
    }
}
