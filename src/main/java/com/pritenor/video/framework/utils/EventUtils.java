package com.pritenor.video.framework.utils;

import android.os.SystemClock;

/**
 * Tells a repeated event from a new one: true when the previous event came less than the
 * interval before this one. Each call counts as an event.
 */
public class EventUtils {

    private static final long CLICK_INTERVAL = 500L;

    private static long sLastEventTime;
    private static long sLastClickTime;

    public static synchronized boolean isTimeInterval(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = sLastEventTime > 0 && now - sLastEventTime < intervalMillis;
        sLastEventTime = now;
        return repeated;
    }

    /** A click less than half a second after the previous one. */
    public static synchronized boolean isClickTimeInterval() {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = sLastClickTime > 0 && now - sLastClickTime < CLICK_INTERVAL;
        sLastClickTime = now;
        return repeated;
    }
}
