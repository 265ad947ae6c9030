/*
 * Keeps player settings in step with an Activity's lifecycle. onCreate loads the shared
 * PlayerSettings singleton and a private per-activity scale-screen flag, and onStop saves both.
 * onDestroy drops the Activity, so later load or save calls do nothing.
 */
package com.pritenor.videoplayer.ui.controller;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.settings.PlayerSettings;

/**
 * 有些设置为全局设置，通过单例保存；TV相关的设置存储在Activity的Preferences中
 */
public class Settings implements LifeCycle {
    /**
     * Key for the scale flag in the Activity's own private preferences file, which getPreferences
     * keeps separate per Activity.
     */
    private static final String SETTING_KEY_TV_SCALE_SCREEN = "tv_scale_screen";
    private Activity mActivity;
    // 电视使用的参数
    private boolean mScaleScreen = false;

    public Settings(Activity activity) {
        mActivity = activity;
    }

    /**
     * A missing key yields false, so a first run starts unscaled.
     */
    public void loadSettings() {
        if (mActivity != null) {
            // 将用户设置信息更新到PlayerSettings单例中
            SingletonManager.get(PlayerSettings.class).loadSettings(mActivity);
            // 更新TV所需的配置信息
            mScaleScreen = mActivity.getPreferences(Activity.MODE_PRIVATE)
                    .getBoolean(SETTING_KEY_TV_SCALE_SCREEN, false);
        }
    }

    public void saveSettings() {
        if (mActivity != null) {
            // 将用户设置信息由设置单例保存
            SingletonManager.get(PlayerSettings.class).saveSettings(mActivity);
            // 保存TV所需的配置信息
            SharedPreferences.Editor editor = mActivity.getPreferences(Activity.MODE_PRIVATE).edit();
            editor.putBoolean(SETTING_KEY_TV_SCALE_SCREEN, mScaleScreen);
            editor.apply();
        }
    }

    public boolean getScaleScreenSetting() {
        return mScaleScreen;
    }

    /**
     * Only changes the in-memory flag; it reaches preferences at the next saveSettings, normally
     * from onStop.
     */
    public void setScaleScreenSetting(boolean scale) {
        mScaleScreen = scale;
    }

    @Override
    public void onCreate() {
        loadSettings();
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onStop() {
        saveSettings();
    }

    @Override
    public void onDestroy() {
        mActivity = null;
    }
}
