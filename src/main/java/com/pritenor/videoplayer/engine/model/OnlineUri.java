package com.pritenor.videoplayer.engine.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.common.model.ServerPlayInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineUri extends BaseUri {

    // short video
    public static final int TYPE_SHORT_VIDEO = 0;
    // long video
    public static final int TYPE_LONG_VIDEO = 1;

    // tv
    public static final int TYPE_TV = 2;

    /**
     * Key looked up in the extra map by init; its value is copied into the play info's SDK data
     * and may also seed preview_time.
     */
    public static final String IS_PRE_VIDEO = "is_pre_video";

    /**
     * 播放模式-主动点击.
     */
    public static final int PLAY_MODE_INITIATIVE = 0;

    /**
     * 播放模式-自动连播.
     */
    public static final int PLAY_MODE_AUTO = 1;

    private static final String DEFAULT_POSTER = "http://static.example/download/symbol_default_normal.png";

    public static final int PLAY_MODE_NONE = -1;

    /**
     * Almost every derived getter reads this, so a null here turns ids, source, poster and sizes
     * into their fallback values.
     */
    private ServerPlayInfo mPlayInfo;
    private int mResolution;
    private int mCi;
    private String mTitle;
    private int mVideoType;
    private String mPosterUrl = DEFAULT_POSTER;

    private boolean mIsOfflineVideo = false;
    /**
     * Read as a bitmask of 1 front, 2 pause and 4 corner, so only values 0 to 7 are matched by the
     * support checks; -1 means none is set.
     */
    private int mMiAdFlag = -1; //广告位标记

    private PlayErrorInfo mPlayErrorInfo;
    /**
     * Kept as a string, and defaults to "1" until setIsCanPlay is called.
     */
    private String mIsCanPlay = "1";
    private boolean mHasProgramMenu;
    private boolean mIsTvLive;
    private boolean mIsTvType;
    private int mPlayMode = PLAY_MODE_NONE;
    private List<String> mTargetAdditions;
    private boolean isSkipAdByInline; // 在内插广告的时候，是否跳过贴片广告

    /**
     * 视频分类：short_video:短视频。长视频:long_video。tv：电视剧
     */
    private String mVideoCategory;

    /**
     * 宿主侧设置的标签
     */
    private String mVideoTag;

    /**
     * 剧集类型.
     */
    private String mEpisodeType = "type_main";

    public static final String KEY_URL = "url";
    public static final String KEY_OFFLINE_FLAG = "offline";
    public static final String OFFLINE_FILE = "offline"; // 离线文件格式
    public static final String OFFLINE_DOWNLOAD_ID = "downloadId";//离线下载文件downloadId
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_LOCAL_PATH = "local_path";
    /**
     * Same string values as KEY_ACCESS_TOKEN and KEY_OPEN_ID, so either pair addresses the same
     * SDK info entries.
     */
    public static final String VIP_TOKEN = "access_token";
    public static final String VIP_OPENID = "openid";

    private int mLocalVideoType;

    private String nvid;

    /**
     * 内插广告展示的时间点
     */
    private int mInlineMidAdTime = -1;
    /**
     * Both inline ad times stay at -1 until a caller sets them.
     */
    private int mInlineAfterAdTime = -1;

    private boolean isInline;
    /**
     * Copied from the play info once in init, so later changes to the play info's duration are not
     * seen here.
     */
    private long mDuration;

    public int getInlineMidAdTime() {
        return mInlineMidAdTime;
    }

    public void setInlineMidAdTime(int mInlineMidAdTime) {
        this.mInlineMidAdTime = mInlineMidAdTime;
    }

    public int getInlineAfterAdTime() {
        return mInlineAfterAdTime;
    }

    public void setInlineAfterAdTime(int mInlineAfterAdTime) {
        this.mInlineAfterAdTime = mInlineAfterAdTime;
    }


    /**
     * A null or empty posterUrl keeps the default poster, because init never touches mPosterUrl.
     */
    public OnlineUri(ServerPlayInfo playInfo, int ci, String title, int resolution, int videoType, String posterUrl, Map<String, String> extra) {
        init(playInfo, ci, title, resolution, videoType, extra);
        if (!TextUtils.isEmpty(posterUrl)) {
            this.mPosterUrl = posterUrl;
        }
    }

    public OnlineUri(ServerPlayInfo playInfo, int ci, String title, int resolution, int videoType, Map<String, String> extra) {
        init(playInfo, ci, title, resolution, videoType, extra);
    }

    /**
     * Delegates to the poster constructor first, so the local video type is the only value added
     * after init has run.
     */
    public OnlineUri(ServerPlayInfo playInfo, int ci, String title, int resolution, int videoType, String posterUrl, Map<String, String> extra, int localVideoType) {
        this(playInfo, ci, title, resolution, videoType, posterUrl, extra);
        this.mLocalVideoType = localVideoType;
    }

    /**
     * Public, so calling it again on an existing object overwrites the basic fields and re-applies
     * the pre-video step to the new play info.
     */
    public void init(ServerPlayInfo playInfo, int ci, String title, int resolution, int videoType, Map<String, String> extra) {
        this.mCi = ci;
        mTitle = title;
        mResolution = resolution;
        mVideoType = videoType;
        // A null extra leaves the inherited mExtra as it was rather than clearing it.
        if (extra != null) {
            mExtra = extra;
        }
        mPlayInfo = playInfo;

        if (mPlayInfo != null) {
            mDuration = mPlayInfo.duration;

            if(mExtra != null && mExtra.containsKey(IS_PRE_VIDEO)) {
                String pre = mExtra.get(IS_PRE_VIDEO);
                if(!TextUtils.isEmpty(pre)) {
                    mPlayInfo.appendSdkInfo(IS_PRE_VIDEO, pre);
                    // preview_time is only filled when it still holds -1. For example, "30" sets
                    // it to 30, while a non-numeric value is ignored and leaves -1, though the raw
                    // string has already been appended to the SDK info.
                    if(mPlayInfo.preview_time == -1) {
                        try {
                            mPlayInfo.preview_time = Integer.parseInt(pre);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    public ServerPlayInfo getVideoPlayInfo() {
        return mPlayInfo;
    }

    /**
     * A null authInfo is ignored. Otherwise the open id and access token for the current source
     * are written into the play info, so mPlayInfo must be set before this is called.
     */
    public void useAccountInfo(AccountAuthInfo authInfo) {
        if (null == authInfo) {
            return;
        }

        mPlayInfo.appendSdkInfo(KEY_OPEN_ID, authInfo.getOpenId(getSource()));
        mPlayInfo.appendSdkInfo(KEY_ACCESS_TOKEN, authInfo.getAccessToken(getSource()));
    }
    public PlayErrorInfo getPlayErrorInfo() {
        return mPlayErrorInfo;
    }

    public void setPlayErrorInfo(PlayErrorInfo mErrorInfo) {
        this.mPlayErrorInfo = mErrorInfo;
    }

    @Override
    public Uri getUri() {
        try {
            if (getOfflineFlag()) {
                return Uri.parse(mPlayInfo.app_info.get(KEY_OFFLINE_FLAG).getAsString());
            }
        } catch (Exception ex) {
        }

        return Uri.parse("play://" + getGroupMediaId() + "/" + getMediaId() + "/" + getSource());
    }

    public boolean getSdkdisable() {
        // True only for offline videos whose source is exactly "system" or "inner".
        return getOfflineFlag() && getSource() != null && ("system".equals(getSource()) || "inner".equals(getSource()));
    }


    public String getMediaId() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.id;
    }

    public String getGroupMediaId() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.vid;
    }

    @Override
    public int getCi() {
        return mCi;
    }

    @Override
    public String getPluginId() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.plugin_id;
    }

    public void setCi(int ci) {
        this.mCi = ci;
    }

    public String getSource() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.cp;
    }

    /**
     * get original source
     */
    public String getOriginalSource() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.video_real_cp;
    }

    public int getResolution() {
        return mResolution;
    }

    public void setResolution(int resolution) {
        this.mResolution = resolution;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setIsCanPlay(String canPlay) {
        mIsCanPlay = canPlay;
    }

    public void setHasProgramMenu(boolean hasProgram) {
        mHasProgramMenu = hasProgram;
    }

    public void setIsTvLive(boolean isTvLive) {
        mIsTvLive = isTvLive;
    }

    public boolean getIsTvLive() {
        return mIsTvLive;
    }

    public void setIsTvType(boolean isTvType) {
        mIsTvType = isTvType;
    }

    public boolean getIsTvType() {
        return mIsTvType;
    }

    public String getIsCanPlay() {
        return mIsCanPlay;
    }

    public boolean getHasProgram() {
        return mHasProgramMenu;
    }

    public String getPosterUrl() {
        return mPosterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        mPosterUrl = posterUrl;
    }

    public String getHtml5() {
        if (mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.h5_url;
    }

    public String getPoster() {
        if(mPlayInfo == null) {
            return null;
        }
        return mPlayInfo.poster;
    }

    public ServerPlayInfo getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Returns an empty string instead of null when either the play info or its app data is
     * missing.
     */
    public String getSdkInfo() {
        if (mPlayInfo != null && mPlayInfo.app_info != null) {
            return mPlayInfo.app_info.toString();
        }
        return "";
    }

    public void setOffLineFlag(boolean isOffline) {
        mIsOfflineVideo = isOffline;
    }

    public boolean getOfflineFlag() {
        return mIsOfflineVideo;
    }

    public int getVideoType() { return mVideoType; }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public int getOffset() {
        if (mExtra == null) {
            return -1;
        }
        String offset = mExtra.get("offset");
        if (!TextUtils.isEmpty(offset)) {
            // The extra value is taken as seconds and returned as milliseconds, so "90" gives
            // 90000. A non-numeric value throws NumberFormatException to the caller, and -1 means
            // no offset.
            return Integer.valueOf(offset) * 1000;
        }
        return -1;
    }

    public void setMiAdFlag(int flag) {
        mMiAdFlag = flag;
    }

    public int getMiAdFlag() {
        return mMiAdFlag;
    }

    /***
     * 是否支持前贴广告
     */
    public boolean supportFrontAD() {
        // True for the odd flag values 1, 3, 5 and 7, which are the combinations that include the
        // front bit.
        return (1 == mMiAdFlag || 3 == mMiAdFlag || 5 == mMiAdFlag || 7 == mMiAdFlag);
    }

    /***
     * 是否支持暂停广告
     */
    public boolean supportPauseAD() {
        // True for 2, 3, 6 and 7, which are the combinations that include the pause bit.
        return (2 == mMiAdFlag  || 3 == mMiAdFlag || 6 == mMiAdFlag || 7 == mMiAdFlag);
    }

    /***
     * 是否支持角标广告
     */
    public boolean supportCornerAD() {
        // True for 4, 5, 6 and 7, which are the combinations that include the corner bit.
        return (4 == mMiAdFlag  || 5 == mMiAdFlag || 6 == mMiAdFlag || 7 == mMiAdFlag);
    }

    /**
     * 跳过片内广告
     */
    public boolean skipAllAD() {
        if (mExtra == null) {
            return false;
        }
        // Only the exact string "0" under "show_ad" disables ads. A missing key or any other value
        // keeps them.
        return "0".equals(mExtra.get("show_ad"));
    }

    public boolean skipSDKAD() {
        // Unlike supportPauseAD, this matches only the pause-only value 2 and not the combinations
        // containing it.
        return 2 == mMiAdFlag;
    }

    public boolean isSkipAdByInline() {
        return isSkipAdByInline;
    }

    public void setSkipAdByInline(boolean skipAdByInline) {
        isSkipAdByInline = skipAdByInline;
    }

    public void setVideoTag(String tag) { mVideoTag = tag; }

    public String getVideoTag() { return mVideoTag; }

    public String getEpisodeType() {
        return mEpisodeType;
    }

    public void setEpisodeType(String episodeType) {
        mEpisodeType = episodeType;
    }

    public void setTargetAdditions(List<String> infos) {
        mTargetAdditions = infos;
    }

    public String getVideoCategory() {
        return mVideoCategory;
    }

    public void setVideoCategory(String category) {
        mVideoCategory = category;
    }

    public List<String> getTargetAdditions() {
        return mTargetAdditions;
    }

    public void setPlayMode(int mode) {
        mPlayMode = mode;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public long getVideoSize() {
        return (null == mPlayInfo) ? 0 : mPlayInfo.video_size;
    }

    public boolean isChannelPlayIntercept() {
        if (null == mPlayInfo) {
            // With no play info this reports true, the same answer as a mobile_net_play_type of 1.
            return true;
        }
        return mPlayInfo.mobile_net_play_type == 1 ? true : false;
    }

    public Map<String, Long> getVideoSizes() {
        // Without play info a fresh empty map is returned each call, so changes to it are not
        // kept.
        return (null == mPlayInfo) ? new HashMap<String, Long>() : mPlayInfo.video_sizes;
    }

    public int getLocalVideoType() {
        return mLocalVideoType;
    }

    public String getNvid() {
        return nvid;
    }

    public void setNvid(String nvid) {
        this.nvid = nvid;
    }

    public boolean isInline() {
        return isInline;
    }

    public void setInline(boolean inline) {
        isInline = inline;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        // Calls getUri and the other derived getters, so its output reflects the play info at the
        // moment of logging.
        return "OnlineUri{" +
                "mCi=" + mCi +
                ", mGroupMediaId='" + getGroupMediaId() + '\'' +
                ", mMediaId='" + getMediaId() + '\'' +
                ", mSource='" + getSource() + '\'' +
                ", mPluginId='" + getPluginId() + '\'' +
                ", mUri=" + getUri() +
                ", mResolution=" + mResolution +
                ", mHtml5='" + getHtml5() + '\'' +
                ", mPoster='" + getPoster() + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSdkInfo='" + getSdkInfo() + '\'' +
                ", mSdkdisable=" + getSdkdisable() +
                ", mVideoType=" + mVideoType +
                ", mPosterUrl='" + mPosterUrl + '\'' +
                ", mIsOfflineVideo=" + mIsOfflineVideo +
                ", mMiAdFlag=" + mMiAdFlag +
                ", mExtra=" + mExtra +
                ", mVideoCategory=" + mVideoCategory +
                ", mVideoSize = " + getVideoSize() +
                ", mVideoSizes = " + getVideoSizes() +
                ", mIsChannelPlayInpt = " + isChannelPlayIntercept() +
                ", mLocalVideoType = " + getLocalVideoType() +
                ", mInlineAfterAdTime = " + getInlineAfterAdTime() +
                ", mInlineMidAdTime = " + getInlineMidAdTime() +
                ", mVideoTag = " + getVideoTag() +
                '}';
    }
}
