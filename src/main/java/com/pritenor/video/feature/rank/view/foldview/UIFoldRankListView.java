/*
 * Shows rank names in a horizontal, scrollable strip, with a fold button that swaps the strip for
 * a "more" label and a RankListPopupWindow drop-down listing the same names. initFindViews creates
 * the views and the popup, and initViewsEvent attaches listeners to them, so initFindViews must
 * run first. init(bean, subRank) gives the rank list to both the popup and the strip adapter and
 * selects the entry equal to subRank. The selected index mSelectedPosition is read by the strip
 * adapter, the item spacing decoration and the popup when it opens. Clicks in either the strip or
 * the popup update it and forward the name and position to the registered listener.
 */
package com.pritenor.video.feature.rank.view.foldview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.core.feature.maskview.base.DimenUtil;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;

import java.util.List;

/**
 * 折叠排行view.支持左右滑动和点击弹出列表
 */
public class UIFoldRankListView extends UIBase {
    private ImageView ivFold;
    private UIBaseRecyclerView rvRank;
    private RankListPopupWindow vPopupWindow;
    private RankListAdapter mAdapter;
    private IRankFoldListEventListener mRankItemEventListener;
    /**
     * This stays 0, which selects the first rank, when init finds no ranking equal to subRank.
     */
    private int mSelectedPosition = 0;
    private TextView tvMoreRank;

    public UIFoldRankListView(Context context) {
        this(context, null);
    }

    public UIFoldRankListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIFoldRankListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.layout_ui_rank_fold_list);
        rvRank = (UIBaseRecyclerView) findViewById(R.id.rv_rank);
        ivFold = (ImageView) findViewById(R.id.iv_fold);
        tvMoreRank = (TextView) findViewById(R.id.tv_more_rank);
        // The popup is created here so that initViewsEvent can attach its listeners; its list
        // stays empty until init calls setRankList.
        vPopupWindow = new RankListPopupWindow(getContext());

        rvRank.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tvMoreRank.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
    }

    @Override
    public void initViewsEvent() {
        vPopupWindow.setEventListener(new IRankFoldListEventListener() {
            @Override
            public void onRankItemClicked(String rankName, int position) {
                if (mRankItemEventListener != null) {
                    mRankItemEventListener.onRankItemClicked(rankName, position);
                }
                // A pick in the popup is mirrored in the strip: the index is stored, the strip
                // scrolls to the item, and a redraw moves the highlight. This uses mAdapter, which
                // is only set by init.
                mSelectedPosition = position;
                rvRank.scrollToPosition(mSelectedPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Any dismissal restores the strip, hides the label and sets the arrow back to pointing
        // down. That covers a tap outside, an item pick and the fold button.
        vPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivFold.setImageResource(R.drawable.ic_rank_fold_down);
                rvRank.setVisibility(VISIBLE);
                tvMoreRank.setVisibility(GONE);
            }
        });

        ivFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fold button acts as a toggle. When the popup opens, the strip is set to
                // INVISIBLE rather than GONE, so it keeps its layout space while the label appears
                // in its place. The popup is anchored under the label with a dp_13_7 vertical
                // offset and the current selection.
                if (vPopupWindow.isShowing()) {
                    tvMoreRank.setVisibility(GONE);
                    rvRank.setVisibility(VISIBLE);
                    vPopupWindow.dismiss();
                    ivFold.setImageResource(R.drawable.ic_rank_fold_down);
                } else {
                    ivFold.setImageResource(R.drawable.ic_rank_fold_up);
                    tvMoreRank.setVisibility(VISIBLE);
                    rvRank.setVisibility(INVISIBLE);
                    vPopupWindow.showRankTagListWindow(tvMoreRank, 0,
                            (int) (getContext().getResources().getDimension(R.dimen.dp_13_7)), mSelectedPosition);
                }
            }
        });
    }

    @Override
    public void initViewsValue() {
    }

    /**
     * The selection search runs inside post, and the adapter is attached only after the search has
     * set mSelectedPosition. If no ranking equals subRank, the previous index is kept. Example:
     * with rankings [A, B, C] and subRank "B", mSelectedPosition becomes 1 and the strip scrolls
     * to index 1. The popup receives this index only when it is next shown.
     */
    public void init(final RankCategoryBean categoryBean, final String subRank) {
        vPopupWindow.setRankList(categoryBean.getRankings());
        mAdapter = new RankListAdapter(categoryBean.getRankings());
        rvRank.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < categoryBean.getRankings().size(); i++) {
                    if (categoryBean.getRankings().get(i).equals(subRank)) {
                        mSelectedPosition = i;
                        break;
                    }
                }
                rvRank.setAdapter(mAdapter);
                rvRank.scrollToPosition(mSelectedPosition);
            }
        });
        // Sets the left gap before each item except the first. The selected item and the item just
        // after it get dp_10, because the selected chip carries its own horizontal padding. Every
        // other item gets dp_20. Example: with index 2 selected, item 1 gets 20, items 2 and 3 get
        // 10, and item 4 gets 20.
        rvRank.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = rvRank.getChildAdapterPosition(view);
                if (itemPosition > 0) {
                    if (itemPosition - 1 == mSelectedPosition || itemPosition == mSelectedPosition) {
                        outRect.left = (int) (getContext().getResources().getDimension(R.dimen.dp_10));
                    } else {
                        outRect.left = (int) (getContext().getResources().getDimension(R.dimen.dp_20));
                    }
                }
            }
        });
    }

    public void setEventListener(IRankFoldListEventListener rankItemEventListener) {
        this.mRankItemEventListener = rankItemEventListener;
    }

    /**
     * getItemViewType returns 0 for every position, so all holders are of one kind and the
     * selected look is applied entirely while binding.
     */
    class RankListAdapter extends RecyclerView.Adapter<RankListViewHolder> {
        private List<String> mList;

        private int TYPE_SELECTED_ITEM = 1;
        private int TYPE_UNSELECTED_ITEM = 2;

        public RankListAdapter(List<String> list) {
            this.mList = list;
        }

        @Override
        public RankListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(13.0F);
            textView.setTextColor(getContext().getResources().getColor(R.color.c_black));
            return new RankListViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(RankListViewHolder holder, final int position) {
            int horizontalPadding = (int) getContext().getResources().getDimension(R.dimen.dp_10);
            int verticalPadding = (int) getContext().getResources().getDimension(R.dimen.dp_5);
            // Holders are recycled, so each branch sets the background, text color and padding
            // again. Unselected items have no horizontal padding, except position 0, which keeps
            // dp_10 on the left so its text lines up with the start. Unselected items keep only
            // the top padding.
            if (position == mSelectedPosition) {
                holder.vTitle.setBackground(getBackgroundDrawable("#ECF5FF"));
                holder.vTitle.setTextColor(getContext().getResources().getColor(R.color.c_rank_fold_list_item_selected));
                holder.vTitle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            } else {
                holder.vTitle.setBackground(null);
                if (position == 0) {
                    holder.vTitle.setPadding(horizontalPadding, verticalPadding, 0, 0);
                } else {
                    holder.vTitle.setPadding(0, verticalPadding, 0, 0);
                }
                holder.vTitle.setTextColor(getContext().getResources().getColor(R.color.c_black));
            }
            holder.vTitle.setText(mList.get(position));
            // Each click listener captures its bound position. notifyDataSetChanged rebinds every
            // item, which keeps those captured positions in step with the list. A click moves the
            // highlight, scrolls to the item and notifies the listener. The popup learns of the
            // change only through mSelectedPosition the next time it opens.
            holder.vTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPosition = position;
                    notifyDataSetChanged();
                    rvRank.scrollToPosition(mSelectedPosition);
                    if (mRankItemEventListener != null) {
                        mRankItemEventListener.onRankItemClicked(mList.get(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private GradientDrawable getBackgroundDrawable(String colorValue) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(colorValue));
        // The corner radius is 14dp converted to pixels, which gives the selected chip its rounded
        // pill shape.
        drawable.setCornerRadius(DimenUtil.dp2px(getContext(), 14.0F));
        return drawable;
    }

    /**
     * The item view itself is the title, so it must be a TextView, as created in
     * onCreateViewHolder.
     */
    static class RankListViewHolder extends RecyclerView.ViewHolder {
        private TextView vTitle;

        public RankListViewHolder(View itemView) {
            super(itemView);
            vTitle = (TextView) itemView;
            vTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        }
    }
}
