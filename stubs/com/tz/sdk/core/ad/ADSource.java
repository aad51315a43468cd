// Stand-in for the Coral (TZ) ad SDK's ad sources.
package com.tz.sdk.core.ad;

public enum ADSource {
    CORAL
}
