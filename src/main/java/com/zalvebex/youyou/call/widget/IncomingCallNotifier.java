/*
 * show() posts one high-priority notification in the call category on the incoming_call channel.
 * From Android O it first creates that channel. Creating a channel that already exists does not
 * add a second one, so doing it on every call keeps a single channel.
 */
package com.zalvebex.youyou.call.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalvebex.youyou.R;

/**
 * On a locked screen the overlay can't show, so a high-priority call notification tells of the
 * incoming call instead.
 */
public class IncomingCallNotifier {
    private static final String CHANNEL_ID = "incoming_call";
    /**
     * The fixed id means each show() replaces the previous notification instead of stacking a new
     * one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private final Context context;

    public IncomingCallNotifier(Context context) {
        this.context = context;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service, nothing is posted.
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.call_incoming), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.call_incoming))
                .setContentText(context.getString(R.string.call_incoming_text))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build());
    }
}
