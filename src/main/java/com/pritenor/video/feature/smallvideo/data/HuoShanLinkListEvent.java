/*
 * Plain data holder whose three fields Gson maps to and from the group_id, category_name and
 * stay_time JSON keys through their SerializedName annotations.
 */
package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;

/**
 * Each getter and setter reads or writes its field directly, with no checks or conversion.
 */
public class HuoShanLinkListEvent {

    @SerializedName("group_id")
    private long groupId;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("stay_time")
    private long stayTime;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }
}
