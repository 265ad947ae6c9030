/*
 * Gson envelope for the rank endpoint, built on the common response type. Its "data" object
 * becomes the rank entity that the repository caches and reads categories from, and it also
 * carries an eid string.
 */
package com.pritenor.video.feature.rank.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

public class RankDataResponseEntity extends ResponseEntity {

    @SerializedName("data")
    private RankCategoryItemEntity rankItemEntity;

    private String eid;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public RankCategoryItemEntity getRankItemEntity() {
        return rankItemEntity;
    }

    public void setRankItemEntity(RankCategoryItemEntity rankItemEntity) {
        this.rankItemEntity = rankItemEntity;
    }
}
