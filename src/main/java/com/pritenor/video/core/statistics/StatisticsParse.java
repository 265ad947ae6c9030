/*
 * Turns one StatisticsEntity into the list of entities to report, for the view, click and event
 * callbacks of StatisticsUtils2.IStatisticsListener. Views are split per card: a feed row yields
 * its show card, or one entry per shown card, each a new entity with the card's target, target
 * addition and the parent's params. A tiny card is filled into the incoming entity, an episode
 * gets a new entity, and anything else passes through. Click and event parsing return the entity
 * itself when it has a link, or an event key or link list; null input gives null.
 */
package com.pritenor.video.core.statistics;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsParse implements StatisticsUtils2.IStatisticsListener {

    @Override
    public List<StatisticsEntity> parseViewStatisticsEntity(StatisticsEntity statisticsEntity) {
        if (statisticsEntity == null) {
            return null;
        }

        List<StatisticsEntity> entities = new ArrayList<>();
        if (statisticsEntity.getEntity() instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) statisticsEntity.getEntity();
            TinyCardEntity tinyCardEntity = feedRowEntity.getShowEntity();
            // With no single show card, one entry is made for each non-null card among the first
            // showSize() cards; e.g. showSize 3 with a null card at index 1 gives two entries.
            if (tinyCardEntity == null) {
                for (int i = 0; i < feedRowEntity.showSize(); i ++) {
                    TinyCardEntity entity = feedRowEntity.get(i);
                    if (entity != null) {
                        // The row's show percent is written onto the card object itself, not only
                        // onto the new entity.
                        entity.setShowPercent(feedRowEntity.getShowPercent());
                        entities.add(new StatisticsEntity()
                                .setTarget(entity.getTarget())
                                .setTargetAddition(entity.getTargetAddition())
                                .setEntity(entity)
                                .setParams(statisticsEntity.getParams()));
                    }
                }
            } else {
                tinyCardEntity.setShowPercent(feedRowEntity.getShowPercent());
                entities.add(new StatisticsEntity()
                        .setTarget(tinyCardEntity.getTarget())
                        .setTargetAddition(tinyCardEntity.getTargetAddition())
                        .setEntity(tinyCardEntity)
                        .setParams(statisticsEntity.getParams()));
            }
        } else if (statisticsEntity.getEntity() instanceof TinyCardEntity) {
            TinyCardEntity entity = (TinyCardEntity) statisticsEntity.getEntity();
            // Unlike the other branches, this writes the card's target fields onto the incoming
            // entity and returns that same object, so the caller's entity is changed.
            statisticsEntity.setTarget(entity.getTarget())
                    .setTargetAddition(entity.getTargetAddition())
                    .setEntity(entity)
                    .setParams(statisticsEntity.getParams());
            entities.add(statisticsEntity);
        } else if (statisticsEntity.getEntity() instanceof MediaData.Episode) {
            MediaData.Episode episode = (MediaData.Episode) statisticsEntity.getEntity();
            entities.add(new StatisticsEntity()
                    .setTarget(episode.target)
                    .setTargetAddition(episode.targetAddition)
                    .setEntity(episode)
                    .setParams(statisticsEntity.getParams()));
        } else {
            // Any other object, including a null inner entity, passes through unchanged as a
            // one-element list.
            entities.add(statisticsEntity);
        }
        return entities;
    }

    @Override
    public List<StatisticsEntity> parseClickStatisticsEntity(StatisticsEntity statisticsEntity) {
        // Null input or a missing link gives null rather than an empty list.
        if (statisticsEntity == null || statisticsEntity.getLink() == null) {
            return null;
        }

        List<StatisticsEntity> entities = new ArrayList<>();
        entities.add(statisticsEntity);
        return entities;
    }

    @Override
    public List<StatisticsEntity> parseEventStatisticsEntity(StatisticsEntity statisticsEntity) {
        if (statisticsEntity == null) {
            return null;
        }

        List<StatisticsEntity> entities = new ArrayList<>();
        // An event with neither an event key nor a non-empty link list yields an empty list, not
        // null.
        if (!TxtUtils.isEmpty(statisticsEntity.getEventKey()) || EntityUtils.isNotEmpty(statisticsEntity.getLinkList())) {
            entities.add(statisticsEntity);
        }
        return entities;
    }
}
