/*
 * Gson-mapped response for related recommendations: a list of TinyCardEntity cards under "data"
 * and a "title". Both are read through getList and getTitle, and either is null if its key is
 * absent.
 */
package com.pritenor.video.feature.search;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.List;

public class SearchRelatedRecommendEntity extends ResponseEntity implements Serializable {
    @SerializedName("data")
    private List<TinyCardEntity> data;

    @SerializedName("title")
    private String title;

    public List<TinyCardEntity> getList(){
        return data;
    }

    public String getTitle(){
        return title;
    }
}
