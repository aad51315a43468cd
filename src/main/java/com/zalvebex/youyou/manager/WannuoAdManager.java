package com.zalvebex.youyou.manager;

import android.content.Context;

import com.wannuosili.sdk.WNAdConfig;
import com.wannuosili.sdk.WNAdSdk;

/**
 * Starts the Wannuo ad SDK with the app's id and hands it the device's OAID once known.
 */
public class WannuoAdManager {

    public static final WannuoAdManager instance = new WannuoAdManager();

    public static final String WANNUO_APP_ID = "wn_youyou";

    private WannuoAdManager() {
    }

    public void initAds(Context context) {
        WNAdSdk.init(context.getApplicationContext(), new WNAdConfig.Builder()
                .setAppId(WANNUO_APP_ID)
                .build());
    }

    public static void updateOaid(String oaid) {
        WNAdSdk.setOaid(oaid);
    }
}
