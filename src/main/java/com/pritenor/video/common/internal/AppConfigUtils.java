/*
 * Static helpers that copy optional constants from a given build config class into
 * AppMagicConfig's static fields by reflection. Each one reads public static fields by name. A
 * missing field or a non-string value is caught and printed, which leaves the AppMagicConfig
 * defaults in place. Most of them skip empty values.
 */
package com.pritenor.video.common.internal;

import com.pritenor.video.framework.utils.TxtUtils;

import java.lang.reflect.Field;

public class AppConfigUtils {

    private static final String TAG = "AppConfigUtils";

    /**
     * Keeps the WeChat default when Wx_AppId is empty.
     */
    public static void initWxInfo(Class<?> classz) {
        try {
            Field wxAppID = classz.getField("Wx_AppId");
            String wxAppIdStr = (String) wxAppID.get(classz);
            if (!TxtUtils.isEmpty(wxAppIdStr)) {
                AppMagicConfig.Wx_AppID = wxAppIdStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three fields are looked up before any is assigned, so one missing field leaves all three
     * untouched. Values are copied with no empty check.
     */
    public static void initNetWorkInfo(Class<?> classz) {
        try {
            Field host = classz.getField("Host");
            Field schema = classz.getField("Schema");
            Field api = classz.getField("Api");
            AppMagicConfig.FORMAL_HOST = (String) host.get(classz);
            AppMagicConfig.FORMAL_SCHEMA = (String) schema.get(classz);
            AppMagicConfig.API = (String) api.get(classz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless platform matches "xiaomi". Both fields must exist, but an empty id or an
     * empty key is skipped on its own.
     */
    public static void initMiInfo(Class<?> classz, String platform) {
        try {
            if (TxtUtils.equals(platform, AppConfig.CHANNEL_XIAOMI)) {
                Field appId = classz.getField("AppId");
                Field appKey = classz.getField("AppKey");
                String appIdStr = (String) appId.get(classz);
                String appKeyStr = (String) appKey.get(classz);
                if (!TxtUtils.isEmpty(appIdStr)) {
                    AppMagicConfig.AppID = appIdStr;
                }
                if (!TxtUtils.isEmpty(appKeyStr)) {
                    AppMagicConfig.AppKey = appKeyStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initLinkScheme(Class<?> classz) {
        try {
            Field scheme = classz.getField("LinkScheme");
            String schemeStr = (String) scheme.get(classz);
            if (!TxtUtils.isEmpty(schemeStr)) {
                AppMagicConfig.Link_Scheme = schemeStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty key replaces the tracker prefix and rebuilds every tracker name through
     * initTrackInfo.
     */
    public static void initTrackerConfigKey(Class<?> classz) {
        try {
            Field trackerConfigKey = classz.getField("Bi_ConfigKey");
            String configKey = (String) trackerConfigKey.get(classz);
            if (!TxtUtils.isEmpty(configKey)) {
                AppMagicConfig.initTrackInfo(configKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
