package com.zalvebex.youyou.manager;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.zalvebex.youyou.R;

/**
 * Starts the Kuaishou ad SDK with the app's id; KsVideoAdManager and KsExpressAdHelper load
 * through it.
 */
public class AdSdkInitializer {

    public static final AdSdkInitializer instance = new AdSdkInitializer();

    public static final String KS_APP_ID = "500000001";

    private AdSdkInitializer() {
    }

    public void initAdSdk(Context context) {
        KsAdSDK.init(context.getApplicationContext(), new SdkConfig.Builder()
                .appId(KS_APP_ID)
                .appName(context.getString(R.string.app_name))
                .build());
    }
}
