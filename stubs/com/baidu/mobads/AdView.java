// Stand-in for the Baidu Mobads SDK's AdView; the app sets its app id here and probes that the
// class exists.
package com.baidu.mobads;

import android.content.Context;

public final class AdView {
    private static String appSid;

    private AdView() {
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }
}
