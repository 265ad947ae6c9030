/*
 * Portrait-mode control overlay for a video player, inflated from a layout. It binds its child
 * views when inflation finishes, and only then can the player, activity anchor and proxy be
 * attached. Taps toggle the controls, which hide themselves after a timer, and drag gestures go to
 * a gesture presenter for seeking. Player lifecycle callbacks update shared flags (showing,
 * loading, mini window, TV live), which decide which icons, speed label and seek bar are visible.
 * The fullscreen and picture-in-picture buttons request landscape or PiP and send tracking events.
 */
package com.pritenor.videoplayer.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.core.BaseFragmentActivity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.UIConfig;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.main.IVideoPlayListener;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.media.UpdatePlayButtonState;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.pip.PipController;
import com.pritenor.videoplayer.ui.widget.BottomMsgView;
import com.pritenor.videoplayer.ui.widget.GestureBrightness;
import com.pritenor.videoplayer.ui.widget.GestureContract;
import com.pritenor.videoplayer.ui.widget.GesturePresenter;
import com.pritenor.videoplayer.ui.widget.GestureSeek;
import com.pritenor.videoplayer.ui.widget.GestureVolume;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the tap, drag and pinch listener for ControllerView, as the player lifecycle and
 * play-button-state receiver, and as the mini-window listener, all driving one set of show/hide
 * state.
 */
public class PortraitVideoController extends RelativeLayout implements
    ControllerView.OnControlEventListener, IVideoLifeCycle, UpdatePlayButtonState, IMiniVideoListener,
    ControllerView.ScaleListener {
    private static final String TAG = "PortraitVideoController";
    private MediaController mMediaController;
    /**
     * Stays null until attachMediaPlayer; most public and callback paths return early or skip work
     * while it is null.
     */
    private MediaPlayerControl mPlayer;

    /**
     * Set by onPlayNewEpisode and read only by the PiP click tracking.
     */
    private BaseUri mBaseUri;
    /**
     * Stays null until attachActivity; enterFullscreen does nothing at all while it is null.
     */
    private OrientationUpdater mOrientationUpdater;

    /**
     * Container that receives the brightness, volume and seek gesture overlays built in
     * initGesturePresenter.
     */
    private FrameLayout mAnchor;
    private ImageView mFullscreen;
    private View mPlayControllerView;
    private ImageView mIvShortPause;

    private IVideoPlayListener mVideoPlayListener;

    /**
     * Set true by the episode and video loading callbacks; cleared by onPrepared, both buffering
     * callbacks and refreshViews once the player is playing; while true, taps and seek gestures
     * are ignored.
     */
    private boolean mIsVideoLoading = false;
    /**
     * Mirrors whether showController last completed (true) or hideController last ran (false); it
     * is not the view's own visibility.
     */
    private boolean mIsShowing = false;
    /**
     * Changed only through onMiniVideoCallback.
     */
    private boolean mIsMiniWindow = false;
    /**
     * Together with mIsTvLive, read from an OnlineUri in initPortraitInfo; when both are true the
     * speed label stays hidden and touch-up checks the seek position.
     */
    private boolean mIsTvType;
    private boolean mIsTvLive;
    private boolean mShowFullscreenIcon = true;
    /**
     * Once set by onDestroy, resetAutoDismiss stops posting the hide timer.
     */
    private boolean mIsDestroyed = false;
    /**
     * Gates only the handleMiniViews call in onBufferingEnd.
     */
    private boolean mIsHandleMiniViews = true;

    private String mPluginId;
    private String mVideoId;

    private VideoProxy mVideoProxy;

    /**
     * Window flags reapplied on each switch back to portrait, keeping the content laid out stable
     * under the system bars.
     */
    private int mBaseSystemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE
            | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private TextView mSpeedTv;

    private ImageView mPip;

    /**
     * Main-looper handler used only for the bottom message timeout; the auto-hide timer goes
     * through AsyncTaskUtils instead.
     */
    private WeakHandler mUiHandler = new WeakHandler(Looper.getMainLooper());

    public PortraitVideoController(Context context) {
        super(context);
    }

    public PortraitVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes attachToRoot false so the caller adds the view itself; the cast requires the layout's
     * root element to be this class.
     */
    public static PortraitVideoController generatePortraitController(ViewGroup container) {
        return (PortraitVideoController) LayoutInflater.from(container.getContext()).inflate(
                R.layout.vp_video_portrait_layout, container, false);
    }

    /**
     * Hides any bottom message. It also tries to build the gesture presenter, which succeeds only
     * once attachActivity has supplied the anchor, so the two attach calls can come in either
     * order.
     */
    public void attachMediaPlayer(MediaPlayerControl playerControl) {
        mPlayer = playerControl;
        mMediaController.attachPlayer(playerControl);
        initGesturePresenter();
        showBottomMessage(false, null, 0);
    }

    /**
     * Only the anchor and orientation updater are kept; the anchor is what lets
     * initGesturePresenter proceed.
     */
    public void attachActivity(Activity activity, FrameLayout anchor,
                               OrientationUpdater orientationUpdater) {
        mOrientationUpdater = orientationUpdater;
        mAnchor = anchor;
        mMediaController.attachOrientationUpdater(orientationUpdater);
        initGesturePresenter();
    }

    public void attachVideoProxy(VideoProxy videoProxy) {
        mVideoProxy = videoProxy;
        mMediaController.attachVideoProxy(videoProxy);
    }

    /**
     * Passed to showMsgApart each time a bottom message is shown.
     */
    private boolean mIsBottomMessageApart = false;

    public MediaController getMediaController() {
        return mMediaController;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public boolean isVideoLoading() {
        return mIsVideoLoading;
    }

    public void setIsVideoLoading(boolean isLoading) {
        mIsVideoLoading = isLoading;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    /**
     * The null check covers calls made before onFinishInflate has found the media controller; each
     * new listener also resets the duration snapshot to 0.
     */
    public void setVisibilityMonitor(IVideoPlayListener listener) {
        mVideoPlayListener = listener;
        if (mMediaController != null) {
            mMediaController.setVisibilityMonitor(mVideoPlayListener);
            mMediaController.setDurationSnapshot(0);
        }
    }

    public void addPauseStartListener(MediaController.OnPauseOrStartButtonClickListener listener) {
        mMediaController.addOnPauseOrStartListener(listener);
    }

    /**
     * Posted through runOnUiThread, so it may be called from any thread, but the context must be
     * an Activity. The icon appears only when it is both enabled and the controller is showing:
     * after enterFullscreen passes false, it stays hidden even while the controls are up, until a
     * caller enables it again.
     */
    public void setEnableFullscreenIcon(boolean enableFullscreenIcon) {
        mShowFullscreenIcon = enableFullscreenIcon;
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mShowFullscreenIcon && mIsShowing) {
                    mFullscreen.setVisibility(View.VISIBLE);
                } else {
                    mFullscreen.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait changes are handled, and only when the view sits directly in an Activity
        // context.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
        }
    }

    private boolean mShowPipIcon = true;

    /**
     * Same flow as setEnableFullscreenIcon, with the extra requirement that AppUtils reports PiP
     * support for the activity.
     */
    public void setEnablePipIcon(boolean enablePipIcon) {
        mShowPipIcon = enablePipIcon;
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mShowPipIcon && AppUtils
                        .isSupportPipMode((Activity) getContext()) && mIsShowing) {
                    mPip.setVisibility(View.VISIBLE);
                } else {
                    mPip.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every view looked up here is used later without null checks, so the layout must contain
        // all of these ids.
        mMediaController = (MediaController) findViewById(R.id.media_controller);
        mFullscreen = (ImageView) findViewById(R.id.video_portrait_fullscreen);
        mPip = (ImageView) findViewById(R.id.video_portrait_pip);

        mPlayControllerView = findViewById(R.id.rl_play_controller);
        mIvShortPause = (ImageView) findViewById(R.id.iv_short_pause);
        mSpeedTv = (TextView) findViewById(R.id.speed_tv);
        // The three buttons share one listener, which tells them apart by view identity.
        mIvShortPause.setOnClickListener(mOnClickListener);
        mFullscreen.setOnClickListener(mOnClickListener);
        mPip.setOnClickListener(mOnClickListener);
        mBottomMsgView = (BottomMsgView) findViewById(R.id.vp_bottom_popup);
        mBottomMsgView.setVisibility(View.GONE);
        mBottomMsgView.reLayoutMsg(false);
        // Tapping the bottom message dismisses it and cancels its pending timeout.
        mBottomMsgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBottomMessage(false, null, 0);
            }
        });
        mSpeedTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps to the next speed slot after the current one and wraps to the first. For
                // example, with 4 slots and the player at slot 3, position becomes 4, which is not
                // below the count, so it resets to 0. mPlayer is read here, so a player must be
                // attached before this label can be tapped.
                int position =
                    SpeedRateUtil.getRatioPosition(mPlayer.getCurrentRatio()) + 1;
                if (position >= SpeedRateUtil.getRatioCount()) {
                    position = 0;
                }

                mSpeedTv.setText(SpeedRateUtil.getPortraitItemData(position));
                // Without a proxy, only the label changes and the playback speed stays the same.
                if (mVideoProxy != null) {
                    mVideoProxy.setPlayRatio(SpeedRateUtil.getRatioValue(position), position);
                }
            }
        });

        // The controls start hidden, so mIsShowing starts false.
        hideController();
    }

    /**
     * Builds the presenter at most once, and only after both the anchor and the media controller
     * exist. The seek overlay is the portrait variant, not the full controller, and its progress
     * is bound to the media controller.
     */
    private void initGesturePresenter() {
        if (mAnchor != null && mMediaController != null) {
            if (mGesturePresenter == null) {
                mGesturePresenter = new GesturePresenter((Activity) getContext());
                GestureContract.IView brightness = GestureBrightness.create(mAnchor);
                GestureContract.IView volume = GestureVolume.create(mAnchor);
                GestureSeek videoProgress = GestureSeek.createPortrait(mAnchor);
                videoProgress.setFullController(false);

                mGesturePresenter.attachBrightnessView(brightness);
                mGesturePresenter.attachVolumeView(volume);
                mGesturePresenter.attachVideoProgress(videoProgress, mMediaController);
            }
        }
    }

    private GestureContract.IPresenter mGesturePresenter;

    @Override
    public void onTouchMove(int clickType, float x, float y) {
        // Only clickType 2 is handled, and only while isSeekGestureEnable holds; a drag also hides
        // the visible controls so they don't cover the seek overlay.
        if (clickType == 2 && isSeekGestureEnable()) {
            if (mGesturePresenter != null) {
                mGesturePresenter.onTouchMove(clickType, x, y);
            }
            if (mIsShowing) {
                hideController();
            }
        }
    }

    @Override
    public void onTouchUp(int clickType) {
        if (clickType == 2 && isSeekGestureEnable()) {
            // For TV live streams, the media controller checks the seek position before the
            // presenter finishes the gesture.
            if (mIsTvType && mIsTvLive) {
                if (mMediaController != null) {
                    mMediaController.checkSeekPosition();
                }
            }
            if (mGesturePresenter != null) {
                mGesturePresenter.onTouchUp(clickType);
            }
        }
    }

    @Override
    public float getInScale() {
        return 0.99f;
    }

    @Override
    public float getOutScale() {
        return 1.001f;
    }

    @Override
    public void onTap(int clickType) {
        // mVideoProxy is dereferenced before any null check, so it must be attached before a tap
        // arrives.
        if (clickType == 2 && !mVideoProxy.isShowAlertDlgView()) {
            // Taps toggle the controls only when the player can pause, nothing is loading and no
            // ad is playing.
            if (mPlayer != null && mPlayer.canPause() && !mIsVideoLoading
                    && !mPlayer.isAdsPlaying()) {
                if (mIsShowing) {
                    hideController();
                } else {
                    showController();
                }
            }
        }
    }

    @Override
    public void onDoubleTap(int clickType) {
        if (mPlayer != null && !mVideoProxy.isShowAlertDlgView() && !mPlayer.isAdsPlaying()) {
            if (mMediaController != null) {
                // Toggles playback through the media controller. For short videos the play button
                // is then set from isPlaying, so it reflects the state after the toggle.
                mMediaController.togglePause(2);

                if (isShortVideoType()) {
                    updatePlayButtonState(!mPlayer.isPlaying());
                }
            }
        }
    }

    /**
     * Stays -1 until initPortraitInfo reads an OnlineUri, and -1 never counts as a short video.
     */
    private int nVideoType = -1;

    // local video type 0 marks a short video
    private boolean isShortVideoType() {
        return nVideoType == 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG, "onControllerViewVisibilityChanged");
        // Any visibility change re-runs refreshViews, so the controls' state follows the view
        // being shown or hidden.
        showStatus();
        refreshViews();
    }

    /**
     * controller container的onDestroy，回收资源
     */
    public void onDestroy() {
        // The flag is set before the timer is cleared, so no later showController can post a new
        // hide.
        mIsDestroyed = true;
        clearAutoDismiss();

        if (mMediaController != null) {
            mMediaController.onDestroy();
        }
    }

    public void refreshViews() {
        if (mPlayer == null) {
            return;
        }
        // While an ad plays, the controls keep their current showing state unless an alert dialog
        // is up. In every other case they are hidden.
        if (mPlayer.isAdsPlaying()) {
            if (mIsShowing && !mVideoProxy.isShowAlertDlgView()) {
                showController();
            } else {
                hideController();
            }
        } else {
            hideController();
        }

        // Catches loading that ended without a prepared or buffering callback clearing the flag.
        if (mPlayer.isPlaying() && mIsVideoLoading) {
            mIsVideoLoading = false;
        }

        handleMiniViews();
    }

    private boolean isStarChina() {
        return mPluginId != null && mPluginId.equals("starchina");
    }

    public void showController() {
        Log.d(TAG, "showController");
        showStatus();
        // The container becomes visible before the guard below, so on an early return (no player,
        // alert dialog, or ad) the view shows while mIsShowing stays false.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (mPlayer == null || mVideoProxy.isShowAlertDlgView() || mPlayer.isAdsPlaying()) {
            return;
        }
        if (mShowFullscreenIcon) {
            mFullscreen.setVisibility(View.VISIBLE);
        } else {
            mFullscreen.setVisibility(View.GONE);
        }
        if (mShowPipIcon && AppUtils.isSupportPipMode((Activity) getContext())) {
            mPip.setVisibility(View.VISIBLE);
        } else {
            mPip.setVisibility(View.GONE);
        }

        // TV live hides the speed label whatever canChangePlayRatio says.
        if (mIsTvType && mIsTvLive) {
            mSpeedTv.setVisibility(View.GONE);
        } else if (mPlayer.canChangePlayRatio()) {
            mSpeedTv.setVisibility(View.VISIBLE);
            int currrentConfig = SpeedRateUtil.getRatioPosition(mPlayer.getCurrentRatio());
            mSpeedTv.setText(SpeedRateUtil.getPortraitItemData(currrentConfig));
        } else {
            mSpeedTv.setVisibility(View.GONE);
        }

        mMediaController.setNextButtonVisible(false);
        mMediaController.setPauseButtonVisible(true);
        mMediaController.setSeekBarVisible(true);
        // The seek bar is enabled only when the player can seek in both directions.
        if (mPlayer.canSeekBackward() && mPlayer.canSeekForward()) {
            mMediaController.setSeekBarEnable(true);
        } else {
            mMediaController.setSeekBarEnable(false);
        }

        // Restarts the auto-hide countdown (UIConfig.AUTO_DISMISS_TIMER) each time the controls
        // are shown.
        resetAutoDismiss();
        mPlayControllerView.setVisibility(View.VISIBLE);
        Log.d(TAG, "showController: " + mPlayer.isPlaying());
        // Passes true (paused look) when the player is not playing.
        updatePlayButtonState(!mPlayer.isPlaying());
        if (mVideoPlayListener != null) {
            mVideoPlayListener.onControllerViewVisibilityChanged(true);
        }

        // A bottom message never shares the screen with the visible controls.
        showBottomMessage(false, null, 0);
        // Set after the listener is notified, so the listener still sees the old value through
        // isShowing.
        mIsShowing = true;
        bringToFront();
        requestLayout();
        invalidate();
    }

    /**
     * Cancels the auto-hide timer first. Then it hides only the child controls and leaves this
     * view's own visibility as it is. The listener is notified on every call, even when the
     * controls were already hidden.
     */
    public void hideController() {
        Log.d(TAG, "hideController");
        clearAutoDismiss();
        showStatus();
        mFullscreen.setVisibility(View.GONE);
        mPip.setVisibility(View.GONE);
        mMediaController.setNextButtonVisible(false);
        mMediaController.setPauseButtonVisible(false);
        mMediaController.setSeekBarVisible(false);
        mPlayControllerView.setVisibility(View.GONE);
        mSpeedTv.setVisibility(View.GONE);
        if (mVideoPlayListener != null) {
            mVideoPlayListener.onControllerViewVisibilityChanged(false);
        }
        mIsShowing = false;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        showStatus();
        super.onAttachedToWindow();
        // Runs after super so that refreshViews sees the view attached.
        refreshViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        showStatus();
        super.onDetachedFromWindow();
        // Detaching also cancels the pending auto-hide through hideController.
        hideController();
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == mFullscreen) {
                enterFullscreen(true);
            } else if (v == mPip) {
                // The context must be a BaseFragmentActivity; nothing happens while it is paused
                // or when PiP is unsupported.
                BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
                if (activity.isPause()) {
                    return;
                }
                if (!AppUtils.isSupportPipMode(activity)) {
                    return;
                }

                // The "enter" event is tracked only once per episode, because onPlayNewEpisode
                // clears mHasClickedPip. Its type is the videoTag URI authority followed by
                // "#enter". Any exception is swallowed, so tracking cannot block entering PiP.
                if (!mHasClickedPip) {
                    mHasClickedPip = true;
                    try {
                        if (mBaseUri instanceof OnlineUri) {
                            String videoTag = ((OnlineUri) mBaseUri).getVideoTag();
                            if (!TextUtils.isEmpty(videoTag)) {
                                Map<String, Object> params = new HashMap<>();
                                Uri uri = Uri.parse(videoTag);
                                params.put("type", uri.getAuthority() + "#enter");
                                TrackerUtils.trackMiDev("v2_player", "pip", params);
                            }
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }

                try {
                    // A request is made only when the activity is not already in PiP mode, and
                    // failures are logged.
                    if (!activity.isInPictureInPictureMode()) {
                        PipController.remoteEnterPip(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Posted by resetAutoDismiss and removed by clearAutoDismiss; it always runs hideController.
     */
    private Runnable mAutoDismiss = new Runnable() {

        @Override
        public void run() {
            hideController();
        }
    };

    /**
     * Requests landscape and turns both icons off, which keeps them hidden until a caller enables
     * them again. It then tracks the entry and reports it, passing "1" for a button press or "3"
     * when reached by a pinch.
     */
    private void enterFullscreen(boolean isByManual) {
        if (mOrientationUpdater != null) {
            mOrientationUpdater.requestLandscape();
            if (mShowFullscreenIcon) {
                setEnableFullscreenIcon(false);
            }
            if (mShowPipIcon) {
                setEnablePipIcon(false);
            }

            Map<String, Object> params = new HashMap<>();
            params.put("videoOrientation", "vertical");
            params.put("position", "Enter_fullscreen");
            params.put("type", "click");
            TrackerUtils.trackBusiness(params);
            TrackerUtils.trackMiDev("v2_player", "Enter_fullscreen", params);

            PlayReport.reportChangeOrientation(PlayReport.getPlayId(),
                isByManual ? "1" : "3", "2",
                GlobalValueUtil.getStringValue("video_type"),
                "0");
        }
    }

    /**
     * Only an OnlineUri updates the TV flags and video type; other URI types keep the previous
     * values while the plugin id is still replaced. A null URI changes nothing.
     */
    public void initPortraitInfo(BaseUri baseUri) {
        if (baseUri != null) {
            mPluginId = baseUri.getPluginId();
            if (baseUri instanceof OnlineUri) {
                OnlineUri onlineUri = (OnlineUri) baseUri;
                mIsTvLive = onlineUri.getIsTvLive();
                mIsTvType = onlineUri.getIsTvType();
                nVideoType = onlineUri.getLocalVideoType();
            }
            if (mMediaController != null) {
                mMediaController.setIsTvLive(mIsTvLive);
            }
        }
    }

    private int getLastDuration() {
        return mPlayer.getDuration() - mPlayer.getCurrentPosition();
    }

    @Override
    public void onEpLoadingStart() {
        Log.d(TAG, "onEpLoadingStart");
        // Entering episode loading blocks taps and seek gestures until a later callback clears the
        // flag.
        mIsVideoLoading = true;
    }

    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        Log.d(TAG, "onVideoLoadingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onCompletion(IVideoView videoView) {
        hideController();
    }

    @Override
    public void onPrepared(IVideoView videoView) {
        Log.d(TAG, "onPrepared");
        showStatus();

        // false means the play button shows the playing state; the duration snapshot is reset for
        // the new media.
        updatePlayButtonState(false);
        mIsVideoLoading = false;
        if (mMediaController != null) {
            mMediaController.setDurationSnapshot(0);
        }
    }

    @Override
    public void onBufferingStart(IVideoView videoView) {
        Log.d(TAG, "onBufferingStart");
        // Buffering clears the loading flag instead of setting it, so taps and seek gestures stay
        // available while the video buffers.
        mIsVideoLoading = false;
    }

    @Override
    public void onBufferingEnd(IVideoView videoView) {
        Log.d(TAG, "onBufferingEnd");
        mIsVideoLoading = false;
        // Callers can turn this off with setHandleMiniViews(false).
        if (mIsHandleMiniViews) {
            handleMiniViews();
        }
    }

    @Override
    public void onAdsPlayStart(IVideoView videoView) {
        handleMiniViews();
        // The secondary progress bar is hidden for the whole ad.
        mMediaController.setSecondProgressBarVisible(false);
    }

    @Override
    public void onAdsPlayEnd(IVideoView videoView) {
        handleMiniViews();
        // After an ad, the controls are hidden, the secondary bar returns and the media controller
        // is told seeking has ended.
        hideController();
        mMediaController.setSecondProgressBarVisible(true);
        mMediaController.setSeekEnd();
    }

    /**
     * Short-circuit order matters: mPlayer is null-checked before use, but mVideoProxy is not, so
     * the proxy must be attached.
     */
    private boolean isSeekGestureEnable() {
        return !mIsVideoLoading && mPlayer != null && mPlayer.canSeekForward()
                && !mPlayer.isAdsPlaying() && !mVideoProxy.isShowAlertDlgView();
    }

    /**
     * Removing before posting keeps at most one hide pending, so each show restarts the full
     * delay.
     */
    private void resetAutoDismiss() {
        if (!mIsDestroyed) {
            AsyncTaskUtils.removeCallbacks(mAutoDismiss);
            AsyncTaskUtils.runOnUIHandler(mAutoDismiss, UIConfig.AUTO_DISMISS_TIMER);
        }
    }

    private void showStatus() {
    }

    private void clearAutoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
    }

    @Override
    public void updatePlayButtonState(boolean isPause) {
        Log.d(TAG, "updatePlayButtonState: " + isPause);
        if (mMediaController != null) {
            mMediaController.updatePlayingState(isPause);
        }
    }

    /**
     * Acts only when the mini-window state actually changes, so repeated reports cause no extra
     * work.
     */
    @Override
    public void onMiniVideoCallback(boolean isMiniWindow) {
        if (mIsMiniWindow != isMiniWindow) {
            mIsMiniWindow = isMiniWindow;
            handleMiniViews();
        }
    }

    /**
     * During an ad in the full window, icons are re-shown if they are enabled and the controls are
     * showing; this method never hides them. While playing in a mini window, visible controls are
     * hidden.
     */
    private void handleMiniViews() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isAdsPlaying() && !mIsMiniWindow) {
            if (mShowFullscreenIcon && mIsShowing) {
                mFullscreen.setVisibility(View.VISIBLE);
            }
            if (mShowPipIcon && AppUtils.isSupportPipMode((Activity) getContext()) && mIsShowing) {
                mPip.setVisibility(View.VISIBLE);
            }
        }
        if (mPlayer.isPlaying()) {
            if (mIsMiniWindow && isShowing()) {
                hideController();
            }
        }
    }

    public void togglePause() {
        if (mPlayer == null) {
            return;
        }
        // Uses the media controller's no-argument toggle, unlike onDoubleTap, which passes 2.
        mMediaController.togglePause();
    }

    private BottomMsgView mBottomMsgView;

    private Runnable mBottomMessageRunnable;

    /**
     * Any pending timeout is cancelled first, so an older timer cannot hide a newer message. A
     * duration of 0 or less keeps the message until it is tapped or hidden by another call. For
     * example, show(true, msg, 3000) hides it 3000 ms later unless another call comes first.
     */
    public void showBottomMessage(boolean show, CharSequence message, int duration) {
        if (mBottomMessageRunnable != null) {
            mUiHandler.removeCallbacks(mBottomMessageRunnable);
            mBottomMessageRunnable = null;
        }

        if (show) {
            mBottomMsgView.showMsgApart(mIsBottomMessageApart, message);
            mBottomMsgView.setVisibility(View.VISIBLE);
            // Clears any bottom alert click listener each time a message is shown.
            mBottomMsgView.setBottomAlertClickListener(null);

            if (duration > 0) {
                mBottomMessageRunnable = new Runnable() {

                    @Override
                    public void run() {
                        showBottomMessage(false, null, 0);
                    }
                };
                mUiHandler.postDelayed(mBottomMessageRunnable, duration);
            }
        } else {
            mBottomMsgView.setVisibility(View.GONE);
        }
    }

    public void setHandleMiniViews(boolean handle) {
        mIsHandleMiniViews = handle;
    }

    /**
     * 更新自定换底部进度条和全屏bottomProgressBar
     */
    public void updateBottomProgress() {
        if (mMediaController != null) {
            mMediaController.updateProgress();
        }
    }

    private boolean mHasClickedPip = false;

    /**
     * When PiP is supported, tracks that the PiP option was shown for this episode, with type
     * authority + "#show". It then resets mHasClickedPip so the next PiP press is tracked as a new
     * "enter".
     */
    public void onPlayNewEpisode(BaseUri uri) {
        mBaseUri = uri;
        try {
            if (AppUtils.isSupportPipMode((Activity) getContext())) {
                if (mBaseUri instanceof OnlineUri) {
                    String videoTag = ((OnlineUri) mBaseUri).getVideoTag();
                    if (!TextUtils.isEmpty(videoTag)) {
                        Map<String, Object> params = new HashMap<>();
                        Uri uri_ = Uri.parse(videoTag);
                        params.put("type", uri_.getAuthority() + "#show");
                        TrackerUtils.trackMiDev("v2_player", "pip", params);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
        mHasClickedPip = false;

    }

    /**
     * Pinches act only while a proxy and player are attached and the video is playing; scaleType 0
     * enters fullscreen, reported as not manual.
     */
    @Override
    public void onScale(int scaleType) {
        if (mVideoProxy == null || mPlayer == null) {
            return;
        }
        if (!mPlayer.isPlaying()) {
            return;
        }

        if (scaleType == 0) {
            enterFullscreen(false);
        }
    }

    public void setBottomMessageApart(boolean apart) {
        mIsBottomMessageApart = apart;
    }

    /**
     * Returns false when no media controller has been found.
     */
    public boolean isSeeking() {
        return mMediaController != null ? mMediaController.isSeeking() : false;
    }

    /**
     * Plugin install callbacks do nothing in this overlay.
     */
    @Override
    public void onCpPluginInstallStart(String pluginId) {
    }

    @Override
    public void onCpPluginInstallEnd() {
    }

    /**
     * Buffering percentage updates are ignored here.
     */
    @Override
    public void onBufferingPercent(IVideoView videoView, int percent) {
    }
}
