/*
 * Holds one Gson-parsed page of play records, with the shared response fields inherited from
 * ResponseEntity.
 */
package com.pritenor.video.feature.mine.history.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

/**
 * One page of the server's play records (play_record/get_record).
 */
public class HistoryListEntity extends ResponseEntity {
    private List<HistoryItemEntity> data;
    /**
     * has_next tells the caller whether to request another page; total_count is the server's
     * overall count, not the size of data.
     */
    @SerializedName("has_next")
    private boolean hasNext;
    @SerializedName("total_count")
    private int totalCount;

    public List<HistoryItemEntity> getData() {
        return data;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
