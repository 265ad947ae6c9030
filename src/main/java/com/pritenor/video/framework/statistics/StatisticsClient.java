package com.pritenor.video.framework.statistics;

import com.pritenor.video.common.model.LinkEntity;

/**
 * @description：埋点客户端
 */
public abstract class StatisticsClient {

    /**
     * These are bit flags, and a client may OR several together. Dispatch masks the report type
     * with this value. Example: VIEW|HOST (9) & VIEW (1) gives VIEW, and CLICK (2) & 9 gives 0, so
     * the client is skipped.
     */
    public static final int TYPE_UNKOWN = 0x00000000;
    public static final int TYPE_VIEW = 0x00000001;
    public static final int TYPE_CLICK = 0x00000002;
    public static final int TYPE_EVENT = 0x00000004;
    /**
     * Clients with TYPE_HOST also receive the per-link reports from a target addition list,
     * matched by host. Hosts are registry keys, so two clients with the same host cannot both be
     * registered.
     */
    public static final int TYPE_HOST = 0x00000008;
    private final int type;

    public StatisticsClient(int type) {
        this.type = type;
    }

    /**
     * 包含{@link StatisticsClient#TYPE_VIEW}、
     * {@link StatisticsClient#TYPE_CLICK}、
     * {@link StatisticsClient#TYPE_EVENT}、
     * {@link StatisticsClient#TYPE_HOST}
     * 参数
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 客户端监听的外部追踪host，作为注册的key
     *
     * @return
     */
    public abstract String getStatisticsHost();

    /**
     * 对象展示统计
     *
     * @param entity 外部行为Statistics <code>StatisticsEntity</code> 实体
     * @param link
     * @return boolean true表示进行埋点 false表示不进行埋点
     */
    public abstract boolean onViewStatistics(StatisticsEntity entity, LinkEntity link);

    /**
     * 对象点击统计
     *
     * @param entity 外部行为Statistics <code>StatisticsEntity</code> 实体
     * @param link
     * @return boolean true表示进行埋点 false表示不进行埋点
     */
    public abstract boolean onClickStatistics(StatisticsEntity entity, LinkEntity link);

    /**
     * 对象事件统计
     *
     * @param entity 外部行为<code>StatisticsEntity</code> 实体
     * @param link
     * @return boolean true表示进行埋点 false表示不进行埋点
     */
    public abstract boolean onEventStatistics(StatisticsEntity entity, LinkEntity link);
}
