/*
 * Gives this install a UUID that stays the same across runs. The first construction derives or
 * draws the id and writes it to private preferences; each later construction reads it back.
 */
package com.zalvebex.youyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zalvebex.youyou.ZalvebexApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id of this install: derived from the Android id when there is one, else random;
 * kept once made.
 */
public class DeviceUuidFactory {

    private static final String PREFS = "device_id";
    private static final String KEY = "device_uuid";

    private final UUID deviceUuid;

    public DeviceUuidFactory() {
        Context context = ZalvebexApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        // A stored value wins, so the id made on the first run is kept even if the Android id
        // changes later.
        if (stored != null) {
            deviceUuid = UUID.fromString(stored);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same Android id always maps to the same
            // UUID; a null or empty Android id falls back to a random one.
            deviceUuid = androidId != null && !androidId.isEmpty()
                    ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                    : UUID.randomUUID();
            prefs.edit().putString(KEY, deviceUuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
