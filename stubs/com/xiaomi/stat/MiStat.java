// Stand-in for the MiStat statistics SDK (not served; no statistics service): page events are only logged.
package com.xiaomi.stat;

import android.content.Context;
import android.util.Log;

public final class MiStat {
    private MiStat() {
    }

    public static void initialize(Context context, String appId, String appKey, boolean networkAccess, String channel) {
    }

    public static void setCustomPrivacyState(boolean agreed) {
    }

    public static void setExceptionCatcherEnabled(boolean enabled) {
    }

    public static void setDebugModeEnabled(boolean enabled) {
    }

    public static void trackPageStart(String page) {
        Log.d("MiStat", "page start " + page);
    }

    public static void trackPageEnd(String page) {
        Log.d("MiStat", "page end " + page);
    }
}
