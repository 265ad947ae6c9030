/*
 * Serves as a base overlay for an inline video player. It is a RelativeLayout that takes control,
 * gesture, playback and activity-lifecycle callbacks, and most of them only log, with show, hide
 * and refresh left as hooks. It keeps a loading flag that the loading-start callbacks raise and
 * the buffering callbacks clear, and isSeekGestureEnable reads that flag. Two timers run beside
 * it: a bottom-message dismiss posted on mUiHandler, and a five-second auto-dismiss posted through
 * AsyncTaskUtils that calls hideController. None of the shown code assigns mMediaController,
 * mAnchor, mPlayer, mVideoProxy or mBottomMsgView. onActivityDestory cancels the pending work and
 * nulls the handler, so no bottom message may be shown after it.
 */
package com.pritenor.video.core.feature.inlineplay.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.core.feature.inlineplay.interfaces.ILifeCycle;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.media.UpdatePlayButtonState;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.IVideoLifeCycle;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.widget.BottomMsgView;
import com.pritenor.videoplayer.ui.widget.GestureBrightness;
import com.pritenor.videoplayer.ui.widget.GestureContract;
import com.pritenor.videoplayer.ui.widget.GesturePresenter;
import com.pritenor.videoplayer.ui.widget.GestureSeek;
import com.pritenor.videoplayer.ui.widget.GestureVolume;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.IVideoView;

public class BaseInlineController extends RelativeLayout implements ControllerView.OnControlEventListener,
        ControllerView.ScaleListener, View.OnClickListener, UpdatePlayButtonState, IVideoLifeCycle, ILifeCycle {

    private final static String TAG = "BaseInlineController";
    protected Activity mActivity;

    /**
     * Bound to the main looper, so the bottom-message runnables run on the UI thread.
     */
    protected WeakHandler mUiHandler = new WeakHandler(Looper.getMainLooper());

    protected MediaController mMediaController;
    protected FrameLayout mAnchor;

    /**
     * This is true only from a loading-start callback until the next buffering start or end, or
     * until setIsVideoLoading changes it.
     */
    protected boolean mIsVideoLoading = false;
    protected boolean mIsShowing = false;
    /**
     * Once set, resetAutoDismiss stops scheduling, so a late call cannot post hideController on a
     * torn-down view.
     */
    protected boolean mIsDestroyed = false;

    protected BottomMsgView mBottomMsgView;
    /**
     * At most one of these is pending, because showBottomMessage cancels the old one before it may
     * post a new one.
     */
    protected Runnable mBottomMessageRunnable;

    /**
     * 底部提示信息是否单独显示
     */
    protected boolean mIsBottomMessageApart = false;

    protected MediaPlayerControl mPlayer;
    protected VideoProxy mVideoProxy;
    protected String mVideoId;

    protected GestureContract.IPresenter mGesturePresenter;

    protected OrientationUpdater mOrientationUpdater;

    /**
     * A single shared instance, so removeCallbacks can find and cancel the one that is already
     * queued.
     */
    protected Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public BaseInlineController(Context context) {
        super(context);
    }

    public BaseInlineController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInlineController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActivityResume() {
        LogUtils.d(TAG, "onActivityResume");
    }

    @Override
    public void onActivityPause() {
        LogUtils.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityDestory() {
        // The flag is set before the auto-dismiss is cleared, so no later resetAutoDismiss can
        // post it again.
        mIsDestroyed = true;
        clearAutoDismiss();

        if (mMediaController != null) {
            mMediaController.onDestroy();
        }

        if (mUiHandler != null) {
            // A null token removes every pending callback and message, including a bottom-message
            // dismiss, before the handler reference is dropped.
            mUiHandler.removeCallbacksAndMessages(null);
        }
        mUiHandler = null;
        mAnchor = null;
        mActivity = null;
    }

    @Override
    public void updatePlayButtonState(boolean isPlaying) {
        LogUtils.d(TAG, "updatePlayButtonState: " + isPlaying);
        if (mMediaController != null) {
            mMediaController.updatePlayingState(isPlaying);
        }
    }

    @Override
    public void onTouchMove(int dragY, float rate, float mLastRate) {
        LogUtils.d(TAG, "onTouchMove");
    }

    @Override
    public void onTouchUp(int dragY) {
        LogUtils.d(TAG, "onTouchUp");
    }

    @Override
    public void onTap(int btnCode) {
        LogUtils.d(TAG, "onTap");
    }

    @Override
    public void onDoubleTap(int btnCode) {
        LogUtils.d(TAG, "onDoubleTap");
    }

    @Override
    public void onScale(int btnCode) {
        LogUtils.d(TAG, "onScale");
    }

    @Override
    public void onEpLoadingStart() {
        LogUtils.d(TAG, "onEpLoadingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onVideoLoadingStart(IVideoView player) {
        LogUtils.d(TAG, "onVideoLoadingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onCompletion(IVideoView player) {
        LogUtils.d(TAG, "onCompletion");
        hideController();
    }

    @Override
    public void onPrepared(IVideoView player) {
        Log.d(TAG, "onPrepared");
    }

    /**
     * Buffering start clears the loading flag just as buffering end does.
     */
    @Override
    public void onBufferingStart(IVideoView player) {
        LogUtils.d(TAG, "onBufferingStart");
        mIsVideoLoading = false;
    }

    @Override
    public void onBufferingEnd(IVideoView player) {
        LogUtils.d(TAG, "onBufferingEnd");
        mIsVideoLoading = false;
    }

    @Override
    public void onBufferingPercent(IVideoView player, int percent) {
        LogUtils.d(TAG, "onBufferingPercent");
    }

    @Override
    public void onCpPluginInstallStart(String name) {
        LogUtils.d(TAG, "onCpPluginInstallStart");
    }

    @Override
    public void onCpPluginInstallEnd() {
        LogUtils.d(TAG, "onCpPluginInstallEnd");
    }

    @Override
    public void onAdsPlayStart(IVideoView player) {
        LogUtils.d(TAG, "onAdsPlayStart");
    }

    @Override
    public void onAdsPlayEnd(IVideoView player) {
        LogUtils.d(TAG, "onAdsPlayEnd");
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick");
    }

    public void updateBottomProgress() {
        if (mMediaController != null) {
            mMediaController.updateProgress();
        }
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public boolean isVideoLoading() {
        return mIsVideoLoading;
    }

    public void setIsVideoLoading(boolean mIsVideoLoading) {
        this.mIsVideoLoading = mIsVideoLoading;
    }

    public void addPauseStartListener(MediaController.OnPauseOrStartButtonClickListener onPauseOrStartButtonClickListener) {
        // Unlike the other accessors here, this has no null check, so mMediaController must
        // already be set.
        mMediaController.addOnPauseOrStartListener(onPauseOrStartButtonClickListener);
    }


    @Override
    public float getInScale() {
        return 0.99f;
    }

    @Override
    public float getOutScale() {
        return 1.001f;
    }

    /**
     * Any pending dismiss is cancelled first, so an older timer cannot hide a newer message. For
     * example, show=true with delayMs=3000 makes the view visible and posts a runnable that calls
     * showBottomMessage(false, null, 0) three seconds later. With a delay of zero or less, the
     * message stays until it is hidden by a call.
     */
    public void showBottomMessage(boolean show, CharSequence msg, int delayMs) {
        if (mBottomMessageRunnable != null) {
            mUiHandler.removeCallbacks(mBottomMessageRunnable);
            mBottomMessageRunnable = null;
        }

        if (show) {
            mBottomMsgView.setVisibility(View.VISIBLE);
            mBottomMsgView.showMsgApart(mIsBottomMessageApart, msg);
            // Each time the message is shown, any earlier click listener is cleared.
            mBottomMsgView.setBottomAlertClickListener(null);

            if (delayMs > 0) {
                // after delayMs, dismiss bottom message
                mBottomMessageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showBottomMessage(false, null, 0);
                    }
                };
                mUiHandler.postDelayed(mBottomMessageRunnable, delayMs);
            }
        } else {
            mBottomMsgView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    protected void showController() {
        LogUtils.d(TAG, "showController");
    }

    protected void hideController() {
        LogUtils.d(TAG, "hideController");

    }

    protected void refreshViews() {
        LogUtils.d(TAG, "refreshViews");
    }

    protected void initGesturePresenter() {
        // This does nothing until both the anchor and the media controller exist, and it runs
        // once, since a presenter that is already built is kept.
        if (mAnchor == null || mMediaController == null || mGesturePresenter != null) {
            return;
        }

        // The view's context must be an Activity, or this cast throws.
        mGesturePresenter = new GesturePresenter((Activity) getContext());

        final GestureContract.IView brightness = GestureBrightness.create(mAnchor);
        final GestureContract.IView volume = GestureVolume.create(mAnchor);
        final GestureSeek seek = GestureSeek.createPortrait(mAnchor);
        seek.setFullController(false);
        mGesturePresenter.attachBrightnessView(brightness);
        mGesturePresenter.attachVolumeView(volume);
        // Seek gestures report through mMediaController. The seek view is created for portrait and
        // is not a full controller.
        mGesturePresenter.attachVideoProgress(seek, mMediaController);
    }

    protected boolean isSeekGestureEnable() {
        // The conditions short-circuit in order, so mVideoProxy is read only when the player
        // exists, can seek forward and is not playing ads. In that case mVideoProxy must be
        // non-null.
        return !mIsVideoLoading && mPlayer != null && mPlayer.canSeekForward() && !mPlayer.isAdsPlaying()
                && !mVideoProxy.isShowAlertDlgView();
    }

    protected void showStatus() {
        LogUtils.d(TAG, "showStatus");
    }

    protected void togglePause() {
        if (mPlayer == null) {
            return;
        }
        // The guard checks mPlayer, but the toggle goes through mMediaController.
        mMediaController.togglePause();
    }

    protected void resetAutoDismiss() {
        if (mIsDestroyed) {
            return;
        }
        // Removing before posting keeps a single timer running and restarts the five seconds.
        // Calls at t=0 and t=3s hide the controller at t=8s.
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
        AsyncTaskUtils.runOnUIHandler(mAutoDismiss, 5000L);
    }

    protected void clearAutoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
    }

    public void setBottomMessageApart(boolean isApart) {
        mIsBottomMessageApart = isApart;
    }
}
