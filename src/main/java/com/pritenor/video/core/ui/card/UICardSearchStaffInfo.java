/*
 * Shows a person card from the first TinyCardEntity of a row: an image, a title span and a
 * description span. Tapping the card opens the entity's target. The bound entity is kept in
 * mTinyCardEntity for the click listener, which does nothing until a bind with a non-empty list
 * has happened.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UICardSearchStaffInfo extends UIRecyclerBase {

    private UIImageView mUiImageViewStaff;
    private TextView mTvStaffName;
    private TextView mTvStaffDes;

    private TinyCardEntity mTinyCardEntity;

    public UICardSearchStaffInfo(Context context, ViewGroup parent, int typeView) {
        super(context, parent, R.layout.ui_card_search_staff_info, typeView);
    }

    @Override
    public void initFindViews() {
        mUiImageViewStaff = (UIImageView) findViewById(R.id.ui_img_icon);
        mTvStaffName = (TextView) findViewById(R.id.tv_title);
        mTvStaffDes = (TextView) findViewById(R.id.tv_subtitle);
    }

    @Override
    public void initViewsEvent() {
        // The listener is registered once and reads the field on each tap, so it follows later
        // binds.
        itemView.setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }
            CUtils.getInstance().openLink(mContext, mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), null, null, 0);
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;

            // An empty list returns without resetting anything, so the previous image, texts and
            // click target stay in place.
            if (entity == null || EntityUtils.isEmpty(entity.getList())) {
                return;
            }

            // Only item 0 is shown; the span texts are built by the entity from mContext.
            mTinyCardEntity = entity.getList().get(0);
            ImgUtils.load(mUiImageViewStaff, mTinyCardEntity.getImageUrl());
            mTvStaffName.setText(mTinyCardEntity.getTitleSpanText(mContext));
            mTvStaffDes.setText(mTinyCardEntity.getDescSpanText(mContext));
        }
    }
}
