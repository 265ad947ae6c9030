/*
 * Gson-mapped comment record. Network fields bind by their serialized keys, while vid, isPraising
 * and isUpdate carry no annotation, so they map by field name or serve as client-side state. The
 * nested Result wraps a single comment under "data", and PostBody carries the fields sent for a
 * new comment or reply.
 */
package com.pritenor.video.core.feature.comment.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.List;

public class Comment extends BaseEntity {

    @SerializedName("id")
    public String id;
    /**
     * 视频ID
     */
    public String vid;
    @SerializedName("uid")
    public String uid;
    /**
     * 用户昵称
     */
    @SerializedName("uname")
    public String userName;
    /**
     * 用户头像
     */
    @SerializedName("uicon")
    public String userAvatar;
    @SerializedName("to_uid")
    public String toUid;
    @SerializedName("to_uname")
    public String toUsername;
    @SerializedName("to_uicon")
    public String toUserAvatar;

    @SerializedName("content")
    public String content;
    /**
     * Holds the "at" value as an unconverted long.
     */
    @SerializedName("at")
    public long commemtMilis;
    @SerializedName("like_num")
    public int praiseNum;
    @SerializedName("sub_num")
    public int subNum;
    @SerializedName("is_hot")
    public boolean isHot = false;
    @SerializedName("isPraised")
    public boolean isPraised = false;
    @SerializedName("vip_level")
    public int vipLevel = 0;

    /**
     * Replies nest as the same Comment type, so a reply may itself hold "subcomment" entries; the
     * list is null when the key is absent.
     */
    @SerializedName("subcomment")
    public List<Comment> subComments;

    /**
     * Any positive level counts as VIP; 0, the default when "vip_level" is missing, does not, and
     * neither does a negative value.
     */
    public boolean isVip() {
        return vipLevel > 0;
    }

    // 点赞请求中
    public boolean isPraising = false;
    // 是否需要更新到页面
    public boolean isUpdate = false;


    public static final class Result extends ResponseEntity {
        @SerializedName("data")
        public Comment result;
    }

    /**
     * content, vid and commentId default to "", so they are sent as empty strings; toUserId
     * defaults to null, which Gson omits by default.
     */
    public static final class PostBody {
        @SerializedName("content")
        public String content = "";
        @SerializedName("vid")
        public String vid = "";
        @SerializedName("comment_id")
        public String commentId = "";
        @SerializedName("to_user_id")
        public String toUserId;
    }
}
