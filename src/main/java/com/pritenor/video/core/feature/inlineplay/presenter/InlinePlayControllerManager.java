/*
 * Switches one video player between a portrait controller and a full-screen controller, both laid
 * over a shared controller view. Each switch first inflates the target controller if it is missing
 * and copies the loading flag from the outgoing controller. It then removes the outgoing
 * controller from both the view and the cycle manager, attaches the incoming one to the media
 * player and routes gestures and scaling to it. After any switch at most one controller exists,
 * and the remaining public methods forward to whichever one is present. After onActivityDestory
 * most references are null, so both enter methods return early.
 */
package com.pritenor.video.core.feature.inlineplay.presenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.interfaces.ILifeCycle;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlineFullScreenController;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlinePortraitController;
import com.pritenor.video.core.feature.inlineplay.ui.view.InlinePlayVideoView;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;
import com.pritenor.videoplayer.ui.controller.VideoCycleManager;

/**
 * 负责管理切换竖直态和全屏态
 */
public class InlinePlayControllerManager implements ILifeCycle {

    private static final String TAG = "InlinePlayControllerManager";

    /**
     * Needed for window flags and for reading the orientation. Once it is null after destroy,
     * enterWindowMode and enterFullScreenMode do nothing.
     */
    private Activity mActivity;

    // 数据
    private InlineDataSource mDataSource;

    // 屏幕方向管理器
    private OrientationUpdater mOrientationUpdater;

    // 视频代理
    private VideoProxy mVideoProxy;

    // 控制器容器
    private ControllerView mControllerView;

    // VideoCycleManager
    private VideoCycleManager mVideoCycleMgr;

    // 播放视图
    private InlinePlayVideoView mVideoView;

    // 竖直态控制器
    private InlinePortraitController mPortraitController;

    // 全屏态控制器
    private InlineFullScreenController mFullScreenController;

    // 全屏
    private boolean isFullScreen = false;

    // 是否在多窗口模式内
    private boolean isInMultiWindowMode = false;

    // 视频缓冲中
    private boolean isVideoLoading = false;

    /**
     * No controller is built here. The first call to enterWindowMode or enterFullScreenMode
     * inflates one.
     */
    public InlinePlayControllerManager(Activity activity, ControllerView controllerView, OrientationUpdater orientationUpdater, VideoProxy videoProxy, VideoCycleManager cycleMgr, InlinePlayVideoView videoView) {
        mActivity = activity;
        mControllerView = controllerView;
        mOrientationUpdater = orientationUpdater;
        mVideoProxy = videoProxy;
        mVideoCycleMgr = cycleMgr;
        mVideoView = videoView;
    }

    /**
     * activity的onResume生命周期
     */
    @Override
    public void onActivityResume() {
        LogUtils.d(TAG, "onActivityResume");
        // Only full screen needs work on resume: the full-screen controller reapplies its
        // navigation configuration and its controls start out hidden. In portrait this method only
        // logs.
        if (isFullScreen()) {
            if (mFullScreenController != null) {
                mFullScreenController.configNavigationOnResume();
                mFullScreenController.hideController();
            }
        }
    }

    /**
     * activity的onPause生命周期
     */
    @Override
    public void onActivityPause() {
        LogUtils.d(TAG, "onActivityPause");
    }

    /**
     * activity的onDestory生命周期
     */
    @Override
    public void onActivityDestory() {
        // 同一时刻只会存在其中一个控制器
        if (mPortraitController != null) {
            // Each controller still present gets its own destroy call before its reference is
            // dropped below.
            mPortraitController.onActivityDestory();
        }
        if (mFullScreenController != null) {
            mFullScreenController.onActivityDestory();
        }
        // Clearing these references turns the enter methods into no-ops and makes the forwarding
        // methods skip their controller calls.
        mActivity = null;
        mControllerView = null;
        mOrientationUpdater = null;
        mVideoProxy = null;
        mVideoView = null;
        mDataSource = null;
        mFullScreenController = null;
        mPortraitController = null;
    }

    private void initPortraitController() {
        if (mPortraitController == null && mControllerView != null) {
            LogUtils.d(TAG, "initPortraitController: ");
            // The inflate call passes false for attachToRoot so that it returns the inflated root,
            // which the cast expects. With true it would return the container instead and the cast
            // would fail. The new view is then added by hand.
            mPortraitController = (InlinePortraitController) LayoutInflater.from(mControllerView.getContext()).inflate(R.layout.inline_play_portrait_layout, mControllerView, false);
            mControllerView.addView(mPortraitController);
            mPortraitController.attachActivity(mActivity, mControllerView, mOrientationUpdater);
            mPortraitController.attachVideoProxy(mVideoProxy);
            // Gestures and pinch scaling on the container go to the portrait controller from the
            // moment it exists. enterWindowMode sets the same listeners again.
            mControllerView.setGestureListener(mPortraitController);
            mControllerView.setScaleListener(mPortraitController);
        }
    }

    private void initFullScreenController() {
        if (mFullScreenController == null && mControllerView != null) {
            // Inflated the same way as the portrait controller. Gesture and scale listeners are
            // left for enterFullScreenMode to set.
            mFullScreenController = (InlineFullScreenController) LayoutInflater.from(mControllerView.getContext()).inflate(R.layout.inline_play_fullscreen_layout, mControllerView, false);
            mControllerView.addView(mFullScreenController);
            LogUtils.d(TAG, "mOrientationUpdater " + mOrientationUpdater);
            mFullScreenController.attachActivity(mActivity, mControllerView, mOrientationUpdater);
            mFullScreenController.attachVideoProxy(mVideoProxy);
        }
    }

    /**
     * 切换到非全屏显示
     */
    public void enterWindowMode(boolean isInMultiWindowMode) {
        // Returns early after destroy, leaving window flags and controllers untouched.
        if (mActivity == null) {
            return;
        }
        // Stored before any other work so that the margin step at the end uses this call's value.
        this.isInMultiWindowMode = isInMultiWindowMode;

        // Removes the no-limits layout flag that enterFullScreenMode adds, so the window is again
        // laid out within the screen bounds.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (DeviceUtils.isNotchScreen()) {
            DeviceUtils.adjustNotchNotch(mActivity.getWindow());
        }

        // 切换回竖屏
        isFullScreen = false;
        // Must run before the teardown below, because that teardown calls resetSystemUiFlag on the
        // portrait controller.
        initPortraitController();

        if (mFullScreenController != null) {
            // Carries the buffering state across so that the portrait controller shows the same
            // loading state. If there is no full-screen controller, the value saved by the last
            // switch is reused.
            isVideoLoading = mFullScreenController.isVideoLoading();

            // The full-screen controller is wound down step by step before it is discarded:
            // visibility monitor, popup, controls, second progress bar, active state, back view
            // and finally visibility.
            mFullScreenController.setVisibilityMonitor();

            mFullScreenController.hidePopupWindow();

            mFullScreenController.hideController();

            mFullScreenController.hideSecondProgressBar();

            mFullScreenController.disActive();

            mFullScreenController.hideBackView();

            mFullScreenController.setVisibility(View.GONE);

            // Removed from both the cycle manager and the container before the field is cleared,
            // so neither still holds the discarded controller.
            mVideoCycleMgr.remove(mFullScreenController);
            mControllerView.removeView(mFullScreenController);
            mFullScreenController = null;

            mPortraitController.resetSystemUiFlag();
        }

        if (mPortraitController != null) {
            // add is called on every entry, even when the portrait controller was already present
            // and no full-screen controller was torn down.
            mVideoCycleMgr.add(mPortraitController);
            mPortraitController.attachMediaPlayer(mVideoView);
            mPortraitController.setIsVideoLoading(isVideoLoading);
            if (null != mDataSource) {
                // The online URI's title is passed as the video id. If there is no URI it is the
                // empty string, and if there is no data source the call is skipped entirely.
                mPortraitController.setVideoId(mDataSource.getOnlineUri() != null ? mDataSource.getOnlineUri().getTitle() : "");
            }
            mPortraitController.setEnableFullscreenIcon(true);
            // 去掉pip
            mPortraitController.setEnablePipIcon(false);
            mPortraitController.setVisibility(View.VISIBLE);
        }

        if (mControllerView != null) {
            // Repeated here for the case where the portrait controller already existed and
            // initPortraitController did nothing.
            mControllerView.setGestureListener(mPortraitController);
            mControllerView.setScaleListener(mPortraitController);
        }

        // In multi-window mode the top margin returns to 0, undoing the status-bar margin that
        // enterFullScreenMode adds. Outside multi-window mode the margin is left as it is.
        if (this.isInMultiWindowMode && mControllerView != null && mControllerView.getLayoutParams() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mControllerView.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
                mControllerView.setLayoutParams(params);
            }
        }
    }

    /**
     * 切换到全屏显示
     */
    public void enterFullScreenMode(boolean isInMultiWindowMode) {
        if (mActivity == null) {
            return;
        }
        // The no-limits flag lets the window extend past the screen bounds while in full screen,
        // and enterWindowMode clears it again.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SingletonManager.get(PlayerSettings.class).adjustNotch(mActivity);

        this.isInMultiWindowMode = isInMultiWindowMode;

        // 切换到横屏
        isFullScreen = true;

        // Built before the portrait teardown so that the branch further down can attach it right
        // away.
        initFullScreenController();

        if (mPortraitController != null) {
            // The full-screen controller inherits the portrait buffering state. Without a portrait
            // controller, the value from the previous switch stays.
            isVideoLoading = mPortraitController.isVideoLoading();

            mPortraitController.setVisibilityMonitor();

            mPortraitController.hideController();

            mPortraitController.setVisibility(View.GONE);

            mVideoCycleMgr.remove(mPortraitController);
            mControllerView.removeView(mPortraitController);
            // After removal from both the cycle manager and the container, the portrait controller
            // is dropped, so the next enterWindowMode inflates a fresh one.
            mPortraitController = null;
        }

        if (mFullScreenController != null) {
            mVideoCycleMgr.add(mFullScreenController);
            if (null != mDataSource) {
                // Only the full-screen controller receives the whole data source; the portrait
                // controller gets just the video id.
                mFullScreenController.setDataSource(mDataSource);
                mFullScreenController.setVideoId(mDataSource.getOnlineUri() != null ? mDataSource.getOnlineUri().getTitle() : "");
            }
            mFullScreenController.setIsVideoLoading(isVideoLoading);
            // The loading flag is set before the media player is attached, which is the opposite
            // order to the portrait path.
            mFullScreenController.attachMediaPlayer(mVideoView);
            mFullScreenController.setVisibilityMonitor();
            if (null != mVideoView) {
                // Asks the video view for a fresh video layout after the switch.
                mVideoView.requestVideoLayout();
            }
            // Turns on the back view, the active state and visibility, which enterWindowMode turns
            // off on the way out.
            mFullScreenController.showBackView();
            mFullScreenController.active();
            mFullScreenController.setVisibility(View.VISIBLE);
        }

        if (mControllerView != null) {
            // From here on, gesture and scale input on the container goes to the full-screen
            // controller.
            mControllerView.setGestureListener(mFullScreenController);
            mControllerView.setScaleListener(mFullScreenController);
        }

        if (this.isInMultiWindowMode && mControllerView != null && mControllerView.getLayoutParams() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mControllerView.getLayoutParams();
            if (params != null) {
                // For example, in multi-window full screen with a status bar 72 px high, the
                // container's top margin becomes 72 so the controls sit below the bar.
                // enterWindowMode sets it back to 0.
                params.topMargin = DeviceUtils.getInstance().getScreenStatusBarHeight();
                mControllerView.setLayoutParams(params);
            }
        }
    }

    /**
     * 当前是否是横屏模式
     */
    public boolean isActivityFullScreen() {
        // Reads the activity's live configuration, not isFullScreen. Any orientation other than
        // portrait, including an undefined one, counts as full screen, and a null activity gives
        // false.
        if (mActivity == null) return false;
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 当前是否是全屏模式
     */
    public boolean isFullScreen() {
        // Changed only by the two enter methods, so it can differ from the orientation that
        // isActivityFullScreen reports.
        return isFullScreen;
    }

    /**
     * 设置播放数据
     */
    public void setData(InlineDataSource dataSource) {
        // Only stored here. Controllers read it on the next enter call, and a controller that is
        // already shown is not updated.
        mDataSource = dataSource;
    }

    public void resetPortraitIcon() {
        if (mPortraitController != null) {
            // Only the portrait controller is touched, so this does nothing while in full screen.
            mPortraitController.setEnableFullscreenIcon(true);
        }
    }

    /**
     * 全屏模式时处理全屏Back事件
     */
    public boolean isFullScreenOnBackDown() {
        if (mFullScreenController != null) {
            // Returns the full-screen controller's answer, and false when no full-screen
            // controller exists.
            return mFullScreenController.onBackDown();
        }
        return false;
    }

    /**
     * 重置屏幕锁
     */
    public void resetScreenLocker() {
        if (mFullScreenController != null) {
            mFullScreenController.resetScreenLocker();
        }
    }

    /**
     * 隐藏控制器
     */
    public void hideController() {
        if (mFullScreenController != null) {
            // Both controllers are checked because either one may be present.
            mFullScreenController.hideController();
        }

        if (mPortraitController != null) {
            mPortraitController.hideController();
        }
    }

    /**
     * 设置显隐
     */
    public void setVisibility(boolean visible) {
        if (mFullScreenController != null) {
            // Hiding uses INVISIBLE rather than GONE, so the controller keeps its layout space.
            mFullScreenController.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (mPortraitController != null) {
            mPortraitController.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 显示竖直态控制器
     */
    public void showPortraitController() {
        if (mPortraitController != null) {
            mPortraitController.showController();
        }
    }

    /**
     * 底部进度更新
     */
    public void updateBottomProgress() {
        if (mPortraitController != null) {
            mPortraitController.updateBottomProgress();
        }

        if (mFullScreenController != null) {
            mFullScreenController.updateBottomProgress();
        }
    }

    /**
     * 播放器完成
     */
    public void onCompletion() {
        if (mControllerView != null) {
            // Once playback completes, the container forwards no gestures or scaling until an
            // enter method sets the listeners again.
            mControllerView.setGestureListener(null);
            mControllerView.setScaleListener(null);
        }
    }

    /**
     * 视屏区显示将要播放下一集的信息
     */
    public void showNextVideoMessage(String message) {
        // The target is chosen by isFullScreen. In either mode the controls are hidden first, the
        // message is marked apart, and it is shown with a duration of 5000.
        if (isFullScreen()) {
            if (mFullScreenController != null) {
                mFullScreenController.hideController();
                mFullScreenController.setBottomMessageApart(true);
                mFullScreenController.showBottomMessage(true, message, 5000);
            }
        } else {
            if (mPortraitController != null) {
                mPortraitController.hideController();
                mPortraitController.setBottomMessageApart(true);
                mPortraitController.showBottomMessage(true, message, 5000);
            }
        }
    }

    /**
     * 视屏区隐藏将要播放下一集的信息
     */
    public void hindNextVideoMessage() {
        if (mFullScreenController != null) {
            // Hiding sends false, null text and a zero duration to whichever controller exists,
            // whatever isFullScreen says.
            mFullScreenController.showBottomMessage(false, null, 0);
        }

        if (mPortraitController != null) {
            mPortraitController.showBottomMessage(false, null, 0);
        }
    }

}
