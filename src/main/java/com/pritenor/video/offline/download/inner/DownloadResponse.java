/*
 * Flattens a DownloadInfo into public fields for storage. It turns the uri and local path maps
 * into JSON strings and, for slice videos, scales time values into byte-like numbers.
 */
package com.pritenor.video.offline.download.inner;

import com.google.gson.Gson;

public final class DownloadResponse {
    private static final long DEFAULT_SLICE_SIZE = 50l;
    public String downloadId;
    public int index;
    public int segmentCount;
    public String uri;
    public String cp;
    public String localDir;
    public String localPath;
    public String title;
    public String description;
    public String tag;
    public String resId;
    public String quality;
    public String headers;
    public long curBytes;
    public long totalBytes;
    public long dateInt;
    public int videoType;
    public int status;
    public int errorCode;

    /**
     * A non-empty uri map is stored as JSON in uri; otherwise the single mUri is used.
     */
    public DownloadResponse(DownloadInfo info) {
        if (info.getUriList() == null || info.getUriList().size() == 0) {
            uri = info.getUri();
        } else {
            uri = new Gson().toJson(info.getUriList());
        }
        index = info.getIndex();
        segmentCount = info.getSegmentCount();
        downloadId = info.mDownloadId;
        localDir = info.mLocalDir;
        if (info.getUriList() == null || info.getUriList().size() == 0) {
            localPath = info.mLocalPath;
        } else {
            // Before success, the per-segment path map is saved as JSON; once finished, only the
            // single local path is kept.
            if (info.mStatus != DownloadInfo.STATUS_SUCCESS) {
                localPath = new Gson().toJson(info.getLocalPathList());
            } else {
                localPath = info.mLocalPath;
            }
        }
        title = info.mTitle;
        description = info.mDescription;
        tag = info.mTag;
        resId = info.mResId;
        cp = info.getCp();
        headers = info.getHeadersJson();
        // mCurTime is slice progress (see curBytes), so the date is when this update is made.
        dateInt = System.currentTimeMillis();
        quality = info.mQuality;
        videoType = info.mVideoType;
        // Slice videos report duration and current time multiplied by DEFAULT_SLICE_SIZE, so a
        // duration of 120 becomes 6000; because the constant is long, the product is computed as a
        // long.
        totalBytes = info.isSlice() ? info.mDuration * DEFAULT_SLICE_SIZE : info.mTotalBytes;
        curBytes = info.isSlice() ? info.mCurTime * DEFAULT_SLICE_SIZE : info.mCurBytes;
        status = info.mStatus;
        errorCode = info.mErrorCode;
    }
}
