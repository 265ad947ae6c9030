/*
 * Holds public string key constants only, with no behaviour of its own. Each value matches its
 * constant's name except one, so code that looks keys up by literal text must use the values
 * exactly as written here.
 */
package com.pritenor.video.framework.constant;

public class FActions {

    public static final String KEY_LOCAL_VERIFY_IPS = "KEY_LOCAL_VERIFY_IPS";
    public static final String KEY_NET_VERIFY_IPS = "KEY_NET_VERIFY_IPS";
    public static final String KEY_BOSS_REQUEST_RETRY_MAX_COUNT = "KEY_BOSS_REQUEST_RETRY_MAX_COUNT";
    public static final String KEY_BOSS_REQUEST_RETRY_INTERVAL = "KEY_BOSS_REQUEST_RETRY_INTERVAL";

    public static final String KEY_VIDEO_LONG_RANK = "KEY_VIDEO_LONG_RANK";

    public static final String KEY_MANUFACTURE_IMEI_OPEN = "KEY_MANUFACTURE_IMEI_OPEN";
    public static final String KEY_MANUFACTURE_IMEI_USED = "KEY_MANUFACTURE_IMEI_USED";
    /**
     * The key text is KEY_MANUFACTURE_GENERATE_COUNT, so any lookup by literal string must use
     * that text, not the constant's name.
     */
    public static final String KEY_MANUFACTURE_IMEI_GENERATE_COUNT = "KEY_MANUFACTURE_GENERATE_COUNT";
    public static final String KEY_MANUFACTURE_MODE_IMEI_LIST = "KEY_MANUFACTURE_MODE_IMEI_LIST";

}
