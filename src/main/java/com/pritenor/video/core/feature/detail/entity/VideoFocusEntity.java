/*
 * Parsed by Gson from a response whose "data" array is read as a list of episodes, returned
 * unchanged by getFocusList.
 */
package com.pritenor.video.core.feature.detail.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

public class VideoFocusEntity extends ResponseEntity {

    @SerializedName("data")
    private List<MediaData.Episode> focusList;

    public List<MediaData.Episode> getFocusList() {
        return focusList;
    }
}
