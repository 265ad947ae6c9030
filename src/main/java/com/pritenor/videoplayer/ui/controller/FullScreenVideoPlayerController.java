/*
 * A full-screen video overlay that shows and hides a bottom control bar when the user taps. It
 * hides the bar again after a timer and manages the window's system UI flags and a backdrop view
 * behind the navigation bar. Call onFinishInflate first, then attachPlayer and attachActivity;
 * layout does nothing while no activity is attached. showController lays out the views, refreshes
 * the seek bar, animates the bar in and schedules hideController, and hideController undoes this
 * by re-hiding the system bars. Clearing the low-profile flag also re-shows the bar, and the
 * backdrop view is attached to the parent FrameLayout only in landscape.
 */
package com.pritenor.videoplayer.ui.controller;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.UIConfig;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.media.UpdatePlayButtonState;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenVideoPlayerController extends RelativeLayout implements ControllerView.OnControlEventListener,
        IVideoLifeCycle, View.OnSystemUiVisibilityChangeListener, UpdatePlayButtonState {
    public static final String TAG = "FullScreenVideoController";
    /**
     * Decor system UI flags captured in attachActivity on devices with a navigation bar and
     * written back by disactiveNatigationBar.
     */
    private int mVisibility;
    /**
     * Lays content out behind the status and navigation bars while keeping insets stable;
     * layoutNavigation adds the hiding flags on top of these when the bar is hidden.
     */
    private int mBaseSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private Activity mActivity;
    private MediaController mMediaController;

    /**
     * Guards showController and hideController so each runs its work once per transition, even if
     * called repeatedly.
     */
    private boolean mIsShowing;
    /**
     * Created lazily the first time the bar is shown on a device with a navigation bar, and added
     * to the parent FrameLayout by postNavigationBar.
     */
    private View mNavigationBarBg;
    /**
     * Rebuilt on every landscape layout; postNavigationBar will not attach the backdrop while this
     * is null.
     */
    private FrameLayout.LayoutParams mNavBglParams;
    private MediaPlayerControl mPlayer;
    /**
     * Previous flags from onSystemUiVisibilityChange, XORed with the new value to find which bits
     * changed.
     */
    private int mLastSystemUiVisibility;

    /**
     * Running animators, ended by clearAnimations before a new animation starts so two animations
     * never act on the bar at once.
     */
    private List<Animator> mAnimators = new ArrayList<>();

    private WeakHandler mUiHandler = new WeakHandler(Looper.getMainLooper());

    /**
     * Scheduled by resetAutoDismiss so the bar hides itself after UIConfig.AUTO_DISMISS_TIMER.
     */
    private Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public FullScreenVideoPlayerController(Context context) {
        super(context);
    }

    public FullScreenVideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The inflated layout must contain a MediaController with id media_controller that has a
     * select_channel_layout child; the bar starts GONE until showController runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        mMediaController = (MediaController) findViewById(R.id.media_controller);
        mMediaController.setVisibility(GONE);

        mMediaController.findViewById(R.id.select_channel_layout).setVisibility(GONE);


    }
    /**
     * If this is called before onFinishInflate, the player is stored but never handed to the
     * MediaController, because that view is still null.
     */
    public void attachPlayer(MediaPlayerControl player) {
        mPlayer = player;
        if (mMediaController != null) {
            mMediaController.attachPlayer(mPlayer);
        }
    }


    public void addPauseStartListener(MediaController.OnPauseOrStartButtonClickListener onPauseOrStartButtonClickListener){
        if (mMediaController != null) {
            mMediaController.addOnPauseOrStartListener(onPauseOrStartButtonClickListener);
        }
    }


    /**
     * Making the bar GONE and calling layoutControllerViews(false) hides the system bars again,
     * which returns the screen to immersive playback.
     */
    public void hideController() {
        if (mIsShowing) {
            mIsShowing = false;
            mMediaController.setVisibility(GONE);
            layoutControllerViews(false);
        }
    }


    /**
     * Layout runs first so padding and system bars are correct before the bar becomes visible;
     * animateIn then also starts the auto-dismiss countdown.
     */
    public void showController() {
        if (!mIsShowing) {
            mIsShowing = true;
            layoutControllerViews(true);
            refreshViews();
            animateIn();
        }
    }


    /**
     * The returned animator is kept so a later clearAnimations can end it early.
     */
    private void animateIn() {
        clearAnimations();
        mAnimators.add(AnimatorFactory.animateInBottomView(mMediaController));
        resetAutoDismiss();
    }

    /**
     * end() jumps each animator to its final state rather than cancelling it, so views are not
     * left partway through.
     */
    private void clearAnimations() {
        if (mAnimators == null) {
            return;
        }

        for (Animator anim : mAnimators) {
            anim.end();
        }

        mAnimators.clear();
    }

    /**
     * On devices without a navigation bar no snapshot is taken, and mVisibility keeps its previous
     * value.
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
        if (mActivity != null && NavigationUtils.haveNavigation(activity)) {
            mVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        }

    }


    /**
     * The seek bar is enabled only when a player is attached and can seek both backward and
     * forward; with no player it is disabled.
     */
    private void refreshViews() {
        mMediaController.setVisibility(VISIBLE);

        //seekable

        boolean isSeekable = mPlayer != null && mPlayer != null && mPlayer.canSeekBackward()
                && mPlayer.canSeekForward();

        mMediaController.setSeekBarEnable(isSeekable);



    }

    /**
     * Removing the pending runnable before posting keeps a single timer, so each show restarts the
     * countdown.
     */
    private void resetAutoDismiss() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mAutoDismiss);
            mUiHandler.postDelayed(mAutoDismiss, UIConfig.AUTO_DISMISS_TIMER);
        }
    }

    @Override
    public void onTap(int pointerId) {
        if (mIsShowing) {
            hideController();
        } else {
            showController();
        }
    }

    /**
     * Only toggles pause when a player is attached, so a double tap before attachPlayer does
     * nothing.
     */
    @Override
    public void onDoubleTap(int pointerId) {
        if (mPlayer != null && mMediaController != null) {
            mMediaController.togglePause();
        }
    }

    @Override
    public void onTouchMove(int pointerId, float xOffset, float yOffset) {

    }

    @Override
    public void onTouchUp(int pointerId) {

    }

    @Override
    public void onAdsPlayStart(IVideoView iVideoView) {

    }

    @Override
    public void onAdsPlayEnd(IVideoView iVideoView) {

    }


    @Override
    public void onBufferingStart(IVideoView iVideoView) {

    }

    @Override
    public void onBufferingPercent(IVideoView iVideoView, int percent) {

    }

    @Override
    public void onBufferingEnd(IVideoView iVideoView) {

    }

    @Override
    public void onVideoLoadingStart(IVideoView iVideoView) {

    }

    /**
     * Keeps the bar hidden once the video is ready to play.
     */
    @Override
    public void onPrepared(IVideoView iVideoView) {
        hideController();

    }

    @Override
    public void onCompletion(IVideoView iVideoView) {

    }

    @Override
    public void onCpPluginInstallStart(String name) {

    }

    @Override
    public void onCpPluginInstallEnd() {

    }

    @Override
    public void onEpLoadingStart() {

    }

    /**
     * Undoes activeNatigationBar: it stops listening, clears the no-limits window flag, restores
     * the saved flags, resets decor padding and hides the backdrop. If the saved value is -1, only
     * the listener is removed.
     */
    public void disactiveNatigationBar() {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        setOnSystemUiVisibilityChangeListener(null);
        if (mVisibility == -1) {
            return;
        }
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mActivity.getWindow().getDecorView().setSystemUiVisibility(mVisibility);
        mActivity.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        setExtrasViewVisibility(GONE);
    }

    /**
     * Starts listening for system UI changes and immediately hides the system bars through
     * layoutControllerViews(false).
     */
    public void activeNatigationBar() {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        setOnSystemUiVisibilityChangeListener(this);
        layoutControllerViews(false);
    }

    /**
     * The navigation state is restored before mActivity is cleared, because disactiveNatigationBar
     * returns early on a null activity.
     */
    public void onDestroy() {
        disactiveNatigationBar();
        clearAnimations();
        mActivity = null;
        if (mMediaController != null) {
            mMediaController.onDestroy();
        }
    }

    private void setExtrasViewVisibility(int visibility) {
        if (mNavigationBarBg != null) {
            mNavigationBarBg.setVisibility(visibility);
        }
    }
    /**
     * Example: last = LOW_PROFILE|HIDE_NAVIGATION (0x1|0x2 = 0x3) and new = 0 give diff 0x3; the
     * LOW_PROFILE bit changed and is now clear, so the bars are shown. If the bar is already
     * showing, only the explicit layout runs.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        int diff = mLastSystemUiVisibility ^ visibility;
        mLastSystemUiVisibility = visibility;
        if ((diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0
                && (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
            layoutControllerViews(true);
            showController();
        }
    }

    /**
     * Portrait screens and tablets place navigation space under the bar; landscape phones place it
     * on the side.
     */
    protected void layoutControllerViews(boolean isShow) {
        if (mActivity == null) {
            return;
        }
        layoutNavigation(isShow);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || NavigationUtils.isTabletDevice(mActivity)) {
            layoutPortraitViews();
        } else {
            layoutLandViews();
        }
    }

    /**
     * The backdrop is always detached first. Showing keeps only the base flags so the system bars
     * appear; hiding adds full-screen, sticky immersive, hide-navigation and low-profile flags
     * plus FLAG_LAYOUT_NO_LIMITS.
     */
    private void layoutNavigation(boolean isShow) {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        postNavigationBar(false);
        int baseSystemUiVisibility = mBaseSystemUiVisibility;

        if (isShow) {
            if (mNavigationBarBg == null) {
                mNavigationBarBg = new View(getContext());
                mNavigationBarBg.setId(R.id.navigationbar_bg);
            }
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            baseSystemUiVisibility = baseSystemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        mActivity.getWindow().getDecorView().setSystemUiVisibility(baseSystemUiVisibility);
    }

    /**
     * Example: a 100px bottom-margin dimension and a 48px navigation bar give height 148 and
     * bottom padding 48, which keeps the controls above the bar.
     */
    private void layoutPortraitViews() {
        boolean isHaveNavigation = NavigationUtils.haveNavigation(mActivity);
        int navigationHeight = DeviceUtils.getInstance().getNavigationBarHeight();
        LayoutParams controllerParams = (LayoutParams) mMediaController.getLayoutParams();
        controllerParams.height = isHaveNavigation ?
                getResources().getDimensionPixelOffset(R.dimen.vp_mc_fullscreen_bottom_margin) + navigationHeight :
                getResources().getDimensionPixelOffset(R.dimen.vp_mc_fullscreen_bottom_margin);
        mMediaController.setLayoutParams(controllerParams);
        mMediaController.setPadding(0, mMediaController.getPaddingTop(), 0, isHaveNavigation ?
                navigationHeight : 0);
    }

    /**
     * When the navigation bar can move, rotation 90 puts it on the right and 270 on the left, and
     * other rotations change nothing. Otherwise it is always treated as on the right.
     */
    private void layoutLandViews() {
        if (mActivity == null) {
            return;
        }
        if (NavigationUtils.isNavigationBarCanMove()) {
            if (mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                updateUIByNavPositionOnRight();
            } else if (mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                updateUIByNavPositionOnLeft();
            }
        } else {
            updateUIByNavPositionOnRight();
        }
    }

    /**
     * Padding is added on the left by the navigation bar height and the backdrop is placed on the
     * left; any exception, such as a layout-params cast failure, is only logged.
     */
    private void updateUIByNavPositionOnLeft() {
        try {
            LogUtils.d(TAG, "NavPositionOnLeft");
            boolean isHaveNavigation = NavigationUtils.haveNavigation(mActivity);
            int navigationHeight = DeviceUtils.getInstance().getNavigationBarHeight();

            LayoutParams controllerParams = (LayoutParams) mMediaController.getLayoutParams();
            controllerParams.height =
                    getResources().getDimensionPixelOffset(R.dimen.vp_mc_fullscreen_bottom_margin);
            mMediaController.setLayoutParams(controllerParams);
            mMediaController.setPadding(isHaveNavigation ? navigationHeight : 0,
                    mMediaController.getPaddingTop(), 0, 0);
            addNavigationBarByGravity(Gravity.LEFT);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Mirror of updateUIByNavPositionOnLeft, with the padding and the backdrop on the right.
     */
    private void updateUIByNavPositionOnRight() {
        try {
            LogUtils.d(TAG, "NavPositionOnRight");
            boolean isHaveNavigation = NavigationUtils.haveNavigation(mActivity);
            int navigationHeight = DeviceUtils.getInstance().getNavigationBarHeight();

            LayoutParams controllerParams = (LayoutParams) mMediaController.getLayoutParams();
            controllerParams.height =
                    getResources().getDimensionPixelOffset(R.dimen.vp_mc_fullscreen_bottom_margin);
            mMediaController.setLayoutParams(controllerParams);
            mMediaController.setPadding(0,
                    mMediaController.getPaddingTop(), isHaveNavigation ? navigationHeight : 0, 0);
            addNavigationBarByGravity(Gravity.RIGHT);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    private boolean isLandScape() {
        return getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The backdrop is as wide as the navigation bar is tall and spans the full height. It is black
     * on MIUI when the navigation bar does not auto-hide, and transparent otherwise.
     */
    private void addNavigationBarByGravity(int gravity) {
        if (mNavigationBarBg != null) {
            mNavBglParams = new FrameLayout.LayoutParams(
                    DeviceUtils.getInstance().getNavigationBarHeight(),
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mNavBglParams.gravity = gravity;
            if (MiuiUtils.isMIUI() && !
                    NavigationUtils.getIsAutoHideNavigationBar(mActivity)) {
                mNavigationBarBg.setBackgroundResource(R.color.black);
            } else {
                mNavigationBarBg.setBackgroundResource(R.color.transparent);
            }
            postNavigationBar(true);
        }
    }

    /**
     * Removing any existing copy first keeps the backdrop from being added twice. It is attached
     * only in landscape with params set, and nothing happens unless the parent is a FrameLayout.
     */
    private void postNavigationBar(boolean isAttach) {
        if (getParent() != null && getParent() instanceof FrameLayout) {
            if (mNavigationBarBg != null && ((FrameLayout) getParent()).indexOfChild(mNavigationBarBg) != -1) {
                ((FrameLayout) getParent()).removeView(mNavigationBarBg);
            }
            isAttach = isAttach && isLandScape()
                    && mNavigationBarBg != null && mNavBglParams != null;
            if (isAttach) {
                ((FrameLayout) getParent()).addView(mNavigationBarBg, mNavBglParams);
            }
        }
    }

    /**
     * Forwards the player's playing state so the bar's play/pause button matches it.
     */
    @Override
    public void updatePlayButtonState(boolean isPlaying) {
        if (mMediaController != null) {
            mMediaController.updatePlayingState(isPlaying);
        }
    }
}
