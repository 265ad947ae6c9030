/*
 * Plays a bean of ad items, video or image, on top of the base video view, and drives their
 * countdown, skip, click and statistics. prepareAd must come first: it stores the bean, moves its
 * cursor to the first item and starts loading it. playAd, playAdWithAnim or the timer in
 * startCountDownPlay then start that item. The mUpdateAdCountDown runnable ticks on the
 * main-thread handler about once a second. Completion and error callbacks go to handleAdsEnd,
 * which plays the next item or ends the group through onAdsPlayEnd. Reports share the builder that
 * playAd stores under "ad_play" and are sent only after setPlayUri.
 */
package com.pritenor.videoplayer.ads.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.ads.player.IAdPlayer;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.DuoKanPlayer;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.widget.ImageAdView;
import com.pritenor.videoplayer.videoview.DuoKanVideoView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 广告View，负责广告UI控件、播放及与业务通信的逻辑处理
 */

public class MiAdsView extends DuoKanVideoView implements ImageAdView.ImageAdListener {

    public static String TAG = "MiAdsView";

    /**
     * Values for mAdType; the type is sent as a string in both play-end reports, and isMidAd
     * compares it with AD_TYPE_MID.
     */
    public static final int AD_TYPE_FRONT = 1;

    public static final int AD_TYPE_MID = 2;

    public static final int AD_TYPE_AFTER = 3;

    /**
     * Both in seconds. mAdDuration starts as the bean's total time, and each finished item's
     * duration is subtracted from it, so mAdDuration - mAdLeft is the time played in the current
     * item. Example: items of 5 s and 10 s give 15/15; after the first item, left is 10 and
     * duration 10, so the elapsed time is 0.
     */
    private int mAdLeft = 0;
    private int mAdDuration = 0;

    /**
     * isAdPlayStart gates the group report. mAdInProgress decides whether player callbacks are
     * handled as ad events or passed to the external listeners.
     */
    boolean isAdPlayStart = false;
    boolean mAdInProgress = false;

    /**
     * All countdown ticks are posted on this main-looper handler; onAdsPlayEnd, endAd,
     * onActivityPause and onActivityDestroy remove them.
     */
    private Handler mUIHanlder = new Handler(Looper.getMainLooper());

    private ImageAdView mImageAdView;

    private AdController mAdController;

    /**
     * Its current/next/haveMore cursor selects the playing item; it is null until prepareAd, and
     * most playback methods dereference it.
     */
    private AdBean mAdCell = null;

    /**
     * Told when the first item is ready: from onPrepared while no ad is in progress for video, or
     * through ImageAdView.preLoad for images. close clears it.
     */
    private IAdPlayer.AdPrepareListener mAdPrepareListener;

    /**
     * Set by endAd. After that, pause and resume do nothing and close skips endAd.
     */
    private boolean mClosed = false;

    private boolean mActivityPaused = false;

    /**
     * Player position in milliseconds saved when the surface is destroyed, or -1. It is used to
     * seek after re-prepare and as a fallback position in the countdown.
     */
    private int mLastPositionWhilePaused = -1;

    /**
     * Non-null only while the pre-play countdown runs; isCountDownState depends on this.
     */
    private MiCountDownTimer mCountDownTimer;
    // 是否静音
    private boolean mIsMute = false;

    /**
     * Read by the group report; it is reset only after onAdsPlayEnd has sent that report.
     */
    private boolean isSkipAd = false;

    private AdsDelegate mAdsDelegate;
    // 广告类型
    private int mAdType;

    /**
     * External listeners stored by the overridden setters, so callers never replace the inner
     * listeners installed on the base view.
     */
    private IMediaPlayer.OnPreparedListener mExOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mExOnCompletionListener;
    private IMediaPlayer.OnErrorListener mExOnErrorListener;
    private IMediaPlayer.OnInfoListener mExOnInfoListener;
    private AdsPlayListener mAdsPlayListener;

    /**
     * Taken from PlayReport in playAd and stamped on every report for this group.
     */
    private String mPlayId;

    private OnlineUri mOnlineUri;
    // 广告点击，交给业务处理并传入已播放时长
    private View.OnClickListener mAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A full-screen click counts only when enableClickButton also attached this listener
            // to the controller. The delegate gets the seconds played in the current item. Any
            // exception thrown here is printed and not rethrown.
            if (mAdController.getAdClickButton() == v || mAdController == v) {
                try {
                    PlayerAdItemEntity current = mAdCell.current();
                    mAdsDelegate.handleClick(current, mAdDuration - mAdLeft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Second at which a timer statistic was last logged, so repeated ticks in the same second log
     * it once.
     */
    private int lastLogedTime;

    /**
     * True when prepareAd has already set the first video's data source, so playAdItem does not
     * set it a second time; every video item start clears it.
     */
    private boolean hasVideoPrepare = false;

    /**
     * Countdown tick. Video items are timed from the player position; image items count down one
     * second per tick until the item's duration has passed.
     */
    private Runnable mUpdateAdCountDown = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, "mUpdateAdCountDown : " + mAdLeft);
            if (mAdCell == null || mAdCell.current() == null) {
                return;
            }

            PlayerAdItemEntity entity = mAdCell.current();

            if (entity.materialIsVideo()) {

                DuoKanPlayer mediaPlayer = mMediaPlayer;
                // The player may not exist yet; retry in one second while an ad is in progress.
                // Once no ad is in progress, the tick stops rescheduling.
                if (mediaPlayer == null && mAdInProgress) {
                    mUIHanlder.postDelayed(mUpdateAdCountDown, 1000);
                    return;
                }

                if (mAdInProgress && !mediaPlayer.isReleased()) {
                    // Milliseconds rounded to seconds, e.g. 2600 ms gives 3.
                    int currentPosition = Math.round(mediaPlayer.getCurrentPosition() / 1000.0f);
                    // A zero position after the surface was recreated falls back to the saved
                    // position, truncated: 4700 ms gives 4.
                    if (currentPosition == 0 && mLastPositionWhilePaused > 0) {

                        currentPosition = (int) (mLastPositionWhilePaused / 1000.0f);
                    }
                    LogUtils.d(TAG, "current is " + currentPosition);
                    List<Integer> logTimes = entity.getLogTimeList();
                    // Each configured log second is reported once, when playback reaches it.
                    for (int i = 0; i < logTimes.size(); i++) {
                        if (currentPosition == logTimes.get(i) && lastLogedTime != currentPosition) {
                            PlayerAdStatistics.getInstance(mContext).logPlayerAdTimer("pre_play",
                                    entity, currentPosition);
                            lastLogedTime = currentPosition;
                        }
                    }

                    // If the bean gave no time, the player's duration is used and announced once
                    // it becomes positive.
                    if (mAdDuration <= 0) {
                        mAdDuration = Math.round(mediaPlayer.getDuration() / 1000.0f);
                        LogUtils.d(TAG, "duration is " + mAdDuration);
                        if (mAdDuration > 0) {
                            mLocalAdsPlayListener.onAdsDuration(mAdDuration);
                        }
                    }

                    if (mAdDuration > 0) {
                        // Counted seconds minus actual position. Example: duration 15, left 12 (3
                        // counted), position 1 gives 2, so the countdown waits 2 s for playback to
                        // catch up instead of decrementing.
                        int nextUpdateTime = mAdDuration - currentPosition - mAdLeft;
                        if (nextUpdateTime > 0) {
                            mUIHanlder.postDelayed(mUpdateAdCountDown, nextUpdateTime * 1000);
                            return;
                        } else {
                            // While buffering, the display refreshes but the remaining time stays
                            // the same.
                            if (!mIsBuffering) {
                                mAdLeft--;
                                mAdLeft = Math.max(mAdLeft, 0);
                            }
                            updateAdsLeftTime();
                        }
                    }
                    mUIHanlder.postDelayed(mUpdateAdCountDown, 1000);
                }
            } else {
                // While the image loads, only the loading seconds advance and the ad countdown is
                // held.
                if (mImageAdView.isLoading()) {
                    mImageAdView.loadingCountSecond();
                    mUIHanlder.postDelayed(mUpdateAdCountDown, 1000);
                    return;
                }

                // A failed image ends the whole ad group, not just this item, after an info event
                // 3002.
                if (mImageAdView.isFailed()) {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(null, 3002, 0);
                    }
                    onAdsPlayEnd();
                    return;
                }

                // Only the first tick of an image item has left equal to duration. Any exception
                // from the listener chain, such as a missing player, is ignored.
                if (mAdLeft == mAdDuration) {
                    // 图片广告首次计时时回调onInfo 702事件
                    try {
                        mMediaPlayer.getMediaPlayerListener().getOnInfoListener()
                                .onInfo(null, 702, 0);

                    } catch (Exception e) {

                    }
                }
                mAdLeft--;
                updateAdsLeftTime();

                mUIHanlder.postDelayed(mUpdateAdCountDown, 1000);

                // The next tick is already posted at this point. Example: duration 15, item 5 s:
                // after five ticks left is 10, 15 - 10 = 5, so the item completes.
                if (mAdDuration - mAdLeft >= entity.getDuration()) {
                    onImageAdFinish();
                }
            }
        }
    };

    public MiAdsView(Context ctx, AdsDelegate p, int adType) {
        super(ctx);

        mAdsDelegate = p;

        mAdType = adType;

        init();
    }

    /**
     * The inner listeners go to super directly, because this class overrides the setters to store
     * external listeners.
     */
    private void init() {
        super.setOnCompletionListener(mInnerOnCompletionListener);
        super.setOnErrorListener(mInnerOnErrorListener);
        super.setOnPreparedListener(mInnerOnPreparedListener);
        super.setOnInfoListener(mInnerOnInfoListener);

        // The controller is added after the image view, so it is drawn above it.
        initImageAdView();

        initAdController();
    }

    private void initImageAdView() {
        mImageAdView = new ImageAdView(getContext());
        addView(mImageAdView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageAdView.setVisibility(View.INVISIBLE);
        mImageAdView.setImageAdListener(this);
    }

    private void initAdController() {

        LogUtils.d(TAG, "initAdView");

        mAdController = new AdController(getContext());
        mAdController.setVisibility(View.INVISIBLE);
        addView(mAdController, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 获取开始广告播放是否静音
        mIsMute = !(Settings.isPlayAdVoiceOpen(getContext()));
        mAdController.getAdClickButton().setVisibility(View.VISIBLE);
        mAdController.setMuteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMute = !mIsMute;
                switchMuteState();
            }
        });
    }

    /**
     * Applies mIsMute to the player volume and to the controller's icon; it is called again for
     * every video item so a new source keeps the state.
     */
    private void switchMuteState() {
        // true 静音
        if (mIsMute) {
            setVolumn(0f, 0f);
        } else {
            setVolumn(1f, 1f);
        }
        // 视频和图片广告状态保持一致
        mAdController.switchMuteState(mIsMute);
    }

    @Override
    public void onImageAdLoad(boolean suc) {
        LogUtils.d(TAG, "onImageAdLoad " + mImageAdView.getVisibility() + "---" + getVisibility());
        if (mInnerOnInfoListener != null) {
            mInnerOnInfoListener.onInfo(mMediaPlayer, 100001, -1);
        }
    }

    /**
     * The button is always clickable; full-screen items also make the whole controller clickable.
     */
    private void enableClickButton(PlayerAdItemEntity item) {
        LogUtils.d(TAG, "enableClickButton");
        if (item.clickOnFullScreen()) {
            mAdController.setOnClickListener(mAdClickListener);
            mAdController.getAdClickButton().setOnClickListener(mAdClickListener);
        } else {
            mAdController.getAdClickButton().setOnClickListener(mAdClickListener);
        }
    }

    /**
     * Expects the bean to yield an item from next(); that call advances the cursor, so playAd
     * later plays this same item as current(). The view stays invisible until playback starts.
     */
    public void prepareAd(AdBean ad) {
        LogUtils.d(TAG, "prepareAd");
        mAdCell = ad;

        mAdController.setVisibility(View.VISIBLE);
        setVisibility(View.INVISIBLE);
        switchMuteState();

        PlayerAdItemEntity toPlay = mAdCell.next();
        if (toPlay.materialIsVideo()) {
            // A local cache path, when one exists, is passed in the headers under "adsave".
            String cachePath = LocalAdCache.getInstance(mContext).getCachePath(toPlay.getVideo_url());
            HashMap<String, String> headerParams = new HashMap<String, String>(1);
            if (!TextUtils.isEmpty(cachePath)) {
                headerParams.put("adsave", cachePath);
            }
            hasVideoPrepare = true;
            super.setDataSource(toPlay.getVideo_url(), headerParams);
        } else {
            mImageAdView.preLoad(toPlay.getImage_url(), mAdPrepareListener);
        }
    }

    // 处理广告交替显示动画
    public void playAdWithAnim() {
        // 设置透明度
        setAlpha(0);
        animate().alpha(1).setDuration(300).start();

        playAd();
    }

    /**
     * 广告倒计时播放
     *
     * @param countdown 倒计时
     */
    public void startCountDownPlay(final int countdown) {
        LogUtils.d(TAG, "startCountDownPlay");
        setVisibility(View.VISIBLE);
        mAdController.enterCountDownState();

        mCountDownTimer = new MiCountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds up for display: 2500 ms left shows 3.
                int seconds = (int) (millisUntilFinished / 1000) + 1;
                showCountDown(getResources().getQuantityString(R.plurals.vp_ad_countdown_play,
                        seconds, seconds));
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish");
                // Cleared before playAd so isCountDownState is already false when the ad starts.
                mCountDownTimer = null;
                playAd();
            }
        };
        mCountDownTimer.start();
        showCountDown(getResources().getQuantityString(R.plurals.vp_ad_countdown_play,
                countdown, countdown));
    }

    /**
     * Stores a fresh report builder under "ad_play" before anything can report, because both
     * report methods read and cast that value. The countdown starts at the bean's total time, and
     * the first tick comes one second later.
     */
    private void playAd() {
        setVisibility(View.VISIBLE);

        FReport.AdPlayEndBuilder adPlayEndBuilder = new FReport.AdPlayEndBuilder();
        mPlayId = PlayReport.getPlayId();
        adPlayEndBuilder.setPlayId(mPlayId);
        GlobalValueUtil.setValue("ad_play", adPlayEndBuilder);

        LogUtils.d(TAG, "playAd ");

        mLocalAdsPlayListener.onAdsPlayStart();
        isAdPlayStart = true;

        mAdDuration = mAdCell.getAdTime(); // second
        mAdLeft = mAdDuration;
        if (mAdDuration > 0) {
            mLocalAdsPlayListener.onAdsDuration(mAdDuration);
            updateAdsLeftTime();
        }

        mUIHanlder.postDelayed(mUpdateAdCountDown, 1000);

        mAdController.exitCountDownState();

        playAdItem(mAdCell.current());
    }

    /**
     * 播放广告
     *
     * @param toPlay AdItemEntity
     * @return boolean
     */
    private boolean playAdItem(PlayerAdItemEntity toPlay) {
        LogUtils.d(TAG, "playAdItem " + (toPlay == null ? "null" : toPlay.getVideo_url()));
        mAdInProgress = true;
        if (toPlay == null) {

            handleAdsEnd();
            return false;
        }
        mAdController.setSkipFeature(toPlay.getSkipTime(), toPlay.getHideSkipTime(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipAd();
            }
        });

        if (toPlay.isPlayAdEnabled()) {
            mAdController.setViewAdFeature(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAdInNewTask();
                }
            });
        }

        mAdController.setOnClickListener(null);
        mAdController.getAdClickButton().setOnClickListener(null);
        enableClickButton(toPlay);

        if (toPlay.materialIsVideo()) {
            if (!hasVideoPrepare) {
                String cachePath = LocalAdCache.getInstance(mContext).getCachePath(toPlay.getVideo_url());
                HashMap<String, String> headerParams = new HashMap<String, String>(1);
                if (!TextUtils.isEmpty(cachePath)) {
                    headerParams.put("adsave", cachePath);
                }

                // A player already in playback switches source; otherwise the source is set fresh.
                if (isInPlaybackState()) {

                    changeDataSource(toPlay.getVideo_url(), headerParams);
                } else {
                    super.setDataSource(toPlay.getVideo_url(), headerParams);
                }
            }
            hasVideoPrepare = false;
            switchMuteState();
            start();
            LogUtils.d(TAG, "logTimes:" + mAdCell.current().getLogTimeList().toString());

            setPlayImageAd(false);
            mAdController.updateImageAdLayout(false);
        } else {
            displayImageAd(toPlay);
            mAdController.updateImageAdLayout(true);
        }

        mAdController.setBtnText(getBtnStr(toPlay));

        return true;
    }

    /**
     * For download type 1 the name has the form "X||Y": X is shown, or Y when the target
     * package_name is installed. An empty result falls back to the ad_moredetail string.
     */
    private String getBtnStr(PlayerAdItemEntity current) {

        String actionDesc = current.getButtonName();


        if (current.getDownloadType() == 1) {

            String[] strings = actionDesc.split("\\|\\|");
            LogUtils.d(TAG, "getBtnStr : " + Arrays.toString(strings));
            actionDesc = strings[0];
            if (strings.length > 1) {

                String pkgName = current.getTarget().getParams("package_name");
                if (!TextUtils.isEmpty(pkgName) && AdUtils.isAppInstalled(mContext, pkgName)) {

                    actionDesc = strings[1];
                }
            }
        }

        return TextUtils.isEmpty(actionDesc) ? getResources().getString(R.string.ad_moredetail) : actionDesc;
    }

    private void playAdInNewTask() {

        // Hands the current item to the delegate with the seconds played in it.
        mAdsDelegate.handlePlayAdVideo(mAdCell.current(), mAdDuration - mAdLeft);
    }

    private void displayImageAd(PlayerAdItemEntity ad) {

        // An empty image URL goes through the inner error path, which advances to the next item
        // while an ad is in progress.
        if (TextUtils.isEmpty(ad.getImage_url())) {
            mInnerOnErrorListener.onError(null, 0, 0);
            return;
        }
        setPlayImageAd(true);
        LogUtils.d(TAG, "ad url: " + ad.getImage_url());

        mImageAdView.setImageAd(ad.getImage_url());
    }

    private void updateAdsLeftTime() {
        // Pushes the remaining seconds to the controller and the external listener through
        // mLocalAdsPlayListener.
        mLocalAdsPlayListener.onAdsTimeUpdate(mAdLeft);

        if (mAdCell.current() == null) {
            return;
        }


    }

    private void onImageAdFinish() {
        // Image items finish through the same completion path as video items.
        mInnerOnCompletionListener.onCompletion(null);
    }

    /**
     * Logs the skip with the elapsed seconds. While an item is playing it pauses, reports that
     * item and ends the whole group, so the remaining items are not played.
     */
    private void skipAd() {
        isSkipAd = true;
        PlayerAdStatistics.getInstance(mContext).logPlayerAdSkip("pre_play", mAdCell.current(), mAdDuration - mAdLeft);

        if (mAdInProgress) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            // 单个广告播放结束事件上报
            reportEventStatisticsForSingleAdPlay();

            onAdsPlayEnd();
        }
    }

    /**
     * During an ad, logs the finish and advances through handleAdsEnd; otherwise completion goes
     * to the external listener.
     */
    public IMediaPlayer.OnCompletionListener mInnerOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "onCompletion");
            setPlayImageAd(false);
            if (mAdInProgress) {
                PlayerAdStatistics.getInstance(mContext).logPlayerAdFinished("pre_play",
                        mAdCell.current());
                if (!isPlayingImageAd())
                    pause();

                handleAdsEnd();
            } else if (mExOnCompletionListener != null) {
                mExOnCompletionListener.onCompletion(mp);
            }
        }
    };

    /**
     * An error during an ad moves on to the next item instead of reaching the external listener;
     * the return is then false.
     */
    public IMediaPlayer.OnErrorListener mInnerOnErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (mAdInProgress) {
                handleAdsEnd();
            } else if (mExOnErrorListener != null) {
                return mExOnErrorListener.onError(mp, what, extra);
            }

            return false;
        }
    };

    /**
     * During an ad, restores the saved position once and forwards the event. Before playback, a
     * prepare only means the preloaded first video is ready.
     */
    public IMediaPlayer.OnPreparedListener mInnerOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mAdInProgress) {
                if (mLastPositionWhilePaused > 0) {

                    seekTo(mLastPositionWhilePaused);
                    mLastPositionWhilePaused = -1;
                }

                if (mExOnPreparedListener != null) {
                    mExOnPreparedListener.onPrepared(mp);
                }
            } else if (mAdPrepareListener != null) {
                mAdPrepareListener.onPrepare(true);
            }
        }
    };

    /**
     * On load event 100001 the view statistic is logged once per item, guarded by its hasView
     * flag. Every info event is forwarded, and the method returns false.
     */
    private IMediaPlayer.OnInfoListener mInnerOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == 100001) {

                if (!isPlayingImageAd()) {
                    mImageAdView.setImageAd(null);
                }
                PlayerAdItemEntity current = mAdCell.current();
                if (current != null && !current.hasView()) {
                    LogUtils.d(TAG, "--- onInfo");
                    PlayerAdStatistics.getInstance(mContext).logPlayerAdView("pre_play", current);
                    current.setHasView(true);
                }
            }

            if (mExOnInfoListener != null) {
                mExOnInfoListener.onInfo(mp, what, extra);
            }

            return false;
        }
    };

    /**
     * The setters here only store listeners; the inner listeners installed in init stay on the
     * player and decide when to call them.
     */
    @Override
    public void setAdsPlayListener(AdsPlayListener mAdsPlayListener) {
        this.mAdsPlayListener = mAdsPlayListener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        mExOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        mExOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        mExOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener mOnInfoListener) {
        mExOnInfoListener = mOnInfoListener;
    }

    /**
     * Fans each event out to the controller first, then to the external AdsPlayListener.
     */
    private AdsPlayListener mLocalAdsPlayListener = new AdsPlayListener() {
        @Override
        public void onAdsPlayStart() {

            mAdController.onAdsPlayStart();
            mAdController.setVisibility(View.VISIBLE);
            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdsPlayStart();
            }
        }

        @Override
        public void onAdsPlayEnd() {
            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdsPlayEnd();
            }
        }

        @Override
        public void onAdsDuration(int duration) {

            mAdController.onAdsDuration(duration);

            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdsDuration(duration);
            }
        }

        @Override
        public void onAdsTimeUpdate(int secondsLeft) {
            mAdController.onAdsTimeUpdate(secondsLeft);

            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdsTimeUpdate(secondsLeft);
            }
        }
    };

    /**
     * Ends the whole group: the group report is sent only if playAd ran, ticks stop and the local
     * ad cache is purged. Both flags are already false when endAd runs, so it only sets mClosed.
     */
    public void onAdsPlayEnd() {
        // 广告播放结束事件上报
        if (isAdPlayStart) {
            reportEventStatisticsForAdPlay();
        }

        setPlayImageAd(false);
        LogUtils.d(TAG, "onAdsPlayEnd");
        mAdInProgress = false;
        isAdPlayStart = false;
        mLocalAdsPlayListener.onAdsPlayEnd();
        mUIHanlder.removeCallbacks(mUpdateAdCountDown);
        if (mContext != null) {
            LocalAdCache.getInstance(mContext).purge();
        }

        endAd();
        // 播放结束后重置跳过广告按钮是否已经点击过的状态
        isSkipAd = false;
    }

    /**
     * The single-item report runs before the item's duration is subtracted, so mAdDuration -
     * mAdLeft is still this item's elapsed time. A null current item releases the player and ends
     * the group.
     */
    public void handleAdsEnd() {
        // 单个广告播放结束上报
        reportEventStatisticsForSingleAdPlay();

        mAdInProgress = false;

        PlayerAdItemEntity current = mAdCell.current();
        if (current == null) {
            release();
            onAdsPlayEnd();
            return;
        } else {
            mAdDuration -= current.getDuration();
        }

        if (mAdCell.haveMore()) {
            playAdItem(mAdCell.next());
        } else {
            onAdsPlayEnd();
        }
    }

    @Override
    public boolean canBuffering() {
        LogUtils.d(TAG, "canBuffering : " + isPlayingImageAd() + "--" + mImageAdView.isLoading());
        return (!isPlayingImageAd() && super.canBuffering()) || (isPlayingImageAd() && mImageAdView.isLoading());
    }

    @Override
    public boolean supportPrepare() {
        return false;
    }

    @Override
    public boolean isAdsPlaying() {
        return true;
    }

    @Override
    public boolean isSurfaceOverlay() {
        return true;
    }

    @Override
    protected boolean drawBackground() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the screen on while this view is attached.
        setKeepScreenOn(true);
    }

    @Override
    public void close() {
        super.close();
        LogUtils.d(TAG, "close");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mAdPrepareListener = null;

        if (!mClosed) {
            endAd();
        }
    }

    /**
     * Leaving while an item plays stops ticks, logs an interrupt with the elapsed seconds and
     * reports that item. The group report is sent only if playAd ran, and its flag is cleared so
     * it is not sent twice.
     */
    protected void endAd() {
        mClosed = true;
        if (mAdInProgress) {
            mUIHanlder.removeCallbacks(mUpdateAdCountDown);
            // 退出广告播放, 流程中断事件上报
            PlayerAdStatistics.getInstance(mContext).logPlayerAdInterrupt("pre_play", mAdCell.current(), mAdDuration - mAdLeft);
            // 单个广告播放结束事件上报
            reportEventStatisticsForSingleAdPlay();
        }

        // 广告播放结束事件上报
        if (isAdPlayStart) {
            reportEventStatisticsForAdPlay();
            isAdPlayStart = false;
        }
    }

    // 上报一组广告播放事件
    private void reportEventStatisticsForAdPlay() {
        if (mOnlineUri != null) {
            FReport.AdPlayEndBuilder adPlayEndBuilder = (FReport.AdPlayEndBuilder) GlobalValueUtil.getValue("ad_play");

            adPlayEndBuilder.setPlayId(mPlayId)
                    .setMediaId(mOnlineUri.getMediaId())
                    .setType(String.valueOf(mAdType))
                    .setDetailId(String.valueOf(GlobalValueUtil.getValue("detail_id")))
                    .setVideoType(String.valueOf(mOnlineUri.getVideoType()));

            if (mAdCell != null) {

                PlayerAdItemEntity current = mAdCell.current();
                adPlayEndBuilder.setOnlineAdPlay(true)
                        .setAdCount(mAdCell.size())
                        .setAdShowCount(mAdCell.getAdShowCount())
                        .setAdPlayDuration((mAdCell.getAdTime() - mAdLeft) * 1000L)
                        .setAdDuration(mAdCell.getAdTime() * 1000L)
                        .setHasAdSkipButton(mAdController != null && mAdController.hasAdSkipButton())
                        .setButtonCountDown(mAdCell.getAllSkipTime() >= 0 ? mAdCell.getAllSkipTime() * 1000 : mAdCell.getAllSkipTime())
                        .setAdSkipTime(isSkipAd ? (mAdCell.getAdTime() - mAdLeft) * 1000 : -1)
                        .setAdSkip(isSkipAd);
                if (current != null) {
                    adPlayEndBuilder.setMaterialType(current.materialIsImage() ? "1" : "2")
                            .setAdType(!current.isDownLoadAd()? "2" : "1");
                }
            }

            new FReport.AdPlayEndStatistics(mOnlineUri.getVideoType(), adPlayEndBuilder.getDetailId(), adPlayEndBuilder)
                    .endAndReport("normal");

            adPlayEndBuilder.reset();
        }
    }

    /**
     * Per-item report: the position is the bean's show count and the duration is the item's
     * elapsed seconds times 1000.
     */
    private void reportEventStatisticsForSingleAdPlay() {
        if (mOnlineUri != null) {
            FReport.AdPlayEndBuilder adPlayEndBuilder = (FReport.AdPlayEndBuilder) GlobalValueUtil.getValue("ad_play");

            adPlayEndBuilder.setPlayId(mPlayId)
                    .setMediaId(mOnlineUri.getMediaId())
                    .setType(String.valueOf(mAdType))
                    .setDetailId(String.valueOf(GlobalValueUtil.getValue("detail_id")))
                    .setVideoType(String.valueOf(mOnlineUri.getVideoType()));

            if (mAdCell != null) {

                PlayerAdItemEntity current = mAdCell.current();
                adPlayEndBuilder.setOnlineAdPlay(false)
                        .setPosition(mAdCell.getAdShowCount())
                        .setAdPlayDuration((mAdDuration - mAdLeft) * 1000L);
                if (current != null) {
                    adPlayEndBuilder.setAdId(current.getId())
                            .setMaterialType(current.materialIsImage() ? "1" : "2")
                            .setAdType(!current.isDownLoadAd()? "2" : "1")
                            .setAdDuration(current.getDuration() * 1000L);
                }
            }

            new FReport.SingleAdPlayEndStatistics(mOnlineUri.getVideoType(), adPlayEndBuilder.getDetailId(), adPlayEndBuilder)
                    .endAndReport("normal");

            adPlayEndBuilder.reset();
        }
    }

    @Override
    public void onActivityPause() {
        if (mClosed) {
            return;
        }

        super.onActivityPause();

        mActivityPaused = true;

        mUIHanlder.removeCallbacks(mUpdateAdCountDown);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onActivityResume() {
        if (mClosed) {
            return;
        }
        super.onActivityResume();

        LogUtils.d(TAG, "onActivityResume");

        if (mCountDownTimer != null && mCountDownTimer.isCancelled()) {

            mCountDownTimer.start();
        }

        if (mAdInProgress) {
            mUIHanlder.post(mUpdateAdCountDown);
        }

        mActivityPaused = false;
    }

    @Override
    protected void onSurfaceDestroyed(SurfaceHolder holder) {
        int currentPosition = getCurrentPosition();
        if (currentPosition > 0) {

            if (currentPosition >= mLastPositionWhilePaused) {
                mLastPositionWhilePaused = currentPosition;
            }
        }
        LogUtils.d(TAG, "onSurfaceDestroyed");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mUIHanlder.removeCallbacksAndMessages(null);
    }

    /**
     * Required for any report to be sent; both report methods return early while this is null.
     */
    public void setPlayUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
    }

    /**
     * Makes the controller visible and sets the countdown text.
     */
    private void showCountDown(String countDown) {
        mAdController.setVisibility(VISIBLE);
        mAdController.setCountDownText(countDown);
    }

    public boolean isMidAd() {
        return mAdType == AD_TYPE_MID;
    }

    public boolean isCountDownState() {
        // True only between startCountDownPlay and the timer's finish.
        return mCountDownTimer != null;
    }

    public void setAdPrepareListener(IAdPlayer.AdPrepareListener listener) {
        mAdPrepareListener = listener;
    }

    public boolean isAdPlayStart() {
        return isAdPlayStart;
    }
}
