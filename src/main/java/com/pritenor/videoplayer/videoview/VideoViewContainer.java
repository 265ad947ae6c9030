package com.pritenor.videoplayer.videoview;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.AdsContainer;
import com.pritenor.videoplayer.ads.player.IAdPlayer;
import com.pritenor.videoplayer.ads.views.MiAdsView;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.DuoKanPlayer;
import com.pritenor.videoplayer.media.ICastControl;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.milink.api.v1.IMilinkClientManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a core video view and the ad views. IVideoView calls go to whichever view is current
 * (mVideoViewImpl). Listeners are cached so they can be attached to each view on a switch.
 */
public class VideoViewContainer extends RelativeLayout implements IVideoView {
    private static final String TAG = "VideoViewContainer";

    /**
     * INIT until playback begins, PLAYING_AD during the front ad, AD_PLAYEND after an ad ends,
     * PLAYING_VIDEO once the real video is set up. onActivityResume branches on these.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_PLAYING_AD = 1;
    private static final int STATE_PLAYING_VIDEO = 2;
    private static final int STATE_AD_PLAYEND = 3;
    private static final String TAIL_TIME = "tail_time";
    private static final String HEAD_TIME = "head_time";
    private static final String IS_PREPARE = "is_prepare";
    private static final int PLUGIN_PREPARE_URL_SUCCESS = 10099;
    public static final int INFO_MI_AD_PLAY_START = 10100;//广告播放开始
    public static final int INFO_MI_AD_PLAY_END = 10101;//广告播放结束
    /**
     * In milliseconds. Position polling runs every 500 ms, ad progress and preview checks every
     * 1000 ms.
     */
    private static final int GET_DUATION_TIMER = 500;
    private boolean mCheckPostionTaskRunning = false;
    private int mPreVideoTime = 0;
    /**
     * The view that receives calls: the core view or an ad view. It is null before playback and
     * after close.
     */
    public IVideoView mVideoViewImpl = null;

    public IVideoView mCoreVideoView = null;

    private MiAdsVideoView miAdsVideoView;

    private String mUri;
    private OnlineUri mOnlineVideoInfo;

    private int mPlayOffset = -1;
    /**
     * Milliseconds parsed from the uri JSON. -1 when absent.
     */
    private int mPlayHeadTime = -1;
    private int mPlayTailTime = -1;
    private int mResolution = -1;
    /**
     * Lead time before the effective end at which the skip prompt appears. checkEndPopDuration
     * sets it to 5000 or 10000.
     */
    private int mEndPopDuration = 10000;
    /**
     * 0 or less means a fresh start, which allows the head skip.
     */
    private int mContinuePosition = 0;

    private boolean mForceFullScreen = false;

    private boolean mRealVideoPrepared = false;
    private boolean isPostSkipTask = false;
    private boolean isSkipHeadTime = false;
    private boolean mClosed = false;
    /**
     * Set to null in onActivityDestroy, which is why it is null-checked before use.
     */
    private WeakHandler mUIHanlder = new WeakHandler(Looper.getMainLooper());
    private int mState = STATE_INIT;
    private boolean mActivityPaused = false;
    private boolean mActivityDestroyed = false;
    private boolean mHasPlay = false;
    private boolean mIsPlayMiAd = false;
    private int mCurrentPositionSnapshot = 0;
    private int mDurationSnapshot = 0;

    private String mSourceId;
    private WeakReference<Activity> mActWr;
    private IMediaPlayer.OnBufferingUpdateListener mCacheBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener mCacheOnCompleteListener;
    private IMediaPlayer.OnErrorListener mCacheOnErrorListener;
    private IMediaPlayer.OnInfoListener mCacheInfoListener;
    private IMediaPlayer.OnPreparedListener mCacheOnPreparedListener;
    private IMediaPlayer.OnSeekCompleteListener mCacheSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mCacheVideoSizeChangedListener;
    private AdsPlayListener mOnAdsPlayListener;
    private IVideoView.OnVideoLoadingListener mOnVideoLoadingListener;
    private ImageView mIvFullscreenView;

    private Runnable mClearAdRunnable = new Runnable() {
        @Override
        public void run() {
            clearAdView();
        }
    };

    private IAdPlayer.AdViewListener mAdViewListener = new IAdPlayer.AdViewListener() {
        @Override
        public void onAdViewCreate(MiAdsView adsVideoView, int type) {
            initAdView(adsVideoView, type);
        }
    };

    private int mRealVideoPosition = 0; // real video position saved while a mid ad is paused

    private Runnable mGetDurationTask = new Runnable() {
        @Override
        public void run() {
            // The chain continues only while the ads container wants progress and the video is
            // online, or offline ads are enabled. Once it stops, it restarts only from playStart
            // or a seek. Progress is not forwarded while paused, but polling goes on.
            if (mAdsContainer.needGetVideoProgress() && (!mOnlineVideoInfo.getOfflineFlag() || enableOfflineAds())) {
                if (!mActivityPaused) {
                    mAdsContainer.onVideoProgressUpdate(getCurrentPosition());
                }
                if (mUIHanlder != null) {
                    mUIHanlder.removeCallbacks(mGetDurationTask);
                    mUIHanlder.postDelayed(mGetDurationTask, GET_DUATION_TIMER * 2);
                }
            }
        }
    };

    private Runnable mCheckDurationTask = new Runnable() {
        @Override
        public void run() {
            // Preview limit. mPreVideoTime is in milliseconds (buildUri turns a preview of 300 s
            // into 300000). When playback reaches it, the view is paused, completion is reported
            // with a null player and the container closes itself. Otherwise the check runs again
            // every 1000 ms.
            if (mPreVideoTime > 0 && getCurrentPosition() >= mPreVideoTime) {
                if (mVideoViewImpl != null) {
                    mVideoViewImpl.pause();
                    mCacheOnCompleteListener.onCompletion(null);
                    close();
                    mUIHanlder.removeCallbacks(mCheckDurationTask);
                }
            } else {
                if (mUIHanlder != null) {
                    mUIHanlder.removeCallbacks(mCheckDurationTask);
                    mUIHanlder.postDelayed(mCheckDurationTask, GET_DUATION_TIMER * 2);
                }
                // This flag stops start() from posting a second copy of this chain.
                mCheckPostionTaskRunning = true;
            }
        }
    };

    /**
     * Polls every 500 ms. Snapshots keep the last positive values because the player may report 0
     * or less. The duration is captured once after each playRealVideo, which resets it to 0.
     */
    private Runnable mGetCurrentPositionTask = new Runnable() {
        @Override
        public void run() {
            if (mVideoViewImpl != null) {
                int currentPosition = mVideoViewImpl.getCurrentPosition();
                if (currentPosition > 0) {
                    mCurrentPositionSnapshot = currentPosition;
                }

                if (mDurationSnapshot <= 0) {
                    int duration = mVideoViewImpl.getDuration();
                    if (duration > 0) {
                        mDurationSnapshot = duration;
                    }
                }

                if (mDurationSnapshot > 0 && currentPosition > 0) {
                    skipEndTime(mDurationSnapshot, currentPosition);
                }
                if (mUIHanlder != null) {
                    mUIHanlder.removeCallbacks(mGetCurrentPositionTask);
                    mUIHanlder.postDelayed(mGetCurrentPositionTask, GET_DUATION_TIMER);
                }
            }
        }
    };

    private Runnable mSkipTailTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mCacheOnCompleteListener != null) {
                mCacheOnCompleteListener.onCompletion(null);
                pause();
                close();
            }
        }
    };

    private IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            reportStatisticsOnPrepared(false);
            // Ads are set up from the real video's duration, only when front ads apply and no ad
            // is playing.
            if (playMiFrontAd() && !isAdsPlaying() && mp != null) {
                mAdsContainer.initAds(mp.getDuration());
            }
            FReport.PlayEndBuilder playEndBuilder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
            if (playEndBuilder != null) {
                playEndBuilder.beginPlayRealVideo();
            }
            // The play count is added only for the first prepare in this container.
            if (!mHasPlay && playMiFrontAd()) {
                AdUtils.addPlayCount(mOnlineVideoInfo.getLocalVideoType());
            }
            mHasPlay = true;
            // Playback is started before the caller's prepared listener runs.
            playStart();
            if (mCacheOnPreparedListener != null) {
                mCacheOnPreparedListener.onPrepared(mp);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mInnerOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The snapshot is cleared so a replay does not show the old position. While an
            // after-ad plays, completion is withheld here, and the ad view reports it later.
            mCurrentPositionSnapshot = 0;
            if (mAdsContainer.playAfterAd()) {
                return;
            }
            if (mCacheOnCompleteListener != null) {
                mCacheOnCompleteListener.onCompletion(mp);
            }
        }
    };

    private int mCurrentAdType = MiAdsView.AD_TYPE_FRONT;

    private WeakReference<MiAdsVideoView.AdBullyScreenListener> adBullyScreenListener;

    private AdsContainer mAdsContainer;

    /**
     * The view uses the application context. The activity is held only through a weak reference.
     */
    public VideoViewContainer(Activity act, String sourceId, IVideoView videoView) {
        super(act.getApplicationContext());
        mAdsContainer = new AdsContainer(act, this);
        mAdsContainer.setAdViewListener(mAdViewListener);
        mCoreVideoView = videoView;
        mVideoViewImpl = null;
        mState = STATE_INIT;
        mSourceId = sourceId;
        mActWr = new WeakReference<Activity>(act);
    }

    public AdsContainer getAdsContainer() {
        return mAdsContainer;
    }

    @Override
    public final void setDataSource(String videoUrl) {
        setDataSource(videoUrl, null);
    }

    @Override
    public void setDataSource(String videoUrl, Map<String, String> headers) {
        setDataSource(videoUrl, -1, headers);
    }

    /**
     * The uri is expected to be a JSON string. head_time and tail_time are read only when both are
     * present. They are given in seconds, so "90" becomes 90000 ms. A non-JSON uri only logs, and
     * the previous head and tail values are kept. Playback starts in every case.
     */
    @Override
    public final void setDataSource(String uri, int offset, Map<String, String> headers) {
        mUri = uri;
        try {
            JSONObject jsonObject = new JSONObject(uri);
            if (jsonObject.has(HEAD_TIME) && jsonObject.has(TAIL_TIME)) {
                mPlayHeadTime = Integer.parseInt(jsonObject.optString(HEAD_TIME)) * 1000;
                mPlayTailTime = Integer.parseInt(jsonObject.optString(TAIL_TIME)) * 1000;
                LogUtils.d(TAG, "mPlayHeadTime: " + mPlayHeadTime + ", mPlayTailTime: " + mPlayTailTime);
            }
        } catch (JSONException | NumberFormatException e) {
            LogUtils.d(TAG, "Json parse error", e.fillInStackTrace());
        }
        LogUtils.d(TAG, "setDataSource playAdAndVideo uri:" + mUri);
        playAdAndVideo();
    }

    public boolean isPlayMiAd() {
        return mIsPlayMiAd;
    }

    /**
     * 小窗播放时，通知播放器是否设置全屏View
     */
    public void adTimeConfigView(boolean config) {
        // Does nothing while an own ad plays. The icon is created once. It is removed before being
        // added again so it is never added twice, and it is hidden in landscape. Passing false
        // only removes it.
        Log.d(TAG, "adTimeConfigView: " + mSourceId + "  " + mIsPlayMiAd);
        if (mIsPlayMiAd) {
            return;
        }
        if (mIvFullscreenView == null) {
            mIvFullscreenView = new ImageView(getContext());
            mIvFullscreenView.setImageResource(R.drawable.net_ad_fullscreen_icon);
            int size = getResources().getDimensionPixelOffset(R.dimen.dp_30);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_END);
            params.addRule(CENTER_VERTICAL);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_12);
            mIvFullscreenView.setLayoutParams(params);
            mIvFullscreenView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActWr != null && mActWr.get() != null) {
                        new OrientationUpdater(mActWr.get()).requestLandscape();
                    }
                }
            });
        }
        removeView(mIvFullscreenView);
        if (config) {
            addView(mIvFullscreenView);
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mIvFullscreenView.setVisibility(View.GONE);
            } else {
                mIvFullscreenView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 1,播放视频： 如果不支持视频广告，直接播放正片
     * 2,准备URL，用来预加载优化广告
     */
    private void playAdAndVideo() {
        // When the core view is missing, initVideoView reports error 501/4000 and nothing plays.
        initVideoView();
        if (mCoreVideoView == null) {
            return;
        }
        if (playMiFrontAd()) {
            PlaySpeedUtil.startStep(6);

            // If the core view can preload, the real video is prepared first and the front ad
            // starts later, when the core reports PLUGIN_PREPARE_URL_SUCCESS. Otherwise the ad
            // starts right away.
            if (!prepareRealVideoView()) {  //非准备正片广告，直接播放正片广告即可
                playAd();
            }
        } else {
            PlaySpeedUtil.skipStep(6);
            PlaySpeedUtil.skipStep(7);
            playRealVideo(mCoreVideoView);
        }
    }

    /**
     * For offline videos only the ENABLE_OFFLINE_ADS setting decides. For online videos any skip
     * flag disables the front ad. A "has_cp_ad" extra, when present, must equal "1". When it is
     * absent, the ad is played.
     */
    private boolean playMiFrontAd() {
        if (mOnlineVideoInfo.getOfflineFlag()) {
            return enableOfflineAds();
        }
        if (mOnlineVideoInfo.skipAllAD()) {
            return false;
        }
        if (!mOnlineVideoInfo.supportFrontAD()) {
            return false;
        }
        if (mOnlineVideoInfo.isSkipAdByInline()) {
            return false;
        }
        LogUtils.d(TAG, "PLAY_INFO_EXTRA_VALUE_SHOW_AD:" + mOnlineVideoInfo.getExtra().get("has_cp_ad"));
        if (mOnlineVideoInfo.getExtra().containsKey("has_cp_ad")) {
            return "1".equals(mOnlineVideoInfo.getExtra().get("has_cp_ad"));
        }
        return true;
    }

    private void initVideoView() {
        if (mCoreVideoView == null) {
            if (mCacheOnErrorListener != null) {
                mCacheOnErrorListener.onError(null, 501, 4000);
            }
            return;
        }
        LogUtils.d(TAG, "initVideoView");
        mCoreVideoView.setOnBufferingUpdateListener(mCacheBufferingUpdateListener);
        mCoreVideoView.setOnErrorListener(mCacheOnErrorListener);
        mCoreVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(mp, what, extra);
                }
                // Forwards to the caller first. 702 hides the pause ad, PLUGIN_PREPARE_URL_SUCCESS
                // starts the front ad after preload, and 100001 removes the ad view at once and
                // cancels the delayed removal.
                if (what == 702) {
                    mAdsContainer.hidePauseAd();
                } else if (what == PLUGIN_PREPARE_URL_SUCCESS) {
                    LogUtils.i(TAG, "plugin prepare url success .");
                    playAd();
                } else if (what == 100001) {
                    clearAdView();
                    mUIHanlder.removeCallbacks(mClearAdRunnable);
                }
                return false;
            }
        });
        mCoreVideoView.setOnPreparedListener(mInnerPreparedListener);
        mCoreVideoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (mCacheSeekCompleteListener != null) {
                    mCacheSeekCompleteListener.onSeekComplete(mp);
                }
                // A seek restarts ad progress polling so the ads container sees the new position.
                if (mAdsContainer.needGetVideoProgress()) {
                    mAdsContainer.onVideoProgressUpdate(getCurrentPosition());
                    if (mUIHanlder != null) {
                        mUIHanlder.removeCallbacks(mGetDurationTask);
                        mUIHanlder.postDelayed(mGetDurationTask, GET_DUATION_TIMER * 2);
                    }
                }

                // Info 897 dismisses the skip prompt. isPostSkipTask stays set, so the prompt is
                // not raised again until close().
                if (isPostSkipTask) {
                    cancelSkipActionView();
                }
            }
        });
        if (mOnVideoLoadingListener != null) {
            mCoreVideoView.setOnVideoLoadingListener(mOnVideoLoadingListener);
        }
        mCoreVideoView.setOnVideoSizeChangedListener(mCacheVideoSizeChangedListener);
        mCoreVideoView.setAdsPlayListener(mOnAdsPlayListener);
        mCoreVideoView.setOnCompletionListener(mInnerOnCompletionListener);//针对末尾广告，广告作为mCoreVideoView子类，mCoreVideoView 播放完直接回调
    }

    private void clearAdView() {
        // Only an attached ad view is closed and removed. Otherwise the reference is kept.
        if (miAdsVideoView != null && miAdsVideoView.isAttachedToWindow()) {
            miAdsVideoView.close();
            cleanVideoViewListener(miAdsVideoView);
            this.removeView(miAdsVideoView);
            miAdsVideoView = null;
        }
    }

    private void playRealVideo(IVideoView videoView) {
        mIsPlayMiAd = false;
        PlaySpeedUtil.startStep(8);
        PlaySpeedUtil.play(mOnlineVideoInfo.getMediaId());
        LogUtils.d(TAG, "playRealVideo() videoView: " + videoView);
        mCurrentPositionSnapshot = 0;
        mDurationSnapshot = 0;

        if (videoView != null) {
            mVideoViewImpl = videoView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            View realVideoView = mVideoViewImpl.asView();
            // A View can have only one parent, so it is detached from any previous parent before
            // addView.
            if (realVideoView.getParent() != null && realVideoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) realVideoView.getParent()).removeView(realVideoView);
            }
            this.addView(realVideoView, layoutParams);
            if (canAvoidBlackScreenAfterAd()) {  //DuokanVideoView 做一层广告遮罩避免黑屏
                if (miAdsVideoView != null && miAdsVideoView.isAttachedToWindow() && miAdsVideoView.haveAd()) {
                    miAdsVideoView.bringToFront();
                    // The ad view stays on top of the real video for 1200 ms, then
                    // mClearAdRunnable removes it.
                    mUIHanlder.postDelayed(mClearAdRunnable, 1200);
                }
            } else {
                clearAdView();
            }

            try {
                mVideoViewImpl.setResolution(mResolution);
            } catch (Exception e) {
            }

            mVideoViewImpl.setForceFullScreen(mForceFullScreen);
            try {
                // With no uri, or when closed, destroyed or paused, the view is attached but no
                // data source is set, and mState keeps its value. A resume in STATE_AD_PLAYEND
                // then calls this method again.
                if (TextUtils.isEmpty(mUri) || mClosed || mActivityDestroyed || mActivityPaused) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                // buildUri rewrites mUri on each call. Calling it twice gives the same string.
                LogUtils.d(TAG, "setDataSource uri:" + buildUri(false) + " offset:" + mPlayOffset + " headers:" + headers + " isPrepared : " + mRealVideoPrepared);
                mVideoViewImpl.setDataSource(buildUri(false), mPlayOffset, headers);
                if (mOnlineVideoInfo.getOfflineFlag()) {
                    Statistics.recordOfflineAdInfo(getContext(), mOnlineVideoInfo.getSource());
                }
                // The state changes only after setDataSource succeeds. A failure is reported as
                // error 501/4000.
                mState = STATE_PLAYING_VIDEO;
            } catch (Exception e) {
                if (mCacheOnErrorListener != null) {
                    mCacheOnErrorListener.onError(null, 501, 4000);
                }
            }
        }
    }

    /**
     * For ad views created by the ads container. The type decides what happens when the ad ends.
     */
    private void initAdView(final MiAdsView adVideoView, final int type) {
        adVideoView.setOnBufferingUpdateListener(mCacheBufferingUpdateListener);
        adVideoView.setOnCompletionListener(mCacheOnCompleteListener);
        adVideoView.setOnErrorListener(mCacheOnErrorListener);
        adVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // 100001 pauses the core view before the info is forwarded.
                if (what == 100001) {
                    Log.d(TAG, "mid ad play start .");
                    if (mCoreVideoView != null) {
                        mCoreVideoView.pause();
                    }
                }
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(mp, what, extra);
                }
                return false;
            }
        });
        adVideoView.setOnPreparedListener(mCacheOnPreparedListener);
        adVideoView.setOnSeekCompleteListener(mCacheSeekCompleteListener);
        adVideoView.setOnVideoSizeChangedListener(mCacheVideoSizeChangedListener);
        adVideoView.setAdsPlayListener(new AdsPlayListener() {
            @Override
            public void onAdsPlayStart() {
                Log.d(TAG, "onAdsPlayStart");
                mCurrentAdType = type;
                mIsPlayMiAd = true;
                mVideoViewImpl = adVideoView;
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsPlayStart();
                }
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(null, VideoViewContainer.INFO_MI_AD_PLAY_START, type);
                }
            }

            @Override
            public void onAdsPlayEnd() {
                mState = STATE_AD_PLAYEND;
                // Calls are switched back to the core view before listeners are notified. When the
                // activity is paused, the end info and the resume step are skipped.
                mVideoViewImpl = mCoreVideoView;
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsPlayEnd();
                }
                mIsPlayMiAd = false;
                if (mActivityPaused) {
                    return;
                }
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(null, VideoViewContainer.INFO_MI_AD_PLAY_END, type);
                }
                // Type 3 ends playback by reporting completion. Other types resume the core video.
                if (type == MiAdsView.AD_TYPE_AFTER) {
                    if (mCacheOnCompleteListener != null) {
                        mCacheOnCompleteListener.onCompletion(null);
                    }
                } else {
                    // Only type 2 restores the saved core position. Resetting it to 0 allows the
                    // next pause to save again.
                    if (mRealVideoPosition > 0 && type == MiAdsView.AD_TYPE_MID && mVideoViewImpl != null) {
                        mVideoViewImpl.seekTo(mRealVideoPosition);
                        mRealVideoPosition = 0;
                    }
                    playStart();
                }
            }

            @Override
            public void onAdsDuration(int duration) {
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsDuration(duration);
                }
            }

            @Override
            public void onAdsTimeUpdate(int time) {
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsTimeUpdate(time);
                }
            }
        });
        adVideoView.setForceFullScreen(mForceFullScreen);
        adVideoView.setPlayUri(mOnlineVideoInfo);
    }

    private boolean enableOfflineAds() {
        return VideoDataORM.getSettingIntValue(getContext(), "ENABLE_OFFLINE_ADS", 0) == 1;
    }

    /**
     * Works in milliseconds. Example with the skip switch on, duration 1800000, mPlayTailTime
     * 60000 and mEndPopDuration 10000: the prompt point is 1730000 and the effective end is
     * 1740000. Info 896 is sent once, while the position is between those two values, and only if
     * no after-ad is pending and no ad is playing. At 1740000 or later the tail-skip task is
     * posted. With the switch off, the end is the full duration and the prompt point is duration
     * minus mEndPopDuration.
     */
    private void skipEndTime(int duration, int currentPosition) {
        boolean enable = Settings.isEnableSkipPlayTime(getContext().getApplicationContext());
        int skipTimeEndTimePosition = duration - mEndPopDuration;
        int currentTotal = duration;
        if (enable) {//开关打开才会使用播放头尾时间，否则失效
            skipTimeEndTimePosition = duration - mPlayTailTime - mEndPopDuration;
            currentTotal = duration - mPlayTailTime;
        }
        // Returns early when the video is shorter than the tail plus the lead time (for example
        // 8000 ms against a 10000 ms lead). In that case the head skip below is skipped as well.
        if (skipTimeEndTimePosition <= 0) {
            return;
        }
        // The head is skipped only on a fresh start, at most once until close() clears
        // isSkipHeadTime, and only when the switch is on.
        if (mContinuePosition <= 0) {//如果不是续播，跳过头部时间
            if (mPlayHeadTime > 0 && currentPosition < mPlayHeadTime && !isSkipHeadTime && enable) {
                isSkipHeadTime = true;
                mVideoViewImpl.seekTo(mPlayHeadTime);
            }
        }
        if (currentPosition >= skipTimeEndTimePosition && !isPostSkipTask && currentPosition < currentTotal && !mAdsContainer.hasAfterAd() && !isAdsPlaying()) {
            isPostSkipTask = true;
            if (mCacheInfoListener != null) {
                mCacheInfoListener.onInfo(null, 896, 0);
            }
        }

        if (currentPosition >= currentTotal && mPlayTailTime > 0) {
            mUIHanlder.removeCallbacks(mSkipTailTimeTask);
            mUIHanlder.post(mSkipTailTimeTask);
        }

    }

    /**
     * Videos of 600000 ms or less get a 5000 ms lead. Longer ones get 10000 ms. With no view the
     * duration is 0, which gives 5000.
     */
    private void checkEndPopDuration() {
        int duration = 0;
        if (mVideoViewImpl != null) {
            duration = mVideoViewImpl.getDuration();
        }
        if (duration <= 10 * 60 * 1000) {
            mEndPopDuration = 5000;
        } else {
            mEndPopDuration = 10000;
        }
        LogUtils.d(TAG, "mEndPopDuration: " + mEndPopDuration);
    }

    private void cancelSkipActionView() {
        if (mCacheInfoListener != null) {
            mCacheInfoListener.onInfo(null, 897, 0);
        }
    }

    /**
     * play action and set ads listener
     */
    private void playAd() {
        LogUtils.d(TAG, " playAd ");
        mState = STATE_PLAYING_AD;
        MiAdsVideoView adVideoView = mAdsContainer.initFrontAdView();
        if (adVideoView == null) {
            LogUtils.w(TAG, "adVideoView is null .");
            return;
        }
        mVideoViewImpl = (IVideoView) adVideoView;
        miAdsVideoView = adVideoView;
        adVideoView.setOnBufferingUpdateListener(mCacheBufferingUpdateListener);
        adVideoView.setOnCompletionListener(mCacheOnCompleteListener);
        adVideoView.setOnErrorListener(mCacheOnErrorListener);
        adVideoView.setOnInfoListener(mCacheInfoListener);
        adVideoView.setOnPreparedListener(mCacheOnPreparedListener);
        adVideoView.setOnSeekCompleteListener(mCacheSeekCompleteListener);
        adVideoView.setOnVideoSizeChangedListener(mCacheVideoSizeChangedListener);
        adVideoView.setAdsPlayListener(new AdsPlayListener() {
            @Override
            public void onAdsPlayStart() {
                mCurrentAdType = MiAdsView.AD_TYPE_FRONT;
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsPlayStart();
                }
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(null, VideoViewContainer.INFO_MI_AD_PLAY_START, MiAdsView.AD_TYPE_FRONT);
                }
                reportStatisticsOnPrepared(true);
            }

            @Override
            public void onAdsPlayEnd() {
                // When paused, the real video is not started here. onActivityResume starts it
                // because the state is STATE_AD_PLAYEND.
                mState = STATE_AD_PLAYEND;
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsPlayEnd();
                }
                if (mActivityPaused) {
                    return;
                }
                if (mCacheInfoListener != null) {
                    mCacheInfoListener.onInfo(null, VideoViewContainer.INFO_MI_AD_PLAY_END, MiAdsView.AD_TYPE_FRONT);
                }
                mIsPlayMiAd = false;
                playRealVideo(mCoreVideoView);
            }

            @Override
            public void onAdsDuration(int duration) {
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsDuration(duration);
                }
            }

            @Override
            public void onAdsTimeUpdate(int time) {
                if (mOnAdsPlayListener != null) {
                    mOnAdsPlayListener.onAdsTimeUpdate(time);
                }
            }
        });
        mIsPlayMiAd = true;
        MiAdsVideoView.AdBullyScreenListener listener = getAdBullyScreenListener();
        if (listener != null) {
            adVideoView.setAdBullyScreenListener(listener);
        }
        adVideoView.setForceFullScreen(mForceFullScreen);
        adVideoView.setPlayUri(mOnlineVideoInfo);
        adVideoView.startAdsPlay();
        LogUtils.d(TAG, "playad put PLAY_INFO_EXTRA_VALUE_SHOW_AD:true");
        if (mOnlineVideoInfo.getExtra() != null) {
            // Marks the ad as shown, so a later playMiFrontAd still returns true for this video.
            mOnlineVideoInfo.getExtra().put("has_cp_ad", "1");//标记已播放广告
        }
        setKeepScreenOn(true);//保持屏幕常亮
    }

    /**
     * Returns whether the core view supports preloading, even when the preload is skipped because
     * there is no uri or the container is closed or paused. A true result stops the caller from
     * starting the ad now. Any Throwable returns false, so the ad is played immediately.
     */
    private boolean prepareRealVideoView() {
        boolean supportPrepare = false;
        try {
            supportPrepare = mCoreVideoView.supportPrepare();
            if (!supportPrepare || TextUtils.isEmpty(mUri) || mClosed || mActivityDestroyed || mActivityPaused) {
                return supportPrepare;
            }
            Map<String, String> headers = new HashMap<String, String>();
            mCoreVideoView.setResolution(mResolution);
            mCoreVideoView.setDataSource(buildUri(true), mPlayOffset, headers);
            mRealVideoPrepared = true;
        } catch (Throwable e) {
            LogUtils.catchException(TAG, e);
            supportPrepare = false;
        }
        return supportPrepare;
    }

    /**
     * Must be called before setDataSource. playMiFrontAd and several tasks read mOnlineVideoInfo
     * without a null check.
     */
    public void setPlayUri(OnlineUri onlineVideo) {
        mOnlineVideoInfo = onlineVideo;
        mAdsContainer.setPlayUri(mOnlineVideoInfo);
        if (mVideoViewImpl != null && mVideoViewImpl instanceof MiAdsVideoView) {
            try {
                ((MiAdsVideoView) mVideoViewImpl).setPlayUri(mOnlineVideoInfo);
            } catch (Exception e) {
            }
        }
    }

    public OnlineUri getPlayUri() {
        return mOnlineVideoInfo;
    }

    @Override
    public void start() {
        if (mVideoViewImpl != null) {
            LogUtils.d(TAG, "VideoViewContainer　DuoKanVideoView　start()");
            mVideoViewImpl.start();
            if (mPreVideoTime > 0 && !mCheckPostionTaskRunning) {
                if (mUIHanlder != null) {
                    mUIHanlder.removeCallbacks(mCheckDurationTask);
                    mUIHanlder.postDelayed(mCheckDurationTask, GET_DUATION_TIMER * 2);
                }
                mCheckPostionTaskRunning = true;
            }
            mAdsContainer.onStartButtonClicked();
            if (mUIHanlder != null) {
                mUIHanlder.removeCallbacks(mGetCurrentPositionTask);
                mUIHanlder.postDelayed(mGetCurrentPositionTask, GET_DUATION_TIMER);
            }
        }
    }

    @Override
    public void pause() {
        if (mVideoViewImpl != null) {
            mVideoViewImpl.pause();
        }
        if (mUIHanlder != null) {
            mUIHanlder.removeCallbacks(mGetCurrentPositionTask);
        }
        if (isPostSkipTask) {
            cancelSkipActionView();
        }
    }

    /**
     * Always returns mDurationSnapshot. It is 0 until the polling task captures a positive
     * duration.
     */
    @Override
    public int getDuration() {
        try {
            if (mVideoViewImpl != null && mVideoViewImpl.getDuration() < 0) {
                return mDurationSnapshot;
            }
        } catch (Exception e) {
        }
        return mDurationSnapshot;
    }

    @Override
    public int getCurrentPosition() {
        // When the view is not playing or reports 0 or less, the last snapshot is returned, so a
        // paused view keeps its last position.
        try {
            if (mVideoViewImpl != null) {
                if (!mVideoViewImpl.isPlaying()) {
                    return mCurrentPositionSnapshot;
                }
                int t = mVideoViewImpl.getCurrentPosition();
                if (t <= 0) {
                    return mCurrentPositionSnapshot;
                }
                mCurrentPositionSnapshot = t;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

        return mCurrentPositionSnapshot;
    }

    @Override
    public void seekTo(int time) {
        try {
            if (null != mVideoViewImpl) {
                // Seeks are refused while the ads container disallows them. The snapshot is set
                // first so the position reflects the target at once.
                if (!mAdsContainer.canSeek()) {
                    Log.d(TAG, "play ad do not seek .");
                    return;
                }
                mCurrentPositionSnapshot = time;
                mVideoViewImpl.seekTo(time);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void changeDataSource(String url, Map<String, String> headers) {
        try {
            if (mVideoViewImpl != null) {
                mVideoViewImpl.changeDataSource(url, headers);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.isPlaying();
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.isInPlaybackState();
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public int getBufferPercentage() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getBufferPercentage();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public boolean canPause() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.canPause();
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean canSeekBackward() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.canSeekBackward();
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean canSeekForward() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.canSeekForward();
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean canBuffering() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.canBuffering();
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean canChangePlayRatio() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.canChangePlayRatio();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setPlayRatio(float ratio) {
        try {
            if (mVideoViewImpl != null) {
                mVideoViewImpl.setPlayRatio(ratio);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public float getCurrentRatio() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getCurrentRatio();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 1.0F;
    }

    @Override
    public boolean isAirkanEnable() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.isAirkanEnable();
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * preview_time is in seconds. When it is 0, the "is_pre_video" extra string is used instead,
     * for example "300" becomes 300000 ms. The uri JSON is rewritten in place with is_pre_video
     * and is_prepare, so repeated calls only overwrite those keys. On any exception mUri is
     * returned unchanged.
     */
    private String buildUri(boolean isPrepare) {
        try {
            mPreVideoTime = mOnlineVideoInfo.getVideoPlayInfo().preview_time;
            if (mPreVideoTime == 0 && mOnlineVideoInfo.getExtra() != null) {
                String time = mOnlineVideoInfo.getExtra().get("is_pre_video");
                if (!TextUtils.isEmpty(time)) {
                    mPreVideoTime = Integer.parseInt(time);
                }
            }
            mPreVideoTime = mPreVideoTime * 1000;
            JSONObject jsonObject = new JSONObject(mUri);
            jsonObject.put("is_pre_video", mPreVideoTime > 0);
            jsonObject.put(IS_PREPARE, isPrepare);
            mUri = jsonObject.toString();
        } catch (Exception e) {
        }
        return mUri;
    }

    @Override
    public Uri getUri() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getUri();
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public boolean isAdsPlaying() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.isAdsPlaying();
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public int getCurrentResolution() {
        try {
            if (mVideoViewImpl != null) {
                int r = mVideoViewImpl.getCurrentResolution();
                // A resolution of 0 is reported as 1.
                return (r == 0) ? 1 : r;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        try {
            if (mVideoViewImpl != null) {
                List<Integer> resolutions = mVideoViewImpl.getSupportedResolutions();
                if (resolutions != null && resolutions.size() > 0) {
                    // remove(Integer) removes the value 0, not the entry at index 0. The list
                    // returned by the view is changed in place.
                    resolutions.remove((Integer) 0);
                }
                return resolutions;
            }
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return Collections.emptyList();
    }

    @Override
    public void setResolution(int resolution) {
        try {
            // Cached so views attached later get the same resolution.
            mResolution = resolution;
            if (mVideoViewImpl != null) {
                mVideoViewImpl.setResolution(resolution);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getVideoWidth() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getVideoWidth();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getVideoHeight();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getVideoSarNum();
            }
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.getVideoSarDen();
            }
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public ICastControl getCastControl() {
        return null;
    }

    @Override
    public void startMilinkPlay(IMilinkClientManager milinkManager, String deviceId, int milinkSourceType) {

    }

    /**
     * false gives INVISIBLE, so the container keeps its layout space.
     */
    public void setVisibility(boolean isVisible) {
        asView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int supportCastType() {
        return 0;
    }

    /**
     * Example: with mPlayHeadTime 90000, a position of 0 starts at 90000 and marks the head as
     * skipped, so skipEndTime does not seek again. With duration 1800000 and tail 60000, a resume
     * position of 1750000 is at or past 1740000, so playback restarts at mPlayHeadTime.
     */
    @Override
    public void continuePlay(int position) {
        try {
            mContinuePosition = position;
            boolean enable = Settings.isEnableSkipPlayTime(getContext().getApplicationContext());
            if (position <= 0) {
                if (mPlayHeadTime > 0 && enable) {
                    position = mPlayHeadTime;
                    isSkipHeadTime = true;
                }
            } else {
                if (mPlayTailTime > 0 && enable) {
                    int duration = 0;
                    if (mVideoViewImpl != null) {
                        duration = mVideoViewImpl.getDuration();
                    }
                    if (duration > 0 && position >= duration - mPlayTailTime) {
                        position = mPlayHeadTime;
                    }
                }
            }
            if (mVideoViewImpl != null) {
                mVideoViewImpl.continuePlay(position);
            }
            // Runs after continuePlay so the lead time uses the current view's duration.
            checkEndPopDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportPrepare() {
        return false;
    }

    /**
     * Repeated calls do nothing. recordResolution runs before the flag is set because it records
     * nothing while paused.
     */
    @Override
    public void onActivityPause() {
        LogUtils.d(TAG, "onPause");
        if (mActivityPaused) {
            return;
        }
        recordResolution();
        mActivityPaused = true;
        try {
            if (mVideoViewImpl != null) {
                mVideoViewImpl.onActivityPause();
            }
        } catch (Exception e) {
        }

        // The core position is saved only while an own mid ad plays, and only when no position is
        // already saved. onAdsPlayEnd restores it and resets it to 0.
        if (mVideoViewImpl instanceof MiAdsView && ((MiAdsView) mVideoViewImpl).isMidAd() && mIsPlayMiAd) {
            if (mCoreVideoView != null && mRealVideoPosition == 0) {
                mRealVideoPosition = mCoreVideoView.getCurrentPosition();
                LogUtils.d(TAG, "save mRealVideoPosition : " + mRealVideoPosition);
            }
        }
        mAdsContainer.onActivityPause();
    }

    /**
     * The view is touched only if one is current. STATE_INIT starts from the beginning,
     * STATE_AD_PLAYEND starts the real video, and any other state resumes the current view.
     */
    @Override
    public void onActivityResume() {
        LogUtils.d(TAG, "onActivityResume");
        mActivityPaused = false;
        if (mVideoViewImpl != null) {
            try {
                if (mState == STATE_INIT) {
                    LogUtils.d(TAG, "onActivityResume playAdAndVideo");
                    playAdAndVideo();
                } else if (mState == STATE_AD_PLAYEND) {
                    playRealVideo(mCoreVideoView);
                } else {
                    mVideoViewImpl.onActivityResume();
                }
            } catch (Exception e) {
            }
        }
        mAdsContainer.onActivityResume();
    }

    /**
     * mClosed blocks later setDataSource calls. The core is closed separately only when it is not
     * the current view. The player behind the current view is stopped, reset and released before
     * the view is closed.
     */
    @Override
    public void close() {
        LogUtils.d(TAG, "close()");
        mClosed = true;
        isSkipHeadTime = false;
        if (mUIHanlder != null) {
            mUIHanlder.removeCallbacks(mCheckDurationTask);
            mUIHanlder.removeCallbacks(mSkipTailTimeTask);
            isPostSkipTask = false;
        }
        if (mCoreVideoView != null && mCoreVideoView != mVideoViewImpl) {
            mCoreVideoView.close();
            cleanVideoViewListener(mCoreVideoView);
        }
        if (mVideoViewImpl != null) {
            try {
                if (mVideoViewImpl instanceof SdkVideoView) {
                    DuoKanPlayer player = ((SdkVideoView) mVideoViewImpl).getPlayer();
                    if (player != null) {
                        player.stop();
                        player.reset();
                        player.release();
                    }
                }
                mVideoViewImpl.close();
                destroyVideoView(mVideoViewImpl);
                if (mAdsContainer != null)
                    mAdsContainer.destroyAd();
            } catch (Exception e) {
                LogUtils.e(TAG, "close()", e.getMessage());
            }
            if (mCoreVideoView == mVideoViewImpl) {
                mCoreVideoView = null;
            }
            mVideoViewImpl = null;
        }
    }

    /**
     * The handler is nulled after its callbacks are removed. The null checks on mUIHanlder then
     * skip any later posts.
     */
    @Override
    public void onActivityDestroy() {
        mActivityDestroyed = true;
        try {
            if (mVideoViewImpl != null) {
                destroyVideoView(mVideoViewImpl);
            }

            if (mCoreVideoView != null && mCoreVideoView != mVideoViewImpl) {
                destroyVideoView(mCoreVideoView);
            }

            if (mCoreVideoView == mVideoViewImpl && miAdsVideoView != null) {
                clearAdView();
            }
        } catch (Exception e) {
        }
        if (mUIHanlder != null) {
            mUIHanlder.removeCallbacksAndMessages(null);
            mUIHanlder = null;
        }
        mVideoViewImpl = null;
        mCoreVideoView = null;
        mSkipTailTimeTask = null;
        if (mAdsContainer != null) {
            mAdsContainer.destroyAd();
            mAdsContainer = null;
        }
        mInnerPreparedListener = null;
        this.removeAllViews();
    }

    /**
     * The casts pick the overload for each null argument.
     */
    private void cleanVideoViewListener(IVideoView videoView) {
        videoView.setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) null);
        videoView.setOnCompletionListener((IMediaPlayer.OnCompletionListener) null);
        videoView.setOnErrorListener((IMediaPlayer.OnErrorListener) null);
        videoView.setOnInfoListener((IMediaPlayer.OnInfoListener) null);
        videoView.setOnPreparedListener((IMediaPlayer.OnPreparedListener) null);
        videoView.setOnSeekCompleteListener((IMediaPlayer.OnSeekCompleteListener) null);
        videoView.setOnVideoLoadingListener((OnVideoLoadingListener) null);
        videoView.setOnVideoSizeChangedListener((IMediaPlayer.OnVideoSizeChangedListener) null);
        videoView.setAdsPlayListener((AdsPlayListener) null);
    }

    private void destroyVideoView(IVideoView videoView) {
        cleanVideoViewListener(videoView);
        videoView.onActivityDestroy();
    }

    @Override
    public void setForceFullScreen(boolean forceFullScreen) {
        try {
            // Cached so ad and real views attached later get the same setting.
            mForceFullScreen = forceFullScreen;
            if (mVideoViewImpl != null) {
                mVideoViewImpl.setForceFullScreen(forceFullScreen);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void requestVideoLayout() {
        try {
            if (mVideoViewImpl != null) {
                mVideoViewImpl.requestVideoLayout();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setAdsPlayListener(AdsPlayListener adsPlayListener) {
        try {
            mOnAdsPlayListener = adsPlayListener;
            if (mVideoViewImpl != null) {
                mVideoViewImpl.setAdsPlayListener(adsPlayListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null listener is cached but not forwarded.
     */
    @Override
    public void setOnVideoLoadingListener(OnVideoLoadingListener listener) {
        try {
            mOnVideoLoadingListener = listener;
            if (mVideoViewImpl != null && listener != null) {
                mVideoViewImpl.setOnVideoLoadingListener(listener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The caller's listener is cached. The view always gets the inner wrapper, so the container's
     * prepare logic runs first.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mCacheOnPreparedListener = l;
        if (mVideoViewImpl != null) {
            mVideoViewImpl.setOnPreparedListener(mInnerPreparedListener);
        }
    }

    /**
     * Called with true when the front ad starts and with false when the real video is prepared.
     * Real video start reports are sent only for false.
     */
    private void reportStatisticsOnPrepared(boolean haveMiAd) {
        FReport.PlayStartBuilder playStartBuilder = (FReport.PlayStartBuilder) GlobalValueUtil.getValue("video_playstart");
        if (playStartBuilder != null) {
            if (haveMiAd) {
                playStartBuilder.setHaveAdvertisement(1);
            } else {
                playStartBuilder.setHaveAdvertisement(0);
            }
            playStartBuilder.setPlayStartTime(VideoPlayerManager.getInstance().getPlayStartTime());
            playStartBuilder.setPlayStartType(VideoPlayerManager.getInstance().getPlayStartType());
            new FReport.AdsOrVideoPlayStart(playStartBuilder).endAndReport("normal");
        }
        if (!haveMiAd) {
            reportByteDanceVideoStart();
            FReport.PlayStartBuilder realPlayStartBuilder = (FReport.PlayStartBuilder) GlobalValueUtil.getValue("real_video_playstart");
            if (realPlayStartBuilder != null) {
                new FReport.RealVideoPlayStart(realPlayStartBuilder).endAndReport("normal");
            }
        }
        FReport.PlayerLossStatistics playerLossStatistics = (FReport.PlayerLossStatistics) GlobalValueUtil.getValue("player_api");
        if (playerLossStatistics != null) {
            playerLossStatistics.addSteps(1).endAndReport("normal");
        }
    }

    /**
     * Starts playback, then ad progress polling.
     */
    private void playStart() {
        start();
        if (mUIHanlder != null) {
            mUIHanlder.removeCallbacks(mGetDurationTask);
            mUIHanlder.postDelayed(mGetDurationTask, GET_DUATION_TIMER * 2);
        }
        mState = STATE_PLAYING_VIDEO;
    }

    /**
     * Only ad views get the caller's listener directly. The core keeps mInnerOnCompletionListener
     * from initVideoView.
     */
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mCacheOnCompleteListener = l;
        if (mVideoViewImpl instanceof MiAdsVideoView) {
            mVideoViewImpl.setOnCompletionListener(l);
        }
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mCacheOnErrorListener = l;
        if (mVideoViewImpl != null) {
            mVideoViewImpl.setOnErrorListener(mCacheOnErrorListener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mCacheSeekCompleteListener = l;
        if (mVideoViewImpl != null) {
            mVideoViewImpl.setOnSeekCompleteListener(l);
        }
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mCacheInfoListener = l;
        if (mVideoViewImpl != null && mVideoViewImpl == miAdsVideoView) {
            mVideoViewImpl.setOnInfoListener(l);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mCacheBufferingUpdateListener = l;
        if (mVideoViewImpl != null) {
            mVideoViewImpl.setOnBufferingUpdateListener(l);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        mCacheVideoSizeChangedListener = l;
        if (mVideoViewImpl != null) {
            mVideoViewImpl.setOnVideoSizeChangedListener(l);
        }
    }

    @Override
    public void onPIPModeChanged(boolean isInPIPMode, Configuration newConfig) {
        try {
            if (mVideoViewImpl != null) {
                mVideoViewImpl.onPIPModeChanged(isInPIPMode, newConfig);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object runVideoAction(String action, int what, Object value) {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.runVideoAction(action, what, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasLoadingAfterAd() {
        try {
            if (mVideoViewImpl != null) {
                return mVideoViewImpl.hasLoadingAfterAd();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void setAdBullyScreenListener(MiAdsVideoView.AdBullyScreenListener listener) {
        adBullyScreenListener = new WeakReference<>(listener);
    }

    private MiAdsVideoView.AdBullyScreenListener getAdBullyScreenListener() {
        WeakReference<MiAdsVideoView.AdBullyScreenListener> weakReference = adBullyScreenListener;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    /**
     * The fullscreen icon is updated only while the core reports ads playing and no own ad is
     * shown.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdsContainer.onConfigurationChanged(newConfig);

        if (mCoreVideoView != null && mCoreVideoView.isAdsPlaying()) {
            if (mIvFullscreenView != null && !isPlayMiAd()) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mIvFullscreenView.setVisibility(View.GONE);
                } else {
                    mIvFullscreenView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Found by reflection. Any failure, including a null view, returns false.
     */
    public boolean invokeOnKeyDown(KeyEvent keyCode) {
        try {
            return (Boolean) mVideoViewImpl.getClass().getMethod("invokeOnKeyDown", KeyEvent.class).invoke(mVideoViewImpl, keyCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "exception:" + e);
            return false;
        }
    }

    public boolean isTencentView() {
        if (mVideoViewImpl == null) {
            return false;
        }
        Class<? extends IVideoView> iVideoViewClass = mVideoViewImpl.getClass();
        if (iVideoViewClass.getName().contains("Tencent")) {
            LogUtils.d("isTencentView", " true ");
            return true;
        } else {
            LogUtils.d("isTencentView", " false ");
            return false;
        }
    }

    private boolean canAvoidBlackScreenAfterAd() {
        return mVideoViewImpl instanceof DuoKanVideoView;
    }

    /**
     * Nothing is recorded while paused or while an ad plays.
     */
    public void recordResolution() {
        FReport.PlayEndBuilder builder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
        if (!mActivityPaused && builder != null && !isAdsPlaying()) {
            builder.setResolution(getCurrentResolution());
            builder.setResolutionList(getSupportedResolutions());
        }
    }

    public int getCurrentAdType() {
        return mCurrentAdType;
    }


    /**
     * groupId stays -1 when the extra is missing or unparsable. The time defaults to now.
     */
    private void reportByteDanceVideoStart() {
        if (mOnlineVideoInfo == null) {
            return;
        }

        if (!PlayerHelper.isXiGua(mOnlineVideoInfo)) {
            return;
        }
        long groupId = -1L;
        if (mOnlineVideoInfo.getExtra().containsKey("xigua_group_id")) {
            try {
                groupId = Long.parseLong(mOnlineVideoInfo.getExtra().get("xigua_group_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long time = System.currentTimeMillis();
        if (mOnlineVideoInfo.getExtra().containsKey("time")) {
            try {
                time = Long.parseLong(mOnlineVideoInfo.getExtra().get("time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ByteDanceReport.logVideoStart(
                mOnlineVideoInfo.getPlayMode() == 1,
                groupId,
                mOnlineVideoInfo.getExtra().get("xigua_category"),
                "detail",
                time);

    }
}
