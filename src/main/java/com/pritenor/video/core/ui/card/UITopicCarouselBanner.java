/*
 * Shows a feed row as a paged card carousel, with a separate background image and title taken from
 * the last two cards when the row has more than three, and optionally a full-size video ad laid
 * over everything. onUIRefresh takes the row, pulls a leading "video_emc" card out as the ad,
 * builds the pager adapter from the remaining cards, and creates the ad player only on a free
 * network or when the video is already cached. onUIShow either plays the ad (waiting for any
 * showing splash to dismiss) or starts auto-scroll; closing the ad starts auto-scroll too.
 * Auto-scroll advances one page per posted ScrollRunnable, or lets the adapter play a card's video
 * and advance when it finishes. onUIHide and onUIDetached stop scrolling and release the ad. Pager
 * positions are reduced modulo the card count, so the pager can start near 1000 and be swiped both
 * ways.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文轮播条
 */
public class UITopicCarouselBanner extends UIRecyclerBase implements IUIShowOrHideListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Milliseconds that a card without video stays before the pager moves to the next page.
     */
    public static final long DELAY_TIME = 5000;
    private UIBannerAdapter mBannerAdapter;          //适配器
    /**
     * True while an advance or a card video is scheduled; ScrollRunnable only moves the pager
     * while this is set, so clearing it also cancels a run already posted.
     */
    private boolean mOnAutoScroll = false;
    private WeakHandler mHandler = new WeakHandler();
    /**
     * Set when the carousel itself starts (not when the ad plays); page selections are only logged
     * and rescheduled while it is true.
     */
    private boolean mIsShowing;
    /**
     * The row's own list, compared by reference so that rebinding the same list does not rebuild
     * the adapter or reset the page.
     */
    private List<TinyCardEntity> mTinyCardEntityList;
    /**
     * Copy of the row's cards that the pager shows, minus the last two when there are more than
     * three; indices in logItem and startAutoScroll refer to this list.
     */
    private List<TinyCardEntity> mTempCardList;

    //头部背景图和标题单独处理
    private TinyCardEntity mBigImgaData;
    private TinyCardEntity mTitleData;
    private ImageView vImageBig;  //头部背景图
    private UIBannerViewPager vViewPager;
    private TextView vTitle;      //头部标题

    private static final int VIEW_PAGE_LIMIT = 2;
    /**
     * Number of cards in mTempCardList; every pager position is reduced modulo this value.
     */
    private int mViewCount = 0;

    public UITopicCarouselBanner(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_topic_carousel_banner, style);
    }

    @Override
    public void initFindViews() {
        vImageBig = (ImageView) findViewById(R.id.big_img_bg);
        vViewPager = (UIBannerViewPager) findViewById(R.id.video_viewpager);
        vTitle = (TextView) findViewById(R.id.title_txt);
        // Only the background image and title are clickable here; pager pages are handled by the
        // adapter.
        vImageBig.setOnClickListener(this);
        vTitle.setOnClickListener(this);
    }

    private FeedRowEntity mFeedRowEntity;

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            mFeedRowEntity = (FeedRowEntity) object;

            // A recycled card may still hold the player from its previous row, which would
            // otherwise stay attached over the new content.
            if (vAdVideoPlayer != null) {
                vAdVideoPlayer.release();
                ((ViewGroup) vView).removeView(vAdVideoPlayer);
                vAdVideoPlayer = null;
            }
            // Must run before setCarouselData, because it removes the ad card from the row's list
            // so that card never becomes a pager page.
            PlayerAdItemEntity videoAd = filterVideoAdData(mFeedRowEntity);
            setCarouselData(mFeedRowEntity);
            if (videoAd != null) {
                // 检查是否有缓存
                String cachePath = LocalAdCache.getInstance(mContext).getCachePath(videoAd.getVideo_url());
                // Counts as cached only when a cache path is returned and the file exists on disk.
                boolean hadCachedVideo = !TxtUtils.isEmpty(cachePath) && new File(cachePath).exists();

                // Without a free network or a cached file no player is created, so onUIShow starts
                // the carousel directly instead.
                if (NetworkUtils.isFreeNetworkConnected(mContext) || hadCachedVideo) {
                    initVideoPlayer(videoAd);
                }
            }
        }
    }

    private static final String FEEDROW_EXTRA_KEY_VIDEO = "FEEDROW_EXTRA_KEY_VIDEO";

    /**
     * Returns the row's video ad, parsing it at most once per row. If the first card has type
     * "video_emc" it is removed from the list and its extra data is parsed as a JSON array of
     * PlayerAdItemEntity; the first element is stored in the row's extras, so a later bind of the
     * same row reuses it even though the card is gone. Returns null when there is no such card, or
     * when the card is removed but its array is empty.
     */
    private PlayerAdItemEntity filterVideoAdData(FeedRowEntity feedRowEntity) {
        //视频广告解析后放在extra中，已设置过则直接使用
        List<TinyCardEntity> data = feedRowEntity.getList();
        PlayerAdItemEntity entity = (PlayerAdItemEntity) feedRowEntity.getExtra(FEEDROW_EXTRA_KEY_VIDEO);
        if (entity == null) {
            TinyCardEntity it = data != null && data.size() > 0 ? data.get(0) : null;
            if (it != null && "video_emc".equals(it.getType())) {
                feedRowEntity.getList().remove(it);
                Type clazz = new TypeToken<ArrayList<PlayerAdItemEntity>>() {
                }.getType();
                List<PlayerAdItemEntity> list = GlobalGson.get().fromJson(it.getExtraData(), clazz);
                PlayerAdItemEntity playerAdItemEntity = list != null && list.size() > 0 ? list.get(0) : null;
                if (playerAdItemEntity != null){
                    entity = playerAdItemEntity;
                    feedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, entity);
                }
            }
        }
        return entity;
    }

    private UICarouselVideoPlayer vAdVideoPlayer;

    /**
     * The player is added over the whole card view with match-parent size, so it covers the image,
     * title and pager until it closes.
     */
    private void initVideoPlayer(PlayerAdItemEntity bean) {
        vAdVideoPlayer = new UICarouselVideoPlayer(mContext);
        ((ViewGroup) vView).addView(vAdVideoPlayer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        vAdVideoPlayer.setAdInfo(bean, 1);
        vAdVideoPlayer.setOnStateChangedListener(new UICarouselVideoPlayer.OnStateChangedListener() {
            @Override
            public void onClose(int... args) {
                // Closing removes the player and clears the row's stored ad; since the ad card was
                // already removed, a later bind of this row shows only the carousel. The carousel
                // is then started as if it had just been shown.
                vAdVideoPlayer.release();
                ((ViewGroup) vView).removeView(vAdVideoPlayer);
                if (mFeedRowEntity != null) {
                    mFeedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, null);
                }
                vAdVideoPlayer = null;
                notifyCarouselStartScroll();
            }

            @Override
            public void onBufferStart() {
            }

            @Override
            public void onBufferEnd() {
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });
    }

    /**
     * 设置头部轮播数据
     *
     * @param feedRowEntity
     */
    private void setCarouselData(FeedRowEntity feedRowEntity) {
        // Rebuilds only for a non-empty row whose list differs by reference from the bound one;
        // rebinding the same list keeps the adapter and the current page.
        if (feedRowEntity.size() > 0 && mTinyCardEntityList != feedRowEntity.getList()) {
            mTinyCardEntityList = feedRowEntity.getList();
            mTempCardList = new ArrayList<>();
            mTempCardList.addAll(mTinyCardEntityList);

            mViewCount = mTempCardList != null ? mTempCardList.size() : 0;

            // Example: with 6 cards, card 5 becomes the background, card 4 the title, and the
            // pager shows cards 0 to 3 with mViewCount 4. With three or fewer cards all of them go
            // to the pager and the background and title keep what they showed before.
            if (mViewCount > 3) {
                mBigImgaData = mTempCardList.get(mViewCount - 1);
                if (mBigImgaData != null) {
                    Glide.with(mContext).load(mBigImgaData.getImageUrl()).into(vImageBig);
                }

                mTitleData = mTempCardList.get(mViewCount - 2);
                if (mTitleData != null) {
                    vTitle.setText(mTitleData.getTitle());
                }
                mTempCardList.remove(mTempCardList.size() - 1);          //最后两个数据单独处理
                mTempCardList.remove(mTempCardList.size() - 1);
                mViewCount = mTempCardList.size();
            }
            mBannerAdapter = new UIBannerAdapter(mContext);
            mBannerAdapter.setData(mTempCardList);
            mBannerAdapter.setPlayListener(new UIBannerAdapter.BannerVideoPlayListener() {
                @Override
                public void finished(int position) {
                    // A card video finishing advances the pager only if that card is the one now
                    // on screen, checked by reducing the current position modulo mViewCount.
                    if (position == getCurrentItem() % mViewCount) {
                        mHandler.post(mScrollPageRunnable);
                    }
                }
            });

            vViewPager.setAdapter(mBannerAdapter);
            vViewPager.setOffscreenPageLimit(VIEW_PAGE_LIMIT);

            //设置page间间距
            vViewPager.setPageMargin((int) mContext.getResources().getDimension(R.dimen.dp_7));
            vViewPager.setOnPageChangeListener(this);
            if (mViewCount > 1) {
                // Starts on a multiple of mViewCount near 1000 so the first page is card 0 and
                // there is room to swipe backwards; e.g. with 3 cards, 1000 - 1000 % 3 = 999, and
                // 999 % 3 = 0. With zero or one card the pager starts at 0.
                int item = 1000 - 1000 % mViewCount;
                vViewPager.setCurrentItem(item, false);
            } else {
                vViewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * 自动轮播
     */
    public void startAutoScroll() {
        // Nothing is bound yet or the pager is empty, so there is no card to schedule.
        if (mViewCount < 1) {
            return;
        }
        // Clears any pending advance but leaves a card video alone, so each call (every page
        // selection, every drag end) restarts the timer from zero.
        stopAutoScroll(false);
        if (!mOnAutoScroll) {
            int index = getCurrentItem() % mViewCount;
            TinyCardEntity currentData = mTempCardList.get(index);
            mBannerAdapter.setCurrentIndex(index);
            mOnAutoScroll = true;
            // A card with a "banner_video" extra gets no timer; the adapter starts its video after
            // 200 ms and its finished callback posts the advance instead.
            if (currentData.getExtra("banner_video") == null) { //有video时不设置定时
                mHandler.postDelayed(mScrollPageRunnable, DELAY_TIME);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延迟后开始播放
                        mBannerAdapter.onUIShow();
                    }
                }, 200);
            }
        }
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        stopAutoScroll(true);
    }

    /**
     * With isStopAd false only the scheduled advance is cleared and a playing card video keeps
     * going; true also stops the adapter's playback.
     */
    public void stopAutoScroll(boolean isStopAd) {

        if (isStopAd && mBannerAdapter != null) {
            mBannerAdapter.stopAutoPlay();
        }
        mOnAutoScroll = false;
        mHandler.removeCallbacks(mScrollPageRunnable);
    }

    /**
     * Plays the ad once the splash that was showing when this card appeared is dismissed.
     */
    private SplashFetcher.OnSplashDismissListener mOnSplashDismissListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            if (vAdVideoPlayer != null) {
                vAdVideoPlayer.play();
            }
        }

        @Override
        public void onClick() {

        }
    };

    @Override
    public void onUIShow() {
        // While an ad player exists the carousel is not started here; it starts from the ad's
        // onClose.
        if (vAdVideoPlayer != null) {
            if (!SplashFetcher.isShowing()) {
                vAdVideoPlayer.play();
            } else {
                SplashFetcher.addOnSplashDismissListener(mOnSplashDismissListener);
            }
        } else {
            notifyCarouselStartScroll();
        }
    }

    /**
     * Marks the carousel as showing, logs a show event for the card now on screen, then schedules
     * auto-scroll.
     */
    private void notifyCarouselStartScroll() {
        mIsShowing = true;
        if (mViewCount > 0) {
            logItem(getCurrentItem() % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        }
        startAutoScroll();
    }

    @Override
    public void onUIHide() {
        // Also drops the splash listener so that a later splash dismissal does not start the ad
        // while this card is hidden.
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        if (mBannerAdapter != null) {
            mBannerAdapter.onUIHide();
        }
        stopAutoScroll();
        mIsShowing = false;
    }

    public int getCurrentItem() {
        return vViewPager.getCurrentItem();
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page ends the drag, so the IDLE state that follows does not call
        // startAutoScroll a second time.
        isUserDragging = false;
        if (!mIsShowing) {
            return;     //不在显示时不处理
        }
        // Each selected page logs its own show event and restarts the timer for that page.
        logItem(position % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        startAutoScroll();
    }

    private boolean isUserDragging = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging pauses the timer but not a card video; if the drag settles without selecting a
        // new page, scrolling restarts on IDLE.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
            stopAutoScroll(false);
        } else {
            if (mIsShowing && isUserDragging && state == ViewPager.SCROLL_STATE_IDLE) {
                isUserDragging = false;
                startAutoScroll();
            }
        }
    }

    /**
     * The position must already be reduced modulo mViewCount, as it indexes mTempCardList
     * directly; the card is reported as 100 percent shown.
     */
    private void logItem(int postion, StatisticsUtils.STATISTICS_ACTION action) {
        if (mViewCount < 1) {
            return;
        }
        TinyCardEntity item = mTempCardList.get(postion);
        if (item != null) {
            item.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(action, item, item.getTargetAddition());
        }
    }

    private ScrollRunnable mScrollPageRunnable = new ScrollRunnable(this);

    /**
     * Holds the banner weakly so a posted run does not keep a discarded card alive. Each run moves
     * the pager one page forward; the resulting onPageSelected calls startAutoScroll, which posts
     * it again and keeps the cycle going.
     */
    public static class ScrollRunnable implements Runnable {
        WeakReference<UITopicCarouselBanner> mWefBanner;

        public ScrollRunnable(UITopicCarouselBanner home) {
            mWefBanner = new WeakReference<>(home);
        }

        @Override
        public void run() {
            UITopicCarouselBanner banner = mWefBanner.get();
            if (banner == null) {
                return;
            }
            //移除重复的回调
            banner.mHandler.removeCallbacks(this);
            //需要判断状态
            if (banner.mOnAutoScroll) {
                if (null != banner.vViewPager) {
                    int currentItem = banner.vViewPager.getCurrentItem();
                    currentItem++;
                    banner.vViewPager.setCurrentItem(currentItem);
                } else
                {
                    banner.stopAutoScroll();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both targets open the card's link, and do nothing until setCarouselData has assigned
        // that card (rows with more than three cards).
        if (id == R.id.big_img_bg) {
            if (mBigImgaData != null) {
                CUtils.getInstance().openLink(mContext, mBigImgaData.getTarget(), mBigImgaData.getTargetAddition(), null, null, 0);
            }
        } else if (id == R.id.title_txt) {
            if (mTitleData != null) {
                CUtils.getInstance().openLink(mContext, mTitleData.getTarget(), mTitleData.getTargetAddition(), null, null, 0);
            }
        }
    }

    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIDetached() {
        // Same teardown as onUIHide, except the adapter is not told to hide.
        if (vAdVideoPlayer != null) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        stopAutoScroll();
    }

}
