/*
 * Wraps a RecyclerView in a vertical pull-to-refresh container, which allows a pull only when the
 * first or last item is fully in view. Every constructor adds a scroll listener that routes each
 * state change through scrollStateChanged. On idle, that method fires the last-item callback,
 * reports shown rows to statistics through onUIShow, and updates mCurrentItems so that rows
 * implementing IRecyclerViewItemScrollListener get one onItemShow on entering the visible range
 * and one onItemHide on leaving it. A smooth scroll to a far position takes two steps: a jump,
 * then a finishing scroll on the next onScrolled.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ext.BaseSmoothScroller;
import com.pritenor.video.framework.impl.IRecyclerViewItemScrollListener;
import com.pritenor.video.framework.impl.IUIResumeListener;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UIRecyclerListView extends PullToRefreshBase<RecyclerView> implements IUIShowOrHideListener,
        IUIResumeListener {

    /**
     * Told of each entity that onUIShow reports to statistics, after its show percent has been
     * set.
     */
    private OnUISHowListener mOnUIShowListener;
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener;
    private PullToRefreshBase.OnInvisibleItemCountListener mOnInvisibleItemCountListener;

    /**
     * Target kept by smoothScrollToPosition so the second step of a far scroll can reuse it.
     */
    private int mScrollPosition;

    /**
     * When false, onUIShow skips statistics for rows that do not handle show events themselves.
     */
    private boolean mAutoReportStatistics = true;
    /**
     * Maps adapter position to holder for rows that have had onItemShow and not yet onItemHide;
     * only IRecyclerViewItemScrollListener holders are put here. Insertion order is kept, so hides
     * run in the order the rows were shown.
     */
    private LinkedHashMap<Integer, RecyclerView.ViewHolder> mCurrentItems;
    /**
     * Adapter position of child 0 as last read, or -1 until it is first set; showItems adds child
     * indexes to it to build map keys.
     */
    private int mFirstVisibleItem = -1;
    private int mLastVisibleItem = -1;
    /**
     * True until the first onUIShow, which seeds mCurrentItems with the rows already on screen.
     */
    private boolean isInit = true;
    /**
     * Set when the target lay below the visible range; the next onScrolled clears it and finishes
     * the scroll.
     */
    private boolean isGoOnScroll;

    /**
     * Every constructor makes the map and then adds the scroll listener, so tracking works
     * whichever constructor is used.
     */
    public UIRecyclerListView(Context context) {
        super(context);
        mCurrentItems = new LinkedHashMap<>();
        initViewsEvent();
    }

    public UIRecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentItems = new LinkedHashMap<>();
        initViewsEvent();
    }

    public UIRecyclerListView(Context context, Mode mode) {
        super(context, mode);
        mCurrentItems = new LinkedHashMap<>();
        initViewsEvent();
    }

    public UIRecyclerListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        mCurrentItems = new LinkedHashMap<>();
        initViewsEvent();
    }

    public void initViewsEvent() {
        // eventOnScroll is a field initialized after super() returns, so it is already set when a
        // constructor calls this. addOnScrollListener leaves other listeners in place.
        getRefreshableView().addOnScrollListener(eventOnScroll);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // Android saves a view's state only when the view has an id, so the RecyclerView gets a
        // fixed one.
        recyclerView.setId(R.id.recyclerview);
        return recyclerView;
    }

    public void autoReportStatistics(boolean autoReportStatistics) {
        mAutoReportStatistics = autoReportStatistics;
    }

    public void onDestory(boolean cleanAdapter) {
        if (cleanAdapter) {
            getRefreshableView().setAdapter(null);
        }
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        // Only ends a refresh in progress; nothing is written to saveState.
        onRefreshComplete();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * No adapter or no items counts as being at the top, so a pull is allowed. Otherwise child 0
     * must be adapter position 0, with its top not above the RecyclerView's top.
     */
    public boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            if (getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = getRefreshableView().getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= getRefreshableView().getTop();
                }
            }
        }
        return false;
    }

    public boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            final int lastItemPosition;
            // LinearLayoutManager reports the last visible item itself; other managers fall back
            // to the last child's adapter position.
            if (getRefreshableView().getLayoutManager() instanceof LinearLayoutManager) {
                lastItemPosition = ((LinearLayoutManager) getRefreshableView().getLayoutManager())
                        .findLastVisibleItemPosition();
            } else {
                lastItemPosition = getLastVisiblePosition();
            }

            // The last adapter item must be reached, and the last child's bottom must also not
            // extend past the RecyclerView's bottom.
            if (lastItemPosition >= getRefreshableView().getAdapter().getItemCount() - 1) {
                final View lastVisibleChild = getRefreshableView().getChildAt(
                        getRefreshableView().getChildCount() - 1);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= getRefreshableView().getBottom();
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when there are no children; child 0 may be only partly on screen.
     */
    public int getFirstVisiblePosition() {
        View view = getRefreshableView().getChildAt(0);
        return view != null ? getRefreshableView().getChildAdapterPosition(view) : -1;
    }

    public int getLastVisiblePosition() {
        View view = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
        return view != null ? getRefreshableView().getChildAdapterPosition(view) : -1;
    }

    public int getLastVisibleItemHeight() {
        View view = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
        return view != null ? view.getHeight() : 0;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnInvisibleItemCountListener(OnInvisibleItemCountListener listener) {
        mOnInvisibleItemCountListener = listener;
    }

    /**
     * The last-item callback fires only on idle, while the invisible count is sent on every state
     * change. On idle, onUIShow runs before the range is refreshed, and hideItems runs before
     * showItems so that positions which left the screen are dropped before new ones are added.
     */
    public void scrollStateChanged(int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null
                && isLastItemVisible()) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }

        if (mOnInvisibleItemCountListener != null) {
            // With 50 items and position 44 last visible, this sends 6.
            int position = getRefreshableView().getAdapter().getItemCount() - getLastVisiblePosition();
            mOnInvisibleItemCountListener.onInvisibleItemCount(position);
        }

        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            onUIShow();

            mFirstVisibleItem = getFirstVisiblePosition();
            mLastVisibleItem = getLastVisiblePosition();

            hideItems();
            showItems();
        }
    }

    private final RecyclerView.OnScrollListener eventOnScroll = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollStateChanged(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isGoOnScroll) {
                isGoOnScroll = false;
                runSmoothScrollToPosition(mScrollPosition);
            }
        }
    };

    /**
     * Each tracked position is checked against the live visible range. Out-of-range entries get
     * onItemHide and are removed through the iterator, which avoids a concurrent modification
     * error while looping.
     */
    private void hideItems() {

        if (mCurrentItems.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, RecyclerView.ViewHolder>> iterator = mCurrentItems
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RecyclerView.ViewHolder> entry = iterator.next();
            if (outOfScreen(entry.getKey())) {
                if (entry.getValue() instanceof IRecyclerViewItemScrollListener) {
                    ((IRecyclerViewItemScrollListener) entry.getValue()).onItemHide();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A key is mFirstVisibleItem plus the child index; with first position 10, child 2 is keyed
     * 12. A position already in the map is skipped, so onItemShow fires once until the row is
     * hidden again.
     */
    private void showItems() {
        RecyclerView mRecyclerView = getRefreshableView();
        int childCount = mRecyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mRecyclerView.getChildAt(index);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);

            if (holder instanceof IRecyclerViewItemScrollListener) {
                if (!mCurrentItems.keySet().contains(mFirstVisibleItem + index)) {
                    mCurrentItems.put(mFirstVisibleItem + index, holder);
                    ((IRecyclerViewItemScrollListener) holder).onItemShow();
                }
            }
        }
    }

    /**
     * Both bounds are inclusive and read live, so a partly visible row counts as on screen.
     */
    private boolean outOfScreen(int position) {
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            return true;
        }
        return false;
    }

    public void scrollToPosition(int position) {
        getRefreshableView().scrollToPosition(position);
    }

    /**
     * From far down, the view first jumps to position 30, so the animation covers about 30 rows at
     * most: from 120 it jumps to 30, then animates to 0.
     */
    public void smoothScrollToTop() {
        if (getFirstVisiblePosition() > 30) {
            getRefreshableView().scrollToPosition(30);
        }

        getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Halting a fling first keeps the visible range read by runSmoothScrollToPosition from
     * changing under it.
     */
    public void smoothScrollToPosition(int position) {
        // Stop Fling
        getRefreshableView().stopScroll();

        mScrollPosition = position;

        runSmoothScrollToPosition(position);
    }

    /**
     * One of three cases is picked from the current range. A target at or above the first visible
     * row uses a slow BaseSmoothScroller. A target inside the range scrolls by that child's top,
     * which brings the child to the top edge: with first 5, last 12 and target 9, child index is
     * 4, and a top of 600 scrolls down 600 pixels. A target below the range is jumped to, and
     * isGoOnScroll makes the next onScrolled call this again.
     */
    private void runSmoothScrollToPosition(int position) {

        final int firstVisiblePosition = getFirstVisiblePosition();
        final int lastVisiblePosition = getLastVisiblePosition();

        if (position <= firstVisiblePosition) {
            BaseSmoothScroller scroller = new BaseSmoothScroller(getContext(), BaseSmoothScroller.ScrollerSpeed.SLOW, position);
            getRefreshableView().getLayoutManager().startSmoothScroll(scroller);
        } else if (position <= lastVisiblePosition) {
            final int indexInList = position - firstVisiblePosition;
            // Returns when the computed index falls outside the laid-out children.
            if (indexInList < 0 || indexInList >= getRefreshableView().getChildCount()) {
                return;
            }
            final View childView = getRefreshableView().getChildAt(indexInList);
            if (childView == null) {
                return;
            }

            int top = childView.getTop();
            getRefreshableView().smoothScrollBy(0, top);
        } else {
            getRefreshableView().scrollToPosition(position);
            isGoOnScroll = true;
        }
    }

    /**
     * For each child, IUIShowOrHideSelfExtraListener holders are told first. IUIShowOrHideListener
     * holders then handle the show themselves. When statistics are on, other rows have their
     * entity looked up, its show percent set, the listener told and a show event recorded.
     */
    @Override
    public void onUIShow() {
        if (getRefreshableView() == null || !(getRefreshableView().getAdapter() instanceof UIRecyclerAdapter)) {
            return;
        }

        RecyclerView mRecyclerView = getRefreshableView();
        UIRecyclerAdapter adapter = (UIRecyclerAdapter) mRecyclerView.getAdapter();
        int firstVisiblePosition = getFirstVisiblePosition();
        int childCount = mRecyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mRecyclerView.getChildAt(index);

            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder instanceof IUIShowOrHideSelfExtraListener) {
                ((IUIShowOrHideSelfExtraListener) holder).onUIShow();
            }

            if (holder instanceof IUIShowOrHideListener) {
                ((IUIShowOrHideListener) holder).onUIShow();
            } else if (StatisticsUtils.getInstance().isStatistics()) {

                // Skipping here leaves only this child unreported. Remaining children still get
                // their callbacks, and the first-call showItems below still runs.
                if (!mAutoReportStatistics) {
                    continue;
                }

                // The adapter position is the first child's position plus the child index, the
                // same mapping showItems uses.
                BaseEntity data = adapter.getItem(firstVisiblePosition + index);
                data = getShowViewPercent(child, mRecyclerView.getHeight(), index, childCount, data);
                if (mOnUIShowListener != null) {
                    mOnUIShowListener.onUIShow(data);
                }

                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW,
                        data, null);
            }
        }

        // Only the first call seeds tracking. It sets mFirstVisibleItem itself, because
        // scrollStateChanged updates that field only after calling this method.
        if (isInit) {
            mFirstVisibleItem = firstVisiblePosition;
            showItems();
            isInit = false;
        }
    }

    public void setOnUIShowListener(OnUISHowListener listener) {
        mOnUIShowListener = listener;
    }

    /**
     * Sets and returns the same entity; null input or zero heights leave it unchanged. A child
     * starting at or past the screen width gets 0. The first child gets bottom*100/height: height
     * 200 and bottom 150 give 75. The last child gets 100 minus its overflow below the parent:
     * bottom 1100, parent 1000 and height 400 give 100-25 = 75. Middle children get 100. Integer
     * division drops fractions, and a single child takes the first-child branch.
     */
    private BaseEntity getShowViewPercent(View child, int parentHeight, int position, int count, BaseEntity data) {

        if (child == null || child.getHeight() <= 0 || parentHeight <= 0 || data == null) {
            return data;
        }

        int[] location = new int[2];
        child.getLocationOnScreen(location);

        if (location[0] >= DeviceUtils.getInstance().getScreenWidthPixels()) {
            data.setShowPercent(0);
            return data;
        }

        if (position == 0) {
            data.setShowPercent(child.getBottom() * 100 / child.getHeight());
        } else if (position == count - 1) {
            data.setShowPercent(100 - (child.getBottom() - parentHeight) * 100 / child.getHeight());
        } else {
            data.setShowPercent(100);
        }
        return data;
    }

    /**
     * Forwards hide to holders implementing either interface; no statistics are recorded, and
     * mCurrentItems is left as is.
     */
    @Override
    public void onUIHide() {
        if (getRefreshableView() == null) {
            return;
        }

        RecyclerView mRecyclerView = getRefreshableView();
        int childCount = mRecyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mRecyclerView.getChildAt(index);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder instanceof IUIShowOrHideListener) {
                ((IUIShowOrHideListener) holder).onUIHide();
            }

            if (holder instanceof IUIShowOrHideSelfExtraListener) {
                ((IUIShowOrHideSelfExtraListener) holder).onUIHide();
            }
        }
    }

    /**
     * Forwards resume to each attached holder that implements IUIResumeListener.
     */
    @Override
    public void onUIResume() {
        if (getRefreshableView() == null) {
            return;
        }

        RecyclerView mRecyclerView = getRefreshableView();
        int childCount = mRecyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mRecyclerView.getChildAt(index);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder instanceof IUIResumeListener) {
                ((IUIResumeListener) holder).onUIResume();
            }
        }
    }

    /**
     * Receives each reported entity, with its show percent already set, before the statistics
     * event is added.
     */
    public interface OnUISHowListener {
        void onUIShow(BaseEntity baseEntity);
    }
}
