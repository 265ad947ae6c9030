/*
 * Supplies the pages of a looping banner ViewPager, each an inner BannerItemView showing one
 * card's images and title and, when the card's extra JSON yields a video entry, playing that video
 * over the image. setData parses each card's extra data once and stores the first video entry
 * under the "banner_video" extra, which later steps read to decide whether a page can play.
 * instantiateItem maps virtual pager positions back to list indexes, and isViewFromObject acts as
 * the hook that starts the page matching mCurrentIndex and stops the others. The adapter-level
 * fields hold the play id, buffer timing and last report status for whichever page is playing, so
 * a play-start report and its play-end report are paired through mLastReportStatus.
 */
package com.pritenor.video.core.ui.card;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.MyViewOuntLineProvider;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UIBannerAdapter extends PagerAdapter {

    private static final String TAG = "UIBannerAdapter";
    private List<TinyCardEntity> mTinyCardEntityList;
    private Context mContext;
    /**
     * Card count from the last setData call; getCount returns it unchanged only when it is 0 or 1.
     */
    private int mViewCount;
    /**
     * List index, not pager position, set by the caller; it is compared with
     * BannerItemView.currentItemIndex, which is also a list index.
     */
    private int mCurrentIndex = 0;
    /**
     * -1 means nothing is recorded, so the page at mCurrentIndex is started only once per index
     * change even though isViewFromObject runs many times.
     */
    private int mLatestVideoPlayIndex = -1;//视频最新播放的索引
    /**
     * Gates playback: playVideo's animation callback stops instead of playing while this is false.
     */
    private boolean isUIShow = false;
    /**
     * Handed to each playVideo call; it is told the list index when that page's video ends or
     * cannot start.
     */
    private BannerVideoPlayListener mCurrentPlayListener;
    private boolean mIsItemFull;
    private boolean mIsRoundItem;// 是否是圆角Item

    // 上次播放打点的状态
    private String mLastReportStatus;

    private long mStartBufferTime;          // 视频开始缓冲的时间
    private long mVideoBufferTime;          // 视频缓冲总耗时
    /**
     * Buffering is timed only while this is true, so mVideoBufferTime holds the load time up to
     * the first onBufferEnd.
     */
    private boolean mIsFirstFrame = true;
    private long mPlayedTime;               // 本次播放视频的总的播放时长
    private boolean mIsFirstPlay = true;    // 是否是第一次播放，用于统计打点的标识

    // player config
    BaseUri mBaseUri;
    // 打点事件的数据项,用于统计相关信息
    private String mPlayCp;
    private String mPluginId;
    /**
     * Built from the hashed device id plus the current millis, and cleared after each play-end
     * report so the next start creates a new one.
     */
    private String mPlayId; // 播放ID，播放打点相关的ID

    // -----------------------------------***-----------------------------------
    public static final String REF_NAME_BANNER_VIDEO = "快视频-Banner轮播";

    /**
     * Passed unchanged into both the play-start and the play-end report.
     */
    private String mPluginName;
    private String mPluginVer;
    // ------------------------------------------------------------------------
    private BannerItemView mCurrentBannerItemView;

    public UIBannerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list must be non-null. Cards whose extra data parses to null or an empty list get no
     * "banner_video" extra and stay image-only pages. The list is kept by reference, but the view
     * count is fixed at this call.
     */
    public void setData(List<TinyCardEntity> list) {

        for (TinyCardEntity tinyCardEntity : list) {
            PlayerAdItemEntity playerAdItemEntity = null;
            // The TypeToken keeps the generic element type, so Gson builds PlayerAdItemEntity
            // objects rather than untyped maps.
            Type viewType = new TypeToken<ArrayList<PlayerAdItemEntity>>() {
            }.getType();
            List<PlayerAdItemEntity> adEntityList = GlobalGson.get().fromJson(tinyCardEntity.getExtraData(), viewType);
            if (adEntityList != null && adEntityList.size() > 0) {
                playerAdItemEntity = adEntityList.get(0);
            }
            if (playerAdItemEntity != null) {
                tinyCardEntity.putExtra("banner_video", playerAdItemEntity);
            }
        }

        mTinyCardEntityList = list;
        mViewCount = mTinyCardEntityList.size();

    }

    /**
     * Only affects the layout chosen in initFindViews, so it must be called before pages are
     * instantiated; there is no way to turn it back off.
     */
    public void setItemFull() {
        mIsItemFull = true;
    }

    /**
     * Also read by initFindViews, setData and initVideoPlayer to pick the round layout, the round
     * mask and the 8dp clipping of the player.
     */
    public void setItemRound(boolean isRoundItem) {
        mIsRoundItem = isRoundItem;
    }

    /**
     * 设置当前的index
     *
     * @param index
     */
    public void setCurrentIndex(int index) {
        // Takes effect on the next isViewFromObject pass or onUIShow call, which compare it with
        // each page's index.
        mCurrentIndex = index;
    }

    /**
     * UI显示了
     */
    public void onUIShow() {
        isUIShow = true;
        // Replays only if the remembered page still matches the current index; playVideo itself
        // returns early if that page is already playing with its surface intact.
        if (mCurrentBannerItemView == null || mCurrentBannerItemView.currentItemIndex != mCurrentIndex) {
            return;
        }
        PlayerAdItemEntity item = (PlayerAdItemEntity) mCurrentBannerItemView.getTinyCardEntity().getExtra("banner_video");
        if (item == null) {
            return;
        }
        mCurrentBannerItemView.playVideo(mCurrentPlayListener);
    }

    /**
     * UI隐藏了
     */
    public void onUIHide() {
        // Only clears the flag; a running video keeps going until stopAutoPlay or the player
        // closes, but a pending start will stop instead.
        isUIShow = false;
    }

    /**
     * 停止自动播放
     */
    public void stopAutoPlay() {

        // Uses the same checks as onUIShow, so only the remembered current page is stopped, and
        // only if it carries a video.
        if (mCurrentBannerItemView == null || mCurrentBannerItemView.currentItemIndex != mCurrentIndex) {
            return;
        }
        PlayerAdItemEntity item = (PlayerAdItemEntity) mCurrentBannerItemView.getTinyCardEntity().getExtra("banner_video");
        if (item == null) {
            return;
        }
        LogUtils.d(TAG, "stopAutoPlay:" + mCurrentIndex);
        mCurrentBannerItemView.stopVideo();
    }

    public void setPlayListener(BannerVideoPlayListener listener) {
        mCurrentPlayListener = listener;
    }

    /**
     * ViewPager calls this often while matching pages, and the adapter uses those calls to drive
     * playback, always returning plain identity. For a matched video page at the current index, it
     * remembers the page and plays it if that index was not the latest started. Any other video
     * page is stopped, and if it was the latest one, the record is cleared so returning to it
     * plays again. Exceptions are caught so the identity result is still returned.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) {
            try {
                BannerItemView uiAutoScrollBannerItem = (BannerItemView) view;
                PlayerAdItemEntity item = (PlayerAdItemEntity) uiAutoScrollBannerItem.getTinyCardEntity().getExtra("banner_video");
                if (item == null) {
                    return view == object;
                }
                if (uiAutoScrollBannerItem.currentItemIndex == mCurrentIndex) {
                    mCurrentBannerItemView = uiAutoScrollBannerItem;
                    if (mLatestVideoPlayIndex != mCurrentIndex && isUIShow) {
                        uiAutoScrollBannerItem.playVideo(mCurrentPlayListener);
                        mLatestVideoPlayIndex = mCurrentIndex;
                    }
                } else {
                    if (uiAutoScrollBannerItem.currentItemIndex == mLatestVideoPlayIndex) {
                        mLatestVideoPlayIndex = -1;
                    }
                    uiAutoScrollBannerItem.stopVideo();
                }
            } catch (Exception e) {
            }
        }

        return view == object;
    }

    @Override
    public int getCount() {
        // With more than one card the count is effectively endless, so paging can loop. For
        // example, with 3 cards, position 1000 maps to card 1000 % 3 = 1.
        return mViewCount > 1 ? Integer.MAX_VALUE : mViewCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page; stopping its video is left to isViewFromObject or stopAutoPlay.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Turns the virtual position into a list index, e.g. position 7 with 3 cards gives 1.
        int pos = position % mTinyCardEntityList.size();
        TinyCardEntity tinyCardEntity = mTinyCardEntityList.get(pos);
        // Pages for the same card at different virtual positions share this index, so each of them
        // matches mCurrentIndex.
        View view = createImageView(tinyCardEntity, pos);
        container.addView(view, null);
        return view;
    }

    /**
     * A new BannerItemView is built on every instantiation, which fits getItemPosition forcing
     * every page to be recreated.
     */
    private View createImageView(TinyCardEntity tinyCardEntity, int pos) {
        if (tinyCardEntity == null) {
            return null;
        }

        BannerItemView item = new BannerItemView(mContext);
        item.setData(tinyCardEntity, pos);
        return item;
    }

    /**
     * 打点: 视频播放开始打点
     */
    private void reportEventStatisticsForPlayStart() {
        // Skipped when there is no connection or on a mobile network. mLastReportStatus is then
        // left as it was, and that status decides whether stopVideo sends an end report.
        if (!NetworkUtils.isNetworkConnected(mContext) || NetworkUtils.isMobileNetworkConnected(mContext)) {
            LogUtils.d(TAG, "无网络或者移动网络不进行播放打点" + mCurrentIndex);
            return;
        }

        if (mBaseUri == null) {
            LogUtils.w(TAG, "reportEventStatisticsForPlayStart : ignore report play start due to uri null");
            return;
        }

        // 打点事件的处理
        if (TextUtils.isEmpty(mPlayId)) {
            // A new id is needed here when the previous play-end report has cleared it.
            mPlayId = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext()))
                    + System.currentTimeMillis();
        }
        // mIsFirstPlay is true only for the first start report this adapter sends.
        PlayReport.reportPlayStart(mPlayId, ((OnlineUri) mBaseUri).getMediaId(), null, ((OnlineUri) mBaseUri).getVideoCategory(), "-1",
                mPluginName, mPluginVer, mPlayCp, mIsFirstPlay, PlayReport.ModuleType.BANNER.name(), ((OnlineUri) mBaseUri).getVideoTag(), "loop");
        mIsFirstPlay = false;
        // Tells stopVideo that a matching play-end report is still owed.
        mLastReportStatus = "play_start";

    }

    /**
     * 打点: 视频结束播放打点
     */
    private void reportEventStatisticsForOnlinePlay(int videoPlayedTime, int videoDuration, int playedTime, int... errors) {
        // Fills the builder that initVideoPlayer stored under "banner_play_end" and sends it
        // through PlayEndStatistics. The play counts as a real play only when playedTime is above
        // 0; for example, 4500 ms gives true, while a stop before any playback gives false.
        if (mBaseUri != null) {
            FReport.PlayEndBuilder builder;
            // 封装此次播放结束事件的数据
            builder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("banner_play_end");
            builder.setPlayId(mPlayId)
                    .setMediaId(((OnlineUri) mBaseUri).getMediaId())
                    .setTitle(null)
                    .setCategory(((OnlineUri) mBaseUri).getVideoCategory())
                    .setVideoType("-1")
                    .setPlayCp(mPlayCp)
                    .setPluginName(mPluginName)
                    .setPluginVer(mPluginVer).setDetailId("loop");

            // default 0
            builder.setIsPlayAd(false).setAdPlayedTime(0).setAdDuration(0).setAdLoadTime(0)
                    .setIsRealPlayVideo(playedTime > 0).setVideoDuration(videoDuration).setVideoEndPosition(videoPlayedTime)
                    .setVideoLoadTime(mVideoBufferTime).setError(errors)
                    .setModuleType(PlayReport.ModuleType.BANNER.name())
                    .setExt(((OnlineUri) mBaseUri).getVideoTag());

            new FReport.PlayEndStatistics(Integer.parseInt("-1"), builder.getDetailId(), builder).endAndReport("normal");
            builder.reset();
        }
        // Clearing the status means a second stop of the same play sends no duplicate end report.
        mPlayId = null;
        mLastReportStatus = "online_play";
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Exceptions thrown by ViewPager's update pass are logged rather than allowed to crash the
        // page.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    /**
     * One banner page. It shows the card's images and title, creates its player only when playback
     * starts, and releases it on stop. isPlay, isStop and isSurfaceDestroyed decide whether
     * playVideo and stopVideo act.
     */
    public class BannerItemView extends UIBase {

        private UITinyImage uiTinyImageTop;
        private UITinyImage uiTinyImageBottom;
        /**
         * List index given by instantiateItem, compared with mCurrentIndex and reported to the
         * listener.
         */
        private int currentItemIndex;
        private TinyCardEntity tinyCardEntity;
        private ViewGroup vPlayerContainer;
        private UICarouselVideoPlayer vVideoPlayer;
        private Statistics mStatistics;
        private Animator animatorHide;
        private UIImageView mMask;
        private UIImageView mRoundMask;
        private TextView mBottomLeftTitle;
        private BannerVideoPlayListener playListener;
        private long startPlayTime;
        /**
         * True from the animation start that launches playback until stopVideo.
         */
        private boolean isPlay = false;
        /**
         * Starts true, so a stopVideo call before any playback does nothing.
         */
        private boolean isStop = true;
        /**
         * Set by the player when its surface goes away; it lets playVideo run again even while
         * isPlay is still true.
         */
        private boolean isSurfaceDestroyed = false;

        public BannerItemView(Context context) {
            super(context);
        }

        public BannerItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void initFindViews() {
            // Chooses the full round layout, the full layout or the default one from the adapter
            // flags.
            if (mIsItemFull) {
                if (mIsRoundItem) {
                    inflateView(R.layout.layout_auto_scroll_banner_full_and_round_item);
                } else {
                    inflateView(R.layout.layout_auto_scroll_banner_full_item);
                }
            } else {
                inflateView(R.layout.layout_auto_scroll_banner_item);
            }

            uiTinyImageTop = (UITinyImage) findViewById(R.id.ui_tiny_image_top);
            // Stretches the image to fill the view, ignoring its aspect ratio.
            uiTinyImageTop.getvImg().setScaleType(ImageView.ScaleType.FIT_XY);
            // 不显示阴影,设置底部标题大小 和距离
            uiTinyImageTop.setBottomLeftTextSizeSp(15);
            uiTinyImageTop.setBottomLeftMargin(DeviceUtils.dip2px(12), DeviceUtils.dip2px(3.7f));

            uiTinyImageBottom = (UITinyImage) findViewById(R.id.ui_tiny_image_bottom);
            uiTinyImageBottom.getvImg().setScaleType(ImageView.ScaleType.FIT_XY);

            mMask = (UIImageView) findViewById(R.id.bottom_mask);
            mRoundMask = (UIImageView) findViewById(R.id.bottom_mask_round);
            mBottomLeftTitle = (TextView) findViewById(R.id.bottom_left_title);
            FontUtils.setTypeface(mBottomLeftTitle, FontUtils.MIPRO_MEDIUM);
            vPlayerContainer = (ViewGroup) findViewById(R.id.v_player_container);

            // Both images get the same 8dp corner radius, matching the 8dp clipping later applied
            // to the player.
            if (mIsRoundItem) {
                //使用圆角的多边形部件
                uiTinyImageBottom.vImg.setType(4);
                uiTinyImageBottom.vImg.setRoundNotInvalidate(DeviceUtils.dip2px(8));
                uiTinyImageBottom.mRound = DeviceUtils.dip2px(8);

                uiTinyImageTop.vImg.setType(4);
                uiTinyImageTop.vImg.setRoundNotInvalidate(DeviceUtils.dip2px(8));
                uiTinyImageTop.mRound = DeviceUtils.dip2px(8);
            }
        }

        /**
         * Both images are refreshed from the same card. The bottom-left title is shown again
         * whenever playback stops or the surface is lost.
         */
        public void setData(TinyCardEntity tinyCardEntity, int index) {
            currentItemIndex = index;
            this.tinyCardEntity = tinyCardEntity;
            uiTinyImageTop.onUIRefresh("ACTION_SET_IMAGE_RESET_ROUND", 0, tinyCardEntity);
            uiTinyImageBottom.onUIRefresh("ACTION_SET_IMAGE_RESET_ROUND", 0, tinyCardEntity);
            mBottomLeftTitle.setText(tinyCardEntity.getTitle());

            // A mask appears only when the preference is on and the title is non-empty, using the
            // round variant for round items.
            if (FrameworkPreference.getInstance().isBannerMaskOpen() && !TextUtils.isEmpty(tinyCardEntity.getTitle())) {
                if (mIsRoundItem) {
                    mRoundMask.setVisibility(VISIBLE);
                    mMask.setVisibility(GONE);
                } else {
                    mRoundMask.setVisibility(GONE);
                    mMask.setVisibility(VISIBLE);
                }
            } else {
                mMask.setVisibility(GONE);
                mRoundMask.setVisibility(GONE);
            }
        }

        public TinyCardEntity getTinyCardEntity() {
            return tinyCardEntity;
        }

        /**
         * The early return avoids restarting a page that is already playing. Otherwise the title
         * is hidden and the top image fades out over 800 ms, and the real start happens in the
         * animation's start callback.
         */
        public void playVideo(BannerVideoPlayListener playListener) {
            if (isPlay && !isSurfaceDestroyed && isUIShow) {
                return;
            }

            LogUtils.d(TAG, "视频开始播放:" + mCurrentIndex);
            mBottomLeftTitle.setVisibility(GONE);
            uiTinyImageTop.setVisibility(VISIBLE);
            this.playListener = playListener;
            AnimUtils.animHide(mContext.getApplicationContext(), uiTinyImageTop, 800, null, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The player is created lazily. initVideoPlayer creates nothing for cards
                    // without a "banner_video" extra.
                    if (vVideoPlayer == null) {
                        initVideoPlayer();
                    }
                    // The UI may have been hidden after the animation was requested, so the page
                    // stops instead of playing.
                    if (!isUIShow) {
                        stopVideo();
                        return;
                    }
                    // No player means no video, so the listener is told at once that this index is
                    // finished, letting the caller move on.
                    if (vVideoPlayer == null) {
                        if (playListener != null) {
                            playListener.finished(currentItemIndex);
                        }
                        stopVideo();
                        return;
                    }

                    // Used by notifyPlayFinished for the minimum display time and by stopVideo for
                    // the played duration.
                    startPlayTime = System.currentTimeMillis();
                    isPlay = true;
                    isStop = false;
                    vVideoPlayer.setVisibility(VISIBLE);
                    vVideoPlayer.play();
                    reportEventStatisticsForPlayStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Keeps the top image visible if playback never started; otherwise it is
                    // hidden so the player shows through.
                    if (vVideoPlayer == null || !isPlay) {
                        uiTinyImageTop.setVisibility(VISIBLE);
                    } else {
                        uiTinyImageTop.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * Builds the play info from the first video entry, wraps it in an OnlineUri kept as
         * mBaseUri for reporting, and creates a new play id. A new end-report builder is stored
         * globally, and the player is added to fill the container, staying invisible until play.
         */
        private void initVideoPlayer() {
            PlayerAdItemEntity item = (PlayerAdItemEntity) tinyCardEntity.getExtra("banner_video");
            if (item == null) {
                return;
            }
            ServerPlayInfo serverPlayInfo = new ServerPlayInfo();
            serverPlayInfo.id = item.getId();
            serverPlayInfo.vid = item.getId();
            serverPlayInfo.h5_url = item.getVideo_url();
            // When the entry has no cp, the lowercase banner module name is used.
            serverPlayInfo.cp = TextUtils.isEmpty(item.getCp()) ? PlayReport.ModuleType.BANNER.name().toLowerCase() : item.getCp();
            BaseUri uri = new OnlineUri(serverPlayInfo, -1, "", -1, -1, null);
            mBaseUri = uri;
            mPlayCp = ((OnlineUri) mBaseUri).getSource();
            mPluginId = ((OnlineUri) mBaseUri).getPluginId();

            mPlayId = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext()))
                    + System.currentTimeMillis();

            FReport.PlayEndBuilder builder = new FReport.PlayEndBuilder();
            builder.setPlayId(mPlayId);
            // The key must match the lookup in reportEventStatisticsForOnlinePlay, which casts the
            // stored value back to a builder.
            GlobalValueUtil.setValue("banner_play_end", builder);

            mStatistics = new Statistics(mContext.getApplicationContext(), uri, REF_NAME_BANNER_VIDEO);
            isSurfaceDestroyed = false;
            vVideoPlayer = new UICarouselVideoPlayer(mContext);
            if (mIsRoundItem) {
                // Clips the video surface to the same 8dp rounded outline as the images.
                vVideoPlayer.setOutlineProvider(new MyViewOuntLineProvider((int) getResources().getDimension(R.dimen.dp_8)));
                vVideoPlayer.setClipToOutline(true);
            }
            vPlayerContainer.addView(vVideoPlayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            vVideoPlayer.setAdInfo(item, 2);
            vVideoPlayer.setIsCachePlayProgress(false);
            vVideoPlayer.setCloseEnable(false);
            vVideoPlayer.setIsAd(false);
            vVideoPlayer.setSoundEnable(item.isSoundEnable());

            vVideoPlayer.setOnStateChangedListener(new UICarouselVideoPlayer.OnStateChangedListener() {
                @Override
                public void onBufferStart() {
                    LogUtils.i(TAG, "onBufferStart");
                    // For example, buffering that starts at 1000 ms and ends at 1600 ms records
                    // 600 ms. If no start time was recorded, 0 is stored.
                    if (mIsFirstFrame) {
                        mStartBufferTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onBufferEnd() {
                    LogUtils.i(TAG, "onBufferEnd");
                    if (mIsFirstFrame) {
                        mVideoBufferTime = mStartBufferTime > 0 ? System.currentTimeMillis() - mStartBufferTime : 0;
                    }

                    mIsFirstFrame = false;
                }

                @Override
                public void onClose(int... errors) {
                    // Close events are ignored unless playing. Otherwise the title returns, the
                    // finish notice is scheduled and the page stops, forwarding the errors to the
                    // end report.
                    if (!isPlay) {
                        return;
                    }
                    mBottomLeftTitle.setVisibility(VISIBLE);
                    LogUtils.d(TAG, "onClose:" + currentItemIndex);
                    notifyPlayFinished();
                    stopVideo(errors);
                }

                @Override
                public void onSurfaceDestroyed() {
                    LogUtils.d(TAG, "onSurfaceDestroyed:" + currentItemIndex);
                    mBottomLeftTitle.setVisibility(VISIBLE);
                    isSurfaceDestroyed = true;
                    if (vVideoPlayer != null) {
                        vVideoPlayer.setVisibility(INVISIBLE);
                    }
                }
            });
            vVideoPlayer.setVisibility(INVISIBLE);
        }

        /**
         * Each video keeps the banner for at least 5 seconds. For example, a close after 2000 ms
         * posts the finish 3000 ms later, while a close after 6000 ms notifies at once.
         */
        private void notifyPlayFinished() {
            long intervalTime = System.currentTimeMillis() - startPlayTime;
            intervalTime = intervalTime < 0 ? 0 : intervalTime;
            LogUtils.d(TAG, "notifyPlayFinished:" + currentItemIndex + "; intervalTime:" + intervalTime);
            if (intervalTime > 5000) {
                playFinished();
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFinished();
                    }
                }, 5000 - intervalTime);
            }
        }

        /**
         * The listener is cleared after one notice, so each playVideo call yields at most one
         * finish callback.
         */
        private void playFinished() {
            if (playListener != null) {
                playListener.finished(currentItemIndex);
            }
            playListener = null;
        }

        /**
         * Repeat calls do nothing because isStop is checked first. It sends the viewing statistics
         * once, cancels any hide animator and shows the top image again. It sends the end report
         * only if the last report was a start, then releases and removes the player so the next
         * playVideo builds a new one.
         */
        public void stopVideo(int... errors) {
            if (isStop) {
                return;
            }
            LogUtils.d(TAG, "停止视频播放" + mCurrentIndex);
            isPlay = false;
            isStop = true;
            if (null != mStatistics) {
                mStatistics.sendStatistics();
                mStatistics = null;
            }

            if (null != animatorHide) {
                animatorHide.removeAllListeners();
                animatorHide.cancel();
                animatorHide = null;
            }
            uiTinyImageTop.setVisibility(VISIBLE);
            if (vVideoPlayer != null) {

                if (startPlayTime > 0) {
                    // For example, a start at 10000 ms and a stop at 14500 ms give 4500 ms played.
                    mPlayedTime = System.currentTimeMillis() - startPlayTime;
                }

                if (mPlayedTime < 0) {
                    mPlayedTime = 0;
                }

                int videoPlayedTime = vVideoPlayer != null ? vVideoPlayer.getCurrentPosition() : 0;
                int videoDuration = vVideoPlayer != null ? vVideoPlayer.getDuration() : 0;

                if ("play_start".equals(mLastReportStatus)) {
                    reportEventStatisticsForOnlinePlay(videoPlayedTime, videoDuration, (int) mPlayedTime, errors);
                }
                vVideoPlayer.release();
                vPlayerContainer.removeView(vVideoPlayer);
                vVideoPlayer = null;
            }
        }
    }

    /**
     * Receives the list index of the page whose video ended or could not start.
     */
    public interface BannerVideoPlayListener {
        void finished(int index);
    }

    /**
     * POSITION_NONE makes ViewPager drop and rebuild every page after notifyDataSetChanged, so new
     * data and flags reach fresh BannerItemViews.
     */
    @Override
    public int getItemPosition(Object object) {
        //  强制adapter每次都刷新页面并回收之前的页面
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return "";
    }
}
