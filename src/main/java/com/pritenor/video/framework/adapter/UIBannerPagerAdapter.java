/*
 * Runs an endlessly looping banner on a ViewPager using six reusable UIBase pages. Pages 1 to 4
 * show a window of four items, and pages 0 and 5 are edge copies. When the pager settles on an
 * edge page, or the timer must move past page 5, the window counter mPage shifts by one and the
 * pager jumps without animation to the matching inner page, so the same item stays on screen.
 * setData must run first to bind the list, pager and indicator. startAutoChange and stopAutoChange
 * then add and remove a periodic timer that advances one page per tick and pauses while the user
 * drags.
 */
package com.pritenor.video.framework.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIPointIndicator;
import com.pritenor.video.framework.utils.TimerUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：可无限滚动的循环ViewPager
 * 用来模拟Banner的效果，通过 IUIFactory 布局统一实现
 */

public class UIBannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, TimerUtils.ITimerListener{

    private List<? extends BaseEntity> mList;
    private List<UIBase> mViews;

    private int mAutoChangeSecoud;
    private boolean isAutoChange;
    /**
     * When true, the next timer tick is skipped. It is set on start and on each drag, so the first
     * tick after either does not advance the page.
     */
    private boolean isNextTimer;

    private UIBannerViewPager vUIViewPager;
    /**
     * Counts four-item windows and can go negative. Page p shows item (p - 1 + mPage * 4) modulo
     * mCount.
     */
    private int mPage;
    private int mCount;
    private IUIFactory mFactory;

    private Context mContext;
    /**
     * The last settled page, so the wrap-around in onPageScrollStateChanged runs only when the
     * settled page has changed.
     */
    private int mLastPage;
    private UIPointIndicator vUIPointIndicator;
    private IBannerShowingListener mListener;

    public interface IBannerShowingListener{

        public void onBannerShowing(BaseEntity entity);
    }

    public UIBannerPagerAdapter(Context context, IUIFactory factory) {
        mContext = context;
        mFactory = factory;
        mList = new ArrayList<>();
        mViews = new LinkedList<>();
    }



    /**
     * Returns false and changes nothing for a null or empty list or a null pager. With more than
     * one item, the pool grows to six views and the pager starts on page 1. With one item, the
     * pool is cut to a single view bound directly to item 0.
     */
    public boolean setData(List<? extends BaseEntity> list, int layoutType,
                           UIBannerViewPager uiViewpager, UIPointIndicator uiPointIndicator,IBannerShowingListener listener) {
        if (list == null || list.size() == 0 || uiViewpager == null) {
            return false;
        }
        if (mList != list) {
            mList = list;
        }
        mPage = 0;
        mCount = mList.size();
        vUIViewPager = uiViewpager;
        vUIViewPager.setOnPageChangeListener(this);
        vUIPointIndicator = uiPointIndicator;
        mListener = listener;
        if (mList.size() > 1) {

            // 绑定6个View实现循环滚动
            if (mViews.size() < 6) {
                for (int i = mViews.size(); i < 6; i++) {
                    UIBase common = mFactory.getUIView(mContext, layoutType, i, null);
                    mViews.add(common);
                }
                // The pager must learn the new count before setCurrentItem populates it.
                this.notifyDataSetChanged();
            }
            vUIViewPager.setCurrentItem(1, false);
            mLastPage = 1;
        } else {

            UIBase common;
            if (mViews.size() == 0) {
                common = mFactory.getUIView(mContext, layoutType, 0, null);
                mViews.add(common);
            } else {
                while (mViews.size() > 1) {
                    mViews.remove(mViews.size() - 1);
                }
                common = mViews.get(0);
            }
            if(mList.size()>0){
                common.onUIRefresh("ACTION_SET_VALUE", 0, mList.get(0));
            }
        }
        moveIndicatorChange();

        this.notifyDataSetChanged();
        return true;
    }


    public void setUIFactory(IUIFactory factory) {
        mFactory = factory;
    }

    /**
     * True only when the given non-empty list is the same instance already bound, which lets a
     * caller skip a repeated setData.
     */
    public boolean checkData(List<? extends BaseEntity> list) {

        if (list == null || list.size() == 0) {
            return false;
        } else if (mList == list) {
            return true;
        }
        return false;
    }


    /**
     * Reports the banner now showing, then removes any timer registered under the previous
     * interval before adding one for the new interval.
     */
    public void startAutoChange(int secoud) {
        runBannerShowing();
        stopAutoChange();
        isAutoChange = true;
        mAutoChangeSecoud = secoud;
        isNextTimer = true;
        TimerUtils.getInstance().addPeriodTimer(mAutoChangeSecoud, this);
    }

    public void stopAutoChange() {
        isAutoChange = false;
        TimerUtils.getInstance().removePeriodTimer(mAutoChangeSecoud, this);
    }



    private int moveIndicatorChange(){
        int index = 0;
        if(vUIPointIndicator != null){
            // Maps the current page to an item index in the same way as instantiateItem, and only
            // while an indicator is set.
            index = vUIViewPager.getCurrentItem() - 1 + mPage * 4;
            if(index >= 0){
                index = index % (mCount);
            }else{
                // Java's % keeps the sign of a negative left side, so this branch folds the
                // remainder back into range. With 3 items, mPage 0 and page 0, the raw index is
                // -1, and 3 + (0 % 3) - 1 gives item 2, the last one.
                index = vUIViewPager.getCurrentItem() + mPage * 4;
                index = (index % (mCount)) + mCount -1;
            }
            vUIPointIndicator.moveToIndex(index);
        }
        return index;
    }

    private void runBannerShowing(){
        if(mListener != null){
            int index = moveIndicatorChange();
            if(index >= 0 && index < mList.size() ){
                mListener.onBannerShowing(mList.get(index));
            }
        }
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        UIBase common = mViews.get(position);
        // Same mapping as moveIndicatorChange. For example, with 5 items and mPage 1, page 3 gives
        // 3 - 1 + 4 = 6, which is shown as item 1.
        int index = position -1 + mPage * 4;
        if(index >= 0){
            common.onUIRefresh("ACTION_SET_VALUE", position, mList.get(index % mCount));
        }else{
            common.onUIRefresh("ACTION_SET_VALUE", position, mList.get(mCount + ((mPage * 4 + position) % mCount) - 1 ));
        }
        container.addView(common);
        return common;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        moveIndicatorChange();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if(mCount > 1 && ViewPager.SCROLL_STATE_DRAGGING == state){
            if(isAutoChange){

                TimerUtils.getInstance().removePeriodTimer(mAutoChangeSecoud, this);
            }
            isNextTimer = true;
        }else if(mCount > 1 && state == ViewPager.SCROLL_STATE_IDLE ){

            int currentPage = vUIViewPager.getCurrentItem();
            if(mLastPage != currentPage){
                mLastPage = currentPage;
                // Settling on edge page 0 moves the window back one and jumps to page 4, and
                // settling on page 5 moves it forward and jumps to page 1. In both cases the new
                // page maps to the same item, since 3 + (mPage - 1) * 4 equals -1 + mPage * 4.
                if(mLastPage <= 0){
                    mPage = mPage - 1;
                    vUIViewPager.setCurrentItem(4, false);
                }else if(mLastPage >= 5){
                    mPage = mPage + 1;
                    vUIViewPager.setCurrentItem(1, false);
                }
            }
            runBannerShowing();
            if(isAutoChange){
                TimerUtils.getInstance().addPeriodTimer( mAutoChangeSecoud, this);
            }
        }
    }

    @Override
    public void onTimer() {
        if(isNextTimer){
            isNextTimer = false;
        }else{
            if(vUIViewPager != null){
                int currentPage = vUIViewPager.getCurrentItem();
                // Before advancing from edge page 5, the window shifts forward and the pager jumps
                // to page 1, which shows the same item, so the animated step always has a page to
                // its right.
                if(currentPage >= 5){
                    mPage = mPage + 1;
                    vUIViewPager.setCurrentItem(1, false);
                }
                currentPage = vUIViewPager.getCurrentItem() + 1;
                vUIViewPager.setCurrentItem(currentPage);


                moveIndicatorChange();
            }
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try{
            super.finishUpdate(container);
        }catch (Exception e){
            LogUtils.catchException(this,e);
        }
    }

    @Override
    public int getItemPosition(Object object) {

        // Every page reports POSITION_NONE, so each notifyDataSetChanged destroys and
        // reinstantiates all pages and rebinds them using the current mPage.
        return POSITION_NONE;
    }


}
