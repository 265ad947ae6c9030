package com.pritenor.video.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Holds extra detail data for a video, mapped from JSON by Gson through the SerializedName keys.
 * It covers collection size, author identity, avatar and jump targets, follow state, counters,
 * duration text, download state and a nested ShareData block. The private fields are reached
 * through plain getters and setters that store and return values as given. Both this type and
 * ShareData are Serializable, so a whole instance, share data included, can pass through Java
 * serialization. Play, comment and like counts are kept as strings, while the video and fan counts
 * and the download state are integers.
 */
public class VideoDetailExtData implements Serializable {
    /**
     * 合集中的视频数
     */
    @SerializedName("video_count")
    private int videoCount;

    /**
     * Mapped from "fans_count" as an int, so Gson can read it only from a numeric JSON value,
     * unlike the string counters below.
     */
    @SerializedName("fans_count")
    private int fansCount;

    /**
     * 作者id
     */
    @SerializedName("author_id")
    private String authorId;

    /**
     * 是否已关注作者
     */
    @SerializedName("follow")
    private boolean isAuthorFollowed;

    /**
     * cp簇ID.
     */
    @SerializedName("cp")
    private String cp;

    /**
     * 播放量
     */
    @SerializedName("play_count")
    private String playCount;

    /**
     * 作者昵称
     */
    @SerializedName("title")
    private String authorName;

    /**
     * 作者头像
     */
    @SerializedName("image_url")
    private String authorImageUrl;

    /**
     * 跳转到专辑作者的target.
     */
    @SerializedName("target")
    private String authorTarget;

    /**
     * 跳转到专辑目录页的target.
     */
    @SerializedName("target_addition")
    private List<String> authorTargetAddition = Collections.emptyList();

    /**
     * 评论数量
     */
    @SerializedName("comment_count")
    private String commentCount;

    /**
     * 视频时长
     */
    @SerializedName("duration_text")
    private String durationText;

    /**
     * 点赞数量
     */
    @SerializedName("like_count")
    private String likeCount;

    /**
     * 下载状态
     */
    @SerializedName("download_state")
    private int downloadState;

    /**
     * Stays null when the JSON has no "share_data" object.
     */
    @SerializedName("share_data")
    private ShareData shareData;

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public boolean getIsAuthorFollowed() {
        return isAuthorFollowed;
    }

    public void setIsAuthorFollowed(boolean authorFollowed) {
        isAuthorFollowed = authorFollowed;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public void setAuthorImageUrl(String authorImageUrl) {
        this.authorImageUrl = authorImageUrl;
    }

    public String getAuthorTarget() {
        return authorTarget;
    }

    public void setAuthorTarget(String authorTarget) {
        this.authorTarget = authorTarget;
    }

    /**
     * Returns the stored list directly. Its default is the immutable Collections.emptyList(), so
     * adding to it throws UnsupportedOperationException unless Gson or the setter has put another
     * list in place.
     */
    public List<String> getAuthorTargetAddition() {
        return authorTargetAddition;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through the getter.
     */
    public void setAuthorTargetAddition(List<String> authorTargetAddition) {
        this.authorTargetAddition = authorTargetAddition;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    /**
     * Share settings nested under "share_data"; each field keeps its Java default, false or null,
     * when its key is absent.
     */
    public static class ShareData implements Serializable {
        /**
         * 视频是否可分享
         */
        @SerializedName("is_shareable")
        private boolean isShareable;

        /**
         * 分享的网页路径
         */
        @SerializedName("share_webpage_url")
        private String shareWebpageUrl;

        /**
         * 分享的描述信息
         */
        @SerializedName("share_desc")
        private String shareDesc;

        /**
         * 分享到微博的描述信息
         */
        @SerializedName("share_wb_desc")
        private String shareWbDesc;

        public boolean isShareable() {
            return isShareable;
        }

        public String getShareWebpageUrl() {
            return shareWebpageUrl;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public String getShareWbDesc() {
            return shareWbDesc;
        }

        public void setShareable(boolean shareable) {
            isShareable = shareable;
        }

        public void setShareWebpageUrl(String shareWebpageUrl) {
            this.shareWebpageUrl = shareWebpageUrl;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public void setShareWbDesc(String shareWbDesc) {
            this.shareWbDesc = shareWbDesc;
        }
    }
}
