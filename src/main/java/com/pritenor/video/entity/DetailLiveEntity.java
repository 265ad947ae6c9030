/*
 * Adds dailyLiveList to the detail entity: a map from a string key to that key's feed rows. The
 * map is stored and returned as the same reference, with no copy.
 */
package com.pritenor.video.entity;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;

import java.util.List;
import java.util.Map;

public class DetailLiveEntity extends DetailEntity {

    private Map<String, List<FeedRowEntity>> dailyLiveList;

    public Map<String, List<FeedRowEntity>> getDailyLiveList() {
        return dailyLiveList;
    }

    public void setDailyLiveList(Map<String, List<FeedRowEntity>> liveEntities) {
        this.dailyLiveList = liveEntities;
    }
}
