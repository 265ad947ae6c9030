/*
 * Plain holder of the recommendation's fields; the getters and setters store and return values
 * with no checks.
 */
package com.pritenor.videoplayer.ui.dialog.playError;

import java.util.List;

/**
 * The video recommended on the play error dialog, and where tapping it leads.
 */
public class RecommendData {
    private String mPosterUrl;
    private String mVideoName;
    private String mVideoDescription;
    private String mTarget;
    /**
     * The list is kept as given, not copied, so later changes by the caller show through here.
     */
    private List<String> mTargetAddition;
    private boolean mIsLiveTv;

    public String getPosterUrl() {
        return mPosterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        mPosterUrl = posterUrl;
    }

    public String getVideoName() {
        return mVideoName;
    }

    public void setVideoName(String videoName) {
        mVideoName = videoName;
    }

    public String getVideoDescription() {
        return mVideoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        mVideoDescription = videoDescription;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String target) {
        mTarget = target;
    }

    public List<String> getTargetAddition() {
        return mTargetAddition;
    }

    public void setTargetAddition(List<String> targetAddition) {
        mTargetAddition = targetAddition;
    }

    public boolean isLveTv() {
        return mIsLiveTv;
    }
}
