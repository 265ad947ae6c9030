/*
 * Reports short-video play start and end events by filling a HuoShanEvent from a SmallVideoEntity
 * and passing it to ByteDanceReport.logSmallVideo. Both public methods start from
 * buildBaseEventContent, then set an event name chosen by isNormalTab; the end event also carries
 * played duration, percent and play count.
 */
package com.pritenor.video.feature.smallvideo.utils;

import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.report.HuoShanEvent;

public class HuoShanStatistics {

    private final static String TAG = "HuoShanStatistics";

    /**
     * 视频开始
     * @param data
     * @param isNormalTab
     */
    public static void reportPlayStartEvent(SmallVideoEntity data, boolean isNormalTab){
        HuoShanEvent event = buildBaseEventContent(data);
        // isNormalTab true gives "video_play", false gives "video_play_draw"; the end event
        // follows the same pattern with "video_over".
        event.setEvent(isNormalTab ? "video_play" : "video_play_draw");
        ByteDanceReport.logSmallVideo(event);
    }

    /**
     * 视频结束
     * @param data
     * @param isNormalTab
     * @param playedDuration 已播放时间
     * @param percent 播放的百分比
     * @param playCount 播放次数
     */
    public static void reportPlayEndEvent(SmallVideoEntity data, boolean isNormalTab, long playedDuration,
                                          long percent, long playCount){
        HuoShanEvent event = buildBaseEventContent(data);
        event.setEvent(isNormalTab ? "video_over" : "video_over_draw");
        event.setDuration(playedDuration);
        event.setPercent(percent);
        event.setPlayCount(playCount);

        ByteDanceReport.logSmallVideo(event);
    }

    /**
     * Copies the fields shared by both events, with the group id taken as a long; a null entity
     * throws NullPointerException here.
     */
    private static HuoShanEvent buildBaseEventContent(SmallVideoEntity entity) {
        HuoShanEvent event = new HuoShanEvent();
        event.setCategoryName(entity.getCategoryName());
        event.setEnterFrom(entity.getEnterFrom());
        event.setListEntrance(entity.getListEntrance());
        event.setGroupId(entity.getGroupIDLong());
        event.setUserId(entity.getUserId());
        event.setGroupSource(entity.getGroupSource());
        return event;
    }

}
