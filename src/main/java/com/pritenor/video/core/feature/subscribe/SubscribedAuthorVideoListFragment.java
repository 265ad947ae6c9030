/*
 * Shows a paged feed of videos from the user's subscribed authors and keeps it in step with
 * subscription changes. Requests go through the presenter, and its callbacks feed
 * refreshSubscribeAuthorVideoList and the next-page methods, which store rows in mPageEntity and
 * push them to the recycler view. The first page loads when views are set up, on pull-down, on
 * retry and on switchShow. On resume or when shown again, it reloads only if the static changed
 * flag in SubscribePresenter is set. Unsubscribing edits mPageEntity in place, and scrolling near
 * the end appends the next page.
 */
package com.pritenor.video.core.feature.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UIMidaViaV3;
import com.pritenor.video.core.ui.card.UISideSlipFeed;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows videos from subscribed authors. The list holds two row types: 139 is a UISideSlipFeed
 * strip of author cards, and 140 is a UIMidaViaV3 card with one video.
 */
public class SubscribedAuthorVideoListFragment extends CoreFragment implements SubscribeContract.IAuthorVideoListView {

    /**
     * The list reports how many items are not yet visible; a next page is requested once that
     * count is 3 or less, e.g. 4 does nothing and 3 starts a load.
     */
    public static final int PRE_NEXT_PAGE_COUNT = 3;


    // 布局下方的刷新列表
    private UIRecyclerView mUiRecyclerViewFeed;

    /**
     * The rows currently shown plus the next-page URL: a first-page response replaces it, a next
     * page appends to it and unsubscribing filters it.
     */
    private SubscribeAuthorFeedEntity mPageEntity;

    /**
     * Set before a next-page request and cleared in both next-page callbacks, so repeated
     * invisible-count events don't request the same page twice.
     */
    private boolean mIsLoadingNext = false;

    /**
     * Kept so that a URL given through setLoadingUrl before the views exist is applied in
     * initFindViews.
     */
    private String mLoadingUrl;

    // 打开全部订阅作者列表
    private UISideSlipFeed.OnEventListener mShowAllSubscribedAuthorListener = () -> CUtils.getInstance()
            .openLink(mContext, CEntitys.createLinkHostPathParams("VideoSubscribeAuthorList", null), null, null, null, 0);

    /**
     * Retry shows the loading view and forces a reload, bypassing the subscription-changed check.
     */
    private View.OnClickListener mNetworkRetryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mUiRecyclerViewFeed.showLoading();
            requestSubscribeAuthorVideoList(true);
        }
    };

    /**
     * Attached to every type-140 card; the unsubscribe request and report go out before the local
     * list is edited, and the edit does not wait for the request's result.
     */
    private UIMidaViaV3.OnEventListener mUnsubscribeListener = new UIMidaViaV3.OnEventListener() {
        @Override
        public void onUnsubscribeClicked(TinyCardEntity tinyCardEntity, int position) {
            String idOfAuthor = tinyCardEntity.getAuthorId();
            doUnSubscription(idOfAuthor);
            reportO2OSubscribe(tinyCardEntity);

            // 取消订阅后刷新界面
            int validHeight = mUiRecyclerViewFeed.getUIRecyclerListView().getLastVisibleItemHeight();
            // validHeight is read before the list changes and is used as the height of each
            // removed row when correcting the scroll below.
            if (mPageEntity == null || EntityUtils.isEmpty(mPageEntity.getList())) {
                return;
            }
            List<FeedRowEntity> allList = mPageEntity.getList();
            // Rows are rebuilt into this new list; rows whose layout type is neither 139 nor 140
            // are not copied, so they disappear after setList.
            List<FeedRowEntity> feedRowList = new ArrayList<>();

            // 计算需要缩短的距离
            int found = 0;
            // found counts the removed video rows above the tapped one; e.g. tapping position 5
            // when the author's rows are at 1, 3 and 5 gives found = 2, so the list scrolls back
            // by 2 * validHeight.
            for (int i = 0; i < allList.size(); i++) {
                FeedRowEntity feedRowEntity = allList.get(i);
                int layoutType = feedRowEntity.getLayoutType();
                if (139 == layoutType) { // UISideSlipFeed
                    List<TinyCardEntity> list = feedRowEntity.getList();
                    Iterator<TinyCardEntity> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        TinyCardEntity entity = iterator.next();
                        // Only the first strip card whose id matches the author id is removed,
                        // directly from the row's own list.
                        if (entity.getId().equals(idOfAuthor)) {
                            iterator.remove();
                            break;
                        }
                    }
                    // If the strip is now empty, the listener is told and the method returns
                    // without calling setList, so the video rows are left as they were.
                    if (EntityUtils.isEmpty(feedRowEntity.getList())) {
                        // 当前订阅作者列表已经为空
                        if (mEventListener != null) {
                            mEventListener.showSubscribeAuthorList();
                        }
                        return;
                    }
                    feedRowList.add(feedRowEntity);
                } else if (140 == layoutType) { // UIMidaViaV3
                    // A type-140 row holds its single video as the first card.
                    TinyCardEntity entity = feedRowEntity.getList().get(0);
                    if (entity.getAuthorId().equals(idOfAuthor)) {
                        if (i < position) {
                            found++;
                        }
                    } else {
                        feedRowList.add(feedRowEntity);
                    }
                }
            }

            // If fewer than 2 rows remain, the refresh below issues a forced network reload
            // instead of showing them.
            mPageEntity.setList(feedRowList);

            refreshRecycleViewWithPageEntity();
            int shrinkDistance = 0 - (validHeight * found);
            // A negative dy scrolls toward the top, so content above the tap stays lined up after
            // rows above it vanish.
            mUiRecyclerViewFeed.getUIRecyclerListView().getRefreshableView().scrollBy(0, shrinkDistance);
        }
    };

    private SubscribedAuthorVideoListPresenter mPresenter;

    @Override
    public void onResume() {
        super.onResume();
        // Not forced: reloads only if the subscription state was marked changed elsewhere.
        requestSubscribeAuthorVideoList(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("ZYTEST", "SubscribeVideoListFragment -> onHiddenChanged");
        if (!hidden) {
            requestSubscribeAuthorVideoList(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once mPresenter is null, requestSubscribeAuthorVideoList returns early, so late
        // lifecycle calls do not reach the network.
        if (mPresenter != null) {
            mPresenter.clear();
            mPresenter = null;
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_subscribed_author_video_list;
    }

    public static interface OnEventListener {
        void showSubscribeAuthorList();
    }

    private OnEventListener mEventListener;

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void initFindViews() {
        // The presenter must exist before initViewsValue makes the first request, since
        // requestSubscribeAuthorVideoList does nothing while it is null.
        mPresenter = new SubscribedAuthorVideoListPresenter(this);
        mUiRecyclerViewFeed = (UIRecyclerView) findViewById(R.id.ui_recycler_view_feed);
        // Maps view type 140 to a video card and 139 to the author strip, each wired to its
        // listener; any other type returns null.
        mUiRecyclerViewFeed.setUIFactory(new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int viewType, ViewGroup viewGroup, int usage) {
                if (140 == viewType) {
                    UIMidaViaV3 uiMidaViaV3 = new UIMidaViaV3(context, viewGroup, usage);
                    uiMidaViaV3.setEventListener(mUnsubscribeListener);
                    return uiMidaViaV3;
                } else if (139 == viewType) {
                    UISideSlipFeed uiSideSlipFeed = new UISideSlipFeed(context, viewGroup, usage);
                    uiSideSlipFeed.setEventListener(mShowAllSubscribedAuthorListener);
                    return uiSideSlipFeed;
                }
                return null;
            }
        }));
        mUiRecyclerViewFeed.setLoadingUrl(mLoadingUrl);
    }

    @Override
    public void initViewsValue() {
        // The first load is forced, so it runs whatever the changed flag holds.
        requestSubscribeAuthorVideoList(true);
    }

    @Override
    public void initViewsEvent() {
        mUiRecyclerViewFeed.getUIRecyclerListView()
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                        // Reports code 1 if the list is already in the refreshing state and 4
                        // otherwise.
                        if (mUiRecyclerViewFeed.getUIRecyclerListView().getState()
                                .equals(PullToRefreshBase.State.REFRESHING)) {
                            CReport.reportPullDownRefresh(1, PageInfoUtils.getTab());
                        } else {
                            CReport.reportPullDownRefresh(4, PageInfoUtils.getTab());
                        }

                        // Pull-down always reloads, whatever the changed flag holds.
                        requestSubscribeAuthorVideoList(true);

                    }

                    // Left empty; more pages load through the invisible-item-count listener below.
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                    }
                });

        mUiRecyclerViewFeed.getUIRecyclerListView()
                .setOnInvisibleItemCountListener(new PullToRefreshBase.OnInvisibleItemCountListener() {
                    @Override
                    public void onInvisibleItemCount(int count) {
                        if (count > PRE_NEXT_PAGE_COUNT) {
                            return;
                        }
                        // Loads only when the page has a next URL and no next-page load is
                        // pending.
                        if (mPageEntity != null && !TextUtils.isEmpty(mPageEntity.getNext())) {
                            if (!mIsLoadingNext) {
                                mIsLoadingNext = true;
                                requestNextPageVideoList(mPageEntity.getNext());
                            }
                        }
                    }
                });
    }

    @Override
    public void onUIRefresh(String key, int viewType, Object value) {
        // Ignores refresh events once the fragment is detached or destroyed.
        if (isDetached() || isDestroy()) {
            return;
        }
        if ("com.pritenor.video.KEY_DELETE_ITEM".equals(key) && mUiRecyclerViewFeed != null && value != null
                && EntityUtils.isNotNull(mPageEntity) && EntityUtils.isNotEmpty(mPageEntity.getList())) {

            // The row is found with indexOf, which compares by equals, and its index in the page
            // list is passed to the recycler's delete action; rows not in the list are ignored.
            int index = mPageEntity.getList().indexOf(value);
            if (index >= 0) {
                mUiRecyclerViewFeed.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", index, null);
            }
        } else if ("com.pritenor.video.ACTION_REFRESH_SCROLL".equals(key)) {
            if (mUiRecyclerViewFeed != null) {
                // Puts the pull-to-refresh list into its refreshing state.
                mUiRecyclerViewFeed.getUIRecyclerListView().setRefreshing(true);
            }
        }
    }

    public void tabChangeShow() {
        if (mUiRecyclerViewFeed != null) {
            // 列表的曝光上报
            mUiRecyclerViewFeed.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }

    }

    public void switchShow() {
        // Forced reload, so it runs whatever the changed flag holds.
        requestSubscribeAuthorVideoList(true);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * force skips the check of the shared flag; either way the flag is cleared before the request,
     * so later non-forced calls do nothing until something sets it again.
     */
    private void requestSubscribeAuthorVideoList(boolean force) {
        if (mPresenter == null) {
            return;
        }

        // 是否订阅的列表已更新？
        if (!force) {
            if (SubscribePresenter.isSubscriptionStateChanged()) {
                // 需要刷新订阅视频列表，先清除标记再访问网络
                SubscribePresenter.setSubscriptionStateChanged(false);
            } else {
                // 订阅状态未变化，不刷新
                return;
            }
        } else {
            SubscribePresenter.setSubscriptionStateChanged(false);
        }

        mPresenter.requestSubscribeAuthorVideoList(SubscribedAuthorVideoListPresenter.ALF_AUTHOR_VIDEO_LIST);
    }

    @Override
    public void refreshSubscribeAuthorVideoList(SubscribeAuthorFeedEntity pageEntity) {
        mUiRecyclerViewFeed.hideLoadingView();
        // A null page only ends a running pull-down refresh and leaves mPageEntity as it was.
        if (mUiRecyclerViewFeed == null || pageEntity == null) {
            if (mUiRecyclerViewFeed != null
                    && mUiRecyclerViewFeed.getUIRecyclerListView() != null
                    && mUiRecyclerViewFeed.getUIRecyclerListView().isRefreshing()) {
                mUiRecyclerViewFeed.getUIRecyclerListView().onRefreshComplete();
            }
            return;
        }
        // An empty page still notifies the listener and is then stored. A page with fewer than
        // 2 rows is shown as it is, without another request.
        if (EntityUtils.isEmpty(pageEntity.getList())) {
            if (mEventListener != null) {
                mEventListener.showSubscribeAuthorList();
            }
        }

        mPageEntity = pageEntity;

        // Calling refreshRecycleViewWithPageEntity here would force another request for a list
        // this short, whose response would land here again; a null list is set as an empty list
        // instead.
        if (pageEntity.getList() == null || pageEntity.getList().size() < 2) {
            mUiRecyclerViewFeed.onUIRefresh("ACTION_SET_VALUE", 0,
                    pageEntity.getList() == null ? Collections.emptyList() : pageEntity);
            return;
        }

        refreshRecycleViewWithPageEntity();
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int count) {

    }

    @Override
    public void refreshSubscribeAuthorVideoListFailed() {
        // Shows the retry view, whose listener forces a reload, and clears the list.
        mUiRecyclerViewFeed.showNetWrokRetry(mNetworkRetryClickListener);
        mUiRecyclerViewFeed.onUIRefresh("ACTION_SET_VALUE", 0, Collections.emptyList());
    }

    private void requestNextPageVideoList(String nextUrl) {
        mPresenter.requestNextPageVideoList(nextUrl);
    }

    @Override
    public void refreshSubscribeAuthorVideoListNextPage(SubscribeAuthorFeedEntity nextPageEntity) {
        // Cleared before the null check, so a null page still lets paging try again.
        mIsLoadingNext = false;
        if (nextPageEntity == null) {
            return;
        }
        // The stored next URL is replaced by the new page's, and its rows are appended to the
        // existing list object.
        mPageEntity.setNext(nextPageEntity.getNext());
        mPageEntity.getList().addAll(nextPageEntity.getList());
        refreshRecycleViewWithPageEntity();
    }

    @Override
    public void refreshSubscribeAuthorVideoListNextPageFailed() {
        mIsLoadingNext = false;
    }

    /**
     * Shared by the first-page, next-page and unsubscribe paths to push mPageEntity to the view.
     */
    private void refreshRecycleViewWithPageEntity() {
        if (mPageEntity == null) {
            return;
        }

        // 返回的List已经不满足最起码要求了，直接调用网络刷新
        if (mPageEntity.getList() == null || mPageEntity.getList().size() < 2) {
            mUiRecyclerViewFeed.hideLoadingView();
            requestSubscribeAuthorVideoList(true);
            return;
        }

        // Refresh the recycle view
        mUiRecyclerViewFeed.hideLoadingView();
        // The value is set first so that the show event that follows covers the new rows.
        mUiRecyclerViewFeed.onUIRefresh("ACTION_SET_VALUE", 0, mPageEntity);
        // 列表的曝光上报
        mUiRecyclerViewFeed.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    public void onSubscribe(boolean success, List<String> authorIds) {

    }

    @Override
    public void onUnSubscribe(boolean success, List<String> authorIds) {

    }

    private void doUnSubscription(String followingId) {
        mPresenter.doUnSubscriptionShortVideo(getActivity(), followingId);
    }

    /**
     * Reports only when the user is logged in, the network is connected and the card is not null.
     */
    private void reportO2OSubscribe(TinyCardEntity entity) {
        // 账号登录并且连网的条件才进行上报
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            return;
        }
        if (entity == null) {
            return;
        }

        String authorId = entity.getAuthorId();
        String authorName = entity.getSubTitle();
        // topicTitle becomes the first non-empty extra string containing "O2OTarget", or stays
        // null if there is none.
        String topicTitle = null; // 第一个包含 O2OTarget 的附加信息
        List<String> items = entity.getTargetAddition();
        if (items != null) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item) && item.contains("O2OTarget")) {
                    topicTitle = item;
                    break;
                }
            }
        }

        CReport.reportSubscribeO2O(authorId, authorName, topicTitle, false);
    }

    /**
     * Stores the URL for initFindViews and also applies it at once if the view already exists.
     */
    public void setLoadingUrl(String mLoadingUrl) {
        this.mLoadingUrl = mLoadingUrl;
        if (mUiRecyclerViewFeed != null) {
            mUiRecyclerViewFeed.setLoadingUrl(mLoadingUrl);
        }
    }
}
