/*
 * Plays one small-video entity in a loop inside a FrameLayout, layering a cover image, a sweeping
 * loading bar, a pause icon and a progress bar over a TextureVideoView. Callers set the entity
 * with setDataEntity, show its cover with preview, then call setDataSource and start. The inner
 * prepared, info, completion and error listeners drive the overlays and then forward to any outer
 * listener stored by the matching setter. A Handler reposts a progress runnable every 50 ms while
 * playing, and flags such as isPlay, isRepeat, loading and mHasReportStart are shared across these
 * callbacks and feed the statistics calls.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.feature.smallvideo.SmallVideoCacheManager;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.utils.HuoShanStatistics;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 小视频视图界面
 */
public class SmallVideoView extends FrameLayout implements ISmallVideoView {
    private static final String TAG = "SmallVideoView";
    /**
     * Threshold in milliseconds (30 000). getDuration values are compared with it directly, while
     * showProgress first multiplies its seconds argument by 1000, so a 31-second clip shows the
     * bar and a 30-second one does not.
     */
    private static final int PROGRESS_SHOW_DURATION = 30 * 1000; //视频超过此长度以上才显示时间进度条
    protected TextureVideoView mVideoView;
    private ProgressBar mProgress;
    private ImageView mPreview;
    private ImageView mLoadingView;
    private ImageView mPauseImg;
    private View mBottomMask;
    private View mTopMask;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; detaching and loop completion clear everything queued on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Built lazily on the first startLoading call and dropped to null on detach, so the next
     * attach builds a fresh set.
     */
    AnimatorSet mLoadingAnim;
    protected boolean mIsBuffering = false;
    protected SmallVideoEntity mSmallVideoEntity;
    /**
     * Wall-clock start of playback used for the stay time; 0 means playback has not started, which
     * start() checks before stamping it.
     */
    private long mVideoStartTime;
    /**
     * Kept so the next preview call can clear this Glide request before starting another one.
     */
    private CustomTarget<Bitmap> mPreviewTarget;

    private int mPlayCount = 1; //当前视频循环播放的次数（即播放了多少遍了）
    private boolean isFromSecondPage = false;
    /**
     * The last uri handed to the video view; the error listener checks whether it was a cache url
     * before retrying.
     */
    private Uri mPlayUri = null;
    private boolean isPlay = true; // 是否继续播放
    /**
     * Limits the play-start event to once per attach; onDetachedFromWindow sets it back to false.
     */
    private boolean mHasReportStart = false;

    public SmallVideoView(Context context) {
        this(context, null);
    }

    public SmallVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the children, so init must run after this line
        // for its findViewById lookups to succeed.
        LayoutInflater.from(context).inflate(R.layout.small_video_play_controll_lay, this);
        init();
    }

    private void init() {
        mProgress = (ProgressBar) findViewById(R.id.small_video_progress);
        mPauseImg = (ImageView) findViewById(R.id.small_video_pause_img);
        mProgress.setInterpolator(new AccelerateInterpolator());
        mVideoView = (TextureVideoView) findViewById(R.id.small_video_video_view);
        mPreview = (ImageView) findViewById(R.id.small_video_preview);
        mLoadingView = (ImageView) findViewById(R.id.small_video_loading);
        mBottomMask = findViewById(R.id.small_video_bottom_Mask);
        mTopMask = findViewById(R.id.small_video_top_Mask);
        // Inner listeners are installed once here; listeners passed to the public setters are
        // stored separately and called from these, so replacing an outer listener never removes
        // the overlay handling.
        mVideoView.setOnPreparedListener(mInnerPrepareListener);
        mVideoView.setOnInfoListener(mInnerInfoListener);
        mVideoView.setOnCompletionListener(mInnerOnCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        setBackgroundColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing every queued callback stops the progress runner for a view that is no longer
        // shown.
        mHandler.removeCallbacksAndMessages(null);
        mVideoView.clearPos();
        // A max of 0 makes the progress runner adopt the next video's duration as its max on its
        // first tick.
        mProgress.setMax(0);
        mPlayCount = 1;
        if (mLoadingAnim != null) {
            // loading must be false before cancel, because cancel delivers onAnimationEnd, whose
            // listener would otherwise start the set again.
            loading = false;
            mLoadingAnim.cancel();
            mLoadingAnim.removeAllListeners();
            mLoadingAnim = null;
        }
        // Back to -1 so the next prepared callback records a fresh load end time.
        mEndLoadTime = -1;
        mHasReportStart = false;
    }

    /**
     * 上报视频停止
     */
    protected void reportPlayClose() {
        // Reports only when playback has begun in some form: in a playback state, still preparing,
        // or with a position past zero.
        if (mVideoView.isInPlaybackState() || mVideoView.isPreparing() || mVideoView.getCurrentPosition() > 0) {
            int duration = mVideoView.getDuration();
            int precent = 100;
            // The percentage stays 100 for zero duration, which also avoids dividing by zero, and
            // on every loop after the first; on the first pass 4500 ms into a 10 000 ms video
            // gives 45.
            if (duration != 0) {
                if (mPlayCount == 1) {
                    precent = mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration();
                }
            }
            // Total watched time across loops, e.g. a 10 000 ms video on its third pass at 2500 ms
            // gives 10 000 × 2 + 2500 = 22 500.
            int totalPosition = mVideoView.getDuration() * (mPlayCount - 1) + mVideoView.getCurrentPosition();
            if (mSmallVideoEntity.isReportEvent()) {
                HuoShanStatistics.reportPlayEndEvent(mSmallVideoEntity, isFromSecondPage, totalPosition, precent, mPlayCount);
            }
            // Stay time is measured from mVideoStartTime, so it covers all loops since that stamp.
            mSmallVideoEntity.setStayTime(System.currentTimeMillis() - mVideoStartTime);
            SmallVideoStatics.reportPlayComplete(mSmallVideoEntity, isFromSecondPage, mVideoView.getCurrentPosition(), getLoadDuration(), -1);
        }
    }

    public void setMaskAlpha(float progressAlpha) {
        // Applies the alpha to the progress bar alone.
        mProgress.setAlpha(progressAlpha);
    }

    public void setDataEntity(SmallVideoEntity entity) {
        this.mSmallVideoEntity = entity;
    }

    public SmallVideoEntity getVideoEntity() {
        return mSmallVideoEntity;
    }

    @Override
    public void preview(String thumbUrl) {
        // Clearing the previous target stops an older load from landing its bitmap on mPreview
        // after a newer url was requested.
        if (mPreviewTarget != null) {
            Glide.with(getContext()).clear(mPreviewTarget);
            mPreviewTarget = null;
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            mPreviewTarget = Glide.with(getContext()).asBitmap()
                    .placeholder(R.drawable.small_video_preview_default)
                    .load(thumbUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Height over width decides the fit: 720×1280 gives 1.78, at least
                            // 1.7, so CENTER_CROP fills the view, while 1080×1080 gives 1.0 and
                            // FIT_CENTER shows the whole frame.
                            if (!isDefaultScale()) {
                                float ratio = resource.getHeight() * 1.0f / resource.getWidth();
                                if (ratio < 1.7f) {
                                    mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else {
                                    mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            } else {
                                // A subclass whose isDefaultScale returns true always gets
                                // FIT_CENTER.
                                mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            mPreview.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // Shows the placeholder while the bitmap loads.
                            mPreview.setImageDrawable(placeholder);
                        }

                        // Nothing is done on clear, so the last image stays on mPreview.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            // An empty or null url skips Glide and shows the default cover directly.
            mPreview.setImageResource(R.drawable.small_video_preview_default);
        }
        // The cover stays visible until the first-frame info code hides it.
        mPauseImg.setVisibility(GONE);
        mPreview.setVisibility(VISIBLE);
    }


    /**
     * Hook for subclasses; returning false here lets preview choose the scale type from the
     * image's aspect ratio.
     */
    protected boolean isDefaultScale() {
        return false;
    }

    @Override
    public void setDataSource(Uri uri, int width, int height) {
        // isPlay tells the prepared listener whether to start or pause once the source is ready.
        isPlay = true;
        setDataSource(uri, null, width, height);
    }

    public void setDataSource(Uri uri, int width, int height, boolean paused) {
        // With paused true the prepared listener pauses the video and leaves mVideoStartTime at 0.
        isPlay = !paused;
        setDataSource(uri, null, width, height);
    }

    @Override
    public void setDataSource(Uri uri, Map<String, String> headers, int width, int height) {
        // A new source is ignored while the current one is playing, and a null uri is ignored;
        // neither case touches the load start time.
        if (mVideoView.isPlaying()) {
            return;
        }
        if (uri == null) {
            return;
        }
        // 埋点记录加载开始时间
        mStarLoadTime = System.currentTimeMillis();

        // A zero width or height picks scale type 2 without dividing; otherwise the same 1.7
        // height-to-width threshold as the cover decides between types 2 and 3.
        if (height == 0 || width == 0) {
            mVideoView.setScaleType(2);
        } else {
            float ratio = height * 1.0f / width;
            if (ratio < 1.7f) {
                mVideoView.setScaleType(2);
            } else {
                mVideoView.setScaleType(3);
            }
        }
        // A fresh map is built here and is what reaches the video view; it carries start-time from
        // the video view's resume progress only when canResume is true.
        Map<String, String> mapHeaders = new HashMap<>(1);
        if (canResume()) {
            mapHeaders.put("start-time", String.valueOf(mVideoView.getResumeProgress()));
        }
        mPlayUri = uri;
        mVideoView.setDataSource(uri, mapHeaders, width, height);
        // Keeps the screen on during playback; pause turns this off again.
        setKeepScreenOn(true);

        //当视频超过30秒时，才允许播放progress
        if (mVideoView.getDuration() > PROGRESS_SHOW_DURATION) {
            mHandler.post(mUpdateProgressRunner);
        }
    }

    @Override
    public int getAudioSessionId() {
        return mVideoView.getAudioSessionId();
    }

    @Override
    public boolean isInPlaybackState() {
        return mVideoView.isInPlaybackState();
    }

    @Override
    public boolean isPreparing() {
        return mVideoView.isPreparing();
    }

    @Override
    public void start() {
        LogUtils.d(TAG, "start");
        // checkVolumn may show a low-volume toast the first time the config flag is unset.
        checkVolumn();
        setKeepScreenOn(true);
        mPauseImg.setVisibility(INVISIBLE);
        isPlay = true;
        mVideoView.start();
        // While the player is still preparing, the loading sweep runs until buffering ends or the
        // first frame shows.
        if (mVideoView.isPreparing()) {
            startLoading();
        }
        mHandler.post(mUpdateProgressRunner);
        // The start time is stamped only when still 0, so resuming a video keeps its first start
        // stamp.
        if (mVideoView.isInPlaybackState()) {
            if (mVideoStartTime == 0) {
                mVideoStartTime = System.currentTimeMillis();
            }
            reportPlayStart();
        }
    }

    @Override
    public void resume() {

    }

    protected void reportPlayStart() {
        LogUtils.d(TAG, "mHasReportStart: " + mHasReportStart);
        // Sends the start event only for entities that report events, and at most once until the
        // next detach.
        if (mSmallVideoEntity.isReportEvent() && !mHasReportStart) {
            mHasReportStart = true;
            HuoShanStatistics.reportPlayStartEvent(mSmallVideoEntity, isFromSecondPage);
        }
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "pause");
        // With isPlay false, a buffering start shows no loading sweep and a later prepare pauses
        // instead of starting.
        isPlay = false;
        mVideoView.pause();
        setKeepScreenOn(false);
        mHandler.removeCallbacksAndMessages(mUpdateProgressRunner);
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mVideoView.canPause();
    }

    /**
     * The end counts as a full play when the position is within the last second, e.g. duration 15
     * 000 ms and position 14 200 ms gives 14 000 < 14 200; isRepeat is then set so buffering on
     * the replay shows no loading sweep, and a start report for the next loop follows in every
     * case.
     */
    protected void reportPlayComplete() {
        //误差1s
        boolean playOverInError = mVideoView.getDuration() - 1000 < mVideoView.getCurrentPosition();
        boolean report = playOverInError;
        if (report) {
            isRepeat = true;
            if (playOverInError) {
                mProgress.setProgress(mProgress.getMax());
                SmallVideoStatics.reportPlayComplete(mSmallVideoEntity, isFromSecondPage, mVideoView.getCurrentPosition(), getLoadDuration(), -1);
            }

        }
        SmallVideoStatics.reportPlayStart(mSmallVideoEntity, false, isFromSecondPage);
    }

    private Runnable mUpdateProgressRunner = new Runnable() {
        @Override
        public void run() {
            // Removing its own pending copy first keeps the several post calls (start,
            // setDataSource, endLoading, completion) from stacking into parallel update loops.
            mHandler.removeCallbacks(mUpdateProgressRunner);
            if (mVideoView.isInPlaybackState()) {
                float current = mVideoView.getCurrentPosition();
                // The max is taken from the duration only while it is still 0, i.e. once per video
                // until detach resets it.
                if (mProgress.getMax() == 0) {
                    mProgress.setMax(mVideoView.getDuration());
                }
                mProgress.setProgress((int) current);
            }
            // Reposts every 50 ms while playing; once playback stops the loop ends until something
            // posts it again.
            if (isPlaying()) {
                mHandler.postDelayed(mUpdateProgressRunner, 50);
            }

        }
    };


    public void startLoading() {
        if (mLoadingAnim == null) {
            LogUtils.d(TAG, "startLoading null");
            mLoadingAnim = new AnimatorSet();
            // Before layout the measured width is 0, so the screen width is used as the sweep
            // distance instead.
            int width = mLoadingView.getMeasuredWidth();
            if (width <= 0) {
                width = DeviceUtils.getInstance().getScreenWidthPixels();
            }
            ImageView input = mLoadingView;
            float left = -width;
            float right = width;
            // The sweep runs from -width to +width with the left image, then back with the right
            // image, 700 ms each, so one cycle takes 1.4 s.
            ObjectAnimator to = ObjectAnimator.ofFloat(input, "translationX", left, right);
            to.setDuration(700);
            to.setInterpolator(new DecelerateInterpolator());
            to.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLoadingView.setTranslationX(-mLoadingView.getWidth());
                    mLoadingView.setImageDrawable(getResources().getDrawable(R.drawable.small_video_loading_left));
                }
            });
            to.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            ObjectAnimator back = ObjectAnimator.ofFloat(mLoadingView, "translationX", right, left);
            back.setDuration(700);
            back.setInterpolator(new DecelerateInterpolator());
            back.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLoadingView.setImageDrawable(getResources().getDrawable(R.drawable.small_video_loading_right));
                }
            });
            mLoadingAnim.playSequentially(to, back);
            mLoadingAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting on end makes the set loop for as long as loading is true and the
                    // view is attached.
                    if (loading && SmallVideoView.this.isAttachedToWindow()) {
                        mLoadingAnim.start();
                    }
                }
            });
        }
        // The fade-in only starts when the loading view is not yet visible, so repeated calls
        // while it shows do not restart the sweep.
        if (mLoadingView.getVisibility() != VISIBLE) {
            LogUtils.d(TAG, "startLoading not visible");
            mLoadingView.animate().cancel();
            // The fade waits 300 ms, then raises alpha from 0 to 1 over 200 ms, making the view
            // visible and starting the sweep at that moment.
            mLoadingView.animate().setStartDelay(300).alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLoadingView.setAlpha(0f);
                    mLoadingView.setVisibility(VISIBLE);
                    if (mLoadingAnim != null) {
                        mLoadingAnim.start();
                    }
                }
            }).start();
            // The view stays invisible during the delay; a call within that window cancels and
            // reschedules the fade.
            mLoadingView.setVisibility(INVISIBLE);
            // Enables the end listener to restart the sweep set.
            loading = true;
        }
    }

    private boolean loading = false;

    /**
     * 视频加载完毕
     */
    public void endLoading() {
        LogUtils.d(TAG, "endLoading " + mVideoView.getDuration());
        // The fade-out only runs once the sweep set exists; with loading false the sweep stops at
        // the end of its current cycle.
        if (mLoadingAnim != null) {
            loading = false;
            final ImageView loadView = mLoadingView;
            loadView.animate().cancel();
            loadView.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadView.setVisibility(INVISIBLE);
                    // Alpha is restored to 1 after hiding so the next fade-in starts from a known
                    // state.
                    loadView.setAlpha(1f);
                }
            }).start();
        }
        // The progress bar shows only for videos longer than 30 s, and the update loop is
        // restarted for them.
        if (mVideoView.getDuration() > PROGRESS_SHOW_DURATION) {
            mProgress.setVisibility(VISIBLE);
            mHandler.post(mUpdateProgressRunner);
        } else {
            mProgress.setVisibility(INVISIBLE);
        }

    }


    private IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case 701:    //开始缓冲数据
                    // No sweep when buffering belongs to a replay after a full play, or when
                    // playback is meant to stay paused.
                    if (!isRepeat && isPlay) { //重复播放时不显示loading
                        startLoading();
                    }
                    mIsBuffering = true;
                    break;
                // Clearing isRepeat here means only the first buffering after a loop end is exempt
                // from the loading sweep.
                case 702:    //缓冲数据完成
                    endLoading();
                    mIsBuffering = false;
                    isRepeat = false;
                    break;
                // Code 1004 sends the close report and code 1001 returns the view to its
                // cover-only state.
                case 1004:
                    reportPlayClose();
                    break;
                case 1001:
                    reset();
                    break;
                case 100001: //首帧画面显示
                    if (!isFromSecondPage) {
                        SmallVideoStatics.endStep(4);
                    }
                    LogUtils.d(TAG, "MEDIA_INFO_FIRST_PIC_DISPLAY");

                    // Runs synchronously: shows the video, hides the cover and ends the loading
                    // sweep.
                    mFirstFrameRunnable.run();
                    break;
            }
            // The outer listener sees every code after the inner handling, and the return value is
            // always false.
            if (mOuterInfoListener != null) {
                mOuterInfoListener.onInfo(mp, what, extra);
            }
            return false;
        }
    };

    private Runnable mFirstFrameRunnable = new Runnable() {
        @Override
        public void run() {
            mVideoView.setVisibility(View.VISIBLE);
            mPreview.setVisibility(INVISIBLE);
            endLoading();
            LogUtils.d(TAG, "onPrepared delayed .");
        }
    };


    private IMediaPlayer.OnPreparedListener mInnerPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.d(TAG, "isPlay " + isPlay);
            // isPlay decides whether the prepared video starts and reports its start, or pauses
            // with its start stamp cleared to 0.
            if (isPlay) {
                mVideoView.start();
                mVideoStartTime = System.currentTimeMillis();
                mSmallVideoEntity.setPlayed(true);
                reportPlayStart();
            } else {
                mVideoStartTime = 0;
                mVideoView.pause();
            }
            // Drops any pending post of mFirstFrameRunnable on this view's queue.
            removeCallbacks(mFirstFrameRunnable);
            if (mOuterPreparedListener != null) {
                mOuterPreparedListener.onPrepared(mp);
            }
            // The end time is recorded only while it is -1, so it marks the first prepare after
            // each reset of the load timing.
            if (mEndLoadTime == -1) {
                mEndLoadTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Set when a loop ends as a full play and cleared when buffering ends; it suppresses the
     * loading sweep during replay buffering.
     */
    private boolean isRepeat = false;
    private IMediaPlayer.OnCompletionListener mInnerOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "onCompletion " + (mVideoView.getDuration() - 2000) + "--- " + mVideoView.getCurrentPosition());
            // The count rises before the report, so the second pass reports mPlayCount 2.
            mPlayCount++;
            // Clears the queued progress updates before replay; the runner is posted again after
            // rePlay.
            mHandler.removeCallbacksAndMessages(null);
            reportPlayComplete();
            // The cover shows again until the replay's first frame hides it.
            mPreview.setVisibility(VISIBLE);
            mStarLoadTime = System.currentTimeMillis();
            // Load timing restarts for the replay, and the prepared listener fills in the new end
            // time.
            mEndLoadTime = -1;
            mVideoView.rePlay();
            mHandler.post(mUpdateProgressRunner);
            if (mOuterCompletionListener != null) {
                mOuterCompletionListener.onCompletion(mp);
            }

        }
    };
    private IMediaPlayer.OnCompletionListener mOuterCompletionListener;
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "onError " + what + " " + extra);
            // When a cached uri fails and the entity has a description, playback retries with the
            // network url, the video url for ad entities or else the description's main url, and
            // the outer listener is not called.
            if (SmallVideoCacheManager.getInstance().isCacheUrl(mPlayUri) && mSmallVideoEntity.getVideoDescription() != null) {
                LogUtils.w(TAG, "retry real url .");
                setDataSource(
                        Uri.parse(mSmallVideoEntity.isAdVideoType() ? mSmallVideoEntity.getVideoUrl() : mSmallVideoEntity
                                .getVideoDescription().getMainUrl()),
                        mSmallVideoEntity.getVideoDescription().getWidth(),
                        mSmallVideoEntity.getVideoDescription().getHeight());
                return true;
            } else if (mSmallVideoEntity.isSmallVideoType()) {
                SmallVideoStatics.reportPlayComplete(mSmallVideoEntity, isFromSecondPage,
                        mVideoView.getCurrentPosition(), getDuration(), what, extra);
            }
            if (mOuterOnErrorListener != null) {
                mOuterOnErrorListener.onError(mp, what, extra);
            }
            // Always returns true, whether or not a retry happened.
            return true;
        }
    };
    private IMediaPlayer.OnErrorListener mOuterOnErrorListener;
    private IMediaPlayer.OnInfoListener mOuterInfoListener;
    private IMediaPlayer.OnPreparedListener mOuterPreparedListener;

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOuterCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOuterOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOuterInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOuterPreparedListener = listener;
    }

    /**
     * 恢复为只显示封面图的状态
     */
    public void reset() {
        // Hides the progress bar, loading view and pause icon and leaves only the cover visible.
        mPreview.setVisibility(View.VISIBLE);
        mProgress.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(INVISIBLE);
        mPauseImg.setVisibility(INVISIBLE);
    }

    /**
     * True when the video view holds a resume progress above 0, which makes setDataSource send a
     * start-time header.
     */
    public boolean canResume() {
        return mVideoView.getResumeProgress() > 0;
    }


    @Override
    public void pauseOrContinue(boolean toPause) {
        // Pausing fades the pause icon in from 0 to 1 over 400 ms and brings the progress bar to
        // the front so it draws above the icon.
        if (toPause) {
            isPlay = false;
            if (mSmallVideoEntity.isSmallVideoType()) {
                SmallVideoStatics.reportPlayPause("2", mSmallVideoEntity);
            }
            mVideoView.pause();
            mPauseImg.animate().cancel();
            mPauseImg.animate()
                    .alpha(1f)
                    .setInterpolator(new PathInterpolator(0.42f, 0.0f, 1, 1))
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPauseImg.setVisibility(VISIBLE);
                            mPauseImg.setAlpha(0f);
                            mProgress.bringToFront();
                        }
                    })
                    .start();
            mHandler.removeCallbacksAndMessages(mUpdateProgressRunner);
        } else {

            // Resuming fades the icon from 1 to 0 over 400 ms, then restores alpha 1 and hides it
            // for the next pause.
            isPlay = true;
            if (mSmallVideoEntity.isSmallVideoType()) {
                SmallVideoStatics.reportPlayResume(mSmallVideoEntity);
            }
            mVideoView.start();

            mPauseImg.animate().cancel();
            mPauseImg.setAlpha(1f);
            mPauseImg.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(0f)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPauseImg.setAlpha(1f);
                            mPauseImg.setVisibility(INVISIBLE);
                        }
                    })
                    .start();

            // The update loop is reposted only for videos longer than 30 s.
            if (mVideoView.getDuration() > PROGRESS_SHOW_DURATION) {
                mHandler.post(mUpdateProgressRunner);
            }
        }
    }

    /**
     * Load timestamps in milliseconds; -1 means not recorded, and getLoadDuration returns 0 unless
     * both are set.
     */
    private long mStarLoadTime = -1;
    private long mEndLoadTime = -1;

    private void checkVolumn() {


        if (!SmallVideoConfig.isCheckVolumeLow()) {
            // The flag is set before checking the volume, so the check runs once while the flag
            // stays set, whether or not a toast shows.
            SmallVideoConfig.setIsCheckVolumeLow(true);

            if (SmallVideoUtils.getVolumn() == 0) {
                ToastUtils.getInstance().showToast(R.string.small_video_volumn_low);
            }
        }
    }

    public void updateLayout(boolean isUseDarkMode, boolean showingComment) {
        // The dark-mode flag is stored as isFromSecondPage, which the statistics calls and the
        // first-frame step read.
        this.isFromSecondPage = isUseDarkMode;
        LayoutParams loadingParams = (LayoutParams) mLoadingView.getLayoutParams();
        LayoutParams progressParams = (LayoutParams) mProgress.getLayoutParams();

        if (showingComment) {
            // With comments showing, both views get dp_50 in dark mode and dp_48 otherwise; dark
            // mode without comments enabled falls to 0 like the no-comment case.
            if (!isUseDarkMode || SmallVideoConfig.useComments()) {
                loadingParams.bottomMargin = isUseDarkMode ? getResources().getDimensionPixelSize(R.dimen.dp_50)
                        : getResources().getDimensionPixelSize(R.dimen.dp_48);
                progressParams.bottomMargin = !isUseDarkMode ? getResources().getDimensionPixelSize(R.dimen.dp_48)
                        : getResources().getDimensionPixelSize(R.dimen.dp_50);
            } else {
                loadingParams.bottomMargin = 0;
                progressParams.bottomMargin = 0;
            }


        } else {
            loadingParams.bottomMargin = 0;
            progressParams.bottomMargin = 0;
        }
        // Setting the params back asks for a relayout with the new margins.
        mLoadingView.setLayoutParams(loadingParams);
        mProgress.setLayoutParams(progressParams);
    }

    public long getLoadDuration() {
        // Returns end minus start, e.g. start 1000 and end 1350 give 350; otherwise 0.
        if (mEndLoadTime != -1 && mStarLoadTime != -1) {
            return mEndLoadTime - mStarLoadTime;
        }
        return 0;
    }

    public void showProgress(int duration) {
        // duration is in seconds: 45 gives 45 000 ms, above the threshold, so the bar shows, and
        // its progress is reset to 0 either way.
        mProgress.setVisibility(duration * 1000 > PROGRESS_SHOW_DURATION ? View.VISIBLE : View.INVISIBLE);
        mProgress.setProgress(0);
    }
}
