package com.zalvebex.youyou.utils;

import android.util.Log;

/**
 * The app's log: debug(tag, msg) for tagged lines, log(msg) for untagged ones, error(...) for
 * failures.
 */
public class LogUtils {

    private static final String TAG = "youyou";

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
