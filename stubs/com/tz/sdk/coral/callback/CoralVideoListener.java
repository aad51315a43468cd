// Stand-in for the Coral (TZ) ad SDK's reward video listener.
package com.tz.sdk.coral.callback;

import com.tz.sdk.coral.ad.CoralAD;

public class CoralVideoListener extends CoralADListener {
    public boolean onVideoFinished(CoralAD ad, String extra) {
        return false;
    }

    public boolean onVideoClosed(CoralAD ad, String extra) {
        return false;
    }
}
