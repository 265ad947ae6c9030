/*
 * Sets up the statistics libraries once and reports page start and end events to MiStat. init
 * configures MiStat, creates OneTrack through TrackerUtils.initOneTrack and configures Analytics,
 * then sets XiaomiStatistics.initialed, which each method here checks before doing anything. The
 * activity resume and pause methods forward to atPageResume and atPageEnd.
 */
package com.pritenor.video.common.statistics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.stat.MiStat;

public class UIStatistics {

    private static final String TAG = "UIStatistics";

    /**
     * Once initialed is true, repeat calls return at once. The flag is set only after all three
     * libraries are configured, so tracking stays off until then.
     */
    public static void init(Application application) {
        if (XiaomiStatistics.initialed) {
            return;
        }
        MiStat.initialize(application, AppMagicConfig.AppID, AppMagicConfig.AppKey, true, AppConfig.getChannel());
        MiStat.setCustomPrivacyState(true);
        MiStat.setExceptionCatcherEnabled(true);
        MiStat.setDebugModeEnabled(false);

        TrackerUtils.initOneTrack(application.getApplicationContext());

        Analytics analytics = Analytics.getInstance(application);
        analytics.setDebugOn(false);

        XiaomiStatistics.initialed = true;

        AppConfig.isUnVersion();
    }

    public static void atActivtyResume(Activity activity, String name) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        if (null == activity) {
            return;
        }

        atPageResume(activity, name);
    }

    public static void atActivtyPause(Activity activity, String name) {
        if (!XiaomiStatistics.initialed) {
            return;
        }
        atPageEnd(activity, name);
    }

    public static void atPageResume(Activity activity, String name) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        if (null == activity) {
            return;
        }

        // When name is null or empty, the activity's local class name is used. atPageEnd has no
        // such fallback and reports the name exactly as given.
        if (TextUtils.isEmpty(name)) {
            name = activity.getLocalClassName();
        }

        LogUtils.trackerLog(TAG, "page resume : " + name);
        MiStat.trackPageStart(name);
    }

    public static void atPageEnd(Activity activity, String name) {
        if (!XiaomiStatistics.initialed) {
            return;
        }

        LogUtils.trackerLog(TAG, "page end : " + name);
        MiStat.trackPageEnd(name);
    }
}
