/*
 * Card with an optional title and a list of tappable tags, each opening its item's link with a
 * report extra. Binding fills the title and adapter from the row. When the row asks for it, the
 * item view's height is animated from 0 to the measured height of title plus list, and that
 * request is consumed after one run. Otherwise the item height goes back to wrap-content.
 */
package com.pritenor.video.core.ui.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UITagListView;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ViewUtils;

import java.util.List;

/**
 * 多个字符串的样式
 */
public class UICardStringListTarget extends UIRecyclerBase {

    private boolean isSearchRelatedRecommend = false;

    private TextView mTvTitle;
    private UITagListView mUiTagListView;
    private MyTagAdapter mTagAdapter;

    public UICardStringListTarget(Context context, ViewGroup parent, int carouselFragmentPosition) {
        super(context, parent, R.layout.ui_card_string_list_target, carouselFragmentPosition);
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mUiTagListView = (UITagListView) findViewById(R.id.ui_tag_list);
        mTagAdapter = new MyTagAdapter();
        mUiTagListView.setAdapter(mTagAdapter);
    }

    @Override
    public void initViewsEvent() {
        mUiTagListView.setOnItemClickListener((view, position, adapter) -> {
            // getItem returns null for a missing list or an out-of-range position, so such clicks
            // do nothing.
            if (!(mTagAdapter.getItem(position) instanceof TinyCardEntity)) {
                return;
            }

            TinyCardEntity cardEntity = (TinyCardEntity) mTagAdapter.getItem(position);

            Bundle bundle = new Bundle();

            // 上报数据-没有卡片头
            bundle.putString("tmp_extras", (isSearchRelatedRecommend ? 6 : 7) + "," + (position + 1));

            // 跳转
            CUtils.getInstance().openLink(mContext, cardEntity.getTarget(), cardEntity.getTargetAddition(), bundle, null, 0);
        });
    }

    @Override
    public void onUIRefresh(String type, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(type) && obj instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;

            // An empty list returns early, so the card keeps its previous title, tags and height.
            if (feedRowEntity == null || EntityUtils.isEmpty(feedRowEntity.getList())) {
                return;
            }

            isSearchRelatedRecommend = feedRowEntity.isSearchRelatedRecommend();

            // 标题文案
            if (TextUtils.isEmpty(feedRowEntity.getBaseLabel())) {
                mTvTitle.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(feedRowEntity.getBaseLabel());
            }

            mTagAdapter.setData(feedRowEntity.getList());

            if (feedRowEntity.isShowExpandAnimation()) { // 需要进行展开动画
                ViewGroup.MarginLayoutParams tvTitleLp = (ViewGroup.MarginLayoutParams) mTvTitle.getLayoutParams();
                ViewGroup.MarginLayoutParams uiTagListLp = (ViewGroup.MarginLayoutParams) mUiTagListView.getLayoutParams();

                // The list is measured at the exact width it will have: screen width minus its
                // start and end margins.
                int uiTagListWidthPixels = DeviceUtils.getInstance().getScreenWidthPixels() - uiTagListLp.getMarginStart() - uiTagListLp.getMarginEnd();

                // Target height is the list height plus the title height plus the top and bottom
                // margins of both. Example: 200 + 40 + 4 × 10 = 280 px.
                ValueAnimator expandAnimator = ValueAnimator.ofInt(0, ViewUtils.getMeasureHeightWithExactlyWidth(mUiTagListView, uiTagListWidthPixels) + ViewUtils
                        .getMeasureHeight(mTvTitle) + tvTitleLp.topMargin + tvTitleLp.bottomMargin + uiTagListLp.topMargin + uiTagListLp.bottomMargin);

                expandAnimator.addUpdateListener(animation -> {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // Each animation frame writes the current value into the whole item view's
                    // height.
                    layoutParams.height = (int) animation.getAnimatedValue();
                    itemView.setLayoutParams(layoutParams);
                });

                expandAnimator.start();
                // The flag is cleared so rebinding the same row does not replay the animation.
                feedRowEntity.setShowExpandAnimation(false);
            } else { // 不需要再进行展开动画了
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Wrap-content undoes any fixed height left by an earlier animation on this
                // recycled view.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    public class MyTagAdapter extends BaseAdapter {
        private List<TinyCardEntity> mListData;

        public void setData(List<TinyCardEntity> listData) {
            // Only the reference is kept, so later changes to that list show up on the next
            // adapter refresh.
            mListData = listData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData != null && position < mListData.size() ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions outside the list return a null view.
            if (mListData == null || mListData.size() < 1 || position >= mListData.size()) {
                return null;
            }

            TinyCardEntity cardEntity = mListData.get(position);

            ViewHolder holder;
            // A view holder is created once per inflated row and reused through the view tag on
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_card_string_list_target_item, parent, false);
                holder = new ViewHolder();
                holder.mTvTag = (TextView) convertView.findViewById(R.id.tv_tag);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.refreshView(cardEntity);
            return convertView;
        }

        private class ViewHolder {
            public TextView mTvTag;

            public void refreshView(TinyCardEntity cardEntity) {
                mTvTag.setText(cardEntity.getTitle());
            }
        }
    }

}
