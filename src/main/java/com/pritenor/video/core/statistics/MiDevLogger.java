/*
 * Sends click and keyed-event statistics to TrackerUtils.trackMiDev and never reports views.
 * Clicks need a link and add its ext params under category v3_click; events need a non-empty event
 * key on the statistics entity, take an optional link, and use category v3_event.
 */
package com.pritenor.video.core.statistics;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Map;

public class MiDevLogger extends BaseLogger {
    public MiDevLogger(int type) {
        super(type);
    }

    @Override
    public String getStatisticsHost() {
        return "uievent";
    }

    @Override
    public boolean onViewStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        return false;
    }

    /**
     * Reports under the fixed event key operation_click, and adds the link's ext params through
     * buildLinkMap.
     */
    @Override
    public boolean onClickStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        if (linkEntity != null) {
            Map<String, Object> data = buildLinkMap(statisticsEntity, linkEntity, "v3_click",
                    "operation_click");
            if (data != null) {
                TrackerUtils.trackMiDev("v3_click", "operation_click", data);
                return true;
            }
        }
        return false;
    }

    /**
     * The link can be null here, in which case the map simply has no target field; the event key
     * is used both in the map and as the tracker event name.
     */
    @Override
    public boolean onEventStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        if (statisticsEntity != null && !TxtUtils.isEmpty(statisticsEntity.getEventKey())) {
            Map<String, Object> data = buildEventKeyMap(statisticsEntity, linkEntity, "v3_event",
                    statisticsEntity.getEventKey());
            if (data != null) {
                TrackerUtils.trackMiDev("v3_event", statisticsEntity.getEventKey(), data);
                return true;
            }
        }
        return false;
    }
}
