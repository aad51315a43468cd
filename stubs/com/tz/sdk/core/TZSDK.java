// Stand-in for the Coral (TZ) ad SDK's entry point: remembers the app key it was started with.
package com.tz.sdk.core;

import android.content.Context;

public final class TZSDK {
    private static String appKey;

    private TZSDK() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }
}
