/*
 * Shows the user's followed-author rows, and falls back to a list of recommended authors when the
 * followed list comes back empty. FollowListData loads the data and reports each result through
 * onUIRefresh as an action string. onUIRefresh moves mCurrShowType between follow and recommend
 * modes and shows or hides the change, batch-follow and no-network controls to match. Follow and
 * unfollow results set the follow flag on the first card of the matching row and are passed on
 * through FollowChangeObserver. The registered observer records follow changes made elsewhere, and
 * setUserVisibleHint uses those records to decide whether to reload when the page becomes visible.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.subscribe.entity.SubscribeAuthorFeedEntity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.feature.subscribe.ui.UICategoryAuthorListItem;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.smallvideo.data.FollowChangeObserver;
import com.pritenor.video.feature.smallvideo.data.FollowListData;
import com.pritenor.video.feature.smallvideo.ui.view.widget.SmallVideoFollowItem;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallVideoFollowListFragment extends CoreFragment implements UICategoryAuthorListItem.OnEventListener,
        View.OnClickListener {

    /**
     * Values for mCurrShowType, which chooses the retry target, the exposure report type and
     * whether a subscribe result is remembered in mSubscribeIdsInRecommendType.
     */
    private final int TYPE_RECOMMEND = 1;
    private final int TYPE_FOLLOW = 2;

    /**
     * Authors followed while the recommend list was showing. It is cleared when a follow list
     * loads, and when it is non-empty switchToFollowList reloads the follow list.
     */
    private List<String> mSubscribeIdsInRecommendType;
    /**
     * Net follow changes from the observer while in follow mode, mapping author id to the latest
     * value. An opposite value for an id already stored removes it, so follow then unfollow of one
     * author leaves no entry.
     */
    private Map<String, Boolean> mSubscribeIdsInFollowType;

    private UIRecyclerView mRecyclerView;
    private LinearLayout mNetworkLayout;
    private TextView mNetworkRetryButton;
    private RelativeLayout mChangeLayout;
    private Button mBatchFollowButton;
    private RelativeLayout mRootLayout;
    private View mTabView;
    private FollowListData mData;
    private int mCurrShowType;
    private int mTabHeight;

    public SmallVideoFollowListFragment() {
        mSubscribeIdsInRecommendType = new ArrayList<>();
        mSubscribeIdsInFollowType = new HashMap<>();
        // Starts in follow mode because initViewsValue asks for the follow list first; recommend
        // mode is entered only after a recommend result arrives.
        mCurrShowType = TYPE_FOLLOW;
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.small_video_follow_list_layout;
    }

    @Override
    public void initFindViews() {
        // The tab bar is looked up in the activity window, not in this fragment's layout; onResume
        // uses its height as the root layout's bottom padding.
        mTabView = getActivity().getWindow().getDecorView().findViewById(R.id.v_tabhost);
        mRootLayout = (RelativeLayout) findViewById(R.id.layout);
        mNetworkLayout = (LinearLayout) findViewById(R.id.small_video_no_network_lay);
        mNetworkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.small_video_follow_fragment_bg));
        mNetworkRetryButton = (TextView) findViewById(R.id.small_video_no_network_btn);
        mNetworkRetryButton.setOnClickListener(mNetworkRetryListener);
        findViewById(R.id.change_layout).setOnClickListener(this);
        mChangeLayout = (RelativeLayout) findViewById(R.id.recommend_layout);
        mBatchFollowButton = (Button) findViewById(R.id.batch_follow_button);
        mBatchFollowButton.setOnClickListener(this);
        mRecyclerView = (UIRecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setNoMoreTextColor(getContext().getResources().getColor(R.color.white));
        mRecyclerView.setOnUIShowListener(mOnUIShowListener);
        mRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mRecyclerView.setLoadingBackgroundColor(getContext().getResources().getColor(R.color.small_video_follow_fragment_bg));
        // Only view type 137 gets an item, wired to this fragment so its follow button reaches
        // onRightButtonClicked; every other type gets null from this factory.
        mRecyclerView.setUIFactory(new UICoreFactory((context, viewType, parent, position) -> {
            // 137: author list item layout type
            if (137 == viewType) {
                SmallVideoFollowItem item = new SmallVideoFollowItem(context, parent, position);
                item.setOnEventListener(SmallVideoFollowListFragment.this);
                return item;
            }
            return null;
        }));
        mRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        mRecyclerView.getUIRecyclerListView().setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    public void initViewsValue() {
        // Needs mRecyclerView from initFindViews. The data source is handed this fragment, and its
        // run* calls have matching result actions handled in onUIRefresh.
        mData = new FollowListData(getContext(), this, null);
        mRecyclerView.showLoading();
        mData.runFollowList();
        FollowChangeObserver.registerObserver(mSubscribeObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTabHeight starts at 0, so the first resume with a measured tab bar applies the padding.
        // Later resumes reapply it only when the height has changed, and a height of 0 leaves it
        // as before.
        if (mTabView != null && mTabHeight != mTabView.getHeight()) {
            mTabHeight = mTabView.getHeight();
            mRootLayout.setPadding(mRootLayout.getPaddingLeft(), mRootLayout.getPaddingTop(), mRootLayout.getPaddingRight(), mTabHeight);
        }
    }

    @Override
    public void onUIRefresh(String action, int arg, Object data) {
        // Callbacks that arrive before initViewsValue has created mData are dropped.
        if (mData == null) {
            return;
        }
        if (TextUtils.equals(action, "action_get_recommend_follow_list_success")) {
            mCurrShowType = TYPE_RECOMMEND;
            mChangeLayout.setVisibility(View.VISIBLE);
            mBatchFollowButton.setVisibility(View.VISIBLE);
            mNetworkLayout.setVisibility(View.GONE);
            // Pull-down is turned off in recommend mode because the refresh listener reloads only
            // the follow list.
            mRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
            mRecyclerView.hideLoadingView();
            mRecyclerView.hideListLoadingBar();
            mRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, data);
            // The show notice goes out only while the page is visible to the user; otherwise
            // setUserVisibleHint sends it when the page becomes visible.
            if (getUserVisibleHint()) {
                mRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            }
        } else if (TextUtils.equals(action, "action_get_recommend_follow_list_failed")) {
            mNetworkLayout.setVisibility(View.VISIBLE);
            mChangeLayout.setVisibility(View.GONE);
            mBatchFollowButton.setVisibility(View.GONE);
            mRecyclerView.hideLoadingView();
            mRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (TextUtils.equals(action, "action_get_follow_list_success")) {
            mCurrShowType = TYPE_FOLLOW;
            // A fresh follow list already includes any authors followed from the recommend list,
            // so those ids no longer force a reload.
            mSubscribeIdsInRecommendType.clear();
            List<FeedRowEntity> list = mData.getFollowList();
            // An empty follow list requests 10 recommended authors, and the loading view stays up
            // until that result comes in.
            if (EntityUtils.isEmpty(list)) {
                mChangeLayout.setVisibility(View.VISIBLE);
                mBatchFollowButton.setVisibility(View.VISIBLE);
                mData.runRecommendList(10);
            } else {
                mRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mChangeLayout.setVisibility(View.GONE);
                mBatchFollowButton.setVisibility(View.GONE);
                mNetworkLayout.setVisibility(View.GONE);
                mRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, list);
                mRecyclerView.hideLoadingView();
                // With no further pages the no-more footer is shown; otherwise the loading bar
                // stays for paging from the last-item listener.
                if (!mData.getFollowListEntity().isHasMore()) {
                    mRecyclerView.hideListLoadingBar();
                    mRecyclerView.showNoMoreData(getActivity().getResources().getColor(R.color.white));
                } else {
                    mRecyclerView.showListLoadingBar();
                }
                if (getUserVisibleHint()) {
                    mRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                }
            }
        } else if (TextUtils.equals(action, "action_get_follow_list_failed")) {
            mChangeLayout.setVisibility(View.GONE);
            mBatchFollowButton.setVisibility(View.GONE);
            mRecyclerView.hideLoadingView();
            mRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mNetworkLayout.setVisibility(View.VISIBLE);
            // Ends the pull-down spinner when a pull-to-refresh reload is the request that failed.
            mRecyclerView.getUIRecyclerListView().onRefreshComplete();
        } else if (TextUtils.equals(action, "action_subscribe_single_success")) {
            String subscribeId = (String) data;
            // The data is the author id. For example, if that author is on row 3, the card is set
            // to followed and row 3 is redrawn; -1 means no row matched.
            int index = updateData(subscribeId, mData.getFollowList(), true);
            if (index != -1) {
                mRecyclerView.getRecyclerView().getAdapter().notifyItemChanged(index);
            }
            if (mCurrShowType == TYPE_RECOMMEND) {
                // Remembered so that switchToFollowList reloads the follow list the next time the
                // page is shown.
                mSubscribeIdsInRecommendType.add(subscribeId);
            }
            FollowChangeObserver.subscribeAuthor(subscribeId);
        } else if (TextUtils.equals(action, "action_subscribe_single_failed")
                || TextUtils.equals(action, "action_subscribe_batch_failed")) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.subscribe_failed));
        } else if (TextUtils.equals(action, "action_unsubscribe_single_success")) {
            String subscribeId = (String) data;
            int index = updateData(subscribeId, mData.getFollowList(), false);
            if (index != -1) {
                mRecyclerView.getRecyclerView().getAdapter().notifyItemChanged(index);
            }
            if (mCurrShowType == TYPE_RECOMMEND) {
                // List.remove(Object) drops only the first occurrence, so an id added twice stays
                // once.
                mSubscribeIdsInRecommendType.remove(subscribeId);
            }
            FollowChangeObserver.unsubscribeAuthor(subscribeId);
        } else if (TextUtils.equals(action, "action_unsubscribe_single_failed")) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.unsubscribe_failed));
        } else if (TextUtils.equals(action, "action_subscribe_batch_success")) {
            // After a batch follow, the recommend controls are hidden and the follow list is
            // reloaded so the newly followed authors can appear.
            mChangeLayout.setVisibility(View.GONE);
            mBatchFollowButton.setVisibility(View.GONE);
            mRecyclerView.showLoading();
            mData.runFollowList();
        } else if (TextUtils.equals(action, "action_get_follow_list_more_success")) {
            // The data source is reached through this.mData.
            List<FeedRowEntity> followList = this.mData.getFollowList();
            // The new rows are already appended to the follow list. For example, with 20 rows
            // after the append and 8 new ones, rows 12 to 19 are reported as inserted.
            List<FeedRowEntity> moreData = (List<FeedRowEntity>) data;
            if (EntityUtils.isEmpty(followList) || EntityUtils.isEmpty(moreData)) {
                return;
            }
            mRecyclerView.getRecyclerView().getAdapter().notifyItemRangeInserted(followList.size() - moreData.size(), moreData.size());
            if (!this.mData.getFollowListEntity().isHasMore()) {
                // The no-more footer is shown 200 ms later, and only if the activity still exists
                // and is not finishing or destroyed.
                mRecyclerView.postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        mRecyclerView.hideListLoadingBar();
                        mRecyclerView.showNoMoreData(getContext().getResources().getColor(R.color.white));
                    }
                }, 200);
            }
        } else if (TextUtils.equals(action, "action_get_follow_list_more_failed")) {
            // The retry bar runs the last-item handler again, which asks for the next page from
            // the last row's offset.
            mRecyclerView.showListLoadRetryBar(view -> mOnLastItemVisibleListener.onLastItemVisible());
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Hints that arrive while the fragment is not resumed are ignored; the first load comes
        // from initViewsValue instead.
        if (!isResumed()) {
            return;
        }
        if (visible) {
            // switchToFollowList acts only in recommend mode and refreshFollowList only in follow
            // mode. Neither changes mCurrShowType right away, so at most one of them reloads on
            // each call.
            switchToFollowList();
            refreshFollowList();
            mRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }
    }

    private void switchToFollowList() {
        if (mCurrShowType != TYPE_RECOMMEND) {
            return;
        }
        if (mData == null) {
            return;
        }
        // Reloads when the user followed someone from the recommend list or a follow change came
        // from elsewhere. The external changes are consumed here.
        if (mSubscribeIdsInRecommendType.size() != 0 || mSubscribeIdsInFollowType.size() != 0) {
            mSubscribeIdsInFollowType.clear();
            mBatchFollowButton.setVisibility(View.GONE);
            mChangeLayout.setVisibility(View.GONE);
            mRecyclerView.showLoading();
            mData.runFollowList();
        }
    }

    private void refreshFollowList() {
        if (mCurrShowType != TYPE_FOLLOW) {
            return;
        }
        if (mData == null) {
            return;
        }
        // Reloads only for net external changes. It shows no loading view, so the current rows
        // stay on screen until the new list arrives.
        if (mSubscribeIdsInFollowType.size() != 0) {
            mSubscribeIdsInFollowType.clear();
            mData.runFollowList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_layout:
                if (mData == null) {
                    return;
                }
                // Fetches another batch of 10 recommended authors.
                mData.runRecommendList(10);
                CReport.reportRecommendAuthorListChange();
                break;
            case R.id.batch_follow_button:
                // Goes on only when checkAndLogin returns true.
                if (!SmallVideoUtils.checkAndLogin(getContext())) {
                    return;
                }
                if (mData == null) {
                    return;
                }
                batchFollow(mData.getFollowList());
                break;
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void runAction(String action, int arg, Object data) {

    }

    /**
     * Builds one request for each row whose first card is not yet followed. Rows that throw while
     * being read are skipped, and if every author is already followed an empty request list is
     * still sent.
     */
    private void batchFollow(List<FeedRowEntity> list) {
        if (EntityUtils.isEmpty(list) || mData == null) {
            return;
        }
        List<SubscriptionEntity.SubscriptionRequest> subscriptionRequests = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                TinyCardEntity cardEntity = list.get(i).get(0);
                String authorId = cardEntity.getAuthorId();
                if (!cardEntity.isFollow()) {
                    subscriptionRequests.add(new SubscriptionEntity.SubscriptionRequest(2, authorId));
                }
            } catch (Exception ignored) {

            }
        }
        mData.doSubscription(subscriptionRequests);
    }

    /**
     * Scans the first card of each row for the author id, sets its follow flag and returns the
     * index of the first match. It returns -1 for null data, an empty id or list, or no match;
     * only that first matching row is changed.
     */
    private int updateData(String id, List<FeedRowEntity> list, boolean value) {
        if (mData == null || TextUtils.isEmpty(id) || EntityUtils.isEmpty(list)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                TinyCardEntity cardEntity = list.get(i).get(0);
                if (TextUtils.equals(id, cardEntity.getAuthorId())) {
                    cardEntity.setFollow(value);
                    return i;
                }
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    @Override
    public void onRightButtonClicked(TinyCardEntity item, int position, SubscribeUITextImageView button) {
        if (mData == null) {
            return;
        }

        if (item == null) {
            return;
        }
        String author = item.getAuthorId();
        if (TextUtils.isEmpty(author)) {
            return;
        }
        // Reports 2 when the author is already followed, so the tap means unfollow, and 1
        // otherwise. The report is sent before the login check, so taps by users who then fail the
        // login check are also reported.
        int actionType = item.isFollow() ? 2 : 1;
        CReport.reportSubscribeButtonClick(actionType, 15, "", "", 2, item.getAuthorId());
        if (!SmallVideoUtils.checkAndLogin(getContext())) {
            return;
        }
        if (item.isFollow()) {
            mData.doUnsubscriptionSmallVideo(item.getAuthorId());
        } else {
            mData.doSubscriptionSmallVideo(item.getAuthorId());
        }
    }

    /**
     * Retries whichever list the current mode last requested and hides the no-network layout.
     */
    private View.OnClickListener mNetworkRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mData == null) {
                return;
            }
            mNetworkLayout.setVisibility(View.GONE);
            if (mCurrShowType == TYPE_FOLLOW) {
                mRecyclerView.showLoading();
                mData.runFollowList();
            } else if (mCurrShowType == TYPE_RECOMMEND) {
                mData.runRecommendList(10);
                mRecyclerView.showLoading();
            }
        }
    };

    /**
     * Pull-down always reloads the follow list; it is enabled only while follow rows are shown.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            if (mData == null) {
                return;
            }
            mData.runFollowList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    };

    /**
     * Asks for the next page using the offset of the first card in the last row, but only when
     * more pages exist and the list is not empty. Errors from reading that row are printed and no
     * request is made.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (mData == null) {
                return;
            }
            SubscribeAuthorFeedEntity entity = mData.getFollowListEntity();
            if (entity != null && entity.isHasMore() && !EntityUtils.isEmpty(entity.getList())) {
                mRecyclerView.showListLoadingBar();
                try {
                    mData.runFollowListMore(entity.getList().get(entity.getList().size() - 1).get(0).getOffset());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reports each row's exposure once: rows whose log times are already filled are skipped. The
     * type is 14 in recommend mode and 15 in follow mode, and the card's state is 2 when followed
     * and 1 otherwise.
     */
    private UIRecyclerListView.OnUISHowListener mOnUIShowListener = new UIRecyclerListView.OnUISHowListener() {
        @Override
        public void onUIShow(BaseEntity item) {
            if (item == null || !(item instanceof FeedRowEntity)) {
                return;
            }
            FeedRowEntity row = (FeedRowEntity) item;
            if (row.getLogTimes() != null && row.getLogTimes().size() > 0) {
                return;
            }
            TinyCardEntity entity = row.get(0);
            String authorId = entity.getAuthorId();
            int type = -1;
            if (mCurrShowType == TYPE_RECOMMEND) {
                type = 14;
            } else if (mCurrShowType == TYPE_FOLLOW) {
                type = 15;
            }
            CReport.reportSubscribeButtonExposure(type, "", "", 2, entity.isFollow() ? 2 : 1, authorId);
        }
    };

    /**
     * 关注状态改变监听
     */
    private FollowChangeObserver.SubscribeObserver mSubscribeObserver = new FollowChangeObserver.SubscribeObserver() {
        // Updates the matching row, then records net changes in follow mode. For example,
        // subscribe(true, "a") stores a=true, and a later subscribe(false, "a") removes it, so
        // refreshFollowList does not reload.
        @Override
        public void subscribe(boolean value, String authorId) {
            if (mData == null) {
                return;
            }
            int index = updateData(authorId, mData.getFollowList(), value);
            if (index != -1) {
                mRecyclerView.getRecyclerView().getAdapter().notifyItemChanged(index);
            }
            if (mCurrShowType == TYPE_FOLLOW) {
                if (mSubscribeIdsInFollowType.containsKey(authorId)) {
                    if (mSubscribeIdsInFollowType.get(authorId) != value) {
                        mSubscribeIdsInFollowType.remove(authorId);
                    }
                } else {
                    mSubscribeIdsInFollowType.put(authorId, value);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in initViewsValue, so no follow changes
        // reach this fragment after it is destroyed.
        FollowChangeObserver.unregisterObserver(mSubscribeObserver);
    }
}
