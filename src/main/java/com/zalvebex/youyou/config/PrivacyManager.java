package com.zalvebex.youyou.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvebex.youyou.ZalvebexApplication;

/**
 * Whether the user has accepted the privacy policy; the splash screens close the app when not.
 * Acceptance is the standing state until a refusal is stored.
 */
public class PrivacyManager {

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";
    private static final PrivacyManager INSTANCE = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public boolean isAgreed() {
        SharedPreferences prefs = ZalvebexApplication.getInstance()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_AGREED, true);
    }
}
