/*
 * Reports view, click and event statistics through TrackerUtils.trackBusiness, building each
 * record map with the BaseLogger helpers and tagging each kind with its own label pair: v3_view
 * with operation_show, v3_click with operation_click, and v3_event with the entity's own event
 * key. Each handler returns true only when a map was built and sent, and false otherwise.
 */
package com.pritenor.video.core.statistics;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Map;

public class MiVideoLogger extends BaseLogger {

    public MiVideoLogger(int lineSpace) {
        super(lineSpace);
    }

    @Override
    public boolean onViewStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        // A view is reported only when the entity and its inner object exist, no report time above
        // zero is recorded for it yet, and isShowing accepts it.
        if (statisticsEntity != null && statisticsEntity.getEntity() != null
                && getReportTime(statisticsEntity, null) <= 0 && isShowing(statisticsEntity)) {
            // The report time is written before the map is built, so it stays written even when
            // buildEntityMap returns null and nothing is sent.
            updateReportTime(statisticsEntity, null);
            Map<String, Object> map = buildEntityMap(statisticsEntity, "v3_view", "operation_show");
            if (map != null) {
                TrackerUtils.trackBusiness(map);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onClickStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        // Only the link is checked here; the statistics entity is handed to buildLinkMap as it is.
        if (linkEntity != null) {
            Map<String, Object> map = buildLinkMap(statisticsEntity, linkEntity, "v3_click", "operation_click");
            if (map != null) {
                TrackerUtils.trackBusiness(map);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onEventStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        if (statisticsEntity != null && !TxtUtils.isEmpty(statisticsEntity.getEventKey())) {
            Map<String, Object> map = buildEventKeyMap(statisticsEntity, linkEntity, "v3_event", statisticsEntity.getEventKey());
            if (map != null) {
                TrackerUtils.trackBusiness(map);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getStatisticsHost() {
        return "LogMivideo";
    }
}
