/*
 * Shows a FeedRowEntity's items as a horizontally scrolling RecyclerView of poster cards.
 * initFindViews sets up the horizontal list, setupAdapter attaches a RecommendRecyclerAdapter that
 * inflates the given item layout, and initViewsEvent creates a one-shot layout listener. On
 * refresh, a posted task registers that listener on the root view, loads the items and scrolls
 * back to the start. The next root layout then tells the inner list it is shown. Tapping an item
 * opens its target through CUtils.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.lang.ref.WeakReference;

/**
 * Horizontal list of recommended items.
 */
public class UIRecommendFeedList extends UIRecyclerBase implements IUIShowOrHideListener {
    private RecommendRecyclerAdapter mAdapter;
    private UIBaseRecyclerView vUIRecyclerView;
    /**
     * Created once per card, added again on every refresh, and removed by itself after one layout
     * pass.
     */
    private UILayoutChangeListener mLayoutChangeListener;

    /**
     * Placeholder id given to ImgUtils for the corner logo, unlike the poster, which gets a
     * default drawable.
     */
    private static final int RES_ID_NULL = 0;
    private static final int POS_INDEX_START = 0;

    public UIRecommendFeedList(Context context, ViewGroup parent, int layoutId, int itemLayoutId, int styleId, View v) {
        super(context, parent, layoutId, styleId);
        // setupAdapter reads vUIRecyclerView, so initFindViews must have run before this line.
        setupAdapter(itemLayoutId);
    }

    private void setupAdapter(int itemLayoutId) {
        // No IUIFactory is passed, because this adapter builds its own RecommendVH holders in
        // onCreateViewHolder.
        this.mAdapter = new RecommendRecyclerAdapter(mContext, itemLayoutId, null);
        vUIRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initFindViews() {
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Lets the layout manager recycle its children when the list is detached from the window.
        llm.setRecycleChildrenOnDetach(true);
        vUIRecyclerView = (UIBaseRecyclerView) findViewById(R.id.rv_recommend);
        vUIRecyclerView.setLayoutManager(llm);
    }

    @Override
    public void initViewsEvent() {
        if (vUIRecyclerView != null) {
            // Stays null when the list view is missing, so the refresh path depends on the list
            // having been found.
            mLayoutChangeListener = new UILayoutChangeListener(vUIRecyclerView);
        }
    }

    /**
     * Holds the list only through a WeakReference, so a listener still waiting on the root view
     * does not keep the list reachable.
     */
    private static class UILayoutChangeListener implements View.OnLayoutChangeListener {
        private WeakReference<UIBaseRecyclerView> mRecyerWr;

        public UILayoutChangeListener(UIBaseRecyclerView recycler) {
            mRecyerWr = new WeakReference<>(recycler);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mRecyerWr == null) return;
            UIBaseRecyclerView recycler = mRecyerWr.get();
            if (recycler == null) return;
            // Removes itself from both the root view and the list, so it fires once per
            // registration; the next refresh adds it again.
            if (recycler.getRootView() != null) {
                recycler.getRootView().removeOnLayoutChangeListener(this);
            }
            recycler.removeOnLayoutChangeListener(this);

            // Runs the list's show handling once the new data has been laid out.
            recycler.onUIShow();
        }
    }

    @Override
    public void onUIRefresh(String key, int val, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && obj instanceof FeedRowEntity) {
            final FeedRowEntity dataList = (FeedRowEntity) obj;
            // Deferred with post, so the data change runs from the list's message queue after the
            // current work finishes.
            vUIRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The listener goes on the root view, so a layout anywhere under that root
                    // fires it, not only a layout of this list.
                    vUIRecyclerView.getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
                    mAdapter.setData(dataList.getList());
                    // New data always starts at the first item, which drops any earlier scroll
                    // offset.
                    vUIRecyclerView.scrollToPosition(POS_INDEX_START);
                }
            });
        }
    }

    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIDetached() {

    }

    /**
     * Forwards show events to the inner list, while attach, detach and hide do nothing here.
     */
    @Override
    public void onUIShow() {
        if (vUIRecyclerView != null) vUIRecyclerView.onUIShow();
    }

    @Override
    public void onUIHide() {

    }

    /**
     * Caches the child views of one item layout; viewParent is the item root and carries the
     * margins and the click handler.
     */
    class RecommendVH extends RecyclerView.ViewHolder {

        private TextView tvMainTitle;
        private TextView tvSubTitle;
        private TextView tvCornerInfoBottom;
        private ImageView ivCornerLogo;
        private ImageView ivPoster;
        private View viewParent;

        public RecommendVH(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            ivPoster = (ImageView) itemView.findViewById(R.id.iv_poster);
            ivCornerLogo = (ImageView) itemView.findViewById(R.id.iv_corner);
            tvMainTitle = (TextView) itemView.findViewById(R.id.tv_recommend_main_title);
            tvCornerInfoBottom = (TextView) itemView.findViewById(R.id.tv_corner_info_bottom);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            viewParent = itemView;
        }
    }

    class RecommendRecyclerAdapter extends UIRecyclerAdapter {
        private int mItemLayoutRes;
        private int mItemMarginInPx;

        public RecommendRecyclerAdapter(Context context, int itemLayoutId, IUIFactory uiFactory) {
            super(context, uiFactory);
            mItemLayoutRes = itemLayoutId;
            // The margin is read once from R.dimen.margin_item_recommend and reused for every
            // bind.
            mItemMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.margin_item_recommend);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root can arrive with no layout params;
            // onBindViewHolder supplies them when they are missing.
            return new RecommendVH(LayoutInflater.from(UIRecommendFeedList.this.mContext).inflate(mItemLayoutRes, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TinyCardEntity data = (TinyCardEntity) getItem(position);
            RecommendVH vh = (RecommendVH) holder;
            //计算间距
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vh.viewParent.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Outer edges get no margin and inner edges get mItemMarginInPx, so with 8px two
            // neighbours sit 16px apart. A single item takes the first branch and gets left 0,
            // right 8.
            if (position == 0) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = mItemMarginInPx;
            } else if (position == getItemCount() - 1) {
                layoutParams.leftMargin = mItemMarginInPx;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.leftMargin = mItemMarginInPx;
                layoutParams.rightMargin = mItemMarginInPx;
            }
            vh.viewParent.setLayoutParams(layoutParams);

            vh.tvMainTitle.setText(data.getTitle().trim());
            vh.tvSubTitle.setText(data.getSubTitle());
            vh.tvCornerInfoBottom.setText(data.getHintBottom());
            // The poster falls back to bg_default_tiny_image, while the corner logo gets
            // RES_ID_NULL.
            ImgUtils.load(vh.ivPoster, data.getImageUrl(), R.drawable.bg_default_tiny_image);
            ImgUtils.load(vh.ivCornerLogo, data.getCornerTop(), RES_ID_NULL);
            vh.viewParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up again at click time for the bound position, then passes
                    // its target and target addition to CUtils.openLink.
                    TinyCardEntity data = (TinyCardEntity) getItem(position);
                    CUtils.getInstance().openLink(UIRecommendFeedList.this.mContext, data.getTarget(), data.getTargetAddition(), null, null, 0);
                }
            });
        }
    }
}
