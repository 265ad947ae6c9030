/*
 * Drives the full-screen overlay of an inline video player. It turns taps, drags, double taps,
 * long presses, pinches and button clicks into player actions, shows and hides the top bar, bottom
 * area, screen locker and popups, and keeps the system UI immersive. The host wires it up through
 * attachActivity, attachVideoProxy and attachMediaPlayer, with setDataSource supplying the episode
 * data. attachMediaPlayer reads mOnlineUri and mDataSource, so setDataSource has to come first for
 * the resolution panel and episode list to be built. showController picks a view state from the
 * lock, loading and isAirkanPlaying flags through moveToState. hideController reverses it, either
 * at once or with fades when a tap triggered it.
 */
package com.pritenor.video.core.feature.inlineplay.ui.controller;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.impl.OnShowHideListener;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.utils.DisplayInformationFetcher;
import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlineSeriesEpListPopup;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.screenshot.ScreenShotActivity;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.video.utils.SpeedStatisticsUtil;
import com.pritenor.videoplayer.engine.model.OnlineEpisodeSource;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.ui.menu.Menu;
import com.pritenor.videoplayer.ui.menu.MenuView;
import com.pritenor.videoplayer.ui.menu.popup.BaseMenuPopup;
import com.pritenor.videoplayer.ui.menu.popup.PortraitSettingPopup;
import com.pritenor.videoplayer.ui.menu.popup.SettingsPopup;
import com.pritenor.videoplayer.ui.menu.popup.SpeedPlayPopup;
import com.pritenor.videoplayer.ui.widget.FullScreenSpeedLayout;
import com.pritenor.videoplayer.ui.widget.OnlineTopBar;
import com.pritenor.videoplayer.ui.widget.SelectResolutionView;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InlineFullScreenController extends BaseInlineController
        implements View.OnSystemUiVisibilityChangeListener, ControllerView.OnExtentControlEventListener {
    public static final String TAG = "InlineFullScreenController";
    /**
     * Compared against the whole visibility value in onSystemUiVisibilityChange. When the reported
     * flags are exactly FULLSCREEN plus HIDE_NAVIGATION, the controller is not shown again.
     */
    private static final int SYSTEM_STATE_BAR_SHOW_FLAG = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * View states handled by moveToState; showController picks one of the lock, loading, MILINK or
     * full states, and STATE_IDLE only routes to viewHide.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOCK_SCREEN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_MILINK = 3;
    private static final int STATE_FULL = 4;
    /**
     * Holds every fade or slide animator added during show, hide and lock changes. clearAnimations
     * ends and empties it, so each new state first jumps earlier animations to their end values
     * before applying its own visibility.
     */
    private List<Animator> mAnimators = new ArrayList<>();
    private ImageView mScreenLocker;
    private ImageView mScreenShot;
    private View mIvAirplay; // 投屏icon
    private TextView mTvSpeed; // 倍速icon
    private ImageView mBackView;

    // select resolution or extent list view
    private SelectResolutionView mSelectResolutionView;
    private InlineSeriesEpListPopup mSeriesEpListPopup;

    // top bar
    private OnlineTopBar mTopBar;
    private Menu mMenu;
    private ImageView vSetting;

    // bottom
    private TextView vVideoType;
    private View mAboveControllerView;

    // left top status
    private int mVisibility = -1;
    /**
     * Last flags seen by onSystemUiVisibilityChange; the handler XORs it with the new value to
     * find which flags flipped. It starts at 0.
     */
    private int mLastSystemUiVisibility;
    /**
     * Region of the drag in progress, or -1 when none; set by onTouchMove and cleared by
     * onTouchUp.
     */
    private int mSeekingRegion = -1;
    /**
     * Last landscape display rotation seen by the orientation listener. Only a flip between 90 and
     * 270 changes it, so starting at 90 means the first 270 reading triggers a popup and
     * controller hide.
     */
    private int mOldRotation = Surface.ROTATION_90;
    private OrientationEventListener mOrientationEventListener;

    // 播放器状态
    private int mIsShortVideoType = -1;
    /**
     * Resolution code (0 to 4) stored by the resolution-changed listener and read by
     * showResolutionChanged when that method gets no argument. -1 falls to the default,
     * standard-quality text.
     */
    private int mTargetResolution = -1;//目标清晰度
    /**
     * Set in onCompletion and cleared in onPrepared; while true, onTouchMove ignores drags.
     */
    private boolean mPlayCompleted = false;
    /**
     * True only between a long press and its release. onTouchMove checks it so a drag made while
     * playing at 2x does not also seek or adjust.
     */
    private boolean mIsLongPress = false;

    /**
     * Flipped only in onClick, after the lock or unlock animation has been chosen from its old
     * value. While true, drags, double taps, pinches and long presses are ignored.
     */
    private boolean mIsScreenLocked = false;
    private OnlineUri mOnlineUri;

    private ImageView mIvCpIcon;
    private SelectResolutionView.OnResolutionChangedListener mResolutionChangedListener;
    /**
     * True only for the duration of toggleMe. showController, hideController and moveToState then
     * use fade animators instead of setting visibility directly.
     */
    private boolean mIsFromToggleMe = false;

    /**
     * Pixel sizes read once in initValue and added to paddings and margins by the portrait and
     * landscape layout methods.
     */
    private int mLockerMarginLeft;
    private int mPaddingNavigation;
    private int mPaddingStatusBar;
    private int mMarginValue;

    private InlineDataSource mDataSource;

    private SettingsPopup mSettingsPopup;
    private SpeedPlayPopup mSpeedPlayPopup;
    /**
     * When true, the next hideController shows the resolution-changed message and resets it to
     * false.
     */
    private boolean mIsCanShowResult = false;
    /**
     * Set by the screenshot click so that the system UI change caused by leaving for the
     * screenshot screen does not show the controller again. Every onSystemUiVisibilityChange
     * clears it at its end.
     */
    private boolean mIsShotPhoto = false;

    //倍速改造
    private View mLlSpeedView;
    private ImageView mIvLittleFlow;   //省流量按钮
    private ImageView mIvSpeedIcon;
    private TextView mSpeedToastView;
    private Animator mLongpressAnimator;

    public InlineFullScreenController(Context context) {
        super(context);
    }

    public InlineFullScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlineFullScreenController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the window's system UI through disActive and releases the gesture presenter before
     * the activity goes away.
     */
    @Override
    public void onActivityDestory() {
        super.onActivityDestory();
        disActive();
        clearGesture();
    }

    /**
     * Children can only be found after inflation. initView must run before initValue, because
     * initValue sets listeners and reads state on the views initView looks up.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initValue();
    }

    /**
     * Stops the sensor listener and drops it. initValue, the only place that creates it, runs from
     * onFinishInflate, so reattaching does not restart it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // mMediaController and mBottomMsgView are fields of the base controller; they are assigned
        // here and used throughout.
        mMediaController = findViewById(R.id.media_controller);
        mAboveControllerView = findViewById(R.id.rl_above_controller);

        mScreenLocker = findViewById(R.id.vp_screen_locker);
        mScreenShot = findViewById(R.id.vp_screen_shot);
        mBackView = findViewById(R.id.video_portrait_back);
        mTvSpeed = findViewById(R.id.tv_speed);
        mIvCpIcon = findViewById(R.id.iv_cp_icon);
        mIvAirplay = findViewById(R.id.v_vp_airplay);
        mIvAirplay.setOnClickListener(this);

        // The screenshot button is shown and gets a click listener only when needShowScreenShot
        // returns true.
        if (needShowScreenShot()) {
            mScreenShot.setVisibility(View.VISIBLE);
            mScreenShot.setOnClickListener(this);
        } else {
            mScreenShot.setVisibility(View.GONE);
        }

        mTopBar = findViewById(R.id.status_bar);
        mMenu = mTopBar.getmMenu();
        // The overlay starts hidden; showController or setVisibilityMonitor makes it visible.
        setVisibility(View.GONE);

        vSetting = findViewById(R.id.v_vp_setting);
        mBottomMsgView = findViewById(R.id.vp_bottom_popup);

        vVideoType = findViewById(R.id.v_vp_video_type);
        // The label is fixed to the related-recommendation text; clicking it opens the episode
        // list popup when one exists.
        vVideoType.setText(R.string.vp_related_recommendation);
        vVideoType.setOnClickListener(this);

        mLlSpeedView = findViewById(R.id.ll_fullscreen_speed);
        mSpeedToastView = findViewById(R.id.iv_fullscreen_speed_toast);
        mIvSpeedIcon = findViewById(R.id.iv_fullscreen_speed_icon);
        mIvLittleFlow = findViewById(R.id.iv_little_flow);
        showOrHideLittleFlow();
    }

    /**
     * 控件赋初值及监听
     */
    private void initValue() {
        // The next button starts hidden; showNextView, called from refreshViews, turns it on when
        // the data source can play a next item.
        mMediaController.setNextButtonVisible(false);
        mBottomMsgView.reLayoutMsg(true);
        mLockerMarginLeft = getResources().getDimensionPixelOffset(R.dimen.vp_mc_screen_locker_margin_left);
        mPaddingStatusBar = getResources().getDimensionPixelOffset(R.dimen.vp_padding_status_bar);
        mPaddingNavigation = getResources().getDimensionPixelOffset(R.dimen.vp_padding_navigation);
        mMarginValue = getResources().getDimensionPixelOffset(R.dimen.vp_full_screen_margin_value);

        mScreenLocker.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mTvSpeed.setOnClickListener(this);
        vSetting.setOnClickListener(this);
        mIvLittleFlow.setOnClickListener(this);
        mBottomMsgView.setOnClickListener(this);

        // On each sensor tick it reads the actual display rotation. Portrait readings are ignored
        // and do not update mOldRotation. When the landscape side flips, open popups and the
        // controller are closed.
        mOrientationEventListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mActivity != null) {
                    int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                        if (mOldRotation != rotation) {
                            mOldRotation = rotation;
                            hidePopupWindow();
                            hideController();
                        }
                    }
                }
            }
        };

        // The listener is enabled only when the device can detect orientation.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Show and hide callbacks for the settings popup. On show it hides the proxy's controller in
     * landscape and pauses playback if the popup asks for it. On hide it hides this controller and
     * restarts playback. For a PortraitSettingPopup, it also marks or unmarks the icon of the menu
     * item with id 0.
     */
    protected OnShowHideListener<BaseMenuPopup> mMenuShowHideListener = new OnShowHideListener<BaseMenuPopup>() {
        @Override
        public void onShow(BaseMenuPopup popup) {
            if (mVideoProxy != null && isLandScape()) {
                mVideoProxy.hideController();
            }
            if (popup != null && popup.needPauseVideo()) {
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }

            if (popup instanceof PortraitSettingPopup) {
                for (MenuView view : mMenu.getViews()) {
                    if (view.getMenuItem().getId() == 0) {
                        view.mIcon.setSelected(true);
                    }
                }
            }
        }

        @Override
        public void onHide(BaseMenuPopup popup) {
            if (popup != null && popup.needPauseVideo()) {
                if (mPlayer != null) {
                    hideController();
                    mPlayer.start();
                }
            }

            if (popup instanceof PortraitSettingPopup) {
                for (MenuView view : mMenu.getViews()) {
                    if (view.getMenuItem().getId() == 0) {
                        view.mIcon.setSelected(false);
                    }
                }
            }
        }
    };

    /**
     * Every touch restarts the auto-dismiss timer before normal dispatch, so the controller stays
     * up while the user keeps interacting.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetAutoDismiss();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Drags are dropped after completion, while locked, while an alert dialog shows, or during a
     * long press. Region 2 drags reach the gesture presenter only when isSeekGestureEnable is
     * true, and they also hide a visible controller. Drags in any other region are always
     * forwarded.
     */
    @Override
    public void onTouchMove(int region, float deltaX, float deltaY) {
        if (mPlayCompleted || mIsScreenLocked || mVideoProxy.isShowAlertDlgView()   //播放完成后屏蔽手势，暂停态下不屏蔽
                || (mIsLongPress)) {  //在手势监听中屏蔽
            return;
        }

        // Remembered so onCompletion can tell that a drag is still in progress.
        mSeekingRegion = region;
        if (region == 2) {
            if (isSeekGestureEnable()) {
                if (mGesturePresenter != null) {
                    mGesturePresenter.onTouchMove(region, deltaX, deltaY);
                }
                if (mIsShowing) {
                    hideController();
                }
            }
        } else {
            if (mGesturePresenter != null) {
                mGesturePresenter.onTouchMove(region, deltaX, deltaY);
            }
        }
    }

    @Override
    public void onTouchUp(int region) {
        // Cleared before forwarding, so the drag counts as finished even when no presenter
        // receives the event.
        mSeekingRegion = -1;
        if (region == 2) {
            if (isSeekGestureEnable() && mGesturePresenter != null) {
                mGesturePresenter.onTouchUp(region);
            }
        } else {
            if (mGesturePresenter != null) {
                mGesturePresenter.onTouchUp(region);
            }
        }
    }

    /**
     * Ignored while an alert dialog shows. A region 2 tap toggles the controller, unless there is
     * no player, the video is loading or an ad is playing. Taps in other regions go to the gesture
     * presenter.
     */
    @Override
    public void onTap(int region) {
        if (mVideoProxy.isShowAlertDlgView()) {
            return;
        }

        if (region == 2) {
            if (mPlayer == null || mIsVideoLoading || mPlayer.isAdsPlaying()) {
                return;
            }
            toggleMe();
        } else if (mGesturePresenter != null) {
            mGesturePresenter.onTap(region);
        }
    }

    /**
     * Toggles pause through the media controller, passing 2, unless the screen is locked, no
     * player is attached or an alert dialog shows.
     */
    @Override
    public void onDoubleTap(int region) {
        if (mPlayer != null && !mIsScreenLocked && !mVideoProxy.isShowAlertDlgView()) {
            mMediaController.togglePause(2);
        }
    }

    /**
     * On press, the pulsing speed icon appears when the current ratio is not already 2.0;
     * otherwise only the toast appears. The phone then vibrates and the ratio switches to 2.0. On
     * release both views hide and the ratio goes to 1.0. For example, a press at 1.5x shows the
     * icon and plays at 2x, and the release plays at 1x, not 1.5x.
     */
    @Override
    public void onLongPress(boolean isRelease) {
        //暂停、锁屏、广告等状态屏蔽监听
        if (!isCanUseLongPress()) {
            return;
        }

        if (isRelease) {
            mIsLongPress = false;
            setSpeedVisibility(false, false);
            setPlayRatio(isRelease);
        } else {
            mIsLongPress = true;
            if (mPlayer != null && mPlayer.getCurrentRatio() != 2.0F) {
                setSpeedVisibility(true, false);
            } else {
                setSpeedVisibility(false, true);
            }
            setVibrator();
            setPlayRatio(isRelease);
        }
    }

    /**
     * Only acts while playing and unlocked. For type 1 without force-full-screen, it exits the
     * player and reports an orientation change; type 1 with force-full-screen on turns that
     * setting off. Any other type turns force-full-screen on.
     */
    @Override
    public void onScale(int type) {
        if (mVideoProxy == null || mPlayer == null || !mPlayer.isPlaying() || mIsScreenLocked) {
            return;
        }
        if (type == 1) {
            if (!SingletonManager.get(PlayerSettings.class).isForceFullScreen()) {
                if (mVideoProxy != null) {
                    mVideoProxy.exitPlayer();
                }
                PlayReport.reportChangeOrientation(PlayReport.getPlayId(),
                        "3",
                        "1",
                        GlobalValueUtil.getStringValue("video_type"),
                        GlobalValueUtil.getStringValue("play_position"));
            } else {
                configScreenLayout(false);
            }
        } else {
            configScreenLayout(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The animation is chosen from the current lock flag before the flag is flipped.
        // animateForLocker therefore runs while mIsScreenLocked still holds the old value.
        if (v == mScreenLocker) {
            if (mIsScreenLocked) {
                enterUnlockScreen();
                Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                        "Screen_lock", "false");
            } else {
                enterLockScreen();
                Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                        "Screen_lock", "true");
            }
            mIsScreenLocked = !mIsScreenLocked;
        } else if (v == mScreenShot) {
            // The flag is set before hiding so the system UI change caused by the screenshot
            // screen does not bring the controller back.
            mIsShotPhoto = true;
            hideController();
            nativeScreenShot();
            Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                    "Screenshot", null);
        } else if (v == mBackView) {
            PlayReport.reportChangeOrientation(PlayReport.getPlayId(),
                    "1",
                    "1",
                    GlobalValueUtil.getStringValue("video_type"),
                    GlobalValueUtil.getStringValue("play_position"));
            if (mVideoProxy != null) {
                mVideoProxy.exitPlayer();
            }
        } else if (v == vSetting) {
            // A fresh settings popup is built on each click, with items 0 and 1 hidden. It is kept
            // in mSettingsPopup so that hidePopupWindow and isCanShowBottomMessageView can see
            // whether it is showing.
            mSettingsPopup = new SettingsPopup(null, mActivity, mVideoProxy, false);
            mSettingsPopup.hideItem(0);
            mSettingsPopup.hideItem(1);
            mSettingsPopup.setShowHideListener(mMenuShowHideListener);
            mSettingsPopup.show(mAnchor);
            mSettingsPopup.disableTopIcon();
            hideController();
            Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                    "Setting", null);
            PlayReport.reportPlaySet(PlayReport.getPlayId(), GlobalValueUtil.getStringValue(
                    "video_type"));
        } else if (v == mTvSpeed) {
            SpeedStatisticsUtil.reportOnlineEvent(getContext(), "online_video",
                    mVideoId, "speed_enterance");
            // A new speed popup is built for each click. A chosen speed updates the fullscreen
            // label from its index and passes both ratio and index to the proxy.
            mSpeedPlayPopup = new SpeedPlayPopup(getContext(), mPlayer);
            mSpeedPlayPopup.setChangeSpeedListener(new FullScreenSpeedLayout.ChangeSpeedListener() {
                @Override
                public void onSpeedChange(float ratio, int ratioIndex) {
                    mTvSpeed.setText(SpeedRateUtil.getFullscreenRatio(ratioIndex));
                    if (mVideoProxy != null) {
                        mVideoProxy.setPlayRatio(ratio, ratioIndex);
                    }
                }
            });
            mSpeedPlayPopup.show(mAnchor);
            hideController();
        } else if (v == mIvLittleFlow) {
            // The little-flow click goes to the resolution view when one exists; the controller
            // hides either way.
            if (mSelectResolutionView != null) {
                mSelectResolutionView.useLittleFlow();
            }
            hideController();
        } else if (v == mSelectResolutionView) {
            mSelectResolutionView.onClick();
        } else if (v == mBottomMsgView) {
            // Clicking the bottom message dismisses it.
            showBottomMessage(false, null, 0);
        } else if (v == vVideoType) {
            // The episode list opens only if addSeriesEpListPopupView created it, which needs a
            // data source that allows selecting episodes. The current data source is pushed into
            // it before each show.
            if (mSeriesEpListPopup != null) {
                showSeriesEpTitle();
                mSeriesEpListPopup.setDataSource(mDataSource);
                mSeriesEpListPopup.show();
                PlayReport.reportChooseEpisode(PlayReport.getPlayId(), GlobalValueUtil.getStringValue(
                        "video_type"), "2");
                hideController();
            }
        }
    }

    /**
     * Runs only on devices with a navigation bar. The XOR isolates flags that changed since the
     * last call. Example: the last value is LOW_PROFILE|FULLSCREEN|HIDE_NAVIGATION and the new one
     * is 0. LOW_PROFILE was cleared, so immersive mode is reapplied and the controller shows.
     * Popups stay open because other flags changed too. If LOW_PROFILE alone flips off, diff XOR
     * LOW_PROFILE is 0 and the popups are closed.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (!NavigationUtils.haveNavigation(mActivity)) {
            return;
        }

        int diff = mLastSystemUiVisibility ^ visibility;
        mLastSystemUiVisibility = visibility;

        if ((diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                layoutControllerViews(true);
                if (visibility != SYSTEM_STATE_BAR_SHOW_FLAG && !mIsShotPhoto) {
                    showController();
                }

                if ((diff ^ View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                    hidePopupWindow();
                }
            }
        }

        mIsShotPhoto = false;
    }

    /**
     * 控制器的显示
     */
    @Override
    public void showController() {
        super.showController();
        LogUtils.d(TAG, "showController: ");
        if (mIsShowing || mPlayer == null || mPlayer.isAdsPlaying()) {
            return;
        }

        if (mVideoProxy.isShowAlertDlgView()) {
            return;
        }

        if (!mIsScreenLocked) {
            layoutControllerViews(true);
        }
        // Set before the state change, so a nested hide triggered during layout sees the
        // controller as showing.
        mIsShowing = true;

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        if (!mPlayer.canChangePlayRatio()) {
            if (mTvSpeed.getVisibility() != View.GONE) {
                mTvSpeed.setVisibility(View.GONE);
            }

        } else if (mTvSpeed.getVisibility() != View.VISIBLE) {
            mTvSpeed.setVisibility(View.VISIBLE);

        }

        mIvAirplay.setVisibility(View.GONE);
        // The overridden clearAutoDismiss also removes mGoneRunner, so a hide scheduled earlier
        // cannot make the view gone after it reappears.
        clearAutoDismiss();
        // The secondary progress bar stays hidden while the full controller is up; hideController
        // brings it back after a delay.
        mMediaController.removeCallbacks(showSecondProgressBarRun);
        mMediaController.setSecondProgressBarVisible(false);
        mIvCpIcon.setVisibility(View.GONE);

        // The resolution panel is refreshed from the current URI each time the controller appears.
        if (mSelectResolutionView != null && mOnlineUri != null) {
            mSelectResolutionView.updatePanel(mOnlineUri);
        }

        if (mIsScreenLocked) {
            moveToState(STATE_LOCK_SCREEN);
            resetAutoDismiss();
        } else if (mIsVideoLoading) {
            moveToState(STATE_LOADING);
        } else if (isAirkanPlaying()) {
            moveToState(STATE_MILINK);
            resetAutoDismiss();
        } else {
            moveToState(STATE_FULL);
            resetAutoDismiss();
        }

        if (mPlayer != null) {
            updatePlayButtonState(!mPlayer.isPlaying());
        }

        refreshViews();
        updateBottomLayout();
        bringToFront();
        requestLayout();
        invalidate();
        // Any bottom message is cleared whenever the controller appears.
        showBottomMessage(false, null, 0);
    }

    /**
     * 控制器的隐藏
     */
    @Override
    public void hideController() {
        super.hideController();
        LogUtils.d(TAG, "hideController: ");
        if (!mIsShowing) {
            return;
        }

        // Immersive flags are reapplied without re-laying out the controls.
        layoutControllerViews(false);
        mIsShowing = false;
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mAutoDismiss);
        }

        if (mIsFromToggleMe) {
            animateOut();
        } else {
            viewHide();
        }

        if (!isAirkanPlaying()) {
            mMediaController.postDelayed(showSecondProgressBarRun, 450);
        }

        if (mIsCanShowResult) {
            showResolutionChanged();
            mIsCanShowResult = false;
        }
    }

    /**
     * Refreshes the resolution panel, the episode button, which shows only when the data source
     * allows selecting episodes, and the next button. The screenshot button hides while a wifi
     * display is connected. The speed label is rebuilt from the player's current ratio through its
     * fullscreen index.
     */
    @Override
    protected void refreshViews() {
        super.refreshViews();

        if (mSelectResolutionView != null) {
            mSelectResolutionView.refreshSelectPanel(isAirkanPlaying());
        }

        if (mDataSource != null && mDataSource.canSelectCi()) {
            vVideoType.setVisibility(VISIBLE);
        } else {
            vVideoType.setVisibility(GONE);
        }

        showNextView();

        if (DisplayInformationFetcher.isWifiDisplayConnected(getContext())) {
            mScreenShot.setVisibility(View.GONE);
        }

        //横屏倍数
        if (mTvSpeed != null && mPlayer != null) {
            mTvSpeed.setText(SpeedRateUtil.getFullscreenRatio(SpeedRateUtil.getFullscreenRatioIndex(mPlayer.getCurrentRatio())));
        }
    }

    /**
     * Marks playback complete, so drags are ignored until the next onPrepared, and hides the speed
     * icon and toast.
     */
    @Override
    public void onCompletion(IVideoView videoView) {
        super.onCompletion(videoView);

        if (mSeekingRegion != -1 && mGesturePresenter != null) {
            mSeekingRegion = -1;
            mGesturePresenter.onTouchUp(mSeekingRegion);
        }
        mPlayCompleted = true;
        setSpeedVisibility(false, false);
    }

    /**
     * A newly prepared video clears the completion and loading flags, hides the controller and
     * resets the duration snapshot to 0.
     */
    @Override
    public void onPrepared(IVideoView videoView) {
        super.onPrepared(videoView);
        mPlayCompleted = false;

        mIsVideoLoading = false;
        hideController();
        if (mMediaController != null) {
            mMediaController.setDurationSnapshot(0);
        }
    }

    /**
     * 开始缓冲
     */
    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        // When buffering starts and the controller is hidden, it is shown, provided there is no
        // player yet or the player reports it can buffer. Its auto-dismiss is then cancelled so it
        // stays visible during the load.
        super.onVideoLoadingStart(videoView);
        if (mIsShowing) {
            return;
        }

        if (mPlayer == null || mPlayer.canBuffering()) {
            showController();
            if (mUiHandler != null) {
                mUiHandler.removeCallbacks(mAutoDismiss);
            }
        }
    }

    /**
     * 剧集开始加载
     */
    @Override
    public void onEpLoadingStart() {
        // If already showing, the screenshot, locker and bottom area are hidden so only the rest
        // stays during episode loading; otherwise the controller is shown. Either way auto-dismiss
        // is cancelled.
        super.onEpLoadingStart();
        if (mIsShowing) {
            // 隐藏不显示内容
            mScreenShot.setVisibility(View.GONE);
            mScreenLocker.setVisibility(View.GONE);
            mAboveControllerView.setVisibility(View.GONE);
        } else {
            showController();
        }

        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mAutoDismiss);
        }
    }

    /**
     * Also cancels the pending gone runner, so clearing auto-dismiss stops both the timed hide and
     * the later step that makes views gone.
     */
    @Override
    protected void clearAutoDismiss() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mGoneRunner);
        }
        super.clearAutoDismiss();
    }

    /**
     * 绑定activity和控制器锚视图，传入方向更新控制对象
     * @param activity           activity
     * @param anchor             控制器锚视图
     * @param orientationUpdater 方向更新控制对象
     */
    public void attachActivity(Activity activity, ControllerView anchor, OrientationUpdater orientationUpdater) {
        // Saves the decor view's current system UI flags in mVisibility so disActive can restore
        // them later. active, disActive and the layout methods return early or fail without
        // mActivity, so this must run first. The gesture presenter is set up here and again in
        // attachMediaPlayer.
        mActivity = activity;
        mAnchor = anchor;

        if (mSelectResolutionView != null) {
            mSelectResolutionView.setAnchor(mAnchor);
        }

        this.mOrientationUpdater = orientationUpdater;

        mMediaController.setGestureSeekAnchor(mAnchor);
        mVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        initGesturePresenter();
    }

    /**
     * 绑定视频播放器代理对象
     * @param videoProxy 视频播放器代理对象
     */
    public void attachVideoProxy(VideoProxy videoProxy) {
        // Several handlers, including onTouchMove, onTap, showController and configScreenLayout,
        // call the proxy without a null check, so it must be attached before touches or show
        // requests arrive.
        mVideoProxy = videoProxy;
        mMediaController.attachVideoProxy(mVideoProxy);
        mTopBar.attachVideoProxy(mVideoProxy);
    }

    /**
     * 绑定媒体播放器对象
     * @param playerControl 媒体播放器对象
     */
    public void attachMediaPlayer(MediaPlayerControl playerControl) {
        // A null player is ignored. Otherwise it builds the resolution view from mOnlineUri and
        // the episode popup from mDataSource, so setDataSource should already have run. Finally it
        // reapplies the stored force-full-screen setting.
        if (playerControl == null) {
            return;
        }

        mPlayer = playerControl;
        mMediaController.attachPlayer(mPlayer);
        if (mPlayer != null && mPlayer.canChangePlayRatio() && mIsShortVideoType == 0) {
            mTvSpeed.setText(getContext().getResources().getText(R.string.vp_player_speed));
        }
        mTopBar.updateStatus(mVideoId, "", false, false);
        addSelectResolutionView();
        addSeriesEpListPopupView();

        initGesturePresenter();
        updateScreenSize();
    }

    /**
     * When the overlay is gone, a show followed by a hide leaves the root view visible with its
     * controls hidden, provided showController does not return early because there is no player,
     * an ad is playing or an alert shows.
     */
    public void setVisibilityMonitor() {
        if (mMediaController != null) {
            mMediaController.setDurationSnapshot(0);
        }

        if (getVisibility() == View.GONE) {
            showController();

            hideController();
        }
    }

    /**
     * The data source must be non-null; its online URI is cached for the resolution panel.
     */
    public void setDataSource(InlineDataSource dataSource) {
        mDataSource = dataSource;
        mOnlineUri = mDataSource.getOnlineUri();
    }

    /**
     * 如果有导航条，隐藏事件监听
     */
    public void active() {
        // Only with a navigation bar: it starts listening for system UI changes and, if the
        // controller is hidden, reapplies immersive flags.
        if (!NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        setOnSystemUiVisibilityChangeListener(this);

        if (!mIsShowing) {
            layoutControllerViews(false);
        }
    }

    /**
     * 非激活状态下解除控制器的监听、显示等
     */
    public void disActive() {
        // Only with a navigation bar: it stops listening. If attachActivity saved flags, it clears
        // the no-limits window flag, restores those flags and zeroes the decor padding.
        if (!NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        setOnSystemUiVisibilityChangeListener(null);
        if (mVisibility != -1 && mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mActivity.getWindow().getDecorView().setSystemUiVisibility(mVisibility);
            mActivity.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 根据控制器显示状态来控制显示不同的视图
     * @param isShowing 控制器是否显示
     */
    public void layoutControllerViews(boolean isShowing) {
        // Always reapplies immersive flags. When showing, portrait orientation or a tablet gets
        // the portrait layout, and everything else the landscape layout chosen by rotation.
        if (mActivity == null) {
            return;
        }
        configNavigation();

        if (isShowing) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || NavigationUtils.isTabletDevice(mActivity)) {
                layoutPortraitViews();
            } else {
                layoutLandViews();
            }
        }

    }

    /**
     * 处理流量播放视图显示
     */
    public void showOrHideLittleFlow() {
        if (mIvLittleFlow == null) {
            return;
        }
        if (MobilePlayController.isUseMobile(getContext())) {
            mIvLittleFlow.setVisibility(View.GONE);
        } else {
            mIvLittleFlow.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏PopupWindow弹框
     */
    public void hidePopupWindow() {
        // Closes whichever popups are open. The settings popup reference is also dropped, since
        // onClick builds a new one each time.
        if (mSelectResolutionView != null && mSelectResolutionView.isPopupShowing()) {
            mSelectResolutionView.hidePopup();
        }

        if (mSpeedPlayPopup != null && mSpeedPlayPopup.isShowing()) {
            mSpeedPlayPopup.dismiss();
        }

        if (mSeriesEpListPopup != null && mSeriesEpListPopup.isShowing()) {
            mSeriesEpListPopup.dismiss();
        }
        if (mSettingsPopup != null && mSettingsPopup.isShowing()) {
            mSettingsPopup.dismiss();
            mSettingsPopup = null;
        }
    }

    /**
     * 显示广告下顶部返回和隐藏其他视图
     */
    public void showBackView() {
        // During an ad, the overlay and its back button become visible while the locker,
        // screenshot, top bar and bottom area are hidden. Outside ads nothing changes.
        if (mPlayer != null && mPlayer.isAdsPlaying()) {
            setVisibility(VISIBLE);
            mBackView.setVisibility(View.VISIBLE);
            setViewVisibility(View.GONE);
        }
    }

    /**
     * 隐藏广告下顶部返回
     */
    public void hideBackView() {
        if (mBackView != null) {
            mBackView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏缓冲进度条
     */
    public void hideSecondProgressBar() {
        if (mMediaController != null) {
            mMediaController.removeCallbacks(showSecondProgressBarRun);
            mMediaController.setSecondProgressBarVisible(false);
        }
    }

    /**
     * 隐藏锁屏图标
     */
    public void hideScreenLocker() {
        if (mScreenLocker != null) {
            mScreenLocker.setVisibility(View.GONE);
        }
    }

    /**
     * 重置锁屏视图
     */
    public void resetScreenLocker() {
        // Hides the locker and shifts it horizontally by the locker margin.
        mScreenLocker.setVisibility(View.GONE);
        mScreenLocker.setTranslationX(mLockerMarginLeft);
    }

    /**
     * Returns true only when it closed an open resolution popup, telling the caller the back press
     * was consumed.
     */
    public boolean onBackDown() {
        if (mSelectResolutionView != null && mSelectResolutionView.isPopupShowing()) {
            mSelectResolutionView.hidePopup();
            return true;
        }
        return false;
    }

    /**
     * for full screen system ui visibility flag
     */
    public void configNavigationOnResume() {
        // Immersive flags are reapplied 200 ms after resume, and only when the UI handler exists.
        if (mUiHandler != null) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    configNavigation();
                }
            }, 200);
        }
    }

    /**
     * Posted by hideController with a 450 ms delay and cancelled by any show or lock change before
     * it runs.
     */
    private Runnable showSecondProgressBarRun = new Runnable() {
        @Override
        public void run() {
            if (mMediaController != null) {
                mMediaController.removeCallbacks(showSecondProgressBarRun);
                mMediaController.setSecondProgressBarVisible(true);
            }
        }
    };

    /**
     * Touches only the locker, screenshot, top bar and bottom area; the media controller and back
     * button keep their own visibility.
     */
    private void setViewVisibility(int visibility) {
        mScreenLocker.setVisibility(visibility);
        mScreenShot.setVisibility(visibility);
        mTopBar.setVisibility(visibility);
        mAboveControllerView.setVisibility(visibility);
    }

    /**
     * 导航键相关配置
     */
    private void configNavigation() {
        // Lets the window draw under the system bars and hides both bars in sticky immersive mode,
        // with LOW_PROFILE set so onSystemUiVisibilityChange can tell when the user brings the
        // bars back.
        if (mActivity == null) {
            return;
        }
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mActivity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reapplies the stored force-full-screen choice to the proxy.
     */
    private void updateScreenSize() {
        if (SingletonManager.get(PlayerSettings.class).isForceFullScreen()) {
            configScreenLayout(true);
        } else {
            configScreenLayout(false);
        }
    }

    /**
     * 隐藏控制器视图
     */
    private Runnable mGoneRunner = new Runnable() {
        // During an ad only the four control groups are hidden, which keeps the back button
        // usable. Otherwise the whole overlay goes.
        @Override
        public void run() {
            if ((mPlayer != null && mPlayer.isAdsPlaying())) {
                setViewVisibility(View.GONE);
            } else {
                setVisibility(View.GONE);
            }
        }
    };


    /**
     * Stores the choice in the shared PlayerSettings singleton and passes it to the proxy, so it
     * outlives this controller. mVideoProxy must be attached.
     */
    private void configScreenLayout(boolean isForceFullScreen) {
        if (isForceFullScreen) {
            SingletonManager.get(PlayerSettings.class).setForceFullScreen(true);
            mVideoProxy.setForceFullScreen(true);
            updateBottomLayout();
        } else {
            SingletonManager.get(PlayerSettings.class).setForceFullScreen(false);
            mVideoProxy.setForceFullScreen(false);
            updateBottomLayout();
        }
    }

    /**
     * Does nothing until the resolution view exists; otherwise it only replaces the view's end
     * padding with the dp_12_33 dimension.
     */
    private void updateBottomLayout() {
        if (mSelectResolutionView == null) {
            return;
        }
        Resources resources = getContext().getResources();
        int l = resources.getDimensionPixelOffset(R.dimen.dp_12_33);

        mSelectResolutionView.setPadding(mSelectResolutionView.getPaddingLeft(),
                mSelectResolutionView.getPaddingTop(),
                l,
                mSelectResolutionView.getPaddingBottom());
    }

    /**
     * 点击视频区域切换控制器的显示与隐藏
     */
    private void toggleMe() {
        // Both show and hide run synchronously, so the flag affects only the calls made inside
        // this method and is false again afterwards.
        mIsFromToggleMe = true;
        if (mIsShowing) {
            hideController();
        } else {
            showController();
        }
        mIsFromToggleMe = false;
    }

    /**
     * 控制器渐显
     */
    private void animateIn() {
        mAnimators.add(AnimatorFactory.animateAlphaIn(mTopBar));
        mAnimators.add(AnimatorFactory.animateAlphaIn(mAboveControllerView));
        mAnimators.add(AnimatorFactory.animateAlphaIn(mScreenLocker));
    }

    /**
     * 控制器渐隐
     */
    private void animateOut() {
        // When locked, only the locker fades, since the other controls are already hidden. Any
        // pending gone runner is cancelled.
        if (mIsScreenLocked) {
            mAnimators.add(AnimatorFactory.animateAlphaOut(mScreenLocker));
        } else {
            if (mTopBar.getVisibility() != View.GONE) {
                mAnimators.add(AnimatorFactory.animateAlphaOut(mTopBar));
            }
            mAnimators.add(AnimatorFactory.animateAlphaOut(mAboveControllerView));
            mAnimators.add(AnimatorFactory.animateAlphaOut(mScreenLocker));
        }

        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mGoneRunner);
        }
    }

    /**
     * 控制器隐藏
     */
    private void viewHide() {
        // Pending animations are finished first. When unlocked, the top bar and bottom area become
        // GONE while the locker and screenshot become INVISIBLE and keep their space. When locked,
        // only the locker hides and the gone runner is cancelled.
        clearAnimations();
        if (!mIsScreenLocked) {
            if (mTopBar.getVisibility() != View.GONE) {
                mTopBar.setVisibility(View.GONE);
            }
            if (mAboveControllerView.getVisibility() == View.VISIBLE) {
                mAboveControllerView.setVisibility(View.GONE);
            }
            if (mScreenLocker.getVisibility() == View.VISIBLE) {
                mScreenLocker.setVisibility(View.INVISIBLE);
            }
            if (mScreenShot.getVisibility() == View.VISIBLE) {
                mScreenShot.setVisibility(View.INVISIBLE);
            }
        } else {
            mScreenLocker.setVisibility(View.INVISIBLE);
            if (mUiHandler != null) {
                mUiHandler.removeCallbacks(mGoneRunner);
            }
        }
    }

    /**
     * 结束并清空动画集合
     */
    private void clearAnimations() {
        // end moves each animator to its final values instead of leaving views halfway.
        for (Animator animator : mAnimators) {
            animator.end();
        }

        mAnimators.clear();
    }


    /*-------------------------倍速改造------------------------------*/

    /**
     * 是否可以使用长按
     */
    private boolean isCanUseLongPress() {
        // Long press is allowed only when the media controller is not paused, no ad is playing and
        // the screen is unlocked. A missing media controller or player counts as allowed.
        return (mMediaController == null || !mMediaController.mVideoPause) // PAUSE不能长按
                && (mPlayer == null || !mPlayer.isAdsPlaying())          // 广告不能长按
                && !mIsScreenLocked;                                      // 锁屏不能长按
    }


    /**
     * 设置倍速可见性
     *
     * @param isSpeedVisible 整个图标可见性
     * @param isToastVisible toast可见性
     */
    private void setSpeedVisibility(boolean isSpeedVisible, boolean isToastVisible) {
        // A speed icon that is shown also plays its pulse animation; hiding it cancels the
        // animation. The animator is kept until a hide cancels it, then built anew.
        mLlSpeedView.setVisibility(isSpeedVisible ? VISIBLE : GONE);
        mSpeedToastView.setVisibility(isToastVisible ? VISIBLE : GONE);
        if (mLongpressAnimator == null) {
            mLongpressAnimator = AnimatorFactory.animatorLongpressSpeedView(mIvSpeedIcon);
        }

        if (isSpeedVisible) {
            mLongpressAnimator.start();
        } else {
            mLongpressAnimator.cancel();
            mLongpressAnimator = null;
        }
    }

    /**
     * 进行倍速播放
     *
     * @param isRelease 是否松开长按
     */
    private void setPlayRatio(boolean isRelease) {
        if (mVideoProxy != null) {
            // Release plays at 1.0 and press at 2.0; -1 is passed as the ratio index.
            mVideoProxy.setPlayRatio(isRelease ? 1.0F : 2.0F, -1);
        }
    }

    /**
     * 震动
     */
    @SuppressLint("MissingPermission")
    private void setVibrator() {
        if (mActivity != null) {
            // A single 100 ms vibration, skipped when there is no activity or no vibrator service.
            Vibrator vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null) {
                vib.vibrate(100);
            }
        }
    }

    /*------------------控制器的各Layout设置---------------------*/

    /**
     * 竖屏视图展示
     */
    private void layoutPortraitViews() {
        // The top bar gets the display cutout padding plus the locker margin plus dp_2 on each
        // side; the media controller gets the cutout padding only. The locker and screenshot get
        // their current layout params back.
        int l = mLockerMarginLeft + getContext().getResources()
                .getDimensionPixelOffset(R.dimen.dp_2);
        mMediaController.setPadding(mMediaController.getDisplayCutPadding(mActivity, true),
                mMediaController.getPaddingTop(),
                mMediaController.getDisplayCutPadding(mActivity, false),
                mMediaController.getPaddingBottom());

        mTopBar.setPadding(mTopBar.getDisPlayCutPadding(mActivity, true) + l,
                mTopBar.getPaddingTop(),
                mTopBar.getDisPlayCutPadding(mActivity, false) + l,
                mTopBar.getPaddingBottom());

        RelativeLayout.LayoutParams layoutParams;
        if (DeviceUtils.isLayoutLTR(mActivity)) {
            layoutParams = (RelativeLayout.LayoutParams) mScreenLocker.getLayoutParams();
            mScreenLocker.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mScreenShot.getLayoutParams();
            mScreenShot.setLayoutParams(layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) mScreenLocker.getLayoutParams();
            mScreenLocker.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mScreenShot.getLayoutParams();
            mScreenShot.setLayoutParams(layoutParams);
        }
    }

    /**
     * 横屏视图展示
     */
    private void layoutLandViews() {
        // When the navigation bar can move, rotation 90 uses the right-side layout and 270 the
        // left-side one; other rotations change nothing. Otherwise the right-side layout is always
        // used.
        if (NavigationUtils.isNavigationBarCanMove()) {
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90) {
                updateUIByNavPositionOnRight(false);
            } else if (rotation == Surface.ROTATION_270) {
                updateUIByNavPositionOnLeft();
            }
        } else {
            boolean isRotation270 = mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270;
            updateUIByNavPositionOnRight(isRotation270);
        }
    }

    /**
     * 导航条显示在左侧情况下顶部控制器的适配
     */
    private void updateUIByNavPositionOnLeft() {
        try {
            LogUtils.d(TAG, "NavPositionOnLeft");
            // With the navigation bar on the left, the start side gets the navigation padding and
            // the end side the status bar padding. The bottom area takes its top and bottom
            // padding from the media controller.
            mTopBar.setPadding(mTopBar.getDisPlayCutPadding(mActivity, true) + mPaddingNavigation,
                    mTopBar.getPaddingTop(),
                    mTopBar.getDisPlayCutPadding(mActivity, false) + mPaddingStatusBar,
                    mTopBar.getPaddingBottom());

            mAboveControllerView.setPadding(
                    mMediaController.getDisplayCutPadding(mActivity, true) + mPaddingNavigation,
                    mMediaController.getPaddingTop(),
                    mMediaController.getDisplayCutPadding(mActivity, false) + mPaddingStatusBar,
                    mMediaController.getPaddingBottom());

            updateScreenShotAndScreenLockerMargin();

        } catch (Exception e) {
            // Any layout failure is only logged, leaving the previous paddings in place.
            LogUtils.e(TAG, e.toString());
        }

    }

    /**
     * 改变截屏图标与锁屏图标的显示
     */
    private void updateScreenShotAndScreenLockerMargin() {
        // Example: a locker margin of 30 and status bar height of 80 on a notch screen using short
        // edges give 110. A margin value of 20 becomes 130 with notch support enabled, otherwise
        // it stays 20. In left-to-right layouts the locker gets that start margin and the
        // screenshot that end margin; right-to-left swaps them.
        int screenLockerMargin = mLockerMarginLeft;

        int statusBarHeight = DeviceUtils.getInstance().getStatusBarHeight(mActivity);
        if (DeviceUtils.isNotchScreen() && DeviceUtils.isDisplayShortEdges(mActivity.getWindow())) {
            screenLockerMargin += statusBarHeight;
        }
        int margin = mMarginValue;
        if (SingletonManager.get(PlayerSettings.class).isNotchEnable()) {
            margin = margin + screenLockerMargin;
        }

        RelativeLayout.LayoutParams layoutParams;
        if (DeviceUtils.isLayoutLTR(mActivity)) {
            layoutParams = (RelativeLayout.LayoutParams) mScreenLocker.getLayoutParams();
            layoutParams.setMargins(margin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            mScreenLocker.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mScreenShot.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    margin,
                    layoutParams.bottomMargin);
            mScreenShot.setLayoutParams(layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) mScreenLocker.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    margin,
                    layoutParams.bottomMargin);
            mScreenLocker.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mScreenShot.getLayoutParams();
            layoutParams.setMargins(margin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            mScreenShot.setLayoutParams(layoutParams);
        }
    }

    /**
     * 导航条显示在右侧情况下顶部控制器的适配
     */
    private void updateUIByNavPositionOnRight(boolean isRotationReserve) {
        try {
            LogUtils.d(TAG, "NavPositionOnRight");
            // With the navigation bar on the right, the start side gets the status bar padding and
            // the end side the navigation padding, mirroring the left-side layout.
            mTopBar.setPadding(mTopBar.getDisPlayCutPadding(mActivity, true) + mPaddingStatusBar,
                    mTopBar.getPaddingTop(),
                    mTopBar.getDisPlayCutPadding(mActivity, false) + mPaddingNavigation,
                    mTopBar.getPaddingBottom());
            mAboveControllerView.setPadding(
                    mMediaController.getDisplayCutPadding(mActivity, true) + mPaddingStatusBar,
                    mMediaController.getPaddingTop(),
                    mMediaController.getDisplayCutPadding(mActivity, false) + mPaddingNavigation,
                    mMediaController.getPaddingBottom());

            updateScreenShotAndScreenLockerMargin();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

    }

    /**
     * 移动视图到某种可配置状态
     * @param state 状态
     */
    private void moveToState(int state) {
        // Pending animations are finished first so the new state starts from final values. Locked
        // shows only the locker and the secondary progress bar. MILINK shows the top bar and
        // bottom area. Full also shows the locker and, when allowed, the screenshot. Loading hides
        // all four.
        clearAnimations();
        LogUtils.d(TAG, "moveToState : " + state);
        switch (state) {
        case STATE_LOCK_SCREEN:
            mTopBar.setVisibility(View.GONE);
            mAboveControllerView.setVisibility(View.GONE);
            mScreenShot.setVisibility(View.GONE);
            if (mIsFromToggleMe) {
                mAnimators.add(AnimatorFactory.animateAlphaIn(mScreenLocker));
            } else {
                mScreenLocker.setVisibility(View.VISIBLE);
            }

            mMediaController.removeCallbacks(showSecondProgressBarRun);
            mMediaController.setSecondProgressBarVisible(true);
            break;
        case STATE_MILINK:
            mScreenLocker.setVisibility(View.GONE);
            mScreenShot.setVisibility(View.GONE);

            if (mIsFromToggleMe) {
                mAnimators.add(AnimatorFactory.animateAlphaIn(mTopBar));
                mAnimators.add(AnimatorFactory.animateAlphaIn(mAboveControllerView));
            } else {
                mAboveControllerView.setVisibility(View.VISIBLE);
                mTopBar.setVisibility(View.VISIBLE);
            }
            break;
        case STATE_FULL:
            if (mIsFromToggleMe) {
                animateIn();
            } else {
                mAboveControllerView.setVisibility(View.VISIBLE);
                mTopBar.setVisibility(View.VISIBLE);
                mScreenLocker.setVisibility(View.VISIBLE);
                if (needShowScreenShot()) {
                    mScreenShot.setVisibility(View.VISIBLE);
                }
            }
            break;
        case STATE_LOADING:
            mScreenLocker.setVisibility(View.GONE);
            mScreenShot.setVisibility(View.GONE);
            mAboveControllerView.setVisibility(View.GONE);
            mTopBar.setVisibility(View.GONE);
            break;
        case STATE_IDLE:
            viewHide();
            break;
        default:
            break;
        }
    }

    /**
     * 清晰度修改后Toast提示
     * @param resolution 清晰度
     */
    public void showResolutionChanged(int... resolution) {
        // The first argument, if any, replaces mTargetResolution. A call with 2 shows the
        // high-quality text; a call with no argument after the listener stored 3 shows the super
        // text. The text is parsed as HTML and shown for 1000 ms. The first argument passed to
        // showBottomMessage is false while the settings or episode popup is open.
        String resolutionText = "";
        if (resolution != null && resolution.length > 0) {
            mTargetResolution = resolution[0];
        }

        switch (mTargetResolution) {
        case 0:
            resolutionText = getContext().getString(R.string.vp_change_resolution_low_successfully);
            break;
        case 1:
            resolutionText = MobilePlayController.isUseMobile(getContext()) ?
                    getContext().getString(R.string.vp_change_resolution_standard_successfully_new) :
                    getContext().getString(R.string.vp_change_resolution_standard_successfully);
            break;
        case 2:
            resolutionText = getContext().getString(R.string.vp_change_resolution_high_successfully);
            break;
        case 3:
            resolutionText = getContext().getString(R.string.vp_change_resolution_super_successfully);
            break;
        case 4:
            resolutionText = getContext().getString(R.string.vp_change_resolution_full_high_successfully);
            break;
        default:
            resolutionText = MobilePlayController.isUseMobile(getContext()) ?
                    getContext().getString(R.string.vp_change_resolution_standard_successfully_new) :
                    getContext().getString(R.string.vp_change_resolution_standard_successfully);
            break;
        }

        SpannableString span = new SpannableString(Html.fromHtml(resolutionText));
        showBottomMessage(isCanShowBottomMessageView(), span, 1000);
    }

    /**
     * Ignores a null URI or a missing resolution view.
     */
    public void updateResolutionPanel(OnlineUri onlineUri) {
        if (mSelectResolutionView != null && onlineUri != null) {
            mSelectResolutionView.updatePanel(onlineUri);
        }
    }

    /**
     * 增加并初始化分辨率选择视图
     * @param onlineUri 在线播放地址
     */
    private void addAndInitSelectResolutionView(OnlineUri onlineUri) {
        // The view lookup and listener are set up only once; later calls just make it visible and
        // reattach play info and anchor. The listener maps codes 0 to 4 to changing-to messages,
        // with unknown codes treated as standard. It shows the message for 5000 ms and stores the
        // code for showResolutionChanged.
        if (mSelectResolutionView == null) {
            mSelectResolutionView = findViewById(R.id.select_source_pannel);
            mResolutionChangedListener = new SelectResolutionView.OnResolutionChangedListener() {
                @Override
                public void onResolutionChange(OnlineEpisodeSource episodeSource) {
                    Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(),
                            "Resolution", "changed: " + episodeSource.getResolution());
                    String resolutionName = "";
                    switch (episodeSource.getResolution()) {
                    case 0:
                        resolutionName = getContext().getString(R.string.vp_changing_resolution_low);
                        break;
                    case 1:
                        resolutionName = MobilePlayController.isUseMobile(getContext()) ?
                                getContext().getString(R.string.vp_changing_resolution_standard_new) :
                                getContext().getString(R.string.vp_changing_resolution_standard);
                        break;
                    case 2:
                        resolutionName = getContext().getString(R.string.vp_changing_resolution_high);
                        break;
                    case 3:
                        resolutionName = getContext().getString(R.string.vp_changing_resolution_super);
                        break;
                    case 4:
                        resolutionName = getContext().getString(R.string.vp_changing_resolution_full_high);
                        break;
                    default:
                        resolutionName = MobilePlayController.isUseMobile(getContext()) ?
                                getContext().getString(R.string.vp_changing_resolution_standard_new) :
                                getContext().getString(R.string.vp_changing_resolution_standard);
                        break;
                    }
                    SpannableString span = new SpannableString(Html.fromHtml(resolutionName));
                    mIsBottomMessageApart = false;
                    showBottomMessage(true, span, 5000);
                    mTargetResolution = episodeSource.getResolution();
                }
            };
            mSelectResolutionView.setResolutionChangedListener(mResolutionChangedListener);
            mSelectResolutionView.setOnClickListener(this);
        }
        mSelectResolutionView.setVisibility(VISIBLE);
        mSelectResolutionView.attachPlayInfo(mVideoProxy, onlineUri);
        mSelectResolutionView.setAnchor(mAnchor);
    }

    /**
     * 增加分辨率选择
     */
    private void addSelectResolutionView() {
        if (mOnlineUri != null) {
            addAndInitSelectResolutionView(mOnlineUri);
        }
    }

    /**
     * 增加剧集视图
     */
    private void addSeriesEpListPopupView() {
        // Built once, and only when the data source allows selecting episodes; it starts invisible
        // and anchored to the controller view.
        if (mSeriesEpListPopup == null && (mDataSource != null && mDataSource.canSelectCi())) {
            mSeriesEpListPopup = new InlineSeriesEpListPopup(getContext(), mDataSource, mVideoProxy);
            mSeriesEpListPopup.setVisibility(View.INVISIBLE);
            mSeriesEpListPopup.setAnchor(mAnchor);
        }
    }

    /**
     * 剧集列表的title赋值
     */
    private void showSeriesEpTitle() {
        if (mSeriesEpListPopup != null) {
            mSeriesEpListPopup.setTitle(getResources().getString(R.string.vp_related_recommendation));
        }
    }

    /**
     * 选集可见性处理
     */
    private void showNextView() {
        // The next button follows the data source; with no data source it stays hidden.
        if (mDataSource != null && mDataSource.canPlayNext()) {
            mMediaController.setNextButtonVisible(true);
        } else {
            mMediaController.setNextButtonVisible(false);
        }
    }

    /**
     * 解除锁屏
     */
    private void enterUnlockScreen() {
        // The locker icon is unselected before the unlock animation; when locking, the animation
        // runs first and the icon is selected after it.
        mScreenLocker.setSelected(false);
        animateForLocker(false);
    }

    /**
     * 进入锁屏
     */
    private void enterLockScreen() {
        animateForLocker(true);
        mScreenLocker.setSelected(true);
    }

    /**
     * Lock slides the top bar out if visible, and the bottom area out if the media controller is
     * visible. It then shows the secondary progress bar and hides the screenshot. Unlock slides
     * the top bar in, and the bottom area only when not loading, and hides the secondary bar. With
     * a navigation bar, immersive flags are reapplied in both cases, with layout only on unlock.
     */
    private void animateForLocker(boolean isLock) {
        clearAnimations();
        if (isLock) {
            if (mTopBar.getVisibility() == View.VISIBLE) {
                mAnimators.add(AnimatorFactory.animateOutTopView(mTopBar));
            }
            if (mMediaController.getVisibility() == View.VISIBLE) {
                mAnimators.add(AnimatorFactory.animateOutBottomView(mAboveControllerView));
            }

            mMediaController.removeCallbacks(showSecondProgressBarRun);
            mMediaController.setSecondProgressBarVisible(true);

            if (mScreenShot != null && mScreenShot.getVisibility() == View.VISIBLE) {
                mScreenShot.setVisibility(View.GONE);
            }

            if (NavigationUtils.haveNavigation(mActivity)) {
                layoutControllerViews(false);
            }
        } else {
            mAnimators.add(AnimatorFactory.animateInTopView(mTopBar));

            if (needShowScreenShot() && mScreenShot.getVisibility() == View.GONE) {
                mScreenShot.setVisibility(View.VISIBLE);
            }

            if (!mIsVideoLoading) {
                mAnimators.add(AnimatorFactory.animateInBottomView(mAboveControllerView));
            }

            mMediaController.removeCallbacks(showSecondProgressBarRun);
            mMediaController.setSecondProgressBarVisible(false);

            if (NavigationUtils.haveNavigation(mActivity)) {
                layoutControllerViews(true);
            }
        }
    }

    /**
     * A new bottom message is allowed only while neither the settings popup nor the episode list
     * is showing.
     */
    private boolean isCanShowBottomMessageView() {
        if (mSettingsPopup != null && mSettingsPopup.isShowing()) {
            return false;
        }

        if (mSeriesEpListPopup != null && mSeriesEpListPopup.isShowing()) {
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void systemScreenShot() {
        new Thread() {
            @Override
            public void run() {
                LogUtils.i(TAG, "system ScreenShot .");
                long time = SystemClock.uptimeMillis();

                KeyEvent keyEventDown =
                        new KeyEvent(time,
                                time,
                                KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_SYSRQ,
                                0,
                                0,
                                KeyCharacterMap.VIRTUAL_KEYBOARD,
                                0,
                                512,
                                InputDevice.SOURCE_KEYBOARD);
                KeyEvent keyEventUp =
                        new KeyEvent(time,
                                time,
                                KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_SYSRQ,
                                0,
                                0,
                                KeyCharacterMap.VIRTUAL_KEYBOARD,
                                0,
                                512,
                                InputDevice.SOURCE_KEYBOARD);

                try {
                    InputManager inputManager = getContext().getApplicationContext()
                            .getSystemService(InputManager.class);
                    Method injectInputEventMethod = inputManager.getClass()
                            .getDeclaredMethod("injectInputEvent",
                                    InputEvent.class,
                                    int.class);
                    injectInputEventMethod.setAccessible(true);

                    Object keyDownMethod =
                            injectInputEventMethod.invoke(inputManager, keyEventDown, 0);
                    LogUtils.d(TAG, "screen key down : " + keyDownMethod);
                    Object keyUpMethod =
                            injectInputEventMethod.invoke(inputManager, keyEventUp, 0);
                    LogUtils.d(TAG, "screen key up : " + keyUpMethod);
                } catch (Exception e) {
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            nativeScreenShot();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Opens the screenshot screen for result with request code 1000, flagged as online and not
     * live. Without an attached activity it casts the view's context to an Activity, which must
     * then hold.
     */
    private void nativeScreenShot() {
        LogUtils.i(TAG, "native ScreenShot .");
        Intent intent = new Intent(getContext(), ScreenShotActivity.class);
        intent.putExtra("key_Is_online_video", true);
        intent.putExtra("key_Is_Live_video", false);
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, 1000);
        } else {
            ((Activity) getContext()).startActivityForResult(intent, 1000);
        }
    }

    /**
     * Reads the current configuration orientation, not the sensor, so it matches the layout in
     * use.
     */
    private boolean isLandScape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public float getInScale() {
        return 0.9f;
    }

    @Override
    public float getOutScale() {
        return 1.05f;
    }

    public boolean isAirkanPlaying() {
        return false;
    }

    /**
     * Releases the gesture presenter if one was created; nothing is reset to null.
     */
    private void clearGesture() {
        if (mGesturePresenter != null) {
            mGesturePresenter.release();
        }
    }

    private boolean needShowScreenShot() {
        return false;
    }
}
