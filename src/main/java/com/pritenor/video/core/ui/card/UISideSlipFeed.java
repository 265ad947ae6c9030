/*
 * Shows a feed row as a horizontally scrolling list of small cards, plus a right-arrow area whose
 * click goes to an external OnEventListener. initFindViews finds the views, initViewsValue creates
 * the horizontal layout manager and adapter, and initViewsEvent wires the arrow. onUIRefresh then
 * replaces the adapter's data with the row's list. Tapping an item opens its target link, with the
 * author id in a bundle.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UISideSlipFeed extends UIRecyclerBase {

    private UIBaseRecyclerView mRecyclerView;
    private LinearLayout llRightArrow;
    private OnEventListener mEventListener;
    private MyAdapter myAdapter;

    public UISideSlipFeed(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_card_side_slip_feed, position);
    }

    @Override
    public void initFindViews() {
        mRecyclerView = (UIBaseRecyclerView) findViewById(R.id.recycle_view);
        llRightArrow = (LinearLayout) findViewById(R.id.ll_right_arrow);
        // "0" is the default when the preference is missing. Any value other than "1" keeps the
        // layout's own arrow background.
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0");
        if (StringUtils.equals(isDark,"1")){
            llRightArrow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.horizontal_splide));
        }
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // onUIRefresh dereferences myAdapter, so it relies on this method having run first.
        myAdapter = new MyAdapter(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(myAdapter);
    }

    @Override
    public void initViewsEvent() {
        llRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, arrow clicks are ignored.
                if (mEventListener != null) {
                    mEventListener.onRightViewClicked();
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String msg, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(msg) && obj instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            // Other messages are ignored. A row with a null list clears the adapter.
            myAdapter.setData(feedRowEntity.getList());
        }
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface OnEventListener {
        void onRightViewClicked();
    }

    /**
     * mTinyCardEntity is set only in bindView, and the click listener reads it, so a click before
     * the first bind does nothing.
     */
    private static final class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView vTitle;
        private View vRightEmpty;
        private TinyCardEntity mTinyCardEntity;
        private View mViewContent;
        private ImageView vImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews();
        }

        private void findViews() {
            mViewContent = itemView.findViewById(R.id.layout_content);
            vImg = (ImageView) itemView.findViewById(R.id.v_icon);
            vTitle = (TextView) itemView.findViewById(R.id.tv_title);
            vRightEmpty = itemView.findViewById(R.id.v_right_empty);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTinyCardEntity == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("author_detail_from_position", 3);
                    bundle.putString("author_detail_author_id", mTinyCardEntity.getAuthorId());
                    CUtils.getInstance().openLink(itemView.getContext(), mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), bundle, null, 0);
                }
            });
        }

        public void bindView(TinyCardEntity tinyCardEntity, boolean isFirst, boolean isLast) {
            Resources resources = itemView.getResources();
            // The first item starts at dp_13 and every other item at dp_8. Every item except the
            // last ends with dp_8; the last ends at 0 and shows vRightEmpty. With three items the
            // margins are dp_13/dp_8, dp_8/dp_8 and dp_8/0. A single item is both first and last:
            // dp_13/0 with the spacer shown.
            int startMargin = isFirst ? resources.getDimensionPixelOffset(R.dimen.dp_13) : resources.getDimensionPixelOffset(R.dimen.dp_8);
            int endMargin = isLast ? 0 : resources.getDimensionPixelOffset(R.dimen.dp_8);
            vRightEmpty.setVisibility(isLast ? View.VISIBLE : View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewContent.getLayoutParams();
            layoutParams.setMarginStart(startMargin);
            layoutParams.setMarginEnd(endMargin);

            mTinyCardEntity = tinyCardEntity;
            ImgUtils.load(vImg, tinyCardEntity.getImageUrl(), R.drawable.bg_user_head);
            vTitle.setText(tinyCardEntity.getTitle());
        }
    }

    /**
     * Keeps its own typed copy of the list alongside whatever the base setData stores.
     * onBindViewHolder and getItemCount read only this copy.
     */
    private class MyAdapter extends UIRecyclerAdapter {

        private List<TinyCardEntity> mTinyCardList = new ArrayList<>();
        private Context mContext;

        public MyAdapter(Context context) {
            super(context, new UICoreFactory());
            mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ui_item_side_slip_feed, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TinyCardEntity tinyCardEntity = mTinyCardList.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            boolean isFirst = (position == 0);
            boolean isLast = (position == mTinyCardList.size() - 1);
            myViewHolder.bindView(tinyCardEntity, isFirst, isLast);
        }

        @Override
        public int getItemCount() {
            return mTinyCardList.size();
        }

        @Override
        public boolean setData(List<? extends BaseEntity> feedRowEntities) {
            // The base setData runs first, then the local list is rebuilt. The cast cannot check
            // elements, so every element must be a TinyCardEntity; otherwise a ClassCastException
            // appears only when onBindViewHolder reads the item. The method always returns true
            // and redraws every item.
            super.setData(feedRowEntities);
            mTinyCardList.clear();
            if (feedRowEntities != null) {
                mTinyCardList.addAll((Collection<? extends TinyCardEntity>) feedRowEntities);
            }
            notifyDataSetChanged();
            return true;
        }
    }
}
