/*
 * Stores app settings in one private SharedPreferences file named "preferences", plus a String map
 * that lives only in memory, behind a lazily created singleton. The typed getters return the
 * caller's default whenever the SharedPreferences handle is null. init opens that handle from the
 * FrameworkConfig app context, and getEditor and the Context-taking A/B getters try again later.
 * Writes go through setValueApply (asynchronous, no result) or setValueCommit (synchronous,
 * returns success), and both choose the put method from the value's runtime type. Developer-option
 * flags are mirrored in boolean fields that initDeveloperOptions loads from storage;
 * setControledLogState and exitDeveloperOptions keep the fields, the ad SDK debug mode, cache
 * proxy logging and the stored values in step.
 */
package com.pritenor.video.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.miui.os.BuildV9;
import com.xiaomi.ad.sdk.AdSdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Needed for the unchecked cast of a raw Set to Set<String> and for the raw List parameter.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FrameworkPreference {
    // Public so callers can pass these keys to setControledLogState; each doubles as the stored
    // preference key for its flag.
    public static final String DEVELOPER_OPTIONS_STATE = "developer_options_state";
    // The string values are the keys on disk. Renaming a constant is harmless, but changing its
    // value makes the data already saved under the old text unreachable.
    protected static final String KEY_FIRST_INSTALL = "KEY_FIRST_INSTALL";
    protected static final String KEY_IS_USE_STORAGE = "KEY_IS_USE_STORAGE";
    private static final String PREFERENCES = "preferences";
    // The stored key text is "network_log_event"; keep it as is or previously saved network-log
    // state stops being found.
    public static final String NETWORK_LOG_STATE = "network_log_event";
    public static final String TRACKER_LOG_STATE = "tracker_log_state";
    public static final String CLOSED_FUNCTION_STATE = "closed_function_state";
    public static final String ENGINE_MODE_STATE = "engine_mode_state";
    protected static final String KEY_NEW_SEARCH_OPEN = "KEY_NEW_SEARCH_OPEN";
    protected static final String KEY_BANNER_MASK_OPEN = "KEY_BANNER_MASK_OPEN";
    protected static final String KEY_DRAWFRAMES_PLUS_OPEN = "KEY_DRAWFRAMES_PLUS_OPEN";
    protected static final String KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE = "KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE";
    protected static final String KEY_SEARCH_SHOW_KEYBOARD = "KEY_SEARCH_SHOW_KEYBOARD";
    protected static final String KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN = "KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN";
    protected static final String KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN = "KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN";
    protected static final String KEY_ABTEST_EID = "KEY_ABTEST_EID";
    protected static final String KEY_ABTEST_MOBILE_NOTI_OPEN = "KEY_ABTEST_MOBILE_NOTI_OPEN";
    protected static final String KEY_ABTEST_GS_OPEN = "KEY_ABTEST_GS_OPEN";
    protected static final String KEY_ABTEST_DATA_CONSUME_OPEN = "KEY_ABTEST_DATA_CONSUME_OPEN";
    private static final String KEY_IS_OPEN_ENGINE_MODE = "KEY_IS_OPEN_ENGINE_MODE";
    protected static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";
    protected static final String KEY_THEME_ID = "KEY_THEME_ID";
    protected static final String KEY_THEME_PACKAGENAME = "KEY_THEME_PACKAGENAME";
    protected static final String KEY_MESSAGE_LATEST_ID = "KEY_MESSAGE_LATEST_ID";
    protected static final String KEY_IS_REMIND_GROWTH_TASK_PROCESS = "KEY_IS_REMIND_GROWTH_TASK_PROCESS";
    protected static final String KEY_IS_REMIND_SPEED_GUIDANCE = "KEY_IS_REMIND_SPEED_GUIDANCE";
    protected static final String KEY_EXIT_CREATE_SHORTCUT = "KEY_EXIT_CREATE_SHORTCUT";
    protected static final String KEY_EXIT_APP_DIALOG = "KEY_EXIT_APP_DIALOG";
    protected static final String KEY_NEW_MOBILE_EXP_MODE = "KEY_NEW_MOBILE_EXP_MODE";
    protected static final String KEY_AUTO_PLAY_CHECK_TIME = "KEY_AUTO_PLAY_CHECK_TIME";
    protected static final String FOLLOW_GUIDE_SHOWN = "FOLLOW_GUIDE_SHOWN";
    protected static final String KEY_EXIT_REFS = "KEY_EXIT_REFS";
    protected static final String KEY_LAUNCH_TIME = "KEY_LAUNCH_TIME";

    // Private lowercase keys, read and written only through the pip getters and setters below.
    private static final String KEY_AUTO_OPEN_PIP_PLAY = "auto_open_pip_play";
    private static final String KEY_SHOW_PIP_INFO_DIALOG = "show_pip_info_dialog";


    // Memory mirrors of the developer flags; they start false and change only through
    // initDeveloperOptions or the setters, so a read before initDeveloperOptions sees false.
    private boolean mIsOpenNetworkLog = false;
    private boolean mIsOpenTrackerLog = false;
    private boolean mIsOpenClosedFunctionLog = false;
    private boolean mIsOpenEngineMode = false;
    private boolean mIsEnterDeveloperOptions = false;

    // Values here are never persisted and are visible only to this instance.
    private HashMap<String, String> mMemoryPreferences;

    // volatile is required for the double-checked locking in getInstance, so another thread cannot
    // see a reference to a half-built object.
    protected static volatile FrameworkPreference mInstance;
    // Stays null until an app context is available; every getter checks it and falls back to its
    // default.
    private SharedPreferences mPreferences;

    // Public, so direct construction yields a separate object with its own memory map, though it
    // reads and writes the same preferences file.
    public FrameworkPreference() {
        init();
    }

    // The outer null check skips locking once the instance exists; the inner one stops two threads
    // that both saw null from each building an instance.
    public static FrameworkPreference getInstance() {
        if (mInstance == null) {
            synchronized (FrameworkPreference.class) {
                if (mInstance == null) {
                    mInstance = new FrameworkPreference();
                }
            }
        }
        return mInstance;
    }

    // Each call replaces the in-memory map, so values stored with setMemoryValue are lost whenever
    // init runs again.
    public synchronized void init() {
        // Replaced before the context check, so the map is non-null even when no context exists
        // yet.
        mMemoryPreferences = new HashMap<String, String>();
        // When the context is null the existing handle is left as it was, which is null on first
        // construction.
        if (FrameworkConfig.getInstance().getAppContext() != null) {
            mPreferences = FrameworkConfig.getInstance().getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
    }

    // If there is still no app context, mPreferences remains null and null is returned.
    public SharedPreferences.Editor getEditor() {
        if (mPreferences == null) {
            Context context = FrameworkConfig.getInstance().getAppContext();
            if (context != null) {
                mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        }
        // Returns a fresh Editor each call; nothing is saved until the caller applies or commits
        // it.
        return mPreferences != null ? mPreferences.edit() : null;
    }

    public boolean getBooleanValue(final String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(final String key, boolean defaultValue) {
        // Android's getBoolean throws ClassCastException if the key holds a value of another type,
        // for example one written as an Integer.
        return mPreferences != null ? mPreferences.getBoolean(key, defaultValue) : defaultValue;
    }

    protected float getFloatValue(final String key) {
        // The int literal 0 widens to 0f, so a missing key reads as 0.0.
        return getFloatValue(key, 0);
    }

    protected float getFloatValue(final String key, float defaultValue) {
        return mPreferences != null ? mPreferences.getFloat(key, defaultValue) : defaultValue;
    }

    public int getIntValue(final String key) {
        return getIntValue(key, 0);
    }

    public int getIntValue(final String key, int defaultValue) {
        return mPreferences != null ? mPreferences.getInt(key, defaultValue) : defaultValue;
    }

    public long getLongValue(final String key) {
        return getLongValue(key, 0);
    }

    public long getLongValue(final String key, long defaultValue) {
        return mPreferences != null ? mPreferences.getLong(key, defaultValue) : defaultValue;
    }

    public String getStringValue(final String key) {
        // The outer null check gives the same "" the inner call would, so a missing file and a
        // missing key look alike.
        return mPreferences != null ? getStringValue(key, "") : "";
    }

    public String getStringValue(final String key, String defaultValue) {
        return mPreferences != null ? mPreferences.getString(key, defaultValue) : defaultValue;
    }

    public String getMemoryStringValue(final String key) {
        // A null or empty key returns "" without touching the map.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // A key put with a null value passes containsKey and returns null, not "".
        if (mMemoryPreferences != null && mMemoryPreferences.containsKey(key)) {
            return mMemoryPreferences.get(key);
        } else {
            return "";
        }
    }

    public void setMemoryValue(String key, String value) {
        if (mMemoryPreferences != null) {
            // Overwrites any earlier value for the same key; HashMap accepts null keys and values.
            mMemoryPreferences.put(key, value);
        }
    }

    public Set<String> getSetValue(final String key) {
        // Default is null, so callers must handle null when the key was never written.
        return getSetValue(key, null);
    }

    protected Set<String> getSetValue(final String key, Set<String> defaultValue) {
        // Under the SharedPreferences contract the returned set must not be modified by the
        // caller.
        return mPreferences != null ? mPreferences.getStringSet(key, defaultValue) : defaultValue;
    }

    // Each branch opens its own editor, and apply() writes in the background without reporting
    // failure. Values of other types are dropped: setValueApply(k, 5) autoboxes to Integer and
    // calls putInt, while setValueApply(k, 5.0) is a Double, matches no branch and stores nothing.
    public void setValueApply(final String key, Object value) {
        if (mPreferences == null) {
            return;
        }

        if (value instanceof Boolean) {
            mPreferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            mPreferences.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Integer) {
            mPreferences.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            mPreferences.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof String) {
            mPreferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Set) {
            mPreferences.edit().putStringSet(key, (Set<String>) value).apply();
        }
    }

    // commit() blocks until written and returns its success; the result is false when there is no
    // handle or the type matches no branch.
    public boolean setValueCommit(final String key, Object value) {
        if (mPreferences == null) {
            return false;
        }

        if (value instanceof Boolean) {
            return mPreferences.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Float) {
            return mPreferences.edit().putFloat(key, (Float) value).commit();
        } else if (value instanceof Integer) {
            return mPreferences.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Long) {
            return mPreferences.edit().putLong(key, (Long) value).commit();
        } else if (value instanceof String) {
            return mPreferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Set) {
            return mPreferences.edit().putStringSet(key, (Set<String>) value).commit();
        }
        return false;
    }

    // 记录deviceUUID
    public String getDeviceUUID() {
        // Returns "" when no id has been saved.
        return getStringValue(KEY_DEVICE_UUID);
    }

    // 保存deviceUUID
    public boolean setDeviceUUID(String deviceUUID) {
        // Written synchronously, so the id is on disk before this returns.
        return setValueCommit(KEY_DEVICE_UUID, deviceUUID);
    }

    public String getThemeId() {
        return getStringValue(KEY_THEME_ID);
    }

    public boolean setThemeId(String id) {
        return setValueCommit(KEY_THEME_ID, id);
    }

    public String getThemePackageName() {
        return getStringValue(KEY_THEME_PACKAGENAME);
    }

    public boolean setThemePackageName(String packageName) {
        return setValueCommit(KEY_THEME_PACKAGENAME, packageName);
    }

    public boolean getFirstInstall() {
        // Defaults to true: a missing key means first install until setFirstInstall(false) is
        // saved.
        return getBooleanValue(KEY_FIRST_INSTALL, true);
    }

    public boolean setFirstInstall(boolean isFirst) {
        return setValueCommit(KEY_FIRST_INSTALL, isFirst);
    }

    public boolean isUseStorage() {
        // Also defaults to true when nothing is stored.
        return getBooleanValue(KEY_IS_USE_STORAGE, true);
    }

    public boolean setIsUseStorage(boolean useStorage) {
        return setValueCommit(KEY_IS_USE_STORAGE, useStorage);
    }

    public String getMessageLatestId() {
        return getStringValue(KEY_MESSAGE_LATEST_ID, "");
    }

    public boolean setMessageLatestId(String id) {
        return setValueCommit(KEY_MESSAGE_LATEST_ID, id);
    }

    public boolean isRemindGrowthTaskProcess() {
        return getBooleanValue(KEY_IS_REMIND_GROWTH_TASK_PROCESS, false);
    }

    public boolean setIsRemindGrowthTaskProcess(boolean isOpen) {
        return setValueCommit(KEY_IS_REMIND_GROWTH_TASK_PROCESS, isOpen);
    }

    public boolean isRemindSpeedGuidance() {
        return getBooleanValue(KEY_IS_REMIND_SPEED_GUIDANCE, false);
    }

    public boolean setIsRemindSpeedGuidance(boolean isOpen) {
        return setValueCommit(KEY_IS_REMIND_SPEED_GUIDANCE, isOpen);
    }

    public boolean getExitCreateShortcut() {
        return getBooleanValue(KEY_EXIT_CREATE_SHORTCUT, false);
    }

    public boolean setExitCreateShortcut(boolean deviceUUID) {
        return setValueCommit(KEY_EXIT_CREATE_SHORTCUT, deviceUUID);
    }

    public int getExitAppDialog() {
        // Stored as an int; 0 when unset.
        return getIntValue(KEY_EXIT_APP_DIALOG, 0);
    }

    public boolean setExitAppDialog(int tab) {
        return setValueCommit(KEY_EXIT_APP_DIALOG, tab);
    }

    public boolean isPlusOpen() {
        // Nothing is stored; the result is computed on each call and is true only when the
        // SDKUtils check passes and BuildV9.IS_HONGMI_H3C_PRO is false.
        return SDKUtils.equalAPI_23_MARSHMALLOW() && !BuildV9.IS_HONGMI_H3C_PRO;
    }

    /**
     * for abTest
     */
    public void setAbTestEid(String eid) {
        // Skips the write when the stored id already matches, so an unchanged id does not trigger
        // another asynchronous apply.
        if (!TxtUtils.equals(eid, getStringValue(KEY_ABTEST_EID))) {
            setValueApply(KEY_ABTEST_EID, eid);
        }
    }

    public boolean isAbTestGSOpen(Context context) {
        // Open only when the stored int is exactly 1; for example 2 reads as closed, and the
        // default 0 from getGsValue is closed.
        return getGsValue(context) == 1;
    }

    public void setAbTestGSOpen(int isOpen) {
        setValueApply(KEY_ABTEST_GS_OPEN, isOpen);
    }

    public boolean isAbTestMobileNotiOpen(Context context) {
        // getMobileNotiValue defaults to 1, so this reads as open until some other value is
        // stored.
        return getMobileNotiValue(context) == 1;
    }

    public void setAbTestMobileNotiOpen(int isOpen) {
        setValueApply(KEY_ABTEST_MOBILE_NOTI_OPEN, isOpen);
    }

    public boolean isAbTestDataConsumeOpen(Context context) {
        return getDataConsumeValue(context) == 1;
    }

    public void setAbTestDataConsumeOpen(int isOpen) {
        setValueApply(KEY_ABTEST_DATA_CONSUME_OPEN, isOpen);
    }

    // The int flags below use 1 for on; any other value, including the unset default 0, means off.
    public void setDrawFrameOpen(int isOpen) {
        setValueApply(KEY_DRAWFRAMES_PLUS_OPEN, isOpen);
    }

    public boolean getIsDrawFrameOpen() {
        return getIntValue(KEY_DRAWFRAMES_PLUS_OPEN, 0) == 1;
    }

    public void setNewSearchOpen(int isOpen) {
        setValueApply(KEY_NEW_SEARCH_OPEN, isOpen);
    }

    public void setBannerMaskOpen(int isOpen) {
        setValueApply(KEY_BANNER_MASK_OPEN, isOpen);
    }

    public boolean getIsNewSearchOpen() {
        return getIntValue(KEY_NEW_SEARCH_OPEN, 0) == 1;
    }

    public boolean isBannerMaskOpen() {
        return getIntValue(KEY_BANNER_MASK_OPEN, 0) == 1;
    }

    public boolean getFollowGuideShown() {
        return getBooleanValue(FOLLOW_GUIDE_SHOWN, false);
    }

    public void setFollowGuideShown(boolean isShown) {
        setValueApply(FOLLOW_GUIDE_SHOWN, isShown);
    }

    public void setMobileExpValue(int isMobileTipShow) {
        setValueApply(KEY_NEW_MOBILE_EXP_MODE, isMobileTipShow);
    }

    /**
     * @return 默认为1
     */
    public int getMobileExpValue(Context context) {
        // The context is only used when the shared handle is still null; the opened handle is then
        // kept and used by every later read on this instance.
        if (mPreferences == null) {
            if (context != null) {
                mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        }
        // Defaults to 1 when nothing is stored.
        return getIntValue(KEY_NEW_MOBILE_EXP_MODE, 1);
    }

    public void setAutoPlayCheckTime(long autoPlayCheckTime) {
        // The long argument autoboxes to Long and takes the putLong branch.
        setValueApply(KEY_AUTO_PLAY_CHECK_TIME, autoPlayCheckTime);
    }

    /**
     * @return 默认为0
     */
    public long getAutoPlayCheckTime() {
        return getLongValue(KEY_AUTO_PLAY_CHECK_TIME, 0);
    }

    public String getAbTestEid() {
        return getStringValue(KEY_ABTEST_EID);
    }

    public HashSet<String> getExitRefs() {
        // Returns null when the key is missing, because the one-argument getSetValue defaults to
        // null.
        return (HashSet<String>) getSetValue(KEY_EXIT_REFS);
    }

    public void setExitRefs(Set<String> value) {
        // Goes through the Set branch of setValueApply.
        setValueApply(KEY_EXIT_REFS, value);
    }

    public long getLaunchTime() {
        return getLongValue(KEY_LAUNCH_TIME, 0);
    }

    public void setLaunchTime(long launchTime) {
        setValueApply(KEY_LAUNCH_TIME, launchTime);
    }

    public void setShortVideoDetailStyleAbTest(int isOpen) {
        setValueApply(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, isOpen);
    }

    public void setShortVideoDetailStyleAbTestList(List list) {
        setValueApply(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, list);
    }


    public boolean isRankLongVideoAbTestOpen() {
        return getIntValue(KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE, 0) == 1;
    }

    public void setRankLongVideoAbTestOpen(int isOpen) {
        setValueApply(KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE, isOpen);
    }

    public boolean iSearchShowKeyboardAbTestOpen() {
        return getIntValue(KEY_SEARCH_SHOW_KEYBOARD, 0) == 1;
    }

    public void setSearchKeyboardShowAbTestOpen(int isOpen) {
        setValueApply(KEY_SEARCH_SHOW_KEYBOARD, isOpen);
    }

    public boolean getShortVideoDetailStyleAbTest() {
        // Reads the same key that setShortVideoDetailStyleAbTest writes; only the stored int 1
        // counts as on.
        return getIntValue(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, 0) == 1;
    }

    public void setLongVideoDetailStyleAbTest(int isOpen) {
        setValueApply(KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN, isOpen);
    }

    public boolean getLongVideoDetailStyleAbTest() {
        return getIntValue(KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN, 0) == 1;
    }

    public int getMobileNotiValue(Context context) {
        if (mPreferences == null) {
            if (context != null) {
                mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        }
        // Same lazy handle opening as getMobileExpValue; defaults to 1.
        return getIntValue(KEY_ABTEST_MOBILE_NOTI_OPEN, 1);
    }

    public int getGsValue(Context context) {
        if (mPreferences == null) {
            if (context != null) {
                mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        }
        // Defaults to 0, so the GS test is off until 1 is stored.
        return getIntValue(KEY_ABTEST_GS_OPEN, 0);
    }

    public int getDataConsumeValue(Context context) {
        if (mPreferences == null) {
            if (context != null) {
                mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        }
        // Defaults to 0, so the data-consume test is off until 1 is stored.
        return getIntValue(KEY_ABTEST_DATA_CONSUME_OPEN, 0);
    }

    public void setAutoOpenPipPlay(boolean autoOpen) {
        setValueApply(KEY_AUTO_OPEN_PIP_PLAY, autoOpen);
    }

    public boolean getAutoOpenPipPlay() {
        return getBooleanValue(KEY_AUTO_OPEN_PIP_PLAY, false);
    }

    public void setShowPipInfoDialog(boolean show) {
        setValueApply(KEY_SHOW_PIP_INFO_DIALOG, show);
    }

    public boolean getShowPipInfoDialog() {
        // Defaults to true, so the dialog shows until false is saved.
        return getBooleanValue(KEY_SHOW_PIP_INFO_DIALOG, true);
    }

    public void enterDeveloperOptions() {
        // Sets only the entry flag; the log and engine flags keep their current values.
        mIsEnterDeveloperOptions = true;
        setValueApply(DEVELOPER_OPTIONS_STATE, mIsEnterDeveloperOptions);
    }

    public void exitDeveloperOptions() {
        mIsEnterDeveloperOptions = false;
        // Engine mode is cleared in memory and in storage. Each log flag is then reset to whether
        // this is a debug context, so in a debug build the logs stay on after leaving.
        mIsOpenEngineMode = false;
        setValueApply(ENGINE_MODE_STATE, mIsOpenEngineMode);
        setValueApply(DEVELOPER_OPTIONS_STATE, false);
        boolean isDebugContext = FrameworkConfig.getInstance().isDebugContext();
        setControledLogState(NETWORK_LOG_STATE, isDebugContext);
        setControledLogState(TRACKER_LOG_STATE, isDebugContext);
        setControledLogState(CLOSED_FUNCTION_STATE, isDebugContext);
    }

    public void initDeveloperOptions() {
        // Meant for startup once preferences exist; a missing key reads as false.
        mIsEnterDeveloperOptions = getBooleanValue(DEVELOPER_OPTIONS_STATE);
        if (mIsEnterDeveloperOptions) {
            mIsOpenNetworkLog = getBooleanValue(NETWORK_LOG_STATE);
            mIsOpenTrackerLog = getBooleanValue(TRACKER_LOG_STATE);
            // The tracker flag is also pushed to the ad SDK debug mode and cache proxy logging,
            // because they are not read from preferences.
            AdSdk.setDebug(mIsOpenTrackerLog);
            ProxyCacheUtils.setLogEnable(mIsOpenTrackerLog);
            mIsOpenClosedFunctionLog = getBooleanValue(CLOSED_FUNCTION_STATE);
            mIsOpenEngineMode = getBooleanValue(ENGINE_MODE_STATE);
        } else if (FrameworkConfig.getInstance().isDebugContext()) {
            setControledLogState(NETWORK_LOG_STATE, true);
            setControledLogState(TRACKER_LOG_STATE, true);
            setControledLogState(CLOSED_FUNCTION_STATE, true);
        }
        LogUtils.d("LOG_SYSTEM", "mIsOpenNetworkLog : " + mIsOpenNetworkLog + " mIsOpenTrackerLog : " + mIsOpenTrackerLog
                + "  mIsOpenEngineMode : " + mIsOpenEngineMode + " mIsEnterDeveloperOptions : " + mIsEnterDeveloperOptions);
    }

    public void setControledLogState(String controlledLog, boolean state) {
        LogUtils.d("controlledLog : " + controlledLog + "  state : " + state);
        // Each known key updates its memory field. An unknown key changes no field but is still
        // persisted below.
        if (NETWORK_LOG_STATE.equals(controlledLog)) {
            mIsOpenNetworkLog = state;
        } else if (TRACKER_LOG_STATE.equals(controlledLog)) {
            mIsOpenTrackerLog = state;
            AdSdk.setDebug(mIsOpenTrackerLog);
            ProxyCacheUtils.setLogEnable(mIsOpenTrackerLog);
        } else if (CLOSED_FUNCTION_STATE.equals(controlledLog)) {
            mIsOpenClosedFunctionLog = state;
        }
        // Stored even when the state is unchanged, so the flag survives a restart.
        setValueApply(controlledLog, state);
    }

    public void setIsOpenEngineMode(boolean isOpen) {
        this.mIsOpenEngineMode = isOpen;
        // Updates the field and storage together, so getIsOpenEngineMode and a later
        // initDeveloperOptions agree.
        setValueApply(ENGINE_MODE_STATE, isOpen);
    }

    public boolean isOpenNetworkLog() {
        // Read from the memory field, not storage, so the result depends on initDeveloperOptions
        // or a setter having run.
        return mIsOpenNetworkLog;
    }

    public boolean isOpenTrackerLog() {
        return mIsOpenTrackerLog;
    }

    public boolean isOpenClosedFunctionLog() {
        return mIsOpenClosedFunctionLog;
    }

    public boolean getIsOpenEngineMode() {
        return mIsOpenEngineMode;
    }

    public boolean isEnterDeveloperOptions() {
        return mIsEnterDeveloperOptions;
    }
}
