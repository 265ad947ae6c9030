/*
 * Shows one author's page as a three-column grid: a full-width header row at adapter position 0,
 * then that author's videos, then a full-width footer row for the loading, retry and end-of-list
 * states. The author id comes from the "user_id" argument or from an "action_user_change" action.
 * runAction starts requests on AuthorPageData, which answers through onUIRefresh, first with the
 * author info and then with videos page by page. Follow and unfollow go through
 * SubscribePresenter, whose callbacks update mUserInfo, the header row and the title-bar button,
 * then broadcast through FollowChangeObserver. This fragment's own observer applies such
 * broadcasts when the user id matches. Fetching and page-time analytics also follow
 * setUserVisibleHint, onResume and onPause.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.smallvideo.data.AuthorPageData;
import com.pritenor.video.feature.smallvideo.data.FollowChangeObserver;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.List;

public class SmallVideoAuthorPageFragment extends CoreFragment implements SubscribeContract.ISubscriptionView {

    public static final String ACTION_GET_USER_INFO = "get_user_info";
    public static final String ACTION_CLICK_FOLLOW_BUTTON = "action_click_follow_button";

    /**
     * Also returned as the page name by getPageName.
     */
    private final String TAG = "SmallVideoAuthorPageFragment";
    /**
     * Number of grid columns; the span lookup and the item decoration both depend on it.
     */
    private final int SPAN_COUNT = 3;
    /**
     * Expected size of a full video page; a shorter page is taken to be the last one.
     */
    private final int PAGE_COUNT = 20;

    /**
     * The author being shown and the state nearly every handler checks first; it can be replaced
     * by a user change or by a fetched author info.
     */
    private SmallVideoEntity.UserInfo mUserInfo;
    private RelativeLayout mBackLayout;
    private SubscribeUITextImageView mFollowButton;
    private TextView mTitleText;
    private UIRecyclerView mListView;
    private AuthorPageData mData;
    private LinearLayout mNoDataLayout;
    private UILoadingView mLoadingView;
    private RelativeLayout mPlaceHolderLayout;
    /**
     * Set from outside through setParentIActionListener and kept separate from
     * getParentActionListener, which looks at the parent fragment instead.
     */
    private IActionListener mIActionListener;
    private SubscribePresenter mSubscribePresenter;
    /**
     * Applies follow changes broadcast through FollowChangeObserver, ignoring any whose user id
     * differs from the author shown here.
     */
    private FollowChangeObserver.SubscribeObserver mSubscribeObserver = new FollowChangeObserver.SubscribeObserver() {
        @Override
        public void subscribe(boolean subscribed, String userId) {
            if (null == mUserInfo || !TextUtils.equals(mUserInfo.getUserId(), userId)) {
                return;
            }
            mUserInfo.setFollowed(subscribed);
            // Position 0 is the header row, which shows the follow state.
            mListView.getRecyclerView().getAdapter().notifyItemChanged(0);
            setFollowButtonStatus(subscribed);
        }
    };
    /**
     * Shows the title and the title-bar follow button only while the header row is scrolled off
     * the top.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (null == mUserInfo || TextUtils.isEmpty(mUserInfo.getUserId())) {
                return;
            }
            int firstPosition = ((GridLayoutManager) mListView.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
            // The visibility check makes the show branch run once per scroll-away, so the exposure
            // is reported once rather than on every scroll event.
            if (firstPosition > 0 && mTitleText.getVisibility() == View.GONE) {
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText(mUserInfo.getName());
                if (SmallVideoConfig.subscribeIsOpen()) {
                    mFollowButton.setVisibility(View.VISIBLE);
                    // The follow-state code is 1 when the button is in mode 1 (not followed) and 2
                    // otherwise, matching the mapping in setFollowButtonStatus.
                    CReport.reportSubscribeButtonExposure(13,
                            "", "", 2, mFollowButton.getUiMode() == 1 ? 1 : 2,
                            mUserInfo.getUserId());
                }
            } else if (firstPosition == 0 && mTitleText.getVisibility() == View.VISIBLE) {
                mTitleText.setVisibility(View.GONE);
                if (SmallVideoConfig.subscribeIsOpen()) {
                    mFollowButton.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void initFindViews() {
        LogUtils.i(TAG, "initFindViews");
        mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);
        mFollowButton = (SubscribeUITextImageView) findViewById(R.id.follow_button_title);
        mFollowButton.setOnClickListener(mClickListener);
        mTitleText = (TextView) findViewById(R.id.title);
        mListView = (UIRecyclerView) findViewById(R.id.list);
        // Each video takes one of the three spans, and mSpanSizeLookUp makes the header and footer
        // take all three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(mSpanSizeLookUp);
        mListView.getRecyclerView().setLayoutManager(gridLayoutManager);
        mListView.setUIFactory(mFactory);
        mListView.getUIRecyclerListView().setOnInvisibleItemCountListener(mOnInvisibleItemCountListener);
        mListView.getUIRecyclerListView().setPullToRefreshOverScrollEnabled(false);
        // Pull-to-refresh is turned off; further pages are loaded through
        // mOnInvisibleItemCountListener instead.
        mListView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.getRecyclerView().addItemDecoration(mItemDecoration);
        mListView.getRecyclerView().addOnScrollListener(mOnScrollListener);
        // Zero durations and no change animations let notifyItemChanged(0) redraw the header in
        // place after a follow change, without a cross-fade.
        mListView.getRecyclerView().getItemAnimator().setAddDuration(0);
        mListView.getRecyclerView().getItemAnimator().setChangeDuration(0);
        mListView.getRecyclerView().getItemAnimator().setMoveDuration(0);
        mListView.getRecyclerView().getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        mNoDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        mPlaceHolderLayout = (RelativeLayout) findViewById(R.id.placeholder_layout);
        mLoadingView = (UILoadingView) findViewById(R.id.loading);
    }

    @Override
    public void initViewsEvent() {
        LogUtils.i(TAG, "initViewsEvent");
        // The observer is registered here and unregistered in onDestroy.
        FollowChangeObserver.registerObserver(mSubscribeObserver);
        // mData and the presenter must exist before any runAction call below, because runAction
        // and userChange use them.
        mData = new AuthorPageData(getContext(), this, null);
        mSubscribePresenter = new SubscribePresenter();
        mSubscribePresenter.bindView(this);
        Bundle bundle = getArguments();
        // mUserInfo is already set only if an "action_user_change" arrived before this point;
        // userChange then skipped its work because mData was null, so it is repeated here.
        if (null == mUserInfo) {
            if (null != bundle) {
                String user_id = getArguments().getString("user_id");
                if (!TextUtils.isEmpty(user_id)) {
                    // Clears any earlier state before the first author info request for this id.
                    mData.reset();
                    mUserInfo = new SmallVideoEntity.UserInfo();
                    mUserInfo.setUserId(user_id);
                    runAction(ACTION_GET_USER_INFO, 0, mUserInfo.getUserId());
                }
            }
        } else {
            userChange(mUserInfo);
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.small_video_author_page_layout;
    }

    @Override
    public void runAction(String key, int position, Object object) {
        LogUtils.i(TAG, "runAction" + key);
        // Swaps in another author; the cached data is reset so the next fetch starts over.
        if (TextUtils.equals(key, "action_user_change")) {
            if (!(object instanceof SmallVideoEntity.UserInfo)) {
                return;
            }
            mUserInfo = (SmallVideoEntity.UserInfo) object;
            userChange(mUserInfo);
        } else if (TextUtils.equals(key, ACTION_GET_USER_INFO)) {
            // The object argument is ignored; the request always uses the current mUserInfo id.
            if (null == mUserInfo) {
                return;
            }
            showLoading();
            hideListLoadingBar();
            mData.getAuthorInfo(mUserInfo.getUserId());
        } else if (TextUtils.equals(key, "com.pritenor.videoplayer.KEY_CORE_LIST")) {
            if (null == mUserInfo) {
                return;
            }
            // With only the header in the list, a full-screen loading placeholder is shown;
            // otherwise a loading bar in the footer row is enough.
            if (needShowPlaceholderLayout()) {
                showLoading();
                hideListLoadingBar();
            } else {
                showListLoadingBar();
            }
            mData.getAuthorVideoList(mUserInfo.getUserId(), false);
        } else if (TextUtils.equals(key, ACTION_CLICK_FOLLOW_BUTTON)) {
            if (null == mUserInfo || TextUtils.isEmpty(mUserInfo.getUserId())) {
                return;
            }
            // The object must be a Boolean (true to follow); a null here would throw on unboxing.
            boolean isFollow = (boolean) object;
            // The click is reported before the login check, so it is counted even when the user is
            // sent to log in and nothing else happens.
            CReport.reportSubscribeButtonClick(isFollow ? 1 : 2,
                    13, "", "", 2,
                    mUserInfo.getUserId());
            if (!SmallVideoUtils.checkAndLogin(getContext())) {
                return;
            }
            if (isFollow) {
                mSubscribePresenter.doSubscriptionSmallVideo(getContext(), mUserInfo.getUserId());
            } else {
                mSubscribePresenter.doUnSubscriptionSmallVideo(getActivity(), mUserInfo.getUserId());
            }
        }
    }

    /**
     * Builds rows by view type: the author header, or a video tile whose click opens that video.
     */
    private IUIFactory mFactory = new UICoreFactory() {
        @Override
        public UIRecyclerBase getUIRecyclerView(Context context, int type, ViewGroup parent) {
            UIRecyclerBase uiRecyclerBase = null;
            if (type == AuthorPageData.TYPE_UI_HEAD_VIEW) {
                uiRecyclerBase = new UISmallVideoAuthorHead(SmallVideoAuthorPageFragment.this.getContext(), parent, getStyle());
                ((UISmallVideoAuthorHead) uiRecyclerBase).setParentActionListener(SmallVideoAuthorPageFragment.this);
            } else if (type == AuthorPageData.TYPE_ITEM) {
                uiRecyclerBase = new UITinySmallVideoAuthorPageItem(SmallVideoAuthorPageFragment.this.getContext(), parent, getStyle());
                uiRecyclerBase.setUIClickListener(view -> {
                    if (null == mUserInfo) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The list keeps the header at index 0, so the adapter position indexes
                    // mData.getList() directly, while pos is the zero-based index among the videos
                    // only.
                    int position = mListView.getRecyclerView().getChildLayoutPosition(view);
                    int pos = position - 1;
                    // For example, with a header and 20 videos the list size is 21, so positions 1
                    // to 20 give pos 0 to 19 and pass this check.
                    if (pos > mData.getList().size() - 1) {
                        return;
                    }
                    SmallVideoEntity smallVideoEntity = (SmallVideoEntity) mData.getList().get(position);
                    // The video index, source tag and author id are passed along with the link to
                    // the player page.
                    bundle.putInt("small_video_position", pos);
                    bundle.putString("small_video_ref", "small_video_ref_author");
                    bundle.putString("user_id", mUserInfo.getUserId());
                    VUtils.getInstance().openLink(getActivity(), smallVideoEntity.getTarget(),
                            smallVideoEntity.getTargetAddition(), bundle, "", 1);
                    // Notifies a parent fragment that implements IActionListener, if there is one.
                    if (null != getParentActionListener()) {
                        getParentActionListener().runAction("action_enter_author_play_page", 0, null);
                    }
                });
            }
            return uiRecyclerBase;
        }

        @Override
        public int getViewTypeCount() {
            return 0;
        }

        @Override
        public UIBase getUIView(Context context, int type, int position, ViewGroup parent) {
            return null;
        }
    };

    // The header and the footer span the whole row.
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookUp = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The list holds the header plus the videos, so the footer sits at position list size;
            // for example, a header and 20 videos give size 21, so positions 0 and 21 take three
            // spans and 1 to 20 take one each.
            return position == 0 || position == mData.getList().size() ? SPAN_COUNT : 1;
        }
    };

    /**
     * Adds a 1dp gap below every row and to the right of each tile except the last column.
     */
    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // Videos start at position 1, so in each row of three (say 1, 2, 3) the first two get
            // a right gap and the one whose position is a multiple of three does not; the header
            // at 0 gets none.
            if (position != 0 && position % SPAN_COUNT != 0) {
                outRect.right = (int) getResources().getDimension(R.dimen.dp_1);
            }
            outRect.bottom = (int) getResources().getDimension(R.dimen.dp_1);
        }
    };

    /**
     * Prefetches the next page once the list reports three or fewer items left, as long as
     * AuthorPageData says more pages exist.
     */
    private PullToRefreshBase.OnInvisibleItemCountListener mOnInvisibleItemCountListener = new PullToRefreshBase.OnInvisibleItemCountListener() {
        @Override
        public void onInvisibleItemCount(int count) {
            if (count <= 3 && mData.haveMoreData()) {
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
            }
        }
    };

    /**
     * Returns the parent fragment only when it implements IActionListener, otherwise null.
     */
    public IActionListener getParentActionListener() {
        if (null != getParentFragment() && getParentFragment() instanceof IActionListener) {
            return (IActionListener) getParentFragment();
        }
        return null;
    }

    /**
     * Does nothing before initViewsEvent has created mData; initViewsEvent calls it again in that
     * case.
     */
    private void userChange(SmallVideoEntity.UserInfo userInfo) {
        if (null != mData) {
            mData.reset();
            mData.setAuthorInfo(userInfo);
        }
    }

    /**
     * Retries whichever stage failed: the author info if it is still needed, otherwise the video
     * list.
     */
    private View.OnClickListener mNetworkRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mData.shouldFetchAuthorInfo()) {
                runAction(ACTION_GET_USER_INFO, 0, null);
            } else {
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
            }
        }
    };

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        // Answers can arrive after the fragment is destroyed; the views are no longer usable then.
        if (isDestroy()) {
            return;
        }
        if (TextUtils.equals(key, ACTION_GET_USER_INFO)) {
            // A null or wrong-type answer means the author info request failed, so the full-screen
            // retry layout replaces the page.
            if (object == null || !(object instanceof SmallVideoEntity.UserInfo)) {
                showNetworkRetryLayout();
                return;
            }
            mUserInfo = (SmallVideoEntity.UserInfo) object;
            // Rebinds the whole list, which at this point holds the header row.
            mListView.onUIRefresh("ACTION_SET_VALUE", 0, mData.getList());
            setFollowButtonStatus(mUserInfo.isFollowed());
            hideLoading();
            // Posted so the header row has been laid out and has a screen position before the
            // placeholder height is measured.
            mListView.post(() -> {
                ensurePlaceHolderLayoutHeight();
            });
            // Once the author info is in place, the first video page is requested if none has been
            // loaded yet.
            if (!mData.shouldFetchAuthorInfo() && mData.shouldFetchVideoList()) {
                runAction("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
            }
            if (SmallVideoConfig.subscribeIsOpen()) {
                // In the standalone author activity the exposure is always reported; elsewhere it
                // is reported only while the page is visible to the user.
                if (getActivity() instanceof SmallVideoAuthorPageActivity) {
                    CReport.reportSubscribeButtonExposure(12,
                            "", "", 2, mUserInfo.isFollowed() ? 2 : 1,
                            mUserInfo.getUserId());
                } else {
                    if (getUserVisibleHint()) {
                        CReport.reportSubscribeButtonExposure(12,
                                "", "", 2, mUserInfo.isFollowed() ? 2 : 1,
                                mUserInfo.getUserId());
                    }
                }
            }
        } else if (TextUtils.equals(key, "com.pritenor.videoplayer.KEY_CORE_LIST")) {
            // A non-null answer is the page of videos just appended to mData's list; null means
            // the request failed.
            if (null != object) {
                hideDataRetryLayout();
                hideLoading();
                List<SmallVideoEntity> data = (List<SmallVideoEntity>) object;
                // An empty page with only the header in the list means the author has no videos at
                // all.
                if (EntityUtils.isEmpty(data) && mData.getList().size() == 1) { // no videos, only the header
                    showNoDataLayout();
                    return;
                }
                // When no more pages exist, the footer shows the end-of-list state and the method
                // returns before the adapter is reset or notified.
                if (!mData.haveMoreData()) {
                    mListView.showNoMoreData(mContext.getResources().getColor(R.color.black_30_transparent));
                    return;
                }
                // A page shorter than PAGE_COUNT is treated as the last, though its items are
                // still shown below.
                if (data.size() < PAGE_COUNT) {
                    mListView.showNoMoreData(mContext.getResources().getColor(R.color.black_30_transparent));
                }
                // If the list holds only the header plus this page, it is the first page and the
                // list is bound as a whole; otherwise only the new range is inserted, e.g. a
                // header and 20 old videos plus 20 new gives size 41 and an insert of 20 items
                // starting at 21.
                if (mData.getList().size() == data.size() + 1) {
                    mListView.onUIRefresh("ACTION_SET_VALUE", 0, mData.getList());
                } else {
                    RecyclerView.Adapter adapter = mListView.getRecyclerView().getAdapter();
                    if (null != adapter) {
                        adapter.notifyItemRangeInserted(mData.getList().size() - data.size(), data.size());
                    }
                }
                mListView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            } else {
                // Without any videos yet, the failure takes the whole page; with videos already
                // shown, only the footer offers a retry.
                if (needShowPlaceholderLayout()) {
                    showNetworkRetryLayout();
                } else {
                    mListView.showListLoadRetryBar(mNetworkRetryListener);
                }
            }
        }
    }

    /**
     * True while the list holds at most the header, i.e. no video has been loaded yet.
     */
    private boolean needShowPlaceholderLayout() {
        return mData.getList().size() <= 1;
    }

    /**
     * Sizes the placeholder to fill the screen below the header; for example, a 1920px screen with
     * the header's top at 200px and a height of 600px gives 1120px. Nothing happens if the header
     * row is not bound.
     */
    private void ensurePlaceHolderLayoutHeight() {
        RecyclerView.ViewHolder viewHolder = mListView.getRecyclerView().findViewHolderForAdapterPosition(0);
        if (null == viewHolder) {
            return;
        }
        View itemView = viewHolder.itemView;
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int height = DeviceUtils.getInstance().getScreenHeightPixels() - location[1] - itemView.getHeight();
        mPlaceHolderLayout.getLayoutParams().height = height;
    }

    /**
     * The placeholder layout hosts the no-data view and the loading view, so each show method sets
     * the visibility of all three.
     */
    private void showNoDataLayout() {
        mPlaceHolderLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showDataRetryLayout() {
        mPlaceHolderLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showDataRetry(mNetworkRetryListener);
    }

    private void showNetworkRetryLayout() {
        mPlaceHolderLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showNetWrokRetry(mNetworkRetryListener);
    }

    private void showListLoadingBar() {
        mListView.showListLoadingBar();
    }

    private void hideListLoadingBar() {
        mListView.hideListLoadingBar();
    }

    /**
     * Like hideLoading, this only hides the placeholder layout that holds both the loading and
     * retry views.
     */
    private void hideDataRetryLayout() {
        mPlaceHolderLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        mPlaceHolderLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoading();
    }

    private void hideLoading() {
        mPlaceHolderLayout.setVisibility(View.GONE);
    }

    @Override
    public String getAlias() {
        return "author_small_detail";
    }

    /**
     * Acts only once the fragment is resumed; before that, initViewsEvent and onResume cover the
     * same work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (null == mUserInfo) {
            return;
        }
        if (isVisibleToUser) {
            // Loads whatever is missing: the author info first, or else the video list if it has
            // not been fetched.
            if (mData.shouldFetchAuthorInfo()) {
                runAction(ACTION_GET_USER_INFO, 0, mUserInfo.getUserId());
            } else {
                if (mData.shouldFetchVideoList()) {
                    runAction("com.pritenor.videoplayer.KEY_CORE_LIST", 0, null);
                }
                if (SmallVideoConfig.subscribeIsOpen()) {
                    CReport.reportSubscribeButtonExposure(12,
                            "", "", 2, mUserInfo.isFollowed() ? 2 : 1,
                            mUserInfo.getUserId());
                }
            }
            // Visibility changes mark page start and end, and onResume and onPause do so only
            // while visible, so a page hidden in the background is not timed.
            SmallVideoStatics.reportEnterAuthor(mUserInfo, isFromSecondPage(), 1);
            SmallVideoStatics.reportAuthorPageStart();
        } else {
            SmallVideoStatics.reportAuthorPageEnd();
        }
    }

    public void setParentIActionListener(IActionListener iActionListener) {
        mIActionListener = iActionListener;
    }

    /**
     * Handles the back button and the title-bar follow button.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    // With an outside listener, going back is left to it; otherwise the hosting
                    // activity is closed.
                    if (null != mIActionListener) {
                        mIActionListener.runAction("action_author_page_back", 0, null);
                        return;
                    }
                    getActivity().finish();
                    break;
                case R.id.follow_button_title:
                    if (null == mSubscribePresenter) {
                        return;
                    }
                    if (null == mUserInfo || TextUtils.isEmpty(mUserInfo.getUserId())) {
                        return;
                    }
                    String userId = mUserInfo.getUserId();
                    if (SmallVideoConfig.subscribeIsOpen()) {
                        CReport.reportSubscribeButtonClick(mFollowButton.getUiMode() == 1 ? 1 : 2,
                                14, "", "", 2,
                                userId);
                    }
                    if (!SmallVideoUtils.checkAndLogin(getContext())) {
                        return;
                    }
                    // Mode 1 is the not-followed state set by setFollowButtonStatus, so a tap in
                    // that mode follows and any other mode unfollows.
                    if (mFollowButton.getUiMode() == 1) {
                        mSubscribePresenter.doSubscriptionSmallVideo(getContext(), userId);
                    } else {
                        mSubscribePresenter.doUnSubscriptionSmallVideo(getActivity(), userId);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        if (null != mData) {
            // Refreshes the list data when the page comes back into view.
            mData.updateList();
        }
        SmallVideoStatics.reportAuthorPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!getUserVisibleHint()) {
            return;
        }
        SmallVideoStatics.reportAuthorPageEnd();
    }

    /**
     * True only when the hosting activity is exactly SmallVideoHomeActivity; false when detached.
     */
    public boolean isFromSecondPage() {
        if (null != getActivity()) {
            return SmallVideoHomeActivity.class.equals(getActivity().getClass());
        }
        return false;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int total) {

    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> updateAuthors) {
        if (!isSuccess) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.subscribe_failed));
            return;
        }
        mUserInfo.setFollowed(true);
        setFollowButtonStatus(true);
        mListView.getRecyclerView().getAdapter().notifyItemChanged(0);
        FollowChangeObserver.subscribeAuthor(mUserInfo.getUserId());
        if (isSuccess) {
            if (null != mIActionListener) {
                // The position argument carries the new state to the outside listener: 1 after
                // following, 0 after unfollowing.
                mIActionListener.runAction("action_follow", 1, null);
            }
        }
    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> updateAuthors) {
        if (!isSuccess) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.unsubscribe_failed));
            return;
        }
        mUserInfo.setFollowed(false);
        setFollowButtonStatus(false);
        mListView.getRecyclerView().getAdapter().notifyItemChanged(0);
        FollowChangeObserver.unsubscribeAuthor(mUserInfo.getUserId());
        if (isSuccess) {
            if (null != mIActionListener) {
                mIActionListener.runAction("action_follow", 0, null);
            }
        }
    }

    /**
     * Mode 0 shows the followed state and mode 1 the not-followed state; the click handler and
     * exposure reports rely on this mapping.
     */
    private void setFollowButtonStatus(boolean isFollowed) {
        mFollowButton.setUiMode(isFollowed ? 0 : 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mSubscribePresenter) {
            // Releases the presenter and removes the observer registered in initViewsEvent.
            mSubscribePresenter.clear();
        }
        FollowChangeObserver.unregisterObserver(mSubscribeObserver);
    }

}
