/*
 * Stores small-video flags and counters in the private "small_video" SharedPreferences file. The
 * constants are the keys: guide-shown flags and a play-complete count. Reads default to false or 0
 * when a key is missing. Writes use apply, so the new value is readable from memory at once while
 * the disk write finishes later.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.framework.FrameworkConfig;

public class SmallVideoSettings implements SingletonClass {
    private static final String SMALL_VIDEO_PREFERENCE = "small_video";
    public static final String GUIDE_SLIDE_TOP_BOTTOM = "guide_up_down";
    public static final String GUIDE_LEFT_SLIDE = "guide_left_slide";
    public static final String PLAY_COMPLETE_SIZE = "play_complete_size";
    public static final String GUIDE_FOLLOW = "guide_follow";
    public static final String GUIDE_TAB_FOLLOW = "guide_tab_follow";
    public static final String GUIDE_LIKE = "guide_like";

    private Context mContext;

    public boolean getBooleanSetting(String key) {
        return getSharedPreference().getBoolean(key, false);
    }

    public void saveSetting(String key, boolean newValue) {
        getSharedPreference().edit().putBoolean(key, newValue).apply();
    }

    public int getIntSetting(String key) {
        return getSharedPreference().getInt(key, 0);
    }

    public void saveSetting(String key, int newValue) {
        getSharedPreference().edit().putInt(key, newValue).apply();
    }

    /**
     * Uses the context from init when it was called, and otherwise fetches the app context from
     * FrameworkConfig on first use and keeps it. Each call looks up the preferences file again by
     * name.
     */
    SharedPreferences getSharedPreference() {
        if (mContext == null) {
            mContext = FrameworkConfig.getInstance().getAppContext();
        }
        return mContext.getSharedPreferences(SMALL_VIDEO_PREFERENCE, Context.MODE_PRIVATE);
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

}
