// Stand-in for the Coral (TZ) ad SDK's ad: its texts, the app it offers (download URL and package,
// empty for a video ad), and the listener its events go to.
package com.tz.sdk.coral.ad;

import com.tz.sdk.coral.callback.CoralADListener;

public class CoralAD {
    private final String icon;
    private final String title;
    private final String description;
    private final String downloadUrl;
    private final String packageName;
    private final CoralADListener listener;

    public CoralAD(String icon, String title, String description, String downloadUrl, String packageName,
                   CoralADListener listener) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.listener = listener;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public CoralADListener getListener() {
        return listener;
    }
}
