package com.zalvebex.youyou.phone.handler;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zalvebex.youyou.call.provider.VideoDbHelper;

/**
 * Handles the system dialer's call notification: while the phone rings it shows the chosen
 * call-show video, and answers or rejects the call through the telecom service.
 */
public class CallNotificationHandler extends CallHandler {

    CallNotificationHandler(Context context, String type) {
        super(context, type);
    }

    /** A call notification of another package: the app's own call notice is not a new call. */
    public boolean isCallNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return notification != null && Notification.CATEGORY_CALL.equals(notification.category)
                && !context.getPackageName().equals(sbn.getPackageName());
    }

    @Override
    public void showNotification(Notification notification) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            callState = telephonyManager.getCallState();
        } catch (SecurityException e) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        }
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            floatingView.show(latestVideoPath());
            showIncomingNotification();
        } else {
            floatingView.dismiss();
        }
    }

    @Override
    public void updateNotification(Notification notification) {
        floatingView.dismiss();
    }

    @Override
    protected void onAnswer() {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telecomManager.acceptRingingCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        floatingView.dismiss();
    }

    @Override
    protected void onReject() {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telecomManager.endCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        floatingView.dismiss();
    }

    public void release() {
        floatingView.dismiss();
    }

    /**
     * The newest row of CallProvider's video table is the chosen call show; null when none is set.
     */
    private String latestVideoPath() {
        try (Cursor cursor = context.getContentResolver().query(VideoDbHelper.CONTENT_URI,
                new String[]{VideoDbHelper.COLUMN_PATH}, null, null, "_id DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
