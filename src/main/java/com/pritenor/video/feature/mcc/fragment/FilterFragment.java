/*
 * Shows a filterable list in a recycler view, with FilterData loading pages and delivering results
 * back through onUIRefresh. runAction starts a full load or the next page, and onUIRefresh fills
 * the list and chooses between retry and hidden loading views. Tapping a filter option stores its
 * key and value, then posts a delayed message that re-runs the filter. The last list action is
 * kept so the retry listener can repeat it.
 */
package com.pritenor.video.feature.mcc.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.filter.FilterData;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.ui.UIFilterRow;

public class FilterFragment extends CoreFragment {

    /**
     * Message type posted after a filter tap; it returns through onUIRefresh with an empty action.
     */
    private static final int ACTION_FILTER = 1;
    /**
     * Debounce delay in milliseconds between a filter tap and the new query.
     */
    private static final long TIME_FILTER_DELAYMILLIS = 500;
    private FilterData mData;

    private UIRecyclerView vUIRecyclerView;
    private String mTitle;
    private String mCurrAction;

    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no load attempted yet, retry falls back to a full list load.
            if (TextUtils.isEmpty(mCurrAction)) {
                mCurrAction = "com.pritenor.video.KEY_FEED_LIST";
            }
            runAction(mCurrAction, 0, null);
        }
    };

    @Override
    public void initFindViews() {
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
    }

    @Override
    public void initViewsValue() {
        // The data object is reused if it exists, but link and ref are read from the arguments
        // again on each call, so the arguments must be set.
        if (mData == null) {
            mData = new FilterData(mContext, FilterFragment.this, null);
        }
        //初始化数据实体
        mData.initEntity(getArguments().getString("link"), getArguments().getString("ref"));

        //初始化UI构造器
        vUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        // View type 0 builds a loading bar that fetches the next page when tapped, 106 builds a
        // filter row, and any other type yields null.
        vUIRecyclerView.setUIFactory(new UIFactory(new IUIRecyclerCreateListener() {

            @Override
            public UIRecyclerBase onCreateUI(final Context mContext, int viewType, ViewGroup parent, int index) {
                if (viewType == 0) {
                    final UICardLoadingBar ui = new UICardLoadingBar(mContext, parent, index);
                    ui.setUIClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ui.showProgress();
                            runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
                        }
                    });
                    return ui;
                }
                else if (106 == viewType) {
                    UIFilterRow ui = new UIFilterRow(mContext, parent,index);
                    ui.setUIClickListener(eUIClick);
                    return ui;
                }
                return null;
            }
        }));

        //启动Action加载数据
        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
    }

    private View.OnClickListener eUIClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view's tags hold the filter key and chosen value; the map is updated only when
            // both are strings, but the reload is scheduled either way.
            Object key = v.getTag(R.string.tag_key);
            Object object = v.getTag(R.string.tag_object);
            if (key instanceof String && object instanceof String) {
                mData.getFilterKeyEntity().put((String)key,(String)object);
            }

            mCurrAction = "com.pritenor.video.KEY_FEED_LIST";
            // Dropping the pending message first collapses quick taps, so taps at 0, 200 and 400
            // ms give one filter run at about 900 ms.
            removeUIMessages(ACTION_FILTER);
            runUIMessage(ACTION_FILTER, TIME_FILTER_DELAYMILLIS);
        }
    };

    @Override
    public void initViewsEvent() {
        // Reaching the last visible item requests the next page.
        vUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
            }
        });
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.filter_fragment_layout;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void runAction(String action, int type, Object value) {
        // List loads are remembered so the retry listener can repeat them.
        if ("com.pritenor.video.KEY_FEED_LIST".equals(action) || "com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
            mCurrAction = action;
        }
        if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
            // The title is read from the link's "title" param with "filter" passed alongside it,
            // and feeds the report name.
            mTitle = TxtUtils.isEmpty(mData.getLinkEntity().getParams("title"), "filter");
            vUIRecyclerView.showLoading();
            // A false result means no request was started, so the retry bar is shown at once.
            if (!mData.runFilter()) {
                vUIRecyclerView.showListLoadRetryBar(mRetryClickListener);
            }
            return;
        }
        else if ("com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
            // The next page is fetched only when a first page exists; otherwise a full load runs,
            // which also resets the remembered action.
            if (EntityUtils.isNotNull(mData.getFilterEntity()) && EntityUtils.isNotEmpty(mData.getFilterEntity().getList())) {
                vUIRecyclerView.showListLoadingBar();
                if (!mData.runFilterMore()) {
                    // No request started, so the loading bar is removed.
                    vUIRecyclerView.hideListLoadingBar();
                }
            }
            else {
                runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
            }
            return;
        }
        else if ("com.pritenor.video.ACTION_PAGE_START".equals(action)) {
            // Page duration start and end are both keyed by the same report title.
            FReport.reportPageDurationStart(getReportTitle(), System.currentTimeMillis());
            return;
        }
        else if ("com.pritenor.video.ACTION_PAGE_END".equals(action)) {
            FReport.reportPageDurationEnd(getReportTitle(), System.currentTimeMillis());
            return;
        }
    }

    /**
     * For example, a title of "movie" gives "select_movie", and an empty title gives "select_".
     */
    private String getReportTitle() {
        if (TextUtils.isEmpty(mTitle)) {
            return "select_";
        }
        return "select_".concat(mTitle);
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {
        // Results that arrive after the fragment is gone are dropped.
        if (mContext == null || isDestroy()) {
            return;
        }
        // An empty action can only be the delayed filter message, so it triggers the query itself.
        if (TxtUtils.isEmpty(action)) {
            if (type == ACTION_FILTER) {
                mData.runFilter();
            }
            return;
        }
        if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
            vUIRecyclerView.hideLoadingView();
            refreshData(value);
            // Retry is offered only when the list is empty and there is no network; otherwise the
            // loading view is hidden.
            if (!(mData.getFilterEntity().getList() != null && mData.getFilterEntity().getList().size() != 0) && !NetworkUtils.isNetworkConnected(getContext())) {
                vUIRecyclerView.showNetWrokRetry(mRetryClickListener);
            }
            else {
                vUIRecyclerView.hideLoadingView();
            }
        }
        else if ("com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
            refreshData(value);
            // Same check as a full load, but failure shows the retry bar at the list's end.
            if (!(mData.getFilterEntity().getList() != null && mData.getFilterEntity().getList().size() != 0) && !NetworkUtils.isNetworkConnected(getContext())) {
                vUIRecyclerView.showListLoadRetryBar(mRetryClickListener);
            }
            else {
                vUIRecyclerView.hideLoadingView();
            }
        }
    }

    /**
     * Sets the new value, shows the list, then updates the loading bar from the filter entity,
     * which is expected to exist by now.
     */
    private void refreshData(Object value) {
        vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, value);
        vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        vUIRecyclerView.setListLoadingBarState(mData.getFilterEntity(), mRetryClickListener);
    }
}
