// Stand-in for the Coral (TZ) ad SDK's error: a code and a description.
package com.tz.sdk.core.ad;

public class ADError {
    public int code;
    public String description;

    public ADError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
