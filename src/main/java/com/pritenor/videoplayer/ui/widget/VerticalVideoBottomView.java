/*
 * Bottom overlay for portrait-oriented video playback that combines a progress controller, a title
 * and a list of related episodes, which can be slid up over the controller. Callers set it up
 * through attachActivity, attachVideoInfo, attachPlayer and attachPortraitView, then drive it with
 * updateUI and the IVideoLifeCycle callbacks. The videoStatus entry of the attached BaseUri's
 * extra map selects which hint, hide button and auto-play views appear. Tap, drag and double-tap
 * events arrive through OnControlEventListener and either toggle the controller, seek, or go to
 * the progress controller. Three runnables share this state on the main thread: an auto-dismiss
 * timer, a once-per-second end-of-video poll and a five-second timer that closes the resolution
 * hint popup, while showing and hiding also rewrite the activity's system UI flags when a
 * navigation bar exists.
 */
package com.pritenor.videoplayer.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.UIConfig;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.ui.controller.IVideoLifeCycle;
import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the hide button and as the gesture listener for its own
 * controller overlay.
 */
public class VerticalVideoBottomView extends FrameLayout implements View.OnClickListener, ControllerView.OnControlEventListener, IVideoLifeCycle {
    /**
     * Implemented by the host; onExitFullScreen is forwarded from the progress controller's
     * exit-fullscreen button.
     */
    public interface OnBottomViewClickListener {
        /**
         * 可自定义事件的扩展
         */
        void onExitFullScreen();
    }

    /**
     * Receives the index reported by the related list, after this view has already scrolled the
     * list to it.
     */
    public interface OnSwitchVideoListener {
        void onSwitch(int index);
    }

    private static final String TAG = "VerticalVideoBottomView";
    private static final String STATISTICS_HIDE = "hide";
    private VerticalVideoRelatedView mVideoRelatedView;
    private View mVideoControllerLayout;
    private TextView mVideoTitle;
    private VerticalVideoProgressController mVideoConroller;
    private FrameLayout mVerticalVideoHide;
    private TextView mVerticalVideoHint;
    private View mPlayHintLayout;
    private View mAutoPlayLayout;

    private FrameLayout mAnchor;
    private MediaPlayerControl mPlayer;

    private Activity mActivity;
    private SwitchButton mAutoPlayBtn;
    /**
     * Last scale values applied by setViewAnimate; each new animation starts from them, so
     * successive slide updates continue from the previous target instead of jumping.
     */
    private float mScaleXPercent = 1.0f;
    private float mScaleYPercent = 1.0f;
    /**
     * Last alpha target; it starts at 0, so the first animation fades in from transparent.
     */
    private float mAlpha = 0f;
    private OnSwitchVideoListener mOnSwitchVideoListener;
    /**
     * Lets onTap toggle the controller; hideController clears it and showController sets it.
     */
    private boolean mIsShowing = true;
    /**
     * Initial state of the auto-play switch, applied once at the end of initView.
     */
    private boolean mIsChecked = true;
    /**
     * Starts true, so showController does nothing until onPrepared or onBufferingEnd clears it;
     * the loading and buffering start callbacks set it again.
     */
    private boolean mIsVideoLoading = true;

    //添加弹出分辨率切换提示框
    private ResolutionHintView mResolutionHint;
    /**
     * A new popup is built on every showResolutionHint call, and the previous one is dismissed
     * first; every other path dismisses it only while it is showing.
     */
    private PopupWindow mResolutionHintPop;

    /**
     * Runs the countdown poll and the resolution-hint close timer on the main looper.
     */
    private WeakHandler mUiHandler = new WeakHandler(Looper.getMainLooper());

    public VerticalVideoBottomView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VerticalVideoBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalVideoBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Cancels all three pending runnables so none fires after the host is finished with this view;
     * the auto-dismiss runnable is on AsyncTaskUtils' handler and the other two are on mUiHandler.
     */
    public void onDestroy() {
        clearAutoDismiss();
        mUiHandler.removeCallbacks(mCountDownRunnable);
        mUiHandler.removeCallbacks(mCloseResolutionMessageRunnable);
    }

    private void initView() {
        // Inflates into this view, so the returned view is this FrameLayout itself and every child
        // is looked up beneath it.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_bottom_view, this);
        mLayoutView = layoutView;

        mVideoControllerLayout = layoutView.findViewById(R.id.video_controller_layout);
        mVideoTitle = layoutView.findViewById(R.id.video_title);
        mVideoConroller = layoutView.findViewById(R.id.vertical_video_controller);
        mVideoRelatedView = layoutView.findViewById(R.id.video_related_list_layout);
        mPlayHintLayout = layoutView.findViewById(R.id.play_hint_layout);
        mVerticalVideoHint = layoutView.findViewById(R.id.vertical_video_play_hint);
        mVerticalVideoHide = layoutView.findViewById(R.id.vertical_video_list_hide);
        mAutoPlayLayout = layoutView.findViewById(R.id.vertical_video_auto_play_switch_layout);
        mAutoPlayBtn = layoutView.findViewById(R.id.auto_play_switch);

        mVerticalVideoHide.setOnClickListener(this);

        // While sliding, the controller is scaled by the inverse of the list's fraction, so a
        // slide at 0.25 scales it to 0.75. Reaching the top collapses it to 0 and swaps in the
        // play hint; reaching the bottom restores full size.
        mVideoRelatedView.setOnUpAndDownSlideListener(new VerticalVideoRelatedView.OnUpAndDownSlideListener() {
            @Override
            public void onSlide(int state, float percent, boolean isEmpty) {
                updateView(isEmpty);
                startAnimate(state, 1 - percent);
            }

            @Override
            public void onSlideTop() {
                updateView(true);
                stopAnimate(true);
            }

            @Override
            public void onSlideBottom() {
                updateView(false);
                stopAnimate(false);
            }
        });

        // Scrolls the list before telling the host, so the list position is already updated when
        // the host receives the index.
        mVideoRelatedView.setOnSwitchVideoListener(new VerticalVideoRelatedView.OnSwitchVideoListener() {
            @Override
            public void onSwitch(int index) {
                scrollRecyclerToPosition(index);
                if (mOnSwitchVideoListener != null) {
                    mOnSwitchVideoListener.onSwitch(index);
                }
            }
        });

        // Dragging the seek bar shows a floating progress view over the anchor, and releasing it
        // finishes the seek through adjustProgressEnd.
        mVideoConroller.setOnSeekBarMoveListener(new VerticalVideoProgressController.OnSeekBarMoveListener() {
            @Override
            public void onMoveStart() {
            }

            @Override
            public void onMove(int progress) {
                adjustProgressUseBar(progress);
            }

            @Override
            public void onMoveStop() {
                adjustProgressEnd();
            }
        });

        // A click inside the progress controller hides this overlay together with the portrait
        // controller's top icons.
        mVideoConroller.setOnBottomViewClickListener(new VerticalVideoProgressController.OnBottomViewClickListener() {
            @Override
            public void onViewClick() {
                hideController();
                if (mPortraitControllerView != null) {
                    mPortraitControllerView.showTopFuncationIcon(View.GONE);
                }
            }

            @Override
            public void onExitFullScreen() {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onExitFullScreen();
                }
            }

            // Changes the resolution on the portrait controller, if one is attached, and then
            // shows the matching hint popup.
            @Override
            public void onAdjustResolution(int level) {
                if (mPortraitControllerView != null) {
                    mPortraitControllerView.changeResolution(level);
                }
                showResolutionHint(level);
            }
        });

        mAutoPlayBtn.setChecked(mIsChecked);
    }

    /**
     * Shows a full-width popup at the bottom of the anchor with the text for level, replacing any
     * popup already visible. It closes from its own close button, from updateController or
     * hidePop, or after 5000 ms. The old timer is removed before posting, so only the latest
     * hint's timeout is pending. Requires mAnchor to have been set through attachPlayer.
     */
    private void showResolutionHint(int level) {
        if (mResolutionHintPop != null && mResolutionHintPop.isShowing()) {
            mResolutionHintPop.dismiss();
        }

        // The hint view is created once and reused; only its text changes between calls.
        if (mResolutionHint == null) {
            mResolutionHint = new ResolutionHintView(getContext());
            mResolutionHint.setCloseListener(new ResolutionHintView.OnCloseViewListener() {
                @Override
                public void onClose() {
                    if (mResolutionHintPop != null && mResolutionHintPop.isShowing()) {
                        mResolutionHintPop.dismiss();
                    }
                }
            });
        }

        mResolutionHint.setText(getResolutionMessage(level));

        mResolutionHintPop = new PopupWindow(mResolutionHint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mResolutionHintPop.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
        mUiHandler.removeCallbacks(mCloseResolutionMessageRunnable);
        mUiHandler.postDelayed(mCloseResolutionMessageRunnable, 5000);
    }

    /**
     * Levels 0 to 4 each select their own string resource, and any other value falls back to the
     * same text as level 1. The string is parsed as HTML, so markup in the resource becomes styled
     * spans.
     */
    private CharSequence getResolutionMessage(int level) {
        String original = null;
        switch (level) {
            case 0:
                original = getContext().getString(R.string.vp_changing_resolution_low);
                break;
            case 1:
                original = getContext().getString(R.string.vp_changing_resolution_standard);
                break;
            case 2:
                original = getContext().getString(R.string.vp_changing_resolution_high);
                break;
            case 3:
                original = getContext().getString(R.string.vp_changing_resolution_super);
                break;
            case 4:
                original = getContext().getString(R.string.vp_changing_resolution_full_high);
                break;
            default:
                original = getContext().getString(R.string.vp_changing_resolution_standard);
        }

        SpannableString message = new SpannableString(Html.fromHtml(original));

        return message;
    }

    /**
     * When isEmpty is true the play hint replaces the controller; when false, the controller
     * replaces the hint. With videoStatus "1" the hint shows the current-playing text, the
     * collection name and the list's percent, and the hide button appears. With "2" both buttons
     * are hidden and the auto-play hint text is used. With "3" the hint text itself is hidden. Any
     * other value, or missing extras, changes only the two layouts.
     */
    private void updateView(boolean isEmpty) {
        mPlayHintLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mVideoControllerLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (mBaseUri == null || mBaseUri.getExtra() == null) {
            return;
        }

        String videoStatus = mBaseUri.getExtra().get("videoStatus");

        if ("1".equals(videoStatus)) {
            String title = mBaseUri.getExtra().get("COLLECTION_NAME");
            // Skipped when COLLECTION_NAME is absent or empty, which leaves the previous hint text
            // in place.
            if (!TextUtils.isEmpty(title)) {
                mVerticalVideoHint.setText(getResources().getString(R.string.vp_current_playing) + title + " " + mVideoRelatedView.getPercent());
            }
            mVerticalVideoHide.setVisibility(VISIBLE);
            mAutoPlayLayout.setVisibility(View.GONE);
        } else if ("2".equals(videoStatus)) {
            mVerticalVideoHide.setVisibility(GONE);
            mAutoPlayLayout.setVisibility(GONE);
            mVerticalVideoHint.setText(getContext().getString(R.string.vertical_video_auto_play_hint));
        } else if ("3".equals(videoStatus)) {
            mVerticalVideoHint.setVisibility(GONE);
            mVerticalVideoHide.setVisibility(VISIBLE);
            mAutoPlayLayout.setVisibility(GONE);
        }
    }

    private BaseUri mBaseUri;

    /**
     * Must be called before updateUI, updateView, scrollRecyclerToPosition or startCheckTime can
     * do anything beyond their null checks; the extras map is read again on each call.
     */
    public void attachVideoInfo(BaseUri baseUri) {
        mBaseUri = baseUri;
    }

    /**
     * Captures the decor view's system UI flags only when the activity has a navigation bar, and
     * resetNavigationBar restores them later. Without a bar, mVisibility stays -1, which tells
     * resetNavigationBar to skip the restore.
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
        if (NavigationUtils.haveNavigation(mActivity)) {
            if (mActivity != null) {
                mVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
            }
        }
    }

    /**
     * Reuses the anchor already stored, which is null unless the three-argument form ran earlier.
     */
    public void attachPlayer(VideoPlayContext videoPlayContext, MediaPlayerControl player) {
        attachPlayer(videoPlayContext, player, mAnchor);
    }

    /**
     * The anchor hosts the resolution hint popup and the floating progress view, and it is also
     * passed to the progress controller.
     */
    public void attachPlayer(VideoPlayContext videoPlayContext, MediaPlayerControl player, FrameLayout anchor) {
        mVideoPlayContext = videoPlayContext;
        mPlayer = player;
        mAnchor = anchor;

        mVideoConroller.attachPlayer(mPlayer, mAnchor);
    }

    /**
     * With videoStatus "1" the related list scrolls to pos, with "2" it returns to the first item,
     * and with any other value nothing scrolls.
     */
    public void scrollRecyclerToPosition(int pos) {
        if (mBaseUri == null || mBaseUri.getExtra() == null) {
            return;
        }
        boolean isUpDown = "1".equals(mBaseUri.getExtra().get("videoStatus"));
        boolean isPlaying = "2".equals(mBaseUri.getExtra().get("videoStatus"));
        if (isUpDown) {
            mVideoRelatedView.scrollRecyclerView(pos);
        } else if (isPlaying) {
            mVideoRelatedView.scrollRecyclerView(0);
        }
    }

    private VerticalVideoPortraitController mPortraitControllerView;

    public void attachPortraitView(VerticalVideoPortraitController videoController) {
        mPortraitControllerView = videoController;
    }

    /**
     * Slide end states: top collapses the controller to scale 0 and alpha 0, and bottom restores
     * scale 1 and alpha 1.
     */
    private void stopAnimate(boolean isTop) {
        if (isTop) {
            setViewAnimate(0);
        } else {
            setViewAnimate(1);
        }
    }

    /**
     * moveCount is ignored; only the fraction drives the animation.
     */
    private void startAnimate(int moveCount, float percent) {
        setViewAnimate(percent);
    }

    /**
     * Animates the controller layout's scale and alpha together, from their last values to
     * percent. Alpha snaps to 0 below 0.3, so percent 0.2 gives scale 0.2 but alpha 0, while 0.5
     * gives 0.5 for both. The start values are updated before the animation runs, so a call that
     * overlaps a running animation starts from the previous target.
     */
    private void setViewAnimate(float percent) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mVideoControllerLayout, "scaleX", mScaleXPercent, percent);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mVideoControllerLayout, "scaleY", mScaleYPercent, percent);
        mScaleXPercent = percent;
        mScaleYPercent = percent;

        // The scale targets are already stored at this point, so only the alpha target is clamped.
        if (percent < 0.3f) {
            percent = 0f;
        }
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mVideoControllerLayout, "alpha", mAlpha, percent);
        mAlpha = percent;

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim1).with(anim2).with(alphaAnim);
        animSet.start();
    }

    public void updatePlayButtonState(boolean isPlaying) {
        if (mVideoConroller != null) {
            mVideoConroller.updateVideoPlayStatus(isPlaying);
        }
    }

    /**
     * Calls showController first, which does nothing while loading or during ads, and returns
     * before setting the title if extras are missing. With videoStatus "1", "2" or "3" the related
     * list is filled and shown. With any other value the list is hidden and the controller is
     * pinned to the parent's bottom, which requires its layout params to be RelativeLayout params.
     * resetView then returns everything to the collapsed state.
     */
    public void updateUI(List<Episode> episodeList, int index) {
        showController();
        if (mBaseUri == null || mBaseUri.getExtra() == null) {
            return;
        }
        String videoStatus = mBaseUri.getExtra().get("videoStatus");
        boolean isUpAndDown = "1".equals(videoStatus);
        boolean isPlaying = "2".equals(videoStatus);
        boolean isCustomization = "3".equals(videoStatus);
        boolean isShowView = isUpAndDown || isPlaying || isCustomization;
        mVideoTitle.setText(getVideoTitle(episodeList, index));
        if (isShowView) {
            mVideoRelatedView.setVisibility(View.VISIBLE);
            mVideoRelatedView.setRecyclerView(episodeList, index, mBaseUri);
            mVideoRelatedView.showOrHidePlayHint(false);
        } else {
            mVideoRelatedView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoControllerLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mVideoControllerLayout.setLayoutParams(params);
        }
        resetView();
    }

    /**
     * Starts the once-per-second end-of-video poll unless the extras are missing or videoStatus is
     * "4". Removing the callback before posting keeps a single pending poll, however often this is
     * called.
     */
    public void startCheckTime() {
        //只有视频播放的时候，才轮询检测
        if (mBaseUri == null || mBaseUri.getExtra() == null) {
            return;
        }
        String videoStatus = mBaseUri.getExtra().get("videoStatus");
        if ("4".equals(videoStatus)) {
            return;
        }

        mUiHandler.removeCallbacks(mCountDownRunnable);
        mUiHandler.postDelayed(mCountDownRunnable, 1000);
    }

    public void stopCheckTime() {
        mUiHandler.removeCallbacks(mCountDownRunnable);
    }

    /**
     * Returns the name of the first episode whose getCi() equals videoIndex, or an empty string
     * when none matches or the list is empty.
     */
    private String getVideoTitle(List<Episode> sortEpisodes, int videoIndex) {
        for (int i = 0; i < sortEpisodes.size(); i++) {
            if (sortEpisodes.get(i).getCi() == videoIndex) {
                return sortEpisodes.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Sends the click to both trackers with a fixed vertical orientation; any exception from
     * tracking is swallowed, so a reporting failure never breaks the click.
     */
    private void reportClick(String position, String eventName) {
        try {
            Map<String, Object> extra = new HashMap<>();
            extra.put("videoOrientation", "vertical");
            extra.put("position", position);
            extra.put("type", "click");
            TrackerUtils.trackBusiness(extra);
            TrackerUtils.trackMiDev("v2_player", eventName, extra);
        } catch (Exception e) {
            //do nothing;
        }
    }

    /**
     * The hide button collapses the related list: the controller returns at full scale and alpha,
     * and the list scrolls to position 0.
     */
    @Override
    public void onClick(View v) {
        if (v == mVerticalVideoHide) {
            reportClick(STATISTICS_HIDE, "key_vertical_hide_click");
            updateView(false);
            setViewAnimate(1);
            mVideoRelatedView.scrollViewPosition(0);
        }
    }

    /**
     * Resets the progress controller, shows the controller at full scale and alpha, and scrolls
     * the related list back to position 0.
     */
    public void resetView() {
        mVideoConroller.resetView();
        updateView(false);
        stopAnimate(false);
        mVideoRelatedView.scrollViewPosition(0);
    }


    /**
     * Toggles between the controller and the open related list based on the controller's current
     * visibility, not on open. When opening, open is passed to the list's play-hint flag and all
     * popups are closed; when closing, the list returns to position 0.
     */
    public void scrollViewOpen(boolean open) {
        if (mVideoControllerLayout.getVisibility() == View.VISIBLE) {
            mPlayHintLayout.setVisibility(View.VISIBLE);
            mVerticalVideoHide.setVisibility(View.VISIBLE);
            mVideoControllerLayout.setVisibility(View.GONE);
            mVideoRelatedView.scrollViewPosition(1);
            mVideoRelatedView.showOrHidePlayHint(open);
            hidePop();
        } else {
            mVerticalVideoHide.setVisibility(View.GONE);
            mVideoControllerLayout.setVisibility(View.VISIBLE);
            mPlayHintLayout.setVisibility(View.GONE);
            mVideoRelatedView.scrollViewPosition(0);
        }
    }

    /**
     * Created lazily on the first drag or seek-bar move and reused afterwards.
     */
    private VerticalVideoProgressView mProgressView;

    /**
     * Moves the floating progress view onto the anchor, detaching it from any previous parent
     * first, because addView throws for a view that already has a parent. It then passes on the
     * seek-bar progress.
     */
    private void adjustProgressUseBar(int progress) {
        if (mProgressView == null) {
            mProgressView = new VerticalVideoProgressView(getContext(), mVideoConroller);
        }

        if (mProgressView.getParent() != null && mProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressView.getParent()).removeView(mProgressView);
        }
        mAnchor.addView(mProgressView);

        mProgressView.adjustProgressUseBar(progress);
    }

    /**
     * Same reattach steps as adjustProgressUseBar, but it feeds a horizontal swipe distance
     * instead of a bar position.
     */
    private void adjustProgress(float scrollDistance) {
        if (mProgressView == null) {
            mProgressView = new VerticalVideoProgressView(getContext(), mVideoConroller);
        }

        if (mProgressView.getParent() != null && mProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressView.getParent()).removeView(mProgressView);
        }
        mAnchor.addView(mProgressView);

        mProgressView.adjustProgress(scrollDistance);

    }

    /**
     * Does nothing if no drag or seek has happened yet.
     */
    private void adjustProgressEnd() {
        if (mProgressView != null) {
            mProgressView.adjustProgressEnd();
        }
    }

    public boolean isCanPlayAuto() {
        return mAutoPlayBtn.isChecked();
    }

    /**
     * Runs on swipes and when the related list opens: it calls hasPop on both controllers and then
     * dismisses the resolution hint if it is visible.
     */
    public void hidePop() {
        if (mPortraitControllerView != null) {
            mPortraitControllerView.hasPop();
        }
        mVideoConroller.hasPop();

        if (mResolutionHintPop != null && mResolutionHintPop.isShowing()) {
            mResolutionHintPop.dismiss();
        }
    }

    /**
     * Every visibility change of this overlay, including those made by hideController and
     * showController, is mirrored onto the progress controller's resolution and exit-fullscreen
     * controls.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mVideoConroller.setResolutionVisibility(visibility);
        mVideoConroller.setExitFullScreenVisibility(visibility);
    }

    private boolean mHasTouch;
    private FrameLayout.LayoutParams mNavBglParams;
    /**
     * Layout flags kept in every state, so content is laid out behind the system bars and stays
     * stable as the bars appear and disappear.
     */
    private int mBaseSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private int mVisibility = -1;//判断竖屏进入时是否有Navigation

    /**
     * Hides the overlay and the portrait top icons, applies the hidden navigation layout, and
     * cancels the auto-dismiss timer so it cannot fire again later.
     */
    public void hideController() {
        mIsShowing = false;
        setVisibility(View.GONE);
        if (mPortraitControllerView != null) {
            mPortraitControllerView.showTopFuncationIcon(View.GONE);
        }
        layoutControllerViews(false);
        clearAutoDismiss();
    }

    /**
     * Shows the overlay only after preparation, with a player attached and no ad playing. It
     * closes any resolution hint, restores the navigation layout and the portrait top icons, and
     * restarts the auto-dismiss timer.
     */
    public void showController() {
        // don't show controller while ads are playing or the video is loading
        if (mPlayer == null || mPlayer.isAdsPlaying() || mIsVideoLoading) {
            return;
        }
        mIsShowing = true;
        setVisibility(View.VISIBLE);
        updateController();
        layoutControllerViews(true);
        if (mPortraitControllerView != null) {
            mPortraitControllerView.showTopFuncationIcon(View.VISIBLE);
        }
        autoDismiss();
    }

    private View mNavigationBarBg;
    private View mLayoutView;

    /**
     * Does nothing without an activity or when there is no navigation bar. The bottom margin is
     * adjusted only in portrait or on tablets.
     */
    public void layoutControllerViews(boolean isShowing) {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        layoutNavigation(isShowing);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || NavigationUtils.isTabletDevice(mActivity)) {
            layoutBottomView();
        }
    }

    /**
     * When the window draws under the system bars (FLAG_LAYOUT_NO_LIMITS), the bottom margin
     * equals the navigation bar height so the controls sit above the bar; otherwise the margin is
     * 0. Requires this view's layout params to be MarginLayoutParams.
     */
    private void layoutBottomView() {
        int navigationBarHeight = DeviceUtils.getInstance().getNavigationBarHeight();
        ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) {
            mLayoutParams.bottomMargin = NavigationUtils.haveNavigation(mActivity) ? navigationBarHeight : 0;
        } else {
            mLayoutParams.bottomMargin = 0;
        }
        setLayoutParams(mLayoutParams);
    }

    /**
     * 是否隐藏Navigation Bar
     */
    private void layoutNavigation(boolean isShowing) {
        // Starts from the base flags on every call, so the flags added for the hidden state are
        // dropped again when showing.
        int visibility = mBaseSystemUiVisibility;
        if (isShowing) {
            postNavigationBar(isShowing);
        } else {
            // The hidden state adds flags that dim and hide the navigation bar, with sticky
            // immersive mode so a swipe reveals the bar only for a while.
            visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (mNavigationBarBg != null) {
                mNavigationBarBg.setVisibility(View.GONE);
            }
        }
        mActivity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Removes the background strip, restores the flags captured in attachActivity if there are
     * any, and stops the auto-dismiss timer.
     */
    public void resetNavigationBar() {
        if (mActivity == null || !NavigationUtils.haveNavigation(mActivity)) {
            return;
        }
        postNavigationBar(false);
        if (mVisibility != -1) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(mVisibility);
        }
        clearAutoDismiss();
    }

    /**
     * Maintains one background strip, as tall as the navigation bar, at the bottom of this view's
     * parent, which is cast to FrameLayout. The strip is removed on every call and added back only
     * when isShowing, so repeated calls never add it twice. It is black when the MiuiUtils device
     * check passes and the bar does not auto-hide, and transparent otherwise. It is visible only
     * when the window has FLAG_LAYOUT_NO_LIMITS.
     */
    private void postNavigationBar(boolean isShowing) {
        if (mNavigationBarBg == null) {
            mNavigationBarBg = new View(getContext());
            mNavigationBarBg.setId(R.id.navigationbar_bg);
        }
        boolean isAutoHideNav = NavigationUtils.getIsAutoHideNavigationBar(mActivity);
        if(MiuiUtils.isMIUI() && !isAutoHideNav){
            mNavigationBarBg.setBackgroundResource(R.color.black);
        }else {
            mNavigationBarBg.setBackgroundResource(R.color.transparent);
        }

        if (mNavBglParams == null) {
            mNavBglParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getInstance().getNavigationBarHeight());
        }
        mNavBglParams.gravity = Gravity.BOTTOM;
        if (getParent() != null) {
            int index = ((FrameLayout) getParent()).indexOfChild(mNavigationBarBg);
            if (index != -1) {
                ((FrameLayout) getParent()).removeView(mNavigationBarBg);
            }
            if (isShowing) {
                ((FrameLayout) getParent()).addView(mNavigationBarBg, mNavBglParams);
            }
        }
        if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) {
            mNavigationBarBg.setVisibility(View.GONE);
        } else {
            mNavigationBarBg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called when the controller is shown: closes the resolution hint and cancels its pending
     * close timer.
     */
    private void updateController() {
        if (mResolutionHintPop != null && mResolutionHintPop.isShowing()) {
            mResolutionHintPop.dismiss();
        }
        mUiHandler.removeCallbacks(mCloseResolutionMessageRunnable);
    }

    /**
     * Posted 5000 ms after a hint is shown; it does nothing if the popup is already gone.
     */
    private Runnable mCloseResolutionMessageRunnable = new Runnable() {
        @Override
        public void run() {
            if (mResolutionHintPop != null && mResolutionHintPop.isShowing()) {
                mResolutionHintPop.dismiss();
            }
        }
    };

    /**
     * Polls every second and compares whole seconds, since integer division truncates both values.
     * While the duration is not yet known (0 or less), it keeps polling. Once 10 or fewer seconds
     * remain, it shows the controller, opens the related list and stops; for example, position
     * 95500 ms and duration 100000 ms give 95 and 100, a gap of 5. A null player ends the poll.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                int currentPosition = mPlayer.getCurrentPosition() / 1000;
                int duration = mPlayer.getDuration() / 1000;
                if (duration <= 0) {
                    mUiHandler.postDelayed(mCountDownRunnable, 1000);
                } else {
                    if (duration - currentPosition <= 10) {
                        showController();
                        scrollViewOpen(true);
                        mUiHandler.removeCallbacks(mCountDownRunnable);
                    } else {
                        mUiHandler.postDelayed(mCountDownRunnable, 1000);
                    }
                }
            } else {
                mUiHandler.removeCallbacks(mCountDownRunnable);
            }
        }
    };

    /**
     * The auto-dismiss runnable is on the handler behind AsyncTaskUtils, not on mUiHandler, so it
     * is removed there.
     */
    private void clearAutoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
    }

    /**
     * Removing before posting keeps a single pending dismiss, so each show restarts the full
     * UIConfig.AUTO_DISMISS_TIMER delay.
     */
    private void autoDismiss() {
        AsyncTaskUtils.removeCallbacks(mAutoDismiss);
        AsyncTaskUtils.runOnUIHandler(mAutoDismiss, UIConfig.AUTO_DISMISS_TIMER);
    }


    /**
     * Hides only when no finger is down; while a touch is in progress, it reposts itself for
     * another full period.
     */
    private Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            if (!mHasTouch) {
                hideController();
            } else {
                AsyncTaskUtils.runOnUIHandler(mAutoDismiss, UIConfig.AUTO_DISMISS_TIMER);
            }
        }
    };

    /**
     * Any move closes popups, but only mostly horizontal moves seek: dx 30 with dy 10 seeks, while
     * dx 10 with dy 30 does not.
     */
    @Override
    public void onTouchMove(int count, float distanceX, float distanceY) {
        hidePop();

        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            adjustProgress(distanceX);
        }
    }

    @Override
    public void onTouchUp(int count) {
        adjustProgressEnd();
    }

    /**
     * Records whether a gesture is in progress for the auto-dismiss check and always passes the
     * event on unchanged. Extra-finger pointer actions fall to the default case and leave the flag
     * as it is.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHasTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mHasTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                mHasTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mHasTouch = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A tap is ignored while either controller reports an open popup. Otherwise it toggles the
     * overlay, though showing can still be refused while loading or during ads.
     */
    @Override
    public void onTap(int count) {
        if (mPortraitControllerView != null && mPortraitControllerView.hasPop()) {
            return;
        }

        if (mVideoConroller.hasPop()) {
            return;
        }

        if (mIsShowing) {
            hideController();
        } else {
            showController();
        }
    }

    /**
     * Forwarded to the progress controller.
     */
    @Override
    public void onDoubleTap(int count) {
        mVideoConroller.onDoubleTap();
    }

    /**
     * Loading and buffering starts block showController, and onPrepared and onBufferingEnd allow
     * it again.
     */
    @Override
    public void onEpLoadingStart() {
        mIsVideoLoading = true;
    }

    @Override
    public void onCpPluginInstallStart(String pluginId) {
    }

    @Override
    public void onCpPluginInstallEnd() {
    }

    @Override
    public void onVideoLoadingStart(IVideoView view) {
        mIsVideoLoading = true;
    }

    @Override
    public void onPrepared(IVideoView view) {
        mIsVideoLoading = false;
    }

    /**
     * Ads hide the overlay, and showController refuses to show it while isAdsPlaying is true.
     */
    @Override
    public void onAdsPlayStart(IVideoView view) {
        hideController();
    }

    @Override
    public void onAdsPlayEnd(IVideoView view) {
    }

    @Override
    public void onBufferingStart(IVideoView view) {
        mIsVideoLoading = true;
    }

    @Override
    public void onBufferingEnd(IVideoView view) {
        mIsVideoLoading = false;
    }

    @Override
    public void onBufferingPercent(IVideoView view, int percent) {
    }

    @Override
    public void onCompletion(IVideoView view) {
    }

    /**
     * Receives exit-fullscreen clicks from the progress controller; when it is null, those clicks
     * are dropped.
     */
    private OnBottomViewClickListener mOnViewClickListener;

    public void setOnBottomViewClickListener(OnBottomViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public void setOnSwitchVideoListener(OnSwitchVideoListener listener) {
        mOnSwitchVideoListener = listener;
    }

    private VideoPlayContext mVideoPlayContext;
}
