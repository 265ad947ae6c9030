/*
 * Sends analytics events through a OneTrack instance and the Analytics tracker library, optionally
 * after adding device, app and user fields to the event map. Every track method first checks
 * XiaomiStatistics.initialed, which UIStatistics.init sets just after calling initOneTrack, so
 * sOneTrack is created before those paths reach track or trackPluginEvent. Most entry points log
 * their input, tag the caller's own map under tracker_name with a tracker constant from
 * AppMagicConfig, and forward it as the fast_webapi_log event or as a plugin event. Each public or
 * package method wraps its work in a catch of Throwable, so a failed report is printed and never
 * thrown to the caller.
 */
package com.pritenor.video.common.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.stat.NetAvailableEvent;

import java.util.HashMap;
import java.util.Map;

public class TrackerUtils {
    private static final String TAG = "TrackerUtils";
    private static final String TRACKER_NAME = "tracker_name";
    /**
     * Stays null until initOneTrack runs. It is volatile so that an instance created on one thread
     * is seen by track calls made on other threads.
     */
    private static volatile OneTrack sOneTrack;

    /**
     * Mutates the caller's map: the common fields from addCommonParam and tracker_name stay in it
     * after the call. For example, a map holding only {"a":"1"} leaves with "a", the common fields
     * and tracker_name, and all of it is sent under fast_webapi_log.
     */
    public static void trackBusiness(Map<String, Object> map) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            Context context = FrameworkApplication.getAppContext();
            addCommonParam(context, map);

            // the session token must not end up in the log
            Map<String, Object> loggedMap = new HashMap<>(map);
            if (loggedMap.containsKey("_session")) {
                loggedMap.put("_session", "***");
            }
            LogUtils.trackerLog(TAG, "trackBusiness : map = " + GlobalGson.get().toJson(loggedMap));

            // tracker_name is added after logging, so the log line shows only the caller's fields
            // and the common fields.
            map.put(TRACKER_NAME, AppMagicConfig.TRACKER_BUSINESS);
            track(XiaomiStatistics.CAT_WEBAPI_LOG, map);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null params map is dropped silently before logging. The category and key appear only in
     * the tracker log line.
     */
    public static void trackMiDev(String cat, String key, Map<String, Object> params) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        if (null == params) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "traceMiDev : cat=" + cat + " key=" + key + " params=" + GlobalGson.get().toJson(params));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike trackBusiness, no common fields are added. cat becomes the plugin event name and key
     * the event value passed to OneTrack.trackPluginEvent.
     */
    public static void trackMiDevNew(String cat, String key, Map<String, Object> params) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        if (null == params) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "traceMiDevNew : cat=" + cat + " key=" + key + " params=" + GlobalGson.get().toJson(params));
            params.put(TRACKER_NAME, AppMagicConfig.TRACKER_MIDEV);
            trackPluginEvent(cat, key, params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void trackMiDevNetEvent(String flag, int responseCode, int statusCode, String exception, int resultType, long requestStartTime, int retryCount) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "trackMiDevNetEvent : flag=" + flag + " responseCode=" + responseCode + " statusCode=" + statusCode + " exception=" + exception + " resultType=" + resultType + " requestStartTime=" + requestStartTime + " retryCount=" + retryCount);
            new NetAvailableEvent.Builder()
                    .flag(flag)
                    .responseCode(responseCode)
                    .statusCode(statusCode)
                    .exception(exception)
                    .resultType(resultType)
                    .requestStartTime(requestStartTime)
                    .retryCount(retryCount);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * No common fields are added, and the caller's map gains tracker_name. A null map fails at the
     * put below, and the catch swallows the error.
     */
    public static void trackMiCloud(Map<String, Object> map) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "trackMiCloud : map = " + GlobalGson.get().toJson(map));
            map.put(TRACKER_NAME, AppMagicConfig.TRACKER_CLOUD);
            track(XiaomiStatistics.CAT_WEBAPI_LOG, map);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same path as trackMiCloud, but the map is tagged with the polling tracker constant instead.
     */
    public static void trackMiCloudPolling(Map<String, Object> map) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "trackMiCloudPolling : map = " + GlobalGson.get().toJson(map));
            map.put(TRACKER_NAME, AppMagicConfig.TRACKER_CLOUD_POLLING);
            track(XiaomiStatistics.CAT_WEBAPI_LOG, map);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reports twice: the AdAction goes to the Analytics tracker named TRACKER_ADLOG, then params
     * go to OneTrack as fast_webapi_log. Both steps share one try, so if the Analytics call
     * throws, the OneTrack event is skipped. adAction is used only in the log line.
     */
    static void trackAdLog(String adAction, AdAction action, Map<String, Object> params) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "trackAdLog : " + adAction + " params=" + GlobalGson.get().toJson(params));
            Context context = FrameworkApplication.getAppContext();
            Analytics analytics = Analytics.getInstance(context);
            Tracker tracker = analytics.getTracker(AppMagicConfig.TRACKER_ADLOG);
            tracker.track(action);

            params.put(TRACKER_NAME, AppMagicConfig.TRACKER_ADLOG);
            track(XiaomiStatistics.CAT_WEBAPI_LOG, params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same two-step path as trackAdLog, but through the TRACKER_ADEVENT tracker and tag.
     */
    static void trackAdEvent(String adAction, AdAction action, Map<String, Object> params) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        try {
            LogUtils.trackerLog(TAG, "trackAdEvent : " + adAction + " params=" + GlobalGson.get().toJson(params));
            Context context = FrameworkApplication.getAppContext();
            Analytics analytics = Analytics.getInstance(context);
            Tracker tracker = analytics.getTracker(AppMagicConfig.TRACKER_ADEVENT);
            tracker.track(action);

            params.put(TRACKER_NAME, AppMagicConfig.TRACKER_ADEVENT);
            track(XiaomiStatistics.CAT_WEBAPI_LOG, params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static Tracker getTracker(Context context, String trackerName) {
        return Analytics.getInstance(context).getTracker(trackerName);
    }

    /**
     * Overwrites any caller keys with the same names. The MD5-hashed MAC and Android ID are added
     * only when isForMiUi is set, while the raw Android ID is put under _android in every case.
     */
    private static void addCommonParam(Context context, Map<String, Object> param) {
        if (AppMagicConfig.isForMiUi) {
            param.put("_cam", NetParaUtils.getMD5(NetParaUtils.getMacAddress(context)));
            param.put("_diordna", NetParaUtils.getMD5(NetParaUtils.getAndroidId(context)));
        }

        param.put("_res", NetParaUtils.getResolution(context));
        param.put("_andver", String.valueOf(Build.VERSION.SDK_INT));
        // If the package lookup fails, versionName stays "", so _ver is always present, even when
        // it is empty.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        param.put("_ver", versionName);
        param.put("_appver", String.valueOf(AppConfig.VersionCode));
        param.put("_miui", MiuiUtils.getMIUIVersion());
        param.put("_version", MiuiUtils.getMIUIVersionType());
        param.put("_devtype", String.valueOf(1));
        param.put("_eid", FrameworkPreference.getInstance().getAbTestEid());
        param.put("_nettype", String.valueOf(NetParaUtils.getNetworkType(context)));
        param.put("_eset", VideoDataORM.getSettingStringValue(context, "eset", ""));
        param.put("is_premium", NewBossManager.getInstance().isVipUser() ? "1" : "0"); // 1是会员  0是非会员

        // _session is added only when a non-empty session is saved, so its presence varies between
        // events.
        if (!TxtUtils.isEmpty(UserManager.getInstance().getSavedSession()))
            param.put("_session", UserManager.getInstance().getSavedSession());

        param.put("_user_id", UserManager.getInstance().getUserId(context));
        param.put("_miuiver", Build.VERSION.INCREMENTAL);
        param.put("_andid", DeviceUtils.getInstance().getAndId(context));
        param.put("_oaid", DeviceUtils.getInstance().getOAID(context));
        param.put("_vaid", DeviceUtils.getInstance().getVAID(context));
        param.put("_aaid", DeviceUtils.getInstance().getAAID(context));
        param.put("_android", NetParaUtils.getAndroidId(context));
        param.put("_ref2", PageUtils.getInstance().getCurrentAppRef2());
        param.put("_width", String.valueOf(DeviceUtils.getInstance().getRealScreenWidthPixels()));
        param.put("_height", String.valueOf(DeviceUtils.getInstance().getRealScreenHeightPixels()));
        param.put("_noimei", MiuiUtils.getRrestrictImei());
        param.put("_androidver", Build.VERSION.RELEASE);
        // Encodes the flag as "2" for local and "1" otherwise, rather than as a boolean.
        param.put("_is_local", PageUtils.getInstance().isLocal() ? "2" : "1");
    }

    /**
     * Each call builds a new OneTrack instance and replaces sOneTrack. The channel is fixed to
     * "xiaomi" whatever AppConfig.getChannel returns, and debug mode is turned off after creation.
     */
    static void initOneTrack(Context context){
        Configuration configuration = new Configuration.Builder()
                .setAppId(AppMagicConfig.AppID)
                .setChannel("xiaomi")
                .setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnable(true)
                .build();
        sOneTrack = OneTrack.createInstance(context, configuration);

        OneTrack.setDebugMode(false);
    }

    /**
     * Fails with a NullPointerException if initOneTrack has not run. Every caller sits inside a
     * catch of Throwable.
     */
    private static void track(String eventName, Map<String, Object> params) {
        sOneTrack.track(eventName, params);
    }

    private static void trackPluginEvent(String eventName, String eventValue, Map<String, Object> params) {
        sOneTrack.trackPluginEvent(eventName, eventValue, params);
    }

}
