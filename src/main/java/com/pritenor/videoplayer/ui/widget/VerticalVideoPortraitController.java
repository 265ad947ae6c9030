/*
 * Overlay controller for portrait playback of a vertical video: it inflates a layout with top
 * buttons (speed, full screen, picture-in-picture, back, cast, settings, status) and a progress
 * controller. Each button click is reported to the trackers and then either forwarded to a host
 * listener or opens a popup anchored to the bottom of the player's anchor frame. Gestures from
 * ControllerView drive it as well: horizontal drags feed a progress view added to the anchor, taps
 * toggle the controls, and double taps go to the progress controller. Playback lifecycle callbacks
 * keep a loading flag that gates taps. Shown controls hide themselves after five seconds through
 * one shared Runnable on the UI handler. The attach and set methods must run before the clicks and
 * gestures that use the player, anchor, bottom view, activity and cast objects.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.MilinkContext;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.recyclervideo.VerticalAirkanController;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.IVideoLifeCycle;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as click listener for its own buttons, gesture listener for the player surface and playback
 * lifecycle observer, all through the same instance.
 */
public class VerticalVideoPortraitController extends FrameLayout implements View.OnClickListener,
        ControllerView.OnControlEventListener, IVideoLifeCycle {

    private static final String TAG = "VPortraitController";

    //返回按钮点击
    private static final String STATISTICS_BACK = "back";
    //全屏按钮点击
    private static final String STATISTICS_FULLSCREEN = "fullScreen";
    //设置按钮点击
    private static final String STATISTICS_SETTING = "setting";
    //播放倍速按钮点击
    private static final String STATISTICS_SPEED = "speed";
    //状态选择按钮点击
    private static final String STATISTICS_VIDEO_STATUS = "videoStatus";
    //投屏按钮点击
    private static final String STATISTICS_CAST_SCREEN = "cast_screen";
    //画中画按钮点击
    private static final String STATISTICS_PIP = "pip";

    private ImageView mSpeedPlay;
    private ImageView mFullScreen;
    private ImageView mPip;
    private ImageView mBack;
    private ImageView mCastScreen;
    private ImageView mSetting;
    private TextView mVideoStatus;
    private VerticalVideoProgressController mVideoProgressController;
    private GestureSeek mSeek;
    private VerticalVideoProgressView mProgressView;
    private View mTopViewLayout;
    private VerticalVideoBottomView mBottomView;
    private View mFunctionLayout;

    private PopupWindow mSettingPop;//设置View的弹出框
    private PopupWindow mEpisodePop;//剧集选集View的弹出框
    private PopupWindow mCastScreenPop;//投屏View的弹出框

    private View mLayoutView;
    private View mPortraitController;
    /**
     * Starts true so taps are ignored until onPrepared or onBufferingEnd clears it; every loading
     * or buffering start sets it again.
     */
    private boolean mIsVideoLoading = true;
    /**
     * Set only by showController and hideController; onTap reads it to decide which of the two to
     * call.
     */
    private boolean mIsShowing;
    /**
     * This flag and mCanSupportPip are read only in showController, so changing them takes effect
     * on the next show.
     */
    private boolean mCanSupportSpeed;
    private boolean mCanSupportPip;
    private boolean mIsFullScreen;
    private Activity mActivity;
    private FrameLayout mAnchor;
    /**
     * Holds the "videoStatus" extra of the current URI; it picks the status label text and whether
     * a status click opens the episode popup ("4") or scrolls the bottom view.
     */
    private String mVideoType = "0";

    private BaseUri mBaseUri;
    private MediaPlayerControl mPlayer;
    private VideoPlayContext mVideoPlayContext;
    private VerticalVideoSettingView mSettingView;
    private VerticalVideoEpisodeView mEpisodeView;
    private VerticalVideoCastScreenView mCastScreenView;
    private PortraitSpeedPlayLayout mSpeedPlayLayout;
    private OnPortraitViewClickListener mOnPortraitViewClickListener;
    private OnSwitchVideoListener mOnSwitchVideoListener;
    private VideoProxy mVideoProxy;
    private AirkanManager mAirkanManager;
    /**
     * Created on the first cast click and reused, registered with the cast manager on every cast
     * popup open.
     */
    private VerticalAirkanController mAirkanListener;
    private MilinkContext mMilinkContext;

    /**
     * Every constructor ends in initView, so all child views and click listeners exist once
     * construction returns.
     */
    public VerticalVideoPortraitController(@NonNull Context context) {
        super(context);
        initView();
    }

    public VerticalVideoPortraitController(@NonNull Context context,
                                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalVideoPortraitController(@NonNull Context context,
                                           @Nullable AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Both values must be set before the cast button, enterAirkanMode or exitAirkanMode is used;
     * updateAirkanPlayStatus does nothing until both are non-null.
     */
    public void attachAirkan(AirkanManager mgr, MilinkContext context) {
        mAirkanManager = mgr;
        mMilinkContext = context;
    }

    /**
     * Removing the pending auto-hide keeps the Runnable from running after teardown; the activity
     * reference is dropped, so a settings view created afterwards would get a null activity.
     */
    public void onDestroy() {
        clearAutoDismiss();
        mActivity = null;
    }

    /**
     * Inflates with this view as root, so the layout's children become children of this
     * FrameLayout before the lookups run.
     */
    private void initView() {
        mLayoutView = LayoutInflater.from(getContext())
                .inflate(R.layout.vertical_video_portrait_controller_layout, this);
        mSpeedPlay = mLayoutView.findViewById(R.id.vertical_video_portrait_speed_play);
        mFullScreen = mLayoutView.findViewById(R.id.vertical_video_portrait_fullscreen);
        mPip = mLayoutView.findViewById(R.id.vertical_video_portrait_pip);
        mBack = mLayoutView.findViewById(R.id.vertical_video_portrait_back);
        mCastScreen = mLayoutView.findViewById(R.id.vertical_video_case_screen);
        mSetting = mLayoutView.findViewById(R.id.vertical_video_setting);
        mVideoStatus = mLayoutView.findViewById(R.id.vertical_video_status);
        mVideoProgressController = mLayoutView
                .findViewById(R.id.vertical_video_portrait_progress_controller);
        mSpeedPlayLayout = mLayoutView.findViewById(R.id.speed_play_layput);
        mPortraitController = mLayoutView.findViewById(R.id.vertical_video_portrait_layout);
        mTopViewLayout = mLayoutView.findViewById(R.id.vertical_video_top_view_layout);
        mFunctionLayout = mLayoutView.findViewById(R.id.vertical_video_function_layout);
        mSpeedPlay.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mPip.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mCastScreen.setOnClickListener(this);
        mVideoStatus.setOnClickListener(this);
        // The chosen speed's image id is applied to the speed icon here; changing the actual play
        // rate is left to the host listener.
        mSpeedPlayLayout.setChangeSpeedListener((ratio, id) -> {
            mSpeedPlay.setImageResource(id);
            if (mOnPortraitViewClickListener != null) {
                mOnPortraitViewClickListener.onChangePlayRatio(ratio, id);
            }
        });
        // Casts the context to Activity, so the view must be created with an Activity context;
        // showController later overrides this visibility with mCanSupportPip.
        mPip.setVisibility(AppUtils.isSupportPipMode((Activity) getContext()) ?
                VISIBLE : GONE);
    }

    /**
     * When the URI has extras but no "videoStatus" key, the type becomes null and
     * showTopFuncationIcon hides the status label; a null URI keeps the previous type.
     */
    public void attachVideoInfo(BaseUri baseUri) {
        mBaseUri = baseUri;
        if (mBaseUri != null && mBaseUri.getExtra() != null) {
            mVideoType = mBaseUri.getExtra().get("videoStatus");
        }
    }

    public VerticalVideoProgressController getMediaController() {
        return mVideoProgressController;
    }

    public void attachBottomView(VerticalVideoBottomView bottomView) {
        mBottomView = bottomView;
    }

    /**
     * The anchor is the parent for every popup and for the drag progress view, so this must run
     * before any popup opens or a drag begins.
     */
    public void attachPlayer(VideoPlayContext videoPlayContext,
                             MediaPlayerControl player,
                             FrameLayout anchor) {
        mVideoPlayContext = videoPlayContext;
        mPlayer = player;
        mAnchor = anchor;
        mVideoProgressController.attachPlayer(player, anchor);
    }

    public void attachProxy(VideoProxy proxy) {
        mVideoProxy = proxy;
    }

    /**
     * Rebinds the bottom view to the local play context and player held by the cast context, then
     * hides the controls; attachAirkan and attachBottomView must have run first.
     */
    public void exitAirkanMode() {
        mBottomView.attachPlayer(mMilinkContext.getLocalPlayContext(),
                mMilinkContext.getLocalPlayer());
        hideController();
    }

    public void enterAirkanMode() {
        // From here the bottom view drives the remote player from the cast manager.
        mBottomView.attachPlayer(mMilinkContext, mAirkanManager.getPlayer());
    }

    public void updateAirkanPlayStatus(boolean isPlaying) {
        if(mAirkanManager == null || mMilinkContext == null) {
            return;
        }
        // The argument is inverted for the bottom view: isPlaying true gives
        // updatePlayButtonState(false), so the button shows the not-paused state.
        if (isPlaying) {
            mBottomView.updatePlayButtonState(false);
        } else {
            mBottomView.updatePlayButtonState(true);
        }
    }

    /**
     * Sends the same parameter map to both trackers; any exception is swallowed so a tracking
     * failure never stops the click handling that follows.
     */
    private void reportClick(String position, String key) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("videoOrientation", "vertical");
            params.put("position", position);
            params.put("type", "click");
            TrackerUtils.trackBusiness(params);
            TrackerUtils.trackMiDev("v2_player", key, params);
        } catch (Exception e) {
        }
    }

    public void updatePlayButtonState(boolean pause) {
        if (mVideoProgressController != null) {
            mVideoProgressController.updateVideoPlayStatus(pause);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch picks the button by reference identity and reports the click before acting.
        if (v == mSpeedPlay) {
            reportClick(STATISTICS_SPEED, "key_vertical_speed_click");
            // Hides the controls and cancels the auto-hide so the speed chooser stays up until a
            // choice is made; the video id is passed only for online URIs.
            mPortraitController.setVisibility(GONE);
            clearAutoDismiss();
            if (mPlayer != null) {
                if(mBaseUri instanceof  OnlineUri) {
                    mSpeedPlayLayout.setVideoId(((OnlineUri)mBaseUri).getMediaId());
                }
                mSpeedPlayLayout.showView(mPlayer.getCurrentRatio(), mPlayer.canChangePlayRatio());
            }
        } else if (v == mFullScreen) {
            reportClick(STATISTICS_FULLSCREEN, "key_vertical_fullscreen_click");
            // Controls are hidden before the host switches to full screen.
            hideController();
            if (mOnPortraitViewClickListener != null) {
                mOnPortraitViewClickListener.onFullScreenClick();
            }
        } else if (v == mPip) {
            reportClick(STATISTICS_PIP, "key_vertical_pip_click");
            if (mOnPortraitViewClickListener != null) {
                mOnPortraitViewClickListener.onPipClick();
            }
        } else if (v == mBack) {
            reportClick(STATISTICS_BACK, "key_vertical_back_click");
            if (mOnPortraitViewClickListener != null) {
                mOnPortraitViewClickListener.onBack();
            }
        } else if (v == mSetting) {
            reportClick(STATISTICS_SETTING, "key_vertical_setting_click");
            // A second tap on settings while its popup shows only closes it.
            if (mSettingPop != null && mSettingPop.isShowing()) {
                mSettingPop.dismiss();
                return;
            }
            // Built once with mActivity, so setActivity must precede the first settings click;
            // picking a ratio closes the popup and then forwards the ratio.
            if (mSettingView == null) {
                mSettingView = new VerticalVideoSettingView(mActivity);
                mSettingView.setOnChangePlayRatioListener(new VerticalVideoSettingView.OnChangePlayRatioListener() {
                    @Override
                    public void onChangePlayRatio(float ratio, int ratioImageId) {
                        if (mSettingPop != null && mSettingPop.isShowing()) {
                            mSettingPop.dismiss();
                        }
                        if (mOnPortraitViewClickListener != null) {
                            mOnPortraitViewClickListener.onChangePlayRatio(ratio, ratioImageId);
                        }
                    }
                });
            }
            // The view is rebound to the current player on every open, and a new PopupWindow wraps
            // it each time.
            mSettingView.attachPlayer(mPlayer);
            mSettingPop = new PopupWindow(mSettingView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSettingPop.setAnimationStyle(R.style.vertical_popup_anim_style);
            mSettingPop.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
            // While a popup is up, the bottom controls and the top function row are hidden.
            if (mBottomView != null) {
                mBottomView.hideController();
            }
            mFunctionLayout.setVisibility(GONE);
        } else if (v == mVideoStatus) {
            reportClick(STATISTICS_VIDEO_STATUS, "key_vertical_video_status_click");
            // Type "4" opens the episode popup; any other type asks the bottom view to scroll
            // instead.
            if ("4".equals(mVideoType)) {
                if (mEpisodePop != null && mEpisodePop.isShowing()) {
                    mEpisodePop.dismiss();
                    return;
                }
                // The episode list is captured at creation; later opens refresh it with the
                // current episode index only when the play context is a BaseInnerPlayer.
                if (mEpisodeView == null) {
                    mEpisodeView = new VerticalVideoEpisodeView(getContext(),
                            mVideoPlayContext.getVideoInfoLoader().getEpisodeList(), mBaseUri);
                    // The episode index picked in the popup goes straight to the host's switch
                    // listener.
                    mEpisodeView.setOnSwitchVideoListener(new VerticalVideoEpisodeView.OnSwitchVideoListener() {
                        @Override
                        public void onSwitch(int index) {
                            if (mOnSwitchVideoListener != null) {
                                mOnSwitchVideoListener.onSwitch(index);
                            }
                        }
                    });
                }
                if (mVideoPlayContext instanceof BaseInnerPlayer) {
                    BaseInnerPlayer baseInnerPlayer = (BaseInnerPlayer) mVideoPlayContext;
                    mEpisodeView.updateData(mVideoPlayContext.getVideoInfoLoader().getEpisodeList(),
                            baseInnerPlayer.getCurrentCi(), mBaseUri);
                }
                mEpisodePop = new PopupWindow(mEpisodeView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mEpisodePop.setAnimationStyle(R.style.vertical_popup_anim_style);
                mEpisodePop.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
                if (mBottomView != null) {
                    mBottomView.hideController();
                }
                mFunctionLayout.setVisibility(GONE);
            } else {
                if (mBottomView != null) {
                    mBottomView.scrollViewOpen(false);
                }
            }
        } else if (v == mCastScreen) {
            reportClick(STATISTICS_CAST_SCREEN, "key_vertical_video_cast_screen");
            // Closing needs both the popup dismissal and the cast view's own dismiss.
            if (mCastScreenPop != null && mCastScreenPop.isShowing()) {
                mCastScreenPop.dismiss();
                mCastScreenView.dismiss();
                return;
            }
            if (mCastScreenView == null) {
                mCastScreenView = new VerticalVideoCastScreenView(getContext());
            }
            mCastScreenPop = new PopupWindow(mCastScreenView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mCastScreenPop.setAnimationStyle(R.style.vertical_popup_anim_style);
            mCastScreenPop.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
            // Requires attachAirkan to have run, since the cast manager is dereferenced here and
            // below.
            mCastScreenView.attachAirkan(mAirkanManager);
            if (mAirkanListener == null) {
                mAirkanListener = new VerticalAirkanController(this, mAnchor);
            }
            mAirkanManager.setAirkanOnChangedListener(mAirkanListener);
            if (mBottomView != null) {
                mBottomView.hideController();
            }
            mFunctionLayout.setVisibility(GONE);
        }
    }

    /**
     * Changes visibility only; the showing flag and the auto-hide timer are left as they are.
     */
    public void showOrHideControllerView(int visibility) {
        mTopViewLayout.setVisibility(visibility);
        mPortraitController.setVisibility(visibility);
    }

    /**
     * Called on each move event; the view is detached from any current parent before being added,
     * because addView throws for a view that already has a parent.
     */
    private void adjustProgress(float xDistance) {
        if (mProgressView == null) {
            mProgressView = new VerticalVideoProgressView(getContext(), mVideoProgressController);
        }
        if (mProgressView.getParent() != null
                && mProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressView.getParent()).removeView(mProgressView);
        }
        mAnchor.addView(mProgressView);
        mProgressView.adjustProgress(xDistance);
    }

    private void adjustProgressEnd() {
        if (mProgressView != null) {
            mProgressView.adjustProgressEnd();
        }
    }

    @Override
    public void onTouchMove(int size, float xDistance, float yDistance) {
        // Only moves that are more horizontal than vertical seek: x 30, y 10 adjusts progress,
        // while x 5, y 20 is ignored.
        if (Math.abs(xDistance) > Math.abs(yDistance)) {
            adjustProgress(xDistance);
        }
    }

    @Override
    public void onTouchUp(int size) {
        // No-op if no drag ever created the progress view.
        adjustProgressEnd();
    }

    /**
     * Closes every popup that is showing, unlike hasPop which closes at most one.
     */
    public void resetView() {
        if (mSettingPop != null && mSettingPop.isShowing()) {
            mSettingPop.dismiss();
        }
        if (mEpisodePop != null && mEpisodePop.isShowing()) {
            mEpisodePop.dismiss();
        }
        if (mCastScreenPop != null && mCastScreenPop.isShowing()) {
            mCastScreenPop.dismiss();
            mCastScreenView.dismiss();
        }
    }

    /**
     * Checks settings, then episode, then cast, dismisses the first one showing and returns true;
     * returns false when none is showing.
     */
    public boolean hasPop() {
        if (mSettingPop != null && mSettingPop.isShowing()) {
            mSettingPop.dismiss();
            return true;
        }
        if (mEpisodePop != null && mEpisodePop.isShowing()) {
            mEpisodePop.dismiss();
            return true;
        }
        if (mCastScreenPop != null && mCastScreenPop.isShowing()) {
            mCastScreenPop.dismiss();
            mCastScreenView.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onTap(int size) {
        // Taps toggle the controls only when a pausable player exists, nothing is loading or
        // buffering and no ad plays.
        if (mPlayer != null && mPlayer.canPause() && !mIsVideoLoading && !mPlayer.isAdsPlaying()) {
            if (mIsShowing) {
                hideController();
            } else {
                showController();
            }
        }
    }

    @Override
    public void onDoubleTap(int size) {
        mVideoProgressController.onDoubleTap();
    }

    /**
     * The visibility argument applies to the function row and the back button only; the status
     * label and cast button follow their own rules below.
     */
    public void showTopFuncationIcon(int visibility) {
        mFunctionLayout.setVisibility(visibility);
        // Status label mapping: empty or null hides it, "1" shows collections, "2" related
        // recommendations, "3" and "4" episode selection, any other value hides it.
        if (TextUtils.isEmpty(mVideoType)) {
            mVideoStatus.setVisibility(GONE);
        } else {
            mVideoStatus.setVisibility(VISIBLE);
            if ("1".equals(mVideoType)) {
                String data = getResources().getString(R.string.vp_collections);
                mVideoStatus.setText(data);
            } else if ("2".equals(mVideoType)) {
                String data = getResources().getString(R.string.vp_related_recommendation);
                mVideoStatus.setText(data);
            } else if ("3".equals(mVideoType)
                    || "4".equals(mVideoType)) {
                String data = getResources().getString(R.string.vp_select_ci);
                mVideoStatus.setText(data);
            } else {
                mVideoStatus.setVisibility(GONE);
            }
        }

        // The cast button needs MIUI, a cast-enabled player and a non-null URI, whatever
        // visibility was passed.
        boolean showCastScreen = MiuiUtils.isMIUI() && mPlayer != null && mPlayer.isAirkanEnable()
                && mPlayer.getUri() != null;
        mCastScreen.setVisibility(showCastScreen ? VISIBLE : GONE);

        mBack.setVisibility(visibility);
        layoutTopView();
    }

    public void canSupportSpeed(boolean isSupport) {
        mCanSupportSpeed = isSupport;
    }

    public void canSupportPip(boolean isSupport) {
        mCanSupportPip = isSupport;
    }

    /**
     * Also hides the speed chooser and cancels any pending auto-hide.
     */
    public void hideController() {
        mIsShowing = false;
        mPortraitController.setVisibility(GONE);
        mSpeedPlayLayout.setVisibility(GONE);
        clearAutoDismiss();
    }

    /**
     * Button visibility is recomputed from the capability flags on each show, and the auto-hide
     * countdown restarts.
     */
    private void showController() {
        mIsShowing = true;
        mPortraitController.setVisibility(VISIBLE);
        mSpeedPlay.setVisibility(mCanSupportSpeed ? VISIBLE : GONE);
        setPlayRatioImg();
        mPip.setVisibility(mCanSupportPip ? VISIBLE : GONE);
        mFullScreen.setVisibility(VISIBLE);
        mVideoProgressController.setVisibility(VISIBLE);
        autoDismiss();
    }

    //适配刘海屏top位置
    private void layoutTopView() {
        // In full screen with the notch setting on, the top row is pushed down by the status bar
        // height; otherwise its top margin is 0.
        MarginLayoutParams layoutParams =
                (MarginLayoutParams) mTopViewLayout.getLayoutParams();
        if(mIsFullScreen && SingletonManager.get(PlayerSettings.class).isNotchEnable()) {
            layoutParams.topMargin = DeviceUtils.getInstance().getStatusBarHeight(getContext());
        } else {
            layoutParams.topMargin = 0;
        }
        mTopViewLayout.setLayoutParams(layoutParams);
    }

    /**
     * Maps the player's current ratio to the matching speed icon; nothing changes without a
     * player.
     */
    public void setPlayRatioImg() {
        if (mPlayer != null) {
            mSpeedPlay.setImageResource(SpeedRateUtil.getRatioImgId(mPlayer.getCurrentRatio()));
        }

    }

    private void clearAutoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
    }


    /**
     * Removing before posting means repeated shows restart one 5000 ms countdown instead of
     * stacking several.
     */
    private void autoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
        AsyncTaskUtils.runOnUIHandler(mAutoDismiss, 5 * 1000);
    }

    /**
     * A single instance so removeCallbacks can match the posted Runnable.
     */
    private Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    @Override
    public void onEpLoadingStart() {
        Log.d(TAG, "onEpLoadingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onCpPluginInstallStart(String extraTaskId) {
    }

    @Override
    public void onCpPluginInstallEnd() {

    }

    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        Log.d(TAG, "onVideoLoadingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onPrepared(IVideoView videoView) {
        Log.d(TAG, "onPrepared");
        mIsVideoLoading = false;
    }

    @Override
    public void onBufferingStart(IVideoView videoView) {
        Log.d(TAG, "onBufferingStart");
        mIsVideoLoading = true;
    }

    @Override
    public void onBufferingPercent(IVideoView videoView, int percent) {

    }

    @Override
    public void onBufferingEnd(IVideoView videoView) {
        Log.d(TAG, "onBufferingEnd");
        mIsVideoLoading = false;
    }

    @Override
    public void onAdsPlayStart(IVideoView videoView) {
        hideController();
    }

    @Override
    public void onAdsPlayEnd(IVideoView videoView) {

    }

    @Override
    public void onCompletion(IVideoView videoView) {

    }

    public void setOnPortraitViewClickListener(OnPortraitViewClickListener listener) {
        mOnPortraitViewClickListener = listener;
    }

    public void setOnSwitchVideoListener(OnSwitchVideoListener listener) {
        mOnSwitchVideoListener = listener;
    }

    /**
     * The stored activity is used when the settings view is first built.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setFullScreen(boolean isFullScreen) {
        // Only stored; it takes effect when showTopFuncationIcon runs layoutTopView.
        this.mIsFullScreen = isFullScreen;
    }

    public void changeResolution(int resId) {
        // No-op until attachProxy has supplied a proxy.
        if (mVideoProxy != null) {
            mVideoProxy.changeResolution(resId);
        }
    }

    /**
     * Host callbacks for button actions that this controller does not perform itself.
     */
    public interface OnPortraitViewClickListener {
        void onFullScreenClick();

        void onBack();

        void onPipClick();

        /**
         * ratioImageId is the drawable id already shown on the speed icon for that ratio.
         */
        void onChangePlayRatio(float ratio, int ratioImageId);
    }

    /**
     * Receives the episode index chosen in the episode popup.
     */
    public interface OnSwitchVideoListener {
        void onSwitch(int index);
    }
}
