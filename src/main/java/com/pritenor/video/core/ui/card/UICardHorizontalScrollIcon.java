/*
 * Lays out the cards of a FeedRowEntity as a horizontal RecyclerView list, where each item shows
 * an icon, a title, a subtitle and an optional topic label. onUIRefresh replaces the adapter's
 * items with the row's list. MyAdapter inflates an item layout per card and binds it through
 * MyViewHolder. Tapping an item opens that card's target link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.OnRecyclerViewItemClickListener;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

/**
 * description：横滑图标控件
 */
public class UICardHorizontalScrollIcon extends UIRecyclerBase {
    private RecyclerView mRecyclerView;
    private MyAdapter myAdapter;

    public UICardHorizontalScrollIcon(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_horizontal_scroll_icon, viewType);
    }


    @Override
    public void initFindViews() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void initViewsValue() {
        // The horizontal LinearLayoutManager and the adapter are created here. initViewsEvent
        // dereferences myAdapter, so it relies on this method having run first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);
    }

    @Override
    public void initViewsEvent() {
        myAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClick(View view, int pos) {
                // The bounds check drops clicks whose position is no longer valid, for example
                // after the items were replaced. No extra bundle is passed to openLink.
                if (0 <= pos && pos < myAdapter.getItemCount()) {
                    TinyCardEntity entity = myAdapter.getItem(pos);
                    CUtils.getInstance().openLink(UICardHorizontalScrollIcon.this.mContext, entity.getTarget(), entity.getTargetAddition(), null, null, 0);
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int viewPos, Object obj) {
        if ("ACTION_SET_VALUE".equals(action) && obj instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) obj;
            // A null or empty list returns early, so the adapter keeps whatever items it showed
            // before instead of being cleared.
            if (EntityUtils.isEmpty(entity.getList())) {
                return;
            }
            List<TinyCardEntity> cardEntities = entity.getList();
            // Clearing before adding replaces the contents instead of appending to them, so a
            // rebind with the same row does not duplicate items.
            myAdapter.clearItems();
            myAdapter.addAllItems(cardEntities);
        }
    }

    class MyAdapter extends RecycleViewArrayAdapter<TinyCardEntity> {

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder baseViewHolder, int position) {
            // Guards against binding a position beyond the current item list, which returns
            // without touching the holder.
            if (getItemCount() < 1 || position >= mItems.size()) {
                return;
            }
            if (baseViewHolder instanceof MyViewHolder) {
                ((MyViewHolder) baseViewHolder).onBindView(mItems.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(UICardHorizontalScrollIcon.this.mContext).inflate(R.layout.ui_card_horizontal_scroll_icon_item, viewGroup, false);
            return new MyViewHolder(view);
        }
    }

    class MyViewHolder extends BaseRecycleViewViewHolder {
        private UIImageView mIvIcon;
        private TextView mTvTitle;
        private TextView mTvSubTitle;
        private TextView mTvTopic;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvSubTitle = itemView.findViewById(R.id.tv_subtitle);
            mTvTopic = itemView.findViewById(R.id.tv_topic);
        }

        public void onBindView(final TinyCardEntity entity) {
            if (entity == null) {
                return;
            }
            ImgUtils.load(mIvIcon, entity.getImageUrl());
            mTvTitle.setText(entity.getTitle());
            mTvSubTitle.setText(entity.getSubTitle());
            // A null or empty topic hides the label, so a recycled holder does not keep the
            // previous card's topic. A non-empty topic shows it again.
            if (TextUtils.isEmpty(entity.getTopic())) {
                mTvTopic.setVisibility(View.GONE);
            } else {
                mTvTopic.setVisibility(View.VISIBLE);
                mTvTopic.setText(entity.getTopic());
            }
        }
    }

}
