/*
 * Holds one play-history record as plain data: a URI given at construction, plus playback
 * position, timestamp, media id, video type and quality, all read and written through unchecked
 * accessors.
 */
package com.pritenor.video.common.data.table;

public class OldPlayHistoryEntry {
    /**
     * Position and timestamp start at 0; media id, video type and quality stay null until their
     * setters run.
     */
    private int mPosition = 0;
    private long mTimeStamp;
    private String mUri;
    private String mMediaId;
    private String mVideoType;
    private String mQuality;

    public OldPlayHistoryEntry(String uri) {
        mUri = uri;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        mMediaId = mediaId;
    }

    public String getVideoType() {
        return mVideoType;
    }

    public void setVideoType(String videoType) {
        mVideoType = videoType;
    }

    public String getQuality() {
        return mQuality;
    }

    public void setQuality(String quality) {
        mQuality = quality;
    }
}
