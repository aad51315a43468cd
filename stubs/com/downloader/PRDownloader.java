// Stand-in for PRDownloader (com.downloader): downloads a URL to dirPath/fileName over OkHttp on
// a worker thread, reporting progress, completion and errors on the main looper; a download can be
// cancelled by its id, or all at once.
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PRDownloader {
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(RUNNING.values())) {
            request.cancel();
        }
    }

    /** Called by the requests themselves as they start and end. */
    public static void track(DownloadRequest request, boolean running) {
        if (running) {
            RUNNING.put(request.getDownloadId(), request);
        } else {
            RUNNING.remove(request.getDownloadId());
        }
    }
}
