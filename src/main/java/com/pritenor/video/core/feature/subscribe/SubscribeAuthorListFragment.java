/*
 * Shows a two-pane author picker: category tabs on the left and author rows on the right, each
 * linked to the other by stored positions. Tapping a tab smooth-scrolls the author list to the
 * tab's linked row, and dragging the author list highlights the tab linked to the row on screen.
 * Loads go through requestSubscribeAuthorList, which drops repeat, offline or unneeded calls. The
 * presenter then answers in refreshSubscribeAuthorList, which fills both lists and fetches the
 * followed-author count that drives the bottom layer. Follow clicks go to the presenter. When
 * logged out, the clicked button and entity are stashed and only toggled once the callback
 * arrives, followed by a forced reload.
 */
package com.pritenor.video.core.feature.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.ui.UICategoryAuthorListItem;
import com.pritenor.video.core.feature.subscribe.ui.UICategoryAuthorListTitle;
import com.pritenor.video.core.feature.subscribe.ui.UISubscirbeEmptyItem;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.OnRecyclerViewItemClickListener;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.List;

/**
 * Serves as the presenter's author-list view, as the follow-click listener of every author row,
 * and as a UI refresh target registered with DataUtils from onCreate until onDestroy.
 */
public class SubscribeAuthorListFragment extends CoreFragment implements SubscribeContract.IAuthorListView,
        UICategoryAuthorListItem.OnEventListener, IActivityListener {

    /**
     * Created in initFindViews and nulled in onDestroy; requestSubscribeAuthorList checks for
     * null, so late calls become no-ops.
     */
    private SubscribeAuthorListPresenter mPresenter;

    private UIRecyclerView mUiRecyclerViewAuthor;
    private RecyclerView mRecyclerViewCategory;

    private UILoadingView vUILoadingView;

    private CategoryAdapter mCategoryAdapter;

    /**
     * 是否从我已经关注的订阅源进入的
     */
    private boolean isFromMySubscribeActivity = false;

    /**
     * Checked before isFromMySubscribeActivity in getSubscribeFromPosition, so it wins when both
     * flags are set.
     */
    private boolean isFromAuthorListActivity = false;
    /**
     * Set by a user drag and kept through the following fling until the list is idle. It gates tab
     * syncing in onScrolled, so the smooth scroll started by a tab tap does not reselect tabs.
     */
    private boolean isNeedSelectTab;
    /**
     * Forwarded as the alf argument of each feed request; it stays 0, the presenter's
     * ALF_RECOMMEND value, unless setAlfType changes it.
     */
    private int mAlfType;

    /**
     * In-flight guard: set just before a request and cleared in refreshSubscribeAuthorList, which
     * the presenter calls on both success and failure.
     */
    private boolean isFirstPageRequesting = false;

    // 原始订阅源返回的数据
    private SubscribeAuthorFeedEntity mSubscribeAuthorListEntity;

    /**
     * Set when a follow button is clicked while logged out. The next subscribe or unsubscribe
     * callback then uses the stashed button and entity instead of updating the count, and
     * force-reloads.
     */
    private boolean isNeedRefreshWithLogin = false;
    /**
     * Stashed together with mEntityWaitLogin by clickSubscribeButton only in the logged-out case.
     */
    private SubscribeUITextImageView mButtonWaitLogin;
    private TinyCardEntity mEntityWaitLogin;

    /**
     * 是否显示底部提示层
     */
    private boolean isShowBottomLayer;
    private View mLayoutTipSubscribeAuthor;// 还没关注任何作者
    private TextView mTvShowSubscribedAuthorVideo;// 已关注作者数量提示
    private View mLayoutShowSubscribedAuthorVideo;
    /**
     * Optional; the tap handler of the count layer checks it for null.
     */
    private OnEventListener mEventListener;

    /**
     * 我已经关注的作者总数
     */
    private int mSubscribedAuthorTotalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onUIRefresh pushes; the matching removeUI runs in onDestroy.
        DataUtils.getInstance().addUI(this);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_subscribe_author_list;
    }

    @Override
    public void initFindViews() {
        // Order matters: mPresenter must exist before initAboutCategory fires the first load.
        // vUILoadingView is only found later in initAboutBottomLayer, so that first load relies on
        // the null check in requestSubscribeAuthorList.
        initAboutCommon();
        initAboutCategory();
        initAboutAuthor();
        initAboutBottomLayer();
    }

    @Override
    public void initViewsEvent() {
        initAboutBottomLayer();
    }

    public void setAlfType(int alfType) {
        mAlfType = alfType;
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void initAboutCommon() {
        mPresenter = new SubscribeAuthorListPresenter(this);
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public boolean isFromAuthorListActivity() {
        return isFromAuthorListActivity;
    }

    public void setFromAuthorListActivity(boolean fromAuthorListActivity) {
        isFromAuthorListActivity = fromAuthorListActivity;
    }

    public boolean isFromMySubscribeActivity() {
        return isFromMySubscribeActivity;
    }

    public void setFromMySubscribeActivity(boolean fromMySubscribeActivity) {
        isFromMySubscribeActivity = fromMySubscribeActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline shows the retry view. Online does a non-forced load, which only goes out if the
        // shared subscription-changed flag is set.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            showNetworkRetryView();
        } else {
            requestSubscribeAuthorList(null, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.clear();
            mPresenter = null;
        }

        DataUtils.getInstance().removeUI(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 从隐藏状态变显示状态
        if (!hidden) {
            // Non-forced as in onResume, so showing the fragment again reloads only after
            // subscriptions changed elsewhere.
            requestSubscribeAuthorList(null, false);
        }
    }

    @Override
    public void onUIRefresh(String key, int value, Object obj) {
        // Pushed refreshes go only to the author list; the category list is not touched.
        if (mUiRecyclerViewAuthor != null) {
            mUiRecyclerViewAuthor.onUIRefresh(key, value, obj);
        }
    }

    @Override
    public void runAction(String key, int value, Object obj) {

    }

    /**
     * Adapter for the left tabs. selectedPosition starts at 0 and is the highlighted tab;
     * setSelectedPosition does not notify, so callers must refresh the adapter themselves.
     */
    private class CategoryAdapter extends RecycleViewArrayAdapter<FeedRowEntity> {

        private int selectedPosition;

        public void setDatas(List<FeedRowEntity> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position) {

            // Skips binding for positions past the end of the current list.
            if (getItemCount() < 1 || position >= mItems.size()) {
                return;
            }

            // isLastItem is true only for the final tab, which shows the extra bottom spacer view.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).onBindView(mItems.get(position), position == selectedPosition, (position != mItems.size() - 1 ? false : true));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.ui_subscribe_author_category_list_item, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends BaseRecycleViewViewHolder {

            private TextView mTvTitle;
            private View mViewEmptyBottom;

            public ViewHolder(View itemView) {
                super(itemView);
                mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                mViewEmptyBottom = itemView.findViewById(R.id.v_empty_bottom);
            }

            public void onBindView(FeedRowEntity category, boolean isSelected, boolean isLastItem) {

                mTvTitle.setText(category.getBaseLabel());

                // 处理选中样式，和未选中样式
                if (isSelected) {
                    mTvTitle.setTextColor(getResources().getColor(R.color.c_0));
                    mTvTitle.setBackgroundResource(R.color.c_5);

                } else {
                    mTvTitle.setTextColor(getResources().getColor(R.color.c_black_40));
                    mTvTitle.setBackgroundResource(R.color.c_transparent);
                }

                // 处理最后一个tab的底部Empty样式
                mViewEmptyBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);// 如果是最后一项显示底部空格子
            }
        }

    }

    /**
     * The result comes back through onSubscribe.
     */
    private void doSubscription(String authorId) {
        mPresenter.doSubscriptionShortVideo(getActivity(), authorId);
    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> mIds) {

        // Logged-out path: the stashed entity's follow state is flipped without looking at
        // isSuccess. The button mode becomes 1 when the entity is now unfollowed and 0 when
        // followed; for example, false becomes true and the mode becomes 0. A forced reload then
        // syncs with the server.
        if (isNeedRefreshWithLogin) {
            if (mEntityWaitLogin != null && mButtonWaitLogin != null) {
                mEntityWaitLogin.setFollow(!mEntityWaitLogin.isFollow());
                mButtonWaitLogin.setUiMode(!mEntityWaitLogin.isFollow() ? 1 : 0);
            }
            isNeedRefreshWithLogin = false;
            requestSubscribeAuthorList(null, true);
        } else {
            if (isSuccess) {
                // Clamps a negative count up to zero before the increment; for example, -1 becomes
                // 0 and then 1.
                if (mSubscribedAuthorTotalCount < 1) {
                    mSubscribedAuthorTotalCount = 0;
                }
                mSubscribedAuthorTotalCount++;
                checkAndShowBoomView();
            }
        }
    }

    private void doUnSubscription(String authorId) {
        mPresenter.doUnSubscriptionShortVideo(getActivity(), authorId);
    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> mIds) {

        if (isNeedRefreshWithLogin) {
            if (mEntityWaitLogin != null && mButtonWaitLogin != null) {
                mEntityWaitLogin.setFollow(!mEntityWaitLogin.isFollow());
                mButtonWaitLogin.setUiMode(!mEntityWaitLogin.isFollow() ? 1 : 0);
            }
            isNeedRefreshWithLogin = false;
            requestSubscribeAuthorList(null, true);

        } else {
            if (isSuccess) {
                // At 0 or below the count stays 0 instead of going negative, but the bottom layer
                // is still refreshed. From 1 it drops to 0 and the tip layer appears.
                if (mSubscribedAuthorTotalCount < 1) {
                    mSubscribedAuthorTotalCount = 0;
                    checkAndShowBoomView();
                    return;
                }
                mSubscribedAuthorTotalCount--;
                checkAndShowBoomView();
            }
        }
    }

    private void initAboutCategory() {
        mRecyclerViewCategory = (RecyclerView) findViewById(R.id.recycler_view_category);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewCategory.setLayoutManager(linearLayoutManager);

        mCategoryAdapter = new CategoryAdapter();
        mRecyclerViewCategory.setAdapter(mCategoryAdapter);

        // 加载列表内容
        isFirstPageRequesting = false;
        requestSubscribeAuthorList(null, true);

        // A tap highlights the tab, then smooth-scrolls the author list to the tab's right-linked
        // row. No drag happened, so isNeedSelectTab stays false and onScrolled does not fight the
        // scroll.
        mCategoryAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClick(View v, int position) {
                onCategorySelectedChanged(position);
                FeedRowEntity selectCategory = mCategoryAdapter.getItem(position);
                int rightListPosition = selectCategory.getRightLinkedListPosition();
                scrollToPositionForRecyclerViewAuthor(rightListPosition);
            }
        });

    }

    /**
     * Forced reload, skipping the subscription-changed check.
     */
    public void switchShow() {
        requestSubscribeAuthorList(null, true);
    }

    /**
     * Returns silently while a load is in flight, after the presenter is gone, or when offline. A
     * non-forced call proceeds only if SubscribePresenter's shared flag reports changed
     * subscriptions, and the flag is cleared on every path that gets past those checks. A null
     * cursor and a limit of 1 are used by every caller shown.
     */
    private void requestSubscribeAuthorList(String cursor, boolean isForceRefresh) {
        if (isFirstPageRequesting) {
            return;
        }

        if (mPresenter == null) {
            return;
        }


        if (!NetworkUtils.isNetworkConnected(mContext)) {
            return;
        }

        if (!isForceRefresh) {
            if (!SubscribePresenter.isSubscriptionStateChanged()) {
                isFirstPageRequesting = false;
                return;
            }
            SubscribePresenter.setSubscriptionStateChanged(false);

        } else {
            SubscribePresenter.setSubscriptionStateChanged(false);
        }

        if (vUILoadingView != null) {
            vUILoadingView.showLoading();
        }

        // Set only after all guards pass, so a rejected call never leaves the flag stuck.
        isFirstPageRequesting = true;

        mPresenter.requestSubscribeAuthorList(mAlfType, cursor, 1);
    }

    @Override
    public void refreshSubscribeAuthorList(SubscribeAuthorFeedEntity entity) {
        // Cleared first so a failed load still allows the retry view's request through.
        isFirstPageRequesting = false;

        // A null entity comes from a network failure or a null response body; an empty tab list is
        // handled the same way.
        if (entity == null || EntityUtils.isEmpty(entity.getTabList())) {
            // 显示加载错误的界面
            showNetworkRetryView();
            return;
        }

        vUILoadingView.hideAll();

        // 请求我关注的网红列表的总数
        requestSubscribedAuthorTotalCount();

        mCategoryAdapter.setDatas(entity.getTabList());

        // 刷新下面的选项列表
        refreshAuthorList(entity);
    }

    /**
     * Both retry views run a forced load on click.
     */
    private void showNetworkRetryView() {
        // The network retry view while disconnected, the data retry view otherwise.
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubscribeAuthorList(null, true);
            }
        };
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            vUILoadingView.showNetWrokRetry(retry);
        } else {
            vUILoadingView.showDataRetry(retry);
        }
    }

    private void requestSubscribedAuthorTotalCount() {
        // Logged out means nothing is followed, so the count is 0 and the tip layer is shown if
        // the bottom layer is enabled.
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            refreshSubscribedAuthorTotalCount(0);
            return;
        }

        // The answer arrives through refreshSubscribedAuthorTotalCount.
        mPresenter.requestSubscribedAuthorTotalCount(1);
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int totalCount) {
        mSubscribedAuthorTotalCount = totalCount;
        checkAndShowBoomView();
    }

    /**
     * Returns early for the current tab, so per-frame calls from onScrolled do not rebind every
     * time. An off-screen tab is jumped to first; for example, with tabs 2 to 7 visible, selecting
     * 9 scrolls the left list to 9.
     */
    private void onCategorySelectedChanged(int position) {
        if (mCategoryAdapter.getSelectedPosition() == position) {
            return;
        }

        mCategoryAdapter.setSelectedPosition(position);

        // 处理点击事件，实现定位到上下显示区域
        int firstVisibleCategoryPosition = getFirstVisibleCategoryPosition();
        int lastVisibleCategoryPosition = getLastVisibleCategoryPosition();
        if (position < firstVisibleCategoryPosition || position > lastVisibleCategoryPosition) {
            mRecyclerViewCategory.scrollToPosition(position);
            mCategoryAdapter.notifyDataSetChanged();
        } else {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    public int getFirstVisibleCategoryPosition() {
        // With no children this yields NO_POSITION (-1), so any real position counts as off-screen
        // and is scrolled to.
        View firstChild = mRecyclerViewCategory.getChildAt(0);
        if (firstChild != null) {
            return mRecyclerViewCategory.getChildAdapterPosition(firstChild);
        }
        return RecyclerView.NO_POSITION;
    }

    public int getLastVisibleCategoryPosition() {
        // With no children the index is -1, getChildAt returns null, and the result is
        // NO_POSITION.
        View lastChild = mRecyclerViewCategory.getChildAt(mRecyclerViewCategory.getChildCount() - 1);
        if (lastChild != null) {
            return mRecyclerViewCategory.getChildAdapterPosition(lastChild);
        }
        return RecyclerView.NO_POSITION;
    }

    private void initAboutAuthor() {
        mUiRecyclerViewAuthor = (UIRecyclerView) findViewById(R.id.ui_recycler_view_author_list);
        // Pull-to-refresh is disabled; reloads come only from the lifecycle hooks, retry views,
        // tab setup and follow callbacks.
        mUiRecyclerViewAuthor.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUiRecyclerViewAuthor.setUIFactory(new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int type, ViewGroup parent, int viewType) {
                // Maps layout types to row UIs. Type 141 matches the trailing spacer that
                // refreshAuthorList appends, and unknown types return null.
                if (94 == type) {
                    UICategoryAuthorListTitle uiItem = new UICategoryAuthorListTitle(context, parent, viewType);
                    return uiItem;

                } else if (137 == type) {
                    UICategoryAuthorListItem uiItem = new UICategoryAuthorListItem(
                            context, parent, viewType, getSubscribeFromPosition());
                    uiItem.setOnEventListener(SubscribeAuthorListFragment.this);
                    return uiItem;

                } else if (141 == type) {
                    UISubscirbeEmptyItem uiItem = new UISubscirbeEmptyItem(context, parent, viewType);
                    return uiItem;
                }

                return null;
            }
        }));

        mUiRecyclerViewAuthor.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 只有用户拖动时才联动选中左侧标签
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isNeedSelectTab = true;

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isNeedSelectTab = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs only when data is loaded and the user started the scroll.
                if (!(mSubscribeAuthorListEntity == null
                        || EntityUtils.isEmpty(mSubscribeAuthorListEntity.getList())
                        || !isNeedSelectTab)) {

                    // 获得cList的第一个cView实体
                    int firstVisiblePosition = mUiRecyclerViewAuthor.getUIRecyclerListView().getFirstVisiblePosition();
                    int lastVisiblePosition = mUiRecyclerViewAuthor.getUIRecyclerListView().getLastVisiblePosition();

                    int listPosition = firstVisiblePosition;
                    // 滑到底部时选中最后一项对应的标签
                    if (EntityUtils.isNotEmpty(mSubscribeAuthorListEntity.getList())) {
                        // When the last row on screen is the list's final row (the appended
                        // spacer), that row is used. Its left link points at the last tab, so the
                        // last tab gets selected even if its rows never reach the top. With 20
                        // rows, a last visible position of 19 selects the last tab.
                        if (lastVisiblePosition == (mSubscribeAuthorListEntity.getList().size() - 1)) {
                            listPosition = lastVisiblePosition;
                        } else {
                            listPosition = firstVisiblePosition;
                        }
                    }
                    FeedRowEntity currentViewEntity = mSubscribeAuthorListEntity.getList().get(listPosition);
                    // Each row stores the index of the tab it belongs to.
                    int currentCategoryPosition = currentViewEntity.getLeftLinkedListPosition();
                    // 更新
                    onCategorySelectedChanged(currentCategoryPosition);
                }
            }
        });
    }

    /**
     * 刷新右侧作者列表，并在末尾追加一个空白项
     *
     * @param entity
     */
    private void refreshAuthorList(SubscribeAuthorFeedEntity entity) {
        // Stored before the null checks so the scroll listener always reads the latest entity.
        mSubscribeAuthorListEntity = entity;
        if (mUiRecyclerViewAuthor == null || entity == null) {
            return;
        }

        // The spacer links to the last tab index, for example 4 with 5 tabs, or -1 when there is
        // no tab list.
        int bottomItemPositionInCategoryList = entity.getTabList() != null ? entity.getTabList().size() - 1 : -1;
        FeedRowEntity bottomItemData = new FeedRowEntity();
        bottomItemData.setLeftLinkedListPosition(bottomItemPositionInCategoryList);// 为了选中最后索引的左侧标签
        bottomItemData.setLayoutType(141);
        if (entity.getList() != null) {
            // Appended to the entity's own list, so the size compared in onScrolled counts the
            // spacer.
            entity.getList().add(bottomItemData);
        }

        // First hands over the data, then tells the list to show it.
        mUiRecyclerViewAuthor.onUIRefresh("ACTION_SET_VALUE", 0, mSubscribeAuthorListEntity);
        mUiRecyclerViewAuthor.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    public void onRightButtonClicked(TinyCardEntity tinyCardEntity, int position, SubscribeUITextImageView subscribeUITextImageView) {
        // The card's id is the author to follow or unfollow.
        clickSubscribeButton(subscribeUITextImageView, tinyCardEntity, tinyCardEntity.getId());
    }

    private void clickSubscribeButton(SubscribeUITextImageView button, TinyCardEntity entity, String followId) {

        // Logged in, the entity and button are toggled right after the request goes out, without
        // waiting for the result. Logged out, they are stashed and only toggled in the callback.
        boolean isLogin = UserManager.getInstance().isLoginXiaomiAccount();
        if (!isLogin) {
            isNeedRefreshWithLogin = true;
        }

        // 点击动作：取关或者关注
        if (entity.isFollow()) {
            doUnSubscription(followId);
        } else {
            doSubscription(followId);
        }

        if (isLogin) {
            entity.setFollow(!entity.isFollow());
            button.setUiMode(!entity.isFollow() ? 1 : 0);
        } else {
            // 此标记用于刷新检查
            mButtonWaitLogin = button;
            mEntityWaitLogin = entity;
        }
    }

    private void scrollToPositionForRecyclerViewAuthor(int position) {
        mUiRecyclerViewAuthor.smoothScrollToPosition(position);
    }

    /**
     * Must be true for checkAndShowBoomView to show anything. Otherwise both layers keep the GONE
     * state set in initAboutBottomLayer.
     */
    public void setShowBottomLayer(boolean isShowBottomLayer) {
        this.isShowBottomLayer = isShowBottomLayer;
    }

    private void initAboutBottomLayer() {
        // Both bottom layers start hidden until a count is known.
        mLayoutTipSubscribeAuthor = findViewById(R.id.layout_tip_subscribe_author);
        vUILoadingView = (UILoadingView) findViewById(R.id.v_loadingview);
        mLayoutTipSubscribeAuthor.setVisibility(View.GONE);

        mTvShowSubscribedAuthorVideo = (TextView) findViewById(R.id.tv_show_subscribed_author_video);
        mLayoutShowSubscribedAuthorVideo = findViewById(R.id.layout_show_subscribed_author_video);
        // Tapping the count layer hands off to the host's listener if one is set.
        mLayoutShowSubscribedAuthorVideo.setOnClickListener((View v) -> {
            if (mEventListener != null) {
                mEventListener.showSubscribedAuthorVideo();
            }
        });

        mLayoutShowSubscribedAuthorVideo.setVisibility(View.GONE);
    }

    /**
     * Exactly one bottom layer is visible afterwards: the tip below 1 followed author, the count
     * layer otherwise.
     */
    private void checkAndShowBoomView() {
        if (!isShowBottomLayer) {
            return;
        }

        if (mSubscribedAuthorTotalCount < 1) {
            showTipSubscribeAuthor();
            return;
        }

        showSubscribedAuthorVideo();
    }

    private void showTipSubscribeAuthor() {
        mLayoutTipSubscribeAuthor.setVisibility(View.VISIBLE);
        mLayoutShowSubscribedAuthorVideo.setVisibility(View.GONE);
    }

    private void showSubscribedAuthorVideo() {
        // The count selects the plural form and also fills the number in the text.
        mTvShowSubscribedAuthorVideo.setText(getContext().getResources().getQuantityString(R.plurals.tv_show_subscribed_author_video, mSubscribedAuthorTotalCount, mSubscribedAuthorTotalCount));
        mLayoutTipSubscribeAuthor.setVisibility(View.GONE);
        mLayoutShowSubscribedAuthorVideo.setVisibility(View.VISIBLE);
    }

    /**
     * The author-list flag is checked first, then the my-subscribe flag, falling back to 5. The
     * result is given to every author row created.
     */
    private int getSubscribeFromPosition() {
        if (isFromAuthorListActivity()) {
            return 7;
        } else if (isFromMySubscribeActivity()) {
            return 6;
        } else {
            return 5;
        }
    }

    /**
     * Implemented by the host to react when the user taps the followed-author count layer.
     */
    public interface OnEventListener {

        void showSubscribedAuthorVideo();
    }
}
