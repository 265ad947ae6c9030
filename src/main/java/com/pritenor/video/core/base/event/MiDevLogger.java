/*
 * Sends a "click_target" event in the "v2_ui" category for each widget click. The event carries
 * the UI tracker's source and path and the clicked link's scheme and host; views are ignored.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.framework.log.LogUtils;

import java.util.HashMap;

public class MiDevLogger extends EventLogger {
    private static final String TAG = "MiDevLogger";
    public static final String AUTHORITY = "uievent";

    public MiDevLogger(Context context) {
        super(context);
    }

    @Override
    public void logView(WidgetViewEvent event, LinkEntity entityUploadUrl) {

    }

    @Override
    public void logClick(WidgetClickEvent event, LinkEntity entityUploadUrl) {
        // The tracker is fetched on each call, so the log line and the map reflect the navigation
        // state at click time.
        UITracker tracker = SingletonManager.get(UITracker.class);
        LogUtils.trackerLog(TAG, "click: " + event
                + ", FROM:" + tracker.getFrom()
                + " , PATH" + tracker.getPath());

        TrackerUtils.trackMiDev("v2_ui", "click_target",
                buildClickMap(event.getTarget()));
    }

    /**
     * A null target gives "n/a" for both schema and host, so the map always holds the same five
     * keys.
     */
    private HashMap<String, Object> buildClickMap(final LinkEntity target) {
        UITracker tracker = SingletonManager.get(UITracker.class);
        HashMap<String, Object> map = new HashMap<>();

        map.put("ref", tracker.getFrom());
        map.put("path", tracker.getPath());
        map.put("simple_path", tracker.getSimplePath());
        if (target != null) {
            map.put("schema", target.getScheme());
        } else {
            map.put("schema", "n/a");
        }
        if (target != null) {
            map.put("host", target.getHost());
        } else {
            map.put("host", "n/a");
        }
        return map;
    }
}
