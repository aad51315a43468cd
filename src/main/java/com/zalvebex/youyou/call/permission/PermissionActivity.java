/*
 * Shows one granted or not-granted icon per permission group and finishes itself once
 * PermissionHelper reports that everything is granted. The button handler starts the runtime
 * request. Its result arrives in onRequestPermissionsResult, which redraws the icons and hands off
 * to PermissionHelper; the helper may then open the overlay and notification-listener settings
 * screens. Returning from those screens lands in onActivityResult, which redraws again.
 */
package com.zalvebex.youyou.call.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvebex.youyou.R;

public class PermissionActivity extends AppCompatActivity {
    private ImageView ivAlbum;
    private ImageView ivRing;
    private ImageView ivFlow;
    private ImageView ivNoti;

    private void findViews() {
        ivAlbum = findViewById(R.id.sdcard_iv);
        ivRing = findViewById(R.id.phone_iv);
        ivFlow = findViewById(R.id.float_iv);
        ivNoti = findViewById(R.id.notification_iv);
    }

    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * hasAllPermissions also needs overlay and notification-listener access, so the activity
     * finishes only after those settings screens are done too. It can finish as early as onCreate
     * when nothing is missing.
     */
    private void updateIVStatus() {
        ivAlbum.setImageResource(PermissionHelper.getInstance().hasStoragePermissions(this) ? R.mipmap.get_permission : R.mipmap.no_permission);
        ivRing.setImageResource(PermissionHelper.getInstance().hasAnswerCallPermission(this) ? R.mipmap.get_permission : R.mipmap.no_permission);
        ivFlow.setImageResource(PermissionHelper.getInstance().isOverlayGranted(this) ? R.mipmap.get_permission : R.mipmap.no_permission);
        ivNoti.setImageResource(PermissionHelper.getInstance().isNotificationListenerEnabled(this) ? R.mipmap.get_permission : R.mipmap.no_permission);
        if (PermissionHelper.getInstance().hasAllPermissions(this)) {
            finish();
        }
    }


    /**
     * Public with a View parameter so it can serve as a click handler.
     */
    public void getPermission(View view) {
        PermissionHelper.getInstance().requestBasePermissions(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateIVStatus();
        PermissionHelper.getInstance().onPermissionResultReceived(this, requestCode);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViews();
        updateIVStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Icons are refreshed before the helper runs, so they show this result even if the helper
        // re-requests or moves on to a settings screen.
        updateIVStatus();
        PermissionHelper.getInstance().handlePermissionResult(this, requestCode, permissions, grantResults);
    }
}
