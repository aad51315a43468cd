package com.zalvebex.youyou.manager;

import android.content.Context;

import com.tz.sdk.core.TZSDK;

/**
 * Starts the Tz (Coral) SDK that serves the download-and-try tasks, with the app's key.
 */
public class TzManager {

    public static final TzManager instance = new TzManager();

    public static final String TZ_APP_KEY = "tz_youyou";

    private TzManager() {
    }

    public void initTz(Context context) {
        TZSDK.init(context.getApplicationContext(), TZ_APP_KEY);
    }
}
