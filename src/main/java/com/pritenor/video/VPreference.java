/*
 * Stores app settings as typed key-value pairs through the accessors inherited from CPreference,
 * and hands out one shared instance. Each setting pairs a key constant with a getter and a setter.
 * Most getters pass an explicit default. Setters write through either setValueCommit or
 * setValueApply, chosen per key. The update, splash, search history, offline-to-online
 * notification and live TV colour keys are protected. The local push keys share one prefix and are
 * public, but only the fetch flag has accessors here.
 */
package com.pritenor.video;

import com.pritenor.video.core.CPreference;

public class VPreference extends CPreference {

    /**
     * Assigned on the first getInstance call and returned unchanged afterwards; the class declares
     * no constructor, so the default one is used.
     */
    private static VPreference mInstance;

    /**
     * Prefix of every local push key: for example KEY_LOCAL_PUSH_ENABLE resolves to
     * "KEY_LOCAL_PUSH_PRE_ENABLE". Changing it renames every derived key, so values saved under
     * the old names would no longer be read through these constants.
     */
    private static final String KEY_LOCAL_PUSH_PRE = "KEY_LOCAL_PUSH_PRE_";
    public static final String KEY_LOCAL_PUSH_NOTIFICATION_FETCH_NORMAL_ENTITY = KEY_LOCAL_PUSH_PRE + "NOTIFICATION_FETCH_NORMAL_ENTITY";
    /**
     * The stored key string is "KEY_LOCAL_PUSH_PRE_NEW_USER_NOTIFICATION_LAST_ID", which differs
     * from the constant's name; keep that string as it is so saved values stay reachable.
     */
    public static final String KEY_LOCAL_PUSH_NOTIFICATION_LAST_ID = KEY_LOCAL_PUSH_PRE + "NEW_USER_NOTIFICATION_LAST_ID";
    public static final String KEY_LOCAL_PUSH_NOTIFICATION_NEW_USER_ENTITY = KEY_LOCAL_PUSH_PRE + "NOTIFICATION_NEW_USER_ENTITY";
    public static final String KEY_LOCAL_PUSH_NOTIFICATION_NORMAL_ENTITY = KEY_LOCAL_PUSH_PRE + "NOTIFICATION_NORMAL_ENTITY";
    public static final String KEY_LOCAL_LAST_PUSH_SWITCH_ON = KEY_LOCAL_PUSH_PRE + "LAST_PUSH_SWITCH_ON";
    public static final String KEY_LOCAL_PUSH_CLOSE_TIME = KEY_LOCAL_PUSH_PRE + "CLOSE_TIME";
    public static final String KEY_LOCAL_PUSH_NOTIFICATION_FETCH_NEW_USER_ENTITY = KEY_LOCAL_PUSH_PRE + "NOTIFICATION_FETCH_NEW_USER_ENTITY";
    public static final String KEY_LOCAL_PUSH_VERSION_CODE = KEY_LOCAL_PUSH_PRE + "VERSION_CODE";
    public static final String KEY_LOCAL_PUSH_NEW_USER_NOTIFICATION_POS = KEY_LOCAL_PUSH_PRE + "NEW_USER_NOTIFICATION_POS";
    public static final String KEY_LOCAL_PUSH_NORMAL_NOTIFICATION_POS = KEY_LOCAL_PUSH_PRE + "NORMAL_NOTIFICATION_POS";
    public static final String KEY_LOCAL_PUSH_CONFIG_ENTITY = KEY_LOCAL_PUSH_PRE + "CONFIG_ENTITY";
    public static final String KEY_LOCAL_PUSH_ONLINE_TIME = KEY_LOCAL_PUSH_PRE + "ONLINE_TIME";
    public static final String KEY_LOCAL_PUSH_ENABLE = KEY_LOCAL_PUSH_PRE + "ENABLE";
    public static final String KEY_LOCAL_PUSH_LAST_WORK_TIME = KEY_LOCAL_PUSH_PRE + "LAST_WORK_TIME";
    public static final String KEY_LOCAL_PUSH_CLICK_CACHE = KEY_LOCAL_PUSH_PRE + "CLICK_CACHE";
    /**
     * The only local push key read or written inside this class, through isLocalPushFetched and
     * setLocalPushFetched.
     */
    public static final String KEY_LOCAL_PUSH_FETCH = KEY_LOCAL_PUSH_PRE + "FETCH";
    public static final String KEY_LOCAL_PUSH_LOCK_CANCELED = KEY_LOCAL_PUSH_PRE + "LOCK_CANCELED";
    public static final String KEY_LOCAL_PUSH_IS_WHITE_PERMISSION = KEY_LOCAL_PUSH_PRE + "IS_WHITE_PERMISSION";

    /**
     * Key strings for the accessors below; renaming any of them leaves values saved under the old
     * string unread.
     */
    protected static final String APP_TOKEN = "APP_TOKEN";
    protected static final String SPLASH_LOADING = "SPLASH_LOADING";
    protected static final String MIUI_MARKET_ENABLED = "MIUI_MARKET_ENABLED";
    protected static final String APP_UPDATE_TYPE = "APP_UPDATE_TYPE";
    protected static final String APP_UPDATE_VERSION = "APP_UPDATE_VERSION";
    protected static final String APP_UPDATE_FILEPATH = "APP_UPDATE_FILEPATH";
    protected static final String APP_UPDATE_SKIPTIME = "APP_UPDATE_SKIPTIME";
    protected static final String EXIT_APP_TO_UPDATE = "EXIT_APP_TO_UPDATE";
    protected static final String ONLINE_SERVICE = "ONLINE_SERVICE";
    protected static final String HISTORY_FILTER_SHORT_VIDEO = "HISTORY_FILTER_SHORT_VIDEO";
    protected static final String SEARCH_HISTORY = "SEARCH_HISTORY";

    protected static final String IS_NOTIFICATION_OFFLINE_TO_ONLINE_OPERATION_BY_USER = "IS_NOTIFICATION_OFFLINE_TO_ONLINE_OPERATION_BY_USER";
    protected static final String LATEST_TIME_CLOSE_NOTIFICATION_OFFLINE_TO_ONLINE = "LATEST_TIME_CLOSE_NOTIFICATION_OFFLINE_TO_ONLINE";
    protected static final String NOTIFICATION_OFFLINE_TO_ONLINE_DURATION = "NOTIFICATION_OFFLINE_TO_ONLINE_DURATION";
    protected static final String LIVETV_LAST_BG_COLOR = "LIVETV_LAST_BG_COLOR";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VPreference getInstance() {
        if (mInstance == null) {
            mInstance = new VPreference();
        }

        return mInstance;
    }

    public String getAppToken() {
        // Uses the one-argument getStringValue, so a missing token yields whatever default
        // CPreference applies.
        return getStringValue(APP_TOKEN);
    }

    public void setAppToken(String token) {
        setValueCommit(APP_TOKEN, token);
    }


    public String getSplashLoading() {
        return getStringValue(SPLASH_LOADING);
    }

    public void setSplashLoading(String splashloading) {
        setValueCommit(SPLASH_LOADING, splashloading);
    }

    public boolean getMIUIMarketEnabled() {
        // Defaults to true, so the MIUI market counts as enabled until false is stored.
        return getBooleanValue(MIUI_MARKET_ENABLED, true);
    }

    public void setMIUIMarketEnabled(boolean enabled) {
        setValueCommit(MIUI_MARKET_ENABLED, enabled);
    }

    public int getAppUpdateType() {
        // Returns 0 while no update type has been stored.
        return getIntValue(APP_UPDATE_TYPE, 0);
    }

    public void setAppUpdateType(int type) {
        setValueCommit(APP_UPDATE_TYPE, type);
    }

    public boolean getExitAppToUpdate() {
        return getBooleanValue(EXIT_APP_TO_UPDATE, false);
    }

    public void setExitAppToUpdate(boolean type) {
        setValueCommit(EXIT_APP_TO_UPDATE, type);
    }

    public String getAppUpdateFilePath() {
        return getStringValue(APP_UPDATE_FILEPATH);
    }

    public void setAppUpdateFilePath(String filepath) {
        setValueCommit(APP_UPDATE_FILEPATH, filepath);
    }


    public String getAppUpdateVersion() {
        return getStringValue(APP_UPDATE_VERSION);
    }

    public void setAppUpdateVersion(String version) {
        setValueCommit(APP_UPDATE_VERSION, version);
    }

    public long getAppUpdateSkiptime() {
        // Returns 0 until a skip time is stored with setAppUpdateSkiptime.
        return getLongValue(APP_UPDATE_SKIPTIME, 0);
    }

    public void setAppUpdateSkiptime(long skiptime) {
        setValueCommit(APP_UPDATE_SKIPTIME, skiptime);
    }

    public boolean getOnlineService() {
        // Defaults to true, unlike most boolean flags here, which default to false.
        return getBooleanValue(ONLINE_SERVICE, true);
    }

    public void setOnlineService(boolean onlineService) {
        setValueCommit(ONLINE_SERVICE, onlineService);
    }

    public boolean isHistoryFilterShortVideo() {
        return getBooleanValue(HISTORY_FILTER_SHORT_VIDEO, false);
    }

    public void setHistoryFilterShortVideo(boolean hide) {
        setValueCommit(HISTORY_FILTER_SHORT_VIDEO, hide);
    }

    public String getSearchHistory() {
        // Unlike the other string getters, passes an explicit empty-string default instead of
        // relying on the one-argument overload.
        return getStringValue(SEARCH_HISTORY,"");
    }

    public void setSearchHistory(String keyword) {
        // Replaces the whole stored history with the given string; nothing is appended here,
        // whatever the parameter name suggests.
        setValueCommit(SEARCH_HISTORY, keyword);
    }

    public boolean isNotificationOfflineToOnlineOperationByUser() {
        return getBooleanValue(IS_NOTIFICATION_OFFLINE_TO_ONLINE_OPERATION_BY_USER, false);
    }

    public void setNotificationOfflineToOnlineOperationByUser(boolean flag) {
        setValueCommit(IS_NOTIFICATION_OFFLINE_TO_ONLINE_OPERATION_BY_USER, flag);
    }

    /**
     * 获取上次关闭“无网转有网”通知提醒开关的时间戳
     */
    public long getLatestTimeCloseNotificationOfflineToOnline() {
        // Returns 0 while the switch has never been closed.
        return getLongValue(LATEST_TIME_CLOSE_NOTIFICATION_OFFLINE_TO_ONLINE, 0);
    }

    public void setLatestTimeCloseNotificationOfflineToOnline(long time) {
        // Written with setValueApply, while the duration setter below uses setValueCommit.
        setValueApply(LATEST_TIME_CLOSE_NOTIFICATION_OFFLINE_TO_ONLINE, time);
    }

    /**
     * 获取“无网转有网”通知提醒的时间间隔
     */
    public int getNotificationOfflineToOnlineDuration() {
        // Returns 0 until a duration is stored; the value is kept as an int.
        return getIntValue(NOTIFICATION_OFFLINE_TO_ONLINE_DURATION, 0);
    }

    public void setNotificationOfflineToOnlineDuration(int m) {
        setValueCommit(NOTIFICATION_OFFLINE_TO_ONLINE_DURATION, m);
    }

    /**
     * 保存 当前的直播人气tab 背景渐变颜色
     */
    public String getLivetvLastBgColor(){
        return getStringValue(LIVETV_LAST_BG_COLOR);
    }

    public void setLivetvLastBgColor(String color){
        // Stored with setValueApply; getLivetvLastBgColor uses the one-argument getStringValue, so
        // an unset colour yields CPreference's default.
        setValueApply(LIVETV_LAST_BG_COLOR,color);
    }

    public boolean isLocalPushFetched(){
        // Defaults to false, so local push counts as not fetched until setLocalPushFetched(true)
        // is stored.
        return getBooleanValue(KEY_LOCAL_PUSH_FETCH, false);
    }

    public void setLocalPushFetched(boolean isFetched){
        setValueApply(KEY_LOCAL_PUSH_FETCH, isFetched);
    }
}
