// Stand-in for the Coral (TZ) ad SDK's download process: the app downloads the file itself and
// reports each step here, which passes it on to the ad's listener.
package com.tz.sdk.coral.callback.h5;

import com.tz.sdk.coral.ad.CoralAD;

public class DownloadProcess {
    private final CoralAD ad;
    private final String downloadUrl;
    private final String packageName;

    public DownloadProcess(CoralAD ad, String downloadUrl, String packageName) {
        this.ad = ad;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void reportDownloadStart(boolean fromUser) {
        ad.getListener().onAppDownloading(ad, downloadUrl);
    }

    public void reportDownloadSuccess(String path, boolean fromUser) {
        ad.getListener().onAppDownloaded(ad, downloadUrl, path);
    }

    public void reportInstallSuccess(boolean fromUser) {
        ad.getListener().onAppInstalled(ad, downloadUrl, packageName);
    }

    public void reportAppActivated() {
        ad.getListener().onAppActivated(ad, downloadUrl, packageName);
    }
}
