// Stand-in for the iQIYI ad SDK's entry point.
package com.mcto.sspsdk;

import android.content.Context;

public final class QySdk {
    private static final QyClient CLIENT = new QyClient();

    private QySdk() {
    }

    public static void init(Context context, QySdkConfig config) {
    }

    public static QyClient getAdClient() {
        return CLIENT;
    }
}
