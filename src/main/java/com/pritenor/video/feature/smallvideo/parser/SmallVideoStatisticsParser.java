/*
 * Statistics listener that enriches view events for small-video items. When the view entity wraps
 * a SmallVideoEntity, that item's target and target addition are copied onto it, and it is
 * returned in a one-element list.
 */
package com.pritenor.video.feature.smallvideo.parser;

import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoStatisticsParser implements StatisticsUtils2.IStatisticsListener {
    @Override
    public List<StatisticsEntity>  parseViewStatisticsEntity(StatisticsEntity viewEntity) {
        // Returns null both for null input and for entities of other types, never an empty list.
        if (viewEntity == null) {
            return null;
        }
        List<StatisticsEntity> entities = null;
        if (viewEntity.getEntity() instanceof SmallVideoEntity) {
            entities = new ArrayList<>();
            SmallVideoEntity smallVideoEntity = (SmallVideoEntity) viewEntity.getEntity();
            viewEntity.setTarget(smallVideoEntity.getTarget())
                    .setTargetAddition(smallVideoEntity.getTargetAddition())
                    .setEntity(smallVideoEntity);
            entities.add(viewEntity);
        }
        return entities;
    }

    /**
     * Click and event parsing return null, adding nothing for this feature.
     */
    @Override
    public List<StatisticsEntity>  parseClickStatisticsEntity(StatisticsEntity clickEntity) {
        return null;
    }

    @Override
    public List<StatisticsEntity> parseEventStatisticsEntity(StatisticsEntity eventEntity) {
        return null;
    }
}
