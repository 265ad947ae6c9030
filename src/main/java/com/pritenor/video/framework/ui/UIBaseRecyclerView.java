/*
 * A RecyclerView that tracks which rows are on screen and tells their view holders when rows
 * appear and disappear, with an optional last-row-visible callback and show statistics. When
 * scrolling settles, its scroll listener fires the last-item listener, runs onUIShow over the
 * visible children, then drops holders that left the screen and registers new ones in
 * mCurrentItems, keyed by adapter position. The first onUIShow seeds that map, so rows already
 * visible before any scroll also get onItemShow. A smooth scroll to a row below the visible range
 * takes two passes: a jump, then a follow-up in onScrolled.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ext.BaseSmoothScroller;
import com.pritenor.video.framework.impl.IRecyclerViewItemScrollListener;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UIBaseRecyclerView extends RecyclerView implements IUIShowOrHideListener {
    private int mFirstVisibleItem = -1;
    private int mLastVisibleItem = -1;
    /**
     * Holders that have been told onItemShow, keyed by adapter position; only holders implementing
     * IRecyclerViewItemScrollListener are added, so each entry is removed together with a matching
     * onItemHide.
     */
    private LinkedHashMap<Integer, ViewHolder> mCurrentItems = new LinkedHashMap<>();
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener;
    private int mScrollPosition;
    /**
     * Set after a jump scroll so the next onScrolled callback runs the smooth scroll a second
     * time.
     */
    private boolean isGoOnScroll;
    /**
     * Cleared by the first onUIShow that finds a UIRecyclerAdapter, once it has seeded
     * mCurrentItems.
     */
    private boolean isInit = true; //是否初始化

    public UIBaseRecyclerView(Context context) {
        super(context);
        initViewsEvent();
    }

    public UIBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsEvent();
    }

    public UIBaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewsEvent();
    }

    public void initViewsEvent() {
        // eventOnScroll is a field initialiser, which runs after super() and before this call, so
        // it is already set here.
        addOnScrollListener(eventOnScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    private final RecyclerView.OnScrollListener eventOnScroll = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 滑动停止且最后一项可见时，通知加载更多
            if (SCROLL_STATE_IDLE == newState) {
                if (null != mOnLastItemVisibleListener && isLastItemVisible()) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onUIShow();
                // Positions are read before hideItems and showItems because showItems maps child i
                // to position mFirstVisibleItem + i.
                mFirstVisibleItem = getFirstVisiblePosition();
                mLastVisibleItem = getLastVisiblePosition();
                hideItems();
                showItems();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isGoOnScroll) {
                isGoOnScroll = false;
                // Reads the saved mScrollPosition as the target for this follow-up pass.
                runSmoothScrollToPosition(mScrollPosition);
            }

        }
    };

    private void hideItems() {
        if (!mCurrentItems.isEmpty()) {
            Iterator<Map.Entry<Integer, RecyclerView.ViewHolder>> iterator = mCurrentItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, RecyclerView.ViewHolder> entry = iterator.next();
                // An entry is dropped only once its position falls outside the current
                // first-to-last visible range; rows still visible keep their entry and get no
                // second callback.
                if (outOfScreen(entry.getKey()) && entry.getValue() instanceof IRecyclerViewItemScrollListener) {
                    ((IRecyclerViewItemScrollListener)entry.getValue()).onItemHide();
                    iterator.remove();
                }
            }
        }
    }

    private void showItems() {
        for (int i = 0; i < getChildCount(); ++i) {
            // Child i is taken to be at adapter position mFirstVisibleItem + i; positions already
            // in the map are skipped, so a row is shown once until it is hidden.
            if (!mCurrentItems.keySet().contains(mFirstVisibleItem + i)) {
                ViewHolder childVh = getChildViewHolder(getChildAt(i));
                if (childVh instanceof IRecyclerViewItemScrollListener) {
                    mCurrentItems.put(mFirstVisibleItem + i, childVh);
                    ((IRecyclerViewItemScrollListener)childVh).onItemShow();
                }
            }
        }
    }

    private boolean outOfScreen(int index) {
        return index < getFirstVisiblePosition() || index > getLastVisiblePosition();
    }

    public boolean isLastItemVisible() {
        final Adapter adapter = getAdapter();

        // With no adapter or no items there is nothing further to load, so this counts as visible.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        }

        final int lastVisiblePosition = getLastVisiblePosition();
        // The last adapter item must be attached and its bottom edge inside the view; a partly
        // cut-off last row gives false.
        if (lastVisiblePosition >= getAdapter().getItemCount() - 1) {
            final View lastVisibleChild = getChildAt(getChildCount() - 1);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= getHeight();
            }
        }
        return false;
    }

    public int getFirstVisiblePosition() {
        View firstVisibleChild = getChildAt(0);
        if (firstVisibleChild != null) {
            return getChildAdapterPosition(firstVisibleChild);
        }
        return -1;
    }

    public int getLastVisiblePosition() {
        View lastVisibleChild = getChildAt(getChildCount() - 1);
        if (lastVisibleChild != null) {
            return getChildAdapterPosition(lastVisibleChild);
        }
        return -1;
    }

    private void runSmoothScrollToPosition(int position) {
        int visibleStartPosition = getFirstVisiblePosition();
        int visibleLastPosition = getLastVisiblePosition();

        // With rows 10 to 15 visible: a target of 8 or 10 scrolls slowly with BaseSmoothScroller;
        // 12 scrolls by child 2's top so row 12 lands at the top; 20 jumps with scrollToPosition
        // and finishes in onScrolled.
        if (position <= visibleStartPosition) {
            /** 目标项在可见区域之上时，用缓慢的速度滚动 */
            getLayoutManager().startSmoothScroll(new BaseSmoothScroller(getContext(), BaseSmoothScroller.ScrollerSpeed.SLOW,
                    position));
        } else if (position <= visibleLastPosition) {
            /** 只有getFirstVisiblePosition与getLastVisiblePosition之间的view才不为空 */
            int movePosition = position - visibleStartPosition;
            if (movePosition >= 0 && movePosition < getChildCount()) {
                View child = getChildAt(movePosition);
                if (child == null) {
                    return;
                }
                // child.getTop() is the distance from the list's top, so scrolling by it aligns
                // the row with the top edge.
                smoothScrollBy(0, child.getTop());
            }
        } else {
            scrollToPosition(position);
            isGoOnScroll = true;
        }

    }

    /**
     * 当前UI显示
     */
    @Override
    public void onUIShow() {
        // Without a UIRecyclerAdapter nothing is notified or counted.
        if (getAdapter() instanceof UIRecyclerAdapter){
            UIRecyclerAdapter baseRecyclerAdapter = (UIRecyclerAdapter)getAdapter();
            int firstPos = getFirstVisiblePosition();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                ViewHolder childViewHolder = getChildViewHolder(childView);
                if(childViewHolder instanceof IUIShowOrHideSelfExtraListener) {
                    ((IUIShowOrHideSelfExtraListener) childViewHolder).onUIShow();
                }
                if(childViewHolder instanceof IUIShowOrHideListener) {
                    ((IUIShowOrHideListener) childViewHolder).onUIShow();
                } else {
                    // Only holders without IUIShowOrHideListener are reported, using the adapter
                    // item at firstPos + i with its visible percentage set.
                    if (StatisticsUtils.getInstance().isStatistics()) {
                        //如果可以统计显示与隐藏
                        BaseEntity item = baseRecyclerAdapter.getItem(firstPos + i);
                        item = getShowViewPercent(childView, getWidth(), getHeight(), i, childCount, item);
                        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, item, null);
                    }
                }
            }
            // Seeds mCurrentItems on the first call so rows visible before any scroll get
            // onItemShow.
            if (isInit) {
                mFirstVisibleItem = firstPos;
                showItems();
                isInit = false;
            }
        }
    }

    /**
     * Sets a visible percentage for the first and last child under a LinearLayoutManager and 100
     * for those in between; position is the child index and adapterCount is the child count passed
     * by onUIShow. The entity is returned as passed, left unchanged when any check fails.
     */
    private BaseEntity getShowViewPercent(View childView, int recyclerViewWidth, int recyclerViewHeight, int position, int adapterCount, BaseEntity dataEntity) {
        boolean isLinearLayoutManager = getLayoutManager() instanceof LinearLayoutManager;
        if (childView != null && childView.getHeight() > 0 && childView.getWidth() > 0 && recyclerViewHeight > 0 && dataEntity != null && getLayoutManager() instanceof LinearLayoutManager) {
            int showPercent = 0;
            //表示竖向列表
            if (((LinearLayoutManager)getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                showPercent = 100;
                if (position == 0) {
                    int bottom = childView.getBottom();
                    int height = childView.getHeight();
                    // Vertical first child: height 200 and bottom 150 (top at -50) give 150 * 100
                    // / 200 = 75.
                    showPercent = bottom * 100 / height;
                } else if (position == adapterCount - 1) {
                    int bottom = childView.getBottom();
                    int showHeight = bottom - recyclerViewHeight;
                    int height = childView.getHeight();
                    // Vertical last child: bottom 1100 in a 1000-high list with height 200 gives
                    // showHeight 100 and 100 - 50 = 50; integer division truncates.
                    showPercent = 100 - (showHeight * 100 / height);
                }
            } else {
                // Horizontal lists use right edges and widths the same way.
                showPercent = 100;
                if (position == 0) {
                    int right = childView.getRight();
                    int width = childView.getWidth();
                    showPercent = right * 100 / width;
                } else if (position == adapterCount - 1) {
                    int right = childView.getRight();
                    int showWidth = right - recyclerViewWidth;
                    int width = childView.getWidth();
                    showPercent = 100 - (showWidth * 100 / width);
                }
            }
            dataEntity.setShowPercent(showPercent);
        }
        return dataEntity;
    }

    /**
     * 当前UI隐藏
     */
    @Override
    public void onUIHide() {
        // Hide reaches every attached child implementing either interface, with no statistics and
        // no change to mCurrentItems.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            ViewHolder childViewHolder = getChildViewHolder(childView);
            if(childViewHolder instanceof IUIShowOrHideListener){
                ((IUIShowOrHideListener) childViewHolder).onUIHide();
            }
            if(childViewHolder instanceof IUIShowOrHideSelfExtraListener){
                ((IUIShowOrHideSelfExtraListener) childViewHolder).onUIHide();
            }
        }
    }
}
