/*
 * Response body whose "data" array Gson turns into a list of TinyCardEntity items. ResponseEntity
 * handles the rest of the response.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

public class AjaxListEntity extends ResponseEntity {
    @SerializedName("data")
    private List<TinyCardEntity> list;

    public List<TinyCardEntity> getList() {
        return list;
    }

    public void setList(List<TinyCardEntity> list) {
        this.list = list;
    }
}
