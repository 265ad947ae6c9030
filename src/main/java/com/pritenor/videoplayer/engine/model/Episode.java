/*
 * Serializable data holder for one episode, filled through setters and ordered by compareTo first
 * on ci and then on id. Getters return whatever was last set, and the episode type starts as
 * "type_main".
 */
package com.pritenor.videoplayer.engine.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Episode implements Serializable, Comparable<Episode> {
    private String mEpisodeType = "type_main";
    private int mCi;
    private String mName;
    private String mDesc;
    private String mImageUrl;
    private String mDuration;
    private String mId;
    private String mTag;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * list.
     */
    private List<String> mTargetAdditions;
    private boolean mPayable;
    private String mVideoCategory;

    public String getVideoCategory() {
        return mVideoCategory;
    }
    public void setVideoCategory(String videoCategory) {
        mVideoCategory = videoCategory;
    }
    public void setEpisodeType(String type) {
        mEpisodeType = type;
    }
    public String getEpisodeType() {
        return mEpisodeType;
    }
    public int getCi() {
        return mCi;
    }
    public void setCi(int ci) {
        this.mCi = ci;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }
    public String getDesc() {
        return mDesc;
    }
    public void setDesc(String desc) {
        this.mDesc = desc;
    }
    public String getImageUrl() {
        return mImageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
    public String getDuration() {
        return mDuration;
    }
    public void setDuration(String duration) {
        this.mDuration = duration;
    }
    public String getId() {
        return mId;
    }
    public void setId(String id) {
        this.mId = id;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setTargetAdditions(List<String> targetAdditions) {
        this.mTargetAdditions = targetAdditions;
    }

    public boolean isPayable() {
        return mPayable;
    }

    public void setPayable(boolean payable) {
        mPayable = payable;
    }

    public List<String> getTargetAdditions() {
        return mTargetAdditions;
    }

    @Override
    public int compareTo(Episode episode) {
        // A null argument yields -1, so this episode orders before null.
        if (episode == null) {
            return -1;
        }
        // The difference of the two ci values is the result; only its sign matters to callers of
        // compareTo.
        if (mCi != episode.getCi()) {
            return mCi - episode.getCi();
        }

        // When either id is null or empty, any episode with the same ci compares equal.
        if (TextUtils.isEmpty(mId) || TextUtils.isEmpty(episode.getId()) || mId.equals(episode.getId())) {
            return 0;
        }
        return mId.compareTo(episode.getId());
    }
}
