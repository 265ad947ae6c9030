/*
 * Forwards short-video ad events, skip, view, timer and finish, to the PlayerAdStatistics
 * singleton obtained with the application context. Each method wraps the SmallVideoEntity in a new
 * SmallVideoAdEntity and passes the fixed placement string "middle_play". The class keeps no
 * state, so calls can come in any order.
 */
package com.pritenor.video.feature.smallvideo.utils;

import com.pritenor.video.feature.smallvideo.data.SmallVideoAdEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

public class SmallVideoAdStatics {

    private static final String TAG = "SmallVideoAdStatics";

    /**
     * 广告关闭（跳过）时上报
     *
     * @param entity
     * @param actualPlayTime
     */
    public static void logPlayerAdClose(SmallVideoEntity entity, int actualPlayTime) {
        LogUtils.i(TAG, "logPlayerAdClose");

        // A close is reported as a skip, with actualPlayTime passed through unchanged.
        PlayerAdStatistics.getInstance(FrameworkApplication.getAppContext()).logPlayerAdSkip("middle_play",
                convertToPlayerAdEntity(entity), actualPlayTime);
    }

    /**
     * 广告展现
     *
     * @param entity
     */
    public static void logPlayerAdView(final SmallVideoEntity entity) {
        // Unlike the other methods, writes no log line before reporting.
        PlayerAdStatistics.getInstance(FrameworkApplication.getAppContext()).logPlayerAdView("middle_play",
                convertToPlayerAdEntity(entity));

    }

    /**
     * 广告播放中断时上报
     *
     * @param entity
     * @param actualPlayTime
     */
    public static void logPlayerAdTimer(SmallVideoEntity entity, int actualPlayTime) {
        // The played time goes to logPlayerAdTimer unchanged; the log line calls this an
        // interrupt.
        LogUtils.i(TAG, "logPlayerAdInterrupt");

        PlayerAdStatistics.getInstance(FrameworkApplication.getAppContext()).logPlayerAdTimer("middle_play",
                convertToPlayerAdEntity(entity), actualPlayTime);

    }

    /**
     * 广告播放完成时上报
     *
     * @param entity
     */
    public static void logPlayerAdCompleted(SmallVideoEntity entity) {
        LogUtils.i(TAG, "logPlayerAdCompleted");

        PlayerAdStatistics.getInstance(FrameworkApplication.getAppContext()).logPlayerAdFinished("middle_play",
                convertToPlayerAdEntity(entity));

    }

    /**
     * Builds a fresh wrapper on every call; nothing is cached between events.
     */
    private static PlayerAdItemEntity convertToPlayerAdEntity(SmallVideoEntity entity) {
        return new SmallVideoAdEntity(entity);
    }
}
