/*
 * Reports history page analytics events: page start, video show, video click and page exit. Each
 * static method builds one nested BaseStatistics subclass and calls reportEvent on it. The
 * subclass supplies the event key and string parameters through getEntity.
 */
package com.pritenor.video.feature.mine.history.utils;

import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;

public class HistoryStatics {

    /**
     * 历史页启动入口分类
     */
    public static int FROM_PAGE_MAIN = 1;//首页
    public static int FROM_PAGE_PERSONAL = 2;//个人中心

    /**
     * 上报历史页开始
     */
    public static void reportHistoryPageStart(int quantity, int position) {
        // quantity and position are sent as the quantity and position parameters of the
        // myhistory_start event.
        new HistoryPlayStart(quantity, position).reportEvent();
    }

    /**
     * 上报历史页影片展示
     */
    public static void reportHistoryPageShow(int videoType, String videoId, int position) {
        // The position argument is sent under the key history_time, not position.
        new HistoryPageShow(videoType, videoId, position).reportEvent();
    }

    /**
     * 上报历史页影片点击
     */
    public static void reportHistoryPageClick(int videoType, String videoId, int position) {
        new HistoryPageClick(videoType, videoId, position).reportEvent();
    }

    /**
     * 上报退出历史页及使用时长
     */
    public static void reportHistoryPageExit(long useTime) {
        new HistoryPageExit(useTime).reportEvent();
    }

    public static class HistoryPlayStart extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_start";
        private int mQuantity;
        private int mPosition;

        public HistoryPlayStart(int quantity, int position) {
            mQuantity = quantity;
            mPosition = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Numbers become strings by concatenation with an empty string, so 5 is sent as "5".
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("quantity", mQuantity + "")
                    .append("position", mPosition + "");

        }
    }

    public static class HistoryPageShow extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_show";
        private int mVideoType;
        private String mMediaId;
        /**
         * Holds the constructor's position argument, which getEntity reports as history_time.
         */
        private int mHistoryTime;

        public HistoryPageShow(int videoType, String mediaId, int position) {
            mVideoType = videoType;
            mMediaId = mediaId;
            mHistoryTime = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("video_type", mVideoType+"")
                    .append("media_id", mMediaId)
                    .append("history_time", mHistoryTime+"");
        }
    }

    public static class HistoryPageClick extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_click";
        private int mVideoType;
        private String mMediaId;
        /**
         * Same mapping as the show event: position is stored here and reported as history_time
         * under the myhistory_click key.
         */
        private int mHistoryTime;

        public HistoryPageClick(int videoType, String mediaId, int position) {
            mVideoType = videoType;
            mMediaId = mediaId;
            mHistoryTime = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("video_type", mVideoType+"")
                    .append("media_id", mMediaId)
                    .append("history_time", mHistoryTime+"");
        }
    }

    public static class HistoryPageExit extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_exit";
        private long mUseTime;

        public HistoryPageExit(long useTime) {
            mUseTime = useTime;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // use_time is sent as the caller's value unchanged, in whatever unit the caller
            // measured.
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("use_time", mUseTime+"");
        }
    }
}
