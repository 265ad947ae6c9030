/*
 * Shows a single rank category and the list of its currently chosen sub-rank. Once the views
 * exist, RankPagePresenter is asked for the category entity. onRequestRankCategoryEntity then
 * fixes the category and sub-rank, requests the page data and sets up the fold list used to switch
 * sub-ranks. onRequestRankItemList copies the shared icon config onto each item and pushes the
 * list into the UIRecyclerView. Category and sub-rank come from the setters the pager adapter
 * calls and are restored from saved state after recreation. Rows come from a view pool shared per
 * activity, and RankUIFactory maps their view types to horizontal or vertical row views.
 */
package com.pritenor.video.feature.rank;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.rank.contract.IRankPageContract;
import com.pritenor.video.feature.rank.entity.RankCategoryItemEntity;
import com.pritenor.video.feature.rank.entity.RankListItemEntity;
import com.pritenor.video.feature.rank.presenter.RankPagePresenter;
import com.pritenor.video.feature.rank.view.feed.UIRankHorizontalItem;
import com.pritenor.video.feature.rank.view.feed.UIRankVerticalItem;
import com.pritenor.video.feature.rank.view.foldview.IRankFoldListEventListener;
import com.pritenor.video.feature.rank.view.foldview.UIFoldRankListView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class RankFragment extends CoreFragment implements IRankPageContract.IView {

    /**
     * Delays in milliseconds before showing a list: cached results show at once, network results
     * after 400.
     */
    private static final int INTERVAL_POST_CACHE_RESPONSE = 0;
    private static final int INTERVAL_POST_NET_RESPONSE = 400;
    private UIRecyclerView vUIRecyclerView;
    private UIFoldRankListView vUIFoldRankListView;
    private View vDivider;

    /**
     * The presenter is created and attached while the fragment is constructed, so mPlayingMediaId
     * is read once at that point and not refreshed later.
     */
    private RankPagePresenter mPresenter = new RankPagePresenter();
    private String mSubRank;
    private String mCategory;
    private String mPlayingMediaId;

    public RankFragment() {
        mPresenter.attachView(this);
        mPlayingMediaId = mPresenter.getPlayingMediaId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    public void setSubRankName(String subRank) {
        mSubRank = subRank;
    }

    public void setRankCategory(String category) {
        mCategory = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values take precedence, and the values from the setters act as defaults when a
            // key is absent.
            mCategory = savedInstanceState.getString("rank_category", mCategory);
            mSubRank = savedInstanceState.getString("rank_sub_rank", mSubRank);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rank_category", mCategory);
        outState.putString("rank_sub_rank", mSubRank);
    }

    @Override
    public void initFindViews() {
        vUIRecyclerView = findViewById(R.id.ui_recyclerview);
        vUIRecyclerView.setUIFactory(new RankUIFactory());
        vUIRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each row after the first gets dp_12 above it, and the last row also gets dp_12
                // below. In a one-row list, position 0 gets only the bottom gap.
                final int adapterPosition = vUIRecyclerView.getRecyclerView().getChildAdapterPosition(view);
                if (adapterPosition > 0) {
                    outRect.top = (int) getContext().getResources().getDimension(R.dimen.dp_12);
                }
                if (adapterPosition == (vUIRecyclerView.getRecyclerView().getAdapter().getItemCount() - 1)) {
                    outRect.bottom = (int) getContext().getResources().getDimension(R.dimen.dp_12);
                }
            }
        });
        vUIFoldRankListView = findViewById(R.id.ui_fold_list);
        vDivider = findViewById(R.id.divider);
    }

    @Override
    public void initViewsValue() {
        // Shares the pool kept for the host activity, so the pages of one RankActivity reuse each
        // other's rows; the key argument is null.
        vUIRecyclerView.getRecyclerView().setRecycledViewPool(RankRecyclerViewPool.getInstance().getRecycledViewPool(getActivity(), null));
        // Pull-to-refresh is turned off, so new data only arrives through the presenter callbacks.
        vUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mPresenter.requestRankCategoryEntity(mCategory, mSubRank);
    }

    @Override
    public void onRequestRankItemList(final RankCategoryItemEntity entity, boolean fromCache) {
        if (entity == null || entity.getRankList() == null) return;
        // The item updates and the refresh run inside the posted task, after the delay chosen by
        // fromCache.
        vUIRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (RankListItemEntity itemEntity : entity.getRankList()) {
                    // Only the item whose id equals the playing media id shows the playing
                    // animation; a null id marks none.
                    itemEntity.setPlayingAnim(mPlayingMediaId != null && mPlayingMediaId.equals(itemEntity.getId()));
                    itemEntity.setPlayingUrl(entity.getConfig().getAnimUrl());
                    itemEntity.setIcHeat(entity.getConfig().getHeat());
                    itemEntity.setIcLabelHot(entity.getConfig().getLabel().getHot());
                    itemEntity.setIcLabelNew(entity.getConfig().getLabel().getNewLabel());
                    itemEntity.setIcLabelStaying(entity.getConfig().getLabel().getStaying());
                    // The config's number list supplies up to three rank icons; with two entries,
                    // the third is null.
                    itemEntity.setIcNum1(entity.getConfig().getNums().size() > 0 ? entity.getConfig().getNums().get(0) : null);
                    itemEntity.setIcNum2(entity.getConfig().getNums().size() > 1 ? entity.getConfig().getNums().get(1) : null);
                    itemEntity.setIcNum3(entity.getConfig().getNums().size() > 2 ? entity.getConfig().getNums().get(2) : null);
                    itemEntity.setIcVip(entity.getConfig().getVip());
                    itemEntity.setIcVv(entity.getConfig().getVv());
                }
                // The list is first set as the adapter value and then shown.
                vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, entity.getRankList());
                vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, entity.getRankList());
                // Returning to the top means a newly chosen sub-rank starts at its first item.
                vUIRecyclerView.scrollToPosition(0);
                vUIRecyclerView.hideLoadingView();
            }
        }, fromCache ? INTERVAL_POST_CACHE_RESPONSE : INTERVAL_POST_NET_RESPONSE);
    }

    @Override
    public void onRequestRankCategoryEntity(RankCategoryBean data) {
        // With no rankings, neither the page data nor the fold list is set up.
        if (data == null || data.getRankings() == null || data.getRankings().size() <= 0) {
            return;
        }
        mCategory = data.getValue();
        // When no sub-rank was given, the first ranking is used: with rankings ["x", "y"], "x" is
        // picked.
        if (TextUtils.isEmpty(mSubRank)) {
            mSubRank = data.getRankings().get(0);
        }
        mPresenter.requestRankPageData(mCategory, mSubRank);

        // The "总榜" sub-rank of the "all" category has nothing to fold, so the fold list and its
        // divider are hidden.
        if ("总榜".equals(mSubRank) && "all".equals(mCategory)) {
            vDivider.setVisibility(View.GONE);
            vUIFoldRankListView.setVisibility(View.GONE);
        } else {
            vUIFoldRankListView.init(data, mSubRank);
            vUIFoldRankListView.setEventListener(new IRankFoldListEventListener() {
                @Override
                public void onRankItemClicked(String rankItem, int position) {
                    // A click switches only the sub-rank; the category stays the same and the list
                    // is requested again.
                    mSubRank = rankItem;
                    mPresenter.requestRankPageData(mCategory, mSubRank);
                }
            });
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_rank;
    }

    @Override
    public void onStartRequestRankData() {
        // The loading view stays up until onRequestRankItemList hides it.
        vUIRecyclerView.showLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the view is rebuilt, the entity request goes out without a sub-rank, so
        // onRequestRankCategoryEntity picks the first ranking again.
        mSubRank = null;
    }

    @Override
    public String getPageName() {
        return "RankFragment";
    }

    class RankUIFactory extends UICoreFactory {
        @Override
        public UIRecyclerBase getUIRecyclerView(Context context, int viewType, ViewGroup parent) {
            UIRecyclerBase iuiRecyclerBase = null;
            switch (viewType) {
                case 160:
                    iuiRecyclerBase = new UIRankHorizontalItem(context, parent, R.layout.ui_item_rank_list_horizontal, 0);
                    break;
                case 161:
                    iuiRecyclerBase = new UIRankVerticalItem(context, parent, R.layout.ui_item_rank_list_vertical, 0);
                    break;
            }
            return iuiRecyclerBase;
        }
    }
}
