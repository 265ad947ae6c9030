/*
 * Declares string keys, grouped by feature, that name events and data such as slide changes,
 * navigation and status-bar styling, feed list loads, item edits, page reports and list scroll
 * states, plus one int. Being interface fields, every member is implicitly public static final,
 * and each string is a compile-time constant, so the keys can serve as switch case labels. Most
 * values are TAG_ACTION followed by the constant's own name, but several differ, so any matching
 * must be done on the value, not on the name.
 */
package com.pritenor.video.core;

public interface CActions {
    /**
     * Prefix prepended to most keys; changing it changes every prefixed value at once.
     */
    String TAG_ACTION = "com.pritenor.video.";
    /**
     * 首页发出
     */
    String KEY_SLIDE_POSITION_CHANGE = TAG_ACTION + "KEY_SLIDE_POSITION_CHANGE";
    String KEY_INIT_DATA = TAG_ACTION + "KEY_INIT_DATA";
    String KEY_UPDATE_SLIDE_DATA = TAG_ACTION + "KEY_UPDATE_SLIDE_DATA";

    String KEY_CHANGE_NAVIGATION_BG = TAG_ACTION + "KEY_CHANGE_NAVIGATION_BG";
    String KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER = TAG_ACTION + "KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER";
    String KEY_PRE_CHANGE_NAVIGATION_BG = TAG_ACTION + "KEY_PRE_CHANGE_NAVIGATION_BG";
    String KEY_REFRESH_MAIN_BAEICONS = TAG_ACTION + "KEY_REFRESH_MAIN_BAEICONS";

    String KEY_STATUSBAR_TEXT_MODE = TAG_ACTION + "KEY_STATUSBAR_TEXT_MODE";
    String KEY_STATUSBAR_BG_COLOR = TAG_ACTION + "KEY_STATUSBAR_BG_COLOR";
    String KEY_STATUSBAR_TEXT = TAG_ACTION + "KEY_STATUSBAR_TEXT";
    String KEY_APP_BG_COLOR = TAG_ACTION + "KEY_APP_BG_COLOR";
    String KEY_CHANNEL_ALPHA = TAG_ACTION + "KEY_CHANNEL_ALPHA";
    String KEY_CHANGE_LOADING_BG = TAG_ACTION + "KEY_CHANGE_LOADING_BG";

    String KEY_MAIN_TAB_SHOW_UPDATE_DIALOG = TAG_ACTION + "KEY_MAIN_TAB_SHOW_UPDATE_DIALOG";
    /**
     * Its value ends in a lowercase suffix unlike its name, so searching for the name string will
     * not find the value.
     */
    String KEY_FEED_CHANNEL_FRAGMENT_SHOW_UPDATE_DIALOG = TAG_ACTION + "feed_channel_show_update_dialog";
    
    
    String KEY_MULTIWINDOW_CHANGED = TAG_ACTION + "KEY_MULTIWINDOW_CHANGED";

    /**
     * 频道选择
     */
    String KEY_CHANNEL_COLOR_CLOSE = TAG_ACTION + "KEY_CHANNEL_COLOR_CLOSE";
    String KEY_CHANNEL_LIST = TAG_ACTION + "KEY_CHANNEL_LIST";
    String KEY_MINECHANNEL_LIST = TAG_ACTION + "KEY_MINECHANNEL_LIST";
    String KEY_GUIDE_LIST = TAG_ACTION + "KEY_GUIDE_LIST";
    /**
     * The value drops the KEY_ part of the name: it is com.pritenor.video.SMALL_VIDEO_LIST.
     */
    String KEY_SMALL_VIDEO_LIST = TAG_ACTION + "SMALL_VIDEO_LIST";

    String KEY_FEED_LIST = TAG_ACTION + "KEY_FEED_LIST";
    String KEY_FEED_LIST_MORE = TAG_ACTION + "KEY_FEED_LIST_MORE";
    String KEY_ADD_ITEM = TAG_ACTION + "KEY_ADD_ITEM";
    String KEY_DELETE_ITEM = TAG_ACTION + "KEY_DELETE_ITEM";
    String KEY_CHANGE_ITEM = TAG_ACTION + "KEY_CHANGE_ITEM";

    String KEY_UI_SHOW = TAG_ACTION + "KEY_UI_SHOW";
    String KEY_UI_HIDE = TAG_ACTION + "KEY_UI_HIDE";
    String KEY_UI_RESUME = TAG_ACTION + "KEY_UI_RESUME";

    String KEY_LAYER_HIDE = TAG_ACTION + "KEY_LAYER_HIDE";
    String KEY_LAYER_SHOW = TAG_ACTION + "KEY_LAYER_SHOW";
    String KEY_AJAX_REFRESH = TAG_ACTION + "KEY_AJAX_REFRESH";

    String KEY_USER_BIND = TAG_ACTION + "KEY_USER_BIND";

    String KEY_STARTUP = TAG_ACTION + "KEY_STARTUP";
    String KEY_SLIDE_ENABLE = TAG_ACTION + "KEY_SLIDE_ENABLE";
    String KEY_BASE = TAG_ACTION + "KEY_BASE";

    String KEY_SHOW_COIN_BAR = TAG_ACTION + "KEY_SHOW_COIN_BAR";
    String KEY_MAIN_TAB_SHOW_COIN_BAR = TAG_ACTION + "KEY_MAIN_TAB_SHOW_COIN_BAR";

    String KEY_CHANNEL_SELECT = TAG_ACTION + "KEY_CHANNEL_SELECT";
    String KEY_CHANNEL_REFRESH = TAG_ACTION + "KEY_CHANNEL_REFRESH";

    /**
     * These four inline keys carry no TAG_ACTION prefix and use lowercase values, unlike the keys
     * around them.
     */
    String KEY_INLINE_COMMEN_CLICK = "inline_commen_click";  //imgTextList详情点击
    String KEY_INLINE_VIEW_CLICK = "inline_view_click";  //imgTextList内点击其他区域 (暂停拖动区域)
    String KEY_INLINE_PLAY_VIEW_CLICK = "inline_play_view_click";  //imgTextList内点击中央播放按钮
    String KEY_INLINE_COMPLETE_CLICK = "inline_complete_click";  //imgTextList内点击完成界面

    String KEY_SCROLL_TO_TOP = TAG_ACTION + "KEY_SCROLL_TO_TOP";
    String KEY_SCROLL_TO_TOP_FEED = TAG_ACTION + "KEY_SCROLL_TO_TOP_FEED";
    String KEY_SHOW_INTRO_UI = TAG_ACTION + "KEY_SHOW_INTRO_UI";

    /**
     * Also unprefixed; its value equals its own name.
     */
    String KEY_AFTER_FEED_LIST = "KEY_AFTER_FEED_LIST";

    /**
     * ERROR and FAILED are distinct values even though both carry the same trailing comment.
     */
    String ACTION_ERROR = TAG_ACTION + "ACTION_ERROR";//错误
    String ACTION_FAILED = TAG_ACTION + "ACTION_FAILED";//错误
    String ACTION_SUCCESSFULL = TAG_ACTION + "ACTION_SUCCESSFULL";//成功
    String ACTION_REFRESH = TAG_ACTION + "ACTION_REFRESH";//刷新
    String ACTION_REFRESH_SCROLL = TAG_ACTION + "ACTION_REFRESH_SCROLL";//刷新,并滚动到顶
    String ACTION_REFRESH_RESET_ADAPTER = TAG_ACTION + "ACTION_REFRESH_RESET_ADAPTER";
    /**
     * The only int member; unlike its neighbours it is not a key string and has no prefix.
     */
    int KEY_CHANGE_ITEM_VALUE = -1000;

    String ACTION_FINISH = TAG_ACTION + "ACTION_FINISH";//finish
    String ACTION_LAUNCHER = TAG_ACTION + "ACTION_LAUNCHER";
    String ACTION_KEYBOARD_SHOW = TAG_ACTION + "ACTION_KEYBOARD_SHOW";
    String ACTION_KEYBOARD_HIDE = TAG_ACTION + "ACTION_KEYBOARD_HIDE";

    /**
     * 频道头广告
     */
    String KEY_BANNER_ACTION = TAG_ACTION + "KEY_BANNER_ACTION";
    /**
     * 最新版本 我的
     */
    String ACTION_APP_UPDATE = TAG_ACTION + "ACTION_APP_UPDATE";

    /**
     * 多页面统计
     */
    String ACTION_REPORT_PAGE_START = TAG_ACTION + "ACTION_PAGE_START";
    /**
     * These values drop the REPORT_ part of the names, so the end key is
     * com.pritenor.video.ACTION_PAGE_END.
     */
    String ACTION_REPORT_PAGE_END = TAG_ACTION + "ACTION_PAGE_END";

    String VIEWPAGE_PAGE_CHANGED = TAG_ACTION + "VIEWPAGE_PAGE_CHANGED";

    String ACTION_SHOW_CHANNEL_GUIDE = TAG_ACTION + "ACTION_SHOW_CHANNEL_GUIDE";

    /**
     * listview方向
     */
    String LISTVIEW_LAST_ITEM_VISIBLE = TAG_ACTION + "LISTVIEW_LAST_ITEM_VISIBLE";
    String LISTVIEW_PULL_DOWN_TO_REFRESH = TAG_ACTION + "LISTVIEW_PULL_DOWN_TO_REFRESH";
    String LISTVIEW_PULL_UP_TO_REFRESH = TAG_ACTION + "LISTVIEW_PULL_UP_TO_REFRESH";

    /**
     * 换一换刷新
     */
    String KEY_REQUEST_NEW_ITEM_REPLACE_CURRENT_ITEM = "KEY_REQUEST_NEW_ITEM_REPLACE_CURRENT_ITEM";

    /**
     * Unprefixed like the key above it, so its value is just its own name.
     */
    String KEY_CHANGE_RECYCLER_VIEW_BG = "KEY_CHANGE_RECYCLER_VIEW_BG";
}
