/*
 * Process-wide key-value store that lets separate parts of the program share objects through one
 * static concurrent map, plus string constants used as its keys. Callers write with setValue and
 * read back with getValue or getStringValue; entries persist until overwritten or removed.
 */
package com.pritenor.video.framework.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 存放全局变量
 */
public class GlobalValueUtil {

    /**
     * Private so the class is used only through its static members.
     */
    private GlobalValueUtil() {
    }

    public static final String KEY_META = "meta";

    public static final String KEY_BACK = "back";

    /**4g标示**/
    public static final String KEY_4G = "short_4g";

    public static final String KEY_PLAYER_API = "player_api";

    public static final String KEY_VIDEO_TYPE = "video_type";

    public static final String KEY_PLAY_START_TYPE = "play_start_type";

    public static final String KEY_PLAY_START_TIME = "play_start_time";

    public static final String KEY_DETAIL_ACTIVITY_START_TIME = "detail_activity_start_time";

    public static final String KEY_DETAILID = "detail_id";

    public static final String KEY_INLINE_ID = "inline_id";

    public static final String KEY_INLINE_PLAY_ID = "inline_play_id";

    public static final String KEY_PLAY_POSITION = "play_position";

    public static final String KEY_TV_NETAPI = "tv_netapi";

    public static final String PLAYEND_BUILDER = "play_end";

    public static final String KEY_AD_PLAY = "ad_play";

    public static final String ADS_VIDEO_PLAYSTART = "video_playstart";

    public static final String REAL_VIDEO_PLAYSTART = "real_video_playstart";

    public static final String BANNER_PLAYEND_BUILDER = "banner_play_end";


    /**
     * ConcurrentHashMap rejects null keys and values, so setValue with a null value throws
     * NullPointerException.
     */
    private static final ConcurrentHashMap<String, Object> sMap =
            new ConcurrentHashMap<String, Object>();

    public static <T> T getValue(String key) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment; a
        // missing key yields null.
        return (T) sMap.get(key);
    }

    public static Object setValue(String key, Object value) {
        // Returns the value previously stored under key, or null if none.
        return sMap.put(key, value);
    }

    public static String getStringValue(String key) {
        Object localObject = sMap.get(key);
        if ((localObject instanceof String)) {
            return (String) localObject;
        }
        // Missing keys and non-String values both end here, so callers cannot tell them apart.
        return "";
    }

    public static void remove(String key) {
        sMap.remove(key);
    }

    public static boolean containsKey(String key) {
        return sMap.containsKey(key);
    }
}
