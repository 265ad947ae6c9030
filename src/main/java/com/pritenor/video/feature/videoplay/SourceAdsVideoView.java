/*
 * Plays one ad video inside the player view and overlays a countdown and a tip naming the ad
 * title. playSourceAd picks the source (a local cached copy when one is found), resets the
 * counters and starts playback. The player's prepared callback shows the overlay, resumes at the
 * saved second and starts a one-second timer. Each tick is posted to the main thread, recomputes
 * seconds played and left, updates the countdown, logs statistics at the ad's listed seconds, and
 * ends the ad at zero. Every AdsPlayListener event is also forwarded to the listener given to
 * setAdsPlayListener.
 */
package com.pritenor.video.feature.videoplay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.videoview.DuoKanVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 播放源广告视图：播放广告视频并显示倒计时和播放提示
 */
public class SourceAdsVideoView extends DuoKanVideoView implements AdsPlayListener,View.OnClickListener {

    public static final String TAG = "SourceAdsVideoView";

    /**
     * True from the first prepare until the ad ends or errors; it gates the view log, the finished
     * log, release on destroy and every timer tick.
     */
    private boolean mAdInProgress = false;
    /**
     * Set while the host activity is paused so a tick already queued does nothing.
     */
    private boolean mActivityPaused = false;

    /**
     * Seconds played, seconds left and total seconds; reset by playSourceAd and refreshed by each
     * timer tick.
     */
    private int mAdPlayed = 0;
    private int mAdLeft = 0;
    private int mAdDuration = 0;
    private PlayerAdItemEntity mCurrentAd;
    TextView mCountDownView;
    RelativeLayout foreGroundView;
    TextView mAfterPlayTips;
    SelectPlaySourceFragment parentFragment;

    private String videoTitle;

    private AdsPlayListener mAdsPlayListener;

    public static final int AD_LOG_TIME = 5;
    /**
     * Last second for which a timer statistic was logged, so a second reached on two ticks is
     * logged once.
     */
    private int lastLogedTime = 0;

    private ArrayList<LinkEntity> targetAddition;

    public SourceAdsVideoView(Context context) {
        super(context);
        mContext = context;
        initForeGroundView();
    }

    public SourceAdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        initForeGroundView();
    }

    public SourceAdsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initForeGroundView();
    }

    private void initForeGroundView() {
        // Inflates the overlay into this view itself, so the countdown, tip text and foreground
        // container are children of the player view.
        LayoutInflater.from(mContext).inflate(R.layout.source_ad_foreground, this);
        mCountDownView = (TextView) findViewById(R.id.countdown);
        mAfterPlayTips = (TextView) findViewById(R.id.after_play_tips);
        foreGroundView = (RelativeLayout) findViewById(R.id.ad_foreGroundView);
        mCountDownView = (TextView) findViewById(R.id.countdown);
    }

    @Override
    public void onClick(View view) {
        // Logs the played second, then opens the ad target; only hosts "Intenter" and "Linker"
        // launch anything, and other hosts are only logged. Needs mCurrentAd and its target to be
        // non-null; the listener is only installed in handleOnPrepared.
        PlayerAdStatistics.getInstance(mContext).logPlayerAdClick("dispatch", mCurrentAd,
                mAdPlayed);

        LinkEntity linkEntity = mCurrentAd.getTarget();
        if ("Intenter".equals(linkEntity.getHost())) {
            CommonLauncher.launchIntenterAction(mContext, linkEntity,
                    mCurrentAd.getTarget_addition());
        } else if ("Linker".equals(linkEntity.getHost())) {
            CommonLauncher.launchLinkerAction(mContext, linkEntity,
                    mCurrentAd.getTarget_addition());
        }
    }

    public void playSourceAd(PlayerAdItemEntity ad, int duration) {
        Log.d(TAG, "playAdItem " + (ad == null ? "null" : ad.getVideo_url()));
        mCurrentAd = ad;

        // A missing ad or empty URL ends the ad at once, so the listener still receives
        // onAdsPlayEnd.
        if (mCurrentAd == null || TextUtils.isEmpty(mCurrentAd.getVideo_url())) {
            onAdsPlayEnd();
            return;
        }

        String cachedVideoPath = LocalAdCache.getInstance(mContext).getCachePath(ad.getVideo_url());
        HashMap<String, String> headers = new HashMap<String, String>(1);
        // The cache path reaches the player in an "adsave" header only when one is known.
        if (!TextUtils.isEmpty(cachedVideoPath)) {
            headers.put("adsave", cachedVideoPath);
        }
        String videoPath = LocalAdCache.getInstance(mContext).findCachedAdVideo(
                mCurrentAd.getVideo_url());
        // When a cached copy exists, the ad URL is replaced with its local path before
        // setDataSource below reads it.
        if (!TextUtils.isEmpty(videoPath)) {
            mCurrentAd.setVideo_url(videoPath);
            mCurrentAd.setCachedMaterial(false);
        } else {
            mCurrentAd.setCachedMaterial(true);
        }

        videoTitle = mCurrentAd.getTitle();

        setDataSource(ad.getVideo_url(), headers);
        // A non-positive argument falls back to the ad's own duration; if that is also not
        // positive, the timer takes it from the player later.
        if (duration <= 0) {
            duration = ad.getDuration();
        }

        // Counters restart at zero for each new ad, so the resume seek in handleOnPrepared only
        // applies within the same ad.
        mAdDuration = duration;
        mAdLeft = mAdDuration;
        mAdPlayed = 0;
        lastLogedTime = 0;
        start();
    }

    @Override
    public void handleOnPrepared() {
        Log.d(TAG, "handleOnPrepared");
        super.handleOnPrepared();
        // Only the first prepare of an ad logs a view; a later prepare while still in progress
        // counts as a resume.
        if (!mAdInProgress) {
            // 初始化
            PlayerAdStatistics.getInstance(mContext).logPlayerAdView("dispatch", mCurrentAd);
        }

        mAdInProgress = true;
        onAdsPlayStart();
        foreGroundView.setVisibility(View.VISIBLE);
        if (mAdDuration > 0) {
            onAdsDuration(mAdDuration);
            onAdsTimeUpdate(mAdLeft);
        }
        // Resumes at the saved second, e.g. 7 seconds played seeks to 7000 ms.
        if (mAdPlayed > 0) {
            seekTo(mAdPlayed * 1000);
        }
        if (mSurfaceView != null) {
            mSurfaceView.setOnClickListener(this);
        }

        // Starts the one-second tick; error, pause, end and destroy stop it through
        // cancelProgressUpdate.
        updateProgress();
    }

    @Override
    public void handleOnError() {
        Log.d(TAG, "handleOnError");
        super.handleOnError();
        // An error hides the overlay and stops the ticks without calling onAdsPlayEnd, so no
        // finished log is written and the listener is not told.
        mAdInProgress = false;
        foreGroundView.setVisibility(View.GONE);
        cancelProgressUpdate();
    }

    @Override
    public void onActivityPause() {
        Log.d(TAG, "onActivityPause");
        super.onActivityPause();
        // The flag makes a tick already posted return early; cancelling stops new ones.
        mActivityPaused = true;

        cancelProgressUpdate();
    }

    @Override
    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
        super.onActivityResume();
        mActivityPaused = false;

    }

    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
        super.onActivityDestroy();
        if (mAdInProgress) {
            release();
        }
        // Clearing the countdown view stops a still-running tick from posting, before the
        // scheduler thread is shut down and interrupted.
        mCountDownView = null;
        cancelProgressUpdate();
        if (singleScheduledParser != null) {
            singleScheduledParser.shutdownNow();
            singleScheduledParser = null;
        }
    }

    @Override
    public void setAdsPlayListener(AdsPlayListener adsPlayListener) {
        mAdsPlayListener = adsPlayListener;
    }

    @Override
    public void onAdsPlayStart() {
        Log.d(TAG, "onAdsPlayStart");
        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsPlayStart();
        }
    }

    @Override
    public void onAdsPlayEnd() {
        Log.d(TAG, "onAdsPlayEnd");
        // Logged only while in progress, so a second call, or an end after an error, writes no
        // finished log.
        if (mAdInProgress) {
            PlayerAdStatistics.getInstance(mContext).logPlayerAdFinished("dispatch", mCurrentAd);
        }
        mAdInProgress = false;
        close();
        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsPlayEnd();
        }

        cancelProgressUpdate();
    }

    @Override
    public void onAdsDuration(int duration) {
        Log.d(TAG, "duration:" + duration);
        if (mContext == null) return;
        // The countdown uses the seconds passed in; the tip uses the title saved by playSourceAd.
        String countDown = mContext.getResources().getString(R.string.ad_count_down,
                String.valueOf(duration));
        mCountDownView.setText(countDown);

        String text = mContext.getResources().getString(R.string.pre_play_tips, videoTitle);
        mAfterPlayTips.setText(text);
        mAdDuration = duration;
        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsDuration(duration);
        }
    }

    @Override
    public void onAdsTimeUpdate(int left) {
        if (mContext == null) return;
        String countDown = mContext.getResources().getString(R.string.ad_count_down,
                String.valueOf(left));
        mCountDownView.setText(countDown);
        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsTimeUpdate(left);
        }
        // Reaching zero ends the ad, but the timer-log check below still runs for this tick.
        if (left <= 0) {
            onAdsPlayEnd();
        }

        if (mCurrentAd != null) {
            List<Integer> logTimers = mCurrentAd.getLogTimeList();
            if (logTimers != null && logTimers.size() > 0) {
                for (int i = 0; i < logTimers.size(); i++) {
                    // Logs when the played second matches a listed second not logged on an earlier
                    // tick; e.g. with list [5, 10], ticks at 5, 5, 6 log second 5 once.
                    if (mAdPlayed == logTimers.get(i).intValue()
                            && lastLogedTime != mAdPlayed) {
                        PlayerAdStatistics.getInstance(mContext).logPlayerAdTimer(
                                "dispatch", mCurrentAd, mAdPlayed);
                        lastLogedTime = mAdPlayed;
                    }
                }
            }
        }
    }

    private ScheduledFuture updateProgressTask;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread; each guard skips a tick that arrives after the ad ended,
            // during a pause, or after the player was released.
            if (!mAdInProgress) {
                Log.d(TAG, "current is !mAdInProgress");
                return;
            }
            if (mActivityPaused) {
                Log.d(TAG, "current is mActivityPaused");
                return;
            }

            if (mMediaPlayer == null || mMediaPlayer.isReleased()) {
                Log.d(TAG, "mMediaPlayer == null");
                return;
            }

            // Milliseconds rounded to the nearest second, e.g. 4600 ms gives 5.
            int current = Math.round((float) mMediaPlayer.getCurrentPosition() / 1000);
            Log.d(TAG, "current is " + current);

            // With no duration known yet, the player's is used, e.g. 15400 ms gives 15, and the
            // countdown text is filled once it is positive.
            if (mAdDuration <= 0) {
                mAdDuration = Math.round((float) mMediaPlayer.getDuration() / 1000);
                Log.d(TAG, "duration is " + mAdDuration);
                if (mAdDuration > 0) {
                    onAdsDuration(mAdDuration);
                }
            }

            // E.g. duration 15 and current 16 give left -1, clamped to 0, which ends the ad in
            // onAdsTimeUpdate.
            if (mAdDuration > 0) {
                mAdPlayed = current;
                mAdLeft = mAdDuration - current;
                mAdLeft = Math.max(mAdLeft, 0);
                onAdsTimeUpdate(mAdLeft);
            }
        }
    };

    /**
     * Single-thread scheduler created on first use and shut down in onActivityDestroy.
     */
    private ScheduledExecutorService singleScheduledParser;

    public void updateProgress() {
        if (singleScheduledParser == null) {
            singleScheduledParser = Executors.newScheduledThreadPool(1);
        }
        // Fires at once and then every second.
        updateProgressTask = singleScheduledParser.scheduleAtFixedRate(new ProgressTimerTask(), 0,
                1, TimeUnit.SECONDS);
    }

    private void cancelProgressUpdate() {
        // cancel(true) may interrupt a running tick; the field is cleared only when a live task
        // was cancelled.
        if (updateProgressTask != null && !updateProgressTask.isDone()) {
            updateProgressTask.cancel(true);
            updateProgressTask = null;
        }
    }

    // 每秒在主线程上刷新一次广告进度
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the scheduler thread, so it only posts the UI work to the countdown view's
            // thread; after destroy the view is null and nothing is posted.
            if (mCountDownView == null) return;
            mCountDownView.post(updateRunnable);
        }
    }

    @Override
    public boolean setPlayRatio(float playRatio) {
        // The speed is passed to the player even though canChangePlayRatio reports false; the
        // result is true even with no player.
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayRatio(playRatio);
        }
        return true;
    }

    @Override
    public float getCurrentRatio() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentRatio();
        }
        // Without a player the speed reads as normal.
        return 1.0f;
    }

    @Override
    public boolean canChangePlayRatio() {
        return false;
    }
}
