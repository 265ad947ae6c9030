/*
 * Mutable static defaults for third-party ids, tracker log names, the link scheme and the server
 * address, which AppConfigUtils overwrites at startup from build constants.
 */
package com.pritenor.video.common.internal;

public class AppMagicConfig {

    public static String AppID = "YOUR_MI_APP_ID";

    public static String AppKey = "YOUR_MI_APP_KEY";


    // read from publish file.
    public static String trackerConfigKey = "pritenor_";
    /**
     * Built once at class load from the default prefix. Assigning trackerConfigKey alone does not
     * update them; initTrackInfo rebuilds them.
     */
    public static String TRACKER_BUSINESS = trackerConfigKey + "bislog";
    public static String TRACKER_CLOUD = trackerConfigKey + "cloud";
    public static String TRACKER_ADLOG = trackerConfigKey + "newadlog";
    public static String TRACKER_ADEVENT = trackerConfigKey + "adevent";
    public static String TRACKER_CLOUD_POLLING = trackerConfigKey + "cloudpolling";
    public static String TRACKER_MIDEV = trackerConfigKey + "midev";

    public static boolean NEED_ACCEPT_DECLARATION = true;

    public static String MAIN_TAB_ACTIVITY_NAME = "MainTabActivity";

    /**
     * AppConfig clears this for the "third" channel, and it affects the default online-server
     * switch.
     */
    public static boolean isForMiUi = true;

    // 默认值
    public static String Wx_AppID = "YOUR_WX_APP_ID";

    /**
     * default 设置
     * 缺省值
     */
    public static String Link_Scheme = "fv";

    public static void initTrackInfo(String trackerKey) {
        trackerConfigKey = trackerKey;
        // Uses the suffix "business", not the default "bislog".
        TRACKER_BUSINESS = trackerConfigKey + "business";
        TRACKER_CLOUD = trackerConfigKey + "cloud";
        TRACKER_ADLOG = trackerConfigKey + "newadlog";
        TRACKER_ADEVENT = trackerConfigKey + "adevent";
        TRACKER_CLOUD_POLLING = trackerConfigKey + "cloudpolling";
        TRACKER_MIDEV = trackerConfigKey + "midev";
    }

    public static String FORMAL_SCHEMA = "https://";
    public static String FORMAL_HOST = "video.example";
    public static String API = "/api/a3/";

}
