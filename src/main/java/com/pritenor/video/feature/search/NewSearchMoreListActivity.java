/*
 * Shows a paged list of search results whose first-page URL comes from the launching intent's
 * data, optionally tagged with its _lp extra. A first page replaces the list and records the
 * next-page URL; scrolling near the end requests that URL, and each non-empty next page is
 * appended to the held entity before the whole list is pushed again. mIsRequestingNextPage keeps
 * one next-page request in flight, and a fresh first-page load resets it so late next-page
 * responses are dropped. An empty next page, or one arriving before any first page, clears the
 * next URL and stops paging.
 */
package com.pritenor.video.feature.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class NewSearchMoreListActivity extends BaseSearchActivity {

    /**
     * The next page is requested once the reported invisible item count drops to 4 or below.
     */
    private static final int PRE_COUNT_LOAD_MORE_RESULT = 4;
    public static final String INTENT_KEY_LP = "_lp";

    private View mViewBack;
    private TextView mTvTitle;
    private UIRecyclerView mUiRecyclerView;
    private String mNextUrl;
    private SearchPresenter mPresenter;
    private NewSearchResultDetailEntity mDetailEntity;
    private boolean mIsRequestingNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_search_new_more_list);
    }

    @Override
    public void initFindViews() {
        mViewBack = findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mUiRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recycler_view);
        mUiRecyclerView.setUIFactory(new UICoreFactory());
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);

        mPresenter = new SearchPresenter(this);
        mTvTitle.setText(getIntent().getStringExtra("search_title"));

        // Pull-to-refresh is off; paging is driven by the invisible-count listener instead.
        mUiRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);

        // Absent or empty intent data gives "", so no request is made.
        String url = getUrlWithLp(getIntent().getDataString(), getIntent().getStringExtra(INTENT_KEY_LP));
        if (!TextUtils.isEmpty(url)) {
            requestVideoListData(url);
        }
    }

    /**
     * Adds _lp as a query parameter: "s/list?q=a" with lp "3" gives "s/list?q=a&_lp=3", while
     * "s/list" gives "s/list?_lp=3"; an empty lp returns the URL unchanged.
     */
    private String getUrlWithLp(String url, String lp) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }
        if (TxtUtils.isEmpty(lp)) {
            return url;
        }
        if (0 <= url.indexOf('?')) {
            return url + '&' + INTENT_KEY_LP + '=' + lp;
        } else {
            return url + '?' + INTENT_KEY_LP + '=' + lp;
        }
    }

    @Override
    public void initViewsEvent() {
        mViewBack.setOnClickListener(view -> finish());
        // Runs repeatedly while scrolling; an empty mNextUrl means there are no more pages or no
        // first page has loaded yet.
        mUiRecyclerView.getUIRecyclerListView().setOnInvisibleItemCountListener(newestInvisibleItemCount -> {
            if (newestInvisibleItemCount <= PRE_COUNT_LOAD_MORE_RESULT) {
                if (!TextUtils.isEmpty(mNextUrl)) {
                    requestVideoListDataNextPage(mNextUrl);
                }
            }
        });
    }

    private void requestVideoListData(String url) {
        // Clearing the next URL stops scroll-triggered paging until this first page arrives and
        // supplies a new one.
        mNextUrl = null;
        mPresenter.requestSearchMoreList(url);
    }

    @Override
    public void refreshSearchMoreList(NewSearchResultDetailEntity entity) {
        if (entity == null) {
            return;
        }

        mDetailEntity = entity;
        mNextUrl = entity.getNext();
        // Resetting the flag makes refreshSearchMoreListNextPage ignore a next-page response still
        // in flight for the previous list.
        mIsRequestingNextPage = false;

        mUiRecyclerView.hideLoadingView();
        mUiRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, entity);
        mUiRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        // A new first page starts at the top rather than at the old scroll position.
        mUiRecyclerView.getUIRecyclerListView().scrollToPosition(0);
    }

    @Override
    public void refreshSearchMoreListFailed(String nextUrl) {
        // Retry reloads as a first page with the URL the presenter passed back, which clears
        // mNextUrl again.
        mUiRecyclerView.showDataRetry(v -> requestVideoListData(nextUrl));
    }

    private void requestVideoListDataNextPage(String url) {
        // The flag turns repeated scroll triggers into no-ops until a response or failure clears
        // it.
        if (TextUtils.isEmpty(url) || mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = true;
        mPresenter.requestSearchMoreListNextPage(url);
    }

    @Override
    public void refreshSearchMoreListNextPage(NewSearchResultDetailEntity entity) {
        // Drops responses no longer expected, such as one overtaken by a first-page reload.
        if (!mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = false;
        // Rows are appended into the list held by mDetailEntity, and the whole entity is sent
        // again; mNextUrl advances only when rows came back.
        if (mDetailEntity != null && entity != null && !EntityUtils.isEmpty(entity.getList())) {
            mNextUrl = entity.getNext();
            mDetailEntity.getList().addAll(entity.getList());
            mUiRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
            mUiRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        } else {
            // A null URL ends paging, since both the scroll listener and
            // requestVideoListDataNextPage skip an empty one.
            mNextUrl = null;
        }
    }

    @Override
    public void refreshSearchMoreListNextPageFailed(String message) {
        if (!mIsRequestingNextPage) {
            return;
        }
        // Only the flag is cleared and mNextUrl is kept, so the next scroll near the end requests
        // the same page again.
        mIsRequestingNextPage = false;
    }

    @Override
    public String getPageName() {
        return "搜索查看更多二级页V2";
    }

    @Override
    public void runAction(String key, int hashValue, Object value) {

    }

}
