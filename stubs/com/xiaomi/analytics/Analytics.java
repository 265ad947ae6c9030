// Stand-in for the Xiaomi analytics SDK: hands out named trackers; there is no analytics service.
package com.xiaomi.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static Analytics sInstance;
    private final Map<String, Tracker> mTrackers = new HashMap<>();

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean on) {
    }

    public synchronized Tracker getTracker(String name) {
        Tracker tracker = mTrackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(name);
            mTrackers.put(name, tracker);
        }
        return tracker;
    }
}
