// Stand-in for the OneTrack statistics SDK (not served; no statistics service): events are only logged.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrack {
    public enum Mode { APP }

    private final Configuration mConfiguration;

    private OneTrack(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
    }

    public void track(String eventName, Map<String, Object> params) {
        Log.d("OneTrack", mConfiguration.appId + " " + eventName + " " + params);
    }

    public void trackPluginEvent(String eventName, String eventValue, Map<String, Object> params) {
        Log.d("OneTrack", mConfiguration.appId + " " + eventName + "/" + eventValue + " " + params);
    }
}
