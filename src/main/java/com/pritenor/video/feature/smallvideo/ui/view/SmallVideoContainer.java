/*
 * Hosts one small-video item in a feed: it inflates a layout holding the player, the like, comment
 * and share buttons, the author and description text and a "no interest" overlay, binds a
 * SmallVideoEntity to them and forwards user actions to an ISmallVideo.IPresenter. The expected
 * order is setPresenter and preview first, then play or prepare. When the video description or its
 * URL has not arrived yet, play parks the request in playAfterPrepare and shows loading, and
 * setVideoInfo later replays it or starts background caching. Touches go through a
 * GestureDetector: a single tap toggles pause, a double tap runs the like animation and a long
 * press shows the no-interest overlay. Attach and detach refresh the margins, schedule
 * auto-advance for image ads and stop caching.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.feature.smallvideo.SmallVideoCacheManager;
import com.pritenor.video.feature.smallvideo.data.ISmallVideo;
import com.pritenor.video.feature.smallvideo.data.SmallVideoDetailEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoAvatarControlView;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoCommentView;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoHeartView;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoShareView;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoView;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.lang.ref.WeakReference;

/**
 * Common Small Video Container
 */
public class SmallVideoContainer extends FrameLayout implements ISmallVideo.IView {

    private static final String TAG = "SmallVideoContainer";

    /**
     * 用户头像实现和点击View
     */
    protected SmallVideoAvatarControlView mAvatarControlView;
    /**
     * 点赞View
     */
    private SmallVideoHeartView mHeartView;
    /**
     * 评论View
     */
    private SmallVideoCommentView mCommentView;
    /**
     * 分享View
     */
    private SmallVideoShareView mShareView;
    /**
     * 标题信息View，包括标题描述和作者名
     */
    protected View mInfoView;
    /**
     * 标题描述View
     */
    protected TextView mDesTv;
    /**
     * 作者名View
     */
    private TextView mAuthorTv;
    /**
     * 视频播放View
     */
    protected SmallVideoView mVideoView;
    /**
     * 不喜欢View标题View
     */
    private View mNoInterestLay;
    /**
     * 不喜欢View点击View
     */
    private View mNoInterestView;
    /**
     * 主内容view
     */
    private View mMainLayout;
    /**
     * Outer listeners stored by setOnCompletionListener and setOnPreparedListener; the player
     * itself only holds the internal listeners registered in init, which call these.
     */
    private IMediaPlayer.OnCompletionListener mOutOnCompletionListener;
    private IMediaPlayer.OnPreparedListener mOutOnPreparedListener;
    private ISmallVideo.IPresenter mPresenter;
    protected SmallVideoEntity mVideoEntity;
    private DoubleLikeAnimation mLikeAnimation;
    /**
     * Local cached URL delivered by CacheRunnable; while null or empty, playback uses the remote
     * URL. It is reset to null on detach.
     */
    protected String mCacheUrl = null;
    /**
     * Set when play is requested before the video URL exists, so that setVideoInfo can call play
     * once the description arrives. It is cleared by pause, clearPlayFlag and detach, and
     * isPlaying counts it as playing.
     */
    protected boolean playAfterPrepare = false;

    /**
     * Every constructor ends here, and init runs after super so the inflated children exist before
     * any listener is wired.
     */
    public SmallVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The shorter constructors chain to the three-argument one with a null AttributeSet and a
     * defStyleAttr of -1, so init runs once per instance.
     */
    public SmallVideoContainer(Context context) {
        this(context, null);
    }

    public SmallVideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        // inflateView must run before the lookups below. A subclass that overrides it must provide
        // views with the same ids, or the listener setup fails with a NullPointerException.
        inflateView();

        mAvatarControlView = findViewById(R.id.small_video_avatar_control);
        mHeartView = findViewById(R.id.small_video_interaction_heart);
        mCommentView = findViewById(R.id.small_video_interaction_comment);
        mShareView = findViewById(R.id.small_video_interaction_share);
        mInfoView = findViewById(R.id.small_video_info_layout);
        mAuthorTv = findViewById(R.id.small_video_info_author_name);
        mDesTv = findViewById(R.id.small_video_info_describe);
        mVideoView = findViewById(R.id.small_video_play_control);
        mNoInterestLay = findViewById(R.id.small_video_no_interested_lay);
        mNoInterestView = findViewById(R.id.small_video_no_interested_click_area);
        mMainLayout = findViewById(R.id.small_video_main_layout);

        // All clickable children share mClickListener, which switches on the clicked view's id.
        mAvatarControlView.setAvatarClickListener(mClickListener);
        mHeartView.setOnClickListener(mClickListener);
        mCommentView.setOnClickListener(mClickListener);
        // The comment button shows only when the config enables comments; GONE also takes it out
        // of the layout.
        mCommentView.setVisibility(SmallVideoConfig.useComments() ? View.VISIBLE : View.GONE);

        mShareView.setOnClickListener(mClickListener);
        mAuthorTv.setOnClickListener(mClickListener);
        mDesTv.setOnClickListener(mClickListener);
        mNoInterestView.setOnClickListener(mClickListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);

        mVideoView.setOnCompletionListener(mInOnCompletionListener);

        // Any touch that reaches the overlay itself hides it with a fade and consumes the event.
        mNoInterestLay.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideNoInterestedLayout(true);
                return true;
            }
        });

        // The animation reports back through onLike, which likes with isDoubleTap true. For a
        // video that is already liked, like() only reports a repeat, so repeated double taps never
        // unlike.
        mLikeAnimation = new DoubleLikeAnimation(getContext(), this, new DoubleLikeAnimation.AnimCallBack() {
            @Override
            public void onLike() {
                like(true);
            }
        });

        // When the player reports info code 1003, playback is requested again through play().
        // Returning false leaves the event unconsumed.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == 1003) {
                    play();
                }
                return false;
            }
        });
    }

    /**
     * Add Inflate View Logic to Adapt some different container View Logic
     */
    protected void inflateView() {
        // Inflates the layout directly into this container as its root.
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_view_lay, this);
    }

    /**
     * Binds a new entity without starting playback. It must come before play, prepare or any click
     * handling, since those dereference mVideoEntity, and the entity's user info must be non-null.
     */
    @Override
    public void preview(SmallVideoEntity videoInfo) {
        LogUtils.d(TAG, "preview videoInfo");
        mVideoEntity = videoInfo;
        mVideoView.setDataEntity(videoInfo);
        mAvatarControlView.setUserId(videoInfo.getUserInfo().getUserId());
        updateView();
    }

    @Override
    public void play() {
        // On mobile data the presenter is notified first, but only when a description is present;
        // playback goes on either way.
        if (MobilePlayController.isUseMobile(getContext())) {
            if (mVideoEntity.getVideoDescription() != null) {
                mPresenter.onNoNetwork(mVideoEntity);
            }
        }
        playVideo();
    }

    /**
     * play video
     */
    protected void playVideo() {

        // With no description or an empty URL, the request is parked in playAfterPrepare and the
        // loading state is shown, and setVideoInfo re-enters play later. Otherwise a player that
        // is already playing is left alone.
        if (mVideoEntity.getVideoDescription() == null || TextUtils.isEmpty(mVideoEntity.getVideoDescription().getUrl())) {
            LogUtils.d(TAG, "video url not loaded .");
            playAfterPrepare = true;
            mVideoView.startLoading();
        } else {
            if (!mVideoView.isPlaying()) {
                LogUtils.d(TAG, "play: " + mVideoEntity.getShareUrl());
                // canResume picks the statistic: false reports a fresh play start, true reports a
                // resume.
                if (!mVideoView.canResume()) {
                    SmallVideoStatics.reportPlayStart(mVideoEntity, true, mPresenter.isFromSecondPage());
                } else {
                    SmallVideoStatics.reportPlayResume(mVideoEntity);
                }
                // A non-empty cached local URL is preferred over the remote one. mCacheUrl is
                // set on the main thread once CacheRunnable finishes.
                mVideoView.setDataSource(Uri.parse(TextUtils.isEmpty(mCacheUrl)? mVideoEntity.getVideoDescription().getUrl(): mCacheUrl),
                        mVideoEntity.getVideoDescription().getWidth(), mVideoEntity.getVideoDescription().getHeight());
            }
        }
    }

    /**
     * Set by prepare so that the next resume reports a play start instead of a resume; cleared
     * after that report.
     */
    private boolean isPrepare = false;
    @Override
    public void prepare() {
        isPrepare = true;
        // Uses the same URL choice as playVideo, plus the extra true argument. The description
        // must already be set, because this path does no null check.
        mVideoView.setDataSource(Uri.parse(TextUtils.isEmpty(mCacheUrl)? mVideoEntity.getVideoDescription().getUrl(): mCacheUrl),
                mVideoEntity.getVideoDescription().getWidth(), mVideoEntity.getVideoDescription().getHeight(), true);
    }

    @Override
    public void pause(boolean immediately) {
        LogUtils.d(TAG, "pause");
        // Cancels any parked play, so a later setVideoInfo does not start playback.
        playAfterPrepare = false;
        // With immediately set, the player pauses unconditionally. Otherwise the pause is skipped
        // while the like animation runs or when the player is not in a playback state.
        if (immediately) {
            mVideoView.pause();
        } else if (!mLikeAnimation.isAnimating() && mVideoView.isInPlaybackState()) {
            mVideoView.pauseOrContinue(true);
        }
    }

    @Override
    public void resume() {
        LogUtils.d(TAG, "resume " + mVideoView.isInPlaybackState());
        // A player that is neither in a playback state nor preparing has nothing to resume, so the
        // full play path runs; otherwise the prepared or paused player is started directly.
        if (!mVideoView.isInPlaybackState() && !mVideoView.isPreparing()) {
            play();
        } else {
            if (MobilePlayController.isUseMobile(getContext())) {
                if (mVideoEntity.getVideoDescription() != null) {
                    mPresenter.onNoNetwork(mVideoEntity);
                }
            }
            // Only small-video entries are reported. For example, prepare followed by resume
            // reports a play start, while a later pause and resume reports a resume.
            if (mVideoEntity.isSmallVideoType()) {
                if (isPrepare) {
                    SmallVideoStatics.reportPlayStart(mVideoEntity, true, mPresenter.isFromSecondPage());
                    isPrepare = false;
                }else {
                    SmallVideoStatics.reportPlayResume(mVideoEntity);
                }
            }
            mVideoView.start();
        }
    }
    
    @Override
    public boolean isPlaying() {
        // A parked play counts as playing, so callers treat a queued video as active.
        return mVideoView.isPlaying() || playAfterPrepare;
    }

    @Override
    public void scrollAnim(float rate) {
        // The same rate drives both the info block's alpha and the player mask alpha, so it is
        // expected in the 0 to 1 range.
        mInfoView.setAlpha(rate);
        mVideoView.setMaskAlpha(rate);
    }

    @Override
    public void setPresenter(ISmallVideo.IPresenter presenter) {
        // updateLayout returns early without a presenter, so margins are first applied here and
        // refreshed again on attach.
        mPresenter = presenter;
        mAvatarControlView.setPresenter(mPresenter);
        updateLayout();
    }

    @Override
    public void setVideoInfo(SmallVideoDetailEntity.VideoDescription videoDescription) {
        // Step timing applies only to first-page entries: step 3 ends and step 4 starts when the
        // description arrives.
        if (!mPresenter.isFromSecondPage()) {
            SmallVideoStatics.endStep(3);
            SmallVideoStatics.startStep(4);
        }
        mVideoEntity.setVideoDescription(videoDescription);

        // A parked play runs now and its flag is cleared. Otherwise caching starts on an IO thread
        // when supportCache allows it, and playback does not wait for it.
        if (playAfterPrepare) {
            play();
            playAfterPrepare = false;
        } else if (supportCache()) {
            AsyncTaskUtils.exeIOTask(new CacheRunnable(this));
        }
    }

    public void setCommentNum(int commentCount) {
        mCommentView.setCommentCount(commentCount);
    }

    protected void clickAuthor() {
        mPresenter.onEnterAuthorPage();

    }

    protected void clickShare() {
        // The title is "@", the author name, ":" and then the video title, or a fixed fallback
        // text when the title is empty. For example, author Ann with title Cats gives "@Ann:Cats".
        String title = new StringBuilder().append("@").append(mVideoEntity.getUserInfo().getName()).append(":")
                .append(TextUtils.isEmpty(mVideoEntity.getTitle()) ? "我发现一个超好玩的视频！" : mVideoEntity.getTitle())
                .toString();
        // An empty cover list shares an empty image URL, as in updateView().
        SmallVideoShareDialog.ShareInfo shareInfo = new SmallVideoShareDialog.ShareInfo(mVideoEntity.getShareUrl(), title, "更多内容在快视频App",
                EntityUtils.isEmpty(mVideoEntity.getCoverImageList()) ? "" : mVideoEntity.getCoverImageList().get(0).getUrl(), null);
        mPresenter.onShare(shareInfo, new SmallVideoShareDialog.ShareDialogCallBack() {
            @Override
            public void onShareComplete(int shareType) {
                SmallVideoStatics.reportShare(mVideoEntity, mPresenter.isFromSecondPage(), shareType);
                // Picking the no-interest entry in the share dialog dislikes with the flag false,
                // while the long-press overlay's click area uses true.
                if (shareType == SmallVideoShareDialog.SHARE_POSITION_NO_INTERESTED) {
                    mPresenter.onDisLike(mVideoEntity, false);
                }

                // Only these four share targets raise the share count. The count is bumped locally
                // and redrawn, not reloaded.
                if (shareType == SmallVideoShareDialog.SHARE_POSITION_WEI_XIN ||
                        shareType == SmallVideoShareDialog.SHARE_POSITION_WX_TIME_LINE ||
                        shareType == SmallVideoShareDialog.SHARE_POSITION_QQ_ZONE ||
                        shareType == SmallVideoShareDialog.SHARE_POSITION_QQ) {
                    mVideoEntity.setShareCount(mVideoEntity.getShareCount()+1);
                    mShareView.setShareCount(mVideoEntity.getShareCount());
                }
            }
        });
    }

    /**
     * On a double tap of an already liked video, only a repeat is reported and the state is left
     * alone. Otherwise onLikeClick toggles the heart and returns the new state, which is copied to
     * the entity with the like count moved by one and then sent to the presenter. Mode "1" marks a
     * double-tap like, and "2" marks a button like or any unlike.
     */
    private void like(boolean isDoubleTap) {
        if (mHeartView.isLike() && isDoubleTap) {
            reportLike("1", true, false);
            return;
        }
        boolean isLike = mHeartView.onLikeClick();
        mVideoEntity.setLike(isLike);
        if (isLike) {
            mVideoEntity.setDiggCount(mVideoEntity.getDiggCount() + 1);
            mPresenter.onLike(mVideoEntity);
            reportLike(isDoubleTap ? "1" : "2", false, false);
        } else {
            mVideoEntity.setDiggCount(mVideoEntity.getDiggCount() - 1);
            mPresenter.onUnlike(mVideoEntity);
            reportLike("2", false, true);
        }
    }

    protected void reportLike(String mod, boolean isRepeat, boolean isCancel) {
        SmallVideoStatics.reportGetLike(mVideoEntity, mod, isRepeat, isCancel);
    }

    private void showNoInterestedLayout(final boolean animate) {
        if (animate) {
            // Alpha is set to 0 here and again when the animation starts, so the 250 ms fade-in
            // always begins fully transparent, whatever alpha an earlier fade left behind.
            mNoInterestLay.setAlpha(0);
            mNoInterestLay.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mNoInterestLay.setAlpha(0);
                    mNoInterestLay.setVisibility(View.VISIBLE);
                }
            }).start();
        } else {
            mNoInterestLay.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoInterestedLayout(final boolean animate) {
        if (animate) {
            // Fades out over 250 ms, then sets GONE and restores alpha to 1, so the non-animated
            // show path displays the overlay opaque.
            mNoInterestLay.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mNoInterestLay.setVisibility(View.GONE);
                    mNoInterestLay.setAlpha(1.0f);
                }
            }).start();
        } else {
            mNoInterestLay.setVisibility(View.GONE);
        }
    }

    /**
     * 更新底部信息的内容
     */
    protected void updateView() {
        if (mVideoEntity != null) {
            String authorName = getName();
            // Text and counters are refreshed from the bound entity; nothing changes when no
            // entity is bound.
            mAuthorTv.setText("@" + authorName);

            String description = getTitle();
            // An empty title hides the description line instead of leaving a blank one.
            if (TextUtils.isEmpty(description)) {
                mDesTv.setVisibility(View.GONE);
            } else {
                mDesTv.setVisibility(View.VISIBLE);
                setDescription(description);
            }
            mHeartView.setLikeCount(mVideoEntity.getDiggCount());
            mShareView.setShareCount(mVideoEntity.getShareCount());
            mHeartView.like(mVideoEntity.isLike());
            mCommentView.setCommentCount(mVideoEntity.getCommentCount());
            String iconUrl = getIconUrl();
            // An empty avatar URL keeps whatever avatar was shown before.
            if (!TextUtils.isEmpty(iconUrl)) {
                mAvatarControlView.setAvatarView(iconUrl);
            }

            // The first cover image becomes the preview; an empty list gives an empty URL.
            String imageUrl = (EntityUtils.isEmpty(mVideoEntity.getCoverImageList())) ? "" : mVideoEntity
                    .getCoverImageList().get(0).getUrl();
            mVideoView.preview(imageUrl);
            // The duration is truncated to an int for the progress display.
            mVideoView.showProgress((int) mVideoEntity.getDuration());
            // The follow button shows only for authors who are not yet followed.
            mAvatarControlView.showFollow(!mVideoEntity.getUserInfo().isFollowed());
        }
    }

    protected void setDescription(String description) {
        mDesTv.setText(description);
    }

    /**
     * updateView reads the title, name and icon through these overridable getters, so a subclass
     * can supply them from elsewhere.
     */
    protected String getTitle() {
        return mVideoEntity.getTitle();
    }

    protected String getName() {
        return mVideoEntity.getUserInfo().getName();
    }

    protected String getIconUrl() {
        return mVideoEntity.getUserInfo().getAvatarUrl();
    }

    /**
     * True from a double tap until mEndDoubleTapRunnable runs 200 ms after the last one. While it
     * is set, onTouchEvent blocks parent interception and onDown may start extra like animations.
     */
    private boolean isDoubleState = false;

    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector
            .SimpleOnGestureListener() {
        // Time of the latest double tap, which onDown uses to filter a Down that arrives right
        // after it.
        private long doubleTime = -1;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.d(TAG, "onSingleTapConfirmed");
            // 双击动画播放时忽略单击
            if (!mLikeAnimation.isAnimating() && mVideoView.isInPlaybackState()) {
                // The presenter receives the state before the toggle: true means the tap pauses,
                // false means it continues.
                mPresenter.onPauseOrResume(mVideoView.isPlaying());
                mVideoView.pauseOrContinue(mVideoView.isPlaying());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //一次双击事件可能会收到两个Down事件，做为一次过滤点
            LogUtils.d(TAG, "onDoubleTap ");
            if (!mLikeAnimation.isAnimating()) {
                mLikeAnimation.startAnim(e);
            }
            // Each double tap re-arms the 200 ms timer, so rapid tapping keeps the double state
            // alive.
            removeCallbacks(mEndDoubleTapRunnable);
            postDelayed(mEndDoubleTapRunnable, 200);
            isDoubleState = true;
            doubleTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The overlay shows only outside the author page, when no like animation runs and the
            // item is not an ad.
            if (!mPresenter.isFromAuthorPage() && !mLikeAnimation.isAnimating()
                    && !mVideoEntity.isAdType()) {
                showNoInterestedLayout(true);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LogUtils.d(TAG, "onDown" );
            if (isDoubleState) {
                //防止bug: 双击后，松开第一个手指后，突然手指抖动误触发多个点赞
                if (mLikeAnimation.getAnimCount() != 1 || System.currentTimeMillis() - doubleTime >= 20) {
                    mLikeAnimation.startAnim(e);
                }
            }
            return true;
        }

    });

    private Runnable mEndDoubleTapRunnable = new Runnable() {
        @Override
        public void run() {
            isDoubleState = false;
            // Hands interception back to the parent once the double-tap window ends.
            requestDisallowInterceptTouchEvent(false);
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The avatar and the author name both open the author page. Ids not listed, such as
            // the description, fall to default and do nothing.
            switch (v.getId()) {
                case R.id.small_video_interaction_avatar:
                case R.id.small_video_info_author_name:
                    clickAuthor();
                    break;

                case R.id.small_video_interaction_heart:
                    SmallVideoContainer.this.like(false);
                    break;
                case R.id.small_video_interaction_share:
                    clickShare();
                    break;
                // The overlay's click area hides the overlay and dislikes with the flag true.
                case R.id.small_video_no_interested_click_area:
                    hideNoInterestedLayout(true);
                    mPresenter.onDisLike(mVideoEntity, true);
                    break;
                case R.id.small_video_no_interested_lay:
                    hideNoInterestedLayout(true);
                    break;
                case R.id.small_video_interaction_comment:
                    // Ads show a toast instead of opening comments.
                    if (mVideoEntity.isAdType()) {
                        ToastUtils.getInstance().showToast(R.string.small_video_not_support_comment);
                    } else {
                        SmallVideoStatics.reportComment(mVideoEntity);
                        mPresenter.onClickCommentButton();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While in the double state, parents are kept from intercepting the gesture.
        if (isDoubleState) {
            requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);

        // Always returns true, so the whole gesture stays with this container and reaches the
        // detector.
        return true;
    }


    @Override
    public void onCommentDialogDismiss() {

    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOutOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        // The error listener goes to the player directly, without an internal wrapper.
        mVideoView.setOnErrorListener(listener);
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOutOnPreparedListener = listener;
    }

    private IMediaPlayer.OnCompletionListener mInOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Auto-advance to the next item runs only when an outer completion listener is set,
            // and only after that listener has run.
            if (mOutOnCompletionListener != null) {
                mOutOnCompletionListener.onCompletion(mp);
                mPresenter.checkAndAutoPlayNext(mVideoEntity.getItemPosition());
            }
        }
    };
    @Override
    public void clearPlayFlag() {
        playAfterPrepare = false;
    }

    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.i(TAG, "MediaPlayer onPrepared");
            // The subclass hook runs before the outer listener.
            notifyMediaPrepared();

            if (mOutOnPreparedListener != null) {
                mOutOnPreparedListener.onPrepared(mp);
            }
        }
    };

    /**
     * Empty hook for subclasses; onAttachedToWindow also calls it for image ads.
     */
    protected void notifyMediaPrepared() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
        // Detach resets the view for reuse: the overlay is hidden without animation, the parked
        // play is cleared, a pending auto-advance is removed and the cache URL is dropped.
        hideNoInterestedLayout(false);
        playAfterPrepare = false;
        onDestroyContainer();
        if (supportCache()) {
            // Caching is stopped only when a cache URL was delivered, and CacheRunnable delivers
            // one only while the view is attached and still bound to the same entity.
            if (mCacheUrl != null) {
                SmallVideoCacheManager.getInstance().stopCache(mVideoEntity.getVideoId(), mVideoEntity.getVideoDescription().getUrl(), getContext());
            }
        }
        removeCallbacks(mAutoPlayNextCallback);
        mCacheUrl = null;
    }

    protected void onDestroyContainer() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow videoContainer");
        updateLayout();
        // Image ads advance on a timer of duration times 1000 ms, so a duration of 5 posts after
        // 5000 ms. Detach removes the callback.
        if (mVideoEntity != null && mVideoEntity.isAdImageType()) {
            notifyMediaPrepared();
            LogUtils.i(TAG, "onAttachedToWindow auto play next item:" + mVideoEntity.getDuration());
            postDelayed(mAutoPlayNextCallback, (long) mVideoEntity.getDuration() * 1000);
        }
    }

    private Runnable mAutoPlayNextCallback = new Runnable() {
        @Override
        public void run() {
            mPresenter.checkAndAutoPlayNext(mVideoEntity.getItemPosition());
        }
    };

    @Override
    public void updateLayout() {
        if (mPresenter == null) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
        // A bottom margin is kept only with a transparent tab, and on the second page only when
        // comments are enabled. It is dp_50 on the second page and dp_48 on the first, and 0
        // otherwise.
        if (mPresenter.isTabTransparent() && (SmallVideoConfig.useComments() || !mPresenter.isFromSecondPage())) {
            params.bottomMargin = getResources().getDimensionPixelSize(mPresenter.isFromSecondPage() ? R.dimen.dp_50 :
                    R.dimen.dp_48);
        } else {
            params.bottomMargin = 0;
        }
        mMainLayout.setLayoutParams(params);

        mVideoView.updateLayout(mPresenter.isFromSecondPage(), mPresenter.isTabTransparent());
    }

    protected boolean supportCache() {
        // Caching needs the config flag, a bound entity with a description and a presenter that is
        // not on the author page. mPresenter must be set, since it is dereferenced last.
        return SmallVideoConfig.isUseCache() && mVideoEntity != null
                && mVideoEntity.getVideoDescription() != null && !mPresenter.isFromAuthorPage();
    }

    protected String cacheVideo() {
        // Runs on the IO thread through CacheRunnable and returns the cache manager's local URL,
        // using the application context.
        return SmallVideoCacheManager.getInstance().cacheVideo(mVideoEntity.getVideoId(), mVideoEntity.getVideoDescription().getUrl(),
                getContext().getApplicationContext());
    }

    @Override
    public void showFollowGuide(boolean follow) {
        mAvatarControlView.showFollowGuide(follow);
    }

    @Override
    public View asView() {
        return this;
    }


    /**
     * Caches off the main thread while holding the container only through a weak reference, so a
     * discarded container can still be collected.
     */
    protected static class CacheRunnable implements Runnable {
        private WeakReference<SmallVideoContainer> mContainer;

        CacheRunnable(SmallVideoContainer container) {
            mContainer = new WeakReference<SmallVideoContainer>(container);
        }

        @Override
        public void run() {
            SmallVideoContainer container = mContainer.get();
            if (container == null) {
                return;
            }
            // The entity is captured before the slow cache call. The UI step applies the URL only
            // if the container still shows that entity and is attached, so a reused view never
            // gets another video's file.
            final SmallVideoEntity entity = container.mVideoEntity;
            final String url = container.cacheVideo();
            // mCacheUrl is written on the UI handler, the same thread where playVideo and prepare
            // read it.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    SmallVideoContainer current = mContainer.get();
                    if (current != null && current.mVideoEntity == entity && current.getWindowToken() != null) {
                        current.mCacheUrl = url;
                    }
                }
            });
        }
    }
}
