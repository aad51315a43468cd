// Stand-in for the Wannuosili ad SDK's download listener.
package com.wannuosili.sdk;

public interface WNAdDownloadListener {
    void onDownloadStarted(long total, String fileName, String appName);

    void onDownloadFinished(long total, String fileName, String appName);

    void onDownloadFailed(String fileName, String appName);
}
