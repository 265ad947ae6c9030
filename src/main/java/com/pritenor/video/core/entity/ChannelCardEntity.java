/*
 * Gson target for one card block of a channel response. Its JSON "row_list" array becomes the
 * FeedRowEntity list read through getCardItemEntities.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedRowEntity;

import java.util.List;

/**
 * 频道响应的cardlist数据，包含rowlist
 */

public class ChannelCardEntity {
    @SerializedName("row_list")
    List<FeedRowEntity> cardItemEntities;

    public List<FeedRowEntity> getCardItemEntities() {
        return cardItemEntities;
    }

    public void setCardItemEntities(List<FeedRowEntity> cardItemEntities) {
        this.cardItemEntities = cardItemEntities;
    }
}
