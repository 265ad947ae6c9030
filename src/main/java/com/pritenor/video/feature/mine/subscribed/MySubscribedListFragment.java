/*
 * Shows one paged list of followed authors for a single type (3 all, 1 short video, 2 small
 * video), which the presenter loads page by page. Setup checks the network and then requests the
 * first page; the answer is stored in mPageEntity and rendered. Pull-up or reaching the last item
 * asks for the next page from the offset of the last loaded group, and each answer is appended to
 * mPageEntity's list. hasMore, isNextPageRequesting and isFirstPageInfoReturn decide when a
 * request is allowed. Each row's follow button sends a subscribe or unsubscribe request through
 * the presenter, and a successful answer is passed on to FollowChangeObserver.
 */
package com.pritenor.video.feature.mine.subscribed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.ui.UICategoryAuthorListItem;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.smallvideo.data.FollowChangeObserver;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.List;

public class MySubscribedListFragment extends CoreFragment implements MySubscribedListContract.IView {

    private UIRecyclerView mRecyclerView;
    private MySubscribedListPresenter mPresenter;
    private View mEmptyView;

    /**
     * Copied from mPageEntity in refreshRecycleList, and forced to false when the list is empty;
     * requestNextPage stops while it is false.
     */
    private boolean hasMore;
    /**
     * True from a next-page request until its answer or failure arrives.
     */
    private boolean isNextPageRequesting;
    /**
     * Holds every loaded page: the first page's entity, with each later page's items appended to
     * its list.
     */
    private SubscribeAuthorFeedEntity mPageEntity;

    private MessageCenterListEntity.MessageEntity mFirstMessageEntity;
    /**
     * Builds the row views; the author type is read each time a row is created, after onCreate has
     * restored it from the arguments.
     */
    private UIFactory mUiFactory = new UIFactory(new IUIRecyclerCreateListener() {

        @Override
        public UIRecyclerBase onCreateUI(Context context, int uiId, ViewGroup viewGroup, int type) {
            switch (uiId) {
                case 137:
                    //短视频使用样式9，其余使用样式8
                    int authorStyle = mCurrentSubscribedAuthorType == 1 ? 9 : 8;
                    UICategoryAuthorListItem authorItem = new UICategoryAuthorListItem(context, viewGroup, type, 1, authorStyle);
                    authorItem.setOnEventListener(mItemSubscribeButtonClickedListener);
                    return authorItem;
            }
            // Any uiId other than 137 gets no view from this factory.
            return null;
        }
    });

    /**
     * Set true only by a non-null first page; it lets initFragment re-render instead of requesting
     * again, and makes requestFirstPage skip.
     */
    private boolean isFirstPageInfoReturn = false;

    @Override
    public void initFindViews() {
        mRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recycler_view);
        mEmptyView = findViewById(R.id.v_empty);
        // The empty view stays hidden until a first page arrives with an empty list.
        mEmptyView.setVisibility(View.GONE);
        mUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
    }

    /**
     * 订阅标记(3、全部；1、短视频；2、小视频)
     */
    private int mCurrentSubscribedAuthorType;

    /**
     * The system re-creates the fragment with this constructor; onCreate then reads the type from
     * the arguments the typed constructor saved. Without such arguments the type stays 0, a value
     * the tab mapping never produces.
     */
    public MySubscribedListFragment() {
    }

    /**
     * Stores the type both in the field and in the arguments, so an instance re-created through
     * the no-argument constructor gets it back in onCreate.
     */
    public MySubscribedListFragment(int currentSubscribedAuthorType) {
        mCurrentSubscribedAuthorType = currentSubscribedAuthorType;
        Bundle args = new Bundle();
        args.putInt("author_type", currentSubscribedAuthorType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument value replaces the field, so both construction paths end with the same
        // type.
        if (getArguments() != null) {
            mCurrentSubscribedAuthorType = getArguments().getInt("author_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mPresenter) {
            mPresenter.clear();
            mPresenter = null;
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_my_subscribed_list;
    }

    @Override
    public void initViewsValue() {
        // requestFirstPage creates a presenter again if this one has been cleared.
        mPresenter = new MySubscribedListPresenter(this);
        mRecyclerView.setUIFactory(mUiFactory);
    }

    @Override
    public void initViewsEvent() {
        mRecyclerView.getUIRecyclerListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Clears the first-page flag first; without that, requestFirstPage would return
                // early after the first load.
                initFirstPageRequest();
                requestFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestNextPage();
            }
        });

        mRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                requestNextPage();
            }
        });
        // Runs the first load only after the refresh listeners are in place.
        initFragment();
    }

    private void initFragment() {
        // Skips work when the fragment is detached or destroyed, or has no context.
        if (isDetached() || isDestroy() || null == mContext) {
            return;
        }
        // When offline, shows the network retry view, whose click runs this method again.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            showNetErrorView();
            return;
        }

        // On the first entry, or after a failed first page, requests data; once a first page
        // exists, it only re-renders.
        if (!isFirstPageInfoReturn) {
            initFirstPageRequest();
            requestFirstPage();
            return;
        }

        refreshRecycleList();
    }

    /**
     * 首次进入或下拉刷新时初始化请求状态
     */
    private void initFirstPageRequest() {
        isFirstPageInfoReturn = false;
    }

    /**
     * 请求第一页数据
     */
    private void requestFirstPage() {
        if (isFirstPageInfoReturn) {
            return;
        }
        showLoadingView();
        // Covers a call made after onDestroy has cleared the presenter.
        if (null == mPresenter) {
            mPresenter = new MySubscribedListPresenter(this);
        }
        mPresenter.requestFirstPage(mCurrentSubscribedAuthorType);
    }

    @Override
    public void runAction(String actionId, int code, Object data) {

    }

    @Override
    public void onUIRefresh(String uiId, int code, Object data) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int totalCount) {

    }

    @Override
    public void refreshFirstPageInfo(SubscribeAuthorFeedEntity entity) {
        // A null entity is ignored: the flag stays false, so the next initFragment requests the
        // first page again.
        if (null == entity) {
            return;
        }
        isFirstPageInfoReturn = true;
        mPageEntity = entity;
        refreshRecycleList();
    }

    @Override
    public void refreshRequestFirstPageError() {
        // Connected but failed shows the data retry view, and offline shows the network retry
        // view; both retry through initFragment.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            showDataRetryView();
        } else {
            showNetErrorView();
        }
    }

    private void requestNextPage() {
        // No paging until a non-empty first page exists, once the server has no more, or while
        // a next page is on its way.
        if (null == mPageEntity || EntityUtils.isEmpty(mPageEntity.getList()) || !hasMore || isNextPageRequesting) {
            return;
        }

        isNextPageRequesting = true;
        showLoadingView();
        // The offset comes from card 0 of the last group: with 20 groups loaded, it is group 19's
        // first card, so every group must hold at least one card.
        TinyCardEntity card = mPageEntity.getList().get(mPageEntity.getList().size() - 1).getList().get(0);
        mPresenter.requestNextPage(mCurrentSubscribedAuthorType, card.getOffset());
    }

    @Override
    public void refreshNextPageInfo(SubscribeAuthorFeedEntity entity) {
        // Cleared first, so that any answer, empty or not, lets paging continue.
        isNextPageRequesting = false;
        if (null == entity || EntityUtils.isEmpty(entity.getList())) {
            // A null or empty page ends paging; the re-render then shows the no-more-data footer.
            mPageEntity.setHasMore(false);
            refreshRecycleList();
        } else {
            // Appends the new groups and takes hasMore from the newest page.
            mPageEntity.getList().addAll(entity.getList());
            mPageEntity.setHasMore(entity.isHasMore());
            refreshRecycleList();
        }
    }

    @Override
    public void refreshRequestNextPageError() {
        // Clears the flag so the next scroll can retry; the loaded data stays as it was.
        isNextPageRequesting = false;
        if (null != mRecyclerView) {
            mRecyclerView.hideLoadingView();
        }
    }

    /**
     * Renders mPageEntity, which must already be set; callers reach here only after a non-null
     * first page. An empty list hides the recycler, shows the empty view and stops paging. A
     * non-empty list pushes the entity with ACTION_SET_VALUE and then KEY_UI_SHOW.
     */
    private void refreshRecycleList() {
        mUILoadingView.hideAll();
        mRecyclerView.hideLoadingView();
        if (EntityUtils.isEmpty(mPageEntity.getList())) {
            mRecyclerView.setVisibility(View.GONE);
            showEmptyView();
            hasMore = false;
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mPageEntity);
            mRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, mPageEntity);
            hasMore = mPageEntity.isHasMore();
            if (!hasMore) {
                // Once the server reports no more data, a footer is shown in a 30% transparent
                // black.
                mRecyclerView.showNoMoreData(getContext().getResources().getColor(R.color.black_30_transparent));
            }
        }
    }

    private UILoadingView mUILoadingView;

    private void showEmptyView() {
        mUILoadingView.hideAll();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showLoading();
    }

    private void showDataRetryView() {
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showDataRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragment();
            }
        });
    }

    private void showNetErrorView() {
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showNetWrokRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragment();
            }
        });
    }

    /**
     * 请求订阅
     */
    private void doSubscription(String subscribedId, int authorType) {
        // Needs the presenter; it exists from initViewsValue until onDestroy.
        mPresenter.doSubscription(subscribedId, authorType);
    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> list) {
        // Only a successful answer with at least one id passes the first id on to
        // FollowChangeObserver.
        if (isSuccess && !EntityUtils.isEmpty(list)) {
            FollowChangeObserver.subscribeAuthor(list.get(0));
        }
    }

    /**
     * 请求取消订阅
     */
    private void doUnSubscription(String subscribedId, int authorType) {
        mPresenter.doUnSubscription(subscribedId, authorType);
    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> list) {
        // Only a successful answer with at least one id passes the first id on to
        // FollowChangeObserver.
        if (isSuccess && !EntityUtils.isEmpty(list)) {
            FollowChangeObserver.unsubscribeAuthor(list.get(0));
        }
    }

    /**
     * Handles a row's follow button. For a logged-in user, it sends unsubscribe when the row is
     * followed and subscribe otherwise, then flips the flag and button mode at once without
     * waiting for the answer (mode 0 when followed, 1 when not). For a logged-out user, it starts
     * a login chosen by AppMagicConfig.isForMiUi and leaves the follow state unchanged.
     */
    private UICategoryAuthorListItem.OnEventListener mItemSubscribeButtonClickedListener = new UICategoryAuthorListItem.OnEventListener() {
        @Override
        public void onRightButtonClicked(TinyCardEntity entity, int position, SubscribeUITextImageView mSubTextImgView) {
            String subscribedId = entity.getAuthorId();
            int authorType = entity.getAuthorType();
            if (UserManager.getInstance().isLoginXiaomiAccount()) {
                if (entity.isFollow()) {
                    //已经订阅，请求取消订阅
                    doUnSubscription(subscribedId, authorType);
                } else {
                    doSubscription(subscribedId, authorType);
                }
                entity.setFollow(!entity.isFollow());
                mSubTextImgView.setUiMode(entity.isFollow() ? 0 : 1);
            } else {
                if (AppMagicConfig.isForMiUi) {
                    UserManager.getInstance().requestSystemLoginWithCallback(getActivity(), null);
                } else {
                    LoginDialogUtils.showLoginDialog(mContext, null);
                }
            }
        }
    };
}
