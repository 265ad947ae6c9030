/*
 * Shows a feed row as an endlessly paging banner, optionally covered by a full-size video ad taken
 * from the row's first card. onUIRefresh binds a FeedRowEntity: it pulls out the ad card, builds
 * the pager adapter and adds the ad player when the network or a cached file allows it. onUIShow
 * either plays the ad, waiting for the splash screen to close if needed, or starts the carousel;
 * closing the ad starts the carousel too. While auto scroll is on, ScrollRunnable, posted on
 * mHandler, moves one page forward; page selection, the end of a drag and a finished card video
 * restart that timer, while hide and detach cancel it. Pager positions map to cards by taking them
 * modulo the card count.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.CarouselStyle;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.PointPageIndicator;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UIAutoScrollBannerV3 extends UICoreRecyclerBase implements IUIShowOrHideListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "UIAutoScrollBannerV3";
    private UIBannerViewPager vViewPager;
    private PointPageIndicator mUiPointIndicator;
    private UIBannerAdapter mBannerAdapter;
    /**
     * Static and public, so a row with a positive rotation time changes the delay for every
     * instance, and later rows without one keep the last value; used as milliseconds by
     * postDelayed.
     */
    public static long DELAY_TIME = 5000;
    private List<TinyCardEntity> mTinyCardEntityList;
    /**
     * True while a page advance is scheduled or the current card's video is expected to finish;
     * ScrollRunnable only advances when it is set.
     */
    private boolean mOnAutoScroll = false;
    /**
     * Card count, used as the modulus that turns pager positions into list indexes, so it must be
     * checked for zero before any modulo.
     */
    private int mViewCount;
    /**
     * Set by notifyCarouselStartScroll and cleared by onUIHide; page logging and restarting the
     * timer only happen while it is true.
     */
    private boolean mIsShowing;
    private boolean mDetached;
    private static final int VIEW_PAGE_LIMIT = 2;
    private WeakHandler mHandler = new WeakHandler();
    private static final String FEEDROW_EXTRA_KEY_VIDEO = "FEEDROW_EXTRA_KEY_VIDEO";
    private UICarouselVideoPlayer vAdVideoPlayer;
    /**
     * Plays the ad video that onUIShow deferred because the splash screen was still showing.
     */
    private SplashFetcher.OnSplashDismissListener mOnSplashDismissListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onClick() {

        }

        @Override
        public void onDismiss() {
            if (null != vAdVideoPlayer) {
                vAdVideoPlayer.play();
            }
        }
    };
    private FeedRowEntity mFeedRowEntity;
    private boolean isUserDragging;
    /**
     * One shared instance, so removeCallbacks can cancel whatever is pending; it holds the banner
     * only weakly.
     */
    private ScrollRunnable mScrollPageRunnable = new ScrollRunnable(this);

    public UIAutoScrollBannerV3(Context context, ViewGroup parentView, int defaultLayout) {
        super(context, parentView, R.layout.ui_card_autoscroll_banner_v3, defaultLayout);
        this.mViewCount = 0;
    }

    @Override
    public void initFindViews() {
        vViewPager = (UIBannerViewPager) findViewById(R.id.ui_banner_viewpager);
        mUiPointIndicator = (PointPageIndicator) findViewById(R.id.ui_point_indicator);
    }

    @Override
    public void initViewsValue() {
        // Default height is one third of the screen width, e.g. 1080 px wide gives 360 px;
        // setStyle may replace it with a style ratio.
        ViewGroup.LayoutParams vpLayoutParams = vViewPager.getLayoutParams();
        vpLayoutParams.width = DeviceUtils.getInstance().getScreenWidthPixels();
        vpLayoutParams.height = vpLayoutParams.width / 3;
        vViewPager.setLayoutParams(vpLayoutParams);
        mUiPointIndicator.showOnRightBottom();
    }

    @Override
    public void onUIRefresh(String from, int type, Object value) {
        if(value instanceof FeedRowEntity) {
            boolean hasCache = false;
            setDefaultMargin(0, 0);
            super.onUIRefresh(from, type, value);
            mFeedRowEntity = (FeedRowEntity) value;
            // An empty row returns here, leaving any earlier adapter and ad player in place.
            if(mFeedRowEntity.size() <= 0) {
                return;
            }
            if(null != mFeedRowEntity.getColorConfig() && mFeedRowEntity.getColorConfig().getRotationTime() > 0) {
                DELAY_TIME = mFeedRowEntity.getColorConfig().getRotationTime();
            }
            // Each refresh releases and removes the previous player, so at most one ad player is
            // added to the card view.
            if(null != vAdVideoPlayer) {
                vAdVideoPlayer.release();
                ((ViewGroup)vView).removeView(vAdVideoPlayer);
                vAdVideoPlayer = null;
            }
            // Must run before setCarouselData, because it removes the ad card from the row's list
            // so it never becomes a banner page.
            PlayerAdItemEntity adItemEntity = filterVideoAdData(mFeedRowEntity);
            setCarouselData(mFeedRowEntity);
            if(adItemEntity != null) {
                String cachePath = LocalAdCache.getInstance(mContext).getCachePath(adItemEntity.getVideo_url());
                if(!TxtUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
                    hasCache = true;
                }

                // The player is only created when NetworkUtils reports a free network or the video
                // file already exists in the local ad cache.
                if(NetworkUtils.isFreeNetworkConnected(mContext) || hasCache) {
                    initVideoPlayer(adItemEntity);
                }
            }
        }
    }
    /**
     * Closing the ad clears the row's stored ad; a later refresh then re-checks the first card,
     * which is no longer the removed ad card, so the ad is not rebuilt unless that card also has
     * type video_emc. The carousel starts only here when an ad was shown.
     */
    private UICarouselVideoPlayer.OnStateChangedListener mOnStateChangedListener = new UICarouselVideoPlayer.OnStateChangedListener() {
        @Override
        public void onClose(int... result) {
            vAdVideoPlayer.release();
            ((ViewGroup)vView).removeView(vAdVideoPlayer);
            if(null != mFeedRowEntity) {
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
    };
    /**
     * Adds the player over the banner at full size, so it hides the pager until it is closed.
     */
    private void initVideoPlayer(PlayerAdItemEntity adItemEntity) {
        vAdVideoPlayer = new UICarouselVideoPlayer(mContext);
        ((ViewGroup)vView).addView(vAdVideoPlayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vAdVideoPlayer.setAdInfo(adItemEntity, 1);
        vAdVideoPlayer.setOnStateChangedListener(mOnStateChangedListener);
    }

    /**
     * Returns the ad already stored in the row's extras; otherwise it checks only the first card
     * and, if its type is video_emc, removes it, parses its extra data as JSON into a list of
     * PlayerAdItemEntity and keeps the first one. If parsing yields nothing, the card is still
     * removed and null is returned.
     */
    private PlayerAdItemEntity filterVideoAdData(FeedRowEntity feedRowEntity) {
        List<TinyCardEntity> list = feedRowEntity.getList();
        PlayerAdItemEntity adImageEntity = (PlayerAdItemEntity) feedRowEntity.getExtra(FEEDROW_EXTRA_KEY_VIDEO);
        TinyCardEntity adTinyCardEntity = null;
        if(adImageEntity == null) {
            if(list != null && list.size() > 0) {
                adTinyCardEntity = list.get(0);
            }

            if(adTinyCardEntity != null && "video_emc".equals(adTinyCardEntity.getType())) {
                feedRowEntity.getList().remove(adTinyCardEntity);

                Type type = new TypeToken<ArrayList<PlayerAdItemEntity>>(){}.getType();
                List<PlayerAdItemEntity> itemEntities = GlobalGson.get().fromJson(adTinyCardEntity.getExtraData(), type);
                if(itemEntities != null && itemEntities.size() > 0) {
                    adImageEntity = itemEntities.get(0);
                }

                if(adImageEntity != null) {
                    feedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, adImageEntity);
                }
            }
        }
        return adImageEntity;
    }

    private void setCarouselData(FeedRowEntity feedRowEntity) {
        // The reference check skips rebuilding when the same list is bound again, keeping the
        // adapter and current page.
        if(feedRowEntity.size() <= 0 || mTinyCardEntityList == feedRowEntity.getList()) {
            return;
        }
        mTinyCardEntityList = feedRowEntity.getList();
        mViewCount = (mTinyCardEntityList != null ? mTinyCardEntityList.size() : 0);

        mBannerAdapter = new UIBannerAdapter(mContext);
        mBannerAdapter.setItemFull();
        setStyle(mBannerAdapter, feedRowEntity);
        mBannerAdapter.setData(mTinyCardEntityList);
        mBannerAdapter.setPlayListener(new UIBannerAdapter.BannerVideoPlayListener() {
            @Override
            public void finished(int pos) {
                // Only a video on the visible card advances the banner, and it does so at once
                // rather than after DELAY_TIME.
                if(pos == (getCurrentItem() % mViewCount)) {
                    mHandler.post(mScrollPageRunnable);
                }
            }
        });
        vViewPager.setAdapter(mBannerAdapter);

        vViewPager.setOffscreenPageLimit(VIEW_PAGE_LIMIT);
        vViewPager.setOnPageChangeListener(this);
        // Starts on a large page aligned to the card count so that position modulo count is 0 and
        // the user can swipe either way; e.g. 3 cards gives 1000 - 1 = 999, and 999 % 3 = 0. The
        // jump is skipped while hidden or detached.
        if(mViewCount > 1) {
            int limit = 1000;
            int item = limit - limit % mViewCount;
            if(mIsShowing && !mDetached) {
                vViewPager.setCurrentItem(item, false);
            }
            mUiPointIndicator.setVisibility(View.VISIBLE);
            mUiPointIndicator.setCount(mViewCount);
        } else {
            // A single card stays on page 0 with no indicator.
            vViewPager.setCurrentItem(0, false);
            mUiPointIndicator.setVisibility(View.GONE);
        }

        DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_PRE_CHANGE_NAVIGATION_BG", 0, null);
    }

    private void setStyle(UIBannerAdapter adapter, FeedRowEntity feedRowEntity) {
        if(feedRowEntity != null && feedRowEntity.getStyleEntity() instanceof CarouselStyle) {
            CarouselStyle carouselStyle = (CarouselStyle) feedRowEntity.getStyleEntity();
            // The ratio scales height from screen width, e.g. 0.4 on a 1080 px screen gives 432
            // px.
            if(carouselStyle.getRadio() > 0) {
                ViewGroup.LayoutParams vpLayoutParams = vViewPager.getLayoutParams();
                vpLayoutParams.height = (int) (DeviceUtils.getInstance().getScreenWidthPixels() * carouselStyle.getRadio());
                vViewPager.setLayoutParams(vpLayoutParams);
            }

            adapter.setItemRound(carouselStyle.getRounded() > 0);
            Resources resources = mContext.getResources();
            // The indicator's right margin is dp_22 for rounded items and dp_12 otherwise.
            int margin = (int) (carouselStyle.getRounded() > 0 ? resources.getDimension(R.dimen.dp_22) : resources.getDimension(R.dimen.dp_12));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUiPointIndicator.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
            mUiPointIndicator.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing without cards. stopAutoScroll(false) cancels any pending advance and clears the
     * flag without stopping a playing video, so the check after it always passes. A card without a
     * banner_video extra advances after DELAY_TIME; a card with one has the adapter start its
     * video after 200 ms, and the advance then comes from the finished callback.
     */
    public void startAutoScroll() {
        if(mViewCount < 1) {
            return;
        }

        stopAutoScroll(false);
        if(!mOnAutoScroll) {
            int current_index = getCurrentItem() % mViewCount;
            TinyCardEntity tinyCardEntity = mTinyCardEntityList.get(current_index);
            mBannerAdapter.setCurrentIndex(current_index);
            mOnAutoScroll = true;
            // 如果视频不自动播放
            if(tinyCardEntity.getExtra("banner_video") == null) {
                mHandler.postDelayed(mScrollPageRunnable, DELAY_TIME);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBannerAdapter.onUIShow();
                    }
                }, 200);
            }
        }
    }
    /**
     * Unlike the internal call in startAutoScroll, this also stops the adapter's video playback.
     */
    public void stopAutoScroll() {
        stopAutoScroll(true);
    }

    public void stopAutoScroll(boolean resetVideoRes) {
        if(resetVideoRes) {
            if(null != mBannerAdapter){
                mBannerAdapter.stopAutoPlay();
            }
        }
        mOnAutoScroll = false;
        mHandler.removeCallbacks(mScrollPageRunnable);
    }

    @Override
    public void onUIAttached() {
        mDetached = false;
        if(mIsShowing) {
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_PRE_CHANGE_NAVIGATION_BG", 0, null);
        }
    }

    /**
     * With an ad player present, the carousel is not started here and mIsShowing stays unchanged;
     * it starts when the ad closes.
     */
    @Override
    public void onUIShow() {
        if(null != vAdVideoPlayer) {
            if(!SplashFetcher.isShowing()) {
                vAdVideoPlayer.play();
            } else {
                SplashFetcher.addOnSplashDismissListener(mOnSplashDismissListener);
            }
        } else {
            notifyCarouselStartScroll();
        }
    }

    /**
     * Marks the banner shown, logs the visible card as shown, then starts the timer.
     */
    private void notifyCarouselStartScroll() {
        mIsShowing = true;
        if(mViewCount > 0) {
            int position = getCurrentItem() % mViewCount;
            logItem(position, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        }
        startAutoScroll();
    }

    @Override
    public void onUIHide() {
        if(null != vAdVideoPlayer) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        if(null != mBannerAdapter) {
            mBannerAdapter.onUIHide();
        }
        stopAutoScroll();
        mIsShowing = false;
    }

    @Override
    public void onUIDetached() {
        if (null != vAdVideoPlayer) {
            vAdVideoPlayer.release();
            SplashFetcher.unRegisterOnSplashDismissListener(mOnSplashDismissListener);
        }
        stopAutoScroll();
        mDetached = true;
        if(mIsShowing) {
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG", 0, null);
        }
    }

    /**
     * Static and holding the banner through a WeakReference, so a pending post does not keep the
     * banner alive; it returns quietly once the banner is collected.
     */
    public static class ScrollRunnable implements Runnable {
        WeakReference<UIAutoScrollBannerV3> mWefBanner;
        public ScrollRunnable(UIAutoScrollBannerV3 uiScrollBanner) {
            mWefBanner = new WeakReference<>(uiScrollBanner);
        }
        @Override
        public void run() {
            UIAutoScrollBannerV3 uiScrollBanner = mWefBanner.get();
            if(uiScrollBanner == null) {
                return;
            }
            // Drops any other pending copy of this runnable before acting.
            uiScrollBanner.mHandler.removeCallbacks(this);
            if(uiScrollBanner.mOnAutoScroll) {
                if(uiScrollBanner.vViewPager != null) {
                    int item = uiScrollBanner.vViewPager.getCurrentItem();
                    // Moving to the next page triggers onPageSelected, which calls startAutoScroll
                    // and schedules the next advance, closing the loop.
                    uiScrollBanner.vViewPager.setCurrentItem(item + 1);
                } else {
                    uiScrollBanner.stopAutoScroll();
                }
            }
        }
    }

    public int getCurrentItem() {
        return vViewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        isUserDragging = false;
        int mPosition = position % mViewCount;
        mUiPointIndicator.setCurrentPosition(mPosition);

        // The indicator follows every selection, but logging and rescheduling only happen while
        // the banner is shown.
        if(!mIsShowing) {
            return;
        }

        logItem(position % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        startAutoScroll();

        DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_PRE_CHANGE_NAVIGATION_BG", 0, null);
    }

    /**
     * Skipped once detached. Sends the current card's head color to the listener; for a card whose
     * style is rounded, it paints a top-to-bottom gradient behind the pager, from the card's
     * background color to white, or plain white when no color is set.
     */
    public void notifyUpdateNavigation(IActionListener actionListener) {
        if(mDetached) {
            return;
        }
        int current_index = getCurrentItem() % mViewCount;
        TinyCardEntity tinyCardEntity = mTinyCardEntityList.get(current_index);
        actionListener.runAction("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG", 0, tinyCardEntity.getHeadColorItem());
        if(tinyCardEntity.getStyleEntity() != null && tinyCardEntity.getStyleEntity().getRounded() > 0) {
            ColorEntity colorEntity = tinyCardEntity.getHeadColorItem();
            if (colorEntity != null && !TextUtils.isEmpty(colorEntity.getBgColor())) {
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(colorEntity.getBgColor()), Color.WHITE});
                vViewPager.setBackground(gd);
            } else {
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
                vViewPager.setBackground(gd);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 手指拖动滑动时，取消自动滚动
        if(state == ViewPager.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
            stopAutoScroll(false);
            return;
        }
        // Only a drag that ends idle restarts the timer; idle after an automatic page change is
        // ignored, because onPageSelected has already restarted it.
        if(mIsShowing && isUserDragging && state == ViewPager.SCROLL_STATE_IDLE) {
            isUserDragging = false;
            startAutoScroll();
        }
    }

    /**
     * The position must already be reduced modulo the card count; the card is marked 100 percent
     * shown before it is reported.
     */
    private void logItem(int position, StatisticsUtils.STATISTICS_ACTION action) {
        if(mViewCount < 1) {
            return;
        }
        TinyCardEntity tinyCardEntity = mTinyCardEntityList.get(position);
        if(tinyCardEntity != null) {
            tinyCardEntity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(action, tinyCardEntity, tinyCardEntity.getTargetAddition());
        }
    }
}
