// Stand-in for the Coral (TZ) ad SDK's ad types.
package com.tz.sdk.core.ad;

public enum ADType {
    REWARD_VIDEO, APP_DOWNLOAD
}
