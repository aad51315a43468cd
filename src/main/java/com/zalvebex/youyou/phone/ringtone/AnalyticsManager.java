package com.zalvebex.youyou.phone.ringtone;

import android.content.ContentValues;
import android.content.Context;

import com.zalvebex.youyou.call.provider.VideoDbHelper;

/**
 * Records the video chosen as call show: one row in CallProvider's video table per call, the
 * newest row being the one shown.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void reportEvent(Context context, String number, String videoPath) {
        if (context == null) return;
        ContentValues values = new ContentValues();
        values.put(VideoDbHelper.COLUMN_NUMBER, number);
        values.put(VideoDbHelper.COLUMN_PATH, videoPath);
        context.getContentResolver().insert(VideoDbHelper.CONTENT_URI, values);
    }
}
