/*
 * Keeps the player switches in memory. init loads them from the "player_settings" preferences, and
 * every setter writes all of them back. Each setter changes its field and calls save(), which
 * persists only once init has stored a context, so earlier changes stay in memory. Brightness
 * lives in memory only. adjustNotch applies the notch choice to an Activity's window.
 */
package com.pritenor.video.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.framework.utils.DeviceUtils;

/**
 * The user's player settings (full screen, notch, movie audio effect, muted inline feed, applied
 * clarity), kept in one preferences file and shared through SingletonManager.
 */
public class PlayerSettings implements SingletonClass {
    private static final String PREFS = "player_settings";
    private static final String KEY_FORCE_FULL_SCREEN = "force_full_screen";
    private static final String KEY_USE_NOTCH = "use_notch";
    private static final String KEY_AUDIO_EFFECT = "audio_effect";
    private static final String KEY_INLINE_FEED_MUTE = "inline_feed_mute";
    private static final String KEY_APPLY_CLARITY = "apply_clarity";

    /**
     * Application context set by init. It is null until then, which makes save() do nothing.
     */
    private Context mContext;
    /**
     * These initial values are the defaults. loadSettings passes each current value as the
     * fallback for a missing key.
     */
    private boolean mForceFullScreen = false;
    private boolean mUseNotch = true;
    private boolean mAudioEffect = false;
    private boolean mInlineFeedMute = true;
    private boolean mApplyClarity = false;
    /** 0..1, the last brightness the user picked in the player. */
    private float mCurrentBrightness = -1;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        loadSettings(mContext);
    }

    public void loadSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With the current field as fallback, a key absent from the file keeps the in-memory
        // value, e.g. mUseNotch stays true on first launch.
        mForceFullScreen = sp.getBoolean(KEY_FORCE_FULL_SCREEN, mForceFullScreen);
        mUseNotch = sp.getBoolean(KEY_USE_NOTCH, mUseNotch);
        mAudioEffect = sp.getBoolean(KEY_AUDIO_EFFECT, mAudioEffect);
        mInlineFeedMute = sp.getBoolean(KEY_INLINE_FEED_MUTE, mInlineFeedMute);
        mApplyClarity = sp.getBoolean(KEY_APPLY_CLARITY, mApplyClarity);
    }

    public void saveSettings(Context context) {
        // Writes all five keys together. apply() updates the preferences in memory at once and
        // writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FORCE_FULL_SCREEN, mForceFullScreen)
                .putBoolean(KEY_USE_NOTCH, mUseNotch)
                .putBoolean(KEY_AUDIO_EFFECT, mAudioEffect)
                .putBoolean(KEY_INLINE_FEED_MUTE, mInlineFeedMute)
                .putBoolean(KEY_APPLY_CLARITY, mApplyClarity)
                .apply();
    }

    private void save() {
        // Before init there is no context, so changes are not persisted.
        if (mContext != null) {
            saveSettings(mContext);
        }
    }

    public boolean isForceFullScreen() {
        return mForceFullScreen;
    }

    public void setForceFullScreen(boolean forceFullScreen) {
        mForceFullScreen = forceFullScreen;
        save();
    }

    public boolean isUseNotchOpen() {
        return mUseNotch;
    }

    public void setUseNotch(boolean useNotch) {
        mUseNotch = useNotch;
        save();
    }

    /** True on a notch screen whose notch area the user lets the player use. */
    public boolean isNotchEnable() {
        // Both must hold, so this is false on a device without a notch whatever the user chose.
        return DeviceUtils.isNotchScreen() && mUseNotch;
    }

    public void adjustNotch(Activity activity) {
        // On devices without a notch the window is left as it is.
        if (!DeviceUtils.isNotchScreen()) {
            return;
        }
        if (mUseNotch) {
            DeviceUtils.adjustNotchNotch(activity.getWindow());
        } else {
            DeviceUtils.banNotchNotch(activity.getWindow());
        }
    }

    public boolean isAudioEffectOn() {
        return mAudioEffect;
    }

    public void setAudioEffect(boolean on) {
        mAudioEffect = on;
        save();
    }

    public boolean isInlineFeedMute() {
        return mInlineFeedMute;
    }

    public void setInlineFeedMute(boolean mute) {
        mInlineFeedMute = mute;
        save();
    }

    public boolean isApplyClarity() {
        return mApplyClarity;
    }

    public void setApplyClarity(boolean applyClarity) {
        mApplyClarity = applyClarity;
        save();
    }

    public void setCurrentBrightness(float brightness) {
        // Not persisted: neither loadSettings nor saveSettings touches it.
        mCurrentBrightness = brightness;
    }
}
