/*
 * Shows a feed row's list of tiny cards as a nested three-column grid. onUIRefresh stores the
 * row's list and its hide-small-image flag, then notifies the adapter, which reads both fields
 * each time it binds. A tap on an item gets the ViewHolder from the item view's tag and opens that
 * card's target link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;

import java.util.List;

public class UIEvenWideNest extends UICoreRecyclerBase {
    private RecyclerView mRecyclerView;
    private MyBaseAdapter mAdapter;
    private List<TinyCardEntity> mList;
    /**
     * Read by onBindViewHolder for every item, so a change only shows after notifyDataSetChanged.
     */
    private boolean hideSmallImg = false;

    //构造方法
    public UIEvenWideNest(Context context, ViewGroup parent, int rtid) {
        super(context, parent, R.layout.ui_card_even_wide_nest, rtid);
    }

    @Override
    public void initFindViews() {
        mRecyclerView = findViewById(R.id.recyclerview);
        // The 3 here must match the % 3 in SpaceItemDecoration, or the wrong items lose their
        // right gap.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

        mRecyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.dp_5));
        mRecyclerView.addItemDecoration(itemDecoration);
        mAdapter = new MyBaseAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shared by all items; works only because onCreateViewHolder stores the ViewHolder as the item
     * view's tag and onBindViewHolder sets holder.data.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) object;
                CUtils.getInstance().openLink(mContext, holder.data.getTarget(), holder.data.getTargetAddition(), null,null,0);
            }
        }
    };

    @Override
    public void onUIRefresh(String key, int subkey, Object param) {
        super.onUIRefresh(key, subkey, param);
        if ("ACTION_SET_VALUE".equals(key)) {
            if (param instanceof FeedRowEntity) {
                FeedRowEntity feeds = (FeedRowEntity) param;
                mList = feeds.getList();
                // With no color config the flag is false, so the small image is shown.
                hideSmallImg = feeds.getColorConfig() == null ? false : feeds.getColorConfig().isHideNestImg();
                // Needed because the adapter reads mList and hideSmallImg only at bind time.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        UIImageView bigImg;
        UIImageView textImg;
        TinyCardEntity data;

        public ViewHolder(View view) {
            super(view);
        }
    }

    class MyBaseAdapter extends RecyclerView.Adapter<ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.ui_topic_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            holder.bigImg = convertView.findViewById(R.id.big_img);
            holder.textImg = convertView.findViewById(R.id.text_img);
            // eClick reads this tag to find the bound card.
            convertView.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.itemView.setOnClickListener(eClick);
            TinyCardEntity info = mList.get(position);

            ImgUtils.load(holder.bigImg, info.getImageUrl());
            // The small image is GONE rather than INVISIBLE, so it takes no space when hidden.
            if (!hideSmallImg) {
                ImgUtils.load(holder.textImg, info.getImageUrl1());
                holder.textImg.setVisibility(View.VISIBLE);
            } else {
                holder.textImg.setVisibility(View.GONE);
            }
            // eClick reads this field on click, so it must follow the card bound at this position.
            holder.data = info;
        }


        @Override
        public int getItemCount() {
            // Before the first ACTION_SET_VALUE mList is null, and the grid shows no items.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so it follows where an item sits in the list.
            return position;
        }
    }



    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
            outRect.bottom = space;
            // Positions are 0-based, so the last column is positions 2, 5, 8 and so on. For
            // example, position 2 gives (2+1) % 3 == 0, so its right gap is 0. Each item still
            // gets a bottom gap.
            if ((parent.getChildLayoutPosition(view) + 1) % 3 == 0) {
                outRect.right = 0;
            }
        }
    }
}
