package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of comment/send: the new comment's id and time and the group it was posted to; ret 0 is
 * success.
 */
public class SendCommentEntity {

    @SerializedName("ret")
    private int ret;
    @SerializedName("id")
    private String id;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("group_id")
    private long groupId;

    public int getRet() {
        return ret;
    }

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getGroupId() {
        return groupId;
    }
}
