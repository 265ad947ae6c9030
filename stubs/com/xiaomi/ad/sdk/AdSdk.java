// Stand-in for the Xiaomi ad SDK entry point (an ad service is not rebuilt).
package com.xiaomi.ad.sdk;

import android.content.Context;

public final class AdSdk {
    private AdSdk() {
    }

    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
    }

    public static boolean isUseStaging() {
        return false;
    }
}
