/*
 * Holds a platform name and a listener that must be set beforehand. loginWithPlatform then
 * registers this object with the ShareSDK platform and asks for the user profile. ShareSDK answers
 * through onComplete, which forwards only user-info results to the listener.
 */
package com.zalvebex.youyou.share;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in through a ShareSDK platform (WeChat) and hands the user's profile to the LoginCallback.
 * A failed or cancelled sign-in reports nothing.
 */
public class ShareLoginHelper implements PlatformActionListener {

    private LoginCallback loginListener;
    private String platformName;

    public void setLoginListener(LoginCallback loginListener) {
        this.loginListener = loginListener;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void loginWithPlatform(Context context) {
        // If ShareSDK returns no platform for the name, the method returns and no callback
        // follows.
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            return;
        }
        platform.setPlatformActionListener(this);
        // showUser(null) asks for the signed-in user's own profile, which comes back with
        // ACTION_USER_INFOR.
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Other actions, or a missing listener, are dropped without notice.
        if (action == Platform.ACTION_USER_INFOR && loginListener != null) {
            loginListener.onLogin(platform.getName(), res);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
}
