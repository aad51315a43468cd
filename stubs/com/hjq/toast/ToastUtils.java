// Stand-in for the hjq Toast library's ToastUtils. The app only sets it up with the application;
// nothing shows a toast through it.
package com.hjq.toast;

import android.app.Application;

public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }
}
