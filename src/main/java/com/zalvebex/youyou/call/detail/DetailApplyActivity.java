/*
 * Applies a video as the ringtone once the app is allowed to change system settings. onCreate
 * reads the path and a flag from the launching intent and binds the success label. It then checks
 * the write-settings grant: if it is held, the ringtone is applied at once and the label shown; if
 * not, the system screen is opened through PermissionHelper, and onActivityResult repeats the
 * check when the user returns. A false flag skips applying in both paths.
 */
package com.zalvebex.youyou.call.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvebex.youyou.R;
import com.zalvebex.youyou.call.permission.PermissionHelper;
import com.zalvebex.youyou.phone.ringtone.RingtoneHelper;
import com.zalvebex.youyou.ui.activitys.MainActivity;

public class DetailApplyActivity extends AppCompatActivity {
    private String mVideoPath;
    private TextView tvSucApply;
    private boolean setRingtone = true;

    /**
     * A missing flag defaults to true, so a caller that omits it still gets the ringtone applied.
     */
    private void onIntent() {
        setRingtone = getIntent().getBooleanExtra("key_set_ringtone", true);
        mVideoPath = getIntent().getStringExtra("video_path");
    }

    private void findViews() {
        tvSucApply = findViewById(R.id.ringtone_apply_tv);
    }

    private void checkPermission() {
        if (PermissionHelper.getInstance().canWriteSettings(this)) {
            if (setRingtone) {
                RingtoneHelper.setRingtone(this, mVideoPath);
                tvSucApply.setVisibility(View.VISIBLE);
            }
        } else {
            PermissionHelper.getInstance().requestWriteSettings(this);
        }
    }

    /**
     * A null context does nothing. A context that is not an activity, such as a service or
     * application context, gets FLAG_ACTIVITY_NEW_TASK because it has no task to start the
     * activity into.
     */
    public static void start(Context context, String videoUrl, boolean setRingtone) {
        if (context == null) return;
        Intent intent = new Intent(context, DetailApplyActivity.class);
        intent.putExtra("video_path", videoUrl);
        intent.putExtra("key_set_ringtone", setRingtone);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.getInstance().onPermissionResultReceived(this, requestCode);
        if (PermissionHelper.getInstance().canWriteSettings(this) && setRingtone) {
            RingtoneHelper.setRingtone(this, mVideoPath);
            tvSucApply.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_apply);
        onIntent();
        // Must run before checkPermission, which may make tvSucApply visible.
        findViews();
        checkPermission();
    }

    public void tvSucFinish(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
