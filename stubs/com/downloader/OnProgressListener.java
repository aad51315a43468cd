// Stand-in for PRDownloader's progress listener (com.downloader).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
