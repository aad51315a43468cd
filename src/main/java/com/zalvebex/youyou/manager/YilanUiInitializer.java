package com.zalvebex.youyou.manager;

import android.app.Application;
import android.content.Context;

import com.yilan.sdk.ui.init.YLUIInit;

/**
 * Starts the Yilan video SDK (the little-video and channel pages) with the app's access key.
 */
public class YilanUiInitializer {

    public static final YilanUiInitializer instance = new YilanUiInitializer();

    public static final String YL_ACCESS_KEY = "yl_youyou";
    public static final String YL_ACCESS_TOKEN = "yl_youyou_token";

    private YilanUiInitializer() {
    }

    public void initUi(Context context) {
        YLUIInit.getInstance()
                .setApplication((Application) context.getApplicationContext())
                .setAccessKey(YL_ACCESS_KEY)
                .setAccessToken(YL_ACCESS_TOKEN)
                .build();
    }
}
