/*
 * Gson model for a list response, mapping the "video_list" key to SmallVideoEntity items;
 * SmallVideoData reads it through getVideoList after null checks.
 */
package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.feature.smallvideo.network.SmallVideoContentEntity;

import java.util.List;

public class SmallVideoListEntity extends SmallVideoContentEntity {

    @SerializedName("video_list")
    private List<SmallVideoEntity> videoList;

    public List<SmallVideoEntity> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<SmallVideoEntity> videoList) {
        this.videoList = videoList;
    }

}
