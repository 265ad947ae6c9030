/*
 * Shows the pre-play advertisement that comes before an inline video. A layout holds a texture
 * view for video ads, an image ad view and an ad controller overlay, and the code walks an
 * AdBean's items one after another. Callers either preload with prepareAdSource and then call
 * playAd(), or call playAd(bean, uri) directly; startCountDownPlay shows a countdown first and
 * then calls playAd(). A main-thread runnable ticks about once a second to count mAdLeft down and
 * log timer statistics, while player and image callbacks call handleAdsEnd to advance or
 * onAdsPlayEnd to finish. Shared flags such as mAdInProgress, isPrepare and hasPrepare choose
 * which branch each callback takes, and close() resets them.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlineAdListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdUtils;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.VideoVolumeController;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.ads.views.AdController;
import com.pritenor.videoplayer.ads.views.MiCountDownTimer;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.widget.ImageAdView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InlinePlayAdView extends FrameLayout {
    private static final String TAG = "InlinePlayAdView";

    /**
     * Milliseconds to wait before mTimeOutRunnable tells the listener onAdPrepareTimeout;
     * playAdItem arms it only when hasPrepare is false.
     */
    private static final int PREPARE_AD_TIME_OUT = 500; // ms

    private InlineTextureView mVideoAdView;

    private ImageAdView mImageAdView;

    private AdController mAdController;

    private MiCountDownTimer mCountDownTimer;

    /**
     * Set by prepareAdSource after it hands a video URL to the player, so playAdItem only starts
     * playback instead of setting the source again; playAdItem clears it after start().
     */
    private boolean hasVideoPrepare = false;

    /**
     * True until the first item actually shows (video info event or image loaded); onAdShow fires
     * then and the controller becomes visible. playAd() and close() set it back to true.
     */
    private boolean isFirstItem = true;

    private InlineAdListener mAdsPlayListener;

    /**
     * Value 4 makes playAd(bean, uri) register a volume callback; the value is also sent as a
     * string type in both statistics reports.
     */
    private int mType = -1;

    /**
     * Seconds left in the whole ad run, starting at mAdDuration and counting down; mAdDuration -
     * mAdLeft serves as the elapsed offset for skip, click and report calls.
     */
    private int mAdLeft = 0;

    /**
     * Total seconds from AdBean.getAdTime(). When that is not positive, the countdown runnable
     * derives it from the video duration, and handleAdsEnd subtracts each finished item's duration
     * from it.
     */
    private int mAdDuration = 0;

    /**
     * True from playAd() until the whole-run report is sent, so onAdsPlayEnd and endAd send that
     * report at most once per run.
     */
    boolean isAdPlayStart = false;

    /**
     * True while an item is being played; completion and error callbacks, skipAd and the countdown
     * rescheduling act only while it is set.
     */
    boolean mAdInProgress = false;

    /**
     * Bound to the main looper so the runnables change views on the UI thread; close() removes all
     * of its pending callbacks.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    private AdBean mAdBean = null;

    /**
     * Position in milliseconds, -1 for none; when positive, onPrepared seeks to it and resets it,
     * and the countdown uses it in place of a zero position.
     */
    private int mLastPositionWhilePaused = -1;

    /**
     * Read once from settings as the opposite of the ad-voice setting, then toggled by the
     * controller's mute button.
     */
    private boolean mIsMute = false;

    /**
     * Set by skipAd and sent in the whole-run report; cleared in onAdsPlayEnd and close().
     */
    private boolean isSkipAd = false;

    /**
     * True only while a prepareAdSource preload is pending; the first prepared or image-loaded
     * callback then reports onAdPrepared instead of showing the ad, and moves the state to
     * hasPrepare.
     */
    private boolean isPrepare = false;

    /**
     * Once a preload has finished, playAdItem no longer arms the timeout; only close() clears it.
     */
    private boolean hasPrepare = false;

    /**
     * Keeps onPrepared from starting playback while the view is paused.
     */
    private boolean isPause = false;

    /**
     * Video the ad belongs to; both report methods return early when it is null.
     */
    public OnlineUri mOnlineUri;

    public InlinePlayAdView(Context context) {
        this(context, null);
    }

    public InlinePlayAdView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InlinePlayAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated before init(), because init() looks up the child views by
        // id.
        LayoutInflater.from(context).inflate(R.layout.inline_play_ad_view_lay, this);
        init();
    }

    private void init() {
        mVideoAdView = (InlineTextureView) findViewById(R.id.inline_play_ad_video_view);
        mImageAdView = (ImageAdView) findViewById(R.id.inline_play_ad_img);
        mAdController = (AdController) findViewById(R.id.inline_play_ad_controller);
        initTextureView();
        initAdController();
        // A failed image advances to the next item through handleAdsEnd; a loaded image cancels
        // the timeout and then either completes a preload or reports the first show.
        mImageAdView.setImageAdListener(new ImageAdView.ImageAdListener() {
            @Override
            public void onImageAdLoad(boolean success) {
                if (!success) {
                    LogUtils.d(TAG, "image load failed");
                    handleAdsEnd();
                } else {
                    mUIHandler.removeCallbacks(mTimeOutRunnable);
                    // During a preload, a loaded image is reported as prepared rather than shown,
                    // so the controller stays hidden until playAd() runs.
                    if (isPrepare) {
                        if (mAdsPlayListener != null) {
                            mAdsPlayListener.onAdPrepared();
                        }
                        isPrepare = false;
                        hasPrepare = true;
                    } else if (isFirstItem){
                        if (mAdsPlayListener != null) {
                            mAdsPlayListener.onAdShow();
                            mAdController.setVisibility(View.VISIBLE);
                            isFirstItem = false;
                        }
                    }
                }
            }
        });
    }

    private void initTextureView() {
        mVideoAdView.setOutOnPreparedListener(mInnerOnPreparedListener);
        mVideoAdView.setOutOnCompletionListener(mInnerOnCompletionListener);
        mVideoAdView.setOutOnErrorListener(mInnerOnErrorListener);
        mVideoAdView.setOnInfoListener(mInnerOnInfoListener);
    }

    private void initAdController() {
        // Muted whenever the ad-voice setting is off.
        mIsMute = !Settings.isPlayAdVoiceOpen(getContext());
        mAdController.getAdClickButton().setVisibility(VISIBLE);
        mAdController.setMuteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMute = !mIsMute;
                switchMuteState();
            }
        });
    }

    /**
     * Applies mIsMute as volume 0 or 1 on both channels and updates the controller icon. It is
     * called during preload and after each video start so the player follows the current choice.
     */
    private void switchMuteState(){
        if (mIsMute) {
            mVideoAdView.setVolumn(0.0f, 0.0f);
        } else {
            mVideoAdView.setVolumn(1.0f, 1.0f);
        }
        mAdController.switchMuteState(mIsMute);
    }

    public void setAdsPlayListener(InlineAdListener listener) {
        mAdsPlayListener = listener;
    }

    public void setType(int type) {
        mType = type;
    }

    public void playAd(AdBean bean, OnlineUri onlineUri) {
        isPrepare = false;
        this.mOnlineUri = onlineUri;
        this.mAdBean = bean;
        // next() runs before playAd() so that the bean's first item becomes current(), which
        // playAd() then plays.
        bean.next();
        playAd();
        // Only for type 4 and only when unmuted, volume changes come from VideoVolumeController;
        // the callback checks mIsMute again so a later mute wins. close() ends this through
        // onAdPlayEnd.
        if (mType == 4 && !mIsMute) {
            VideoVolumeController.getInstance().onAdPlayStart(new VideoVolumeController.VolumeCallBack() {
                @Override
                public void updatePlayerVolume(float vol) {
                    if (!mIsMute) {
                        LogUtils.d(TAG, "updatePlayerVolume : " + vol);
                        mVideoAdView.setVolumn(vol, vol);
                    }
                }
            });
        }
    }

    public void playAdWithAnim() {
        // Fades in from transparent over 300 ms, then plays whatever bean is already stored, for
        // example one set by prepareAdSource.
        setAlpha(0);
        animate().alpha(1).setDuration(300).start();
        playAd();
    }

    public void playAd() {
        // Without a bean nothing happens. This method does not call next(), so it plays the bean's
        // current item; after prepareAdSource that is the item already loaded.
        if (mAdBean == null) {
            return;
        }
        isPrepare = false;
        isFirstItem = true;
        // A fresh builder is stored under "ad_play", and both report methods later fetch and cast
        // it from there, so a run must start here before any report.
        FReport.AdPlayEndBuilder endBuilder = new FReport.AdPlayEndBuilder();
        endBuilder.setPlayId(GlobalValueUtil.getStringValue("inline_play_id"));
        GlobalValueUtil.setValue("ad_play", endBuilder);
        LogUtils.d(TAG, "playAd : " + mAdBean.toString());
        mAdController.onAdsPlayStart();
        if(mAdsPlayListener != null) {
            mAdsPlayListener.onAdsPlayStart();
        }
        isAdPlayStart = true;
        mAdDuration = mAdBean.getAdTime();
        mAdLeft = mAdDuration;
        // A non-positive ad time skips the initial duration notice; the countdown runnable fills
        // it in later from the video length.
        if(mAdDuration > 0) {
            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdsDuration(mAdDuration);
            }
            mAdController.onAdsDuration(mAdDuration);
            updateAdsLeftTime();
        }
        // The first countdown tick runs one second after start.
        mUIHandler.postDelayed(mUpdateAdCountDown, 1000);
        mAdController.exitCountDownState();
        setKeepScreenOn(true);
        playAdItem(mAdBean.current());
    }

    /**
     * only prepare, if change to real ad, call {@linkplain #playAd()}
     */
    public void prepareAdSource(AdBean bean, OnlineUri onlineUri) {
        this.mOnlineUri = onlineUri;
        LogUtils.d(TAG, "prepareAd");
        // Marks the preload so that the prepared or image-loaded callback reports onAdPrepared.
        // next() makes the first item current, and a later playAd() plays it without advancing
        // again.
        isPrepare = true;
        mAdBean = bean;
        switchMuteState();
        PlayerAdItemEntity adEntity = mAdBean.next();
        if(adEntity.materialIsVideo()) {
            LogUtils.d(TAG, "prepare ad : " + adEntity.getVideo_url() + "---" + getVisibility());
            // A non-empty local cache path is passed as the "adsave" parameter; otherwise the
            // parameter map stays empty.
            String cachePath = LocalAdCache.getInstance(getContext()).getCachePath(adEntity.getVideo_url());
            HashMap<String, String> params = new HashMap<>(1);
            if(!TextUtils.isEmpty(cachePath)) {
                params.put("adsave", cachePath);
            }
            hasVideoPrepare = true;
            mVideoAdView.setVisibility(VISIBLE);
            mVideoAdView.setDataSource(adEntity.getVideo_url(), params);
        } else {
            LogUtils.d(TAG, "prepare ad : " + adEntity.getImage_url());
            mImageAdView.setImageAd(adEntity.getImage_url());
            mImageAdView.setVisibility(View.VISIBLE);
        }
    }


    public void startCountDownPlay(int second) {
        LogUtils.d(TAG, "startCountDownPlay : " + second);
        // Both media views are hidden while the controller shows the countdown text. When the
        // timer finishes, it clears mCountDownTimer (so isCountDownState() turns false) and then
        // calls playAd().
        mAdController.enterCountDownState();
        mImageAdView.setVisibility(View.INVISIBLE);
        mVideoAdView.setVisibility(View.INVISIBLE);
        mCountDownTimer = new MiCountDownTimer(second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one keeps the label from reaching zero while ticking: 2500
                // ms left gives 2 + 1 = 3, and 999 ms gives 1.
                int time = (int) (millisUntilFinished / 1000) + 1;
                showCountDown(getResources().getQuantityString(
                        com.pritenor.video.videoplayer.R.plurals.vp_ad_countdown_play, time, time));
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish");
                mCountDownTimer = null;
                playAd();
            }
        };
        mCountDownTimer.start();
        showCountDown(getResources().getQuantityString(
                com.pritenor.video.videoplayer.R.plurals.vp_ad_countdown_play, second, second));
    }

    private void showCountDown(String msg) {
        mAdController.setVisibility(View.VISIBLE);
        mAdController.setCountDownText(msg);
    }

    /**
     * Returns false after ending the item when it is null; otherwise it wires the skip, view-ad
     * and click actions, arms the timeout, starts the video or image, sets the button text, and
     * returns true.
     */
    private boolean playAdItem(final PlayerAdItemEntity adItem) {

        LogUtils.d(TAG, "playAdItem " + ((adItem==null) ? "null" : adItem.getVideo_url()));

        mAdInProgress = true;

        // A null item goes to handleAdsEnd, which reads current() again to decide whether to close
        // the player.
        if (adItem == null) {
            handleAdsEnd();
            return false;
        }

        mAdController.setSkipFeature(adItem.getSkipTime(), adItem.getHideSkipTime(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipAd();
                    }
                });
        // The view-ad button is wired only for items that allow it, and passes elapsed seconds as
        // the offset.
        if (adItem.isPlayAdEnabled()) {
            mAdController.setViewAdFeature(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayAdVideo(mAdBean.current(), mAdDuration - mAdLeft);
                }
            });
        }
        // Listeners from the previous item are cleared first, so a full-screen click setting does
        // not carry over to an item without it.
        mAdController.setOnClickListener(null);
        mAdController.getAdClickButton().setOnClickListener(null);
        enableClickButton(adItem);
        // notify the listener if the ad is not prepared in time
        if (!hasPrepare) {
            mUIHandler.removeCallbacks(mTimeOutRunnable);
            mUIHandler.postDelayed(mTimeOutRunnable, PREPARE_AD_TIME_OUT);
        }

        if (adItem.materialIsVideo()) {
            mVideoAdView.setVisibility(View.VISIBLE);

            // A preloaded video already has its source. Otherwise changeDataSource is used when
            // the player is already in a playback state, such as moving from one video item to the
            // next, and setDataSource is used when it is not.
            if (!hasVideoPrepare) {
                String cachePath = LocalAdCache.getInstance(getContext()).getCachePath(adItem.getVideo_url());
                HashMap<String, String> params = new HashMap<>(1);
                if(!TextUtils.isEmpty(cachePath)) {
                    params.put("adsave", cachePath);
                }
                if (mVideoAdView.isInPlaybackState()) {
                    mVideoAdView.changeDataSource(adItem.getVideo_url(), params);
                } else {
                    mVideoAdView.setDataSource(adItem.getVideo_url(), params);
                }
            }
            mVideoAdView.start();
            // Cleared after start so the next video item sets its own source.
            hasVideoPrepare = false;
            switchMuteState();
            LogUtils.d(TAG, "logTimes:" + mAdBean.current().getLogTimeList().toString());
            mAdController.updateImageAdLayout(false);
        } else {
            // An empty image URL goes to the error listener inside displayImageAd and ends this
            // item.
            displayImageAd(adItem);
            mAdController.updateImageAdLayout(true);
        }

        mAdController.setBtnText(getBtnStr(adItem));
        return true;
    }

    private void enableClickButton(PlayerAdItemEntity adItem) {
        LogUtils.d(TAG, "enableClickButton");
        // Full-screen click items react to taps on the whole controller and the button; other
        // items react only to the button.
        if (adItem.clickOnFullScreen()) {
            mAdController.setOnClickListener(mAdClickListener);
            mAdController.getAdClickButton().setOnClickListener(mAdClickListener);
        } else {
            mAdController.getAdClickButton().setOnClickListener(mAdClickListener);
        }
    }

    /**
     * Logs the skip at the elapsed offset. When an item is playing, it reports that item and ends
     * the whole run through onAdsPlayEnd, so remaining items are not played.
     */
    private void skipAd() {
        isSkipAd = true;
        PlayerAdStatistics.getInstance(getContext()).logPlayerAdSkip("pre_play",
                mAdBean.current(), mAdDuration - mAdLeft);
        if(mAdInProgress) {
            mVideoAdView.pause();
            //视频单条广告统计
            reportEventStatisticsForSingleAdPlay();
            onAdsPlayEnd();
        }
    }

    private void displayImageAd(PlayerAdItemEntity item) {
        // The error listener is called with a null player; it advances through handleAdsEnd only
        // while mAdInProgress is set.
        if(TextUtils.isEmpty(item.getImage_url())) {
            mInnerOnErrorListener.onError(null, 0, 0);
            return;
        }
        LogUtils.d(TAG, "ad url: " + item.getImage_url());
        mImageAdView.setImageAd(item.getImage_url());
    }

    /**
     * Reposts itself on the UI handler, with a video branch and an image branch. It stops
     * rescheduling when the bean or current item is missing, and only close(), pause() and
     * onAdsPlayEnd remove it.
     */
    private Runnable mUpdateAdCountDown = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "mUpdateAdCountDown : " + mAdLeft);

            if (mAdBean == null || mAdBean.current() == null) return;
            PlayerAdItemEntity adEntity = mAdBean.current();
            if (adEntity.materialIsVideo()) {
                //视频广告上报播放时间
                if (!mVideoAdView.isPlaying()) {
                    // While the video is not playing, the runnable only polls again, and only
                    // while the item is still in progress.
                    if (mAdInProgress) {
                        mUIHandler.postDelayed(mUpdateAdCountDown, 1000);
                    }
                    return;
                }
                if(mAdInProgress  && mVideoAdView.isInPlaybackState()) {
                    // Milliseconds are rounded to whole seconds, so 2600 ms becomes 3.
                    int current = Math.round((float) mVideoAdView.getCurrentPosition() / 1000);
                    // A zero position with a saved pause position uses the saved value instead, so
                    // 4500 ms becomes 4.
                    if (current == 0 && mLastPositionWhilePaused > 0) {
                        current = (int) (mLastPositionWhilePaused / 1000f);
                    }
                    LogUtils.d(TAG, "current is " + current);
                    List<Integer> logTimes = adEntity.getLogTimeList();
                    // Logs a timer statistic when the current second matches a configured log
                    // time; lastLogedTime keeps a second that spans several ticks from being
                    // logged twice.
                    for (int i = 0; i < logTimes.size(); i++) {
                        if (current == logTimes.get(i) && lastLogedTime != current) {
                            PlayerAdStatistics.getInstance(getContext()).logPlayerAdTimer("pre_play", adEntity, current);
                            lastLogedTime = current;
                        }
                    }
                    // When no ad time was given, the duration comes from the player once it
                    // reports a positive length, and the controller and listener are told then.
                    if(mAdDuration <= 0) {
                        mAdDuration = Math.round((float)mVideoAdView.getDuration() / 1000);
                        LogUtils.d(TAG, "duration is " + mAdDuration);
                        if (mAdDuration > 0) {
                            mAdController.onAdsDuration(mAdDuration);
                            if (mAdsPlayListener != null) {
                                mAdsPlayListener.onAdsDuration(mAdDuration);
                            }
                        }
                    }
                    if(mAdDuration > 0) {
                        // With a 15 s total, mAdLeft 10 and position 2, left is 3, so the next run
                        // waits 3000 ms without changing the count. With mAdLeft 15 and position
                        // 3, left is -3, so mAdLeft drops to 14.
                        int left = mAdDuration - current - mAdLeft;
                        if(left > 0) {
                            mUIHandler.postDelayed(mUpdateAdCountDown, left * 1000);
                            return;
                        } else if (!mVideoAdView.isBuffering()) {
                            mAdLeft--;
                            mAdLeft = Math.max(mAdLeft, 0);
                        }

                        updateAdsLeftTime();
                    }

                    mUIHandler.postDelayed(mUpdateAdCountDown, 1000);
                }
            } else {
                // While the image is still loading, a loading second is counted and the check is
                // retried a second later. A failed load ends the whole run directly.
                if (mImageAdView.isLoading()) {
                    mImageAdView.loadingCountSecond();
                    mUIHandler.postDelayed(mUpdateAdCountDown, 1000);
                    return;
                }
                if (mImageAdView.isFailed()) {
                    LogUtils.d(TAG, "ad load failed .");
                    onAdsPlayEnd();
                    return;
                }
                // This equality holds only on the first counted tick of an item, because
                // handleAdsEnd shrinks mAdDuration by each finished item. For example, with a 10 s
                // total and a 5 s first image, both values are 5 when the second image starts.
                if (mAdLeft == mAdDuration) {
                    // 必须图片加载成功才算作展示成功
                    PlayerAdStatistics.getInstance(getContext()).logPlayerAdView("pre_play", adEntity);
                }
                mAdLeft--;
                updateAdsLeftTime();
                mUIHandler.postDelayed(mUpdateAdCountDown, 1000);
                // mAdDuration - mAdLeft is the time spent in this item: after 5 ticks of a 10 s
                // run, 10 - 5 = 5 meets a 5 s item and finishes it. The next tick is already
                // queued, so it continues with the next item.
                if (mAdDuration - mAdLeft >= adEntity.getDuration()) {
                    onImageAdFinish();
                }
            }

        }
    };

    private void updateAdsLeftTime() {
        LogUtils.d(TAG, "updateAdsLeftTime " + mAdLeft);
        // The controller and the listener both receive the same remaining seconds.
        mAdController.onAdsTimeUpdate(mAdLeft);
        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsTimeUpdate(mAdLeft);
        }
        if(mAdBean.current() == null) {

        }
    }

    public AdBean getCurrentAd() {
        // Returns null after close().
        return mAdBean;
    }


    /**
     * Last second for which a timer statistic was logged; the countdown compares against it to
     * avoid repeats.
     */
    private int lastLogedTime;
    /**
     * Also called by onImageAdFinish with a null player. While an item is in progress, it logs
     * completion, pauses the player if the video view is hidden, and advances through
     * handleAdsEnd.
     */
    public IMediaPlayer.OnCompletionListener mInnerOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "onCompletion");
            if(mAdInProgress) {
                PlayerAdStatistics.getInstance(getContext()).logPlayerAdFinished("pre_play", mAdBean.current());
                if (mVideoAdView.getVisibility() != View.VISIBLE) {
                    mVideoAdView.pause();
                }
                handleAdsEnd();
            }
        }
    };

    /**
     * Only notifies the listener and leaves the ad running. The prepared and image-loaded
     * callbacks cancel it, and playAdItem re-arms it for each item until a preload has succeeded.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "prepare time out .");
            if (mAdsPlayListener != null) {
                mAdsPlayListener.onAdPrepareTimeout();
            }
        }
    };

    /**
     * Any player error while an item is in progress moves on to the next item instead of stopping
     * the run; returns false.
     */
    public IMediaPlayer.OnErrorListener mInnerOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "onError : " + what + ", " + extra);
            if(mAdInProgress) {
                handleAdsEnd();
            }
            return false;
        }

    };



    /**
     * Cancels the timeout first. A pending preload with a listener only reports prepared.
     * Otherwise, during playback, it notifies the volume controller, restores any saved position,
     * and starts the player unless the view is paused.
     */
    public IMediaPlayer.OnPreparedListener mInnerOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.d(TAG, "onPrepared");
            mUIHandler.removeCallbacks(mTimeOutRunnable);
            if (isPrepare && mAdsPlayListener != null) {
                mAdsPlayListener.onAdPrepared();
                isPrepare = false;
                hasPrepare = true;
            } else if(mAdInProgress) {
                VideoVolumeController.getInstance().onAdPrepare();
                if(mLastPositionWhilePaused > 0) {
                    mVideoAdView.seekTo(mLastPositionWhilePaused);
                    mLastPositionWhilePaused = -1;
                }
                if (!isPause) {
                    mVideoAdView.start();
                }
            }
        }
    };

    private IMediaPlayer.OnInfoListener mInnerOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // For this info code the image view is cleared if visible, the view statistic is
            // logged once per item using its hasView flag, and the first show is reported.
            if (what == 100001) {
                if (mImageAdView.getVisibility() == View.VISIBLE) {
                    mImageAdView.setImageAd(null);
                }
                PlayerAdItemEntity adEntity = mAdBean.current();
                if (adEntity != null && !adEntity.hasView()) {
                    LogUtils.d(TAG, "--- onInfo");
                    PlayerAdStatistics.getInstance(getContext()).logPlayerAdView("pre_play", adEntity);
                    adEntity.setHasView(true);
                }
                if (isFirstItem && mAdsPlayListener!=null) {
                    mAdsPlayListener.onAdShow();
                    mAdController.setVisibility(View.VISIBLE);
                    isFirstItem = false;
                }
            }
            return false;
        }
    };

    public void close() {
        // endAd runs before mAdBean is cleared, because it reads the current item for the
        // interrupt log.
        if(mAdInProgress) {
            endAd();
        }
        mVideoAdView.close();
        mImageAdView.setImageAd(null);

        mAdController.setVisibility(View.INVISIBLE);
        isAdPlayStart = false;
        mAdBean = null;
        mAdDuration = 0;
        mAdInProgress = false;
        isFirstItem = true;
        mAdLeft = 0;
        isSkipAd = false;
        // A null token removes every pending runnable, including the countdown and the timeout.
        mUIHandler.removeCallbacksAndMessages(null);
        setKeepScreenOn(false);
        hasPrepare = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        VideoVolumeController.getInstance().onAdPlayEnd();
    }

    protected void endAd() {

        // An interrupted item logs an interrupt at the elapsed offset and gets its own report.
        // When called from onAdsPlayEnd, both flags are already false, so only the controller is
        // reset.
        if(mAdInProgress) {
            mUIHandler.removeCallbacks(mUpdateAdCountDown);
            PlayerAdStatistics.getInstance(getContext()).logPlayerAdInterrupt("pre_play", mAdBean.current(), mAdDuration - mAdLeft);
            reportEventStatisticsForSingleAdPlay();
        }
        if(isAdPlayStart) {
            reportEventStatisticsForAdPlay();
            isAdPlayStart = false;
        }
        mAdController.onAdsPlayEnd();
    }

    public void handleAdsEnd() {
        // The item report goes first, while current() and the counters still describe the finished
        // item.
        reportEventStatisticsForSingleAdPlay(); //视频单个广告上报
        mAdInProgress = false;
        PlayerAdItemEntity currentItem = mAdBean.current();
        if(currentItem == null) {
            mVideoAdView.close();
            onAdsPlayEnd();
            return;
        }
        // Subtracting the finished item keeps mAdDuration - mAdLeft relative to the new item: a 10
        // s run whose 4 s first item is done leaves 6.
        mAdDuration -= currentItem.getDuration();
        if (mAdBean.haveMore()) {
            playAdItem(mAdBean.next());
        } else {
            onAdsPlayEnd();
        }
    }
    public boolean hasPrepare() {
        return hasPrepare;
    }

    /**
     * An image with no player reuses the completion path with a null player.
     */
    private void onImageAdFinish() {
        mInnerOnCompletionListener.onCompletion(null);
    }

    public void onAdsPlayEnd() {
        // The whole-run report must be sent before isAdPlayStart is cleared below; endAd then
        // finds both flags false and skips the reports.
        if(isAdPlayStart) {
            reportEventStatisticsForAdPlay();     //adplay上报
        }
        LogUtils.d(TAG, "onAdsPlayEnd");
        mAdInProgress = false;
        isAdPlayStart = false;

        if (mAdsPlayListener != null) {
            mAdsPlayListener.onAdsPlayEnd();
        }
        mUIHandler.removeCallbacks(mUpdateAdCountDown);

        // Local ad cache entries are purged once the run ends.
        LocalAdCache.getInstance(getContext()).purge();
        endAd();
        isSkipAd = false;
        isPrepare = false;
    }

    public int getType() {
        return mType;
    }

    public void pause() {
        isPause = true;
        // The video is paused only when no image is shown. The countdown timer is cancelled but
        // kept, so start() can resume it.
        if(mImageAdView.getVisibility() != View.VISIBLE) {
            mVideoAdView.pause();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mUIHandler.removeCallbacks(mUpdateAdCountDown);
    }

    public void start() {
        isPause = false;
        // A cancelled countdown is restarted instead of resuming the ad. Otherwise the video
        // resumes unless an image is shown, and the tick runs at once rather than after a second.
        if (mCountDownTimer!=null && mCountDownTimer.isCancelled()){
            mCountDownTimer.start();
        }
        else {
            if (mImageAdView.getVisibility() != View.VISIBLE) {
                mVideoAdView.start();
            }
            mUIHandler.removeCallbacks(mUpdateAdCountDown);
            mUIHandler.post(mUpdateAdCountDown);
        }
    }

    private OnClickListener mAdClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only the click button or the controller itself counts. Exceptions while handling a
            // click are printed and ignored, and the offset is elapsed seconds.
            if(mAdController.getAdClickButton() == v || mAdController == v) {
                try {
                    PlayerAdItemEntity adEntity = mAdBean.current();
                    handleClick(adEntity, mAdDuration - mAdLeft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 处理广告点击事件
     *
     * @param timeOffset 点击时对应的广告时间
     */
    public void handleClick(PlayerAdItemEntity adItem, int timeOffset) {
        if (adItem == null) {
            return;
        }

        // Clicks rejected by ValidClickChecker at this offset are dropped before any logging.
        AdsDelegate.ValidClickChecker checker = new AdsDelegate.ValidClickChecker();
        if (!checker.checkNow(timeOffset)) {
            return;
        }
        PlayerAdStatistics.getInstance(getContext()).logPlayerAdClick(adItem.getEmc_type(), adItem, timeOffset);

        LinkEntity target = adItem.getTarget();
        if (target == null) return;

        // Dispatch depends on the target host; any host other than "Intenter" or "Linker" does
        // nothing after the click is logged.
        if("Intenter".equals(target.getHost())) {
            CommonLauncher.launchIntenterAction(getContext(),target, adItem.getTarget_addition());
        } else if("Linker".equals(target.getHost())){
            CommonLauncher.launchLinkerAction(getContext(),target, adItem.getTarget_addition());
        }
    }

    private void handlePlayAdVideo(PlayerAdItemEntity adItem, int timeOffset) {
        // Returns without logging when there is no detail URL; otherwise it logs and then opens
        // the URL in a browser.
        if (adItem == null || TextUtils.isEmpty(adItem.getDetail_url())) {
            return;
        }
        //EMC视频监测
        PlayerAdStatistics.getInstance(getContext()).logPlayerAdInNewSession("pre_play", adItem, timeOffset);

        CommonLauncher.launchUrlUseBrowser(getContext(), adItem.getDetail_url());
    }

    private String getBtnStr(PlayerAdItemEntity adItem) {
        String buttonName = adItem.getButtonName();
        // For download type 1 the name is split on "||": with "A||B", "A" is used unless the
        // target's package_name app is installed, in which case "B" is used.
        if (adItem.getDownloadType() == 1) {
            String buttonNames[] = buttonName.split("\\|\\|");
            LogUtils.d(TAG, "getBtnStr : " + Arrays.toString(buttonNames));
            buttonName = buttonNames[0];
            if (buttonNames.length > 1) {
                String pkg = adItem.getTarget().getParams("package_name");
                if (!TextUtils.isEmpty(pkg)) {
                    if (AdUtils.isAppInstalled(getContext(), pkg)) {
                        buttonName = buttonNames[1];
                    }
                }
            }
        }
        // An empty name falls back to the more-detail string resource.
        if (TextUtils.isEmpty(buttonName)) {
            buttonName = getResources().getString(com.pritenor.video.videoplayer.R.string.ad_moredetail);
        }
        return buttonName;
    }

    private void reportEventStatisticsForSingleAdPlay(){
        // Fills the shared "ad_play" builder for one item, with elapsed milliseconds as
        // (mAdDuration - mAdLeft) * 1000; for example, 10 - 7 gives 3000. It sends the report and
        // resets the builder so the next item starts empty.
        if (mOnlineUri == null) {
            return;
        }
        FReport.AdPlayEndBuilder endBuilder = (FReport.AdPlayEndBuilder) GlobalValueUtil
                .getValue("ad_play");
        endBuilder.setPlayId(GlobalValueUtil.getStringValue("inline_play_id"))
                .setMediaId(mOnlineUri.getMediaId())
                .setType(String.valueOf(mType))
                .setVideoType(String.valueOf(mOnlineUri.getVideoType()));
        endBuilder.setInlineId(GlobalValueUtil.getStringValue("inline_id"));
            //单个广告上报
        if (mAdBean != null) {
            PlayerAdItemEntity item = mAdBean.current();
            endBuilder.setOnlineAdPlay(false)//是否是在线视频广告:false
                    .setPosition(mAdBean.getAdShowCount())//广告位置:播放当前广告时与mAdBean中对应位置一致
                    .setAdPlayDuration((mAdDuration - mAdLeft) * 1000L);//广告播放时长
            if(item != null){
                endBuilder.setAdId(item.getId())//广告id
                        .setMaterialType(item.materialIsImage()?"1":"2")//广告物料类型:1 图片，2 视频
                        .setAdType(!item.isDownLoadAd()?"2":"1")//下载类广告，类型为1, 其他广告和未知默认2；
                        .setAdDuration(item.getDuration() * 1000L);//广告时长
            }
        }
        new FReport.SingleAdPlayEndStatistics(mOnlineUri.getVideoType(),endBuilder.getDetailId(),endBuilder).endAndReport("normal");
        endBuilder.reset();
    }
    //在线广告视频广告播放总时长及相关信息上报
    private void reportEventStatisticsForAdPlay(){
        // Uses the bean's total ad time rather than mAdDuration, which handleAdsEnd has shrunk;
        // with a 15 s total and 5 s left, 10000 ms is reported. A negative total skip time is
        // passed unscaled, and the skip time is -1 when no skip happened.
        if (mOnlineUri == null) {
            return;
        }
        FReport.AdPlayEndBuilder endBuilder = (FReport.AdPlayEndBuilder) GlobalValueUtil
                .getValue("ad_play");
        endBuilder.setPlayId(GlobalValueUtil.getStringValue("inline_play_id"))
                .setMediaId(mOnlineUri.getMediaId())
                .setType(String.valueOf(mType))
                .setVideoType(String.valueOf(mOnlineUri.getVideoType()));
        endBuilder.setInlineId(GlobalValueUtil.getStringValue("inline_id"));
        if (mAdBean != null) {
            PlayerAdItemEntity item = mAdBean.current();
            endBuilder.setOnlineAdPlay(true)//是否是在线视频广告:true
                    .setAdCount(mAdBean.size())//广告个数
                    .setAdShowCount(mAdBean.getAdShowCount())//广告展示个数
                    .setAdPlayDuration((mAdBean.getAdTime() - mAdLeft) * 1000L)//广告播放时长
                    .setAdDuration(mAdBean.getAdTime() * 1000L)//广告时长
                    .setHasAdSkipButton((mAdController == null ? false : mAdController.hasAdSkipButton()))//是否有广告跳过按钮
                    .setButtonCountDown(mAdBean.getAllSkipTime() >= 0 ? mAdBean.getAllSkipTime()* 1000 : mAdBean.getAllSkipTime())//按钮倒计时
                    .setAdSkipTime(isSkipAd ? (mAdBean.getAdTime() - mAdLeft) * 1000 : -1)//跳过时的时间
                    .setAdSkip(isSkipAd);//跳过广告状态
            if(item != null){
                endBuilder.setMaterialType(item.materialIsImage()?"1":"2")//广告物料类型:1 图片，2 视频
                        .setAdType(!item.isDownLoadAd()?"2":"1");//下载类广告，类型为1, 其他广告和未知默认2；
            }
        }
        new FReport.AdPlayEndStatistics(mOnlineUri.getVideoType(),endBuilder.getDetailId(),endBuilder).endAndReport("normal");
        endBuilder.reset();
    }

    public boolean isCountDownState() {
        // True from startCountDownPlay until the timer finishes or close() runs; pause() cancels
        // the timer but keeps this true.
        return mCountDownTimer != null;
    }
}
