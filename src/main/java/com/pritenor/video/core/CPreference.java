/*
 * Keeps the app's small persistent settings and markers, such as timestamps, guide-shown flags,
 * download clarity and keyboard height, as typed key/value pairs read and written through the
 * FrameworkPreference base methods. Callers go through the one instance returned by getInstance.
 * Each getter pairs with a setter on the same key, and most getters pass a default that is used
 * when nothing has been saved yet.
 */
package com.pritenor.video.core;

import com.pritenor.video.framework.FrameworkPreference;

public class CPreference extends FrameworkPreference {
    public static final String KEY_PREFERENCE_SOURCE = "prefer_source_cp";

    // 开屏广告的展示时间
    private static final String AD_LAST_SHOW_TIME = "AD_LAST_SHOW_TIME";
    // 红点上次显示的时间
    private static final String KEY_HOTDOT_LAST_TIME = "KEY_HOTDOT_LAST_TIME";
    private static final String KEY_MINE_DOT_LAST_TIME = "KEY_MINE_DOT_LAST_TIME";
    // 标记搜索热词第一位
    private static final String KEY_SEARCH_FIRSTNAME = "KEY_SEARCH_FIRSTNAME";
    // 下载的清晰度
    private static final String KEY_DOWNLOAD_CLARITY = "KEY_DOWNLOAD_CLARITY";
    // 移动网络下的离线下载限制
    private static final String KEY_OFFLINE_MOBILE_NET_LIMIT = "KET_OFFLINE_MOBILE_NET_LIMIT";
    private static final String KEY_MESSAGE_CENTER_UNREAD_SETTING = "KEY_MESSAGE_CENTER_UNREAD_SETTING";
    // 小视频的新手引导
    private static final String KEY_SMALL_VIDEO_GUIDE = "KEY_SMALL_VIDEO_GUIDE";
    // 频道热度红点
    private static final String KEY_CHANNEL_HOT_R_SHOWED = "KEY_CHANNEL_HOT_R_SHOWED";
    // 频道引导
    private static final String KEY_CHANNEL_GUIDE = "KEY_CHANNEL_GUIDE";
    // 热门Feed刷新时间戳
    private static final String KEY_HOT_FEED_REFRESH_TIME = "KEY_HOT_FEED_REFRESH_TIME";
    // 小视频标识
    private static final String KEY_SMALL_VIDEO_FLAG = "KEY_SMALL_VIDEO_FLAG";
    //软键盘的高度
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "key_soft_keyboard_height";

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static CPreference mInstance = null;

    public static CPreference getInstance() {
        if (mInstance == null) {
            mInstance = new CPreference();
        }
        return mInstance;
    }

    /**
     * Returns 0 until setAdLastShowTime has stored a time.
     */
    public long getAdLastShowTime() {
        return getLongValue(AD_LAST_SHOW_TIME, 0L);
    }

    /**
     * The only setter here that uses the commit variant; every other setter uses setValueApply.
     */
    public void setAdLastShowTime(long time) {
        setValueCommit(AD_LAST_SHOW_TIME, time);
    }

    public long getHotdotLastTime() {
        return getLongValue(KEY_HOTDOT_LAST_TIME, 0L);
    }

    public void setHotdotLastTime(long time) {
        setValueApply(KEY_HOTDOT_LAST_TIME, time);
    }

    public long getMineDotLastTime() {
        return getLongValue(KEY_MINE_DOT_LAST_TIME, 0L);
    }

    public void setMineDotLastTime(long time) {
        setValueApply(KEY_MINE_DOT_LAST_TIME, time);
    }

    public void setSearchKey(String firstname) {
        setValueApply(KEY_SEARCH_FIRSTNAME, firstname);
    }

    /**
     * No default is passed, so an unsaved key yields whatever getStringValue returns by default in
     * the base class.
     */
    public String getSearchKey() {
        return getStringValue(KEY_SEARCH_FIRSTNAME);
    }

    public String getDownloadClarity() {
        return getStringValue(KEY_DOWNLOAD_CLARITY);
    }

    public void setDownloadClarity(String clarity) {
        setValueApply(KEY_DOWNLOAD_CLARITY, clarity);
    }

    /**
     * Unlike the other long getters, this passes no default of 0, so the base class decides the
     * value returned for an unsaved limit.
     */
    public long getOfflineMobileNetLimit() {
        return getLongValue(KEY_OFFLINE_MOBILE_NET_LIMIT);
    }

    public void setOfflineMobileNetLimit(long size) {
        setValueApply(KEY_OFFLINE_MOBILE_NET_LIMIT, size);
    }

    /**
     * Defaults to true, so the setting counts as on until false is saved.
     */
    public boolean getMessageCenterUnreadSetting() {
        return getBooleanValue(KEY_MESSAGE_CENTER_UNREAD_SETTING, true);
    }

    public void setMessageCenterUnreadSetting(boolean isChecked) {
        setValueApply(KEY_MESSAGE_CENTER_UNREAD_SETTING, isChecked);
    }

    /**
     * These one-way flags are only ever set to true, and no method in this class resets them, so
     * once set the matching getter keeps returning true.
     */
    public void setSmallVideoGuideShow() {
        setValueApply(KEY_SMALL_VIDEO_GUIDE, true);
    }

    public boolean smallVideoGuideHaveShown() {
        return getBooleanValue(KEY_SMALL_VIDEO_GUIDE, false);
    }

    public void setChannelHotRShowed() {
        setValueApply(KEY_CHANNEL_HOT_R_SHOWED, true);
    }

    public boolean getIsChannelHotRShowed() {
        return getBooleanValue(KEY_CHANNEL_HOT_R_SHOWED, false);
    }

    public void setChannelGuideShow() {
        setValueApply(KEY_CHANNEL_GUIDE, true);
    }

    public boolean getIsShowChannelGuide() {
        return getBooleanValue(KEY_CHANNEL_GUIDE, false);
    }

    public void setSmallVideoFlag() {
        setValueApply(KEY_SMALL_VIDEO_FLAG, true);
    }

    public boolean getSmallVideoFlag() {
        return getBooleanValue(KEY_SMALL_VIDEO_FLAG, false);
    }

    //保存软键盘的高度
    public void setSoftKeyboardHeight(int height) {
        setValueApply(KEY_SOFT_KEYBOARD_HEIGHT, height);
    }

    /**
     * Returns 0 until a height has been saved, so callers get 0 for an unknown height.
     */
    public int getSoftKeyboardHeight() {
            return getIntValue(KEY_SOFT_KEYBOARD_HEIGHT, 0);
    }

}
