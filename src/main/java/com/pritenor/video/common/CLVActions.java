/*
 * String keys for broadcasts and extras; every key except KEY_SLIDE_ENABLE starts with the
 * TAG_ACTION prefix.
 */
package com.pritenor.video.common;

public interface CLVActions {
    String TAG_ACTION = "com.pritenor.videoplayer.";

    String ACTION_SHOW_LOADING = TAG_ACTION + "ACTION_SHOW_LOADING";

    String KEY_SLIDE_ENABLE = "com.pritenor.video.KEY_SLIDE_ENABLE";

    String KEY_CORE_LIST_NULL = TAG_ACTION + "KEY_CORE_LIST_NULL";
    String KEY_CORE_LIST = TAG_ACTION + "KEY_CORE_LIST";
}
