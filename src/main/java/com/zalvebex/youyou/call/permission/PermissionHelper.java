/*
 * Singleton that checks and requests what the call features need: runtime phone and storage
 * permissions, plus overlay, notification-listener and write-settings access. Those three have no
 * runtime dialog, so they are requested by opening system settings with startActivityForResult.
 * Request codes are 0 for the runtime batch, 1 for the notification listener, 2 for overlay and 4
 * for write settings. handlePermissionResult chains the flow: after the runtime batch it re-asks
 * or reports denials, then opens the overlay and listener screens.
 */
package com.zalvebex.youyou.call.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;
import java.util.Set;

/**
 * Holder idiom: the JVM creates the instance when SingletonHolder is first initialised, on the
 * first call, and does so thread-safely.
 */
public class PermissionHelper {
    public static PermissionHelper getInstance() {
        return PermissionHelper.SingletonHolder.instance;
    }

    /**
     * This is the batch requested under code 0; the constructor settles the last slot.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            ""
    };


    private PermissionHelper() {
        // On Android 8.0 (O) and later the last slot becomes ANSWER_PHONE_CALLS. Below that, the
        // array is cut to four entries so the placeholder slot is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions[4] = Manifest.permission.ANSWER_PHONE_CALLS;
        } else {
            permissions = Arrays.copyOf(permissions, 4);
        }
    }

    /**
     * Returns false for a null context or array. Empty entries are skipped, so
     * hasAnswerCallPermission can leave its version-dependent slot unfilled.
     */
    private boolean checkPermissions(Context context, String[] ps) {
        if (context == null || ps == null) {
            return false;
        }
        for (String p : ps) {
            if (p.isEmpty()) continue;
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求浮窗权限
     */
    private void requestOverlayPermission(Activity activity) {
        // Returns without opening the screen if access is already granted; any exception from
        // launching is printed and ignored.
        try {
            if (isOverlayGranted(activity)) {
                return;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestNotificationListenerPermission(Activity activity) {
        try {
            if (isNotificationListenerEnabled(activity)) {
                return;
            }
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike checkPermissions, this loop skips no entries, so it relies on the constructor having
     * filled or dropped the last slot. Both special grants must hold as well.
     */
    public boolean hasAllPermissions(Context context) {
        if (context == null) return false;
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isNotificationListenerEnabled(context) && isOverlayGranted(context);
    }

    public boolean isOverlayGranted(Context context) {
        if (context == null) return false;
        return Settings.canDrawOverlays(context);
    }

    public boolean isNotificationListenerEnabled(Context context) {
        if (context == null) return false;
        Set<String> set = NotificationManagerCompat.getEnabledListenerPackages(context);
        // Counts as enabled only when this app's own package is in the system's set of enabled
        // listeners.
        return set.contains(context.getPackageName());
    }

    public boolean hasAnswerCallPermission(Context context) {
        String[] ps = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, ""};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ps[2] = Manifest.permission.ANSWER_PHONE_CALLS;
        }
        return checkPermissions(context, ps);
    }

    public boolean hasStoragePermissions(Context context) {
        return checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    public boolean canWriteSettings(Context context) {
        if (context == null) return false;
        return Settings.System.canWrite(context);
    }

    public void onPermissionResultReceived(Activity activity, int requestCode) {

    }

    /**
     * Only request code 0 is handled. At the first denial whose rationale should be shown, the
     * whole batch is re-requested and the method returns, skipping the settings screens. Every
     * other denial goes to PermissionUtil.onPermissionDenied. Example: phone denied with a
     * rationale due and storage granted gives one new request and nothing else. Without an early
     * return, the overlay screen and then the listener screen are opened.
     */
    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null) {
            return;
        }
        if (grantResults == null) {
            return;
        }
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            ActivityCompat.requestPermissions(activity, this.permissions, 0);
                            return;
                        } else {
                            PermissionUtil.onPermissionDenied(activity);
                        }
                    }
                }
                requestOverlayPermission(activity);
                requestNotificationListenerPermission(activity);
            }
        }
    }

    public void requestBasePermissions(Activity activity) {
        if (activity == null) return;
        ActivityCompat.requestPermissions(activity, this.permissions, 0);
    }

    public void requestWriteSettings(Activity activity) {
        try {
            if (canWriteSettings(activity)) return;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        private static PermissionHelper instance = new PermissionHelper();
    }
}
