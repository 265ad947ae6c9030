/*
 * Sends playback-speed click events for online and local videos to two trackers. Both methods
 * build a map of button, screen position, a video field and type. The position comes from
 * AppUtils.isFullScreen. They send the same map to TrackerUtils.trackBusiness and to trackMiDev
 * under the v2_player group.
 */
package com.pritenor.video.utils;

import android.content.Context;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeedStatisticsUtil {
    public static final String TYPE_SPEED_ENTERANCE = "speed_enterance";
    public static final String TYPE_CHANGE_SPEED = "speed_change";

    public static final String POSITION_FULL_SCREEN = "full";
    public static final String POSITION_PORTRAIT_SCREEN = "portrait";

    public static final String ID_ONLINE_VIDEO = "online_video";
    public static final String ID_LOCAL_VIDEO = "local_video";

    public static void reportOnlineEvent(Context context, String button, String videoId, String type) {
        // A null context sends nothing. Any exception while building or sending is swallowed, so
        // reporting does not throw into the caller.
        if (context == null) {
            return;
        }
        try {
            String position = AppUtils.isFullScreen(context.getApplicationContext(), null) ?
                    POSITION_FULL_SCREEN : POSITION_PORTRAIT_SCREEN;
            Map<String, Object> map = new HashMap<>();
            map.put("online_button_id", button);
            map.put("show_position", position);
            map.put("videoId", videoId);
            map.put("type", type);
            String keyMiDev;
            // Only TYPE_CHANGE_SPEED selects change_speed_click. TYPE_SPEED_ENTERANCE, null or any
            // other type falls back to speed_entrance_click.
            if (TYPE_CHANGE_SPEED.equals(type)) {
                keyMiDev = "change_speed_click";
            } else {
                keyMiDev = "speed_entrance_click";
            }
            TrackerUtils.trackBusiness(map);
            TrackerUtils.trackMiDev("v2_player", keyMiDev, map);
        } catch (Exception e) {
            // do nothing;
        }
    }

    public static void reportLocalEvent(Context context, String button, int duration, String type) {
        if (context == null) {
            return;
        }
        try {
            String position = AppUtils.isFullScreen(context.getApplicationContext(), null) ?
                    POSITION_FULL_SCREEN : POSITION_PORTRAIT_SCREEN;
            Map<String, Object> map = new HashMap<>();
            map.put("local_button_id", button);
            map.put("show_position", position);
            // The duration is stored as text, for example 125 becomes "125". The local map also
            // uses its own keys, local_button_id and videoDuration, instead of the online ones.
            map.put("videoDuration", String.valueOf(duration));
            map.put("type", type);
            String keyMiDev;
            if (TYPE_CHANGE_SPEED.equals(type)) {
                keyMiDev = "change_speed_click";
            } else {
                keyMiDev = "speed_entrance_click";
            }
            TrackerUtils.trackBusiness(map);
            TrackerUtils.trackMiDev("v2_player", keyMiDev, map);
        } catch (Exception e) {
            // do nothing;
        }
    }
}
