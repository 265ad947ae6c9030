// Stand-in for the Xiaomi analytics SDK: with no analytics service, tracked actions are only logged.
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {
    private final String mName;

    Tracker(String name) {
        mName = name;
    }

    public void track(AdAction action) {
        Log.d("Analytics", mName + ": " + action.action + " " + action.params);
    }
}
