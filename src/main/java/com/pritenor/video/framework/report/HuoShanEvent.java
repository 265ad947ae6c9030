/*
 * A Gson body for the small-video log, built by setters and sent by ByteDanceReport.logSmallVideo.
 * It has no getters, so its values are read only through serialization under the @SerializedName
 * keys. A numeric field that is never set goes out as 0.
 */
package com.pritenor.video.framework.report;

import com.google.gson.annotations.SerializedName;

/**
 * A small video play event (start or end) for the ByteDance log.
 */
public class HuoShanEvent {
    @SerializedName("event")
    private String event;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("enter_from")
    private String enterFrom;
    @SerializedName("list_entrance")
    private String listEntrance;
    /**
     * A long here, while the same group_id travels as a string in ByteDanceReport's form maps.
     */
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("group_source")
    private String groupSource;
    @SerializedName("duration")
    private long duration;
    /**
     * A long, while ByteDanceReport.logVideoEnd takes its percent as an int.
     */
    @SerializedName("percent")
    private long percent;
    @SerializedName("play_count")
    private long playCount;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public void setListEntrance(String listEntrance) {
        this.listEntrance = listEntrance;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupSource(String groupSource) {
        this.groupSource = groupSource;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }
}
