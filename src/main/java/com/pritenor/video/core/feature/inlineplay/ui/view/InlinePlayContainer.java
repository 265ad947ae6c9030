/*
 * Hosts inline video playback in a view that stacks a player view, an ad view, a poster cover and
 * a controller layer, and runs front, mid and after ads around the main video. initPlay passes a
 * mobile-network gate, loads the poster, creates an InlineAdDataHelper with this container as its
 * callback, and hands the SDK info to setDataSource. setDataSource either preloads the video and
 * requests a front ad or plays the video at once. Player callbacks (prepared, info, completion,
 * error) drive the loading view, the cover fade, the resume seek and end handling, while a
 * one-second repeating task reports progress and an approaching end to the outer info listener.
 * Alert and error dialogs sit on the controller view and block start(), and a nested connectivity
 * receiver restarts or blocks playback when the network changes.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.CCodes;
import com.pritenor.video.common.CEntitys;
import com.pritenor.video.common.CUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayControllerManager;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPresenter;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlineAdDataHelper;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlineAdListener;
import com.pritenor.video.core.feature.inlineplay.ui.main.InlineVideoObjiectProxy;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayAlertDialog;
import com.pritenor.video.core.feature.inlineplay.ui.widget.PlayerLoadingView;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.common.NoWifiAlertManager;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.LifeCycleManager;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.controller.VideoCycleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad helper reports loaded ad batches back through this object, because initPlay passes it as
 * the helper's callback; the onAdInit, onMidAdInit and onAfterAdInit overrides then decide whether
 * the ad view plays now or only prepares.
 */
public class InlinePlayContainer extends BaseContainer implements InlineAdDataHelper.AdRequestCallBack {

    private static final String TAG = "InlinePlayContainer";
    /**
     * Header key that buildHeader fills with the saved history offset, so that a real-video data
     * source can start from that position.
     */
    private static final String START_TIME = "start-time";

    /**
     * Poster image, made visible and loaded with Glide in initPlay, faded out on the first-frame
     * info code, and cleared and hidden in close().
     */
    private ImageView                  mCover;
    private ControllerView             mControllerView;
    private PlayerLoadingView          mLoadingView;
    private InlinePlayAdView           mAdVideoView;
    private LifeCycleManager           mLifeCycleMgr;
    private VideoCycleManager          mVideoCycleMgr;
    /**
     * Proxy built around this container and handed to the controller manager in initValue.
     */
    private InlineVideoObjiectProxy    mVideoProxy;
    /**
     * Source string stored by setDataSource (initPlay passes the uri's SDK info); both the ad
     * preload and playRealVideo pass it to the video view.
     */
    private String                     mVideoInfo;
    private InlinePlayControllerManager mControllerManager;
    private InlinePlayAlertDialog      mAlertDialog;
    private InlinePlayErrorDialog      mPlayErrorDialog;
    private InlineWifiListener         mInlineWifiListener;
    private OrientationUpdater         mOrientationUpdater;
    /**
     * Speed last set by a normal trigger; initPlayView reapplies it after every prepare, and a
     * temporary speed change in setPlayRatio leaves it unchanged.
     */
    private float                      mCurrentRatio     = 1;
    /**
     * Resolution used in place of the presenter's preferred resolution when no presenter is set;
     * changeResolution overwrites it with the latest request.
     */
    private int                        mCurrentResolution= 0;
    /**
     * Milliseconds before the end at which checkPlayEnding sends its one-time signal; 6 * 1000 is
     * 6000 ms.
     */
    private int                        mEndPopDuration   = 6 * 1000;
    /**
     * Error-retry counter passed to the error dialog and to reports; initPlay resets it when the
     * media id changes, and unfoldErrorView resets it once it reaches 3.
     */
    private int                        mRetryNum         = 0;
    private String                     mVideoId;
    /**
     * Set by initVideoView and cleared by resetChildView; the network-recovery paths use it to
     * choose between a full initPlay and a plain start().
     */
    private boolean                    isVideoViewInit   = false;
    /**
     * Set when InlinePlayStart blocks playback behind the mobile-data dialog and cleared when
     * Wi-Fi connects; it is only passed to the data-traffic reports.
     */
    private boolean                    isFirstUseMobileData = false;
    /**
     * Latch that makes checkPlayEnding send its signal once per stream; onPrepared and close()
     * clear it.
     */
    private boolean                    isCheckPlayEnding    = false;
    /**
     * Set by the replay dialog before initPlay, so both buildHeader and continuePlay use offset 0;
     * continuePlay clears it once the first prepare without an ad is done.
     */
    private boolean                    isRePlay             = false;
    /**
     * Keeps resetChildView from saving progress again after handlePlayEnd has already saved a
     * completed status; InlinePlayStart clears it for each new play.
     */
    private boolean                    isSaveHistory        = false;
    private boolean                    isChannelPlayIntercept = false;
    /**
     * Created anew in each initPlay that passes the gate, then closed and set to null in close().
     * The prepared listener, completion listener and waitAfterAd use it without a null check, so
     * they rely on initPlay having created it.
     */
    private InlineAdDataHelper         mAdDataHelper;

    /**
     * Stops playback before the error view opens, then forwards the raw what and extra codes to
     * the outer error listener.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtils.e(TAG, "onError: " + what + ", " + extra);
            hideLoading();
            // pause() also cancels the progress task unless an ad is active, so no progress or end
            // signals go out behind the error view.
            pause();
            showErrorDeclaration(what, extra);
            if (mOutErrorListener != null) {
                mOutErrorListener.onError(iMediaPlayer, what, extra);
            }
            return false;
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            LogUtils.d(TAG, "onCompletion");
            bufferingEnd();
            mVideoView.pause();
            // When waitAfterAd returns true, end handling is deferred: onAdsPlayEnd,
            // onAdPrepareTimeout or onAfterAdInit later calls handlePlayEnd.
            if (!waitAfterAd()) {
                handlePlayEnd();
            }
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Codes 701 and 702 drive the loading view's buffering state and 100001 drives the
            // cover fade; every code, handled or not, is then forwarded to the outer info listener
            // with a null player.
            switch (what) {
                case 701:
                    bufferingStart();
                    break;
                case 702:
                    bufferingEnd();
                    break;
                case 100001:
                    // first frame rendered: fade out the poster cover
                    mCover.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCover.setVisibility(INVISIBLE);
                            // Opacity is restored after the cover is hidden, because initPlay only
                            // sets it visible again and would otherwise show a fully transparent
                            // poster.
                            mCover.setAlpha(1.0f);
                        }
                    });
                    // The cycle manager gets onPrepared both here and at the end of the prepared
                    // listener, so it can be told twice for one stream.
                    if(mVideoCycleMgr!=null){
                        mVideoCycleMgr.onPrepared(null);
                    }
                    break;
            }
            if (mOutInfoListener != null) {
                mOutInfoListener.onInfo(null, what, extra);
            }
            return false;
        }
    };

    /**
     * Runs on every prepare of the main view, both the ad-path preload and the real-video source
     * set later, so each step checks whether an ad is active.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtils.d(TAG, "inline play onPrepared");
            hideLoading();
            // A dialog shown while preparing (mobile-data, error or replay) wins: the stream is
            // closed instead of started.
            if (isShowAlertDlgView()) {
                close();
                return;
            }
            isCheckPlayEnding = false;
            start();
            // Counts an inline play here only when ads apply but no front ad exists; with a front
            // ad, onAdShow counts it instead, so one video is counted once.
            if (playMiAd() && mAdDataHelper != null && !mAdDataHelper.hasFrontAd()) {
                AdUtils.addInlinePlayCount();
            }
            enableOrientationUpdater(true);
            // Audio focus is requested only when the view is visible to the user and the activity
            // is not paused.
            if (!isAudioFocus && isViewVisibleToUser && !isActivityPaused) {
                requestAudioFocus(true);
            }
            initPlayView();
            // Hands the stream duration to the ad helper, which must already exist here.
            mAdDataHelper.onVideoPrepared(iMediaPlayer.getDuration());
            // During a front ad the helper is requesting or the ad view holds an ad, so the
            // history seek waits; onAdsPlayEnd then calls playRealVideo, whose header carries the
            // offset, and the next prepare runs continuePlay.
            if (!isPlayingAd()) {
                continuePlay();
            }
            if (mOutPreparedListener != null) {
                mOutPreparedListener.onPrepared(null);
            }
            mVideoCycleMgr.onPrepared(null);
        }
    };

    /**
     * Repeats every second from start() until pause() cancels it: it reads the duration if still
     * unknown, stores the position, forwards code 2007 with the position unless an ad is active,
     * and checks the end window.
     */
    private Runnable mCurrentDurationTask = new Runnable() {
        @Override
        public void run() {
            if (mVideoView == null) {
                return;
            }
            // Duration may still be 0 before prepare completes, so it is read again on each tick
            // until it is positive.
            if (mVideoDuration <= 0) {
                mVideoDuration = mVideoView.getDuration();
            }
            mCurrentPosition = mVideoView.getCurrentPosition();
            if (!isPlayingAd() && mOutInfoListener != null) {
                mOutInfoListener.onInfo(mVideoView.getMediaPlayer(), 2007, mVideoView.getCurrentPosition());
            }
            // Both values must be positive; at position 0 or with an unknown duration the end
            // check is skipped.
            if (0 < mVideoDuration && 0 < mCurrentPosition) {
                checkPlayEnding(mCurrentPosition);
            }
            if (mHandler != null) {
                // Removing before posting keeps at most one pending copy, even when start() has
                // also scheduled it.
                mHandler.removeCallbacks(mCurrentDurationTask);
                mHandler.postDelayed(mCurrentDurationTask, 1000);
            }
        }
    };

    /**
     * Callback for the mobile-data dialog that InlinePlayStart opens. On a mobile network the
     * wrapper in showMobileNetworkUseDeclaration clears the dialog flag and records acceptance
     * before this runs, so the repeated initPlay can pass the gate.
     */
    private InlinePlayAlertDialog.OnAlertResult mOnNetConnect = new InlinePlayAlertDialog.OnAlertResult() {
        @Override
        public void onPositiveButtonPressed() {
            if (mDataSource != null) {
                // Paints the player black and shows loading before playback restarts.
                mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                showLoading();
                initPlay(mDataSource);
            }
        }

        @Override
        public void onNegativeButtonPressed() {
            LogUtils.d(TAG, "mOnNetConnect : onNegativeButtonPressed");
        }

        @Override
        public void onGeneralInfo(String key, int arg1, Object obj) {
            LogUtils.d(TAG, "mOnNetConnect : onGeneralInfo");
        }
    };

    /**
     * Callback for the dialog opened by the connectivity receiver. Its positive action first
     * checks connectivity again and only shows a toast if the device is still offline.
     */
    private InlinePlayAlertDialog.OnAlertResult mOnNetUnConnect = new InlinePlayAlertDialog.OnAlertResult() {
        @Override
        public void onPositiveButtonPressed() {
            if (mActivity == null) {
                return;
            }
            if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())){
                ToastUtils.getInstance().showToast(mActivity.getResources().getString(R.string.vp_VideoView_error_network_not_available));
                LogUtils.d(TAG, "mOnNetUnConnect : onPositiveButtonPressed network is invalid return");
                return;
            }
            // The dialog is dismissed before playback resumes, because start() does nothing while
            // any alert is showing.
            resetAlertView();
            if (mVideoView != null) {
                // A view never initialised, or reset by resetChildView, needs the full initPlay;
                // otherwise the existing stream is simply resumed.
                if (!isVideoViewInit && mDataSource != null) {
                    mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                    showLoading();
                    initPlay(mDataSource);
                } else {
                    start();
                }
            }
        }

        @Override
        public void onNegativeButtonPressed() {
            LogUtils.d(TAG, "mOnNetUnConnect : onNegativeButtonPressed");
        }

        @Override
        public void onGeneralInfo(String key, int arg1, Object obj) {
            LogUtils.d(TAG, "mOnNetUnConnect : onGeneralInfo");
        }
    };

    private Activity   mActivity;
    /**
     * Ad length as reported by onAdsDuration; it is multiplied by 1000 when forwarded.
     */
    private int        mAdDuration = 0;
    /**
     * Elapsed ad time, as duration minus remaining: with duration 15 and remaining 5 it is 10,
     * forwarded as 10000.
     */
    private int        mAdPlayDuration = 0;
    // ad types: 4 = front ad, 5 = mid ad, 6 = after ad
    private InlineAdListener mAdsPlayListener = new InlineAdListener() {
        @Override
        public void onAdsPlayStart() {
            mLoadingView.onLoadingHide();
            LogUtils.d(TAG, "onAdsPlayStart");
            // The main video pauses and its controller hides while any ad plays, and both elapsed
            // counters restart at zero for this ad.
            mVideoView.pause();
            enableOrientationUpdater(true);
            mControllerManager.setVisibility(false);
            mAdPlayDuration = 0;
            mAdDuration = 0;
        }

        @Override
        public void onAdShow() {
            // Type 4 sends code 2003 outward and counts the inline play; type 6 is only revealed
            // once the main video has completed.
            if (mAdVideoView.getType() == 4) {
                if (mOutInfoListener != null) {
                    mOutInfoListener.onInfo(null, 2003, mAdVideoView.getType());
                }
                AdUtils.addInlinePlayCount();
            } else if (mAdVideoView.getType() == 6) {
                if (mVideoView.isPlayComplete()) {
                    mAdVideoView.setVisibility(VISIBLE);
                }
            }
            LogUtils.d(TAG, "onAdShow");
        }

        @Override
        public void onAdsPlayEnd() {
            LogUtils.d(TAG, "onAdsPlayEnd");
            // After the ad view is closed and hidden, type 4 starts the real video, type 5 resumes
            // the main video and type 6 runs end handling; the controller shows again in every
            // case.
            mAdVideoView.close();
            mAdVideoView.setVisibility(GONE);
            if (mAdVideoView.getType() == 4) {
                playRealVideo();
            } else if(mAdVideoView.getType() == 5) {
                mVideoView.start();
            } else if(mAdVideoView.getType() == 6) {
                handlePlayEnd();
            }
            mControllerManager.setVisibility(true);
        }

        @Override
        public void onAdsDuration(int duration) {
            mAdDuration = duration;
            if (mOutInfoListener != null) {
                mOutInfoListener.onInfo(null, 2005, mAdDuration * 1000);
            }
        }

        @Override
        public void onAdsTimeUpdate(int time) {
            // Example: onAdsDuration(15) then onAdsTimeUpdate(12) gives 3, sent outward as 3000
            // with code 2006.
            mAdPlayDuration = mAdDuration - time;
            if (mOutInfoListener != null) {
                mOutInfoListener.onInfo(null, 2006, mAdPlayDuration * 1000);
            }
        }

        @Override
        public void onAdPrepared() {
            LogUtils.d(TAG, "onAdPrepared");
            if (mAdVideoView.getType() == 5) {
                mAdVideoView.setVisibility(VISIBLE);
                // A mid ad becomes visible and starts a countdown whose length comes from
                // Settings, and the controller hides while it counts.
                mAdVideoView.startCountDownPlay(Settings.getMidAdCountTime(getContext()));
                mControllerManager.setVisibility(false);
            } else if (mAdVideoView.getType() == 6) {
                if (mVideoView.isPlayComplete()) {
                    mAdVideoView.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void onAdPrepareTimeout() {
            Log.d(TAG, "onAdPrepareTimeout");
            // Only an after-ad timeout is handled, and only when the main video has already
            // completed; a timeout of any other type is just logged.
            if (mAdVideoView.getType() == 6) {
                if (mVideoView.isPlayComplete()) {
                    mAdVideoView.close();
                    handlePlayEnd();
                }
            }
        }
    };

    public InlinePlayContainer(Context context) {
        this(context, null);
    }

    public InlinePlayContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The two shorter constructors pass null attributes and -1 for the style attribute. The
     * context is cast to Activity, so any other kind of context throws ClassCastException here.
     */
    public InlinePlayContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (Activity) context;
    }

    /**
     * The loading view is added inside the controller view, so it is drawn above the video within
     * that layer.
     */
    @Override
    public void initView() {
        super.initView();
        inflate(getContext(), R.layout.inline_play_container_layout, this);
        mControllerView = (ControllerView) findViewById(R.id.controller);
        mVideoView = (InlinePlayVideoView) findViewById(R.id.inline_play_video_view);
        mLoadingView = PlayerLoadingView.fromXml(getContext());
        mLoadingView.setAnimDelay(100);
        mControllerView.addView(mLoadingView);
        mAdVideoView = (InlinePlayAdView) findViewById(R.id.inline_play_ad_view);
        mCover = (ImageView) findViewById(R.id.inline_play_cover);
    }

    /**
     * mVideoView is set in initView and is passed to the controller manager here, so initView must
     * run before this. The orientation updater is registered with the lifecycle manager, so its
     * onStart, onStop and onDestroy follow the container.
     */
    @Override
    public void initValue() {
        super.initValue();
        this.mInlineWifiListener = new InlineWifiListener();
        mVideoCycleMgr = new VideoCycleManager();
        mLifeCycleMgr = new LifeCycleManager();
        mVideoProxy = new InlineVideoObjiectProxy(this);
        mOrientationUpdater = new OrientationUpdater((Activity) getContext());
        mLifeCycleMgr.add(mOrientationUpdater);
        mControllerManager = new InlinePlayControllerManager((Activity) getContext(), mControllerView, mOrientationUpdater, mVideoProxy, mVideoCycleMgr, mVideoView);
    }

    /**
     * Does nothing while the activity is paused or a dialog is showing. While an ad plays, only
     * the ad resumes; otherwise the main video resumes, a counting-down mid ad resumes with it,
     * and the progress task is rescheduled.
     */
    @Override
    public void start() {
        super.start();
        if (mVideoView != null && !isActivityPaused && !isShowAlertDlgView()) {
            if (!mAdVideoView.isAdPlayStart) {
                mVideoView.start();
                if (mAdVideoView.isCountDownState()) {
                    mAdVideoView.start();
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(mCurrentDurationTask);
                    mHandler.postDelayed(mCurrentDurationTask, 1000);
                }
            } else {
                mAdVideoView.start();
            }
        }
    }

    /**
     * While an ad is playing or counting down, only the ad pauses and the progress task keeps
     * running; otherwise the main video pauses and the progress task is cancelled.
     */
    @Override
    public void pause() {
        super.pause();
        if (mAdVideoView.isAdPlayStart || mAdVideoView.isCountDownState()) {
            mAdVideoView.pause();
        } else {
            mVideoView.pause();
            if (mHandler != null) {
                mHandler.removeCallbacks(mCurrentDurationTask);
            }
        }
    }

    /**
     * Entry from initPlay: it stores the source and at once starts the ad-or-video sequence, so
     * the ad helper and mOnlineUri must already be set.
     */
    @Override
    public void setDataSource(String url) {
        LogUtils.d(TAG, "inline play setDataSource: " + url);
        mVideoInfo = url;
        playAdAndVideo();
    }

    /**
     * Hiding the view stops lifecycle observers, such as the orientation updater, and saves an
     * incomplete play status.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        if (isUserVisible) {
            mLifeCycleMgr.onStart();
        } else {
            mLifeCycleMgr.onStop();
            savePlayStatus(false);
        }
    }

    /**
     * Window mode is re-applied on configuration changes only while the view is visible to the
     * user.
     */
    @Override
    public void onOutConfigurationChanged(Configuration newConfig) {
        super.onOutConfigurationChanged(newConfig);
        if (!isViewVisibleToUser) {
            return;
        }
        setWindowMode();
    }

    @Override
    public void onOutMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onOutMultiWindowModeChanged(isInMultiWindowMode);
        // Stored for setWindowMode and finishPlayer, which both behave differently in multi-window
        // mode.
        this.isInMultiWindowMode = isInMultiWindowMode;
    }

    /**
     * Lifecycle observers restart before start(), and both the alert dialog and the controller
     * manager are told about the resume.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        mLifeCycleMgr.onStart();
        start();
        if (mAlertDialog != null) {
            mAlertDialog.onResume();
        }
        if (mControllerManager != null) {
            mControllerManager.onActivityResume();
        }
    }

    /**
     * Status is saved while playback is still running, before super and pause() change the playing
     * state.
     */
    @Override
    public void onActivityPause() {
        if (isPlaying()) {
            savePlayStatus(false);
        }
        super.onActivityPause();
        pause();
        mLifeCycleMgr.onStop();
        if (mAlertDialog != null) {
            mAlertDialog.onStop();
        }
    }

    /**
     * Clearing mActivity makes the network dialog callbacks, which check it for null, do nothing
     * after destruction.
     */
    @Override
    public void onActivityDestory() {
        super.onActivityDestory();
        mVideoCycleMgr.clearQueue();
        mLifeCycleMgr.onDestroy();
        if (mAlertDialog != null) {
            mAlertDialog.setAutoPlayTime();
            mAlertDialog.onDestroy();
        }
        mActivity = null;
        mOnlineUri = null;
    }

    /**
     * Closing the helper and setting it to null makes isPlayingAd, getMidAdTime, getAfterAdTime
     * and isAfterAdUnAvailable fall back to their no-helper answers.
     */
    @Override
    public void close() {
        super.close();
        mAdVideoView.close();
        mCover.setImageDrawable(null);
        mCover.setVisibility(INVISIBLE);
        if (mAdDataHelper != null) {
            mAdDataHelper.close();
            mAdDataHelper = null;
        }
        isCheckPlayEnding = false;
    }

    /**
     * The four setters store outer listeners; the internal player listeners forward events to them
     * after their own handling.
     */
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOutCompletionListener = l;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOutPreparedListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOutInfoListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOutErrorListener = l;
    }

    /**
     * InlinePlayStart is evaluated first and always runs, even when the data source or uri is
     * null. When it returns true a dialog now blocks play, and the whole setup is skipped until
     * that dialog's callback calls initPlay again.
     */
    @Override
    public void initPlay(InlineDataSource dataSource) {
        super.initPlay(dataSource);
        if (!InlinePlayStart() && mDataSource != null && mOnlineUri != null) {
            if (mPlayPresenter != null) {
                mPlayPresenter.setPlayerUri(mOnlineUri);
            }
            // The retry counter restarts only when a previous id exists and differs; the first
            // play and a repeat of the same media keep the count.
            if (!TxtUtils.isEmpty(mVideoId) && !mVideoId.equals(mOnlineUri.getMediaId())) {
                mRetryNum = 0;
            }
            mVideoId = mOnlineUri.getMediaId();
            mCover.setVisibility(VISIBLE);
            Glide.with(getContext())
                .load(mOnlineUri.getPoster())
                .into(mCover);
            // The ad view listener is attached before the helper is created, because the helper
            // may report ads to this container as soon as setDataSource asks for them.
            mAdVideoView.setAdsPlayListener(mAdsPlayListener);
            mAdDataHelper = new InlineAdDataHelper(getContext(), mOnlineUri, this);
            setDataSource(mOnlineUri.getSdkInfo());
        }
    }

    /**
     * In multi-window mode this finishes the activity; otherwise it only leaves landscape through
     * handleWindowModeBack.
     */
    @Override
    public void finishPlayer() {
        if (isInMultiWindowMode) {
            if (mActivity != null) {
                mActivity.finish();
            }
        } else {
            handleWindowModeBack();
        }
    }

    @Override
    public void hideController() {
        if (mControllerManager != null) {
            mControllerManager.hideController();
        }
    }

    @Override
    public IInlinePlayVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * A paused video starts first. The old preferred resolution is read and the status saved
     * before the presenter's preference changes. mCurrentResolution ends up holding the new value
     * whether or not a presenter exists.
     */
    @Override
    public void changeResolution(int resolution) {
        LogUtils.d(TAG, "changeResolution() " + resolution);
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
        if (mVideoView != null) {
            if (mPlayPresenter != null) {
                mCurrentResolution = mPlayPresenter.getPreferResolution();
                savePlayStatus(false);
                mPlayPresenter.setPreferResolution(resolution);
            }
            mVideoView.setResolution(resolution);
        }
        mCurrentResolution = resolution;
    }

    @Override
    public int getCurrentResolution() {
        if (mVideoView != null) {
            return mVideoView.getCurrentResolution();
        }
        // Returns 1 when no video view exists.
        return 1;
    }

    /**
     * triggerType -1 marks a temporary speed: it is applied but not stored, and a request of 1.0
     * restores the stored speed. Example: with 1.5 stored, (2.0, -1) reports 1.5 to 2.0 as
     * temporary and plays at 2.0, then (1.0, -1) plays at 1.5 again.
     */
    @Override
    public void setPlayRatio(float ratio, int triggerType) {
        LogUtils.d(TAG, "setPlayRatio: " + triggerType);
        final boolean isNormal = triggerType != -1;
        if (isNormal) {
            if (mCurrentRatio != ratio && mPlayPresenter != null) {
                mPlayPresenter.reportPlaySpeedChange(mCurrentRatio, ratio, false);
            }
            mCurrentRatio = ratio;
        } else {
            if (ratio == 1.0f) {
                ratio = mCurrentRatio;
            } else {
                if (mCurrentRatio != ratio && mPlayPresenter != null){
                    mPlayPresenter.reportPlaySpeedChange(mCurrentRatio, ratio, true);
                }
            }
        }
        if (mVideoView != null) {
            mVideoView.setPlayRatio(ratio);
        }
    }

    /**
     * The controller layer is made visible first, because the error view is added inside it.
     */
    @Override
    public void showErrorDialog(int errorCode) {
        LogUtils.d(TAG, "showErrorDialog: " + errorCode);
        mControllerView.setVisibility(VISIBLE);
        showErrorDeclaration(errorCode, -1);
    }

    /**
     * True while either the alert dialog or the error view is showing; start() and the prepared
     * listener both check it.
     */
    @Override
    public boolean isShowAlertDlgView() {
        return (mAlertDialog != null && mAlertDialog.isShowing()) ||
                (mPlayErrorDialog != null && mPlayErrorDialog.isShowing());
    }

    /**
     * Pauses and lets the outer play listener move to the next item with code 2012.
     */
    @Override
    public void playNext() {
        pause();
        if (mOutVideoPlayListener != null) {
            mOutVideoPlayListener.onStateChanged(2012, 2000);
        }
    }

    /**
     * Pauses and passes the requested index to the outer play listener with code 2013.
     */
    @Override
    public void playCi(int playIndex, String url) {
        pause();
        if (mOutVideoPlayListener != null) {
            mOutVideoPlayListener.onStateChanged(2013, playIndex);
        }
    }

    @Override
    public void unregisterWifiListener() {
        if (mInlineWifiListener != null) {
            mInlineWifiListener.unregister();
        }
    }

    @Override
    public void registerWifiListener() {
        if (mInlineWifiListener != null) {
            mInlineWifiListener.register();
        }
    }

    /**
     * Progress is saved at most once per play: only when nothing has been saved yet and the main
     * video or an ad is running. The view is then hidden, orientation tracking stops and all
     * playback state is closed.
     */
    @Override
    public void resetChildView() {
        if (!isSaveHistory && (isPlaying() || isPlayingAd())) {
            isSaveHistory = true;
            savePlayStatus(false);
        }
        mControllerView.setVisibility(GONE);
        isVideoViewInit = false;
        mOnlineUri = null;
        enableOrientationUpdater(false);
        close();
    }

    @Override
    public void setPlayPresenter(InlinePlayPresenter presenter) {
        mPlayPresenter = presenter;
    }

    public boolean isFullScreen() {
        if (mControllerManager != null) {
            return mControllerManager.isFullScreen();
        }
        return false;
    }

    public void showPortraitController() {
        if (mControllerManager != null) {
            mControllerManager.showPortraitController();
        }
    }

    /**
     * An ad counts as playing while the helper is still requesting one, so the time before the ad
     * view holds an ad also counts.
     */
    @Override
    public boolean isPlayingAd() {
        if (mAdDataHelper != null && mAdDataHelper.isRequesting()) {
            return true;
        }
        return mAdVideoView.getCurrentAd() != null;
    }

    /**
     * Returns -1 when no helper exists, as getAfterAdTime below also does.
     */
    @Override
    public int getMidAdTime() {
        if (mAdDataHelper != null) {
            return mAdDataHelper.getMidAdTime();
        }
        return -1;
    }

    @Override
    public int getAfterAdTime() {
        if (mAdDataHelper != null) {
            return mAdDataHelper.getAfterAdTime();
        }
        return -1;
    }

    /**
     * The message is shown only when no after ad is loaded, scheduled or being requested, so it
     * never competes with an after ad.
     */
    public void showNextVideoMessage(String msg) {
        if (mControllerManager == null || !isAfterAdUnAvailable()) {
            return;
        }
        mControllerManager.showNextVideoMessage(msg);
    }

    /**
     * Returns true when playback must wait behind the mobile-data dialog, after telling the outer
     * listener with code 2002; it returns false once window mode has been applied. In every case
     * it shows the controller, clears the saved-history flag and dismisses any open dialog.
     */
    private boolean InlinePlayStart() {
        mControllerView.setVisibility(VISIBLE);
        isSaveHistory = false;
        resetAlertView();
        if (mOnlineUri != null) {
            isChannelPlayIntercept = mOnlineUri.isChannelPlayIntercept();
            // The mobile-data toast is shown only when no dialog is flagged, the channel does not
            // intercept, and the device uses mobile data.
            if (!MobilePlayController.isMoblieDlgShow() && !isChannelPlayIntercept && MobilePlayController.isUseMobile(mActivity)) {
                MobilePlayController.showPlayInMobileToast(mActivity, mOnlineUri, 0);
            }
        }
        checkAutoPlayOnMobile();
        // Blocks when the channel intercepts and the network check fails at the current preferred
        // resolution, or when the mobile dialog is already flagged as shown.
        if ((isChannelPlayIntercept && !MobilePlayController.checkNetWorkAvailable(mActivity, mOnlineUri,
                mPlayPresenter != null ?
                        mPlayPresenter.getPreferResolution() : mCurrentResolution)) || MobilePlayController.isMoblieDlgShow()) {
            if (mOutVideoPlayListener != null) {
                mOutVideoPlayListener.onStateChanged(2002, 2000);
            }
            isFirstUseMobileData = true;
            MobilePlayController.setFirstUseMobileData(true);
            showMobileNetworkUseDeclaration(mActivity, mOnNetConnect);
            return true;
        }
        setWindowMode();
        return false;
    }

    /**
     * The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. A stored check
     * time inside it accepts mobile data again; an older one is reset to 0, and a stored 0 gives
     * the current epoch time as the difference, far outside the window.
     */
    private void checkAutoPlayOnMobile() {
        if (System.currentTimeMillis() - FrameworkPreference.getInstance().getAutoPlayCheckTime() <= (7 * 24 * 60 * 60) * 1000) {
            MobilePlayController.acceptUseMobile(mActivity);
        } else {
            FrameworkPreference.getInstance().setAutoPlayCheckTime(0l);
        }
    }

    /**
     * The alert dialog is only dismissed and its reference is kept, while the error view is
     * removed from the controller and its reference dropped.
     */
    public void resetAlertView() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (mPlayErrorDialog != null && mControllerView != null) {
            mControllerView.removeView(mPlayErrorDialog);
            mPlayErrorDialog = null;
        }
    }

    /**
     * Multi-window mode always uses window mode, even when the activity is full screen.
     */
    private void setWindowMode() {
        LogUtils.d(TAG, "setWindowMode");
        if (mControllerManager != null && mDataSource != null) {
            mControllerManager.setData(mDataSource);
            mControllerManager.hindNextVideoMessage();
            if (isInMultiWindowMode) {
                mControllerManager.enterWindowMode(isInMultiWindowMode);
            } else if (mControllerManager.isActivityFullScreen()) {
                mControllerManager.enterFullScreenMode(isInMultiWindowMode);
            } else {
                mControllerManager.enterWindowMode(isInMultiWindowMode);
            }
        }
    }

    private void enableOrientationUpdater(boolean value) {
        if (mOrientationUpdater != null) {
            if (value) {
                mOrientationUpdater.start();
            } else {
                mOrientationUpdater.stop();
            }
        }
    }

    /**
     * Acts only in a non-portrait orientation, and requests portrait only when the controller
     * manager does not report a full-screen-on-back state.
     */
    private void handleWindowModeBack() {
        if (isFullScreen(mActivity)) {
            if (mControllerManager != null) {
                mControllerManager.resetPortraitIcon();
                if (!mControllerManager.isFullScreenOnBackDown()) {
                    mOrientationUpdater.requestPortrait();
                    mControllerManager.resetScreenLocker();
                }
            }
        }
    }

    /**
     * Any orientation other than portrait counts as full screen here, including an undefined one.
     */
    private boolean isFullScreen(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs on every prepare: it repaints black, refreshes the bottom progress, caches the
     * duration, reapplies the stored speed and writes the resolution actually played back onto the
     * uri.
     */
    private void initPlayView() {
        mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        mControllerManager.updateBottomProgress();
        mVideoDuration = mVideoView.getDuration();
        mVideoView.setPlayRatio(mCurrentRatio);
        mOnlineUri.setResolution(mVideoView.getCurrentResolution());
    }

    /**
     * Saves a completed status and sets the history flag, so a later resetChildView does not save
     * again; it then hides the controller before the outer completion listener runs.
     */
    private void handlePlayEnd() {
        LogUtils.d(TAG, "inline play handlePlayEnd");
        savePlayStatus(true);
        isSaveHistory = true;
        mVideoCycleMgr.onCompletion(null);
        hideLoading();
        if (mControllerManager != null) {
            mControllerManager.hideController();
            mControllerManager.onCompletion();
        }
        if (mOutCompletionListener != null) {
            mOutCompletionListener.onCompletion(null);
        }
    }

    /**
     * Example: a history offset of 45000 with no replay gives a map with one entry, start-time
     * mapped to "45000".
     */
    private Map<String, String> buildHeader() {
        Map<String, String> map = new HashMap<>();
        if (mPlayPresenter != null) {
            // A replay starts from 0. An offset of 0 or less adds no start-time entry. The flag is
            // cleared by continuePlay.
            int offset = isRePlay ? 0 : mPlayPresenter.loadPlayHistoryOffset();
            LogUtils.d(TAG, "buildHeader: " + offset);
            if (offset > 0) {
                map.put(START_TIME, String.valueOf(offset));
            }
        }
        return map;
    }

    /**
     * Needs a presenter; it reports the uri with the current duration and position.
     */
    private void savePlayStatus(boolean isComplete) {
        if (mPlayPresenter != null) {
            mPlayPresenter.savePlayStatus(mOnlineUri, isComplete, getDuration(), getCurrentPosition());
        }
    }

    /**
     * Opens a retry dialog over the controller after pausing. Its positive action sets isRePlay
     * before initPlay, so the header and the later seek both start from 0, and it tells the outer
     * listener with code 2001.
     */
    public void showRePlayDeclaration(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "context is not initialized!");
            return;
        }
        if (mControllerView == null) {
            LogUtils.d(TAG, "ControllerView is not initialized!");
            return;
        }
        resetAlertView();
        hideLoading();
        pause();
        LogUtils.d(TAG, "showRePlayDeclaration");
        mAlertDialog = new InlinePlayAlertDialog
                .Builder(context, null, null, null)
                .setShowRetry(true)
                .create();
        mAlertDialog.show(mControllerView, new InlinePlayAlertDialog.OnAlertResult() {
            @Override
            public void onPositiveButtonPressed() {
                isRePlay = true;
                if (mOutVideoPlayListener != null) {
                    mOutVideoPlayListener.onStateChanged(2001, 2000);
                }
                if (mDataSource != null) {
                    initPlay(mDataSource);
                }
            }

            @Override
            public void onNegativeButtonPressed() {
                LogUtils.d(TAG, "showRePlayDeclaration, onNegativeButtonPressed");
            }

            @Override
            public void onGeneralInfo(String key, int arg1, Object obj) {
                LogUtils.d(TAG, "showRePlayDeclaration, onGeneralInfo");
            }
        });
    }

    /**
     * The controller is hidden and older dialogs removed before a new error view is added, so only
     * one error view is attached at a time.
     */
    private void showErrorDeclaration(final int what, final int extra) {
        LogUtils.e(TAG, "showErrorDeclaration: " + what + ", " + extra);
        if (mControllerView == null) {
            LogUtils.d(TAG, "ControllerView is not initialized!");
            return;
        }
        if (mControllerManager != null) {
            mControllerManager.hideController();
        }
        resetAlertView();
        unfoldErrorView(what, extra);
    }

    /**
     * The dialog receives the count as it stood before any reset. Example: after three retry
     * clicks the count is 3, so the next error view is built with 3 and the counter then returns
     * to 0.
     */
    private void unfoldErrorView(final int what, final int extra) {
        PlayErrorInfo playErrorInfo = null;
        String coverImage = null;
        if (mOnlineUri != null) {
            playErrorInfo = mOnlineUri.getPlayErrorInfo();
            coverImage = mOnlineUri.getPoster();
        }
        mPlayErrorDialog = new InlinePlayErrorDialog(getContext(), playErrorInfo, what, extra, mRetryNum, coverImage);
        if (mRetryNum >= 3) {
            mRetryNum = 0;
        }
        mPlayErrorDialog.setRecommendData(mErrRecommendData);
        mControllerView.addView(mPlayErrorDialog);
        mPlayErrorDialog.setEventListener(new InlinePlayErrorDialog.PlayErrorEventListener() {
            @Override
            public void retry() {
                if (mOutVideoPlayListener != null) {
                    mOutVideoPlayListener.onStateChanged(2001, 2000);
                }
                // Error code 1003 is passed to the outer listener as code 2008 together with the
                // loading view; any other code restarts through initPlay when a data source
                // exists.
                if (what == 1003) {
                    if (mOutVideoPlayListener != null) {
                        mOutVideoPlayListener.onStateChanged(2008, 2000);
                        showLoading();
                    }
                } else if (mDataSource != null) {
                    initPlay(mDataSource);
                }
                mControllerView.removeView(mPlayErrorDialog);
                if (mPlayPresenter != null) {
                    // Pre-increment, so the reported count includes this click.
                    mPlayPresenter.reportPlayErrorRetryClick(++mRetryNum);
                }
            }

            @Override
            public void feedback() {
                gotoFeedbackPage(what, extra);
                if (mPlayPresenter != null) {
                    mPlayPresenter.reportPlayFeedBackClick(String.valueOf(what), String.valueOf(extra));
                }
            }

            @Override
            public void seeRecommendVideo() {
                LogUtils.d(TAG, "seeRecommendVideo");
                if (mOutVideoPlayListener != null) {
                    mOutVideoPlayListener.onStateChanged(12, 2000);
                }
                if (isFullScreen()) {
                    finishPlayer();
                }
                if (mPlayPresenter != null) {
                    mPlayPresenter.reportPlayRecommendClick();
                }
            }
        });
        if (mPlayPresenter != null) {
            mPlayPresenter.reportPlayErrorPageShow(mPlayErrorDialog.isShowingRetry(), mRetryNum, what, extra);
        }
    }

    /**
     * Without a uri it opens the plain feedback page. Otherwise it adds the title, a fixed failure
     * label, both error codes, the referrer when the extras have one, the source and the video
     * type. Any "&" in the title becomes "_" so it cannot split the parameter string.
     */
    private void gotoFeedbackPage(final int what, final int extra) {
        String url = null;
        if (mOnlineUri == null) {
            LogUtils.d(TAG, "mOnlineUri is null");
            url = CEntitys.createLink(CCodes.SCHEME_FV, "UserFeedback", null, null);
            CUtils.getInstance()
                    .openLink(mActivity, url, null, null, "inline_play_fail", 0);
            return;
        }
        String params = "key=" + mOnlineUri.getTitle().replaceAll("&", "_")
                + ", 无法播放" + "&ref=play_fail&feed_back_index=1&error_code=" + what + "&error_extra=" + extra;
        // The extras map is used without a null check, so the uri must supply one.
        final Map extra1 = mOnlineUri.getExtra();
        if (extra1.containsKey("ref")) {
            params += "&ref2=" + extra1.get("ref");
        }
        params += "&cp=" + mOnlineUri.getSource() + "&video_type=" + mOnlineUri.getVideoType();
        url = CEntitys.createLink(CCodes.SCHEME_FV, "UserFeedback", null, new String[]{params});
        CUtils.getInstance()
                .openLink(mActivity, url, null, null, "inline_play_fail", 0);
    }

    /**
     * On a mobile network the dialog warns about data use, adds the size text when it is
     * available, and flags the dialog as shown; otherwise it shows a network-unavailable message
     * with a retry button. The wrapper callback records acceptance and reports before passing each
     * press to the caller's callback.
     */
    private void showMobileNetworkUseDeclaration(final Context context, final InlinePlayAlertDialog.OnAlertResult callBack) {
        LogUtils.d(TAG, "showMobileNetworkUseDeclaration");
        if (context == null) {
            LogUtils.d(TAG, "context is not initialized!");
            return;
        }
        if (mControllerView == null) {
            LogUtils.d(TAG, "ControllerView is not initialized!");
            return;
        }
        if (mControllerManager != null) {
            mControllerManager.hideController();
        }
        hideLoading();
        resetAlertView();
        final Resources resources = context.getResources();
        final boolean isMobileNet = NetworkUtils.isMobileNetworkConnected(context);
        final boolean isOpenFreeDataConsume = FrameworkPreference.getInstance().isAbTestDataConsumeOpen(context.getApplicationContext());
        // Falls back to resolution 1 when no presenter exists to give the video size.
        final long videoSize = MobilePlayController.getVideoSize(mOnlineUri, null != mPlayPresenter ? mPlayPresenter.getPreferResolution() : 1);
        String trafficMsg = resources.getString(R.string.vp_VideoView_error_network_not_available);
        String positiveButton = null;
        if (isMobileNet) {
            String dataMsg = "";
            // The data-size text is added only when the size is positive and the data-consume test
            // flag is on; otherwise an empty string fills the message.
            if (videoSize > 0 && isOpenFreeDataConsume) {
                dataMsg = MobilePlayController.getDataConsumeValue(videoSize);
            }
            positiveButton = resources.getString(R.string.vp_mobile_network_using_positive);
            trafficMsg = String.format(resources.getString(R.string.vp_mobile_network_using_warning_new), dataMsg);
            // While this flag is set, later InlinePlayStart calls block until a positive press or
            // a Wi-Fi connection clears it.
            MobilePlayController.setMoblieDlgShow(true);
        } else {
            positiveButton = resources.getString(R.string.vp_retry);
        }
        mAlertDialog = new InlinePlayAlertDialog.Builder(context, trafficMsg, positiveButton, null)
                .setMobileNet(isMobileNet)
                .setBaseUri(mOnlineUri)
                .create();
        mAlertDialog.show(mControllerView, new InlinePlayAlertDialog.OnAlertResult() {

            // Holds the last value sent with the "checked" key, so the positive report shows
            // whether the box was checked.
            int isCheck = 0;

            public void onPositiveButtonPressed() {
                if (isMobileNet) {
                    MobilePlayController.setMoblieDlgShow(false);
                    MobilePlayController.acceptUseMobile(context);
                    if (mPlayPresenter != null) {
                        mPlayPresenter.reportUseDataTrafficClick(isFirstUseMobileData, isCheck, videoSize);
                    }
                }
                if (callBack != null) {
                    callBack.onPositiveButtonPressed();
                }
            }

            public void onNegativeButtonPressed() {
                if (callBack != null) {
                    callBack.onNegativeButtonPressed();
                }
            }

            @Override
            public void onGeneralInfo(String key, int arg1, Object obj) {
                if (TextUtils.equals(key, "checked")) {
                    isCheck = arg1;
                }
                if (callBack != null) {
                    callBack.onGeneralInfo(key, arg1, obj);
                }
            }
        });
        // The show report goes out only for the mobile-data form of the dialog and only if it
        // actually opened.
        if (mAlertDialog.isShowing() && isMobileNet) {
            if (mPlayPresenter != null) {
                mPlayPresenter.reportUseDataTrafficShow(isFirstUseMobileData, videoSize);
            }
        }
    }

    /**
     * Rewires the view, sends code 2009 outward and resets the ad counters. With ads, the main
     * video is preloaded with an is_prepare header while the helper requests a front ad; without
     * ads, the real video starts with the history header.
     */
    private void playAdAndVideo() {
        LogUtils.d(TAG, "playAdAndVideo");
        if (mVideoView == null) {
            return;
        }
        initVideoView();
        if (mOutVideoPlayListener != null) {
            mOutVideoPlayListener.onStateChanged(2009, 2000);
        }
        mAdDuration = 0;
        mAdPlayDuration = 0;
        if (playMiAd()) {
            Map<String, String> map = new HashMap<>();
            map.put("is_prepare", "1");
            mVideoView.setDataSource(mVideoInfo, map);
            mAdDataHelper.initAd();
        } else {
            playRealVideo();
        }
    }

    /**
     * In the ad path this is the second data-source call; unlike the preload, it carries the
     * start-time header.
     */
    private void playRealVideo() {
        mAdVideoView.setVisibility(INVISIBLE);
        mVideoView.setDataSource(mVideoInfo, buildHeader());
    }

    /**
     * The previous stream closes before the listeners are attached again, and the resolution comes
     * from the uri, which initPlayView updates after each prepare.
     */
    private void initVideoView() {
        isVideoViewInit = true;
        mVideoView.close();
        mVideoView.setResolution(mOnlineUri.getResolution());
        mVideoView.setOutOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOutOnErrorListener(mOnErrorListener);
        mVideoView.setOutOnCompletionListener(mOnCompletionListener);
    }

    /**
     * Example: with ads allowed and front ads supported, has_cp_ad = "0" gives false, "1" gives
     * true, and a missing key gives true.
     */
    private boolean playMiAd() {
        if (mOnlineUri.skipAllAD()) {
            return false;
        } else if (!mOnlineUri.supportFrontAD()) {
            return false;
        } else {
            LogUtils.d(TAG, "PLAY_INFO_EXTRA_VALUE_SHOW_AD:" + mOnlineUri.getExtra().get("has_cp_ad"));
            if (mOnlineUri.getExtra().containsKey("has_cp_ad")) {
                return "1".equals(mOnlineUri.getExtra().get("has_cp_ad"));
            }
            return true;
        }
    }

    private void bufferingStart() {
        if (mLoadingView != null) {
            mLoadingView.onBufferingStart(mVideoView);
        }
    }

    private void bufferingEnd() {
        if (mLoadingView != null) {
            mLoadingView.onBufferingEnd(mVideoView);
        }
    }

    /**
     * Public so the dialog and network callbacks can show loading before they restart playback.
     */
    public void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.onLoadingShow();
        }
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.onLoadingHide();
        }
    }

    /**
     * Seeks only forward, past the current position. Example: history 30000 at position 0 seeks to
     * 30000; if the header already started playback at 30000 and the position is 30500, no seek
     * happens.
     */
    private void continuePlay() {
        LogUtils.d(TAG, "continuePlay:");
        if (mPlayPresenter != null) {
            int offset = isRePlay ? 0 : mPlayPresenter.loadPlayHistoryOffset();
            if (offset > 0 && offset > getCurrentPosition()) {
                mVideoView.seekTo(offset);
            }
        }
        isRePlay = false;
    }

    /**
     * Defers end handling in three cases: a request is still running (a timeout message is sent),
     * a loaded after ad exists (it plays now), or no request has been made but an after-ad time is
     * set (a request starts). Returns false only when none apply.
     */
    private boolean waitAfterAd() {
        if (mAdDataHelper.isRequestingAfterAd()) {
            LogUtils.d(TAG, "Requesting afterAd, send timeout msg .");
            mAdDataHelper.sendAfterAdTimeOutMsg();
            return true;
        }
        if (mAdDataHelper.hasRequestAfterAd()) {
            LogUtils.d(TAG, "hasRequestAfterAd");
            if (mAdDataHelper.getAfterAdBean() != null && mAdDataHelper.getAfterAdBean().size() != 0) {
                // A prepared ad is shown at once with an animation; otherwise the view stays
                // hidden while playAd loads, and onAdPrepared or onAdShow reveals it because the
                // main video is complete.
                if (mAdVideoView.hasPrepare()) {
                    mAdVideoView.setVisibility(VISIBLE);
                    mAdVideoView.playAdWithAnim();
                } else {
                    mAdVideoView.setVisibility(INVISIBLE);
                    mAdVideoView.playAd();
                }
                return true;
            }
        } else if (mAdDataHelper.getAfterAdTime() > 0) {
            // The true argument is passed to the helper's after-ad request; the result comes back
            // through onAfterAdInit, which then ends play or plays the ad.
            LogUtils.d(TAG, "start request AfterAd .");
            mAdDataHelper.requestAfterAd(true);
            return true;
        }
        return false;
    }

    /**
     * Example: a duration of 120000 gives an end point of 114000, so code 2004 goes out once at
     * the first tick at or after 114000. A duration of 6000 or less gives an end point of 0 or
     * below, and the signal never fires.
     */
    private void checkPlayEnding(int currentPosition) {
        int endPoint = mVideoDuration - mEndPopDuration;
        if (endPoint <= 0) {
            return;
        }
        if (currentPosition >= endPoint) {
            if (!isCheckPlayEnding) {
                isCheckPlayEnding = true;
                if (mOutInfoListener != null) {
                    mOutInfoListener.onInfo(null, 2004, 2000);
                }
            }
        }
    }

    /**
     * An empty or missing batch goes straight to the real video. Otherwise the ad view becomes a
     * visible type-4 ad and the controller hides.
     */
    @Override
    public void onAdInit(AdBean adBean) {
        if (adBean == null || adBean.size() <= 0) {
            playRealVideo();
            return;
        }
        mAdVideoView.setVisibility(VISIBLE);
        mAdVideoView.setType(4);
        mAdVideoView.playAd(adBean, mOnlineUri);
        hideController();
    }

    /**
     * Returns -1 while the main video is not playing, including during ads and pauses.
     */
    @Override
    public int getVideoProgress() {
        if (mVideoView.isPlaying()) {
            return mVideoView.getCurrentPosition();
        }
        return -1;
    }

    /**
     * The mid ad only prepares while hidden; onAdPrepared later reveals it and starts its
     * countdown.
     */
    @Override
    public void onMidAdInit(AdBean adBean) {
        LogUtils.d(TAG, "onMidAdInit");
        if (adBean == null || adBean.size() <= 0) {
            return;
        }
        mAdVideoView.setType(5);
        mAdVideoView.setVisibility(INVISIBLE);
        mAdVideoView.prepareAdSource(adBean, mOnlineUri);
    }

    /**
     * With no after ad, a completed video ends at once. Otherwise a completed video plays the ad
     * now, and an unfinished one only prepares it for waitAfterAd to start at completion.
     */
    @Override
    public void onAfterAdInit(AdBean adBean) {
        LogUtils.d(TAG, "onAfterAdInit");
        if (adBean == null || adBean.size() == 0) {
            LogUtils.d(TAG, "no after ad .");
            if (mVideoView.isPlayComplete()) {
                handlePlayEnd();
            }
            return;
        }
        mAdVideoView.setType(6);
        mAdVideoView.setVisibility(INVISIBLE);
        if (mVideoView.isPlayComplete()) {
            mAdVideoView.playAd(adBean, mOnlineUri);
        } else {
            mAdVideoView.prepareAdSource(adBean, mOnlineUri);
        }
    }

    /**
     * An after-ad time of 0 does not count here; only a negative time, together with no loaded ad
     * and no running request, makes the after ad unavailable.
     */
    private boolean isAfterAdUnAvailable() {
        return mAdDataHelper == null
                || (mAdDataHelper.getAfterAdBean() == null
                && mAdDataHelper.getAfterAdTime() < 0
                && !mAdDataHelper.isRequestingAfterAd());
    }

    public int getCurrentAdType() {
        return mAdVideoView.getType();
    }

    @Override
    public View asView() {
        return this;
    }

    /**
     * Reacts to connectivity broadcasts: Wi-Fi resumes playback, mobile data resumes only if the
     * network check passes, and any other state schedules the network-info task.
     */
    private class InlineWifiListener extends WifiListener {

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first delivery after registration is skipped, so registering alone does not
            // restart or block playback.
            if (isFirstReceive) {
                isFirstReceive = false;
                return;
            }
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each lookup falls back to null when the service or that network type is missing, and
            // isConnectNetwork treats null as not connected.
            NetworkInfo gprsInfo = connectivityManager == null || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null :
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager == null || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null :
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first; it clears the mobile-dialog flag and the first-use flag, so
            // a later InlinePlayStart is not blocked.
            if (isConnectNetwork(wifiInfo)) {
                MobilePlayController.setMoblieDlgShow(false);
                connectNetworkToPlayVideo();
                isFirstUseMobileData = false;
                MobilePlayController.setFirstUseMobileData(false);
            } else if (isConnectNetwork(gprsInfo)) {
                if (MobilePlayController.checkNetWorkAvailable(mActivity, mOnlineUri,
                        mPlayPresenter != null ? mPlayPresenter.getPreferResolution() : mCurrentResolution)) {
                    connectNetworkToPlayVideo();
                } else {
                    showNetworkInfo();
                }
            } else {
                showNetworkInfo();
            }
        }

        /**
         * Sends code 702 to the internal info listener to end buffering, cancels any pending
         * network-info task and posts a reconnect, so the latest event wins.
         */
        private void connectNetworkToPlayVideo() {
            resetAlertView();
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(null, 702, -1);
            }
            if (mHandler != null) {
                mHandler.removeCallbacks(showNetworkInfo);
                mHandler.removeCallbacks(mReconnectPlayTask);
                mHandler.post(mReconnectPlayTask);
            }
        }

        /**
         * Same choice as the unconnected dialog's positive action: full initPlay for a view that
         * was never initialised, otherwise start().
         */
        private void connectNetworkToPlayVideoOnStop() {
            if (mVideoView != null) {
                if (!isVideoViewInit && mDataSource != null) {
                    mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                    showLoading();
                    initPlay(mDataSource);
                } else {
                    start();
                }
            }
        }

        private boolean isConnectNetwork(NetworkInfo netInfo) {
            if (netInfo == null) {
                return false;
            }
            return netInfo.isConnected();
        }

        /**
         * Defers the network check by one second and cancels any pending reconnect, so quick
         * changes settle before a dialog appears.
         */
        private void showNetworkInfo() {
            NetworkUtils.resetNetworkType();
            if (mHandler != null) {
                mHandler.removeCallbacks(showNetworkInfo);
                mHandler.removeCallbacks(mReconnectPlayTask);
                mHandler.postDelayed(showNetworkInfo, 1000);
            }
        }

        /**
         * Skipped while the activity is paused; exceptions during the reconnect are logged.
         */
        Runnable mReconnectPlayTask = new Runnable() {
            @Override
            public void run() {
                if (!isActivityPaused) {
                    try {
                        connectNetworkToPlayVideoOnStop();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "NetworkInfo.State.CONNECTED" + e.getMessage());
                    }
                }
            }
        };

        /**
         * While the activity is paused it shows the network dialog at once. Otherwise playback
         * resumes when the device is connected and the user has accepted mobile data; failing
         * that, it pauses and shows the dialog when the network check fails or no mobile network
         * is connected.
         */
        Runnable showNetworkInfo = new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                if (isActivityPaused) {
                    showMobileNetworkUseDeclaration(mActivity, mOnNetUnConnect);
                } else {
                    if (AndroidUtils.isNetworkConncected(mActivity) && NoWifiAlertManager.userAcceptedMobile(mActivity, mOnlineUri)) {
                        if (mVideoView != null) {
                            if (!isVideoViewInit && mDataSource != null) {
                                initPlay(mDataSource);
                            } else {
                                start();
                            }
                        }
                    } else {
                        if (!MobilePlayController.checkNetWorkAvailable(mActivity, mOnlineUri,
                                mPlayPresenter != null ? mPlayPresenter.getPreferResolution() : mCurrentResolution)
                                || !NetworkUtils.isMobileNetworkConnected(mActivity)) {
                            pause();
                            showMobileNetworkUseDeclaration(mActivity, mOnNetUnConnect);
                        }
                    }
                }
            }
        };
    }

}
