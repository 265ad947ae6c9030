/*
 * Keeps ad pacing data. Per-day play counters and pre-roll times are stored in the "ad"
 * SharedPreferences file, and intervals between consecutive plays are kept in memory for normal
 * and inline playback. Before any counter is written, and before a read when asked, the stored
 * date is compared with today's. On a new day the whole file is cleared and the date rewritten, so
 * counts and saved pre times reset daily. The interval fields live only in static memory.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pritenor.video.framework.FrameworkApplication;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtils {

    private static final String AD_PREFERENCE = "ad";
    private static final String KEY_TODAY_TIME = "date";
    private static final String KEY_PRE_TIME = "pt";
    private static final String KEY_INLINE_PRE_TIME = "pt_in";

    static final String KEY_TV_PLAY_COUNT = "tv_play_count";
    static final String KEY_SHORT_PLAY_COUNT = "short_play_count";
    static final String KEY_LONG_PLAY_COUNT = "long_play_count";
    static final String KEY_INLINE_SHORT_PLAY_COUNT = "inline_short_play_count";

    /**
     * Maps the play type passed to addPlayCount(): 0 is short, 1 is long, 2 is TV.
     */
    private static final Map<Integer, String> prefreenceMap = new HashMap<>();

    private static long sLastPlayTime = -1;
    private static long sTimeInterval = -1;
    private static long sInlineLastPlayTime = -1;
    private static long sInlineTimeInterval = -1;

    static {
        prefreenceMap.put(0, KEY_SHORT_PLAY_COUNT);
        prefreenceMap.put(1, KEY_LONG_PLAY_COUNT);
        prefreenceMap.put(2, KEY_TV_PLAY_COUNT);
    }

    /**
     * Returns the time elapsed since startTime, capped at 5000 ms, negated on failure and
     * truncated to 100 ms. For example, 1234 ms gives 1200 on success and -1200 on failure, and
     * 7000 ms gives 5000 or -5000.
     */
    public static long getSourceLoadTime(long startTime, boolean isSuccess) {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - startTime;
        if (time > 5 * 1000) {
            return isSuccess == true ? 5 * 1000 : -5 * 1000;
        } else {
            time = isSuccess == true ? time : time * -1;
            return time / 100 * 100;
        }
    }

    static int getTodayPlayCount(String type, boolean needVerity) {
        if (needVerity) {
            verifyTimeAndClearData();
        }

        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt(type, 0);
    }

    public static void addInlinePlayCount() {
        verifyTimeAndClearData();

        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        int playCount = sp.getInt(KEY_INLINE_SHORT_PLAY_COUNT, 0);
        sp.edit().putInt(KEY_INLINE_SHORT_PLAY_COUNT, (playCount + 1)).apply();
    }

    public static void addPlayCount(int type) {
        verifyTimeAndClearData();

        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        int playCount = sp.getInt(prefreenceMap.get(type), 0);
        sp.edit().putInt(prefreenceMap.get(type), (playCount + 1)).apply();
    }

    static String getPreTime(boolean isInline) {
        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        // Returns the string "-1" when nothing has been saved for today.
        return sp.getString(isInline ? KEY_INLINE_PRE_TIME : KEY_PRE_TIME, "-1");
    }

    static void savePreTime(long time, boolean isInline) {
        // Times of zero or less are not stored.
        if (time <= 0) {
            return;
        }
        verifyTimeAndClearData();
        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putString(isInline ? KEY_INLINE_PRE_TIME : KEY_PRE_TIME, String.valueOf(time)).apply();
    }

    private static void verifyTimeAndClearData() {
        Context appContext = FrameworkApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(AD_PREFERENCE, Context.MODE_PRIVATE);
        String preDate = sp.getString(KEY_TODAY_TIME, "");
        String nowDate = getCurrentTime();
        if (!TextUtils.equals(preDate, nowDate)) {
            // clear() wipes every key in the file, play counts and pre times included, before the
            // new date is written.
            sp.edit().clear().putString(KEY_TODAY_TIME, nowDate).apply();
        }
    }

    private static String getCurrentTime() {
        // The format holds the date only, so the rollover happens when the local calendar day
        // changes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(System.currentTimeMillis());
    }

    public static void updateLastPlayTime() {
        long currentTime = System.currentTimeMillis();
        // The first call, a call after clearTimeInterval(), or a clock that has not moved forward
        // leaves the interval at -1. Otherwise a previous time of 10000 and a current time of
        // 13500 give 3500.
        if (sLastPlayTime <= 0 || sLastPlayTime >= currentTime) {
            sTimeInterval = -1;
        } else {
            sTimeInterval = currentTime - sLastPlayTime;
        }
        sLastPlayTime = currentTime;
    }

    static long getTimeInterval() {
        return sTimeInterval;
    }

    public static void updateInlineLastPlayTime() {
        long currentTime = System.currentTimeMillis();
        // Same rule as updateLastPlayTime(), applied to inline playback.
        if (sInlineLastPlayTime <= 0 || sInlineLastPlayTime >= currentTime) {
            sInlineTimeInterval = -1;
        } else {
            sInlineTimeInterval = currentTime - sInlineLastPlayTime;
        }
        sInlineLastPlayTime = currentTime;
    }

    static long getInlineTimeInterval() {
        return sInlineTimeInterval;
    }

    public static void clearTimeInterval() {
        sTimeInterval = -1;
        sLastPlayTime = -1;
    }

    public static void clearInlineTimeInterval() {
        sInlineTimeInterval = -1;
        sInlineLastPlayTime = -1;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        // Scans every installed package and compares names ignoring case.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
