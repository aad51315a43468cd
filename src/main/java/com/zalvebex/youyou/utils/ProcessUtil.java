package com.zalvebex.youyou.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The name of one of this app's processes.
 */
public class ProcessUtil {

    public static final ProcessUtil instance = new ProcessUtil();

    private ProcessUtil() {
    }

    /** The process with this pid, or null when no running process of the app has it. */
    public String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
