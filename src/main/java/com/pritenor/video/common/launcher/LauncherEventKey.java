/*
 * String keys shared by the launcher code for action types, statistics event names and status
 * values. In the code above, EVENT_APP_INSTALL_START, EVENT_APP_INSTALL_SUCCESS and
 * EVENT_APP_LAUNCH_SUCCESS travel as the second element of the packagestatus refresh array, and
 * the EVENT_APP_OTHER_LAUNCH_* values are passed to logLinkLaunchResult.
 */
package com.pritenor.video.common.launcher;

public class LauncherEventKey {

    /**
     * Values are compared as exact, case-sensitive strings, so "Linker" and "linker" are different
     * keys.
     */
    public static final String LINKER = "Linker";
    public static final String INTENTER = "Intenter";
    public static final String LOGEMC = "LogEMC";
    public static final String LOGHTTP = "LogHttp";


    public static final String EXT_ADDITION = "ext_addition";

    public static final String EVENT_VIDEO_START = "VIDEO_START";
    public static final String EVENT_VIDEO_FINISH = "VIDEO_FINISH";
    public static final String EVENT_VIDEO_TIMER = "VIDEO_TIMER";
    /**
     * EVENT_VIDEO_CLOSE and EVENT_CLOSE both hold "CLOSE", so a value of "CLOSE" matches either
     * constant.
     */
    public static final String EVENT_VIDEO_CLOSE = "CLOSE";

    public static final String EVENT_BANNER_CLICK = "BANNER_CLICK";

    public static final String EVENT_CANCEL_CONFIRM_MODEL = "CANCEL_CONFIRM_MODEL";
    public static final String EVENT_CANCEL_DOWNLOADING_MODEL = "CANCEL_DOWNLOADING_MODEL";

    public static final String EVENT_APP_FIRST_LAUNCH_DEEPLINK_SUCCESS = "APP_FIRST_LAUNCH_DEEPLINK_SUCCESS";
    public static final String EVENT_APP_FIRST_LAUNCH_DEFAULT_SUCCESS = "APP_FIRST_LAUNCH_DEFAULT_SUCCESS";
    public static final String EVENT_APP_FIRST_LAUNCH_DEFAULT_FAIL = "APP_FIRST_LAUNCH_DEFAULT_FAIL";
    /**
     * launchLinkerAction logs these three OTHER_LAUNCH values: deeplink success, link_url success
     * and link_url failure.
     */
    public static final String EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS = "APP_OTHER_LAUNCH_DEEPLINK_SUCCESS";
    public static final String EVENT_APP_OTHER_LAUNCH_DEFAULT_SUCCESS = "APP_OTHER_LAUNCH_DEFAULT_SUCCESS";
    public static final String EVENT_APP_OTHER_LAUNCH_DEFAULT_FAIL = "APP_OTHER_LAUNCH_DEFAULT_FAIL";

    public static final String EVENT_APP_DOWNLOAD_SUCCESS = "APP_DOWNLOAD_SUCCESS";
    public static final String EVENT_APP_DOWNLOAD_FAILED = "APP_DOWNLOAD_FAILED";
    public static final String EVENT_APP_DOWNLOAD_CANCEL = "APP_DOWNLOAD_CANCEL";
    public static final String EVENT_APP_DOWNLOADING = "APP_DOWNLOADING";
    public static final String EVENT_APP_START_DOWNLOAD = "APP_START_DOWNLOAD";
    /**
     * The value puts REAL first, unlike the constant name, so search for "REAL_APP_START_DOWNLOAD"
     * when matching by value.
     */
    public static final String EVENT_APP_REAL_START_DOWNLOAD = "REAL_APP_START_DOWNLOAD";
    public static final String EVENT_APP_DOWNLOAD_PAUSE = "APP_DOWNLOAD_PAUSE";
    public static final String EVENT_APP_DOWNLOAD_RESUME = "APP_DOWNLOAD_RESUME";
    public static final String EVENT_APP_DOWNLOAD_RUNING = "APP_DOWNLOAD_RUNING";
    /**
     * These three are the status values placed next to a package name in the packagestatus refresh
     * array by ApkInstaller and CommonLauncher.
     */
    public static final String EVENT_APP_INSTALL_START = "APP_INSTALL_START";
    public static final String EVENT_APP_INSTALL_SUCCESS = "APP_INSTALL_SUCCESS";
    public static final String EVENT_APP_LAUNCH_SUCCESS = "APP_LAUNCH_SUCCESS";

    public static final String EVENT_DEEPLINK_LAUNCH_SUCCESS = "DEEPLINK_LAUNCH_SUCCESS";
    public static final String EVENT_LINKURL_LAUNCH_SUCCESS = "LINKURL_LAUNCH_SUCCESS";
    public static final String EVENT_LINKURL_LAUNCH_FAIL = "LINKURL_LAUNCH_FAIL";

    public static final String EVENT_VIEW = "VIEW";
    public static final String EVENT_CLOSE = "CLOSE";
    public static final String EVENT_FINISH = "FINISH";
    public static final String EVENT_CLICK = "CLICK";

    /**
     * Orientation-specific counterparts of VIEW, CLOSE, FINISH and CLICK, with the same pattern
     * repeated for LANDSCAPE below.
     */
    public static final String PORTRAIT_VIEW = "PORTRAIT_VIEW";
    public static final String PORTRAIT_CLOSE = "PORTRAIT_CLOSE";
    public static final String PORTRAIT_FINISH = "PORTRAIT_FINISH";
    public static final String PORTRAIT_CLICK = "PORTRAIT_CLICK";

    public static final String LANDSCAPE_VIEW = "LANDSCAPE_VIEW";
    public static final String LANDSCAPE_CLOSE = "LANDSCAPE_CLOSE";
    public static final String LANDSCAPE_FINISH = "LANDSCAPE_FINISH";
    public static final String LANDSCAPE_CLICK = "LANDSCAPE_CLICK";

    /**
     * Lowercase, unlike every other event value in this class.
     */
    public static final String EVENT_VIEW_FULL_AD = "view_full_ad";

    /**
     * In this group, each constant's value is identical to its own name.
     */
    public static final String AD_MIDDLE_REQUEST = "AD_MIDDLE_REQUEST";
    public static final String AD_MIDDLE_STATE = "AD_MIDDLE_STATE";
    public static final String AD_MIDDLE_DOWNLOAD_START = "AD_MIDDLE_DOWNLOAD_START";
    public static final String AD_MIDDLE_DOWNLOAD_FINISHED = "AD_MIDDLE_DOWNLOAD_FINISHED";
    public static final String AD_MIDDLE_ZIP_START = "AD_MIDDLE_ZIP_START";
    public static final String AD_MIDDLE_ZIP_FINISHED = "AD_MIDDLE_ZIP_FINISHED";
    public static final String STATE_READY_TO_DOWNLOAD = "STATE_READY_TO_DOWNLOAD";
    public static final String STATE_DOWNLOADING = "STATE_DOWNLOADING";
    public static final String STATE_DOWNLOAD_FINISH = "STATE_DOWNLOAD_FINISH";
    public static final String STATE_ZIPING = "STATE_ZIPING";
    public static final String STATE_ZIP_FINISH = "STATE_ZIP_FINISH";
    public static final String STATE_UNKNOW_URL = "STATE_UNKNOW_URL";
}
