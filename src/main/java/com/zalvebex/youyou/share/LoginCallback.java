package com.zalvebex.youyou.share;

import java.util.HashMap;

/**
 * Receives the profile of a third-party login (ShareLoginHelper), on the main thread.
 */
public interface LoginCallback {

    boolean onLogin(String platformName, HashMap<String, Object> res);
}
