/*
 * Extends Episode with fields for an online item: plugin id, date, cps list, poster, group media
 * id, orientation, media style and offline download details. Plain setters and getters store and
 * return each value. setOfflineDownloadId and setOfflineTaskVidJson return this so calls can be
 * chained.
 */
package com.pritenor.videoplayer.engine.model;

import java.util.ArrayList;
import java.util.List;

public class OnlineEpisode extends Episode {
    private String mPluginId;
    private String mDate;
    /**
     * Created empty along with the object, so getCps never returns null even if setCps is never
     * called.
     */
    private List<String> mCps = new ArrayList<>();
    private String mPosterImage;
    private String mGroupMediaId;
    private int mVideoOrientation;

    private String mOfflineFile;
    private String mOfflineDownloadId;
    private String mOfflineTaskVidJson;

    /**
     * Starts false; only setOfflineFlag changes it.
     */
    private boolean mIsOffline = false;
    private int mMediaStyle;

    public int getMediaStyle() {
        return mMediaStyle;
    }

    public void setMediaStyle(int mediaStyle) {
        this.mMediaStyle = mediaStyle;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setCps(List<String> cps) {
        // Appends rather than replaces: two calls with ["a"] and ["b"] leave ["a", "b"]. A null
        // argument makes addAll throw NullPointerException.
        mCps.addAll(cps);
    }

    public List<String> getCps() {
        // Returns the internal list itself, so any change the caller makes is seen by this
        // episode.
        return mCps;
    }

    public void setOfflineFlag(boolean offline) {
        mIsOffline = offline;
    }

    public boolean isOffline() {
        return mIsOffline;
    }

    public void setPluginId(String pluginId) {
        mPluginId = pluginId;
    }

    public String getPluginId() {
        return mPluginId;
    }

    public void setOfflineFileName(String fileName) {
        mOfflineFile = fileName;
    }

    public String getOfflineFileName() {
        return mOfflineFile;
    }

    public String getGroupMediaId() {
        return mGroupMediaId;
    }

    public void setGroupMediaId(String videoId) {
        mGroupMediaId = videoId;
    }

    public void setPosterImage(String image) {
        this.mPosterImage = image;
    }

    public String getPosterImage() {
        return mPosterImage;
    }

    public String getOfflineDownloadId() {
        return mOfflineDownloadId;
    }

    /**
     * Returning this lets a caller write setOfflineDownloadId(id).setOfflineTaskVidJson(json).
     */
    public OnlineEpisode setOfflineDownloadId(String offlineDownloadId) {
        mOfflineDownloadId = offlineDownloadId;
        return this;
    }

    public String getOfflineTaskVidJson() {
        return mOfflineTaskVidJson;
    }

    public OnlineEpisode setOfflineTaskVidJson(String offlineTaskVidJson) {
        mOfflineTaskVidJson = offlineTaskVidJson;
        return this;
    }

    public int getVideoOrientation() {
        return mVideoOrientation;
    }

    public void setVideoOrientation(int orientation) {
        mVideoOrientation = orientation;
    }
}
