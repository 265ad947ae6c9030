package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;

/**
 * A card event the H5 author page posts through sendOperationEvent: event 2 shows a card, 3
 * clicks it.
 */
public class SmallVideoAuthorTrackEntity {

    @SerializedName("event")
    private int event;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("position")
    private int position;

    public int getEvent() {
        return event;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }
}
