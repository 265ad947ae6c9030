// Stand-in for the Xiaomi analytics SDK (not served; an analytics service is not rebuilt).
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static AdAction newAdAction(String action) {
        return new AdAction(action);
    }
}
