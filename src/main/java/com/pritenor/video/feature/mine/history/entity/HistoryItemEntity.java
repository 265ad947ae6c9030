/*
 * Holds one play-history record read from the server by Gson, with snake_case keys mapped through
 * SerializedName. The class has only getters, so its values come from parsing alone.
 */
package com.pritenor.video.feature.mine.history.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One play record as the server returns it; duration is in seconds.
 */
public class HistoryItemEntity {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("last_play_time")
    private long lastPlayTime;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("video_type")
    private int videoType;
    /**
     * Fields without SerializedName, such as category, cp, poster and progress, match JSON keys of
     * the same name.
     */
    private String category;
    private String cp;
    private int duration;
    private String poster;
    private String ref;
    private String title;
    private String video;
    @SerializedName("sub_title")
    private String subTitle;
    @SerializedName("sub_value")
    private int subValue;
    @SerializedName("total_num")
    private int totalNum;
    private int progress;
    /**
     * local_path is also a field of the upload request, so a record can travel to the server and
     * back with the same key.
     */
    @SerializedName("local_path")
    private String localPath;

    public String getUserId() {
        return userId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getCategory() {
        return category;
    }

    public String getCp() {
        return cp;
    }

    public int getDuration() {
        return duration;
    }

    public String getPoster() {
        return poster;
    }

    public String getRef() {
        return ref;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo() {
        return video;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getSubValue() {
        return subValue;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getProgress() {
        return progress;
    }

    public String getLocalPath() {
        return localPath;
    }
}
