/*
 * Task and action key strings, namespaced by package, that are used to start and cancel background
 * tasks by key. It adds app-level keys on top of those inherited from CActions.
 */
package com.pritenor.video;

import com.pritenor.video.core.CActions;

public interface VActions extends CActions {

    String KEY_CHANNEL_LIST = "com.pritenor.video.KEY_CHANNEL_LIST";
    String KEY_CHANNEL_SELECT = "com.pritenor.video.KEY_CHANNEL_SELECT";
    String KEY_DEV_LOGIN = "com.pritenor.video.KEY_DEV_LOGIN";
    String KEY_LIVE_LIST = "com.pritenor.video.KEY_LIVE_LIST";
    String KEY_FEED_LIST = "com.pritenor.video.KEY_FEED_LIST";
    String KEY_FEED_LIST_MORE = "com.pritenor.video.KEY_FEED_LIST_MORE";
    String KEY_SHORT_VIDEO = "com.pritenor.video.KEY_SHORT_VIDEO";
    String KEY_SEARCH_KEY = "com.pritenor.video.KEY_SEARCH_KEY";
    String KEY_SEARCH_RECOMMEND = "com.pritenor.video.KEY_SEARCH_RECOMMEND";
    String KEY_SEARCH_HISTORY = "com.pritenor.video.KEY_SEARCH_HISTORY";
    String KEY_SEARCH_RESULT = "com.pritenor.video.KEY_SEARCH_RESULT";
    String KEY_SEARCH_RESULT_MORE = "com.pritenor.video.KEY_SEARCH_RESULT_MORE";
    String KEY_LOAD_LOCAL = "com.pritenor.video.KEY_LOAD_LOCAL";
    String KEY_RUN_LINK = "com.pritenor.video.KEY_RUN_LINK";
    String KEY_FILTER_LIST = "com.pritenor.video.KEY_FILTER_LIST";
    String KEY_FILTER_LIST_MORE = "com.pritenor.video.KEY_FILTER_LIST_MORE";
    /**
     * The two report keys have values built from ACTION_PAGE_START and ACTION_PAGE_END, not from
     * their constant names, so compare them by value.
     */
    String KEY_REPORT_PAGE_START = "com.pritenor.video.ACTION_PAGE_START";
    String KEY_REPORT_PAGE_END = "com.pritenor.video.ACTION_PAGE_END";
    String KEY_TAB_LIST = "com.pritenor.video.KEY_TAB_LIST";
    String KEY_APP_VERSION = "com.pritenor.video.KEY_APP_VERSION";
    /**
     * HomeActivity uses this key both to run the log cleanup and to cancel it in onDestroy.
     */
    String KEY_CLEAR_LOG = "com.pritenor.video.KEY_CLEAR_LOG";
}
