/*
 * Runs a vertically paged video player in which each pager page stands for one episode. Swipes,
 * the portrait controller, the bottom view, the picture-in-picture bar and playback completion all
 * lead to playNextVideo, which saves progress and asks the play context to switch episode. play
 * then rebuilds the video view for the new uri and attaches both controllers to it. playInnerVideo
 * must run after onViewCreated, because it wires listeners onto the views found there. The player
 * callbacks feed buffering, ad timing and the loading cycle into shared fields, which
 * reportEventStatisticsForOnlinePlay reads into the play-end report and then clears. Playback
 * asked for while the fragment is stopped is queued on mDoOnStart and runs in onStart.
 */
package com.pritenor.videoplayer.recyclervideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pritenor.video.common.CCodes;
import com.pritenor.video.common.CEntitys;
import com.pritenor.video.common.CUtils;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.core.BaseFragmentActivity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.video.utils.PipExitReceiver;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.common.NoWifiAlertManager;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.common.UIEventTrigger;
import com.pritenor.videoplayer.engine.UriLoader;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.engine.innerplayer.ShortVideoPlayer;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.framework.cp.GlobalNetManager;
import com.pritenor.videoplayer.main.BaseVideoFragment;
import com.pritenor.videoplayer.main.IVideoFragment;
import com.pritenor.videoplayer.main.IVideoPlayListener;
import com.pritenor.videoplayer.main.OnlineVideoObjectProxy;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.statistics.PlayProcess;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.controller.InlineAlertDlg;
import com.pritenor.videoplayer.ui.controller.LoadingCycle;
import com.pritenor.videoplayer.ui.controller.VideoCycleManager;
import com.pritenor.videoplayer.ui.controller.pip.PipController;
import com.pritenor.videoplayer.ui.widget.VerticalSwitchPager;
import com.pritenor.videoplayer.ui.widget.VerticalVideoBottomView;
import com.pritenor.videoplayer.ui.widget.VerticalVideoPortraitController;
import com.pritenor.videoplayer.videoview.IVideoView;
import com.pritenor.videoplayer.videoview.VideoViewContainer;

import java.util.List;
import java.util.Map;

/**
 * mVideoView and mPlayContext are used here but not declared, so they are inherited from
 * BaseVideoFragment. Most methods cast mPlayContext to BaseInnerPlayer and mBaseUri to OnlineUri,
 * so a context or uri of another type fails with ClassCastException.
 */
public class VerticalVideoFragment extends BaseVideoFragment implements IVideoFragment {
    private static final String TAG = "VerticalVideoFragment";
    private VerticalSwitchPager mVerticalViewPager;
    private VerticalVideoBottomView mBottomView;
    private VerticalPagerAdapter mPagerAdapter;
    private VerticalVideoPortraitController mPortraitController;
    /**
     * True only between enterFullScreenMode and exitFullScreenMode. It decides whether the bottom
     * view or the portrait controller receives the current page's gestures, and which orientation
     * label, "full" or "portrait", statistics get.
     */
    private boolean mIsFullScreen;
    /**
     * Read once in onCreate and then kept current by onMultiWindowModeChanged. While it is true,
     * initView disables the PiP and speed buttons for the next video.
     */
    private boolean mIsInMultiWindowMode;
    /**
     * Set by setPagerCanSlide during playInnerVideo. The first playNextVideo call after that, from
     * any source, plays mBaseUri as it stands and skips the episode switch.
     */
    private boolean mIsNeedSwitchPager;
    /**
     * True while the pager is being dragged or is settling after release. onKeyDown reads it so
     * that back does not leave full screen in the middle of a slide.
     */
    private boolean mPagerSlide;

    /**
     * Holds runnables registered through once() and runs them from onVideoStart. It defers
     * playCurrent and the resume work queued in onVideoStop until the fragment is started again.
     */
    private UIEventTrigger mDoOnStart = new UIEventTrigger();

    private InlineAlertDlg mVideoPlayAlert;
    /**
     * Receives player events (prepared, buffering, ads, completion, episode loading) and passes
     * them on to the loading cycle and to both controllers registered with add().
     */
    private VideoCycleManager mVideoCycleMgr = new VideoCycleManager();
    private PipExitReceiver mPipExitReceiver = new PipExitReceiver();
    private NetworkMonitorReceiver mNetworkReceiver = new NetworkMonitorReceiver();
    private AirkanManager mAirkanManager;
    private LoadingCycle mLoadingCycle = null;
    private FrameLayout mParentView;
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Set by SettingsContentObserver when the watched secure settings change and the
     * GlobalNetManager SIM check reports enabled. onVideoStop clears it, so only a change made
     * while the fragment is stopped makes the next onStart replay through onPlaybyGlobalNet.
     */
    private boolean mIsMiSimChanged = false;
    /**
     * True between onAdsPlayStart and onAdsPlayEnd, and reset to false by play. While it is true,
     * the PiP bar hides its speed control. The separate mIsPlayAd stays true until the next play
     * and is what the play-end report gets.
     */
    private boolean mIsPlayingAd = false;
    /**
     * Speed last chosen in the portrait controller. onPrepared applies it to each newly prepared
     * video, and playCurrent resets it to 1 for short sources.
     */
    private float mCurrentRatio = 1f;
    /**
     * Re-armed in onPrepared for main content and cleared by the first bufferingEnd. Buffer time
     * is measured only while it is true, so later rebuffers never overwrite mVideoBufferTime.
     */
    private boolean isFirstFrameBuffer = true;
    /**
     * True until the first play-start report, which passes it on and then sets it false for the
     * rest of the fragment's life.
     */
    private boolean mIsFirstPlay = true;
    //视频是否上报了playstart事件
    private boolean mHasReportPlayStart = false;
    /**
     * Passed to FileUtils.cleanFile after every play-end report.
     */
    private String mPendingOnlinePlayFileName = "";
    /**
     * Source of the current OnlineUri, copied by play and written into both the play-start and
     * play-end reports.
     */
    private String mPlayCp;
    /**
     * Device IMEI hash followed by the millisecond clock value, built in play or in
     * reportEventStatisticsForPlayStart. It goes back to null after each play-end report, so a
     * non-empty value means a play-end is still owed.
     */
    private String mPlayId;
    //一片的id
    private String mInlineId;
    private String mPluginName;
    private String mPluginVer;
    private String mPluginId;

    //广告准备完成的时间
    private long mPlugReadyTime = 0;
    //广告加载耗时 = mAdStartTime - mPlugReadyTime
    private long mAdLoadTime = 0;
    //广告时长
    private long mAdDuration = 0;
    //广告开始的时间
    private long mAdStartTime = 0;
    //广告已经播放的时间
    private long mAdCurrentPosition = 0;
    //视频是否已经真实播放
    private boolean mIsRealVideoPlayed = false;
    //视频首次播放加载的时间
    private long mVideoBufferTime = 0;
    //视频是否播放广告
    private boolean mIsPlayAd = false;
    /**
     * Uri currently playing or about to play. play, playSwitch and playInnerVideo replace it, and
     * most readers cast it to OnlineUri.
     */
    private BaseUri mBaseUri;

    /**
     * Receives state callbacks from this fragment. playNextVideo dereferences it without a null
     * check whenever an episode switch goes ahead.
     */
    private IVideoPlayListener mPlayListener;
    /**
     * Statistics session for the current uri. initStatistics sends the previous session before
     * creating a new one, and playNextVideo sends it and sets it to null.
     */
    private Statistics mStatistics;

    /**
     * Reset to true in playInnerVideo, so the first onConnect after registration is ignored and
     * only later network changes act.
     */
    private boolean isFirstReceive = true;

    // PiP动作监听事件回调
    private PipController.PipEventListener mPipEventListener = new PipController.PipEventListener() {
        // Acts only when neither an ad nor the main video is playing. It toggles the portrait
        // media controller so its button and the video stay in step, then refreshes the PiP bar.
        @Override
        public void play() {
            if (mVideoView != null && !mVideoView.isAdsPlaying() && !mVideoView.isPlaying()) {
                LogUtils.d(TAG, "pip to play");
                if (mPortraitController != null && mPortraitController.getMediaController() != null) {
                    mPortraitController.getMediaController().togglePause();
                }
                playStateChange(true);
            }
        }

        @Override
        public void pause() {
            if (mVideoView != null && !mVideoView.isAdsPlaying() && mVideoView.isPlaying()) {
                LogUtils.d(TAG, "pip to pause");
                // The portrait controller is toggled on PiP pause, and the PiP bar is updated.
                if (mPortraitController != null && mPortraitController.getMediaController() != null) {
                    mPortraitController.getMediaController().togglePause();
                }
                playStateChange(false);
            }
        }

        // next moves only while the current index is below the last loader index. For example,
        // with 5 items position 3 plays 4, and position 4 does nothing.
        @Override
        public void next() {
            LogUtils.d(TAG, "pip to play next");
            if (mPagerAdapter.getCurrentVideoPosition() < mPlayContext.getVideoInfoLoader().getSize() - 1) {
                playNextVideo(mPagerAdapter.getCurrentVideoPosition() + 1, false);
            }
        }

        @Override
        public void previous() {
            LogUtils.d(TAG, "pip to play previous");
            // At index 0 there is no previous item, so the action is ignored. Otherwise it
            // switches one position back without autoplay.
            if (mPagerAdapter.getCurrentVideoPosition() > 0) {
                playNextVideo(mPagerAdapter.getCurrentVideoPosition() - 1, false);
            }
        }

        @Override
        public void playStateChange(boolean toPlay) {
            updatePipView(toPlay);
        }

        @Override
        public void remoteEnterPip() {
            enterPip(getActivity());
        }
    };

    /**
     * Sets up PiP handling and the settings observer before any view exists. The observer is
     * removed again in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPipExitReceiver.onCreate();
        PipController.destroy();
        PipController.bindEventListener(getActivity(), mPipEventListener);
        mIsInMultiWindowMode = AppUtils.isInMultiWindowMode(getActivity());
        // new Handler() binds to the looper of the calling thread, so onChange is delivered on the
        // main thread that runs onCreate.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        // 监听虚拟卡状态变化
        getActivity().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("misim_imsi"), true, mSettingsContentObserver);
        // Registers the same observer on two secure settings keys with descendants included.
        // Either key changing goes through the same onChange.
        getActivity().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("virtual_sim_imsi"), true, mSettingsContentObserver);
    }

    @Override
    public void setVideoPlayListener(IVideoPlayListener listener) {
        mPlayListener = listener;
    }

    /**
     * After the null check below, mBaseUri is refreshed from the context and the full play path
     * runs, including the play-end report for the previous video.
     */
    @Override
    public void playSwitch(VideoPlayContext videoPlayContext) {
        // The new context replaces the old one; a null argument keeps the context already set.
        if (null != videoPlayContext) {
            // The new context replaces the stored one before anything else reads it.
            mPlayContext = videoPlayContext;
        }
        if (null == mPlayContext) {
            return;
        }
        mBaseUri = mPlayContext.getUri();
        play(mBaseUri);
    }

    /**
     * Wires the pager, both controllers and the network receiver to a new play context. It depends
     * on views set in onViewCreated and ends by arming the first-switch shortcut, not by starting
     * playback.
     */
    @Override
    public void playInnerVideo(VideoPlayContext videoPlayContext) {//内层
        if (getActivity() == null || videoPlayContext == null) {
            return;
        }
        mPlayContext = videoPlayContext;
        mAirkanManager = new AirkanManager(getActivity());
        mNetworkReceiver.register(getActivity());
        isFirstReceive = true;
        mNetworkReceiver.setOnNetworkChangeListener(new NetworkMonitorReceiver.OnNetworkChangeListener() {
            // Wi-Fi resumes playback. Mobile data resumes only if mobile play was accepted earlier
            // or the GlobalNetManager SIM check passes, and otherwise shows the status-2 alert. No
            // network shows the status-3 alert, which also pauses the video.
            @Override
            public void onConnect(int type) {
                if (isFirstReceive) {
                    isFirstReceive = false;
                    return;
                }
                if (type == NetworkMonitorReceiver.NETWORK_WIFI) { // wifi
                    connectNetworkToPlayVideo();
                } else if (type == NetworkMonitorReceiver.NETWORK_MOBILE) { // 移动
                    if (VideoNetworkStatusManager.getIsUseMobilePlayVideo() || GlobalNetManager.isMiSimEnabled(getActivity())) {
                        connectNetworkToPlayVideo();
                    } else {
                        showNetworkAlert(type);
                    }
                } else if (type == NetworkMonitorReceiver.NETWORK_NO) { // 未连接
                    showNetworkAlert(type);
                }
            }
        });

        // The page count comes from the full episode list at this moment, while slide limits are
        // worked out separately in setPagerSlideStatus.
        mPagerAdapter = new VerticalPagerAdapter(mPlayContext.getVideoInfoLoader().getEpisodeList().size());
        // A page change reported by the adapter is treated as a manual switch, so autoPlay is
        // false.
        mPagerAdapter.setOnPagerChangeListener(new VerticalPagerAdapter.OnPagerChangeListener() {
            @Override
            public void onPagerChange(int position) {
                playNextVideo(position, false);
            }
        });

        mVerticalViewPager.setAdapter(mPagerAdapter);
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // Only the scroll state is used, to keep mPagerSlide true from the start of a drag
            // until the pager is idle again.
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, " state " + state);
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // 空闲状态
                        mPagerSlide = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // 拖动状态
                        mPagerSlide = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING: // 抬手后的惯性滑动
                        mPagerSlide = true;
                        break;
                    default:
                        mPagerSlide = false;
                        break;
                }
            }
        });
        mPortraitController.setOnPortraitViewClickListener(new VerticalVideoPortraitController.OnPortraitViewClickListener() {

            @Override
            public void onFullScreenClick() {
                enterFullScreenMode();
            }

            @Override
            public void onBack() {
                // 全屏时返回竖版模式，否则关闭页面
                if (mIsFullScreen) {
                    exitFullScreenMode();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            // The toast shows the ratio formatted into a string resource. The ratio is kept in
            // mCurrentRatio so the next prepared video starts at the same speed. The position
            // argument is not used.
            @Override
            public void onChangePlayRatio(float ratio, int position) {
                LogUtils.d(TAG, "setPlayRatio");
                String result = String.format(getResources().getString(R.string.portrait_speed_toast), String.valueOf(ratio));
                ToastUtils.getInstance().showToast(result);

                mCurrentRatio = ratio;
                if (null != mVideoView) {
                    mVideoView.setPlayRatio(ratio);
                }
            }

            /**
             * 点击画中画按钮时进入画中画
             */
            @Override
            public void onPipClick() {
                // Enters PiP only for a BaseFragmentActivity that is not paused, supports PiP and
                // is not already in PiP. Any exception from the mode check or entry is printed and
                // swallowed.
                if (null == getActivity()) {
                    return;
                }
                if (getActivity() instanceof BaseFragmentActivity) {
                    BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                    if (!activity.isPause() && AppUtils.isSupportPipMode(activity)) {
                        try {
                            if (!activity.isInPictureInPictureMode()) {
                                enterPip(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        // Episode picks in the portrait controller and in the bottom view both go through
        // playNextVideo without autoplay.
        mPortraitController.setOnSwitchVideoListener(new VerticalVideoPortraitController.OnSwitchVideoListener() {
            @Override
            public void onSwitch(int position) {
                playNextVideo(position, false);
            }
        });

        mBottomView.setOnBottomViewClickListener(new VerticalVideoBottomView.OnBottomViewClickListener() {
            @Override
            public void onExitFullScreen() {
                exitFullScreenMode();
            }
        });

        mBottomView.setOnSwitchVideoListener(new VerticalVideoBottomView.OnSwitchVideoListener() {
            @Override
            public void onSwitch(int position) {
                playNextVideo(position, false);
            }
        });

        // Playback does not start here. The first playNextVideo call afterwards plays this uri,
        // because setPagerCanSlide sets mIsNeedSwitchPager.
        mBaseUri = mPlayContext.getUri();
        setPagerCanSlide(); // 设置pager是否可以上下滑动

    }

    /**
     * The pager is moved to the adapter's center index rather than to the episode index. The
     * episode index is stored in the adapter separately, so moving the pager does not change which
     * episode is current.
     */
    private void setPagerCanSlide() {
        mIsNeedSwitchPager = true;
        int position = ((BaseInnerPlayer) mPlayContext).getEpisodePosition();
        setPagerSlideStatus(position);
        mPagerAdapter.setCurrentVideoPosition(position);
        mVerticalViewPager.setCurrentItem(mPagerAdapter.getCenterIndex());
    }

    /**
     * Worked case, focus list of 5: position 0 allows down only, position 2 allows both, position
     * 4 allows up only. A "videoStatus" extra of "2" then forces down-only. With no uri, the
     * previous limits stay.
     */
    private void setPagerSlideStatus(int position) {
        if (mBaseUri == null) {
            return;
        }
        if (isClipVideo()) {
            // For clip videos, "down" runs over the whole episode list, not the focus list.
            mVerticalViewPager.setCanSlideDown(position < mPlayContext.getVideoInfoLoader().getEpisodeList().size() - 1);
        } else {
            List<Episode> episodeList = ((BaseInnerPlayer) mPlayContext).getFoucsEpsodeList();
            mVerticalViewPager.setCanSlideDown(position < episodeList.size() - 1);
        }
        mVerticalViewPager.setCanSlideUp(position > 0);
        // videoStatus 为 2 时只能向下滑动
        if (("2").equals(mBaseUri.getExtra().get("videoStatus"))) {
            // This override runs last, so it wins over the list-based limits set just above.
            mVerticalViewPager.setCanSlideDown(true);
            mVerticalViewPager.setCanSlideUp(false);
        }
    }

    /**
     * True only for an OnlineUri whose episode type equals "type_clip". A null or non-online uri
     * counts as not a clip.
     */
    private boolean isClipVideo() {
        if (null != mBaseUri && mBaseUri instanceof OnlineUri) {
            return TextUtils.equals("type_clip", ((OnlineUri) mBaseUri).getEpisodeType());
        }
        return false;
    }


    /**
     * Called after network recovery. If a video view exists and no alert was showing, the existing
     * view just resumes. A visible alert, or no view at all, leads to a full play of the context
     * uri. Nothing happens while the fragment is stopped, and failures are only logged.
     */
    private void connectNetworkToPlayVideo() {
        Log.d(TAG, "connectNetworkToPlayVideo");
        boolean reattach = false;
        if (null != mVideoPlayAlert) {
            reattach = mVideoPlayAlert.isShowing();
            mVideoPlayAlert.dismiss();
            mVideoPlayAlert = null;
        }
        hideLoading();
        if(!isFragmentStopped()) {
            try {
                if (null != mVideoView && !reattach) {
                    mVideoView.start();
                } else {
                    play(mPlayContext.getUri());
                }
            } catch (Exception e) {
                Log.d(TAG, "play video error from connect network");
            }
        }
    }

    /**
     * The order matters here. The previous play-end is sent while mPlayId still holds the old id,
     * and then a new id is made. The old view is closed before statistics and views are set up for
     * the new uri, and the network check comes before any view is created.
     */
    @Override
    public void play( BaseUri uri) {
        if (uri == null || getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(mPlayId)) {
            reportEventStatisticsForOnlinePlay();  // 每次play之前上报上一次的play_end
        }
        LogUtils.d(TAG,"uri:" + uri.toString());
        if (mAirkanManager != null && !mAirkanManager.isPlayingInLocal()) {
            mAirkanManager.takebackToPhone();
        }
        mBaseUri = uri;
        String imei = DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext());
        String imeiMd5 = DeviceUtils.getImeiMd5(imei);
        // The new play id is the hash of the device IMEI followed by the current millisecond clock
        // value, so two plays in the same millisecond would share an id.
        mPlayId = imeiMd5 + System.currentTimeMillis();
        // Only short sources carry an inline id. For any other source the field is emptied.
        mInlineId = PlayerHelper.isShortSource(mPlayContext) ? ((ShortVideoPlayer) mPlayContext).getCurrentInlineId() : "";

        mPlayCp = ((OnlineUri) uri).getSource();
        mPluginId = ((OnlineUri) uri).getPluginId();

        //每次切换备选集，mIsPlayAd需置为false，否则会影响到play_end，is_play_ad为true
        mIsPlayAd = false;
        PlayReport.setPlayId(mPlayId);
        // Keeps the slide limits and the adapter's episode index in step with the episode the
        // context now points at.
        int currentPosition = ((BaseInnerPlayer) mPlayContext).getEpisodePosition();
        setPagerSlideStatus(currentPosition);
        mPagerAdapter.setCurrentVideoPosition(((BaseInnerPlayer) mPlayContext).getEpisodePosition());
        //停止视频播放
        clearVideoView();
        // 初始化统计
        initStatistics(uri);

        initView(uri);
        // 0 means playable. Status 2 (mobile not allowed for this video) and status 3 (no network)
        // stop here with an alert, and a positive press on that alert calls play again.
        int networkStatus = isCanPlayVideo();
        if (networkStatus != 0) {
            showNetworkAlert(networkStatus);
            return;
        }
        // 播放广告位置重置
        mIsPlayingAd = false;
        playCurrentSafely();
    }

    /**
     * The connectivity check runs first, so with no network 3 is returned even if mobile play
     * would be refused too. The mobile check uses the current uri and the context's preferred
     * resolution.
     */
    private int isCanPlayVideo() {
        if (!AndroidUtils.isWifiConnected(getActivity()) && !AndroidUtils.isMobileConnected(getActivity())) {
            // 没有网络
            return 3;
        } else if (!MobilePlayController.checkNetWorkAvailable(getActivity(), mBaseUri, mPlayContext.getPreferResolution())) {
            //仅仅wifi下可播放
            return 2;
        }
        return 0;
    }

    /**
     * The window flag is added only when the notch setting is on. Gestures move to the bottom
     * view, and the bottom list is refreshed before updatePortraitView hides the portrait
     * controls.
     */
    private void enterFullScreenMode() {
        if (SingletonManager.get(PlayerSettings.class).isNotchEnable()){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        mIsFullScreen = true;
        mVerticalViewPager.setIsNeedVerticalSwitch(mIsFullScreen);
        if (null != mPagerAdapter && mPagerAdapter.getCurrentPager() != null) {
            mPagerAdapter.getCurrentPager().setGestureListener(mBottomView);
        }
        mPortraitController.setFullScreen(mIsFullScreen);
        if (SingletonManager.get(PlayerSettings.class).isForceFullScreen() && null != mVideoView) {
            mVideoView.setForceFullScreen(true);
        }
        ((BaseInnerPlayer) mPlayContext).onVideoSizeChanged(true);
        updateBottomView();
        updatePortraitView();
    }

    /**
     * Returns false when not in full screen, so backDetailScreen and onBack do nothing extra then.
     * Otherwise it clears the notch flag whether or not it was set, hands gestures back to the
     * portrait controller and hides the bottom view and top icons.
     */
    private boolean exitFullScreenMode() {
        if (!mIsFullScreen) {
            return false;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mIsFullScreen = false;
        mVerticalViewPager.setIsNeedVerticalSwitch(mIsFullScreen);
        if (null != mPagerAdapter && mPagerAdapter.getCurrentPager() != null) {
            mPagerAdapter.getCurrentPager().setGestureListener(mPortraitController);
        }
        ((BaseInnerPlayer) mPlayContext).onVideoSizeChanged(false);
        mBottomView.stopCheckTime();
        mBottomView.setVisibility(View.GONE);
        mBottomView.resetNavigationBar();
        mBottomView.hidePop();
        updateTopView(View.GONE);
        if (null != mVideoView) {
            mVideoView.setForceFullScreen(false);
        }
        return true;
    }

    @Override
    public boolean backDetailScreen() {
        return exitFullScreenMode();
    }

    /**
     * A VideoViewContainer that passes its view-type check gets the key first and can consume it.
     * Back in full screen is always consumed, but it leaves full screen only when the pager is
     * idle. All other keys return false so the activity handles them.
     */
    @Override
    public boolean onKeyDown(KeyEvent event) {
        LogUtils.i(TAG, " onKeyDown ");
        if (getActivity() == null || event == null) {
            return false;
        }

        if (null != mVideoView && mVideoView instanceof VideoViewContainer && ((VideoViewContainer) mVideoView).isTencentView()) {
            LogUtils.d(TAG, " isTencentView  invokeOnKeyDown");
            if (((VideoViewContainer) mVideoView).invokeOnKeyDown(event)) {
                LogUtils.d(TAG, " isTencentView  invokeOnKeyDown success");
                return true;
            }
            LogUtils.d(TAG, " isTencentView  invokeOnKeyDown failure");
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            LogUtils.i(TAG, "BACK DOWN KeyEvent");
            //如果在全屏状态，监听返回键，返回竖屏
            if (mIsFullScreen) {
                if (!mPagerSlide) {
                    exitFullScreenMode();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the video view before attaching controllers to it. The play-start report is sent
     * before playOnVideoView starts playback. While casting, both controllers drive the cast
     * player instead of the local view.
     */
    private void playCurrent() {
        if (getActivity() == null) {
            return;
        }
        initVideoView(mBaseUri);
        if (null != mVideoView) {
            reportEventStatisticsForPlayStart();
            // Short sources always start at normal speed, and mCurrentRatio is reset too so
            // onPrepared does not bring back the old ratio.
            if (PlayerHelper.isShortSource(mPlayContext)) {
                //播放比例恢复到1:1
                mVideoView.setPlayRatio(1f);
                mCurrentRatio = 1f;
            }
            mPortraitController.setPlayRatioImg();

            if (mAirkanManager != null && !mAirkanManager.isPlayingInLocal()) {
                mBottomView.attachPlayer(mPlayContext, mAirkanManager.getPlayer(), mPagerAdapter.getCurrentPager());
            } else {
                mBottomView.attachPlayer(mPlayContext,  mVideoView, mPagerAdapter.getCurrentPager());
            }

            mBottomView.attachPortraitView(mPortraitController);
            mBottomView.updatePlayButtonState(false);

            if (mAirkanManager != null && !mAirkanManager.isPlayingInLocal()) {
                mPortraitController.attachPlayer(mPlayContext, mAirkanManager.getPlayer(), mPagerAdapter.getCurrentPager());
            } else {
                mPortraitController.attachPlayer(mPlayContext,  mVideoView, mPagerAdapter.getCurrentPager());
            }

            mPortraitController.attachProxy(mVideoProxy);
            mPortraitController.attachAirkan(mAirkanManager, mPlayContext.createMilinkContext(mAirkanManager));
            mPortraitController.attachBottomView(mBottomView);
            mPortraitController.updatePlayButtonState(false);

            // In full screen the bottom view gets gestures, starts its timer and reloads the
            // episode list. In portrait the bottom view is hidden and the portrait controller
            // takes the gestures.
            if (mIsFullScreen) {
                updateTopView(View.VISIBLE);

                mBottomView.startCheckTime();
                if (null != mPagerAdapter && mPagerAdapter.getCurrentPager() != null) {
                    mPagerAdapter.getCurrentPager().setGestureListener(mBottomView);
                }
                if (mPlayContext instanceof BaseInnerPlayer) {
                    BaseInnerPlayer innerPlayer = (BaseInnerPlayer) mPlayContext;
                    UriLoader videoInfoLoader = mPlayContext.getVideoInfoLoader();
                    mBottomView.updateUI(videoInfoLoader.getEpisodeList(), innerPlayer.getCurrentCi());
                }
            } else {
                updateTopView(View.GONE);
                mBottomView.setVisibility(View.GONE);
                if (null != mPagerAdapter && mPagerAdapter.getCurrentPager() != null) {
                    mPagerAdapter.getCurrentPager().setGestureListener(mPortraitController);
                }
            }

            if (mIsFullScreen && null != mVideoView && SingletonManager.get(PlayerSettings.class).isForceFullScreen()) {
                mVideoView.setForceFullScreen(true);
            }

            // Playback is handed to the context last, after every listener and controller is
            // attached to the view.
            if (null != mPlayContext) {
                mPlayContext.playOnVideoView(mVideoView);
            }
        }
    }

    /**
     * Does nothing while the fragment is paused. The next and previous buttons follow the loader's
     * hasNext and hasPrevious.
     */
    private void enterPip(Activity activity) {
        if (isFragmentPaused()) {
            LogUtils.d(TAG, "isFragmentPaused");
            return;
        }
        boolean hasNext = false;
        boolean hasPrevious = false;
        if (null != mPlayContext && null != mPlayContext.getVideoInfoLoader()) {
            UriLoader uriLoader = mPlayContext.getVideoInfoLoader();
            hasNext = uriLoader.hasNext();
            hasPrevious = uriLoader.hasPrevious();
        }
        boolean supportSpeed = true;
        //mi 本地视频不显示“上一个/下一个”按钮
        if (mBaseUri instanceof OnlineUri && ((OnlineUri) mBaseUri).getLocalVideoType() == 1) {
            supportSpeed = false;
            hasNext = false;
            hasPrevious = false;
        }
        // The last argument turns the speed control off while an ad is playing or for local type
        // 1.
        PipController.enterPip(activity, null != mVideoView && mVideoView.isPlaying(), hasNext, hasPrevious,
                !mIsPlayingAd && supportSpeed);
    }

    /**
     * 更新画中画控制条状态
     */
    private void updatePipView(boolean playState) {
        // Works only in PiP mode with a loaded context, and uses the same next, previous and speed
        // rules as enterPip.
        if (!PipController.isInPipMode() || null == mPlayContext || null == mPlayContext.getVideoInfoLoader()) {
            return;
        }
        UriLoader uriLoader = mPlayContext.getVideoInfoLoader();
        boolean hasNext = uriLoader.hasNext();
        boolean hasPrevious = uriLoader.hasPrevious();
        boolean supportSpeed = true;
        //mi 本地视频不显示“上一个/下一个”按钮
        if (mBaseUri instanceof OnlineUri && ((OnlineUri) mBaseUri).getLocalVideoType() == 1) {
            supportSpeed = false;
            hasNext = false;
            hasPrevious = false;
        }
        PipController.updateView(getActivity(), playState, hasNext, hasPrevious, !mIsPlayingAd && supportSpeed);
    }

    /**
     * 画中画模式发生变化回调
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The controller is hidden or shown before the video view hears of the mode change.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        PipController.updatePipDisplayState(isInPictureInPictureMode);
        // 进入PiP隐藏控制条；退出PiP显示控制条
        if (isInPictureInPictureMode) {
            mPortraitController.showOrHideControllerView(View.GONE);
        } else {
            mPortraitController.showOrHideControllerView(View.VISIBLE);
        }

        if (mVideoView != null) {
            mVideoView.onPIPModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    /**
     * During the first-buffer window it stores the absolute start time. For example, a clock value
     * of 10000 is kept until bufferingEnd turns it into a duration.
     */
    private void bufferingStart() {
        if (null != mStatistics) {
            mStatistics.bufferStart();
        }
        if (isFirstFrameBuffer) {
            // 首次播放需要统计
            mVideoBufferTime = System.currentTimeMillis();  // 首次播放buffer开始时间
        }
        mVideoCycleMgr.onBufferingStart(mVideoView);
    }

    /**
     * Continuing the example, an end at 10800 leaves mVideoBufferTime at 800. If no start was
     * recorded, it stays 0. The window then closes, so later buffering is not measured.
     */
    private void bufferingEnd() {
        if (null != mStatistics) {
            mStatistics.bufferEnd();
        }
        if (isFirstFrameBuffer) {
            // 首次播放需要统计
            if (mVideoBufferTime > 0) {
                mVideoBufferTime = System.currentTimeMillis() - mVideoBufferTime;
            } else {
                mVideoBufferTime = 0;
            }
        }
        isFirstFrameBuffer = false;
        mVideoCycleMgr.onBufferingEnd(mVideoView);
    }

    /**
     * Ignores errors once the fragment is detached. Otherwise it hides loading and shows the error
     * dialog with retry or feedback buttons.
     */
    private void handlePlayError(int category, int what) {
        Log.d(TAG, "handlePlayError what:  " + category);
        if (null == getActivity() || !isAdded()) {
            return;
        }
        hideLoading();
        showErrorDialog(category, what);
    }

    /**
     * The empty IVideoFragment overrides here and below (finish, speed, controller, resolution)
     * have no effect in this fragment, and the boolean ones return fixed values.
     */
    @Override
    public void finish() {

    }

    @Override
    public boolean requestAudioFocus(boolean gain) {
        return false;
    }


    @Override
    public void setPlayRatio(float ratio, int position) {

    }

    /**
     * Pauses the current view and drops the loading spinner so the alert is the only thing shown
     * on the page.
     */
    private void showNetworkAlert(int networkState) {
        if (null != mVideoView) {
            mVideoView.pause();
        }
        hideLoading();
        showAlert(networkState);
    }

    @Override
    public boolean isShowAlertDlgView() {
        return false;
    }

    @Override
    public void hideController() {

    }


    @Override
    public int getCurrentResolution() {
        return 0;
    }

    //考虑到分屏下做了大小和样式兼容，这里不用系统的Alert弹框，直接用自定义弹框,
    private void showAlert(final int networkStatus) { // 2: 移动网络 3: 无网络
        // The dialog is shown inside the current pager page, so nothing is shown before the
        // adapter has a page. A status other than 2 or 3 gets an empty message and no button text.
        Log.d(TAG, "showAlert");
        // Falls back to the context's uri so that the data-size estimate below has a uri to work
        // with.
        if (null == mBaseUri && null != mPlayContext) {
            mBaseUri = mPlayContext.getUri();
        }
        if (null == getActivity() || null == mPagerAdapter || null == mPagerAdapter.getCurrentPager()) {
            Log.d(TAG, "ControllerView is not initialized!");
            return;
        }
        if (null != mVideoPlayAlert && mVideoPlayAlert.isShowing()) {
            mVideoPlayAlert.dismiss();
        }
        if (null != mPortraitController) {
            mPortraitController.hideController();
        }
        Resources resources = getActivity().getResources();

        boolean isMobileNetwork = false;
        String message = "";
        String positiveButtonText = "";
        String freeServiceText = null;
        boolean isGnsEnabled = GlobalNetManager.isGNSEnable(getActivity().getApplicationContext());

        boolean isAbTestDataConsumeOpen = FrameworkPreference.getInstance().isAbTestDataConsumeOpen(getActivity().getApplicationContext());
        // Preferred resolution 1 is used as the default when there is no context.
        long videoSize = MobilePlayController.getVideoSize(mBaseUri, mPlayContext != null ? mPlayContext.getPreferResolution() : 1);
        switch (networkStatus) {
            case 2:  // 仅允许在wifi下播放
                isMobileNetwork = true;
                String dataConsumeValue = "";
                // The data-use figure goes into the message only when the size is known (greater
                // than 0) and the A/B flag is on. Otherwise an empty string is formatted in.
                if (videoSize > 0 && isAbTestDataConsumeOpen) {
                    dataConsumeValue = MobilePlayController.getDataConsumeValue(videoSize);
                }
                positiveButtonText = resources.getString(R.string.vp_mobile_network_using_positive);
                message = String.format(resources.getString(R.string.vp_mobile_network_using_warning_new), dataConsumeValue);
                // The free-service button text is set only when the GNS check passes. A null text
                // leaves the button out of the builder.
                if (isGnsEnabled) {
                    freeServiceText = resources.getString(R.string.vp_mobile_network_using_free_service);
                }
                break;
            case 3:
                message = resources.getString(R.string.vp_VideoView_error_network_not_available);
                break;
        }

        mVideoPlayAlert = new InlineAlertDlg.Builder(getActivity(), message, positiveButtonText, null)
                .setFreeServiceText(freeServiceText)
                .setMobileNet(isMobileNetwork)
                .create();
        if (null != getActivity()) {
            mVideoPlayAlert.setViewBackground(getActivity().getDrawable(R.drawable.player_bg_vertical));
        }
        // For status 2 the positive button records acceptance for this uri and allows mobile play,
        // and then both statuses replay through onAlertPositivePressed.
        mVideoPlayAlert.show(mPagerAdapter.getCurrentPager(), new InlineAlertDlg.OnExtendResult() {
            @Override
            public void onPositiveButtonPressed() {
                if (networkStatus == 2) {
                    NoWifiAlertManager.recordUserAction(true, mBaseUri);
                    MobilePlayController.acceptUseMobile(getActivity());
                }
                onAlertPositivePressed(networkStatus);
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onGeneralInfo(String key, int value, Object extra) {

            }

            @Override
            public void onFreeServiceButtonPressed() {
                GlobalNetManager.recordUserAction("Goto_global_service");
                GlobalNetManager.gotoGlobalNetService(getActivity().getApplicationContext());
            }
        });

    }

    @Override
    public void showErrorDialog(int category) {
        showErrorDialog(category, 0);
    }

    /**
     * what selects the buttons through checkShowRetry: retry with feedback, or feedback alone. The
     * message is always the generic unknown-error string.
     */
    private void showErrorDialog(final int what, final int extra) {
        LogUtils.d(TAG, "showErrorDialog");
        if (null == getActivity()) {
            return;
        }
        if (null != mVideoPlayAlert && mVideoPlayAlert.isShowing()) {
            mVideoPlayAlert.dismiss();
        }
        Resources resources = getActivity().getResources();
        String positiveButtonText;
        String negativeButtonText;
        final boolean isShowRetry = checkShowRetry(what);
        if (isShowRetry) {
            positiveButtonText = resources.getString(R.string.vp_retry);
            negativeButtonText = resources.getString(R.string.vp_feedback);
        } else {
            positiveButtonText = resources.getString(R.string.vp_feedback);
            negativeButtonText = null;
        }
        String message = resources.getString(R.string.vp_VideoView_error_text_unknown);
        mVideoPlayAlert = new InlineAlertDlg.Builder(getActivity(), message, positiveButtonText, negativeButtonText)
                .setShowError(true)
                .create();
        if (null != getActivity()) {
            mVideoPlayAlert.setViewBackground(getActivity().getDrawable(R.drawable.player_bg_vertical));
        }
        // If the adapter does not exist yet, the dialog falls back to the root layout.
        mVideoPlayAlert.show(mPagerAdapter == null ? mParentView : mPagerAdapter.getCurrentPager(), new InlineAlertDlg.OnResult() {
            @Override
            public void onPositiveButtonPressed() {
                // Before any retry or feedback, the "has_cp_ad" extra is set to "0" so the uri is
                // marked as having no cp ad.
                if (mBaseUri instanceof OnlineUri) {
                    LogUtils.i(TAG, "set play ad false .");
                    mBaseUri.getExtra().put("has_cp_ad", "0");
                }
                if (isShowRetry) {
                    // For category 3000, the retry closes the dialog and goes to the play listener
                    // instead of replaying here. Any other category logs a process start and calls
                    // play with the same uri.
                    if (what == 3000) {
                        if (null != mPlayListener) {
                            LogUtils.i(TAG, "retry play .");
                            mVideoPlayAlert.dismiss();
                            mPlayListener.onStateChanged(11, 1, null);
                        }
                    } else {
                        PlayProcess.onPlayProcessStart(12);
                        play(mBaseUri);
                    }
                } else {
                    gotoFeedbackPage(what, extra);
                }
            }

            @Override
            public void onNegativeButtonPressed() {
                gotoFeedbackPage(what, extra);
            }

        });

    }

    /**
     * Builds a query string for the feedback page and opens it as a link. Example: title "A&B"
     * with category 404 and what 0 gives
     * "key=A_B无法播放&ref=play_fail&feed_back_index=1&error_code=404&error_extra=0", followed by the
     * cp and video type for online uris.
     */
    private void gotoFeedbackPage(int error_category, int error_what) {
        String title;
        if (error_category == 3000) {
            if (null != mPlayListener) {
                title = mPlayListener.getCurrentVideoName();
            } else {
                title = "";
            }
        } else {
            // Each & in the title becomes _, because the parameters are joined with &.
            title = mBaseUri.getTitle().replaceAll("&", "_");
        }
        String extra = "key=" + title + "无法播放";
        extra += "&ref=play_fail&feed_back_index=1";
        extra += "&error_code=" + error_category;
        extra += "&error_extra=" + error_what;
        if (mBaseUri instanceof OnlineUri) {
            extra += "&cp=" + mPlayCp;
            extra += "&video_type=" + ((OnlineUri) mBaseUri).getVideoType();
            Map<?, ?> stringMap = mBaseUri.getExtra();
            // ref2 is added only when the uri extras hold a "ref" key, and its value is cast to
            // String.
            if (stringMap.containsKey("ref")) {
                String ref2 = (String) stringMap.get("ref");
                extra += "&ref2=" + ref2;
            }
        }
        String link = CEntitys.createLink(CCodes.SCHEME_FV, "UserFeedback", null, new String[]{extra});
        CUtils.getInstance().openLink(getActivity(), link, null, null, "play_fail", 0);
    }


    /**
     * Categories 404, 2001 and 9001 get only the feedback button. Every other value, including 0
     * from showErrorDialog(int), offers retry.
     */
    private boolean checkShowRetry(int error_category) {
        switch (error_category) {
            case 404: // 404 无此资源
            case 2001: // 2001 权限不足
            case 9001:  // 9001 权限问题-黑名单
                return false;
            default:
                return true;
        }
    }


    /**
     * Status 2 also records mobile acceptance with VideoNetworkStatusManager. Both statuses then
     * replay the context's uri, not mBaseUri.
     */
    private void onAlertPositivePressed(int errorCode) {
        if (errorCode == 2) {
            VideoNetworkStatusManager.acceptUseMobilePlayVideo();
        }
        play(mPlayContext.getUri());
    }

    /**
     * 进入全屏后，隐藏控制条并更新顶部状态
     */
    private void updatePortraitView() {
        // Called on entering full screen, so the top icons show only if the main video is already
        // playing.
        mPortraitController.hideController();
        updateTopView(View.VISIBLE);
    }

    /**
     * 仅在正片播放时显示顶部功能图标
     * @param state 可见性
     */
    public void updateTopView(int state) {
        // The requested state applies only while the main video is playing with no ad. In every
        // other case the icons are forced to GONE.
        if (mVideoView != null && mVideoView.isPlaying() && !mVideoView.isAdsPlaying()) {
            mPortraitController.showTopFuncationIcon(state);
        } else {
            mPortraitController.showTopFuncationIcon(View.GONE);
        }
    }

    /**
     * 切换全屏，更新底部状态
     */
    private void updateBottomView() {
        // Applies only to a BaseInnerPlayer context. It reloads the episode list with the current
        // ci and restarts the bottom view's timer.
        if (mPlayContext instanceof BaseInnerPlayer) {
            BaseInnerPlayer innerPlayer = (BaseInnerPlayer) mPlayContext;
            UriLoader videoInfoLoader = mPlayContext.getVideoInfoLoader();
            mBottomView.updateUI(videoInfoLoader.getEpisodeList(), innerPlayer.getCurrentCi());

            mBottomView.startCheckTime();
        }
    }

    /**
     * PiP is offered only when the device supports it, the activity is not already in PiP and
     * there is no multi-window. Speed is offered outside multi-window.
     */
    private void initView(BaseUri uri) {
        if (null == getActivity()) {
            return;
        }
        if (null != mLoadingCycle) {
            mLoadingCycle.setUri(uri);
        }
        mPortraitController.canSupportPip(AppUtils.isSupportPipMode(getActivity()) &&
                !AppUtils.isInPipMode(getActivity()) && !mIsInMultiWindowMode);
        mPortraitController.canSupportSpeed(!mIsInMultiWindowMode);
        mPortraitController.attachVideoInfo(mBaseUri);
        mBottomView.attachVideoInfo(mBaseUri);  // 更新底部View

        //根据当前的滚动的pager刷新底部View
        if (mIsFullScreen) {
            // In full screen, the bottom list scrolls to the adapter's current position so the
            // highlighted item matches the page.
            mBottomView.scrollRecyclerToPosition(mPagerAdapter.getCurrentPosition());
        }
        // 加入消息队列
        mVideoCycleMgr.add(mPortraitController);
        mVideoCycleMgr.add(mBottomView);
    }

    /**
     * Sends the previous session with the orientation it ended in before replacing it. That means
     * a session is sent here once per play, unless playNextVideo already sent it and set it to
     * null.
     */
    private void initStatistics(BaseUri uri) {
        if (null != mStatistics) {
            mStatistics.setScreenOrientation(mIsFullScreen ? "full" : "portrait");
            mStatistics.sendStatistics();
        }
        mStatistics = new Statistics(getActivity().getApplicationContext(), uri, Statistics.getPlayFrom(getActivity(), uri));
        if (uri instanceof OnlineUri) {
            mStatistics.setTargetAdditions(((OnlineUri) uri).getTargetAdditions());
        }
        mStatistics.setVideoOrientation("vertion");
    }

    /**
     * When stopped, playCurrent is queued once and runs on the next onStart through onVideoStart.
     */
    private void playCurrentSafely() {
        if(!isFragmentStopped()) {
            playCurrent();
        } else {
            mDoOnStart.once(new Runnable() {
                @Override
                public void run() {
                    playCurrent();
                }
            });
        }
    }

    private void initVideoView(BaseUri uri) {
        //在创建videoView前 先关闭之前的所有videoView
        resetVideoView();
        // The old view is detached and closed first, then its listeners are removed. Its callbacks
        // therefore stop before a new view is created.
        clearVideoView();

        if (null != mPlayContext) {
            PlaySpeedUtil.startStep(5);
            // The factory comes from the context per uri, so different uris can produce different
            // view kinds.
            mVideoView = mPlayContext.getVideoViewFactory(uri).create(getActivity());
            PlaySpeedUtil.endStep(5);
            mVideoView.setOnPreparedListener(mOnPreapredListener);
            mVideoView.setOnInfoListener(mOnInfoListener);
            mVideoView.setOnErrorListener(mOnErrorListener);
            mVideoView.setOnVideoLoadingListener(mOnVideoLoadingListener);
            mVideoView.setOnCompletionListener(mOnCompletionListener);
            mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mVideoView.setOnBufferingUpdateListener(mOnBufferUpdateListener);
            // For a VideoViewContainer the uri is cast to OnlineUri.
            if (mVideoView instanceof VideoViewContainer) {
                ((VideoViewContainer) mVideoView).setPlayUri((OnlineUri) uri);
            }
            mVideoView.setAdsPlayListener(mOnAdsPlayListener);
            // Added at child index 0, the view is drawn below any other children of the page. It
            // fills the page and is centered.
            FrameLayout.LayoutParams videoViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoViewLayoutParams.gravity = Gravity.CENTER;

            mVideoView.asView().setLayoutParams(videoViewLayoutParams);
            if (mPagerAdapter.getCurrentPager() != null) {
                mPagerAdapter.getCurrentPager().addView(mVideoView.asView(), 0);
            }
            // mAirkanManager is set only in playInnerVideo, so this needs that call to have
            // happened first.
            mAirkanManager.setLocalMediaControl(mVideoView);
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean types) {
        super.onMultiWindowModeChanged(types);
        mIsInMultiWindowMode = types;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPipExitReceiver.onAttach(activity);
    }

    /**
     * 更新清晰度显示
     */
    @Override
    public void changeResolution(int resolution) {
        // A paused video is started before the switch. The current status is saved before the
        // preferred resolution changes, and a stack trace is logged with the value.
        LogUtils.d(TAG, "changeResolution() " + resolution);
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();  // 先播放视频
        }
        if (mVideoView != null) {
            if (mPlayContext != null) {
                Log.d(TAG, "changeResolution : " + resolution, new Exception());
                mPlayContext.savePlayStatus(false);
                mPlayContext.setPreferResolution(resolution);
            }
            mVideoView.setResolution(resolution);
        }
    }

    /**
     * Detaching every listener before close() keeps callbacks from the closing view from reaching
     * this fragment. mVideoView still refers to the closed view afterwards. A showing alert is
     * dismissed and set to null.
     */
    @Override
    public void clearVideoView() {
        if (null != mVideoView) {
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnInfoListener(null);
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView.setOnBufferingUpdateListener(null);
            mVideoView.setOnSeekCompleteListener(null);
            mVideoView.setOnVideoSizeChangedListener(null);
            mVideoView.setOnVideoLoadingListener(null);
            mVideoView.setAdsPlayListener(null);
            if (mVideoView instanceof VideoViewContainer) {
                ((VideoViewContainer) mVideoView).setAdBullyScreenListener(null);
            }
            mVideoView.close();
        }
        if (null != mVideoPlayAlert && mVideoPlayAlert.isShowing()) {
            mVideoPlayAlert.dismiss();
            mVideoPlayAlert = null;
        }
    }

    /**
     * Moves on automatically when there is a next item and the bottom view allows autoplay.
     * Example: 5 items at position 3 plays 4 with autoPlay true. At position 4 only the final
     * play-end report is sent.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "onCompletion");

            // If the video was cast, it is taken back to the phone before deciding what plays
            // next.
            if (null != mAirkanManager && !mAirkanManager.isPlayingInLocal()) {
                mAirkanManager.takebackToPhone();
            }
            if (null != mVideoCycleMgr && mVideoView != null) {
                mVideoCycleMgr.onCompletion(mVideoView);
            }

            //播放完成，播放下一集
            if (mPagerAdapter.getCurrentVideoPosition() < mPlayContext.getVideoInfoLoader().getSize() - 1 && mBottomView.isCanPlayAuto()) {
                playNextVideo(mPagerAdapter.getCurrentVideoPosition() + 1, true);
            } else {
                reportEventStatisticsForOnlinePlay();
            }
        }
    };

    private void continuePlay() {
        if (null != mVideoView && !mVideoView.isAdsPlaying() && null != mPlayContext) {
            int position = mPlayContext.loadPlayHistoryOffset();
            // Resumes from the saved history offset only when it is greater than 0. The step is
            // skipped during ads, so the offset is not applied to the ad.
            if (position > 0) {
                mVideoView.continuePlay(position);
            }
            // The uri keeps the resolution the view actually chose.
            if (mBaseUri instanceof OnlineUri) {
                ((OnlineUri) mBaseUri).setResolution(mVideoView.getCurrentResolution());
            }
        }
    }

    private IMediaPlayer.OnPreparedListener mOnPreapredListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.d(TAG, "onPrepared");
            PlaySpeedUtil.endStep(8);
            // While casting, the local player is paused right away and the rest is skipped, so no
            // resume, statistics or speed are applied locally.
            if (null != mAirkanManager && !mAirkanManager.isPlayingInLocal()) {
                Log.i(TAG, "onPrepared pause the local player while casting to tv");
                // 投屏时本地播放器准备完成后立即暂停
                mVideoView.pause();
                return;
            }
            continuePlay();
            if (null != mStatistics) {
                if (mVideoView.isAdsPlaying()) {
                    mStatistics.onPrepared(true);
                    // For an ad, the ad duration is passed as the view duration divided by 1000,
                    // and the plain duration is passed as well.
                    mStatistics.onAdsDuration(mVideoView.getDuration() / 1000);
                    mStatistics.onDuration(mVideoView.getDuration());
                } else {
                    mStatistics.onPrepared(false);
                    mStatistics.onDuration(mVideoView.getDuration());
                }
            }
            if (null != mVideoView) {
                //设置播放比例
                mVideoView.setPlayRatio(mCurrentRatio);
                // Only main content re-arms the first-buffer window and marks the video as really
                // played, which the play-end report later relies on.
                if (!mVideoView.isAdsPlaying()) {
                    isFirstFrameBuffer = true;
                    //标识视频已经真实播放
                    mIsRealVideoPlayed = true;
                }
            }

            // Both the loading state and the PiP bar are refreshed as playing once the view is
            // prepared.
            mVideoCycleMgr.onPrepared(mVideoView);  // loading 会根据当前状态汇总，判断是否改变loading状态
            //在准备好之后更新播放状态，显示当前播放状态
            updatePipView(true);
        }

    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "onInfo： " + what);
            // Returns false in every case. Ad start and end are passed to the play listener with
            // extra as the value.
            switch (what) {
                case 701:  // 开始缓冲
                    bufferingStart();
                    break;
                case 702: // 结束缓冲数据
                    bufferingEnd();
                    break;
                case 100001:   // 真正的视频开始
                    mVideoCycleMgr.onPrepared(mVideoView);
                    break;
                case VideoViewContainer.INFO_MI_AD_PLAY_START:
                    if (mPlayListener != null) {
                        mPlayListener.onStateChanged(7, extra, "");
                    }
                    break;
                case VideoViewContainer.INFO_MI_AD_PLAY_END:
                    if (mPlayListener != null) {
                        mPlayListener.onStateChanged(8, extra, "");
                    }
                    break;
            }
            return false;
        }

    };


    private IMediaPlayer.OnBufferingUpdateListener mOnBufferUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            LogUtils.d(TAG, "onBufferingUpdate");
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            LogUtils.d(TAG, "onVideoSizeChanged");
        }
    };

    /**
     * Shows the error dialog, records the error, and then sends the play-end with category and
     * what as error arguments. It returns false.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int category, int what) {
            LogUtils.d(TAG, "onError");
            handlePlayError(category, what);
            // 记录播放错误
            if (null != mStatistics && getActivity() != null) {
                mStatistics.recordPlayError(getActivity(), mBaseUri, category, what);
            }
            reportEventStatisticsForOnlinePlay(category, what);
            return false;
        }
    };

    /**
     * Only loading start reaches the cycle manager. Hiding is logged and left to the cycle's own
     * state handling.
     */
    private IVideoView.OnVideoLoadingListener mOnVideoLoadingListener = new IVideoView.OnVideoLoadingListener() {
        @Override
        public void onVideoLoading(IVideoView mp) {
            LogUtils.d(TAG, "onVideoLoading");
            if (null != mVideoCycleMgr && mp != null) {
                mVideoCycleMgr.onVideoLoadingStart(mp);
            }
        }

        @Override
        public void onVideoHideLoading(IVideoView mp) {
            LogUtils.d(TAG, "onVideoHideLoading");
        }

    };


    /**
     * Ad callbacks keep mAdStartTime, mAdCurrentPosition, mAdDuration and mAdLoadTime current, and
     * these are read when the play-end report is built.
     */
    private AdsPlayListener mOnAdsPlayListener = new AdsPlayListener() {
        @Override
        public void onAdsPlayStart() {
            LogUtils.d(TAG, "onAdsPlayStart");
            mAdStartTime = System.currentTimeMillis();
            mIsPlayingAd = true;
            updatePipView(true);
            // 广告开始播放，隐藏loading
            if (null != mLoadingCycle) {
                mLoadingCycle.hideLoading();
            }
            // Sends the ad-flavored play-start report, with have-advertisement set to 1.
            reportStatisticsOnPrepared(true);

            if (null != mStatistics) {
                mStatistics.onNotifyAdsStart();
            }
            if (null != mVideoCycleMgr && mVideoView != null) {
                mVideoCycleMgr.onAdsPlayStart(mVideoView);
            }
            mIsPlayAd = true;
            mBottomView.onAdsPlayStart(null);

            // Load time is worked out only when a ready time was recorded. Example: ready at 1000
            // and start at 1600 gives 600.
            if (mPlugReadyTime > 0) {
                mAdLoadTime = mAdStartTime - mPlugReadyTime;
            }
        }

        @Override
        public void onAdsPlayEnd() {
            LogUtils.d(TAG, "onAdsPlayEnd");
            mIsPlayingAd = false;
            updatePipView(true);
            // Played ad time adds up across start and stop. Example: started at 5000 and ended at
            // 20000 adds 15000 to mAdCurrentPosition.
            if (mAdStartTime > 0) {
                mAdCurrentPosition = mAdCurrentPosition + (System.currentTimeMillis() - mAdStartTime);
            }

            if (null != mStatistics) {
                mStatistics.onNotifyAdsEnd();
            }
            if (null != mVideoCycleMgr && mVideoView != null) {
                mVideoCycleMgr.onAdsPlayEnd(mVideoView);
            }
        }

        @Override
        public void onAdsDuration(int duration) {
            LogUtils.d(TAG, "onAdsDuration");
            if (null != mStatistics) {
                mStatistics.onAdsDuration(duration);
            }
            // Values under 1000 are scaled by 1000, so 15 becomes 15000. Values of 1000 or more
            // leave mAdDuration unchanged, and generateEventStatisticsForOnlinePlay later raises
            // it to at least the played time.
            if (duration < 1000) {
                mAdDuration = duration * 1000;
            }

        }

        @Override
        public void onAdsTimeUpdate(int position) {
            LogUtils.d(TAG, "onAdsTimeUpdate");

        }


    };

    @Override
    public void onStart() {
        super.onStart();
        // After a SIM change that happened while stopped, the fragment replays instead. In that
        // branch mDoOnStart is not run, so queued work stays pending.
        if (!mIsMiSimChanged) {
            onVideoStart();
        } else {
            onPlaybyGlobalNet();
        }
    }

    private void onPlaybyGlobalNet() {
        // Replays only if the GlobalNetManager SIM check still passes now.
        if (GlobalNetManager.isMiSimEnabled(getActivity()) && mIsMiSimChanged) {
            play(mPlayContext.getUri());
        }
    }


    private void onVideoStart() {
        if (null != mStatistics) {
            mStatistics.onVideoResume();
        }
        // Runs the work queued by playCurrentSafely or onVideoStop.
        mDoOnStart.run();
        // The ad clock restarts from now, because onVideoStop has already added the time played
        // before the stop.
        if (mVideoView != null && mVideoView.isAdsPlaying()) {
            mAdStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void updateVideoData() {
        if (mIsFullScreen) {
            updateBottomView();
        }
        // Returns unless mBaseUri is an OnlineUri with local video type 0. After an early return,
        // the PiP bar is not refreshed either.
        if (!(mBaseUri instanceof OnlineUri) || ((OnlineUri) mBaseUri).getLocalVideoType() != 0) {  // 非本地视频
            return;
        }
        // Subtracting one turns the loader value into a list index. For example, 3 becomes index
        // 2, and 0 becomes -1, which fails the range check so nvid is left alone.
        int nextEpisode = mPlayContext.getVideoInfoLoader().getNextEpisode() - 1;
        if (nextEpisode >= 0 && nextEpisode < mPlayContext.getVideoInfoLoader().getSize()) {
            String newNvId = mPlayContext.getVideoInfoLoader().getEpisodeList().get(nextEpisode).getId();
            ((OnlineUri) mBaseUri).setNvid(newNvId);
        }
        //更新画中画控制条状态
        updatePipView(true);
    }

    @Override
    public void hideLoading() {
        if (null != mLoadingCycle && mLoadingCycle.isLoading()) {
            mLoadingCycle.hideLoading();
        }
    }

    @Override
    public void endVideoPlay() {
        reportEventStatisticsForOnlinePlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        onVideoStop();
    }

    /**
     * The fragment stops: statistics pause, progress is saved unless an ad is playing, the view
     * pauses, and resume work is queued for the next onStart.
     */
    private void onVideoStop() {
        // Cleared here so that only a SIM change made while stopped leads onStart into
        // onPlaybyGlobalNet.
        mIsMiSimChanged = false;
        if (null != mStatistics && mVideoView != null) {
            mStatistics.onVideoPause(mVideoView.isAdsPlaying());
        }
        if (null != mPlayContext && mVideoView != null && !mVideoView.isAdsPlaying()) {
            mPlayContext.savePlayStatus(false);
        }
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.onActivityPause();
            // On the next start, both play buttons are reset and the view is resumed. Playback
            // restarts only when not casting.
            mDoOnStart.once(new Runnable() {
                @Override
                public void run() {
                    if (null == mVideoView || null == getActivity()) {
                        return;
                    }
                    if (null != mPortraitController) {
                        mPortraitController.updatePlayButtonState(false);
                    }

                    if (null != mBottomView) {
                        mBottomView.updatePlayButtonState(false);
                    }

                    mVideoView.onActivityResume();

                    if (mAirkanManager != null && mAirkanManager.isPlayingInLocal()) {
                        mVideoView.start();
                    }
                }
            });

            // Ad time played up to the stop is banked now, and onVideoStart restarts the ad clock.
            if (mVideoView.isAdsPlaying()) {
                mAdCurrentPosition += mAdStartTime > 0 ? System.currentTimeMillis() - mAdStartTime : 0;
            }
        }
    }

    /**
     * playNext and playEpisode have no effect here. Switching goes through playNextVideo.
     */
    @Override
    public void playNext(boolean autoPlay) {

    }


    @Override
    public void playEpisode(int ci, String type) {

    }



    /**
     * The play-end for the current item is always sent first. An index out of range goes to
     * onDoubleTap(2) on the controller, yet still saves status and updates slide limits before
     * returning. A ci of -1 switches nothing.
     */
    private void playNextVideo(final int position, boolean autoPlay) {
        // Bounds come from the focus list, or from the full list for clip videos, matching
        // setPagerSlideStatus.
        List<Episode> episodeList = ((BaseInnerPlayer) mPlayContext).getFoucsEpsodeList();
        if (isClipVideo()) {// 剪辑视频返回全部视频列表
            episodeList = mPlayContext.getVideoInfoLoader().getEpisodeList();
        }
        reportEventStatisticsForOnlinePlay(); // 切换前上报上一片的play_end
        if (position >= episodeList.size() || position < 0) {
            mPortraitController.onDoubleTap(2);
        } else {
            resetVideoView();
            resetControlerView();
        }
        // The first call after playInnerVideo plays mBaseUri directly. Statistics are not sent and
        // no status is saved on this path.
        if (mIsNeedSwitchPager) { // 初始化后的首次切换直接播放当前视频
            mIsNeedSwitchPager = false;
            play(mBaseUri);
            return;
        }
        // The session is sent and set to null here. play then finds nothing to send and creates a
        // fresh one.
        if (null != mStatistics && mVideoView != null) {
            mStatistics.onVideoPause(mVideoView.isAdsPlaying());
            mStatistics.setScreenOrientation(mIsFullScreen ? "full" : "portrait");
            mStatistics.sendStatistics();
            mStatistics = null;
        }
        // autoPlay is passed through so saved progress can tell completion from a manual switch.
        mPlayContext.savePlayStatus(autoPlay);  // 保存播放记录
        //更新可否向上或者下进行滑动翻页的状态
        setPagerSlideStatus(position);
        if (position >= episodeList.size() || position < 0) {
            return;
        }
        // getEpisodeCi maps the list position to the context's ci, and -1 means there is nothing
        // to switch to.
        int episodeCi = ((BaseInnerPlayer) mPlayContext).getEpisodeCi(position);
        if (episodeCi != -1) {
            mVideoCycleMgr.onEpLoadingStart();
            mLoadingCycle.showLoading("");
            mPlayContext.onVideoSwitchEpisode(mVideoProxy, episodeCi);
            // After the switch, the listener hears the switch. On autoplay it gets the uri and the
            // view's current position. On a manual switch it gets the loader's next-episode value.
            if (autoPlay) {
                mPlayListener.onPlayStateChanged(3, mBaseUri.getUri(),mVideoView.getCurrentPosition());
            } else {
                mPlayListener.onStateChanged(6, mPlayContext.getVideoInfoLoader().getNextEpisode(), "");
            }
        }
    }


    /**
     * Clears both controllers before the next video is attached to them.
     */
    private void resetControlerView() {
        mPortraitController.resetView();
        mBottomView.resetView();
    }

    /**
     * Removes, pauses and closes the view only when it is attached to a ViewGroup. A view with no
     * parent is left as it is.
     */
    private void resetVideoView() {
        if (mVideoView != null && mVideoView.asView() != null && mVideoView.asView().getParent() != null && mVideoView.asView().getParent() instanceof ViewGroup) {
            ((ViewGroup) mVideoView.asView().getParent()).removeView(mVideoView.asView());
            mVideoView.pause();
            mVideoView.close();
        }
    }


    /**
     * Sets mIsMiSimChanged only when the SIM check reports enabled. Disabling never clears the
     * flag, which only onVideoStop resets.
     */
    class SettingsContentObserver extends ContentObserver {

        SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean misimEnabled = GlobalNetManager.isMiSimEnabled(getActivity());
            LogUtils.d(TAG, "miSimEnabled: " + misimEnabled);
            if (misimEnabled) {
                GlobalNetManager.recordUserAction("Open_global_service");
                mIsMiSimChanged = true;
            }
        }
    }

    /**
     * Teardown order: leave full screen, send the last statistics and play-end, stop any cast,
     * cancel loading, unregister views from the cycle manager, then detach and destroy the video
     * view, the controllers and the receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state is captured before exitFullScreenMode clears it, so the last statistics keep
        // the orientation the user saw.
        boolean wasFullScreen = mIsFullScreen;
        if (mIsFullScreen) {
            exitFullScreenMode();
        }
        mPipExitReceiver.onDestroy();
        mPipExitReceiver = null;

        if (null != mStatistics) {
            mStatistics.setScreenOrientation(wasFullScreen ? "full" : "portrait");
            mStatistics.sendStatistics();
        }
        reportEventStatisticsForOnlinePlay();
        if (null != mAirkanManager) {
            // If the video is playing on a remote device, that playback is stopped before the
            // device manager is closed.
            if (!mAirkanManager.isPlayingInLocal()) {
                mAirkanManager.stopRemotePlay(); // 停止远程设备的播放
            }
            mAirkanManager.closeDeviceManager();
        }
        if (mPlayContext != null && mPlayContext.getVideoInfoLoader() != null) {
            mPlayContext.getVideoInfoLoader().cancel();
        }
        if (mVideoCycleMgr != null) {
            mVideoCycleMgr.remove(mLoadingCycle);
            mVideoCycleMgr.remove(mPortraitController);
            mVideoCycleMgr.remove(mBottomView);
        }
        // The view is detached from its page before its listeners are cleared and it is destroyed.
        if (null != mVideoView) {
            if (mVideoView.asView() != null && mVideoView.asView().getParent() != null && mVideoView.asView().getParent() instanceof ViewGroup) {
                ((ViewGroup) mVideoView.asView().getParent()).removeView(mVideoView.asView());
            }

            clearVideoView();
            mVideoView.onActivityDestroy();
        }

        if (null != mBottomView) {
            mBottomView.onDestroy();
        }
        if (null != mPortraitController) {
            mPortraitController.onDestroy();
        }
        if (null != mNetworkReceiver) {
            mNetworkReceiver.unregister();
        }
        if (null != mSettingsContentObserver) {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * With a null parent, the inflater does not apply the root's layout_ attributes. The host
     * sizes the returned view.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_video, null);
    }

    /**
     * Finds the pager, the controllers and the root. playInnerVideo relies on all of them being
     * set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVerticalViewPager = (VerticalSwitchPager) view.findViewById(R.id.vertical_viewpager);
        mPortraitController = (VerticalVideoPortraitController) view.findViewById(R.id.vertical_video_portrait_controller);
        mParentView = (FrameLayout) view.findViewById(R.id.parent);
        mPortraitController.setActivity(getActivity());
        mBottomView = (VerticalVideoBottomView) view.findViewById(R.id.vertical_video_bottom_view);
        // The loading cycle is created only when the root is a FrameLayout. Otherwise
        // mLoadingCycle stays null, and playNextVideo's showLoading call would fail.
        if (view instanceof FrameLayout) {
            mLoadingCycle = new LoadingCycle((FrameLayout) view);
            mLoadingCycle.getLoadingView().setBackgroundResource(R.drawable.vp_loading_background_vertical);
            mVideoCycleMgr.add(mLoadingCycle);
        }
        mBottomView.attachActivity(getActivity());
        // A listener set before the view exists is told the fragment's state with the value 1.
        if (null != mPlayListener) {
            mPlayListener.onPlayFragmentStateChange(1);
        }
    }

    /**
     * Wraps this fragment for the portrait controller and for onVideoSwitchEpisode. It is created
     * with the fragment instance.
     */
    private VideoProxy mVideoProxy = new OnlineVideoObjectProxy(this);

    /**
     * 上报播放开始事件
     */
    private void reportEventStatisticsForPlayStart() {
        // Sends play-start and stores three builders under GlobalValueUtil keys. "video_playstart"
        // is read by reportStatisticsOnPrepared, "real_video_playstart" by its non-ad branch, and
        // "play_end" by the play-end methods.
        String videoType = "-1";
        if (mBaseUri != null) {
            videoType = String.valueOf(((OnlineUri) mBaseUri).getVideoType());
        }
        // Makes a play id here if none exists, in the same form as play builds it, so the start
        // report always carries an id.
        if (TextUtils.isEmpty(mPlayId)) {
            String imei = DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext());
            String imeiMd5 = DeviceUtils.getImeiMd5(imei);
            mPlayId = imeiMd5 + System.currentTimeMillis();
            PlayReport.setPlayId(mPlayId);
        }
        PlayReport.reportPlayStart(mPlayId, ((OnlineUri) mBaseUri).getMediaId(), null, ((OnlineUri) mBaseUri).getVideoCategory(), videoType, mPluginName, mPluginVer, mPlayCp, mIsFirstPlay, PlayReport.ModuleType.ONLINE.name(), ((OnlineUri) mBaseUri).getVideoTag(), String.valueOf((Object) GlobalValueUtil.getValue("detail_id")), mInlineId, VideoPlayerManager.getInstance().getPlayStartTime(), VideoPlayerManager.getInstance().getPlayStartType(),
                2, PlayProcess.getCurrentType());
        FReport.PlayStartBuilder value = new FReport.PlayStartBuilder();
        value.setPlayId(mPlayId).setMediaId(((OnlineUri) mBaseUri).getMediaId()).setTitle(null).setCategory(((OnlineUri) mBaseUri).getVideoCategory()).setVideoType(videoType).setPluginName(mPluginName).setPluginVer(mPluginVer).setPlayCp(mPlayCp).setIsFirstPlay(mIsFirstPlay)
                .setModuleType(PlayReport.ModuleType.ONLINE.name()).setExt(((OnlineUri) mBaseUri).getVideoTag()).setId(mInlineId).setDetailId(String.valueOf((Object) GlobalValueUtil.getValue("detail_id"))).setPlayType(PlayProcess.getCurrentType()).setPosition(2);
        GlobalValueUtil.setValue("video_playstart", value);
        FReport.RealPlayStartBuilder builder = new FReport.RealPlayStartBuilder(value);
        builder.setPlayType(PlayProcess.getCurrentType()).setPosition(2);
        GlobalValueUtil.setValue("real_video_playstart", builder);
        FReport.PlayEndBuilder playEndBuilder = new FReport.PlayEndBuilder();
        playEndBuilder.setPlayId(mPlayId).setId(mInlineId);

        // A fresh play-end builder starts as not reported, so the next
        // reportEventStatisticsForOnlinePlay sends it once.
        playEndBuilder.setAlreadyReported(false);
        playEndBuilder.setPlayType(PlayProcess.getCurrentType());
        playEndBuilder.setPosition(2);
        playEndBuilder.setIsFirstPlay(mIsFirstPlay);
        GlobalValueUtil.setValue("play_end", playEndBuilder);
        // After this, the play-end path knows a start was sent, and later starts report
        // isFirstPlay as false.
        mIsFirstPlay = false;
        mHasReportPlayStart = true;
    }

    /**
     * 上报onPrepared事件
     */
    private void reportStatisticsOnPrepared(boolean isPlayAd) {
        FReport.PlayStartBuilder builder = (FReport.PlayStartBuilder) GlobalValueUtil.getValue("video_playstart");
        // Reads the builder saved at play start and marks whether an ad leads the play. A call
        // made before any play start would find no builder.
        if (isPlayAd) {
            builder.setHaveAdvertisement(1);
        } else {
            builder.setHaveAdvertisement(0);
        }
        builder.setPlayStartTime(VideoPlayerManager.getInstance().getPlayStartTime());
        builder.setPlayStartType(VideoPlayerManager.getInstance().getPlayStartType());
        builder.setPlayType(PlayProcess.getCurrentType());
        builder.setPosition(2);
        new FReport.AdsOrVideoPlayStart(builder).endAndReport("normal");
        // The real-video start report is sent only for main content.
        if (!isPlayAd) {
            FReport.PlayStartBuilder value = (FReport.PlayStartBuilder) GlobalValueUtil.getValue("real_video_playstart");
            new FReport.RealVideoPlayStart(value).endAndReport("normal");
        }
        // The "player_api" report gets one step added and is sent when one has been stored.
        FReport.PlayerLossStatistics playerApi = (FReport.PlayerLossStatistics) GlobalValueUtil.getValue("player_api");
        if (playerApi != null) {
            playerApi.addSteps(1).endAndReport("normal");
        }

    }

    /**
     * 上报OnlinePlay
     *
     * @param args 错误信息
     */
    private void reportEventStatisticsForOnlinePlay(int... args) {
        Log.d(TAG, "reportEventStatisticsForOnlinePlay");
        generateEventStatisticsForOnlinePlay(args);
        // generateEventStatisticsForOnlinePlay fills the builder first. The send is guarded by
        // isAlreadyReported, and reset follows it.
        FReport.PlayEndBuilder builder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
        if (builder!=null&&!builder.isAlreadyReported()) {
            new FReport.PlayEndStatistics(mBaseUri == null ? 0 : ((OnlineUri) mBaseUri).getVideoType(), builder.getDetailId(), builder

            ).endAndReport("normal");
            builder.reset();
        }
        FileUtils.cleanFile(mPendingOnlinePlayFileName);
        LogUtils.d(TAG, "reportEventStatisticsForOnlinePlay: 删除文件");
        // Per-play state is cleared even when nothing was sent. A second call therefore finds
        // mHasReportPlayStart false, and generation does nothing.
        mAdDuration = 0;
        mAdLoadTime = 0;
        mAdCurrentPosition = 0;
        mIsRealVideoPlayed = false;
        mPlayId = null;
        mHasReportPlayStart = false;
        mInlineId = "";
        PlayReport.setPlayId(null);
        // Short sources also lose their inline id, so the next play starts without one.
        if (PlayerHelper.isShortSource(mPlayContext)) {
            ((ShortVideoPlayer) mPlayContext).setCurrentInlineId("");
        }
    }

    private void generateEventStatisticsForOnlinePlay(int... args) {
        // Without a prior play-start there is nothing to pair the end with, so the builder is left
        // untouched.
        if (!mHasReportPlayStart) {
            LogUtils.d(TAG, "play_start事件没有上报，忽略online_play事件");
            return;
        }
        // The reported ad duration is at least the time actually played. For example, duration
        // 15000 and played 17000 reports 17000.
        if (mAdDuration < mAdCurrentPosition) {
            mAdDuration = mAdCurrentPosition;
        }
        long adDuration = mAdDuration;
        long adCurrentPosition = mAdCurrentPosition;
        int playDuration = 0;
        int videoDuration = 0;
        // Position and duration come from the view only after real content played. Otherwise both
        // stay 0 and the first-buffer time is zeroed too.
        if (mIsRealVideoPlayed && null != mVideoView) {
            playDuration = mVideoView.getCurrentPosition();
            videoDuration = mVideoView.getDuration();
        } else {
            mVideoBufferTime = 0;
        }
        if (mVideoView instanceof VideoViewContainer) {
            ((VideoViewContainer) mVideoView).recordResolution();
        }
        if (null != mBaseUri) {
            String videoType = String.valueOf(((OnlineUri) mBaseUri).getVideoType());
            FReport.PlayEndBuilder builder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
            builder.setPlayId(mPlayId)
                    .setMediaId(((OnlineUri) mBaseUri).getMediaId())
                    .setTitle(null)
                    .setCategory(((OnlineUri) mBaseUri).getVideoCategory())
                    .setVideoType(videoType)
                    .setPlayCp(mPlayCp)
                    .setPluginName(mPluginName)
                    .setPluginVer(mPluginVer)
                    .setDetailId(String.valueOf((Object) GlobalValueUtil.getValue("detail_id")));
            // The error field gets the varargs as passed. That is the category and what from
            // onError, and an empty array from other callers.
            builder.setIsPlayAd(mIsPlayAd)
                    .setAdPlayedTime(adCurrentPosition)
                    .setAdDuration(adDuration)
                    .setAdLoadTime(mIsPlayAd ? mAdLoadTime : 0L)
                    .setIsRealPlayVideo(mIsRealVideoPlayed)
                    .setVideoDuration(videoDuration)
                    .setVideoEndPosition(playDuration)
                    .setVideoLoadTime(mVideoBufferTime)
                    .setError(args)
                    .setModuleType(PlayReport.ModuleType.ONLINE.name())
                    .setExt(((OnlineUri) mBaseUri).getVideoTag());

        }
    }

}
