package com.zalvebex.youyou.utils;

import android.util.Base64;

/**
 * Base64 without line breaks, so the result is a legal header value.
 */
public class EncodeUtils {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
