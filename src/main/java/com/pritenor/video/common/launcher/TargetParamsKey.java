/*
 * Constant parameter names for LinkEntity targets, read through getParams. In the download flow,
 * APP_URL and PACKAGE_NAME identify the APK, and PROMPT, CANCELABLE and POPUP choose the dialog
 * behaviour. INSTALL_MODE chooses the download path, and APP_NAME fills the toast text.
 */
package com.pritenor.video.common.launcher;

public class TargetParamsKey {
    public static final String APP_NAME = "app_name";
    /**
     * How the download flow reads this value: "1" or absent shows a confirm dialog, "0" shows a
     * toast, and "2" downloads with no confirmation. Any other value does nothing when no download
     * exists yet.
     */
    public static final String POPUP = "popup";
    /**
     * Parsed as a boolean that defaults to false. True makes the download flow use the status
     * switch and the AdApkDownloadTaskUseDM path.
     */
    public static final String INSTALL_MODE = "install_mode";
    public static final String INSTALL_NOTIFY = "install_notify";
    public static final String EVENT = "event";
    public static final String PROMPT = "prompt";
    public static final String CANCELABLE = "cancelable";
    public static final String APP_URL = "app_url";
    public static final String PACKAGE_NAME = "package_name";
    public static final String CLOSEABLE = "closeable";
    public static final String AUTO_LAUNCH = "auto_launch";
    public static final String LAUNCH_PACKAGE_NAME = "launch_package_name";
    public static final String NEW_TASK = "new_task";
    public static final String APP_ICON = "app_icon";
    public static final String DEEPLINK = "deeplink";
    public static final String LINK_URL = "link_url";
    public static final String XOUTABLE = "xoutable";
    public static final String PARAMS_VIDEO_TIMER = "video_timer";
    public static final String PARAMS_URL = "url";
    public static final String APP_ID = "app_id";
    public static final String APP_CHANNEL = "app_channel";
    public static final String APP_REF = "app_ref";
    public static final String APP_DESC = "app_desc";
    public static final String POSITION = "position";

    public static final String PARAMS_REQUEST_CODE = "request_code";
    public static final String PARAMS_MARKET_STYLE = "market_style";
    public static final String PARAMS_TAG_ID = "tag_id";
    public static final String PARAMS_SHOW_TIP = "show_tip";
    public static final String PARAMS_TIME = "time";
    public static final String PARAMS_PAYLOAD = "payload";
    public static final String PARAMS_LOG = "log";
}
