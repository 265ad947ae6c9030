/*
 * Shows a feed row's cards as a looping, auto-advancing full-width pager with dot indicators and a
 * gradient background. onUIRefresh first takes any leading video ad card out of the row, then
 * binds the remaining cards to the pager. Visibility callbacks start or stop a delayed step posted
 * on a WeakHandler, and each page change re-arms that step. Page positions are mapped to cards by
 * modulo of the card count, and shown cards are reported to statistics.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UIAutoScrollFullBanner extends UIRecyclerBase
        implements IUIShowOrHideListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "UIAutoScrollFullBanner";
    /**
     * Pause in milliseconds between automatic page advances for cards without a banner video.
     */
    public static final long DELAY_TIME = 5000;

    private static final String FEEDROW_EXTRA_KEY_VIDEO = "FEEDROW_EXTRA_KEY_VIDEO";

    private FeedRowEntity mFeedRowEntity;
    private UIBannerViewPager vViewPager;

    private List<TinyCardEntity> mTinyCardEntityList;
    /**
     * True while an advance or adapter-show step is meant to be pending; ScrollRunnable checks it
     * before moving the page.
     */
    private boolean mOnAutoScroll = false;
    private UIBannerFullAdapter mBannerAdapter;
    private WeakHandler mHandler = new WeakHandler();


    /**
     * Number of real cards, used to fold pager positions back into list indexes.
     */
    private int mViewCount = 0;
    /**
     * Set when the user starts a drag, so the idle state that follows can restart the timer.
     */
    private boolean isUserDragging = false;
    private boolean mIsShowing;
    /**
     * Pages kept alive on each side of the current page.
     */
    private static final int VIEW_PAGE_LIMIT = 2;
    private ScrollRunnable mScrollPageRunnable = new ScrollRunnable(this);
    private Runnable mShowAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            mBannerAdapter.onUIShow();
        }
    };

    /**
     * Holds the banner only weakly, so a step still queued on the handler does not keep a
     * discarded banner alive.
     */
    public static class ScrollRunnable implements Runnable {
        WeakReference<UIAutoScrollFullBanner> mWefBanner;

        public ScrollRunnable(UIAutoScrollFullBanner banner) {
            mWefBanner = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            UIAutoScrollFullBanner banner = mWefBanner.get();
            if (banner == null) {
                return;
            }
            // Drops any duplicate queued copy so only one advance is ever pending.
            banner.mHandler.removeCallbacks(this);
            if (!banner.mOnAutoScroll) {
                return;
            }
            if (banner.vViewPager != null) {
                int index = banner.vViewPager.getCurrentItem();
                // The resulting onPageSelected calls startAutoScroll, which posts the next step,
                // so auto-scroll continues as a chain.
                banner.vViewPager.setCurrentItem(index + 1);
            } else {
                banner.stopAutoScroll();
            }
        }
    }

    public UIAutoScrollFullBanner(Context mContext, ViewGroup parent, int type) {
        super(mContext, parent, R.layout.ui_card_autoscroll_full_banner, type);
    }

    @Override
    public void initFindViews() {
        vViewPager = (UIBannerViewPager) vView.findViewById(R.id.v_viewpager);
    }

    @Override
    public void onUIRefresh(String method, int position, Object object) {
        if (object instanceof FeedRowEntity) {
            mFeedRowEntity = (FeedRowEntity) object;
            setBackground(mFeedRowEntity);
            // Must run before setCarouselData, because it removes the ad card from the same list
            // the pager is then bound to.
            PlayerAdItemEntity advertisementItem = filterVideoAdData(mFeedRowEntity);
            setCarouselData(mFeedRowEntity);
            if (advertisementItem != null) {
                String path = LocalAdCache.getInstance(mContext).getCachePath(advertisementItem.getVideo_url());
                if (!TxtUtils.isEmpty(path)) {
                    File videoFile = new File(path);
                    if (videoFile.exists()) {
                    }
                }
            }
        }
    }

    private void addSpotView(List<TinyCardEntity> list) {
        LinearLayout linearLayout = (LinearLayout) vView.findViewById(R.id.spot_view);
        // Rebuilds the dots from scratch, one per card, with the first one selected to match the
        // starting page chosen in setCarouselData.
        linearLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = createSpotView();
            if (i == 0) {
                view.setSelected(true);
            }
            linearLayout.addView(view);
        }
    }

    private View createSpotView() {
        ImageView spot = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) mContext.getResources().getDimension(R.dimen.dp_12),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        spot.setLayoutParams(params);
        spot.setImageDrawable(mContext.getDrawable(R.drawable.ui_banner_spot_bg));
        spot.setSelected(false);
        return spot;
    }

    private void updateSpotView(int position) {
        LinearLayout linearLayout = (LinearLayout) vView.findViewById(R.id.spot_view);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Exactly one dot ends up selected; a position beyond the child count leaves all dots
            // unselected.
            if (position == i) {
                linearLayout.getChildAt(i).setSelected(true);
            } else {
                linearLayout.getChildAt(i).setSelected(false);
            }
        }
    }


    private void setBackground(FeedRowEntity feedRowEntity) {
        try {
            if (feedRowEntity == null || feedRowEntity.getColorConfig() == null) {
                return;
            }
            GradientDrawable drawable = new GradientDrawable();
            int[] colors = new int[2];
            // Color.parseColor throws on a malformed string, which the catch absorbs, leaving the
            // previous background in place.
            colors[0] = Color.parseColor(feedRowEntity.getColorConfig().getGradualColorStart());
            colors[1] = Color.parseColor(feedRowEntity.getColorConfig().getGradualColorEnd());
            drawable.setColors(colors);
            vView.setBackgroundDrawable(drawable);
        } catch (Exception exception) {
        }
    }

    // Takes the leading video ad card out of the row and caches its parsed ad item in the row's extras
    private PlayerAdItemEntity filterVideoAdData(FeedRowEntity feedRowEntity) {
        List<TinyCardEntity> tinyCardEntities = feedRowEntity.getList();
        // A row that was refreshed before already had its ad card removed, so the ad item parsed
        // then is returned from the extras.
        PlayerAdItemEntity advertisementItem = (PlayerAdItemEntity) feedRowEntity.getExtra(FEEDROW_EXTRA_KEY_VIDEO);
        if (null != advertisementItem) {
            return advertisementItem;
        }
        TinyCardEntity adCard = null;
        if (null != tinyCardEntities && tinyCardEntities.size() > 0) {
            adCard = tinyCardEntities.get(0);
        }
        if (null != adCard && "video_emc".equals(adCard.getType())) {
            // Only the first card is examined, and it is removed even if its extra data yields no
            // ad item.
            feedRowEntity.getList().remove(adCard);
            String data = adCard.getExtraData();
            Type type = new TypeToken<ArrayList<PlayerAdItemEntity>>() {
            }.getType();
            // The card's extra data is a JSON array of ad items; only its first element is used.
            List<PlayerAdItemEntity> list = GlobalGson.get().fromJson(data, type);
            if (null != list && list.size() > 0) {
                advertisementItem = list.get(0);
            }
            if (null != advertisementItem) {
                feedRowEntity.putExtra(FEEDROW_EXTRA_KEY_VIDEO, advertisementItem);
            }
        }
        return advertisementItem;
    }

    private void setCarouselData(FeedRowEntity feedRowEntity) {
        if (feedRowEntity.size() > 0) {
            // Compares list identity, so rebinding the same row keeps the adapter and the current
            // page and only a new list rebuilds them.
            if (mTinyCardEntityList != feedRowEntity.getList()) {
                mTinyCardEntityList = feedRowEntity.getList();
                addSpotView(mTinyCardEntityList);
                mViewCount = null != mTinyCardEntityList ? mTinyCardEntityList.size() : 0;
                mBannerAdapter = new UIBannerFullAdapter(mContext);
                mBannerAdapter.setData(mTinyCardEntityList);
                vViewPager.setAdapter(mBannerAdapter);
                vViewPager.setOffscreenPageLimit(VIEW_PAGE_LIMIT);
                vViewPager.setOnPageChangeListener(this);
                if (mViewCount > 1) {
                    // Starts on a multiple of the card count near 1000 so the user can swipe
                    // backwards; with 3 cards, 1000 - 1000 % 3 = 999, and 999 % 3 = 0, the first
                    // card.
                    int index = 1000 - 1000 % mViewCount;
                    vViewPager.setCurrentItem(index, false);
                } else {
                    vViewPager.setCurrentItem(0, false);
                }
            }
        }
    }


    public void startAutoScroll() {
        if (mViewCount < 1) {
            return;
        }
        stopAutoScroll(false);
        if (mOnAutoScroll) {
            return;
        }
        // Folds the pager position into a card index, for example position 1001 with 3 cards gives
        // card 2.
        int currentIndex = getCurrentItem() % mViewCount;
        TinyCardEntity cardEntity = mTinyCardEntityList.get(currentIndex);
        mBannerAdapter.setCurrentIndex(currentIndex);
        mOnAutoScroll = true;
        // A card carrying a banner video extra gets no timed advance here; instead the adapter is
        // told to show after 200 ms.
        if (cardEntity.getExtra("banner_video") == null) {
            mHandler.postDelayed(mScrollPageRunnable, DELAY_TIME);
        } else {
            mHandler.postDelayed(mShowAdapterRunnable, 200);
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        stopAutoScroll(true);
    }

    public void stopAutoScroll(boolean entirely) {
        // Clearing the flag also makes any ScrollRunnable already running return without moving
        // the page.
        mOnAutoScroll = false;
        mHandler.removeCallbacks(mScrollPageRunnable);
        mHandler.removeCallbacks(mShowAdapterRunnable);
    }

    @Override
    public void onUIAttached() {
        LogUtils.d(this, "onUIAttached", "");
        notifyCarouselStartScroll();
    }

    @Override
    public void onUIShow() {
        LogUtils.d(this, "onUIShow", "");
        notifyCarouselStartScroll();
    }

    private void notifyCarouselStartScroll() {
        // Marks the banner visible before logging, since onPageSelected ignores page changes while
        // it is hidden.
        mIsShowing = true;
        if (mViewCount > 0) {
            // Reports the card on screen now, since no page change will report it.
            logItem(getCurrentItem() % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        }
        startAutoScroll();
    }

    @Override
    public void onUIHide() {
        LogUtils.d(this, "onUIHide", "");
        if (mBannerAdapter != null) {
            // Lets the adapter stop what it shows, such as a banner video, before the timers are
            // cleared.
            mBannerAdapter.onUIHide();
        }
        stopAutoScroll();
        mIsShowing = false;
    }

    @Override
    public void onUIDetached() {
        LogUtils.d(this, "onUIDetached", "");
        stopAutoScroll();
        mIsShowing = false;
    }

    public int getCurrentItem() {
        return vViewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // A page change ends any drag, so the idle state that follows does not restart the timer a
        // second time.
        isUserDragging = false;
        if (!mIsShowing) {
            return;
        }
        // Updates dots, reporting and the timer only while visible; pages changed while hidden are
        // not reported.
        updateSpotView(i % mViewCount);
        logItem(i % mViewCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A touch drag cancels the pending advance so the page does not jump under the user's
        // finger.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
            stopAutoScroll(false);
        } else if (mIsShowing && isUserDragging && state == ViewPager.SCROLL_STATE_IDLE) {
            isUserDragging = false;
            startAutoScroll();
        }

    }

    private void logItem(int position, StatisticsUtils.STATISTICS_ACTION action) {
        if (mViewCount < 1) {
            return;
        }
        // Expects an index already reduced modulo the card count.
        TinyCardEntity cardEntity = mTinyCardEntityList.get(position);
        if (cardEntity != null) {
            // Marks the card as fully visible before it is counted.
            cardEntity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(
                    action, cardEntity, cardEntity.getTargetAddition());
        }
    }
}
