/*
 * Wraps a pull-to-refresh list and a full-screen loading view, taking commands as action strings
 * through onUIRefresh. initFindViews inflates the layout, and initViewsValue builds the adapter
 * with a footer loading bar and attaches it to a vertical list. The footer's state (progress,
 * retry, no more data, no more comments) is kept in fields. A footer the adapter creates later
 * starts in the last requested state, while the show methods also update a footer that already
 * exists. On detach the list is destroyed and the adapter can be dropped, after which the
 * adapter-based commands do nothing.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UIRecyclerView extends UIBase {
    /**
     * Delay before onUIShow runs after a KEY_UI_SHOW command.
     */
    private final static long DELAYMILLIS = 100;
    private UIRecyclerListView vUIListView;
    private UILoadingView vUILoadingView;
    private UIRecyclerAdapter mAdapter;
    /**
     * Kept so that the footer, which the adapter may create only after a show call, starts in the
     * last requested state.
     */
    private int mLoadingBarShowType = 0;//0:隐藏, 1:loading, 2:retry, 3:no more data, 4:no more comments
    private View.OnClickListener mLoadingBarListener;
    /**
     * Null until the adapter asks for a footer view; the show and set methods skip it until then.
     */
    private UICardLoadingBar vUICardLoadingBar;
    /**
     * When false, detaching from the window leaves both the list and the adapter untouched.
     */
    private boolean mDestroyAdapterWhenDetachedFromWindow = true;
    /**
     * Passed to the list's onDestory and, when true, also clears mAdapter on detach.
     */
    private boolean mUnbindAdapterWhenDetach = true;
    private Drawable mListLoadingDrawable;
    private int mRecyclerViewBgColor = android.graphics.Color.WHITE;
    /**
     * Zero means the footer falls back to the black_30_transparent colour.
     */
    private int mNoMoreTextColor;

    public UIRecyclerView(Context context) {
        this(context, null);
    }

    public UIRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!mDestroyAdapterWhenDetachedFromWindow) {
            return;
        }
        if (vUIListView != null) {
            vUIListView.onDestory(mUnbindAdapterWhenDetach);
        }
        if (mUnbindAdapterWhenDetach) {
            mAdapter = null;
        }
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_recyclerview);
        vUIListView = findViewById(R.id.ui_recycler_listview);
        vUILoadingView = findViewById(R.id.ui_loadingview);
    }

    public void setUILoadingBg(int resId) {
        if (vUILoadingView != null) {
            vUILoadingView.setLoadingBg(resId);
        }
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Built with UICoreFactory, which setUIFactory can later replace.
        mAdapter = new UIRecyclerAdapter(getContext(), new UICoreFactory());
        mAdapter.setOnCreateFooterListener(new UIRecyclerAdapter.ICreateFooterListener() {

            @Override
            public UIRecyclerBase onCreateFooterView(Context context, ViewGroup parent) {
                vUICardLoadingBar = new UICardLoadingBar(context, parent, 0);
                if (mListLoadingDrawable != null) {
                    vUICardLoadingBar.setProgressDrawable(mListLoadingDrawable);
                }
                switch (mLoadingBarShowType) {
                    case 1:
                        vUICardLoadingBar.showProgress();
                        break;

                    case 2:
                        vUICardLoadingBar.showRetry(mLoadingBarListener);
                        break;
                    case 3:
                        // A zero colour picks the resource colour, so only a non-zero value set by
                        // setNoMoreTextColor or showNoMoreData overrides it.
                        vUICardLoadingBar.showNoMoreText(mNoMoreTextColor != 0 ?
                                mNoMoreTextColor : getContext().getResources()
                                        .getColor(R.color.black_30_transparent));
                        break;
                    case 4:
                        vUICardLoadingBar.showNoMoreComments();
                        break;
                }

                return vUICardLoadingBar;
            }
        });
        // The footer stays hidden until one of the show methods calls showFooter.
        mAdapter.hideFooter();

        // Refresh is offered only by pulling down from the top of the list.
        vUIListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        vUIListView.getRefreshableView().setLayoutManager(layoutManager);

        vUIListView.getRefreshableView().setAdapter(mAdapter);
        vUIListView.getRefreshableView().setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Posted with a delay by KEY_UI_SHOW. The list is null-checked again because the view may have
     * changed by the time it runs.
     */
    private Runnable eStatistics = new Runnable() {

        @Override
        public void run() {
            if (vUIListView != null) {
                vUIListView.onUIShow();
            }
        }
    };

    @Override
    public void onUIRefresh(String action, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            // New data ends any pull-to-refresh in progress, so the spinner closes before the list
            // is replaced.
            if (vUIListView != null && vUIListView.isRefreshing()) {
                vUIListView.onRefreshComplete();
            }
            if (obj instanceof PageEntity) {
                PageEntity pageEntity = (PageEntity) obj;
                mAdapter.setData(pageEntity.getList());
            } else if (obj instanceof List) {
                // An exception from setData with a raw List is swallowed, leaving the previous
                // data displayed.
                try {
                    List list = (List) obj;
                    mAdapter.setData(list);
                } catch (Exception e) {
                }

            }
        } else if ("com.pritenor.video.KEY_SCROLL_TO_TOP_FEED".equals(action)) {
            if (vUIListView == null) {
                return;
            }
            vUIListView.scrollToPosition(0);
        } else if ("com.pritenor.video.KEY_SCROLL_TO_TOP".equals(action)) {
            if (vUIListView == null) {
                return;
            }
            vUIListView.smoothScrollToTop();
        } else if ("com.pritenor.video.KEY_UI_SHOW".equals(action)) {
            if (vUIListView == null) {
                return;
            }
            // Calling onUIShow later through eStatistics lets the list finish laying out first.
            postDelayed(eStatistics, DELAYMILLIS);
        } else if ("com.pritenor.video.KEY_UI_HIDE".equals(action)) {
            if (vUIListView == null) {
                return;
            }
            vUIListView.onUIHide();
        } else if ("com.pritenor.video.KEY_UI_RESUME".equals(action)) {
            vUIListView.onUIResume();
        } else if ("com.pritenor.video.ACTION_REFRESH".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        } else if ("com.pritenor.video.ACTION_REFRESH_SCROLL".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            // Jumps to the top, then shows the refresh header so a pull refresh starts without
            // user input.
            vUIListView.scrollToPosition(0);
            vUIListView.setRefreshing(true);
        } else if ("DATA_KEY_UI_CARD_EMC_VIDEO_CLOSE".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            // Removes obj from the adapter's own list, then re-sets that list so the adapter
            // rebinds. If obj is absent nothing changes.
            List datas = mAdapter.getData();
            if (datas != null && datas.contains(obj)) {
                datas.remove(obj);
                mAdapter.setData(datas);
            }
        } else if ("com.pritenor.video.KEY_DELETE_ITEM".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            mAdapter.removeBannerItem(position);
            // The idle scroll-state callback is run through the UI handler after the removal.
            AsyncTaskUtils.runOnUIHandler(() -> vUIListView.scrollStateChanged(RecyclerView.SCROLL_STATE_IDLE));
        } else if ("com.pritenor.video.KEY_ADD_ITEM".equals(action)) {
            if (mAdapter == null) {
                return;
            }
            List noticeDataList = mAdapter.getData();
            // Only positions inside the current list are accepted, so an item is inserted before
            // an existing one and never appended. With 5 items, position 4 inserts before the last
            // and 5 is ignored; an empty list accepts none.
            if (noticeDataList == null || position > noticeDataList.size() - 1) {
                return;
            }
            noticeDataList.add(position, obj);
            mAdapter.addItemData(position);
        } else if ("com.pritenor.video.KEY_CHANGE_LOADING_BG".equals(action)) {
            if (vUIListView == null) {
                return;
            }
            // The inner list keeps mRecyclerViewBgColor while the outer pull container takes the
            // colour in obj. obj must be an Integer colour for the unboxing cast.
            vUIListView.getRefreshableView().setBackgroundColor(mRecyclerViewBgColor);
            vUIListView.setBackgroundColor((int) obj);
        } else if ("KEY_CHANGE_RECYCLER_VIEW_BG".equals(action)) {
            // Stored so that a later KEY_CHANGE_LOADING_BG reapplies this colour to the inner
            // list.
            mRecyclerViewBgColor = (int) obj;
            vUIListView.getRefreshableView().setBackgroundColor(mRecyclerViewBgColor);
        }
    }

    public void setOnUIShowListener(UIRecyclerListView.OnUISHowListener onUIShowListener) {
        if (vUIListView != null) {
            vUIListView.setOnUIShowListener(onUIShowListener);
        }
    }

    public UIRecyclerListView getUIRecyclerListView() {
        return vUIListView;
    }

    public RecyclerView getRecyclerView() {
        if (vUIListView == null) {
            return null;
        }
        return vUIListView.getRefreshableView();
    }

    public BaseEntity getItem(int position) {
        // Returns null for any position outside 0 to itemCount-1, or once the adapter has been
        // cleared on detach.
        if (mAdapter == null || position < 0
                || position > mAdapter.getItemCount() - 1) {
            return null;
        }
        return mAdapter.getItem(position);
    }

    public void resetAdapter() {
        if (vUIListView == null) {
            return;
        }
        // Detaching and reattaching the same adapter makes the RecyclerView drop its current item
        // views and bind them again.
        vUIListView.getRefreshableView().setAdapter(null);
        vUIListView.getRefreshableView().setAdapter(mAdapter);
    }

    public void autoReportStatistics(boolean b) {
        if (vUIListView != null) {
            vUIListView.autoReportStatistics(b);
        }
    }

    public boolean setUIFactory(IUIFactory uiFactory) {
        // Returns false when the adapter is gone, so callers can tell whether the factory was
        // applied.
        if (uiFactory != null && mAdapter != null) {
            mAdapter.setUIFactory(uiFactory);
            return true;
        }
        return false;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        if (vUIListView != null && onScrollListener != null) {
            vUIListView.getRefreshableView().addOnScrollListener(onScrollListener);
        }
    }

    public void hideLoadingView() {
        // Needs vUILoadingView from initFindViews; this method and the other show methods below do
        // not null-check it.
        if (vUILoadingView.getVisibility() != View.GONE) {
            vUILoadingView.setVisibility(View.GONE);
        }

        vUILoadingView.hideAll();
    }

    public void showLoading() {
        if (vUILoadingView.getVisibility() != View.VISIBLE) {
            vUILoadingView.setVisibility(View.VISIBLE);
        }
        vUILoadingView.showLoading();
    }

    public void setLoadingBackgroundColor(int color) {
        if (vUILoadingView != null) {
            vUILoadingView.setBackgroundColor(color);
        }
    }

    public void showDataRetry(View.OnClickListener onClickListener) {
        if (vUILoadingView.getVisibility() != View.VISIBLE) {
            vUILoadingView.setVisibility(View.VISIBLE);
        }
        vUILoadingView.showDataRetry(onClickListener);
    }

    public void showNetWrokRetry(View.OnClickListener onClickListener) {
        if (vUILoadingView.getVisibility() != View.VISIBLE) {
            vUILoadingView.setVisibility(View.VISIBLE);
        }
        vUILoadingView.showNetWrokRetry(onClickListener);
    }

    public void hideListLoadingBar() {
        // Hiding also resets the remembered state to 0, so a footer created later is not shown in
        // an old state.
        mLoadingBarShowType = 0;
        if (mAdapter != null) {
            mAdapter.hideFooter();
        }
    }

    public void showListLoadingBar() {
        mLoadingBarShowType = 1;
        if (mAdapter != null) {
            mAdapter.showFooter();
        }
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.showProgress();
        }
    }

    public void showListLoadRetryBar(View.OnClickListener onClickListener) {
        mLoadingBarShowType = 2;
        mLoadingBarListener = onClickListener;
        if (mAdapter != null) {
            mAdapter.showFooter();
        }
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.showRetry(onClickListener);
        }
    }

    public void showNoMoreData(int noMoreTextResId) {
        mLoadingBarShowType = 3;
        // The same int is kept as the remembered no-more colour, so a footer created later passes
        // it to showNoMoreText.
        mNoMoreTextColor = noMoreTextResId;
        if (mAdapter != null) {
            mAdapter.showFooter();
        }
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.showNoMoreText(noMoreTextResId);
        }
    }

    public void setNoMoreTextColor(int noMoreTextColor) {
        // Stored so that a footer created later in state 3 uses this colour instead of the
        // default.
        mNoMoreTextColor = noMoreTextColor;
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.setNoMoreTextColor(mNoMoreTextColor);
        }
    }

    public void showNoMoreComments() {
        mLoadingBarShowType = 4;
        if (mAdapter != null) {
            mAdapter.showFooter();
        }
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.showNoMoreComments();
        }
    }

    public void setListLoadingBarDrawable(Drawable drawable) {
        mListLoadingDrawable = drawable;
        if (vUICardLoadingBar != null) {
            vUICardLoadingBar.setProgressDrawable(mListLoadingDrawable);
        }
    }

    public void setUILoadingBarDrawable(Drawable drawable) {
        if (vUILoadingView == null) {
            return;
        }
        vUILoadingView.setProgressBarDrawable(drawable);
    }

    public void setListLoadingBarState(PageEntity pageEntity, View.OnClickListener onClickListener) {
        // A null page changes nothing. DATA_NORMAL shows the loading footer, DATA_RETRY shows
        // retry with the listener, and any other state hides it.
        if (EntityUtils.isNull(pageEntity)) {
            return;
        }
        if (PageEntity.DataState.DATA_NORMAL == pageEntity.getDataState()) {
            showListLoadingBar();
        } else if (PageEntity.DataState.DATA_RETRY == pageEntity.getDataState()) {
            showListLoadRetryBar(onClickListener);
        } else {
            hideListLoadingBar();
        }
    }

    public void scrollToPosition(int position) {
        if (vUIListView == null) {
            return;
        }
        vUIListView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        if (vUIListView == null) {
            return;
        }
        vUIListView.smoothScrollToPosition(position);
    }

    public void setLoadingDrawable(Drawable drawable) {
        if (vUIListView != null) {
            vUIListView.setLoadingDrawable(drawable);
        }
    }

    public void setLoadingUrl(String url) {
        if (vUIListView != null) {
            vUIListView.setLoadingUrl(url);
        }
    }

    public void forbiddenDestroyAdapterWhenDetachFromWindow() {
        // No method in this class sets the flag back, so the list and adapter then survive every
        // detach.
        mDestroyAdapterWhenDetachedFromWindow = false;
    }

    public UILoadingView getLoadingView() {
        return vUILoadingView;
    }

    /**
     * Takes effect at the next detach, and only while destruction on detach is still enabled.
     */
    public void unbindAdapterWhenDetach(boolean unbind) {
        mUnbindAdapterWhenDetach = unbind;
    }
}
