// Small replacement for the danikula video cache fork (not served): its log, on while enabled.
package com.danikula.videocache;

import android.util.Log;

public final class LogUtils {
    static volatile boolean sEnabled;

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
