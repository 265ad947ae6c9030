/*
 * Lists episodes vertically, each row showing its short name and summary, plus either a play icon
 * or a right-side description depending on isChoice. initFindViews finds the RecyclerView and
 * initViewsValue creates its layout manager and adapter, so setData needs both to have run.
 * setData replaces all items and stores one click listener that every row shares. Each row carries
 * its Episode as the view tag, so that listener can tell which row was tapped, and only the last
 * row shows the bottom layout.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;

import java.util.List;

public class UIDetailEpisodeSummaryList extends UIBase {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private View.OnClickListener mItemClickListener;

    public UIDetailEpisodeSummaryList(Context context) {
        super(context);
    }

    public UIDetailEpisodeSummaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailEpisodeSummaryList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_episode_summary_list);
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The listener is stored before the refresh, so every row rebound by notifyDataSetChanged
     * picks up the new one.
     */
    public void setData(List<MediaData.Episode> episodeLIst, View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
        mAdapter.clearItems();
        mAdapter.addAllItems(episodeLIst);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The position is passed straight to the RecyclerView without a range check.
     */
    public void scrollToTargetPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    class MyAdapter extends RecycleViewArrayAdapter<MediaData.Episode> {

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position) {
            // Skips binding for a position outside the current items.
            if (getItemCount() < 1 || position >= getItemCount()) {
                return;
            }
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bindView(getItem(position), position == (getItemCount() - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UIDetailEpisodeSummaryList.this.getContext())
                    .inflate(R.layout.ui_detail_episode_summary_list_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    class MyViewHolder extends BaseRecycleViewViewHolder {

        private TextView mTvTitle;
        private TextView mTvRightDes;
        private ImageView mIvPlay;
        private TextView mTvSummary;
        private View mLayoutBottom;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvRightDes = itemView.findViewById(R.id.tv_right_des);
            mIvPlay = itemView.findViewById(R.id.iv_play);
            mTvSummary = itemView.findViewById(R.id.tv_summary);
            mLayoutBottom = itemView.findViewById(R.id.layout_bottom);
        }

        /**
         * A chosen episode gets the c_5 title colour and the right description in place of the
         * play icon; others get c_black and the play icon. Both branches set all three views, so a
         * recycled row never keeps the previous episode's state.
         */
        public void bindView(MediaData.Episode item, boolean isLast) {
            if (item.isChoice) {
                mTvTitle.setTextColor(itemView.getResources().getColor(R.color.c_5));
                mTvTitle.setText(item.getShortName());
                mTvRightDes.setVisibility(View.VISIBLE);
                mIvPlay.setVisibility(View.GONE);
            } else {
                mTvTitle.setTextColor(itemView.getResources().getColor(R.color.c_black));
                mTvTitle.setText(item.getShortName());
                mTvRightDes.setVisibility(View.GONE);
                mIvPlay.setVisibility(View.VISIBLE);
            }

            mTvSummary.setText(item.summaryDes);
            // The episode is stored as the row's tag so the shared listener can read it from the
            // clicked view.
            itemView.setTag(item);
            itemView.setOnClickListener(mItemClickListener);

            mLayoutBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
    }
}
