/*
 * Collects the parameters of a new download through chained setters, each returning this, and is
 * read by the DownloadInfo constructor. The setters for local dir, resource id and cp reject null
 * or empty values with an exception; the other setters accept anything. getDownloadId derives the
 * download's key from the resource id, uri or dir plus the quality.
 */
package com.pritenor.video.offline.download.inner;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DownloadRequest {

    private String mTitle;
    private String mUri;
    private String mDescription;
    private String mTag;
    private String mResId;
    private String mCp;
    /**
     * The default is the string form of QUALITY_HIGH's value, used when setQuality is never
     * called.
     */
    private String mQuality = "2"; // DownloadInfo.QUALITY_HIGH

    private String mLocalDir;
    private boolean mScannable;
    private Map<String, String> mHeaders = new HashMap<>();
    private String mLocalPath;

    public String getTitle() {
        return mTitle;
    }

    public String getLocalDir() {
        return mLocalDir;
    }

    public String getUri() {
        return mUri;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTag() {
        return mTag;
    }

    public String getResId() {
        return mResId;
    }

    public String getCp() {
        return mCp;
    }

    public String getQuality() {
        return mQuality;
    }

    public boolean getScannable() {
        return mScannable;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public DownloadRequest setUri(String uri) {
        mUri = uri;
        return this;
    }

    public DownloadRequest setLocalDir(String localDir) {
        if (TextUtils.isEmpty(localDir)) {
            throw new IllegalArgumentException("Local Dir must not be null");
        }
        mLocalDir = localDir;
        return this;
    }

    public DownloadRequest setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DownloadRequest setDescription(String description) {
        mDescription = description;
        return this;
    }

    public DownloadRequest setTag(String tag) {
        mTag = tag;
        return this;
    }

    public DownloadRequest setResId(String dramaId) {
        if (TextUtils.isEmpty(dramaId)) {
            throw new IllegalArgumentException("ResId must not be null");
        }
        mResId = dramaId;
        return this;
    }

    public DownloadRequest setCp(String cp) {
        if (TextUtils.isEmpty(cp)) {
            throw new IllegalArgumentException("CP must not be null");
        }
        mCp = cp;
        return this;
    }

    public DownloadRequest setQuality(String quality) {
        mQuality = quality;
        return this;
    }

    public DownloadRequest setScannable(boolean scannable) {
        mScannable = scannable;
        return this;
    }

    /**
     * Null or empty maps are ignored, and entries are added without the checks addHeader applies
     * to single keys.
     */
    public DownloadRequest addHeaders(Map<String, String> headers) {
        if (null != headers && !headers.isEmpty()) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public DownloadRequest setLocalPath(String localPath) {
        mLocalPath = localPath;
        return this;
    }

    /**
     * A null key throws, a key containing a colon is rejected, and a null value is stored as an
     * empty string.
     */
    public DownloadRequest addHeader(String key, String value) {
        if (key == null) {
            throw new NullPointerException("header cannot be null");
        }
        if (key.contains(":")) {
            throw new IllegalArgumentException("header may not contain ':'");
        }
        if (value == null) {
            value = "";
        }
        mHeaders.put(key, value);
        return this;
    }

    /**
     * The first non-empty field among resource id, uri and local dir decides the prefix, so resId
     * "123" with quality "2" gives "123_2"; uri and dir use their hashCode. With none set, the
     * prefix is the hash of a random number's string, so each call returns a different id.
     */
    public String getDownloadId() {
        if(!TextUtils.isEmpty(mResId)) {
            return mResId + "_" + mQuality;
        } else if(!TextUtils.isEmpty(mUri)) {
            return mUri.hashCode() + "_" + mQuality;
        } else if (!TextUtils.isEmpty(mLocalDir)) {
            return mLocalDir.hashCode() + "_" + mQuality;
        }
        return String.valueOf(new Random().nextInt(Integer.MAX_VALUE)).hashCode() + "_" + mQuality;
    }

    /**
     * Invalid only when both the resource id and the uri are empty; a local dir alone still counts
     * as valid.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(mResId) && TextUtils.isEmpty(mUri);
    }

    public String getFailedCps() {
        return mFailedCps;
    }

    public DownloadRequest setFailedCps(String failCps) {
        mFailedCps = failCps;
        return this;
    }

    /**
     * Backs getFailedCps and setFailedCps; null until set.
     */
    private String mFailedCps;

    public int getMinSizeByte() {
        return mMinSizeByte;
    }

    public DownloadRequest setMinSizeByte(int min) {
        mMinSizeByte = min;
        return this;
    }

    /**
     * Backs getMinSizeByte and setMinSizeByte; 0 until set.
     */
    private int mMinSizeByte;
}
