/*
 * Holds app-wide settings: the distribution channel, the app type (formal, alpha or alpha_debug),
 * the version name and code, the application id, and whether the online server feature is on. init
 * stores the context and runs the setup steps in a fixed order. Most of these steps read public
 * constants by reflection from the app's BuildConfig class, or read stored values through
 * VideoDataORM. The static accessors reach the instance through SingletonManager, not through
 * this. The context is static and only init sets it, so the setters that write settings depend on
 * init having run first.
 */
package com.pritenor.video.common.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.unline.OnlineServerStatisticsUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.miui.os.BuildV9;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class AppConfig implements SingletonClass {

    private static final String TAG = "AppConfig";

    public static final String APP_TYPE_ALPHA = "alpha";
    public static final String APP_TYPE_FORMAL = "formal";
    public static final String APP_TYPE_ALPHA_DEBUG = "alpha_debug";

    /**
     * Fixed at class load: true only when the CM customization flag is set and one of the three
     * device flags holds.
     */
    public static final boolean IS_CMCC_BUILD = BuildV9.IS_CM_CUSTOMIZATION && (BuildV9.IS_C1 || BuildV9.IS_A4 || BuildV9.IS_D1);

    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_ROM = "miphone";
    /**
     * checkAppVersion parses these as the forced last two digits of the version code: 90 for
     * formal builds and 0 for alpha ones.
     */
    public static final String VERSION_POSTFIX_STABLE = "90";
    public static final String VERSION_POSTFIX_ALPHA = "00";

    public static boolean IS_MIUI_SYSTEM = true;

    public static String VersionName = "0";

    public static int VersionCode = 0;

    private String mAppChannel = CHANNEL_ROM;

    private String mAppType = "";

    public boolean iSOnlineServerForceOn;

    private boolean isUserOpenedOnlineServer;

    /**
     * While this is false, the next isUserOpenedOnlineServer call reloads the switch from
     * settings, so passing false to setValidOnlineServerState forces that reload.
     */
    private boolean validOnlineServerState;

    /**
     * Static and set only by initCMCCVersion; it lets CMCC builds on the ROM channel count as
     * online-enabled.
     */
    private static boolean sEnabledOnCMCCVersion = false;

    private static Context mContext;

    public void setValidOnlineServerState(boolean isValidOnlineState) {
        validOnlineServerState = isValidOnlineState;
    }

    /**
     * Checks in order: the user switch; then, on MIUI, any non-CMCC build or a CMCC build in a
     * non-ROM channel; then a CMCC build already unlocked. For example, a CMCC build on channel
     * "miphone" with the switch off and no unlock returns false. Off MIUI, only the switch counts.
     */
    public boolean isOnlineEnabled() {
        if (isUserOpenedOnlineServer()) {
            return true;
        }
        if (IS_MIUI_SYSTEM) {
            if (!IS_CMCC_BUILD || (IS_CMCC_BUILD && isUnVersion())) {
                return true;
            }

            if (IS_CMCC_BUILD && sEnabledOnCMCCVersion) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnVersion() {
        return !CHANNEL_ROM.equalsIgnoreCase(getChannel());
    }

    public static String getChannel() {
        return SingletonManager.get(AppConfig.class).mAppChannel;
    }


    public static boolean isAlphaMode() {
        return APP_TYPE_ALPHA.equals(SingletonManager.get(AppConfig.class).mAppType);
    }

    public static boolean isDebugMode() {
        return APP_TYPE_ALPHA_DEBUG.equals(SingletonManager.get(AppConfig.class).mAppType);
    }

    public void setAppType(String appType) {
        // Only persists the type; mAppType changes when checkAppVersion reads the setting again
        // during init.
        VideoDataORM.addSettingSync(mContext, "key_application_type", appType);
    }

    public static String APPLICATION_ID = null;

    public String getApplicationId() {
        return null;
    }

    static {
        // Runs at class load, before init can set mContext, so a failed reflection falls back to
        // the fixed package name string.
        try {
            Class classz = Class.forName("com.pritenor.video.BuildConfig");
            APPLICATION_ID = (String) classz.getField("APPLICATION_ID").get(classz);
        } catch (Exception e) {
            e.printStackTrace();
            if (mContext != null) {
                APPLICATION_ID = mContext.getPackageName();
            } else {
                APPLICATION_ID = "com.pritenor.video";
            }
        }
    }

    private void setUserOpenOnlineServer(boolean turnOn) {
        Settings.setOnlineServerOn(mContext, turnOn);
    }

    public boolean isUserOpenedOnlineServer() {
        if (!validOnlineServerState) {
            initOnlineServerState();
        }
        return isUserOpenedOnlineServer;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        try {
            // Order matters: MIUI detection and initAppPlatform, which may clear
            // AppMagicConfig.isForMiUi, come before the online state is read. initCMCCVersion
            // loads that state itself and may write new settings, so initOnlineServerState runs
            // again last to cache the final stored value.
            IS_MIUI_SYSTEM = MiuiUtils.isMIUI() || MiuiUtils.isXMS();
            initAppPackageName();
            initAppChannel();
            initAppPlatform();
            initCMCCVersion();
            checkAppVersion();
            initOnlineServerState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the static block now that mContext is set, so a failed lookup falls back to the real
     * package name.
     */
    private void initAppPackageName() {
        try {
            Class classz = Class.forName("com.pritenor.video.BuildConfig");
            APPLICATION_ID = (String) classz.getField("APPLICATION_ID").get(classz);
        } catch (Exception e) {
            e.printStackTrace();
            if (mContext != null) {
                APPLICATION_ID = mContext.getPackageName();
            } else {
                APPLICATION_ID = "com.pritenor.video";
            }
        }
    }

    /**
     * Needs both flavor fields; if either is missing, the exception skips everything here. Channel
     * "third" marks the build as not for MIUI and loads the Mi, tracker, WeChat and network
     * values. The link scheme is loaded for any non-empty platform.
     */
    private void initAppPlatform() {
        try {
            Class classz = Class.forName("com.pritenor.video.BuildConfig");
            Field platformField = classz.getField("FLAVOR_platform");
            Field channelField = classz.getField("FLAVOR_channel");
            String platform = (String) platformField.get(classz);
            if (!TxtUtils.isEmpty(platform)) {
                LogUtils.trackerLog(TAG, "initAppChannel success platform = " + platform);
                if (platform.equalsIgnoreCase("miui")) {
                    iSOnlineServerForceOn = false;
                } else {
                    iSOnlineServerForceOn = false;
                }
                String channel = (String) channelField.get(classz);
                if (TxtUtils.equals(channel, "third")) {
                    AppMagicConfig.isForMiUi = false;
                    AppConfigUtils.initMiInfo(classz, platform);
                    AppConfigUtils.initTrackerConfigKey(classz);
                    AppConfigUtils.initWxInfo(classz);
                    AppConfigUtils.initNetWorkInfo(classz);
                }
                AppConfigUtils.initLinkScheme(classz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored switch defaults to off only on a CMCC build that is on MIUI and targets MIUI; in
     * every other case it defaults to on.
     */
    private void initOnlineServerState() {
        if (IS_MIUI_SYSTEM && AppMagicConfig.isForMiUi) {
            if (IS_CMCC_BUILD) {
                isUserOpenedOnlineServer = VideoDataORM.getSettingBooleanValue(mContext, "online_server_on", false);
            } else {
                isUserOpenedOnlineServer = VideoDataORM.getSettingBooleanValue(mContext, "online_server_on", true);
            }
        } else {
            isUserOpenedOnlineServer = VideoDataORM.getSettingBooleanValue(mContext, "online_server_on", true);
        }
        validOnlineServerState = true;
    }

    /**
     * Acts only on CMCC builds whose switch is off, and forces the stored switch off. Unless the
     * CMCC unlock flag is already set, it records the first launch time. Once 15 days pass with no
     * manual switch by the user, it sets the unlock flag and turns the switch on.
     */
    private void initCMCCVersion() {
        LogUtils.trackerLog(TAG, "Phone is cm? " + IS_CMCC_BUILD + " isUserOpenedOnlineServer() = " + isUserOpenedOnlineServer());
        if (!IS_CMCC_BUILD) {
            return;
        }
        if (!isUserOpenedOnlineServer()) {
            String operator = VideoDataORM.getSettingStringValue(mContext, "enable_cmcc_version", "");
            Log.d("config","operator:"+operator);
            if (TextUtils.isEmpty(operator)) {
                // IS_CMCC_BUILD is always true past the early return, so this stores "0" and the
                // unlock flag stays false on a first run.
                VideoDataORM.addSettingSync(mContext, "enable_cmcc_version", IS_CMCC_BUILD ? "0" : "1");
            } else {
                sEnabledOnCMCCVersion = VideoDataORM.getSettingBooleanValue(mContext, "enable_cmcc_version", false);
            }
            setUserOpenOnlineServer(false);
            if (!sEnabledOnCMCCVersion) {
                long cmccFirstLaunchTime = VideoDataORM.getSettingLongValue(mContext, "key_cmcc_app_first_launch_time", -1);
                long now = getRealTimeNow();
                if (cmccFirstLaunchTime < 0) {
                    // A -1 from getRealTimeNow is stored as -1, so the next launch again sees no
                    // launch time and retries.
                    VideoDataORM.addSetting(mContext, "key_cmcc_app_first_launch_time", String.valueOf(now > 0 ? now : -1));
                    setUserOpenOnlineServer(false);
                } else {
                    // A manual change by the user wins: the cached state is written back and the
                    // automatic opening is skipped.
                    boolean hasSwitch = Settings.isSwitchTheSettingsByUser(mContext, "key_server_on_modify");
                    if (hasSwitch) {
                        setUserOpenOnlineServer(isUserOpenedOnlineServer());
                        return;
                    }
                    // Fifteen days is 1,296,000,000 ms, so a first launch at T unlocks once now
                    // exceeds T + 1,296,000,000. A now of -1 never passes this test.
                    if (cmccFirstLaunchTime + TimeUnit.DAYS.toMillis(15) < now) {
                        VideoDataORM.addSettingSync(mContext, "enable_cmcc_version", "1");
                        sEnabledOnCMCCVersion = true;
                        setUserOpenOnlineServer(true);
                        Settings.setSwitchTheSettingsByUser(mContext, "key_server_on_modify", false);
                        OnlineServerStatisticsUtils.switchStateInInnernal("cm_15days_auto_open", true);
                    }
                }
            }
            LogUtils.trackerLog(TAG, "end online on cm? " + sEnabledOnCMCCVersion);
        }
    }

    private void initAppChannel() {
        try {
            Class classz = Class.forName("com.pritenor.video.BuildConfig");
            String channel = (String) classz.getField("CHANNEL").get(classz);
            if (!TxtUtils.isEmpty(channel)) {
                mAppChannel = channel;
                LogUtils.trackerLog(TAG, "initAppChannel success channel = " + mAppChannel);
            } else {
                LogUtils.d(TAG, "initAppChannel Fail reflect is empty channel = " + mAppChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "initAppChannel Fail channel = " + mAppChannel);
        }

    }

    private static final boolean IS_BEFORE_JULY = false;

    /**
     * Returns the wall-clock time in ms, or -1 when the clock is at or before the calendar cutoff
     * built below.
     */
    private long getRealTimeNow() {
        long realTimeNow = System.currentTimeMillis();
        if (IS_BEFORE_JULY) {
            realTimeNow = -1;
        } else {
            GregorianCalendar calendar = new GregorianCalendar(2017, 1, 1);
            if (realTimeNow <= calendar.getTimeInMillis()) {
                realTimeNow = -1;
            }
        }
        return realTimeNow;
    }

    private void checkAppVersion() {
        mAppType = VideoDataORM.getSettingStringValue(mContext, "key_application_type", APP_TYPE_FORMAL);
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            VersionName = packageInfo.versionName;
            VersionCode = packageInfo.versionCode;
            // If the last two digits minus the offset fall outside 0..9, the offset replaces them.
            // Formal: 123405 gives 5 - 90 < 0, so it becomes 123490, while 123495 stays as it is.
            // Alpha: 123415 gives 15 > 9, so it becomes 123400. A failed package lookup leaves
            // VersionName "0" and VersionCode 0.
            int offset = Integer.parseInt(VERSION_POSTFIX_STABLE);
            if (AppConfig.APP_TYPE_ALPHA.equals(mAppType) || AppConfig.APP_TYPE_ALPHA_DEBUG.equals(mAppType)) {
                offset = Integer.parseInt(VERSION_POSTFIX_ALPHA);
            }
            // 模拟 miui version code
            if (VersionCode % 100 - offset > 9 || VersionCode % 100 - offset < 0) {
                VersionCode = VersionCode / 100 * 100 + offset;
            }
        } catch (Exception e) {
        }
    }

}
