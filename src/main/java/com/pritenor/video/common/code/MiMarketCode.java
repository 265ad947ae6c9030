/*
 * Collects the string keys, intent actions and integer result codes used when talking to the app
 * market client, plus one helper that appends URL-encoded query pairs. The constants fall into
 * groups: control and feedback parameter names, extra keys, log event names, deeplink fields,
 * broadcast and service actions, and status codes.
 */
package com.pritenor.video.common.code;

import com.pritenor.video.framework.utils.TxtUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 小米应用商店相关
 */
public class MiMarketCode {
    private static final String TAG = "MiMarketCode";

    /**
     * Package name of the market client, followed by names of the control and feedback parameters
     * exchanged with it.
     */
    public static final String XIAOMI_MARKET = "com.xiaomi.market";
    public static final String APPSTOREFEEDBACKPARAM_APPUPDATE = "appstoreFeedbackParam_appupdate";
    public static final String HIDE_DOWNLOAD = "marketClientControlParam_hide_download";
    public static final String SHOW_CTA = "show_cta";
    public static final String FORCE_UPDATE = "marketClientControlParam_force_update";
    public static final String APPUPDATE = "APPUPDATE";
    /**
     * Keys for the calling app's client id, ref, signature and package name.
     */
    public static final String APP_CLIENTID = "app_clientid";
    public static final String APP_REF = "app_ref";
    public static final String APP_SIGNATURE = "app_signature";
    public static final String PACKAGE_NAME = "package_name";
    /**
     * Keys prefixed MM_ for market type, external URL, apk channel, market data, nonce, signature
     * and client id.
     */
    public static final String MM_EXT_MARKETTYPE = "ext_marketType";
    public static final String MM_EXT_MIMARKET_EXTERNAL_URL = "ext_mimarket_external_url";
    public static final String MM_EXT_APKCHANNEL = "ext_apkChannel";
    public static final String MM_MARKET_DATA = "market_data";
    public static final String MM_NONCE = "nonce";
    public static final String MM_APPSIGNATURE = "appSignature";
    public static final String MM_APPCLIENTID = "appClientId";
    /**
     * Event names for logging; the two fail names end with an underscore, unlike the success
     * names.
     */
    public static final String LOG_DOWNLOAD_FAILED_ON = "download_failed_on";
    public static final String LOG_INSTALL_FAILED_ON = "install_failed_on";
    public static final String LOG_DOWNLOAD_FAIL = "download_fail_";
    public static final String LOG_DOWNLOAD_SUCCESS = "download_success";
    public static final String LOG_DOWNLOAD_INSTALL = "download_install";
    public static final String LOG_INSTALL_FAIL = "install_fail_";
    public static final String LOG_INSTALL_SUCCESS = "install_success";
    public static final String LOG_ISAPPATFOREGROUND = "isAppAtForeground";
    public static final String LOG_REQUEST_DOWNLOAD = "request_download";

    /**
     * Extra keys carrying an error code and a failure reason.
     */
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_FAIL_REASON = "reason";

    public static final int MARKET_CODE_BIND_SERVICE = 1914291;

    // Deeplink相关字段
    public static final String XIAOMI_MARKET_SCHEME = "market://details/detailmini?";
    /**
     * Query field names for the deeplink built on XIAOMI_MARKET_SCHEME.
     */
    public static final String APPID = "appId";
    public static final String PROGRESS = "progress";
    public static final String REF = "ref";
    public static final String PACKAGENAME = "packageName";
    public static final String SENDERPACKAGENAME = "senderPackageName";
    public static final String MARKETTYPE = "marketType";

    /**
     * Extra keys for a status value and extra query parameters.
     */
    public static final String EXTRA_STATE = "status";
    public static final String EXTRA_QUERY_PARAMS = "extra_query_params";

    /**
     * The first action is the platform download-complete broadcast; the rest name market services
     * and download, install, cancel, resume and pause broadcasts.
     */
    public static final String ACTION_MARKET_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String ACTION_MARKET_DOWNLOAD = "com.xiaomi.market.service.AppDownloadInstallService";
    public static final String ACTION_MARKET_APPDOWNLOADSERVICE = "com.xiaomi.market.service.AppDownloadService";
    public static final String ACTION_MARKET_CANCEL = "com.xiaomi.market.DOWNLOAD_CANCEL";
    public static final String ACTION_MARKET_INSTALL_RESULT = "com.xiaomi.market.DOWNLOAD_INSTALL_RESULT";
    public static final String ACTION_MARKET_RESUME = "com.xiaomi.market.DOWNLOAD_RESUME";
    public static final String ACTION_MARKET_PAUSE = "com.xiaomi.market.DOWNLOAD_PAUSE";

    public static final int MARKET_CODE_SDK = 1914651;
    /**
     * Error code for the market itself, in a range apart from the download and install codes
     * below.
     */
    public static final int MIMARKET_ERROR = -201;/*app market error*/
    /**
     * Shares the value -3 with CODE_INSTALL_FAIL, so an int holding -3 can only be read by where
     * it came from.
     */
    public static final int PROGRESS_STATUS_PAUSED = -3;//暂停
    /**
     * Zero is unknown; values below zero cover refusals, failures and an app that already exists
     * or is already new; values 1 to 4 follow a download from request to install success, and 5
     * marks a download in progress.
     */
    public static final int CODE_UNKNOW = 0;
    public static final int CODE_EXISTS = -1;/*already exists*/
    public static final int CODE_DOWNLOAD_FAIL = -2;/*下载失败*/
    public static final int CODE_INSTALL_FAIL = -3;/*安装失败*/
    public static final int CODE_DENIED = -4;
    public static final int CODE_ALREADY_NEW = -5;
    public static final int CODE_CTA_REFUSE = -6;/*用户拒绝了cta*/
    public static final int CODE_CANCEL_DOWNLOAD = -8;/*已经添加下载，用户取消下载*/
    /**
     * Missing service and missing apk path sit in their own -100 range.
     */
    public static final int CODE_NO_SERVICE = -101;/*无service*/
    public static final int CODE_NO_APK_PATH = -102;/*Apk文件为空*/
    public static final int CODE_DOWNLOAD_START = 1;/*请求下载状态*/
    public static final int CODE_DOWNLOAD_SUCCESS = 2;/*下载成功*/
    public static final int CODE_INSTALL_START = 3;/*请求安装成功*/
    public static final int CODE_INSTALL_SUCCESS = 4;/*安装成功*/
    public static final int CODE_DOWNLOADING = 5;/*正在下载中*/

    private static final String COM_MIUI_VIDEO = "com.pritenor.video";


    /**
     * Appends &key=value with only the value URL-encoded as UTF-8 form data, so a space becomes +:
     * key appId with value "a b" adds &appId=a+b. The same builder is returned for chaining; a
     * null builder comes back as null, and nothing is appended when TxtUtils.isEmptyOR reports the
     * key or value empty. Every Java platform supports UTF-8, so the catch is not expected to run.
     */
    public static StringBuilder getMarketEncodeValue(StringBuilder builder, String encodeKey, String encodeValue) {
        if (builder == null || TxtUtils.isEmptyOR(encodeKey, encodeValue)) {
            return builder;
        }
        try {
            builder.append("&").append(encodeKey).append("=").append(URLEncoder.encode(encodeValue, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder;
    }
}
