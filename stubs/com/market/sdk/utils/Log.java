// Small replacement for the market SDK's log helper: writes to the Android log.
package com.market.sdk.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
