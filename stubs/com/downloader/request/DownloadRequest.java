// Stand-in for PRDownloader's download request (com.downloader): the download itself, over
// OkHttp. The file is written under a temporary name and renamed when complete; a cancelled or
// failed download leaves no file behind.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File dir;
    private final String fileName;
    /**
     * Ids here come from one counter shared by every request, so the same URL, folder and file
     * downloaded twice get two different ids in this stub, while PRDownloader derives the id from
     * those three values and gives a repeat request the same one.
     */
    private final int downloadId = IDS.incrementAndGet();
    private OnProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile Call call;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dir = new File(dirPath);
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int start(OnDownloadListener listener) {
        PRDownloader.track(this, true);
        WORKERS.execute(() -> run(listener));
        return downloadId;
    }

    public void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    private void run(OnDownloadListener listener) {
        File temp = new File(dir, fileName + ".temp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            call = CLIENT.newCall(new Request.Builder().url(url).build());
            if (cancelled) {
                return;
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    fail(listener, new Error("HTTP " + response.code()));
                    return;
                }
                long total = body.contentLength();
                long done = 0;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        long now = SystemClock.uptimeMillis();
                        if (progressListener != null && (now - lastReport >= 100 || done == total)) {
                            lastReport = now;
                            Progress progress = new Progress(done, total);
                            main.post(() -> progressListener.onProgress(progress));
                        }
                    }
                }
            }
            File target = new File(dir, fileName);
            if (cancelled || !temp.renameTo(target)) {
                if (!cancelled) {
                    fail(listener, new Error("cannot write " + target));
                }
                return;
            }
            main.post(listener::onDownloadComplete);
        } catch (IOException e) {
            if (!cancelled) {
                fail(listener, new Error(e.getMessage()));
            }
        } finally {
            temp.delete();
            PRDownloader.track(this, false);
        }
    }

    private void fail(OnDownloadListener listener, Error error) {
        main.post(() -> listener.onError(error));
    }
}
