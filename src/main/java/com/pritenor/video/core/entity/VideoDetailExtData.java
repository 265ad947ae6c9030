/*
 * Holds extra detail data for a video as Gson reads it: author name, image, id and jump target,
 * display counts, download state, duration text, follow state and a nested ShareData. Most fields
 * have plain getters and setters, while ShareData has getters only. Play, like and comment counts
 * are kept as strings exactly as received, while video and fan counts are ints.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class VideoDetailExtData implements Serializable {


    /**
     * The JSON "title" key fills the author name.
     */
    @SerializedName("title")
    private String authorName;

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    @SerializedName("play_count")
    private String playCount;

    @SerializedName("image_url")
    private String authorImageUrl;

    @SerializedName("target")
    private String authorTarget;

    /**
     * Starts as Collections.emptyList(), which is immutable, so adding to the list returned when
     * the key was absent throws UnsupportedOperationException; setAuthorTargetAddition replaces
     * the whole list.
     */
    @SerializedName("target_addition")
    private List<String> authorTargetAddition = Collections.emptyList();

    @SerializedName("like_count")
    private String likeCount;

    @SerializedName("comment_count")
    private String commentCount;

    /**
     * An int with no default, so it is 0 when the key is absent.
     */
    @SerializedName("download_state")
    private int downloadState;

    @SerializedName("duration_text")
    private String durationText;

    /**
     * Has no setter and no default, so getShareData returns null when "share_data" is missing;
     * check for null before use.
     */
    @SerializedName("share_data")
    private ShareData shareData;

    @SerializedName("follow")
    private boolean isAuthorFollowed;  //视频作者是否被关注

    @SerializedName("cp")
    private String cp;

    @SerializedName("author_id")
    private String authorId;

    /**
     * Unlike the string counts, video and fan counts are ints and default to 0.
     */
    @SerializedName("video_count")
    private int videoCount;

    @SerializedName("fans_count")
    private int fansCount;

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

    /**
     * Returns the follow flag through a get-prefixed name rather than is; it is false when the key
     * "follow" is absent.
     */
    public boolean getIsAuthorFollowed() {
        return isAuthorFollowed;
    }

    public void setIsAuthorFollowed(boolean isAuthorFollowed) {
        this.isAuthorFollowed = isAuthorFollowed;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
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

    public List<String> getAuthorTargetAddition() {
        return authorTargetAddition;
    }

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

    /**
     * Non-static inner class that implements Serializable. Its fields have getters only, so their
     * values come solely from parsing, and isShareable is false when its key is absent.
     */
    public class ShareData implements Serializable {
        @SerializedName("is_shareable")
        private boolean isShareable;

        @SerializedName("share_desc")
        private String shareDesc;

        @SerializedName("share_webpage_url")
        private String shareWebpageUrl;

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
    }
}
