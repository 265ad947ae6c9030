/*
 * Describes one local play record for Gson to write out. It has setters only, so its fields are
 * read solely when the object is serialized.
 */
package com.pritenor.video.feature.mine.history.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One local play record as it is sent to the server (play_record/send_record).
 */
public class HistoryUploadRequest {
    @SerializedName("last_play_time")
    private long lastPlayTime;
    /**
     * play_count is sent here but is not a field of the records the server returns in
     * HistoryItemEntity.
     */
    @SerializedName("play_count")
    private int playCount;
    private int progress;
    private String ref;
    private String cp;
    @SerializedName("video_id")
    private String videoId;
    private String video;
    @SerializedName("local_path")
    private String localPath;

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
