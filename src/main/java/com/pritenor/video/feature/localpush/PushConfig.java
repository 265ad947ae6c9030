/*
 * Decides whether local push may fire now. Static checks read the cached server config from
 * LocalPushDataManager and flags from VPreference. They test whether the current time falls inside
 * today's allowed region, whether enough hours have passed since the user last closed a
 * notification, which period the periodic worker uses, and whether the worker's last run is stale.
 * When isRequestNewUserNotice is true, the active-notice config is used; otherwise the
 * normal-notice config is. A version code stored when the periodic task starts lets
 * isVersionChange spot an app upgrade. The instance side wraps the PushSwitch singleton.
 */
package com.pritenor.video.feature.localpush;

import com.pritenor.video.VPreference;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.entity.PushCommonEntity;
import com.pritenor.video.core.entity.localpush.AllowTimeRegionEntity;
import com.pritenor.video.core.entity.localpush.ConfigEntity;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.feature.localpush.notification.LocalNotificationManager;
import com.pritenor.video.framework.log.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class PushConfig {

    private static final String TAG = "PushConfig";

    /**
     * 是否新老用户版本变更
     */
    public static boolean isVersionChange() {
        // Returns -1 when no version code has been stored yet. For example, stored 120 with a
        // current 121 gives true, stored -1 gives false, and stored 121 gives false.
        int pushCode = getPushVersionCode();
        SingletonManager.get(AppConfig.class);
        int versionCode = AppConfig.VersionCode;
        LogUtils.d(TAG, "isVersionChange() called versionCode=" + versionCode + " pushCode=" + pushCode);
        // A version code of 0 means AppConfig is not ready yet, so no change is reported.
        if (versionCode == 0) {
            LogUtils.w(TAG, "isVersionChange() versionCode not init");
            return false;
        }

        if (pushCode < 0) {
            return false; // 首次安装 不算版本变更
        }

        if (versionCode != pushCode) {
            return true; // 版本变更
        }
        return false;
    }

    public static boolean checkFetched() {
        return VPreference.getInstance().isLocalPushFetched();
    }

    public static boolean isWhitePermission() {
        // Defaults to false. While true, isInLegalTime returns true and skips both the window
        // check and the close-time check.
        boolean b = VPreference.getInstance().getBooleanValue("KEY_LOCAL_PUSH_PRE_IS_WHITE_PERMISSION", false);
        LogUtils.i(TAG, "isWhitePermission() called " + b);
        return b;
    }

    public static void setWhitePermission(boolean b) {
        LogUtils.i(TAG, "setWhitePermission() called with: b = [" + b + "]");
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_IS_WHITE_PERMISSION", b);
    }

    /**
     * Returns true only when the time is inside the allowed region and strictly past the close
     * cooldown, unless the whitelist flag short-circuits both.
     */
    public static boolean isInLegalTime() {

        if (isWhitePermission()) {
            return true;
        }
        long currentTime = new Date().getTime();
        boolean inLegalTimeZone = isInLegalTimeZone(currentTime);
        LogUtils.d(TAG, " isInLegalTime: isInLegalTimeZone=" + inLegalTimeZone);
        if (!inLegalTimeZone) {
            return false;
        } else {

            boolean inLegalCloseTime = isInLegalCloseTime(currentTime);
            LogUtils.d(TAG, " isInLegalTime: inLegalCloseTime=" + inLegalCloseTime);
            if (!inLegalCloseTime) {
                return false;
            } else {
                return true;
            }
        }

    }

    public static boolean isInLegalTimeZone(long currentTime) {
        // The midnight is taken from the current day, not from the day of currentTime, and its
        // millisecond field is left as it was.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long zoneTime = calendar.getTime().getTime();
        long fromTime, endTime, currentTimeZoneTime;
        currentTimeZoneTime = currentTime - zoneTime;

        LocalPushEntity cacheLocalPushEntity = LocalPushDataManager.getInstance().getLocalPushEntity();
        // With no cached config or no allowed region, the answer is false, so nothing counts as
        // legal until the config is fetched.
        if (cacheLocalPushEntity == null) {
            LogUtils.d(TAG, " isInLegalTime: cacheLocalPushEntity null");
            return false;
        } else {

            AllowTimeRegionEntity allowTimeRegion = cacheLocalPushEntity.getAllowTimeRegion();
            if (allowTimeRegion == null) {
                return false;
            }
            // The region fields are minutes after midnight, converted to ms. For example, 480 and
            // 1320 give 28,800,000 and 79,200,000, and 21:30 is 77,400,000, so it passes.
            fromTime = allowTimeRegion.fromTime * 60 * 1000L;
            endTime = allowTimeRegion.endTime * 60 * 1000L;
            LogUtils.d(TAG, " isInLegalTime: fromTime=" + timeDurationToString(fromTime) + " currentTime=" + timeDurationToString(currentTimeZoneTime) + " endTime=" + timeDurationToString(endTime));


        }
        // The window is half-open: a time exactly at fromTime passes, and a time exactly at
        // endTime fails.
        if (currentTimeZoneTime < fromTime) {
            return false;
        } else if (currentTimeZoneTime < endTime) {
            return true;
        } else {
            return false;
        }

    }

    private static boolean isInLegalCloseTime(long currentTime) {
        long lastCloseTime = LocalNotificationManager.getInstance().getLastUserCloseTime();
        LocalPushEntity localPushEntity = LocalPushDataManager.getInstance().getLocalPushEntity();
        // The cooldown in hours. It is replaced by the chosen notice's frequencyTimeAfterClose
        // when present, and a configured 0 falls back to 6.
        long frequencyTimeLimit = 6L; // default 6h

        if (LocalPushDataManager.getInstance().isRequestNewUserNotice()) {
            if (localPushEntity != null) {
                PushCommonEntity activePush = localPushEntity.getActiveNotice();
                if (activePush != null) {

                    ConfigEntity configEntity = activePush.getConfig();
                    if (configEntity != null) {
                        int frequencyTimeAfterClose = configEntity.getFrequencyTimeAfterClose();


                        frequencyTimeLimit = frequencyTimeAfterClose == 0 ? 6 : frequencyTimeAfterClose; // default 6h

                    }
                }
            }


        } else {
            if (localPushEntity != null) {
                PushCommonEntity normalNotice = localPushEntity.getNormalNotice();
                if (normalNotice != null) {

                    ConfigEntity configEntity = normalNotice.getConfig();
                    if (configEntity != null) {
                        int frequencyTimeAfterClose = configEntity.getFrequencyTimeAfterClose();


                        frequencyTimeLimit = frequencyTimeAfterClose == 0 ? 6 : frequencyTimeAfterClose; // default 6h

                    }
                }
            }
        }


        long startCloseTime = lastCloseTime;
        // frequencyTimeLimit is a long, so the product stays in long math: 6 hours is 21,600,000
        // ms. A close at 10:00 then blocks until just after 16:00.
        long endCloseTime = startCloseTime + frequencyTimeLimit * 1000 * 60 * 60;
        LogUtils.d(TAG, "isInLegalCloseTime: lastUserCloseTime=" + timeDurationToString(startCloseTime) +
                " currentTime=" + timeDurationToString(currentTime) +
                " endCloseEnd=" + timeDurationToString(endCloseTime));
        // A strict comparison, so the exact moment the cooldown ends still counts as blocked.
        if (currentTime > endCloseTime) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Formats as h:m:s with no zero padding and no wrap at 24 hours. For example, 3,723,000 ms
     * gives "1:2:3", and an epoch timestamp prints as total hours since the epoch.
     */
    public static String timeDurationToString(long millis) {
        long second = (millis / 1000);
        long s = second % 60;
        long m = second / 60;

        long h = m / 60;
        m = m % 60;

        return h + ":" + m + ":" + s;
    }


    PushSwitch mPushSwitch;

    public PushConfig() {
        mPushSwitch = PushSwitch.getInstance();
    }

    /**
     * 是否允许拉起本地push
     *
     * @return true 允许push false 不允许push
     */
    public boolean isPushEnabled() {
        // Each &= still calls its right-hand side, so all three switches are read and logged even
        // after ret turns false.
        boolean ret = mPushSwitch.isPushSeverSwitch();
        LogUtils.d(TAG, "isPushEnabled: ret=" + ret);
        ret &= mPushSwitch.isPushUserSwitch();
        LogUtils.d(TAG, "isPushEnabled: & 本地用户开关 ret=" + ret);
        ret &= mPushSwitch.isMiPushSwitchOpen();
        LogUtils.d(TAG, "isPushEnabled: & 米push总开关 ret=" + ret);
        return ret;
    }

    /**
     * Falls back to REPEAT_INTERVAL (15) when the entity, the chosen notice or its config is
     * missing, or when intervalTime is 0. Any other value, including a negative one, is returned
     * as is.
     */
    public static long getPeriodMinus() {//mins

        LocalPushEntity entity = LocalPushDataManager.getInstance().getLocalPushEntity();
        if (entity == null) {
            return LocalPushWorkManager.REPEAT_INTERVAL;
        }

        PushCommonEntity activatePush;
        if (LocalPushDataManager.getInstance().isRequestNewUserNotice()) {
            activatePush = entity.getActiveNotice();

        } else {

            activatePush = entity.getNormalNotice();
        }

        if (activatePush == null) {
            return LocalPushWorkManager.REPEAT_INTERVAL;
        }
        ConfigEntity configEntity = activatePush.getConfig();
        if (configEntity == null) {
            return LocalPushWorkManager.REPEAT_INTERVAL;
        }
        int intervalTime = configEntity.getIntervalTime();
        if (intervalTime == 0) {
            return LocalPushWorkManager.REPEAT_INTERVAL;
        }

        return intervalTime;
    }

    public static void setFetched() {
        VPreference.getInstance().setLocalPushFetched(true);
    }

    public static boolean checkExpired() {
        // The duration is the time since CirclePeriodWorker last recorded a run.
        long lastWorkTime = CirclePeriodWorker.getLastWorkTime();
        long duration = System.currentTimeMillis() - lastWorkTime;
        LogUtils.i(TAG, " checkExpired: duration=" + duration);
        long periodMinus = PushConfig.getPeriodMinus();
        // The threshold is min(6 h, period × 5 minutes). For example, a period of 15 gives
        // 4,500,000 ms, so 75 idle minutes count as expired, while a period of 120 gives
        // 36,000,000 ms, capped to 21,600,000.
        long expiredTime = 6 * 60 * 60 * 1000;
        if (periodMinus > 0) {
            long mills = periodMinus * 5 * 60 * 1000;
            expiredTime = Math.min(expiredTime, mills);
        }


        if (duration > expiredTime) {
            return true;
        }
        return false;
    }

    public PushSwitch getPushSwitch() {
        return mPushSwitch;
    }


    /**
     * The -1 default marks a first install, which isVersionChange does not treat as an upgrade.
     */
    private static int getPushVersionCode() {
        return VPreference.getInstance().getIntValue("KEY_LOCAL_PUSH_PRE_VERSION_CODE", -1);
    }

    public static void setPushVersionCode() {
        SingletonManager.get(AppConfig.class);
        int versionCode = AppConfig.VersionCode;
        LogUtils.d(TAG, "setPushVersionCode() called versionCode=" + versionCode);
        // Skips the write while AppConfig still reports 0, so an uninitialised value never
        // overwrites a stored code.
        if (versionCode == 0) {
            return;
        }
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_VERSION_CODE", versionCode);
    }
}
