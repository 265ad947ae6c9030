/*
 * Shared constants for the history feature: action strings, the request code for starting playback
 * from history, and list layout types.
 */
package com.pritenor.video.feature.mine.history.utils;

/**
 * 历史常量值
 */
public interface HistoryPlayConstants {
    /**
     * 数据初始化完成 Action
     */
    String ACTION_DATA_INIT_FINISH = "action_data_init_finish";
    /**
     * 过滤短视频模式改变 Action
     */
    String ACTION_FILTER_SHORT_VIDEO = "action_filter_short_video";
    /**
     * 历史页显示空状态 Action
     */
    String ACTION_SHOW_EMPTY_VIEW = "action_show_empty_view";
    /**
     * 页面监测上报使用的Action
     */
    String ACTION_PAGE_ENTER_REPORT = "action_page_enter_report";
    /**
     * 播放历史视频播放请求值
     */
    int REQUEST_CODE_PLAY = 1;

    /**
     * Layout types that tell title rows (0) apart from history item rows (1).
     */
    int LAYOUT_TYPE_TITLE = 0;
    int LAYOUT_TYPE_ITEM = 1;
}
