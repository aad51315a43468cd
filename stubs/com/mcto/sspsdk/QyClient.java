// Stand-in for the iQIYI ad SDK's client.
package com.mcto.sspsdk;

import android.content.Context;

public class QyClient {
    private QyClientInfo clientInfo;

    QyClient() {
    }

    public void setClientInfo(QyClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public IQYNative createAdNative(Context context) {
        return new IQYNative();
    }
}
