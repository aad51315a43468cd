/*
 * Base for incoming-call handlers built by the create factory. create gives a
 * CallNotificationHandler for the type "system_call", and null for a null context, an empty or
 * unknown type, or a constructor exception. The constructor sets up a FloatingView whose answer
 * and reject actions set userHandled and forward to the subclass's onAnswer and onReject.
 * showIncomingNotification uses that flag together with the lock state to decide whether to show
 * an IncomingCallNotifier.
 */
package com.zalvebex.youyou.phone.handler;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvebex.youyou.call.widget.FloatingView;
import com.zalvebex.youyou.call.widget.IncomingCallNotifier;

public abstract class CallHandler {
    Context context;
    FloatingView floatingView;
    protected int callState = TelephonyManager.CALL_STATE_IDLE;
    private String type;
    /**
     * Set by the floating view's buttons and reset by showIncomingNotification.
     */
    private boolean userHandled = false;

    /**
     * With a null context, initView returns early and leaves context, type and floatingView null;
     * create never passes a null context.
     */
    CallHandler(Context context, String type){
        initView(context, type);
    }

    public static CallHandler create(Context context, String type) {
        if (context == null || TextUtils.isEmpty(type)){
            return null;
        }
        try {
            switch (type) {
                case "system_call": {
                    return new CallNotificationHandler(context, type);
                }
                default: {
                    return null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public String getType() {
        return type;
    }

    /**
     * False when there is no context or no KeyguardManager.
     */
    protected boolean isDeviceLocked() {
        boolean deviceLocked = false;
        if (context != null) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                deviceLocked = keyguardManager.isKeyguardLocked();
            }
        }
        return deviceLocked;
    }

    public abstract void showNotification(Notification notification);

    public abstract void updateNotification(Notification notification);

    private void initView(Context context, String type) {
        if (context == null) return;
        this.context = context;
        this.type = type;
        floatingView = new FloatingView(context);
        floatingView.setListener(new FloatingView.CallActionListener() {
            @Override
            public void onAnswer() {
                userHandled = true;
                CallHandler.this.onAnswer();
            }

            @Override
            public void onReject() {
                userHandled = true;
                CallHandler.this.onReject();
            }
        });
    }

    /**
     * Example: after a tap on answer, the first call only resets userHandled to false, and a later
     * call while the keyguard is locked shows the notifier. When the device is unlocked, the call
     * also just resets the flag.
     */
    void showIncomingNotification() {
        if (!userHandled && isDeviceLocked()) {
            new IncomingCallNotifier(context).show();
        } else {
            userHandled = false;
        }
    }

    protected abstract void onAnswer();
    protected abstract void onReject();
}
