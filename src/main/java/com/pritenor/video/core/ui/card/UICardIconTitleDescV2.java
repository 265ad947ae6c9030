/*
 * Shows the first card of a feed row as an icon, a title, a subtitle and a right-side button text,
 * and opens that card's link when any part of the item is tapped. onUIRefresh stores the shown
 * card in mTinyCardEntity, which the click listener set in initViewsEvent reads at tap time. A row
 * with no cards hides the whole item. The item at adapter position 0 gets an extra top margin.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UICardIconTitleDescV2 extends UIRecyclerBase {
    protected UIImageView mIvIcon;
    protected TextView mTvTitle;
    protected TextView mTvSubTitle;
    protected TextView mTvRightButton;
    /**
     * Cleared at the start of each ACTION_SET_VALUE refresh, so a tap on an item bound to an empty
     * row does nothing.
     */
    private TinyCardEntity mTinyCardEntity;

    public UICardIconTitleDescV2(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_icon_title_desc_v2, index);
    }

    @Override
    public void initFindViews() {
        mIvIcon = findViewById(R.id.ui_img_icon);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle = findViewById(R.id.tv_subtitle);
        mTvRightButton = findViewById(R.id.tv_right_button);
    }

    @Override
    public void initViewsEvent() {
        // Registered once and reads the field on every tap, so rebinding needs no new listener.
        itemView.setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }
            CUtils.getInstance().openLink(mContext
                    , mTinyCardEntity.getTarget()
                    , mTinyCardEntity.getTargetAddition()
                    , null, null, 0);
        });
    }

    @Override
    public void onUIRefresh(String what, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(what)) {
            if (object instanceof FeedRowEntity) {
                FeedRowEntity feedRowEntity = (FeedRowEntity) object;
                mTinyCardEntity = null;
                if (EntityUtils.isNotNull(feedRowEntity) && EntityUtils.isNotEmpty(feedRowEntity.getList(), 0)) {
                    itemView.setVisibility(View.VISIBLE);
                    // The margin changes only when the item's layout params are margin params.
                    // Example: a view bound at position 0 gets dp_20, and if it is later recycled
                    // to position 5 the margin goes back to 0 instead of staying.
                    if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                        if (getAdapterPosition() == 0) {
                            layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
                        } else {
                            layoutParams.topMargin = 0;
                        }
                    }
                    mTinyCardEntity = feedRowEntity.get(0);

                    // The loader gets the card's image URL, bg_livetv_icon as its drawable
                    // argument and the card's gif flag.
                    ImgUtils.load(mIvIcon
                            , mTinyCardEntity.getImageUrl()
                            , R.drawable.bg_livetv_icon
                            , mTinyCardEntity.isGif());

                    // Title and subtitle use the card's span-text getters, which take the context,
                    // in place of the plain strings.
                    mTvTitle.setText(mTinyCardEntity.getTitleSpanText(mContext));
                    mTvSubTitle.setText(mTinyCardEntity.getSubTitleSpanText(mContext));
                    mTvRightButton.setText(mTinyCardEntity.getDesc());
                } else {
                    // Hiding the whole item drops empty rows from view without removing them from
                    // the adapter.
                    itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // Colours come from the entry for getColorKey. No entry means no change, and each null
        // colour or missing view is skipped. The desc colour is applied to the right button text.
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null) {
            return;
        }
        if (colorEntity.titleColor != null && mTvTitle != null) {
            mTvTitle.setTextColor(colorEntity.titleColor);
        }
        if (colorEntity.subTitleColor != null && mTvSubTitle != null) {
            mTvSubTitle.setTextColor(colorEntity.subTitleColor);
        }
        if (colorEntity.descColor != null && mTvRightButton != null) {
            mTvRightButton.setTextColor(colorEntity.descColor);
        }
    }
}
