/*
 * Formats durations and dates as text.
 */
package com.zalvebex.youyou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    /** Milliseconds as minutes and seconds, "mm:ss" (an hour or more as "h:mm:ss"). */
    public static String formatTime(int millis) {
        // Negative input counts as zero. For example, 3725000 ms is 3725 s, which gives h 1, m 2,
        // s 5 and the text "1:02:05".
        int seconds = Math.max(millis, 0) / 1000;
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
