/*
 * Lazily created singleton over the "video_plus_common" preferences file, opened with
 * FrameworkApplication's app context. It reads and writes string values by key.
 */
package com.pritenor.video.videoplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritenor.video.framework.FrameworkApplication;

/**
 * Plain string preferences shared by the app's screens, such as "isDark" ("1" for the dark
 * theme).
 */
public class VideoPlusCommonSpUtils {
    private static final String SP_NAME = "video_plus_common";
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile VideoPlusCommonSpUtils sInstance;

    private final SharedPreferences mSp;

    private VideoPlusCommonSpUtils() {
        mSp = FrameworkApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static VideoPlusCommonSpUtils getInstance() {
        // The outer check skips locking once the instance exists. The inner check under the lock
        // stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (VideoPlusCommonSpUtils.class) {
                if (sInstance == null) {
                    sInstance = new VideoPlusCommonSpUtils();
                }
            }
        }
        return sInstance;
    }

    public String getSharedPreference(String key, String def) {
        return mSp.getString(key, def);
    }

    public void saveSharedPreference(String key, String value) {
        // apply() is visible to readers at once and reaches disk in the background.
        mSp.edit().putString(key, value).apply();
    }
}
