/*
 * Author page data mapped by Gson. The "meta" object becomes AuthorData, and "tab_list" becomes
 * the channel list that PageEntity's getList and setList expose. The flat getters read through
 * AuthorData and return null, false or 0 when meta was absent, so callers need not check it.
 * currentIndex has no SerializedName and is set through its setter.
 */
package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.core.entity.ChannelEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 作者详情实体类
 *
 */

public class AuthorDetailEntity extends PageEntity<ChannelEntity> implements Serializable {

    @SerializedName("meta")
    private AuthorData authorData;

    @SerializedName("tab_list")
    private List<ChannelEntity> channelEntityList;

    private int currentIndex;

    public void setAuthorData(AuthorData authorData) {
        this.authorData = authorData;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * These overrides make PageEntity's list operations use channelEntityList, the field filled
     * from "tab_list".
     */
    @Override
    public List<ChannelEntity> getList() {
        return channelEntityList;
    }

    @Override
    public void setList(List<ChannelEntity> datas) {
        this.channelEntityList = datas;
    }

    /**
     * When meta was missing, each of these getters returns a default instead of throwing: for
     * example getVideoCount gives 0 and getIsAuthorFollowed gives false.
     */
    public String getAuthorId() {
        return authorData == null ? null : authorData.getId();
    }

    public String getImageUrl() {
        return authorData == null ? null : authorData.getImageUrl();
    }

    public String getTitle() {
        return authorData == null ? null : authorData.getTitle();
    }

    public String getSubTitle() {
        return authorData == null ? null : authorData.getSubTitle();
    }

    public boolean getIsAuthorFollowed() {
        return authorData == null ? false : authorData.isFollowAuthor();
    }

    public int getVideoCount() {
        return authorData == null ? 0 : authorData.getVideoCount();
    }

    public int getFansCount() {
        return authorData == null ? 0 : authorData.getFansCount();
    }

    /**
     * Null means either that meta was missing or that target_addition was absent; the two cases
     * can't be told apart here.
     */
    public List<String> getTargetAdditions() {
        return authorData == null ? null : authorData.getTargetList();
    }

    /**
     * As a non-static inner class, each AuthorData holds a reference to its enclosing
     * AuthorDetailEntity, and Java serialization writes that reference too; this works because the
     * outer class is Serializable.
     */
    public class AuthorData implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("title")
        private String title;

        /**
         * Filled from "category" but not exposed by any getter here.
         */
        @SerializedName("category")
        private String category;

        @SerializedName("sub_title")
        private String subTitle;

        @SerializedName("follow")
        private boolean isFollowAuthor;

        @SerializedName("video_count")
        private int videoCount;

        @SerializedName("fans_count")
        private int fansCount;

        @SerializedName("target_addition")
        private List<String> targetList;

        public List<String> getTargetList() {
            return targetList;
        }

        public void setTargetList(List<String> targetList) {
            this.targetList = targetList;
        }

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public boolean isFollowAuthor() {
            return isFollowAuthor;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public int getFansCount() {
            return fansCount;
        }
    }
}
