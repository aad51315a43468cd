package com.zalvebex.youyou.call.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.zalvebex.youyou.R;

public class PermissionUtil {
    /**
     * A permission refused for good can only be granted in the app's system settings page.
     */
    public static void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.call_permission_denied, Toast.LENGTH_LONG).show();
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
