/*
 * Wraps a RecyclerView in a vertical pull-to-refresh container, which allows a pull only when the
 * first or last item is fully in view. Its scroll listener is attached only while a last-item
 * listener is set. Only then do idle states fire that listener and call onUIShow, which records a
 * show event for each row without its own handling. Only then, too, does the second step of a far
 * smooth scroll run. Unlike UIRecyclerListView, it keeps no per-row show tracking or show percent.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ext.BaseSmoothScroller;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;

public class UIRecyclerView extends PullToRefreshBase<RecyclerView> implements IUIShowOrHideListener {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private int mScrollPosition;

    public UIRecyclerView(Context context) {
        super(context);
    }

    public UIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public UIRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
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

    /**
     * Always detaches the adapter, whatever state the list is in.
     */
    public void onDestory() {
        getRefreshableView().setAdapter(null);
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
     * No adapter or no items counts as being at the top. Otherwise child 0 must be position 0,
     * with its top not above the RecyclerView's top.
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
            // Uses the last child's adapter position whatever the layout manager is.
            final int lastItemPosition = getLastVisiblePosition();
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

    public int getFirstVisiblePosition() {
        View view = getRefreshableView().getChildAt(0);
        return view != null ? getRefreshableView().getChildAdapterPosition(view) : -1;
    }

    public int getLastVisiblePosition() {
        View view = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
        return view != null ? getRefreshableView().getChildAdapterPosition(view) : -1;
    }

    /**
     * setOnScrollListener holds a single listener. A null listener detaches eventOnScroll; a
     * non-null one attaches it in place of any earlier listener.
     */
    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
        if (mOnLastItemVisibleListener == null) {
            getRefreshableView().setOnScrollListener(null);
        } else {
            getRefreshableView().setOnScrollListener(eventOnScroll);
        }
    }

    private final RecyclerView.OnScrollListener eventOnScroll = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Fires the last-item callback, and reports shown rows, only once scrolling is idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null
                    && isLastItemVisible()) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onUIShow();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // isGoOnScroll is a field declared further down, so it is readable here. It is cleared
            // only here, and only while eventOnScroll is attached.
            if (isGoOnScroll) {
                isGoOnScroll = false;
                runSmoothScrollToPosition(mScrollPosition);
            }
        }
    };

    /**
     * From beyond position 30, the view first jumps to 30, so the animation covers about 30 rows
     * at most.
     */
    public void smoothScrollToTop() {
        if (getFirstVisiblePosition() > 30) {
            getRefreshableView().scrollToPosition(30);
        }

        getRefreshableView().smoothScrollToPosition(0);
    }

    public void smoothScrollToPosition(int position) {
        // Stop Fling
        getRefreshableView().stopScroll();

        // Kept so onScrolled can finish a far scroll with the same target.
        mScrollPosition = position;

        runSmoothScrollToPosition(position);
    }

    private boolean isGoOnScroll;

    /**
     * A target at or above the first visible row uses a slow BaseSmoothScroller. A target inside
     * the range scrolls by that child's top: with first 3 and target 7, child index is 4, and a
     * top of 500 scrolls 500 pixels. A target below the range is jumped to, and isGoOnScroll is
     * set for the next onScrolled.
     */
    private void runSmoothScrollToPosition(int position) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        final int lastVisiblePosition = getLastVisiblePosition();

        if (position <= firstVisiblePosition) {
            BaseSmoothScroller scroller = new BaseSmoothScroller(getContext(), BaseSmoothScroller.ScrollerSpeed.SLOW, position);
            getRefreshableView().getLayoutManager().startSmoothScroll(scroller);
        } else if (position <= lastVisiblePosition) {
            final int indexInList = position - firstVisiblePosition;
            final View childView = getRefreshableView().getChildAt(indexInList);

            int top = childView.getTop();
            getRefreshableView().smoothScrollBy(0, top);
        } else {
            getRefreshableView().scrollToPosition(position);
            isGoOnScroll = true;
        }
    }

    /**
     * IUIShowOrHideSelfExtraListener holders are told first, and IUIShowOrHideListener holders
     * handle the show themselves. When statistics are on, other rows get a show event for the
     * entity at the first visible position plus the child index.
     */
    @Override
    public void onUIShow() {
        if (getRefreshableView() == null
                || !(getRefreshableView().getAdapter() instanceof UIRecyclerAdapter)) {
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
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW,
                        adapter.getItem(firstVisiblePosition + index), null);
            }
        }
    }

    /**
     * Forwards hide to holders implementing either interface; nothing is recorded.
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
}
