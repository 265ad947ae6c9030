/*
 * Shows a feed row as a horizontally paged banner of card groups that advances by itself every
 * five seconds while on screen. onUIRefresh splits the row into groups of three cards and hands
 * them to the pager adapter. It enables auto-scroll only when the dot indicator is visible and
 * there is more than one group. Advancing runs through a WeakHandler posting one shared
 * ScrollRunnable, and startAutoScroll cancels any pending post before posting again. Show and hide
 * callbacks, user drags and page selection share the isUiShow, isCanAutoScroll and isUserDragging
 * flags to stop and restart that timer, and each shown page records show statistics for its cards.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.CarouselStyle;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.ui.PointPageIndicator;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.utils.EntityUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class UIAutoScrollBannerV2 extends UICoreRecyclerBase implements IUIShowOrHideListener,ViewPager.OnPageChangeListener {
    private boolean isUiShow;
    private boolean isCanAutoScroll;
    private PointPageIndicator mUiPointIndicator;
    private ScrollRunnable mScrollPageRunnable;
    /**
     * Wait between automatic advances in milliseconds: 5 * 1000 = 5000, five seconds.
     */
    public static final long  DELAY_TIME =5 * 1000;
    private WeakHandler mHandler;
    private boolean isUserDragging = false;
    private UIBannerViewPager mUiBannerViewPager;
    private UIBannerAdapterV2 mUiBannerAdapterV2;
    /**
     * Number of card groups; pager positions are reduced modulo this value to get a group index.
     */
    private int mViewPageItemCount = 0;
    /**
     * Kept by reference so that a refresh carrying the same list object does not reset the pager
     * or the timer.
     */
    private List<List<TinyCardEntity>> mDataList;
    /**
     * The pager keeps this many pages built on each side of the current one.
     */
    private static final int VIEW_PAGE_LIMIT = 2;

    public UIAutoScrollBannerV2(Context context, ViewGroup parent,int key) {
        super(context, parent, R.layout.ui_card_autoscroll_banner_v2,key);
        mHandler = new WeakHandler();
    }

    @Override
    public void initFindViews() {
        mUiBannerViewPager = (UIBannerViewPager) findViewById(R.id.ui_banner_viewpager);
        mUiBannerViewPager.setOffscreenPageLimit(VIEW_PAGE_LIMIT);
        mUiBannerAdapterV2 = new UIBannerAdapterV2(mContext);
        mUiBannerViewPager.setAdapter(mUiBannerAdapterV2);
        // Creates the runnable here so that every later start or stop call has a non-null callback
        // to post or remove.
        initAboutAutoScroll();
        mUiBannerViewPager.addOnPageChangeListener(this);
        mUiPointIndicator = (PointPageIndicator) findViewById(R.id.ui_point_indicator);
    }

    @Override
    public void onUIRefresh(String id, int cmd, Object value) {
        if (value instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) value;
            // An empty row returns early and leaves the previous banner content in place.
            if(feedRowEntity.size() <= 0){
                return;
            }
            setDefaultMargin(0,0);
            super.onUIRefresh(id,cmd,value);
            setStyle(feedRowEntity);
            List<List<TinyCardEntity>> dataList = feedRowEntity.getListOfThreeCountPerGroup();
            // Rebinds only for a non-empty grouping that differs from the list already shown.
            if(!EntityUtils.isEmpty(dataList) && mDataList != dataList){
                mDataList = dataList;
                mUiBannerAdapterV2.setData(dataList);
                mUiBannerAdapterV2.notifyDataSetChanged();
                mViewPageItemCount = dataList.size();
                if(mUiPointIndicator.getVisibility() == View.VISIBLE && mViewPageItemCount > 1){
                    isCanAutoScroll = true;
                    //默认是1073741823
                    int currentItemIndex = 1073741823;
                    // Jumps without animation to a multiple of the group count, so position %
                    // count is 0 and the first group shows. With 4 groups, 1073741823 % 4 = 3,
                    // giving 1073741820.
                    setCurrentItemPosition(currentItemIndex - currentItemIndex % mViewPageItemCount,false);
                    mUiPointIndicator.setCount(mViewPageItemCount);
                    startAutoScroll();
                }else {
                    isCanAutoScroll = false;
                    setCurrentItemPosition(0,false);
                    mUiPointIndicator.setVisibility(View.GONE);
                    stopAutoScroll();
                }
            }
        }
    }

    private void setStyle(FeedRowEntity feedRowEntity) {
        // Any other style, or a null row, keeps the indicator visible.
        if(feedRowEntity != null && feedRowEntity.getStyleEntity() instanceof CarouselStyle){
            CarouselStyle carouselStyle = (CarouselStyle) feedRowEntity.getStyleEntity();
            mUiPointIndicator.setVisibility(carouselStyle.isOpenCarouselPointer() ? View.VISIBLE : View.GONE);
        }else {
            mUiPointIndicator.setVisibility(View.VISIBLE);
        }
    }

    private int getCurrentItemIndex() {
        if (mUiBannerViewPager == null) {
            return 0;
        }
        return mUiBannerViewPager.getCurrentItem();
    }

    private void setCurrentItemPosition(int position) {
        setCurrentItemPosition(position,true);
    }

    private void setCurrentItemPosition(int position,boolean isSmoothScroll) {
        // Calls setCurrentItem only when the position actually changes.
        if (mUiBannerViewPager != null && mUiBannerViewPager.getCurrentItem() != position) {
            mUiBannerViewPager.setCurrentItem(position,isSmoothScroll);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        isUserDragging = false;
        // With 4 groups, position 1073741821 gives dot index 1.
        int  index = position % mViewPageItemCount;
        mUiPointIndicator.setCurrentPosition(index);
        // While hidden, only the dot moves; nothing is logged and the timer is not restarted.
        if (!isUiShow) {
            return;
        }
        logItem(getCurrentItemIndex() % mViewPageItemCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        // Restarting here resets the five-second wait after every page change, including changes
        // made by the runnable, and so schedules the next advance.
        startAutoScroll();

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ViewPager state 1 means dragging and state 0 means idle.
        if (state == 1) {
            //手指拖拽时停止自动滚动
            isUserDragging = true;
            stopAutoScroll();
        } else {
            // 停止拖拽
            if (isUiShow && isUserDragging && state == 0) {
                isUserDragging = false;
                startAutoScroll();
            }
        }
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Detaching cancels the pending advance but leaves isUiShow as it was.
        stopAutoScroll();
    }

    @Override
    public void onUIShow() {
        isUiShow = true;
        // Logs the current group only after data exists, so the modulo never runs with a zero
        // count.
        if (mViewPageItemCount > 0 && mDataList != null) {
            logItem(getCurrentItemIndex() % mViewPageItemCount, StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW);
        }
        startAutoScroll();
    }

    @Override
    public void onUIHide() {
        isUiShow = false;
        stopAutoScroll();
    }

    private void initAboutAutoScroll() {
        mScrollPageRunnable = new ScrollRunnable(this);
    }

    private void startAutoScroll() {
        if (isCanAutoScroll && isUiShow) {
            stopAutoScroll();
            mHandler.postDelayed(mScrollPageRunnable, DELAY_TIME);
        }
    }

    private void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollPageRunnable);
    }

    public static class ScrollRunnable implements Runnable {

        private int hashCode;
        /**
         * Held weakly so a pending post does not keep the banner alive; once it is collected, run
         * does nothing.
         */
        WeakReference<UIAutoScrollBannerV2> mWefBanner;

        public ScrollRunnable(UIAutoScrollBannerV2 banner) {
            hashCode = banner.hashCode();
            mWefBanner = new WeakReference<>(banner);
        }
        @Override
        public void run() {
            UIAutoScrollBannerV2 autoScrollBanner = mWefBanner.get();
            if (autoScrollBanner == null) {
                return;
            }
            // Drops any duplicate copy of this runnable that is still queued.
            autoScrollBanner.mHandler.removeCallbacks(this);
            if (autoScrollBanner.isCanAutoScroll) {
                int currentItemIndex = autoScrollBanner.getCurrentItemIndex();
                // Smoothly moves one position forward; the next post comes from onPageSelected,
                // not from here.
                autoScrollBanner.setCurrentItemPosition(currentItemIndex + 1);
            } else {
                autoScrollBanner.stopAutoScroll();
            }
        }
    }


    private void logItem(int position,StatisticsUtils.STATISTICS_ACTION action){
        // position must be a group index within mDataList. Each card is marked fully shown before
        // its statistic is added.
        List<TinyCardEntity> tinyCardEntities = mDataList.get(position);
        for (TinyCardEntity tinyCardEntity : tinyCardEntities) {
            tinyCardEntity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(action, tinyCardEntity, tinyCardEntity.getTargetAddition());
        }
    }


}
