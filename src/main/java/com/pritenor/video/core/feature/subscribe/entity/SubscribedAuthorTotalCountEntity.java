/*
 * Gson-mapped response that holds the subscribed author count, read from the "total" key, beside
 * the inherited result fields.
 */
package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;

public class SubscribedAuthorTotalCountEntity extends ResponseEntity implements Serializable {
    @SerializedName("total")
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
