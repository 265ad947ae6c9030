// Stand-in for the app-store (market) SDK. No app store is present on this device: no download
// through it starts.
package com.market.sdk;

import android.content.Context;

public class MarketManager {
    private static MarketManager sManager;
    private final FloatCardManager mFloatCardManager = new FloatCardManager();

    private MarketManager() {
    }

    public static synchronized MarketManager getManager(Context context) {
        return getManager();
    }

    public static synchronized MarketManager getManager() {
        if (sManager == null) {
            sManager = new MarketManager();
        }
        return sManager;
    }

    public FloatCardManager getFloatCardManager() {
        return mFloatCardManager;
    }

    public static class FloatCardManager {
        public boolean downloadByFloat(String url) {
            return false;
        }

        public boolean downloadOnly(String marketInfo) {
            return false;
        }
    }
}
