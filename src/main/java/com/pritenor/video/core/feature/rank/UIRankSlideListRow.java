/*
 * Shows a horizontally scrolling row of rank columns, each column being its own vertical list
 * headed by a title card. onUIRefresh splits the row's flat card list into one FeedRowEntity per
 * column and hands that list to the outer adapter. The outer adapter's view holder builds a
 * vertical RecyclerView with its own adapter and factory. On bind, that inner list receives its
 * column's cards. Layout types 501 and 502 set during refresh are what the inner factory later
 * uses to choose title or item views.
 */
package com.pritenor.video.core.feature.rank;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 右滑 榜单
 */
public class UIRankSlideListRow extends UICoreRecyclerBase {
    /**
     * Horizontal list of columns, found in initFindViews; onUIRefresh relies on it being set
     * before any data arrives.
     */
    private UIBaseRecyclerView vList;
    public UIRankSlideListRow(Context context, ViewGroup container, int offset) {
        super(context, container, R.layout.layout_slide_list, offset);
    }

    /**
     * Only ACTION_SET_VALUE with a FeedRowEntity rebuilds columns; every call, matching or not,
     * still reaches the superclass.
     */
    @Override
    public void onUIRefresh(String action, int key, Object value){
        if(value instanceof FeedRowEntity) {
            if (action.equals("ACTION_SET_VALUE")) {
                List<TinyCardEntity> modulesCard = ((FeedRowEntity)value).getList();
                FeedRowEntity feedRowEntity = null;
                List<FeedRowEntity> mDatas = new ArrayList<>();
                // Position inside the current column: the title gets 0 and its items 1, 2, 3, and
                // so on; it restarts at each title.
                int index = 0;
                for(int i = 0; i < modulesCard.size(); i++) {
                    TinyCardEntity tinyCard = modulesCard.get(i);
                    // A tab_title card opens a new column, and the following non-title cards are
                    // appended to it until the next title. For example, cards [title A, x, y,
                    // title B, z] give columns [A, x, y] and [B, z].
                    if("tab_title".equals(tinyCard.getType())) {
                        // 501: title view type of a column
                        tinyCard.setLayoutType(501);
                        feedRowEntity = new FeedRowEntity();
                        feedRowEntity.setList(new ArrayList<TinyCardEntity>());
                        feedRowEntity.getList().add(tinyCard);
                        mDatas.add(feedRowEntity);
                        index = 0;
                    } else {
                        // 502: item view type of a column
                        tinyCard.setLayoutType(502);
                        // Items are retyped to rank_item as they join a column.
                        tinyCard.setType("rank_item");
                        feedRowEntity.getList().add(tinyCard);
                    }
                    tinyCard.setIndex(index++);
                }
                // The adapter is created on the first refresh; later refreshes only replace its
                // data with the newly built columns.
                if(vList.getAdapter() == null) {
                    RankSlideListAdapter adapter = new RankSlideListAdapter(mContext, null);
                    vList.setAdapter(adapter);
                    adapter.setData(mDatas);
                } else {
                    ((RankSlideListAdapter)vList.getAdapter()).setData(mDatas);
                }
            }
        }
        super.onUIRefresh(action, key, value);
    }
    /**
     * Sets up the outer list as a horizontal LinearLayoutManager with spacing between columns.
     */
    @Override
    public void initFindViews() {

        vList = (UIBaseRecyclerView) itemView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        vList.setLayoutManager(linearLayoutManager);
        vList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = vList.getChildAdapterPosition(view);
                int count = vList.getAdapter().getItemCount();
                int left = (int) mContext.getResources().getDimension(R.dimen.dp_10);
                int bottom = (int) mContext.getResources().getDimension(R.dimen.dp_18);
                // Every column gets a dp_10 left gap and a dp_18 bottom gap; only the last one
                // also gets a dp_10 right gap. With 3 columns, positions 0 and 1 take (left, 0, 0,
                // bottom) and position 2 takes (left, 0, left, bottom). Position -1, for a view
                // not yet bound, gets no offset.
                if (pos >= 0 && pos < count - 1) {
                    outRect.set(left, 0, 0, bottom);
                } else if (pos == count - 1) {
                    outRect.set(left, 0, left, bottom);
                }
            }
        });
    }


    /**
     * Outer adapter; each item is one column rendered as a nested UIBaseRecyclerView.
     */
    static class RankSlideListAdapter extends UIRecyclerAdapter {
        private Context mContext;
        public RankSlideListAdapter(Context context, IUIFactory factory) {
            super(context, factory);
            mContext = context;
        }

        /**
         * The view type is ignored because every column uses the same nested list view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UIBaseRecyclerView view = new UIBaseRecyclerView(mContext);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RankSlideListItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final FeedRowEntity mData = (FeedRowEntity) getItem(position);
            final UIBaseRecyclerView recyclerView = (UIBaseRecyclerView) holder.itemView;
            // Recycled column views keep their decoration, so it is added only when none exists
            // yet, avoiding stacked offsets.
            if(recyclerView.getItemDecorationCount() <= 0 ) {
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The column is looked up from the holder's current adapter position at
                        // layout time, not captured at first bind, so a recycled view measures
                        // against the column it now shows.
                        FeedRowEntity rowEntity = (FeedRowEntity) getItem(holder.getAdapterPosition());
                        int itemCount = rowEntity.getList().size();
                        int itemPog = recyclerView.getChildAdapterPosition(view);
                        // The title at position 0 gets no offset. The first item gets dp_10 above
                        // it, the last item dp_10_5 below it, and inner items dp_3_3 on both
                        // sides. In a column of title plus one item, position 1 is also the last,
                        // and the first branch wins.
                        if(itemPog == 1) {
                            int bottom = (int) mContext.getResources().getDimension(R.dimen.dp_3_3);
                            outRect.set(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_10), 0, bottom);
                        } else if(itemPog == itemCount - 1) {
                            int bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_10_5);
                            outRect.set(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_3_3), 0, bottom);
                        } else if ( itemPog > 1 && itemPog < itemCount - 1) {
                            int top = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_3_3);
                            outRect.set(0, top, 0, top);
                        }
                    }
                });
            }
            ((UIRecyclerAdapter)recyclerView.getAdapter()).setData(mData.getList());
        }

    }

    /**
     * Holds one column's nested vertical list and sets up its adapter once, at creation.
     */
    static class RankSlideListItemViewHolder extends BaseRecycleViewViewHolder {
        private UIBaseRecyclerView vRecyclerView;
        private Context mContext;

        public RankSlideListItemViewHolder(View itemView) {
            super(itemView);
            // Setup runs only when the item view is a UIBaseRecyclerView, which the outer
            // adapter's onCreateViewHolder supplies.
            if(itemView instanceof UIBaseRecyclerView) {
                vRecyclerView = (UIBaseRecyclerView) itemView;
                mContext = itemView.getContext();
                initView(vRecyclerView);
            }
        }
        private void initView(UIBaseRecyclerView recyclerView) {

            // The factory maps layout type 501 to a title view and 502 to a rank item view; any
            // other type falls back to the default UICoreFactory view.
            UIRecyclerAdapter adapter = new UIRecyclerAdapter(mContext, new UICoreFactory(){
                @Override
                public UIRecyclerBase getUIRecyclerView(Context context, int viewType, ViewGroup parent) {
                    UIRecyclerBase uiRecyclerBase = null;
                    if(viewType == 501) {
                        uiRecyclerBase = new UIRankRowTitle(context, LayoutInflater.from(context).inflate(R.layout.layout_rank_list_title, null),0);
                    } else if(viewType == 502) {
                        uiRecyclerBase = new UIRankSlideListItem(context,LayoutInflater.from(context).inflate(R.layout.layout_rank_slide_list_item, null),0);
                    } else
                        uiRecyclerBase = super.getUIRecyclerView(context, viewType, parent);
                    return uiRecyclerBase;
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The column background is drawn on the nested list itself, since itemView and
            // vRecyclerView are the same view here.
            itemView.setBackground(mContext.getDrawable(R.drawable.shape_backgroud_slide_list));
            recyclerView.setAdapter(adapter);
        }
    }
}
