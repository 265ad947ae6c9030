/*
 * Loads a video's play-source page and front ad from the server on a background task, then shows
 * the title, score, source list and either an image ad or a video ad. A countdown runs once per
 * second on a single-thread scheduler and posts percentages to the main thread through a handler,
 * which moves the progress bar and may reveal a close button. When the countdown reaches 100, the
 * host's SourcePageStateListener is given the chosen source and told the time is up. Ad and page
 * events are reported to that listener, whose flags record what happened. Statistics collected in
 * SourcePageStaticData are sent once, in onDestroy.
 */
package com.pritenor.video.feature.videoplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VPreference;
import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.SingleAsyncTask;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdEntity;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.framework.api.AdAPI;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class SelectPlaySourceFragment extends Fragment implements View.OnClickListener, Handler.Callback {

    public static final String TAG = "SelectPlaySourceFragment";

    /**
     * Of these scheme names, only SELECT_SCHEME_A is compared in this class: case-insensitively,
     * against the scheme passed in the fragment arguments.
     */
    public static final String SELECT_SCHEME = "SourcePageScheme";
    public static final String SELECT_SCHEME_D = "select_cp_default";
    public static final String SELECT_SCHEME_A = "select_cp_a";
    public static final String SELECT_SCHEME_B = "select_cp_b";

    public static final String AD_TYPE_VIDEO = "video";
    public static final String AD_TYPE_IMAGE = "image";

    /**
     * Message codes for handleMessage; with UPDATE_UI_PROGRESS, arg1 carries the countdown
     * percentage from 0 to 100.
     */
    public static final int UPDATE_UI_PROGRESS = 0;
    /**
     * Shows the close button without the progress and flag checks that UPDATE_UI_PROGRESS applies.
     */
    public static final int SHOW_UI_CLOSEBUTTON = 1;
    RecyclerView playSourceList;
    RelativeLayout videoInfo;
    TextView videoTitle;
    TextView videoMark;
    FrameLayout adContainer;
    SourceAdsVideoView adVideoView;
    ImageView loadingImage;
    ProgressBar adProgressbar;
    View separateLine;
    public ImageView adImage;
    TextView mBtnCloseAd;
    TextView adProgressTips;

    private String mVideoId;
    private String mPluginId;

    private SingleAsyncTask mloadSourceInfoTask;
    private PlayerAdEntity mSourceInfo;

    private ScheduledFuture updateProgressTask;
    /**
     * A single thread means countdown ticks never run at the same time. onDestroy shuts it down.
     */
    private final ScheduledExecutorService mProgressExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts as an empty CP. It is replaced by initCurrentCp or by the listener's getCurrentCp.
     * The time-out passes it to initPlaySource only when its cp is non-empty.
     */
    private MediaData.CP mCurrentCp = new MediaData.CP();
    private boolean mIsFirstInstall = false;
    private boolean mIsCheckPlugin = false;

    // switch settings
    private boolean mIsShowAd = true;
    private boolean mLaunchOtherApp = false;
    /**
     * Written by the scheduler thread on every tick and read on the main thread when a new
     * countdown starts, so a countdown restarted after onPause carries on from the last tick.
     */
    private volatile int mUpdateCount = 0;
    /**
     * Countdown length in seconds. It is 5 by default, 15 when onCreateView keeps the ad on, and
     * set from the ad item in updateView.
     */
    private int mAdDuration = 5;
    private View vContentView;
    /**
     * Record which kind of ad was actually shown. getValueMap adds playAdOver or showImageAdOver
     * only for the matching kind.
     */
    private boolean mIsShowVideoAd = false;
    private boolean mIsShowImageAd = false;
    private SourcePageStaticData staticData;

    // statictics
    private class SourcePageStaticData {
        String hasVideoAd = "0"; // 0 - no. 1 - yes
        String hasImageAd = "0"; // same value as above
        String playAdOver = "0"; // same value as above
        String showImageAdOver = "0"; // 0 - no. 1 - yes
        String progressOver = "0"; // same value as above
        String abScheme;
        String selectedCp;

        public Map<String, Object> getValueMap() {
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("abScheme", abScheme);
            valueMap.put("hasVideoAd", hasVideoAd);
            valueMap.put("hasImageAd", hasImageAd);

            // Reads the outer fragment's flags, so an ad kind that was never shown leaves its
            // "over" key out of the map.
            if (mIsShowVideoAd) {
                valueMap.put("playAdOver", playAdOver);
            }
            if (mIsShowImageAd) {
                valueMap.put("showImageAdOver", showImageAdOver);
            }

            valueMap.put("progressOver", progressOver);
            valueMap.put("selectedCp", selectedCp);

            return valueMap;
        }
    }

    // cp
    private String mPresetCP;
    private String mSelectScheme;

    public SelectPlaySourceFragment() {
    }

    // player listener
    private IMediaPlayer.OnCompletionListener mOnCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "MediaPlayer: ", "OnCompletionListener");
            staticData.playAdOver = "1";
            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdShowSuccess();
            }

            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdShowOver();
            }

        }
    };
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "MediaPlayer: ", "mOnErrorListener");
            // Failure counts as not played to the end, and the image, if the item has one, is
            // shown in place of the video.
            staticData.playAdOver = "0";
            adVideoView.setVisibility(View.GONE);
            if (mAdCell != null && !TextUtils.isEmpty(mAdCell.getImage_url())) {// fall back to the image when the video fails
                adImage.setVisibility(View.VISIBLE);
                ImgUtils.load(adImage, mAdCell.getImage_url());
            }
            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdPlayError();
            }
            return false;
        }
    };
    private PlayerAdItemEntity mAdCell;
    /**
     * Hides the still image and loading animation only once the video is ready, so something stays
     * on screen while it prepares.
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.d(TAG, "MediaPlayer: ", "OnPreparedListener");
            adVideoView.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    };

    private AdsPlayListener mOnAdsPlayListener = new AdsPlayListener() {
        // Held per listener instance, so only the first positive duration report restarts the
        // countdown; later reports are ignored.
        boolean mIsAdDurationInited = false;

        @Override
        public void onAdsTimeUpdate(int i) {
            LogUtils.d(TAG, "AdsPlayListener: ", "onAdsTimeUpdate");
        }

        @Override
        public void onAdsPlayStart() {
            LogUtils.d(TAG, "AdsPlayListener: ", "onAdsPlayStart");
            // Both state flags are reset to false before reporting success, because they default
            // to true until an ad actually starts.
            loadingImage.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);
            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.mIsAdShowOver = false;
                mSourcePageStateListener.mIsAdPlayError = false;
            }
            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdShowSuccess();
            }

        }

        @Override
        public void onAdsPlayEnd() {
            LogUtils.d(TAG, "AdsPlayListener: ", "onAdsPlayEnd");
            if (mIsShowVideoAd) {
                staticData.playAdOver = "1";
            }

            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdShowSuccess();
            }

            if (mSourcePageStateListener != null) {
                mSourcePageStateListener.onAdShowOver();
            }
        }

        @Override
        public void onAdsDuration(int i) {
            LogUtils.d(TAG, "AdsPlayListener: ", "onAdsDuration");
            if (i > 0 && !mIsAdDurationInited) {
                mIsAdDurationInited = true;
                // Restarts the countdown with mAdDuration chosen in updateView, not with the
                // reported value i.
                updateProgress(mAdDuration);
            }
        }
    };
    private SourcePageStateListener mSourcePageStateListener;

    public void setPageStateListener(SourcePageStateListener listener) {
        mSourcePageStateListener = listener;
    }

    public interface SwitchSourceListener {
        void onSwitchSource(MediaData.CP cp);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_UI_PROGRESS:
                // The view may not be bound yet or may be gone; the message is dropped then.
                if (adProgressbar == null) {
                    return false;
                }
                adProgressbar.setProgress(msg.arg1);
                if (mIsShowAd && mBtnCloseAd != null) {
                    // The close button appears at 100% while the listener still reports the ad as
                    // not over. It also appears past 50% when mLaunchOtherApp, mIsFirstInstall and
                    // mIsCheckPlugin are all set.
                    if ((msg.arg1 == 100 && mSourcePageStateListener != null && !mSourcePageStateListener.mIsAdShowOver)
                            || (msg.arg1 > 50 && mLaunchOtherApp && mIsFirstInstall && mIsCheckPlugin)) {
                        mBtnCloseAd.setVisibility(View.VISIBLE);
                        mBtnCloseAd.setOnClickListener(this);
                    }
                }
                return true;
            case SHOW_UI_CLOSEBUTTON:
                if (mBtnCloseAd != null) {
                    mBtnCloseAd.setVisibility(View.VISIBLE);
                    mBtnCloseAd.setOnClickListener(this);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the close button goes to the listener, and the ad image opens the
        // ad's target link.
        switch (v.getId()) {
            case R.id.adclosebt:
                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onCloseAdButtonClick();
                }
                break;
            case R.id.ad_image:
                if (mAdCell != null && mAdCell.getTarget() != null) {
                    LinkEntity link = mAdCell.getTarget();
                    // Only the hosts "Intenter" and "Linker" launch anything. The click is logged
                    // for any ad item that has a target, whatever its host.
                    if ("Intenter".equals(link.getHost())) {
                        CommonLauncher.launchIntenterAction(getActivity(), link, mAdCell.getTarget_addition());
                    } else if ("Linker".equals(link.getHost())) {
                        CommonLauncher.launchLinkerAction(getActivity(), link, mAdCell.getTarget_addition());
                    }
                    PlayerAdStatistics.getInstance(VApplication.getAppContext()).logPlayerAdClick("dispatch", mAdCell, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any load or playback so the listeners and the countdown always have an
        // object to write into.
        staticData = new SourcePageStaticData();

        Bundle extras = getArguments();
        if (extras != null) {
            mVideoId = extras.getString("video_id");
            // A prefixed id is cut to its tail: for example "entity/123" becomes "123".
            if (!TextUtils.isEmpty(mVideoId) && mVideoId.startsWith("entity/")) {
                mVideoId = mVideoId.substring("entity/".length());
            }

            mSelectScheme = extras.getString(VApplication.SELECT_SCHEME_KEY);
            // The received scheme is stored as given, even when it is null or not one of the
            // constants above.
            staticData.abScheme = mSelectScheme;
            if (!TextUtils.isEmpty(mSelectScheme) && mSelectScheme.equalsIgnoreCase(SELECT_SCHEME_A)) {
                mIsShowAd = true;
            }
        }

        // Loading starts before the view exists. Its result is applied later by updateView, which
        // uses the bound views.
        loadSourceInfo(mVideoId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vContentView = inflater.inflate(R.layout.select_play_source, container, false);

        videoInfo = vContentView.findViewById(R.id.video_info);
        adVideoView = vContentView.findViewById(R.id.ad_video);
        adContainer = vContentView.findViewById(R.id.ad_video_container);
        playSourceList = vContentView.findViewById(R.id.play_source_list);
        videoTitle = vContentView.findViewById(R.id.video_title);
        separateLine = vContentView.findViewById(R.id.separate_line);
        videoMark = vContentView.findViewById(R.id.video_mark);
        adProgressbar = vContentView.findViewById(R.id.ad_progressbar);
        adImage = vContentView.findViewById(R.id.ad_image);
        loadingImage = vContentView.findViewById(R.id.loading_progressbar);
        mBtnCloseAd = vContentView.findViewById(R.id.adclosebt);
        adProgressTips = vContentView.findViewById(R.id.ad_progress_tips);

        // no video id: hide the video info and the ad
        if (TextUtils.isEmpty(mVideoId)) {
            videoInfo.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            mIsShowAd = false;
        }

        // A longer default countdown of 15 seconds applies while an ad is expected. updateView
        // replaces it once the ad item is known.
        if (mIsShowAd) {
            mAdDuration = 15;
        }

        return vContentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adVideoView != null) {
            adVideoView.onActivityPause();
        }
        // Stops the countdown while paused. Its position survives in mUpdateCount for onResume.
        if (updateProgressTask != null && !updateProgressTask.isDone()) {
            updateProgressTask.cancel(true);
            updateProgressTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adVideoView != null) {
            adVideoView.onActivityResume();
        }
        // Restarts the countdown unless it already finished. On the first resume this runs before
        // the load result arrives, using the default length from onCreateView.
        if (staticData != null && !"1".equals(staticData.progressOver)) {
            updateProgress(mAdDuration);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (staticData != null) {
            // Statistics are sent once. Nulling staticData afterwards keeps onResume from
            // restarting the countdown.
            TrackerUtils.trackMiDev("v2_abtest", "SourcePageScheme", staticData.getValueMap());
            staticData = null;
        }

        if (mloadSourceInfoTask != null && !mloadSourceInfoTask.isCancelled()) {
            mloadSourceInfoTask.cancel(true);
        }

        if (adVideoView != null) {
            adVideoView.onActivityDestroy();
        }

        if (updateProgressTask != null && !updateProgressTask.isDone()) {
            updateProgressTask.cancel(true);
            updateProgressTask = null;
        }
        // shutdownNow also interrupts a tick that is running, so no further progress messages are
        // posted after destroy.
        mProgressExecutor.shutdownNow();
    }

    /**
     * Applies a successful load result: picks the current source, fills in title, score and list
     * visibility, then chooses between an image ad, a video ad or none, and starts the countdown
     * for it.
     */
    private void updateView() {
        if (mSourceInfo == null) {
            return;
        }

        initCurrentCp((mSourceInfo.getMeta()));
        // When neither the preferred source nor the first listed one was found, the host supplies
        // the current source.
        if (mCurrentCp == null || TextUtils.isEmpty(mCurrentCp.cp)) {
            if (mSourcePageStateListener != null) {
                mCurrentCp = mSourcePageStateListener.getCurrentCp();
            }
        }

        if (mSourceInfo.getMeta() != null) {
            // The info block is shown first and hidden again if the title turns out empty, so the
            // score is only filled in when a title exists.
            videoInfo.setVisibility(View.VISIBLE);
            String mTitle = mSourceInfo.getMeta().getTitle();
            if (TextUtils.isEmpty(mTitle)) {
                videoInfo.setVisibility(View.GONE);
            } else {
                videoTitle.setText(mTitle);
                double scoreNumber = mSourceInfo.getMeta().getScore();
                if (scoreNumber > 0) {
                    String score = String.valueOf(scoreNumber);
                    // The score is cut to three characters: for example 8.25 becomes "8.2".
                    if (score.length() > 3) {
                        score = score.substring(0, 3);
                    }
                    videoMark.setText(score);
                } else {
                    videoMark.setVisibility(View.GONE);
                    separateLine.setVisibility(View.GONE);
                }
            }

            // The list is shown only when the meta carries at least one source; its layout manager
            // is set here each time a result is applied.
            if (mSourceInfo.getMeta().cps != null && mSourceInfo.getMeta().cps.size() > 0) {
                mCurrentCp.enableState = 2;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setAutoMeasureEnabled(true);
                playSourceList.setHasFixedSize(true);
                playSourceList.setLayoutManager(layoutManager);
                playSourceList.setVisibility(View.VISIBLE);
            } else {
                playSourceList.setVisibility(View.GONE);
            }
        } else {
            videoInfo.setVisibility(View.GONE);
            playSourceList.setVisibility(View.GONE);
        }

        if (mIsShowAd && mSourceInfo.getData() != null && mSourceInfo.getData().size() != 0) {
            mAdCell = mSourceInfo.getData().get(0);
            // An ad item with no display type, or an image or video type without its URL, is
            // treated as no ad. The container is hidden and a 5-second countdown runs before the
            // page continues.
            if (mAdCell == null || mAdCell.getDisplay_type() == null
                    || (AD_TYPE_IMAGE.equalsIgnoreCase(mAdCell.getDisplay_type().getName()) && TextUtils.isEmpty(mAdCell.getImage_url()))
                    || (AD_TYPE_VIDEO.equalsIgnoreCase(mAdCell.getDisplay_type().getName()) && TextUtils.isEmpty(mAdCell.getVideo_url()))) {
                adContainer.setVisibility(View.GONE);
                mAdDuration = 5;
                updateProgress(mAdDuration);
                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onAdShowOver();
                }
                return;
            }

            // Length is chosen in order: the item's play time, then its duration, then 5. For
            // example, a play time of 0 and a duration of 8 give an 8-second countdown.
            mAdDuration = mAdCell.getAdPlayTime();
            if (mAdDuration <= 0) {
                mAdDuration = mAdCell.getDuration();
            }
            if (mAdDuration <= 0) {
                mAdDuration = 5;
            }
            // An image ad counts as shown and over at once. The countdown still runs its full
            // length before the time-out fires.
            if (AD_TYPE_IMAGE.equalsIgnoreCase(mAdCell.getDisplay_type().getName()) && !TextUtils.isEmpty(mAdCell.getImage_url())) {
                LogUtils.d(TAG, "updateView: Image_url exists but Video_url　isEmpty");
                staticData.hasImageAd = "1";
                adImage.setVisibility(View.VISIBLE);
                adImage.setOnClickListener(this);
                ImgUtils.load(adImage, mAdCell.getImage_url());
                PlayerAdStatistics.getInstance(VApplication.getAppContext())
                        .logPlayerAdView("dispatch", mAdCell);

                adContainer.setVisibility(View.VISIBLE);
                mIsShowImageAd = true;
                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onAdShowSuccess();
                }
                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onAdShowOver();
                }
            } else if (AD_TYPE_VIDEO.equalsIgnoreCase(mAdCell.getDisplay_type().getName()) && !TextUtils.isEmpty(mAdCell.getVideo_url())) {
                LogUtils.d(TAG, "updateView: Video_url exists ");
                // All four listeners are set before playSourceAd, so the first player events
                // already reach them.
                adVideoView.setOnCompletionListener(mOnCompleteListener);
                adVideoView.setOnErrorListener(mOnErrorListener);
                adVideoView.setOnPreparedListener(mPreparedListener);
                adVideoView.setAdsPlayListener(mOnAdsPlayListener);

                loadingImage.setVisibility(View.VISIBLE);
                // The loading animation covers the container until onPrepared or onAdsPlayStart
                // hides it.
                Glide.with(VApplication.getAppContext()).load(R.drawable.video_loading_gif).into(loadingImage);
                if (mSourceInfo.getMeta() != null && !TextUtils.isEmpty(mSourceInfo.getMeta().getTitle())) {
                    mAdCell.setTitle(mSourceInfo.getMeta().getTitle());
                }
                adVideoView.playSourceAd(mAdCell, mAdDuration);
                staticData.hasVideoAd = "1";
                mIsShowVideoAd = true;
            } else {
                // Reached for a display type that is neither image nor video. The ad is switched
                // off and the countdown falls back to 5 seconds.
                mIsShowAd = false;
                LogUtils.d(TAG, "updateView: Video_url　isEmpty");
                loadingImage.setVisibility(View.GONE);
                adVideoView.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                mAdDuration = 5;

                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onAdShowOver();
                }
            }
            // A video ad starts its countdown from zero rather than continuing a count left by an
            // earlier countdown.
            if (mIsShowVideoAd) {
                mUpdateCount = 0;
            }
            updateProgress(mAdDuration);
        } else {
            adVideoView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            mIsShowAd = false;
        }
    }

    private void updateProgress(int adDuration) {

        // Stops any running countdown first, so no two tasks tick and both call onProgressTimeOut.
        // Every call schedules a new task on the fragment's single-thread scheduler, ticking once per second.
        if (updateProgressTask != null && !updateProgressTask.isDone()) {
            updateProgressTask.cancel(true);
            updateProgressTask = null;
        }
        ProgressTimerTask task = new ProgressTimerTask(adDuration, mUpdateCount);
        updateProgressTask = mProgressExecutor.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
        // Assigned after scheduling, so the first tick may run before it is set. That tick never
        // reaches the 100% branch that reads mFuture.
        task.mFuture = updateProgressTask;
    }

    /**
     * Fetches the page off the main thread. Success with result 1 stores it and calls updateView;
     * a null result, another result code or a failure reports onPageLoadError to the listener.
     */
    private void loadSourceInfo(final String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        mloadSourceInfoTask = new SingleAsyncTask<Void, PlayerAdEntity>() {
            @Override
            public PlayerAdEntity doInBackground() {
                return loadSourceFrontAd(vid);
            }

            @Override
            public void onExecuteSucceed(PlayerAdEntity sourceInfo) {
                super.onExecuteSucceed(sourceInfo);
                LogUtils.d(TAG, "loadSourceInfo: onExecuteSucceed  ", sourceInfo);
                // Only a result code of 1 counts as a usable page. Any other code is handled like
                // a missing response.
                if (sourceInfo == null || sourceInfo.getResult() != 1) {
                    LogUtils.d(TAG, "loadSourceInfo: sourceInfo == null");
                    adContainer.setVisibility(View.GONE);
                    if (mSourcePageStateListener != null) {
                        mSourcePageStateListener.onPageLoadError();
                    }
                } else {
                    mSourceInfo = sourceInfo;
                    updateView();
                }
            }

            @Override
            public void onExecuteCancelled(PlayerAdEntity playerAdEntity) {
                super.onExecuteCancelled(playerAdEntity);
                LogUtils.d(TAG, "loadSourceInfo: onExecuteCancelled  ");
            }

            @Override
            public void onExecuteFailed(Exception exception) {
                super.onExecuteFailed(exception);
                LogUtils.d(TAG, "loadSourceInfo: onExecuteFailed  ", exception.getMessage());
                if (mSourcePageStateListener != null) {
                    mSourcePageStateListener.onPageLoadError();
                }
            }
        };
        mloadSourceInfoTask.executeSingle();
    }

    /**
     * The preferred source is read from memory preferences once and then kept in mPresetCP. If it
     * is set but matches no listed source, mCurrentCp keeps its previous value instead of falling
     * back to the first source.
     */
    private void initCurrentCp(PlayerAdEntity.Meta meta) {
        if (TextUtils.isEmpty(mPresetCP)) {
            mPresetCP = VPreference.getInstance().getMemoryStringValue("prefer_source_cp");
        }
        if (meta != null && meta.cps != null && meta.cps.size() > 0) {
            if (!TextUtils.isEmpty(mPresetCP)) {
                for (MediaData.CP cp : meta.cps) {
                    if (cp.cp.equals(mPresetCP)) {
                        mCurrentCp = cp;
                        break;
                    }
                }
            } else {
                mCurrentCp = meta.cps.get(0);
            }
        }
    }

    /**
     * Requests the front source ad page, waiting at most 4 seconds for the answer.
     *
     * @param vid
     * @return the whole front source ad page
     */
    private PlayerAdEntity loadSourceFrontAd(String vid) {
        String SourceFrontAdUrl = NetConfig.getServerUrl() + "distribute?vid=" + vid;
        LogUtils.d(TAG, "ad url:" + SourceFrontAdUrl);
        // One-element arrays let the anonymous callback write results that this method reads after
        // waiting.
        final PlayerAdEntity[] mPlayerAdEntity = {null};
        final String[] logInfo = {""};
        retrofit2.Callback<PlayerAdEntity> callback = new retrofit2.Callback<PlayerAdEntity>() {
            @Override
            public void onResponse(Call<PlayerAdEntity> call, Response<PlayerAdEntity> response) {
                PlayerAdEntity entity = response.body();
                LogUtils.d(TAG, " request success ad description:" + entity);
                if (entity != null && entity.getResult() == 1) {
                    mPlayerAdEntity[0] = entity;
                    if (entity.getData() != null && entity.getData().size() > 0) {
                        logInfo[0] = "request_success_data";
                    } else {
                        logInfo[0] = "request_success_empty";
                    }
                } else {
                    mPlayerAdEntity[0] = null;
                    logInfo[0] = "request_success_empty";
                }
                // Inside the anonymous class, this is the callback object itself, the same monitor
                // that loadSourceFrontAd waits on.
                synchronized (this) {
                    notifyAll();
                }
            }

            @Override
            public void onFailure(Call<PlayerAdEntity> call, Throwable t) {
                LogUtils.d(TAG, "request fail to fetch ad description:" + t);
                logInfo[0] = "request_fail";
                mPlayerAdEntity[0] = null;
                synchronized (this) {
                    notifyAll();
                }
            }
        };
        Call<PlayerAdEntity> adCall = AdAPI.get().loadFrontAdEntity(SourceFrontAdUrl);
        long preRequestTime = System.currentTimeMillis();

        try {
            // The call is enqueued while this thread holds the monitor. A fast response can only
            // notify after wait has released it, so the wake-up is not lost.
            synchronized (callback) {
                adCall.enqueue(callback);
                // Returns on notify or after 4000 ms. With no answer by then, the holder is still
                // null and the method returns null.
                callback.wait(4000L);
            }
        } catch (Exception e) {
            // An exception here, such as an interrupt from cancelling the load task, only changes
            // the log text; the method still returns whatever the holder contains.
            logInfo[0] = "exception";
        }
        // Cancels the request after the wait, so a late response no longer reaches the callback.
        adCall.cancel();
        long curTime = System.currentTimeMillis();

        return mPlayerAdEntity[0];
    }

    /**
     * Base class for the host's page callbacks. Each default method sets the matching public flag,
     * so an override that does not call super leaves that flag unchanged.
     */
    public static abstract class SourcePageStateListener {
        public boolean mIsPageLoadError = false;

        public boolean mIsProgressTimeOut = false;

        public boolean mIsSkipAdShow = false;

        public boolean mIsAdShowOver = true; //default true.should set true before loading ad,than set it to be false before paying ad

        public boolean mIsAdPlayError = true; //default true.should set true before loading ad,than set it to be false before paying ad

        public boolean mIsPluginLoadError = false;

        public boolean mIsPluginLoadReady = false;

        /**
         * Asked by updateView when no source could be chosen from the loaded page.
         */
        public abstract MediaData.CP getCurrentCp();

        public void onPageLoadError() {
            mIsPageLoadError = true;
        }

        public void onProgressTimeOut() {
            mIsProgressTimeOut = true;
        }

        public void onAdShowOver() {
            mIsAdShowOver = true;
        }

        /**
         * Success sets mIsSkipAdShow, not mIsAdShowOver; callers that finish an ad call
         * onAdShowOver separately.
         */
        public void onAdShowSuccess() {
            mIsSkipAdShow = true;
        }

        public void onAdPlayError() {
            mIsAdPlayError = true;
        }

        public void onPluginLoadStart(String pluginId) {

        }

        public void onPluginLoadProgress(String pluginId, int percent) {

        }

        public void onPluginLoadReady(String pluginId) {
            mIsPluginLoadReady = true;
        }

        public void onPluginLoadError(String pluginId, int errorCode) {
            mIsPluginLoadError = true;
        }

        public void onCloseAdButtonClick() {

        }

        public void onSwitchSource(MediaData.CP selectCp) {

        }

        public void initPlaySource(MediaData.CP cp) {

        }
    }

    /**
     * Run as a plain Runnable on the scheduler, not on a Timer. It counts ticks from currentCount
     * up to totalTimes, then reports the time-out on the tick after reaching 100%.
     */
    private class ProgressTimerTask extends TimerTask {

        int updateCount = 0;

        int currentProgress = 0;

        int totalTimes;

        volatile ScheduledFuture mFuture;

        public ProgressTimerTask(int totalTimes, int currentCount) {
            this.totalTimes = totalTimes;
            this.updateCount = currentCount;
        }

        @Override
        public void run() {
            // Time-out is handled one tick after the bar reached 100, so the full bar is posted
            // before initPlaySource and onProgressTimeOut run on this background thread.
            if (currentProgress == 100) {
                staticData.progressOver = "1";
                if (mIsShowAd && mIsShowImageAd) {
                    staticData.showImageAdOver = "1";
                }
                if (mSourcePageStateListener != null) {
                    if (!TextUtils.isEmpty(mCurrentCp.cp)) {
                        mSourcePageStateListener.initPlaySource(mCurrentCp);
                    }
                    mSourcePageStateListener.onProgressTimeOut();
                }
                ScheduledFuture future = mFuture;
                if (future != null) {
                    // The task cancels its own schedule, so the time-out is reported only once per
                    // countdown.
                    future.cancel(true);
                }
                return;
            }
            updateCount++;
            // Integer percentages: with 15 total ticks, tick 1 gives 6, tick 7 gives 46, and tick
            // 15 gives 100. With 5 ticks, progress goes 20, 40, 60, 80, 100, and the time-out
            // follows one second later.
            if (updateCount >= totalTimes) {
                currentProgress = 100;
            } else {
                currentProgress = updateCount * 100 / totalTimes;
            }
            // Saves the position so a countdown restarted by onResume continues from here.
            mUpdateCount = updateCount;
            Message message = new Message();
            message.what = UPDATE_UI_PROGRESS;
            message.arg1 = currentProgress;
            mUIHanlder.sendMessage(message);
        }
    }

    /**
     * Bound to the main looper with this fragment as callback, so messages sent from the scheduler
     * thread are handled in handleMessage on the main thread.
     */
    private WeakHandler mUIHanlder = new WeakHandler(Looper.getMainLooper(), this);
}
