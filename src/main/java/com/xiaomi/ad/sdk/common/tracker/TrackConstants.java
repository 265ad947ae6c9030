/*
 * Holds the string keys and values that label tracking events and their fields, plus the names of
 * the remote config entries for common ad events and splash settings. The two getters choose
 * between a normal and a staging config name. They ask AdSdk.isUseStaging() on each call, so the
 * choice follows that flag at call time rather than at class load. The private constructor means
 * the class serves only as a holder of constants.
 */
package com.xiaomi.ad.sdk.common.tracker;

import com.xiaomi.ad.sdk.AdSdk;

public class TrackConstants {

    /**
     * Package name used by tracking, kept in one constant so every caller spells it the same way.
     */
    public static final String TRACK_PACKAGE = "com.miui.systemAdSolution";

    public static final String AD_SPLASH_CATEGORY = "splashAd";

    // Split event for download and install
    public static final String EVENT_DOWNLOAD_INSTALL_SUCCESS = "DOWNLOAD_INSTALL_success";
    public static final String EVENT_DOWNLOAD_INSTALL_FAIL = "DOWNLOAD_INSTALL_fail";
    public static final String EVENT_DOWNLOAD_INSTALL_CANCEL = "DOWNLOAD_INSTALL_cancel";
    public static final String EVENT_DOWNLOAD_INSTALL_DENIED = "DOWNLOAD_INSTALL_denied";
    public static final String EVENT_DOWNLOAD_INSTALL_EXIST = "DOWNLOAD_INSTALL_exist";
    public static final String EVENT_DOWNLOAD_INSTALL_START = "DOWNLOAD_INSTALL_start";
    public static final String EVENT_DOWNLOAD_INSTALL_SOURCE_MARKET = "DOWNLOAD_INSTALL_source_market";
    public static final String EVENT_DOWNLOAD_INSTALL_SOURCE_NATIVE = "DOWNLOAD_INSTALL_source_native";

    // Track Event
    public static final String VALUE_DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    public static final String VALUE_DOWNLOAD_FAIL = "DOWNLOAD_FAIL";
    public static final String VALUE_CACHE_AD_DELETE = "CACHE_AD_DELETE";

    // Key for tracks
    public static final String KEY_TRACK_NET_TYPE = "n";
    /**
     * Payload field keys are one or two letters long, so changing a value changes the field name
     * written into every payload that uses it.
     */
    public static final String KEY_TRACK_TRIGGER = "ti";
    public static final String KEY_TRACK_AD_EVENT = "e";
    public static final String KEY_TRACK_PKG = "pn";
    public static final String KEY_TRACK_AD_ID = "ai";
    public static final String KEY_TRACK_VERSION = "v";
    public static final String KEY_TRACK_EXPERIMENT = "ei";
    public static final String KEY_TRACK_AD_INFO_PASSBACK = "ex";

    /**
     * KEY_BIZ is the field name and BIZ_MSA_SPLASH is a value placed under it.
     */
    public static final String KEY_BIZ = "biz";
    public static final String BIZ_MSA_SPLASH = "msa";

    public static final String KEY_AAID = "aaid";
    public static final String KEY_PACKAGE = "pkg";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_MSA_VERSION = "ver";

    public static final String KEY_CONTEXT = "ctx";
    public static final String KEY_BUSINESS_NAME = "aKey";
    /**
     * KEY_EVENT_TIME ("t") and KEY_TIMESTAMP ("ts") are distinct keys, so mixing them up writes
     * the time under the wrong field.
     */
    public static final String KEY_EVENT_TIME = "t";
    public static final String KEY_TEMPLATE_ID = "tp";
    public static final String KEY_TIMESTAMP = "ts";
    public static final String KEY_LATENCY = "lat";

    public static final String KEY_APP_VERSION_CODE = "avc";
    public static final String KEY_APP_VERSION_NAME = "avn";
    public static final String KEY_APP_INSTALL_TIME = "it";
    public static final String KEY_APP_LAST_USED_TIME = "ut";

    public static final String KEY_AD_ID = "adId";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TAG_ID = "tagId";
    public static final String KEY_MESSAGE = "msg";

    // Interaction data
    public static final String KEY_DOWN_X = "downX";
    public static final String KEY_DOWN_Y = "downY";
    public static final String KEY_UP_X = "upX";
    public static final String KEY_UP_Y = "upY";

    // Download Info
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_DOWNLOAD_SOURCE = "downloadSource";
    public static final String KEY_DOWNLOAD_ELAPSED_TIME = "elapsed";

    public static final String KEY_IS_MIMO_PACKAGE = "isMimoPackage";
    public static final String KEY_URL = "url";
    public static final String KEY_SHARE_DES = "shareDescription";

    // platform
    public static final String KEY_PLATFORM = "pf";
    /**
     * Value written under KEY_PLATFORM.
     */
    public static final String VALUE_PLATFORM_XIAOMI = "m";

    /**
     * Normal and staging names for the common-events and splash config entries. Read them through
     * getAdCommonConfigKey and getSplashConfigKey so that the staging flag is honoured.
     */
    public static final String AD_COMMON_CONFIG_KEY = "systemadsolution_commonadevents";
    public static final String AD_COMMON_CONFIG_STAGING_KEY = "systemadsolution_commonadeventsstaging";
    public static final String AD_SPLASH_CONFIG_KEY = "systemadsolution_splash";
    public static final String AD_SPLASH_CONFIG_STAGING_KEY = "systemadsolution_splashstaging";

    /**
     * Returns AD_SPLASH_CONFIG_STAGING_KEY when AdSdk.isUseStaging() is true and
     * AD_SPLASH_CONFIG_KEY otherwise; with staging off, for example, it yields the name without
     * the staging suffix.
     */
    public static String getSplashConfigKey() {
        return AdSdk.isUseStaging() ? AD_SPLASH_CONFIG_STAGING_KEY : AD_SPLASH_CONFIG_KEY;
    }

    /**
     * Uses the same staging switch as getSplashConfigKey, applied to the common ad events config
     * name.
     */
    public static String getAdCommonConfigKey() {
        return AdSdk.isUseStaging() ? AD_COMMON_CONFIG_STAGING_KEY : AD_COMMON_CONFIG_KEY;
    }

    private TrackConstants() {
    }
}
