/*
 * Statistics listener for rank rows. A view event whose entity is a RankListItemEntity gets the
 * item's target copied onto it and is returned as a one-element list. Any other entity yields
 * null, and click and event parsing always return null.
 */
package com.pritenor.video.feature.rank;

import com.pritenor.video.feature.rank.entity.RankListItemEntity;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;

import java.util.ArrayList;
import java.util.List;

public class RankStatisticsParse implements StatisticsUtils2.IStatisticsListener {

    @Override
    public List<StatisticsEntity> parseViewStatisticsEntity(StatisticsEntity parent) {
        if (parent == null) {
            return null;
        }
        List<StatisticsEntity> entities = null;
        Object source = parent.getEntity();

        if (source instanceof RankListItemEntity) {
            entities = new ArrayList<StatisticsEntity>();
            RankListItemEntity data = (RankListItemEntity) source;
            // The parent entity is reused in place: its target addition is cleared and its own
            // params are assigned back to it.
            parent.setTarget(data.getTarget())
                    .setTargetAddition(null)
                    .setParams(parent.getParams())
                    .setEntity(data);

            entities.add(parent);
        }
        return entities;
    }

    @Override
    public List<StatisticsEntity> parseClickStatisticsEntity(StatisticsEntity parent) {
        return null;
    }

    @Override
    public List<StatisticsEntity> parseEventStatisticsEntity(StatisticsEntity parent) {
        return null;
    }
}
