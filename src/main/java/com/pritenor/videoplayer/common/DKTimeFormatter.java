/*
 * Turns millisecond positions into clock strings and epoch milliseconds into calendar dates
 * through a single shared instance. Both use the US locale, so the digits do not change with the
 * device language.
 */
package com.pritenor.videoplayer.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats play positions ("mm:ss", or "h:mm:ss" from an hour on) and dates.
 */
public class DKTimeFormatter {
    private static final DKTimeFormatter INSTANCE = new DKTimeFormatter();

    public static DKTimeFormatter getInstance() {
        return INSTANCE;
    }

    /** Milliseconds to "mm:ss" or "h:mm:ss"; 65000 gives "01:05", 3725000 gives "1:02:05". */
    public String stringForTime(int timeMs) {
        // Negative input is clamped to 0 and milliseconds are truncated, so -500 gives "00:00" and
        // 59999 gives "00:59".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Hours are neither padded nor wrapped: 36000000 gives "10:00:00".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public String longToDate(long time) {
        // A fresh formatter per call keeps callers from sharing SimpleDateFormat's mutable state.
        // The date is taken in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
