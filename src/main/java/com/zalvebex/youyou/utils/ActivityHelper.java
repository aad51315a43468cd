package com.zalvebex.youyou.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Locale;

public class ActivityHelper {

    /** Keeps the screen on while the page is shown (the reward page's countdown). */
    public static void attach(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** True once the page is finishing or gone, when it must not be touched any more. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** "1.2MB/5.0MB" for a download's progress. */
    public static String getProgressText(long currentBytes, long totalBytes) {
        return mb(currentBytes) + "/" + mb(totalBytes);
    }

    private static String mb(long bytes) {
        return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
    }
}
