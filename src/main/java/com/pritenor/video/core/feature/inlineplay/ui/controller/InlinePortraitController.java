/*
 * Drives the portrait overlay of the inline player. It finds its child views after inflation,
 * shows or hides the fullscreen, picture-in-picture, speed, title and media-controller widgets,
 * and turns gestures into seek moves, show/hide toggles and pause toggles. Its state sits in
 * fields inherited from BaseInlineController (player, video proxy, the showing and loading flags).
 * The attach methods fill those fields, and showController and the tap handlers dereference
 * mVideoProxy, so attachVideoProxy has to run before they do. Visibility and attach events go
 * through refreshViews, which re-runs showController or hideController based on mIsShowing, ads
 * and the alert dialog.
 */
package com.pritenor.video.core.feature.inlineplay.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.ui.widget.BottomMsgView;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.HashMap;
import java.util.Map;

public class InlinePortraitController extends BaseInlineController {

    private static final String TAG = "InlinePortraitControll";
    /**
     * Base decor flags for resetSystemUiFlag. The light-status-bar bit is ORed into this field, so
     * once added it stays set for every later call.
     */
    private int mBaseSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private ImageView mFullscreen;
    private ImageView mPip;
    private View mPlayControllerView;
    private View mTopTitleView;
    private TextView mTitle;
    private TextView mSpeedTv;

    /**
     * Caller-controlled switches. An icon appears only when its switch is true and the overlay is
     * showing; PiP also needs device support.
     */
    private boolean mShowFullscreenIcon = true;
    private boolean mShowPipIcon = true;

    public InlinePortraitController(Context context) {
        super(context);
    }

    public InlinePortraitController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlinePortraitController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so the lookups happen here, before any listener
        // or show/hide call uses them.
        mMediaController = (MediaController) findViewById(R.id.media_controller);
        mFullscreen = (ImageView) findViewById(R.id.video_portrait_fullscreen);
        mPip = (ImageView) findViewById(R.id.video_portrait_pip);
        mTitle = (TextView) findViewById(R.id.v_video_title);
        mPlayControllerView = findViewById(R.id.rl_play_controller);
        mTopTitleView = findViewById(R.id.inline_play_top_view);
        mSpeedTv = (TextView) findViewById(R.id.speed_tv);
        mFullscreen.setOnClickListener(this);
        mPip.setOnClickListener(this);
        mBottomMsgView = (BottomMsgView) findViewById(R.id.vp_bottom_popup);
        // The bottom message starts hidden. Tapping it calls showBottomMessage with the same
        // false/null/0 arguments that showController and attachMediaPlayer pass.
        mBottomMsgView.setVisibility(GONE);
        mBottomMsgView.reLayoutMsg(false);
        mBottomMsgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomMessage(false, null, 0);
            }
        });
        // Cycle through the available playback speeds, wrapping back to the first one
        mSpeedTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int ratioIndex = SpeedRateUtil.getRatioPosition(mPlayer.getCurrentRatio());
                // Example: with four speeds and the player at position 3, the index becomes 4,
                // reaches the count and wraps to 0.
                ratioIndex++;
                if (ratioIndex >= SpeedRateUtil.getRatioCount()) {
                    ratioIndex = 0;
                }
                // The label is updated before the proxy check, so it changes even when no proxy is
                // attached.
                mSpeedTv.setText(SpeedRateUtil.getPortraitItemData(ratioIndex));
                if (mVideoProxy != null) {
                    mVideoProxy.setPlayRatio(SpeedRateUtil.getRatioValue(ratioIndex), ratioIndex);
                }
            }
        });
        // Starts hidden so that no controls appear until showController runs.
        hideController();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG, "onControllerViewVisibilityChanged");
        // Any visibility change re-evaluates which widgets should show, through refreshViews.
        showStatus();
        refreshViews();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        showStatus();
        super.onAttachedToWindow();
        refreshViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        showStatus();
        super.onDetachedFromWindow();
        // Detaching always hides and clears mIsShowing, so after reattaching, refreshViews keeps
        // the overlay hidden until it is shown again.
        hideController();
    }

    @Override
    public void onTouchMove(int eventId, float deltaX, float deltaY) {
        // Only event id 2 is handled. The parent is told not to intercept, and while seek gestures
        // are enabled the presenter gets the deltas and a showing overlay is hidden.
        if (eventId == 2) {
            requestDisallowInterceptTouchEvent(true);
            if (isSeekGestureEnable()) {
                if (mGesturePresenter != null) {
                    mGesturePresenter.onTouchMove(eventId, deltaX, deltaY);
                }
                if (mIsShowing) {
                    hideController();
                }
            }
        }
    }

    @Override
    public void onTouchUp(int eventId) {
        if (eventId == 2 && isSeekGestureEnable()) {
            if (mGesturePresenter != null) {
                mGesturePresenter.onTouchUp(eventId);
            }
        }
    }

    @Override
    public void onTap(int eventId) {
        // A tap toggles the overlay only when no alert dialog is up, the player exists and can
        // pause, loading has finished and no ad is playing; otherwise it is ignored.
        if (eventId == 2
                && !mVideoProxy.isShowAlertDlgView()
                && mPlayer != null
                && mPlayer.canPause()
                && !mIsVideoLoading
                && !mPlayer.isAdsPlaying()) {
            if (mIsShowing) {
                hideController();
            } else {
                showController();
            }
        }
    }

    @Override
    public void onDoubleTap(int eventId) {
        // Unlike onTap, there is no event-id or loading check here. After the toggle,
        // updatePlayButtonState gets true when the player is now paused.
        if (mPlayer != null && !mVideoProxy.isShowAlertDlgView() &&
                !mPlayer.isAdsPlaying()) {
            if (mMediaController != null) {
                mMediaController.togglePause(2);
                updatePlayButtonState(!mPlayer.isPlaying());
            }
        }
    }

    @Override
    public void onScale(int eventElement) {
        LogUtils.d(TAG, "onScale: " + eventElement);
    }

    @Override
    public void onClick(View view) {
        // Only the fullscreen icon is handled here.
        if (view == mFullscreen) {
            enterFullscreen();
        }
    }

    public void attachActivity(Activity activity, FrameLayout anchor, OrientationUpdater updater) {
        mActivity = activity;
        mOrientationUpdater = updater;
        mAnchor = anchor;
        // This method and attachMediaPlayer both call initGesturePresenter, so it runs again after
        // each of them.
        mMediaController.attachOrientationUpdater(updater);
        initGesturePresenter();
    }

    public void attachVideoProxy(VideoProxy videoObject) {
        mVideoProxy = videoObject;
        mMediaController.attachVideoProxy(mVideoProxy);
    }

    public void attachMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        mMediaController.attachPlayer(mPlayer);
        initGesturePresenter();
        // Attaching a player calls showBottomMessage with false, as showController does.
        showBottomMessage(false, null, 0);
    }

    public void resetSystemUiFlag() {
        if (mActivity != null) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so it is added only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBaseSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            mActivity.getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
        }
    }

    @Override
    public void showController() {
        super.showController();
        Log.d(TAG, "showController");
        showStatus();
        // The view is made visible before the early return. It can therefore be visible while
        // mIsShowing stays false when there is no player, an alert dialog is shown or an ad is
        // playing.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (mPlayer == null
                || mVideoProxy.isShowAlertDlgView()
                || mPlayer.isAdsPlaying()) {
            return;
        }

        if (mShowFullscreenIcon) {
            mFullscreen.setVisibility(View.VISIBLE);
        } else {
            mFullscreen.setVisibility(View.GONE);
        }
        // The context is cast to Activity, so this controller needs an Activity context.
        if (mShowPipIcon && AppUtils.isSupportPipMode((Activity) getContext())) {
            mPip.setVisibility(View.VISIBLE);
        } else {
            mPip.setVisibility(View.GONE);
        }
        if (mPlayer.canChangePlayRatio()) {
            mSpeedTv.setVisibility(View.VISIBLE);
            // The label shows the position of the player's current ratio, the same position the
            // speed click handler cycles from.
            mSpeedTv.setText(SpeedRateUtil.getPortraitItemData(SpeedRateUtil.getRatioPosition(mPlayer.getCurrentRatio())));
        } else {
            mSpeedTv.setVisibility(View.GONE);
        }
        // The top bar appears only for a non-empty mVideoId, and its text is that id;
        // hideController hides the bar again.
        if (!TextUtils.isEmpty(mVideoId)) {
            mTitle.setText(mVideoId);
            mTopTitleView.setVisibility(VISIBLE);
        }
        mMediaController.setNextButtonVisible(false);
        mMediaController.setPauseButtonVisible(true);
        mMediaController.setSeekBarVisible(true);

        // Seeking is enabled only when the player allows both backward and forward seeks.
        if (mPlayer.canSeekBackward() && mPlayer.canSeekForward()) {
            mMediaController.setSeekBarEnable(true);
        } else {
            mMediaController.setSeekBarEnable(false);
        }

        // Each show restarts the auto-dismiss timer; hideController clears it.
        resetAutoDismiss();
        mPlayControllerView.setVisibility(VISIBLE);
        Log.d(TAG, "showController: " + mPlayer.isPlaying());
        // Passes true when the player is not playing.
        updatePlayButtonState(!mPlayer.isPlaying());
        showBottomMessage(false, null, 0);
        mIsShowing = true;
        // bringToFront keeps the overlay above its sibling views, and requestLayout with
        // invalidate redraws it.
        bringToFront();
        requestLayout();
        invalidate();
    }

    @Override
    public void hideController() {
        super.hideController();
        Log.d(TAG, "hideController");
        // The dismiss timer is cleared so it is not left pending after an explicit hide.
        clearAutoDismiss();
        showStatus();
        mFullscreen.setVisibility(View.GONE);
        mPip.setVisibility(View.GONE);
        mTopTitleView.setVisibility(View.GONE);
        mMediaController.setNextButtonVisible(false);
        mMediaController.setPauseButtonVisible(false);
        mMediaController.setSeekBarVisible(false);
        mSpeedTv.setVisibility(View.GONE);
        mPlayControllerView.setVisibility(GONE);
        mIsShowing = false;
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        if (mPlayer == null) {
            return;
        }

        // While showing, showController is re-run to refresh the icons, speed and seek state; an
        // ad or an alert dialog forces a hide.
        if (!mPlayer.isAdsPlaying() && mIsShowing && !mVideoProxy.isShowAlertDlgView()) {
            showController();
        } else {
            hideController();
        }
        // Loading ends once the player reports playing, which lets onTap toggle the overlay again.
        if (mPlayer.isPlaying() && mIsVideoLoading) {
            mIsVideoLoading = false;
        }
    }

    @Override
    public void onPrepared(IVideoView videoView) {
        super.onPrepared(videoView);
        showStatus();
        // Clearing mIsVideoLoading here re-enables tap toggling, and the duration snapshot goes
        // back to 0 for the prepared media.
        updatePlayButtonState(false);
        mIsVideoLoading = false;
        if (mMediaController != null) {
            mMediaController.setDurationSnapshot(0);
        }
    }

    public void setEnablePipIcon(boolean isEnable) {
        mShowPipIcon = isEnable;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mShowPipIcon
                        && AppUtils.isSupportPipMode((Activity) getContext())
                        && mIsShowing) {
                    mPip.setVisibility(View.VISIBLE);
                } else {
                    mPip.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setEnableFullscreenIcon(boolean isEnable) {
        mShowFullscreenIcon = isEnable;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mShowFullscreenIcon && mIsShowing){
                    mFullscreen.setVisibility(View.VISIBLE);
                } else {
                    mFullscreen.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only resets the media controller's duration snapshot to 0, the same step onPrepared takes.
     */
    public void setVisibilityMonitor() {
        if (mMediaController != null) {
            mMediaController.setDurationSnapshot(0);
        }
    }

    private void enterFullscreen() {
        // Nothing happens, tracking included, until attachActivity has supplied an orientation
        // updater.
        if (mOrientationUpdater != null) {

            mOrientationUpdater.requestLandscape();
            // After landscape is requested, both icons are disabled, so they stay hidden until a
            // caller enables them again.
            if (mShowFullscreenIcon) {
                setEnableFullscreenIcon(false);
            }
            if (mShowPipIcon) {
                setEnablePipIcon(false);
            }

            // The same parameters go to both trackers. The orientation report passes fixed values
            // plus the video type and play position read from GlobalValueUtil.
            Map<String, Object> params = new HashMap<>();
            params.put("videoOrientation", "vertical");
            params.put("position", "Enter_fullscreen");
            params.put("type", "click");
            TrackerUtils.trackBusiness(params);
            TrackerUtils.trackMiDev("v2_player", "Enter_fullscreen", params);
            PlayReport.reportChangeOrientation(PlayReport.getPlayId(), "1", "2", GlobalValueUtil.getStringValue("video_type"), GlobalValueUtil.getStringValue("play_position"));
        }
    }

}
