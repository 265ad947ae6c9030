package com.pritenor.video.framework.statistics;

import com.pritenor.video.framework.entity.BaseEntity;

import java.util.List;

/**
 * Callbacks driven by StatisticsUtils. Only the show callback takes a BaseEntity. This is not the
 * interface nested in StatisticsUtils2.
 */
public interface IStatisticsListener {

    /**
     * 对象展示后的统计方法
     *
     * @param entity
     * @param param
     */
    void onViewStatistics(BaseEntity entity, List<String> param);

    /**
     * 对象点击后的方法统计
     *
     * @param entity
     * @param param
     */
    void onClickStatistics(Object entity, List<String> param);

    /**
     * 对象反馈统计后的方法统计
     *
     * @param entity
     * @param param
     */
    void onFeedBackStatistics(Object entity, List<String> param);

    /**
     * 音视频的统计
     *
     * @param param
     */
    void onVideoStatistics(List<String> param);
}
