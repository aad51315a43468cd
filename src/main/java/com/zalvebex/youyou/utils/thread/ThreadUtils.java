/*
 * Runs a ThreadTask's two steps in order: doInIOThread on a cached pool thread, then doInUIThread
 * on the main looper.
 */
package com.zalvebex.youyou.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void execute(final ThreadTask<T> task) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                task.doInIOThread();
                // This is posted only after doInIOThread returns normally, so the UI step sees
                // whatever it stored with setT. If doInIOThread throws, the UI step never runs.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        task.doInUIThread();
                    }
                });
            }
        });
    }
}
