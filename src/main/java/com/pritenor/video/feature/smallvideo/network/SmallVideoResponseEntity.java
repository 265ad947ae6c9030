package com.pritenor.video.feature.smallvideo.network;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

/**
 * The server envelope of the small-video calls: result and msg as in every answer, with the
 * payload under "data".
 */
public class SmallVideoResponseEntity<T> extends ResponseEntity {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
