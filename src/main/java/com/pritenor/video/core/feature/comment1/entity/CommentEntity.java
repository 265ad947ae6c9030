/*
 * Gson-mapped comment for the comment1 feature, extended with client-side links. parentComment
 * marks a reply and points to its parent, uniqueFlag has no serialized key, and extra holds
 * free-form string pairs read by homePage. The level checks rely only on whether parentComment is
 * set, not on subComments or toCommentId.
 */
package com.pritenor.video.core.feature.comment1.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentEntity extends BaseEntity {

    /**
     * 首页key
     */
    private static final String HOME_PAGE_EXTRA = "home_page";

    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    /**
     * 唯一标识
     */
    public long uniqueFlag;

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
    /**
     * 回复的评论id
     */
    @SerializedName("to_comment_id")
    public String toCommentId;

    @SerializedName("extra")
    public Map<String, String> extra = new HashMap<>();

    @SerializedName("content")
    public String content;
    @SerializedName("at")
    public long commemtMilis;
    @SerializedName("like_num")
    public int praiseNum;
    @SerializedName("sub_num")
    public int subNum;
    @SerializedName("is_hot")
    public boolean isHot = false;

    @SerializedName("liked")
    public boolean liked = false;

    /**
     * 所属的父评论
     */
    public CommentEntity parentComment;

    @SerializedName("subcomment")
    public List<CommentEntity> subComments;



    /**
     * A comment is second level exactly when parentComment is set, so this method and
     * isFirstLevelComment always return opposite values.
     */
    public boolean isSecLevelComment() {
        return parentComment != null;
    }

    public boolean isFirstLevelComment() {
        return parentComment == null;
    }

    /**
     * Returns null both when extra is null and when it has no "home_page" key.
     */
    public String homePage() {
        return extra == null ? null : extra.get(HOME_PAGE_EXTRA);
    }

}
