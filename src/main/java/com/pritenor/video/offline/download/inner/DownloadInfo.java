/*
 * Models one download's mutable state: request fields copied in by the constructor, progress
 * counters, status and error codes, per-segment uri and local path maps, and HTTP headers.
 * startDownload checks the status, persists STATUS_STARTING and submits a new DownloadThread to
 * the given executor. It keeps that task's Future so a later call can tell whether a task is still
 * running. Each status or progress change is sent out by passing this object to the Downloader
 * singleton with one of its MSG_UPDATE codes, and updateFromDatabase copies a stored record back
 * in. Most fields are public, and DownloadResponse reads them directly.
 */
package com.pritenor.video.offline.download.inner;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.VApplication;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class DownloadInfo implements Cloneable {

    /**
     * Status values held in mStatus; isPaused treats PAUSE, WAITING_ON_DATA and WAITING_WIFI
     * together as paused, and isReadyToDownload decides which statuses may start a task.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_WAITING_WIFI = 3;
    public static final int STATUS_WAITING_RETRY = 4;
    public static final int STATUS_INSUFFICIENT_SPACE = 5;
    public static final int STATUS_SUCCESS = 6;
    public static final int STATUS_FAIL = 7;
    public static final int STATUS_CANCELED = 8;

    public static final int STATUS_SLEEP = 9;
    public static final int STATUS_FAIL_LIMIT_VIP = 10;
    //版权限制
    public static final int STATUS_COPYRIGHT_RESTRICT = 11;
    public static final int STATUS_WAITING_ON_DATA = 12;
    public static final int STATUS_STARTING = 13;
    public static final int STATUS_STORAGE_UNMOUNTED = 14;
    public static final int STATUS_CONCAT = 15;

    /**
     * Values for mErrorCode, kept separately from the status.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_URI = 1;
    public static final int ERROR_CP = 2;
    public static final int ERROR_IO = 3;
    public static final int ERROR_SPACE = 4;
    public static final int ERROR_CONNECT = 5;

    public static final int STATUS_OFFLINE_SWITCH_SDK = 1000;
    public static final int STATUS_OFFLINE_SDK_GET_URL = 1001;


    //http错误
    public static final int STATUS_HTTP_RESPONSE_ERROR = 101;
    public static final int STATUS_HTTP_DATA_ERROR = 102;

    /**
     * The numbers do not follow the order of the names: QUALITY_SUPER2 is 5 while QUALITY_SUPER3
     * is 4.
     */
    public static final int QUALITY_STANDARD = 1;
    public static final int QUALITY_HIGH = 2;
    public static final int QUALITY_SUPER = 3;
    public static final int QUALITY_SUPER2 = 5;
    public static final int QUALITY_SUPER3 = 4;
    public static final int QUALITY_FLUENT = 6;

    /**
     * Values for mVideoType, tested by isUnit, isSlice and isSegment; TYPE_DEFAULT matches none of
     * them.
     */
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_UNIT = 0;
    public static final int TYPE_SLICE = 1;
    public static final int TYPE_SEGMENT = 2;

    private String mUri;
    private int mIndex;
    private int mSegmentCount;
    /**
     * Ordered map from segment uri to a Long per uri; insertion order is kept, and
     * DownloadResponse stores it as JSON in place of mUri when it is non-empty.
     */
    private LinkedHashMap<String, Long> mUriList;
    private LinkedHashMap<String, String> mLocalPathList;
    private String mCp;
    /**
     * Starts empty, but the request constructor overwrites it with whatever the request holds,
     * which may be null.
     */
    public String mFailCps = "";
    public int mTotalSeg;
    public int mCurSeg;
    public long mCurTime;
    public long mTotalBytes;
    public int mDuration;
    private boolean mAcceptRanges;
    public int mVideoType; // 0:unit 1:slice 2:segment
    public int mStatus;
    public int mErrorCode;
    public int mMinSizeByte;

    /**
     * mTask and mFuture are replaced together each time startDownload submits; the Future is
     * volatile so other threads see the newest one.
     */
    private DownloadThread mTask;
    /**
     * The task last submitted for this download only.
     */
    private volatile Future mFuture;
    public String mTitle;
    public String mDescription;
    public String mDownloadId;
    public String mTag;
    public String mResId;
    public String mQuality;
    public String mLocalDir;
    public String mLocalPath; //local file path
    public boolean mScannable;
    public long mCurBytes;
    private Context mContext;
    /**
     * Created once and only added to: the constructors, addHeader, addHeaders, addHeadersFromJson
     * and updateFromDatabase merge into it, so nothing in this class removes a key.
     */
    public Map<String, String> mHeaders = new HashMap<>();

    /**
     * The context comes from the Downloader singleton and is used for the network and storage
     * checks before a start.
     */
    public DownloadInfo() {
        mContext = Downloader.getInstance(VApplication.getAppContext()).getContext();
    }

    /**
     * super.clone is shallow, so the copy shares mHeaders, mLocalPathList and every other
     * reference with this object. Only a non-empty mUriList gets its own cloned map, which the
     * copy can change without touching this one.
     */
    protected DownloadInfo copy() throws CloneNotSupportedException {
        DownloadInfo downloadInfo = (DownloadInfo) super.clone();
        if (mUriList != null && mUriList.size() > 0) {
            downloadInfo.setUriList((LinkedHashMap<String, Long>) mUriList.clone());
        }
        return downloadInfo;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri, int lock) {
        mUri = uri;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getSegmentCount() {
        return mSegmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.mSegmentCount = segmentCount;
    }

    /**
     * Created lazily, so callers never get null and may add to the returned map directly.
     */
    public LinkedHashMap<String, String> getLocalPathList() {
        if (mLocalPathList == null) {
            mLocalPathList = new LinkedHashMap<>();
        }
        return mLocalPathList;
    }

    public void setLocalPathList(LinkedHashMap<String, String> localPathList) {
        mLocalPathList = localPathList;
    }

    /**
     * Same lazy creation as getLocalPathList; DownloadResponse calls this to choose between a
     * single uri and the JSON map.
     */
    public LinkedHashMap<String, Long> getUriList() {
        if (mUriList == null) {
            mUriList = new LinkedHashMap<>();
        }
        return mUriList;
    }

    public void setUriList(LinkedHashMap<String, Long> uriList) {
        mUriList = uriList;
    }

    public String getCp() {
        return mCp;
    }

    public void setCp(String cp) {
        mCp = cp;
    }

    /**
     * Copies each request field once. Header entries are copied into this object's own map, and
     * getDownloadId is computed here; this matters when the request falls back to a random id,
     * since a second call would give another.
     */
    public DownloadInfo(DownloadRequest request) {
        this();
        mUri = request.getUri();
        mLocalDir = request.getLocalDir();
        mLocalPath = request.getLocalPath();
        mTitle = request.getTitle();
        mDescription = request.getDescription();
        mTag = request.getTag();
        mResId = request.getResId();
        mCp = request.getCp();
        mQuality = request.getQuality();
        mDownloadId = request.getDownloadId();
        mScannable = request.getScannable();
        Map<String, String> headerMap = request.getHeaders();
        mHeaders.putAll(headerMap);
        mFailCps = request.getFailedCps();
        mMinSizeByte = request.getMinSizeByte();
    }

    /**
     * True only for two specific cp names, compared without regard to case; a null cp gives false.
     */
    public boolean isSegmentCp() {
        return "pptv".equalsIgnoreCase(mCp) || "iqiyi".equalsIgnoreCase(mCp);
    }

    /**
     * Merges a stored record into this one: scalar fields come from info, headers are merged, and
     * each map is replaced only if this one is null or no larger. For example, 3 local uris
     * against 5 stored take the stored map, 5 against 3 keep the local one, and a tie takes the
     * stored map.
     */
    public void updateFromDatabase(DownloadInfo info) {
        mUri = info.mUri;
        if (mUriList == null || info.mUriList == null) {
            if (mUriList == null && info.mUriList != null) {
                mUriList = info.mUriList;
            }
        } else if (mUriList.size() <= info.mUriList.size()) {
            mUriList = info.mUriList;
        }
        mIndex = info.mIndex;
        mDownloadId = info.mDownloadId;
        mLocalDir = info.mLocalDir;
        mLocalPath = info.mLocalPath;
        if (mLocalPathList == null || info.mLocalPathList == null) {
            if (mLocalPathList == null && info.mLocalPathList != null) {
                mLocalPathList = info.mLocalPathList;
            }
        } else if (mLocalPathList.size() <= info.mLocalPathList.size()) {
            mLocalPathList = info.mLocalPathList;
        }
        mTitle = info.mTitle;
        mDescription = info.mDescription;
        mTag = info.mTag;
        mResId = info.mResId;
        mCp = info.mCp;
        mQuality = info.mQuality;
        mScannable = info.mScannable;
        mTotalBytes = info.mTotalBytes;
        // This reads mStatus before it is overwritten below, so the old in-memory status decides:
        // a download that was concatenating or finished gets curBytes equal to the total just
        // copied.
        mCurBytes = (mStatus == STATUS_CONCAT || mStatus == STATUS_SUCCESS) ? mTotalBytes : info.mCurBytes;
        mVideoType = info.mVideoType;
        mCurSeg = info.mCurSeg;
        mTotalSeg = info.mTotalSeg;
        mDuration = info.mDuration;
        mCurTime = info.mCurTime;
        mStatus = info.mStatus;
        mHeaders.putAll(info.mHeaders);
        mFailCps = info.mFailCps;
    }

    /**
     * Paused and canceled states are rejected before the switch; after that, any status with no
     * case, such as FAIL, SUCCESS or SLEEP, also returns false.
     */
    private boolean isReadyToDownload() {
        if (isPaused() || isCanceled()) {
            return false;
        }
        switch (mStatus) {
            case STATUS_PENDING:
            case STATUS_RUNNING:
            case STATUS_WAITING_RETRY:
            case STATUS_STARTING:
            case STATUS_CONCAT:
                return true;
            case STATUS_WAITING_WIFI:
                return Downloads.checkCanUseNetwork(mContext, true);
            case STATUS_INSUFFICIENT_SPACE:
                // Ready only if the download directory has room for the bytes still to fetch; for
                // example, 100 total and 40 done needs room for 60.
                return Downloads.checkAvailableSpace(Downloads.getDownloadDir(this), mTotalBytes - mCurBytes);
        }
        return false;
    }

    /**
     * Zeroes every progress counter but leaves status, uri, paths and headers untouched.
     */
    public void initializeProgress() {
        mCurBytes = 0;
        mTotalBytes = 0;
        mCurSeg = 0;
        mTotalSeg = 0;
        mCurTime = 0;
        mDuration = 0;
    }

    /**
     * The whole check-and-submit runs under the class lock.
     */
    public boolean startDownload(ExecutorService executorService, boolean forceStart) {
        // The lock is the class object, so starts of all DownloadInfo instances run one at a time,
        // not just calls on this instance.
        synchronized (DownloadInfo.class) {
            boolean ready = isReadyToDownload();
            boolean isRunning = mFuture != null && !mFuture.isDone();
            // With forceStart a new task is submitted even while the previous Future is still
            // running; without it, a running task blocks a new submit.
            if (ready && (forceStart || !isRunning)) {
                // resume only when the running task could not be cancelled
                if (mFuture != null && !mFuture.isDone() && !mFuture.isCancelled() && !mFuture.cancel(true)) {
                    Downloader.getInstance(VApplication.getAppContext()).resume(mDownloadId);
                }
                // The status is set and sent for persisting before the task is created, so the new
                // task is built while the status is STATUS_STARTING.
                mStatus = STATUS_STARTING;
                updateStatusToDatabase();
                mTask = new DownloadThread(mContext, this);
                mFuture = executorService.submit(mTask);
            }
            // Returns readiness, not whether a task was submitted: if the download is ready but
            // already running and forceStart is false, it returns true and submits nothing.
            return ready;
        }
    }

    public boolean isSleep() {
        return mStatus == STATUS_SLEEP;
    }

    public boolean isPaused() {
        return (mStatus == STATUS_PAUSE) || (mStatus == STATUS_WAITING_ON_DATA) || (mStatus == STATUS_WAITING_WIFI);
    }

    public boolean isCanceled() {
        return (mStatus == STATUS_CANCELED);
    }

    public boolean isFinished() {
        return mStatus == STATUS_SUCCESS;
    }

    public boolean isConcat() {
        return mStatus == STATUS_CONCAT;
    }

    public boolean isFailed() {
        return (mStatus == STATUS_FAIL);
    }

    public boolean isRunning() {
        return mStatus == STATUS_RUNNING;
    }

    public boolean isPending() {
        return mStatus == STATUS_PENDING;
    }

    public boolean isStarting() {
        return mStatus == STATUS_STARTING;
    }

    public void setRange(boolean accept) {
        mAcceptRanges = accept;
    }

    public boolean acceptRanged() {
        return mAcceptRanges;
    }

    public boolean isSlice() {
        return mVideoType == TYPE_SLICE;
    }

    public boolean isUnit() {
        return mVideoType == TYPE_UNIT;
    }

    public boolean isSegment() {
        return mVideoType == TYPE_SEGMENT;
    }

    /**
     * Empty or null keys are skipped; a null value is stored as is.
     */
    public void addHeader(String key, String value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        mHeaders.put(key, value);
    }

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    /**
     * Malformed JSON makes Gson throw; a null or empty result leaves the headers unchanged.
     */
    public void addHeadersFromJson(String json) {
        Gson gson = new GsonBuilder().create();
        Type headerType = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> headerMap = gson.fromJson(json, headerType);
        if(null != headerMap && !headerMap.isEmpty()) {
            mHeaders.putAll(headerMap);
        }
    }

    /**
     * Returns null rather than an empty JSON object when there are no headers.
     */
    public String getHeadersJson() {
        if(null == mHeaders || mHeaders.isEmpty()) {
            return null;
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(mHeaders, new TypeToken<Map<String, String>>(){}.getType());
    }

    /**
     * Each update method passes this same object with a message code naming which part changed;
     * Downloader handles the message.
     */
    public void updateAllToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_ALL, this);
    }

    public void updateProgressToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_PROGRESS, this);
    }

    public void updateStatusToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_STATUS, this);
    }

    public void updateUriToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_URI, this);
    }

    public void updateVideoTypeToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_VIDEO_TYPE, this);
    }

    public void updatePathToDatabase() {
        Downloader.getInstance(VApplication.getAppContext()).sendUpdateMsg(Downloader.MSG_UPDATE_PATH, this);
    }

    public void updateStartNextDownload() {
        Downloader.getInstance(VApplication.getAppContext()).startNextDownload();
    }



}
