/*
 * One shared accessor for the Application's private "app_prefs" preferences file.
 */
package com.zalvebex.youyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvebex.youyou.ZalvebexApplication;

/**
 * The app's plain key-value store.
 */
public class SharedPrefs {

    private static final SharedPrefs INSTANCE = new SharedPrefs();

    public static SharedPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * The file is looked up on each call rather than cached, so ZalvebexApplication.getInstance()
     * must be set before the first use.
     */
    private SharedPreferences prefs() {
        return ZalvebexApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** "" when the key was never stored. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }
}
