/*
 * Recycler card with a looping video player, a background image and a title, where the image and
 * title are clickable links. A value-set refresh offsets the player by layout type and binds items
 * 0, 1 and 2 of the row as video, title and image. It then resolves a video entry, either from the
 * row's extra cache or by parsing the video item's JSON extra data, and prepares the player and
 * the report identifiers. Showing the card registers a Wi-Fi state receiver, records a start time,
 * reports play start and plays. Hiding unregisters the receiver, reports play end only after a
 * reported start, and releases the player. The report methods share the play id, URI, source and
 * buffer-time fields across these callbacks.
 */
package com.pritenor.video.core.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐图标下的的视频 card
 */
public class UICardSpeVideo extends UIRecyclerBase implements IUIShowOrHideListener, View.OnClickListener {
    private static final String TAG = "UICardSpeVideo";

    private UISpecialVideoPlayer vAdVideoPlayer;
    private WifiListener wifiListener;

    private FeedRowEntity mFeedRowEntity;
    private TinyCardEntity video_date;
    private TinyCardEntity title_date;
    private TinyCardEntity bigimga_date;
    private TextView title;
    private ImageView imgbig;

    // 视频播放上报数据
    // loop 播放相关的上报数据
    // 视频上高开始播放的时间
    private long mStartPlayTime;
    // banner 播放相关的上报数据
    // banner 视频开始缓存的时间
    private long mStartBufferTime;
    // banner 视频缓冲时长
    private long mVideoBufferTime;
    // banner 视频播放时长
    private long mPlayedTime;
    // banner 是否是开始播放，中途因为网络哪些原因返回信息上报都只传第一次
    private boolean mIsFirstPlay = true;
    // banner 是否是第一帧画面的状态
    private boolean mIsFirstFrame = true;

    // banner 最后的上报状态
    private String mLastReportStatus;
    // banner 播放视频clickid
    private String mPlayId;
    /**
     * Set by initVideoPlayer and cleared when the row has no video entry. While it is null, both
     * report methods skip their report, and the end report still clears the play id.
     */
    BaseUri mBaseUri;
    // banner 播放来源
    private String mPlayCp;
    // banner 插件Id
    private String mPluginId;
    // banner 插件名称
    private String mPluginName;
    // banner 插件Ver
    private String mPluginVer;

    /**
     * Key under which the parsed video entry is cached on the row, so later binds of the same row
     * skip JSON parsing.
     */
    private static final String FEEDROW_EXTRA_KEY_VIDEO = "FEEDROW_EXTRA_KEY_VIDEO";
    private PlayerAdItemEntity playerAdItemEntity;

    public UICardSpeVideo(Context context, ViewGroup parent, int carouselFragmentPosition) {
        super(context, parent, R.layout.ui_card_spe_video, carouselFragmentPosition);
    }

    @Override
    public void initFindViews() {
        imgbig = (ImageView) findViewById(R.id.big_img_bg);
        vAdVideoPlayer = (UISpecialVideoPlayer) findViewById(R.id.video);
        title = (TextView) findViewById(R.id.title_txt);
    }

    @Override
    public void onUIRefresh(String type, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(type) && obj instanceof FeedRowEntity) {
            mFeedRowEntity = (FeedRowEntity) obj;
            // The player margin is chosen from the row's layout type before the item data is
            // bound.
            SetVideoMT(mFeedRowEntity.getLayoutType());
            SetDate(mFeedRowEntity);
            imgbig.setOnClickListener(this);
            title.setOnClickListener(this);
        }
    }

    private void SetDate(FeedRowEntity uiv_SPE_data) {
        // Positions are fixed: index 0 supplies the video, 1 the title and 2 the background image.
        // Each of these fields may be null, and every use of them outside the colour step checks
        // for null.
        video_date = uiv_SPE_data.get(0);
        title_date = uiv_SPE_data.get(1);
        bigimga_date = uiv_SPE_data.get(2);
        if (bigimga_date != null) {
            ImgUtils.load(imgbig, bigimga_date.getImageUrl());
        }
        if (title_date != null) {
            title.setText(title_date.getTitle());
        }
        try {
            // Any exception here, such as an unparsable colour string, is printed and leaves the
            // previous text colour.
            title.setTextColor(Color.parseColor(title_date.getbgColour()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        filterVideoAdData(uiv_SPE_data);
    }

    private void SetVideoMT(int layoutType) {
        // The top offset comes from the dp_41 dimension, or from dp_145 when the layout type is
        // 79, and is converted to whole pixels.
        int toppx = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_41);
        if (layoutType == 79) {
            toppx = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_145);
        }
        // Only margin-capable params can carry the offset. Otherwise the player keeps its layout
        // position.
        if (vAdVideoPlayer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) vAdVideoPlayer.getLayoutParams();
            marginLayoutParams.setMargins(0, toppx, 0, 0);
            vAdVideoPlayer.requestLayout();
        }
    }

    private void initVideoPlayer(PlayerAdItemEntity adItemEntity) {
        vAdVideoPlayer.setAdInfo(adItemEntity);
        ServerPlayInfo playInfo = new ServerPlayInfo();
        // id and vid both take the entry id. When the entry has no cp, the source falls back to
        // the lowercased BANNER module name, "banner".
        playInfo.id = adItemEntity.getId();
        playInfo.vid = adItemEntity.getId();
        playInfo.h5_url = adItemEntity.getVideo_url();
        playInfo.cp = TextUtils.isEmpty(adItemEntity.getCp()) ? PlayReport.ModuleType.BANNER.name().toLowerCase() : adItemEntity.getCp();

        OnlineUri onlineUri = new OnlineUri(playInfo, -1, "", -1, -1, null);
        mBaseUri = onlineUri;
        mPlayCp = onlineUri.getSource();
        mPluginId = onlineUri.getPluginId();
        // The play id is the hashed device id followed by the current millis, so each init
        // produces a new id for the reports.
        mPlayId = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext())) + System
                .currentTimeMillis();
        FReport.PlayEndBuilder playEndBuilder = new FReport.PlayEndBuilder();
        playEndBuilder.setPlayId(mPlayId);
        // The builder is stored globally under "banner_play_end".
        // reportEventStatisticsForOnlinePlay reads it back from there, so this init must run
        // before any end report.
        GlobalValueUtil.setValue("banner_play_end", playEndBuilder);
        vAdVideoPlayer.setOnStateChangedListener(new UICarouselVideoPlayer.OnStateChangedListener() {
            /**
             * 缓冲开始的回调
             */
            @Override
            public void onBufferStart() {
                LogUtils.i(TAG, "onBufferStart");
                // Buffer timing covers only the first frame. mIsFirstFrame turns false at the
                // first buffer end and is never set back in this class, so later rebuffers are not
                // measured.
                if (mIsFirstFrame) {
                    // banner 视频缓冲开始的时间
                    mStartBufferTime = System.currentTimeMillis();
                }
            }

            /**
             * 缓冲结束的回调
             */
            @Override
            public void onBufferEnd() {
                LogUtils.i(TAG, "onBufferEnd");
                if (mIsFirstFrame) {
                    // 视频上报数据，视频缓冲时间
                    mVideoBufferTime = mStartBufferTime > 0 ? (System.currentTimeMillis() - mStartBufferTime) : 0;
                }
                mIsFirstFrame = false;
            }

            @Override
            public void onClose(int... errors) {
                LogUtils.d(TAG, "close error " + errors);
            }

            @Override
            public void onSurfaceDestroyed() {
                LogUtils.d(TAG, "onSurfaceDestroyed:");
            }
        });
    }

    /**
     * 过滤视频广告数据
     */
    private void filterVideoAdData(FeedRowEntity feedRowEntity) {
        // 拿到广告信息
        PlayerAdItemEntity playerAdItemEntity = (PlayerAdItemEntity) feedRowEntity.getExtra(FEEDROW_EXTRA_KEY_VIDEO);

        // Fallback path: the video item's extra data is parsed as a JSON list of entries. Only the
        // first element is used, and it is cached on the row for later binds.
        if (playerAdItemEntity == null && video_date != null) { // 如果 extra 中没有则从卡片数据里解析
            Type type = new TypeToken<ArrayList<PlayerAdItemEntity>>() {
            }.getType();
            List<PlayerAdItemEntity> list = GlobalGson.get().fromJson(video_date.getExtraData(), type);
            if (list != null && list.size() > 0) {
                playerAdItemEntity = list.get(0);
            }
            if (playerAdItemEntity != null) {
                feedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, playerAdItemEntity);
            }
        }

        if (playerAdItemEntity != null) {
            // The cache path is only logged. The player is still built from the entry's own video
            // URL.
            String videoUrl = LocalAdCache.getInstance(mContext).getCachePath(playerAdItemEntity.getVideo_url());
            LogUtils.d("xxxx", "cache video url = " + videoUrl + "; already cached = "
                    + (!TxtUtils.isEmpty(videoUrl) && (new File(videoUrl)).exists()));
            initVideoPlayer(playerAdItemEntity);
        } else {
            // With no entry, the report fields are cleared so that neither report fires for stale
            // data.
            mBaseUri = null;
            mPlayCp = null;
            mPluginId = null;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The image and the title each open their own item's target and target addition, with no
        // extra bundle.
        if (viewId == R.id.big_img_bg) {
            if (bigimga_date != null) {
                CUtils.getInstance().openLink(mContext, bigimga_date.getTarget(), bigimga_date.getTargetAddition(),
                        null, null, 0);
            }
        } else if (viewId == R.id.title_txt) {
            if (title_date != null) {
                CUtils.getInstance()
                        .openLink(mContext, title_date.getTarget(), title_date.getTargetAddition(), null, null,
                                0);
            }
        }
    }

    @Override
    public void onUIShow() {
        // The guard keeps one receiver per show. onUIHide and onUIDetached null it so the next
        // show registers again.
        if (wifiListener == null) {
            wifiListener = new WifiListener();
            wifiListener.register();
        }
        if (vAdVideoPlayer != null) {
            // loop 视频开始播放的时间
            mStartPlayTime = System.currentTimeMillis();
            // 开始播放时的统计
            reportEventStatisticsForPlayStart();
            // 开始播放
            vAdVideoPlayer.play();
        }

        // 统计:Item的显示
        if (StatisticsUtils.getInstance().isStatistics()) {
            if (video_date != null) {
                // The video item is counted as fully shown (100 percent) for the show statistic.
                video_date.setShowPercent(100);
                StatisticsUtils.getInstance()
                        .addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, video_date, null);
            }
        }
    }

    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIHide() {

        if (wifiListener != null) {
            wifiListener.unregister();
            wifiListener = null;
        }
        if (vAdVideoPlayer != null) {
            // loop 计算所播放视频的时长
            if (mStartPlayTime > 0) {
                // Example: shown at 10 000 ms and hidden at 25 000 ms gives 15 000. A negative
                // result is clamped to 0 below.
                mPlayedTime = System.currentTimeMillis() - mStartPlayTime;
            }
            if (mPlayedTime < 0) {
                mPlayedTime = 0;
            }

            // Position and duration are read before release, which comes at the end of this block.
            int videoStartPosition = vAdVideoPlayer != null ? vAdVideoPlayer.getCurrentPosition() : 0;
            int videoFullDuration = vAdVideoPlayer != null ? vAdVideoPlayer.getDuration() : 0;

            // The end is reported only when the last report was a start. The end report switches
            // the status to "online_play", so a second hide without a new start does not report
            // again.
            if ("play_start".equals(mLastReportStatus)) {
                // 播放开始、却没播放中  ===>>>>> 播放结束
                reportEventStatisticsForOnlinePlay(videoStartPosition, videoFullDuration, (int) mPlayedTime);
            }
            //停止循环 视频
            vAdVideoPlayer.release(true);
        }
    }

    @Override
    public void onUIDetached() {
        // Detach cleans up the receiver and the player but sends no end report.
        if (wifiListener != null) {
            wifiListener.unregister();
            wifiListener = null;
        }
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.release(true);
        }
    }

    // loop 播放开始时上报的统计数据
    private void reportEventStatisticsForPlayStart() {
        // Reports only on a connected network that is not mobile. Other networks just log and
        // leave the status unchanged.
        if (NetworkUtils.isNetworkConnected(mContext) && !NetworkUtils.isMobileNetworkConnected(mContext)) {
            if (mBaseUri == null) {
                LogUtils.w(TAG, "reportEventStatisticsForPlayStart : ignore report play start due to uri null");
                return;
            }
            // The end report clears the play id, so a later start gets a fresh id here.
            if (TextUtils.isEmpty(mPlayId)) {
                mPlayId = DeviceUtils
                        .getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext())) + System
                        .currentTimeMillis();
            }
            PlayReport.reportPlayStart(mPlayId, ((OnlineUri) mBaseUri).getMediaId(), null,
                    ((OnlineUri) mBaseUri).getVideoCategory(), "-1",
                    mPluginName, mPluginVer, mPlayCp, mIsFirstPlay, PlayReport.ModuleType.BANNER.name(),
                    ((OnlineUri) mBaseUri).getVideoTag(), "loop");
            // mIsFirstPlay is true only for the first start report of this card instance.
            mIsFirstPlay = false;

            mLastReportStatus = "play_start";
        } else {
            LogUtils.d(TAG, "无网络或者移动网络不进行播放打点");
        }
    }

    // loop 播放结束时的统计数据
    private void reportEventStatisticsForOnlinePlay(int videoEndPosition, int videoDuration, int realPlayCount,
                                                    int... errorCode) {
        if (mBaseUri != null) {
            // The builder stored by initVideoPlayer is reused here, then reset after reporting so
            // its fields do not carry over to the next end report.
            FReport.PlayEndBuilder playEndBuilder = (FReport.PlayEndBuilder) GlobalValueUtil
                    .getValue("banner_play_end");
            playEndBuilder.setPlayId(mPlayId).setMediaId(((OnlineUri) mBaseUri).getMediaId()).setTitle(null)
                    .setCategory(((OnlineUri) mBaseUri).getVideoCategory())
                    .setVideoType("-1").setPlayCp(mPlayCp).setPluginName(mPluginName).setPluginVer(mPluginVer)
                    .setDetailId("loop");
            // Ad fields are zeroed. The play counts as real when the played time in milliseconds
            // is above 0.
            playEndBuilder.setIsPlayAd(false).setAdPlayedTime(0L).setAdDuration(0L).setAdLoadTime(0L)
                    .setIsRealPlayVideo(realPlayCount > 0).setVideoDuration(videoDuration)
                    .setVideoEndPosition(videoEndPosition)
                    .setVideoLoadTime(mVideoBufferTime).setError(errorCode)
                    .setModuleType(PlayReport.ModuleType.BANNER.name()).setExt(((OnlineUri) mBaseUri).getVideoTag());
            new FReport.PlayEndStatistics(Integer.parseInt("-1"), playEndBuilder.getDetailId(), playEndBuilder)
                    .endAndReport("normal");
            playEndBuilder.reset();
        }
        // The play id and status are reset even when the URI is null, so the next start report
        // always generates a new id.
        mPlayId = null;
        mLastReportStatus = "online_play";
    }

    // loop 监听无网络和有网停止和开始视频播放
    private class WifiListener extends BroadcastReceiver {

        public void register() {
            if (mContext != null) {
                mContext.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
        }

        /**
         * Unregistering also drops pending play and release callbacks, so none fires after the
         * card is hidden. Exceptions, such as unregistering a receiver that is not registered, are
         * swallowed.
         */
        public void unregister() {
            try {
                if (mContext != null) {
                    mContext.unregisterReceiver(this);
                    connectHandler.removeCallbacksAndMessages(null);
                    disconnectHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Both handlers use the looper of the thread that constructs the listener, which is the
         * thread running onUIShow.
         */
        Handler connectHandler = new Handler(Looper.myLooper());
        Handler disconnectHandler = new Handler(Looper.myLooper());

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) { //连上Wifi
                    connectHandler.removeCallbacksAndMessages(null);
                    connectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vAdVideoPlayer != null) {
                                vAdVideoPlayer.play();
                            }
                        }
                    }, 1000);
                } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) { //Wifi断开
                    disconnectHandler.removeCallbacksAndMessages(null);
                    disconnectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vAdVideoPlayer != null) {
                                vAdVideoPlayer.release(false);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }
}
