/*
 * Receives posted and removed notifications as a notification listener and passes each one to
 * CallHandler objects. One handler, created for system_call, checks every notification for a call
 * and is released on destroy. Others are created per source package the first time that package is
 * seen and cached in appMap, so later notifications from the package reuse the same handler.
 */
package com.zalvebex.youyou.call.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zalvebex.youyou.phone.handler.CallHandler;
import com.zalvebex.youyou.phone.handler.CallNotificationHandler;

import java.util.HashMap;
import java.util.Map;

public class PhoneListenService extends NotificationListenerService {
    private Map<String, CallHandler> appMap = new HashMap<>();
    private CallNotificationHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires CallHandler.create to return a CallNotificationHandler for this key.
        handler = (CallNotificationHandler) CallHandler.create(this, "system_call");
    }

    @Override
    public void onDestroy() {
        Log.d("PhoneListenService", PhoneListenService.class.getSimpleName() + ": onDestroy");
        handler.release();
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        Log.d("PhoneListenService", PhoneListenService.class.getSimpleName() + ": onListenerConnected");
        super.onListenerConnected();
    }


    @Override
    public void onListenerDisconnected() {
        Log.d("PhoneListenService", PhoneListenService.class.getSimpleName() + ": onListenerDisconnected");
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        if (sbn == null) return;
        if (handler.isCallNotification(sbn)) {
            handler.showNotification(sbn.getNotification());
        }
        CallHandler h;
        if (appMap.containsKey(sbn.getPackageName())) {
            h = appMap.get(sbn.getPackageName());
        } else {
            // A null result is not cached, so create is tried again on each notification from that
            // package.
            h = CallHandler.create(this, sbn.getPackageName());
            if (h != null) {
                appMap.put(sbn.getPackageName(), h);
            }
        }
        if (h != null) {
            h.showNotification(sbn.getNotification());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (handler.isCallNotification(sbn)) {
            handler.updateNotification(sbn.getNotification());
        }
        // Only packages that already got a handler when a notification was posted are updated; a
        // removal never creates one.
        CallHandler h = appMap.get(sbn.getPackageName());
        if (h != null) {
            h.updateNotification(sbn.getNotification());
        }
    }
}
