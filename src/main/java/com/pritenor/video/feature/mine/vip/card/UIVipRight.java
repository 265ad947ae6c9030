/*
 * Shows one banner image taken from the first entry of a FeedRowEntity. Tapping the banner opens
 * that entry's target link and reports a click event.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIVipRight extends UIRecyclerBase implements View.OnClickListener {
    private ImageView mVipRightImg;

    private FeedRowEntity mData;

    public UIVipRight(Context context, ViewGroup parent, int id) {
        super(context, parent, R.layout.ui_vip_right, id);
    }

    @Override
    public void initFindViews() {
        mVipRightImg = (ImageView) findViewById(R.id.vip_right_img);
        mVipRightImg.setOnClickListener(this);
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void onUIRefresh(String key, int id, Object value) {
        // Only the set-value action carrying a FeedRowEntity is handled. The entity is kept so
        // onClick can read the target later, and the image is loaded only when the list has at
        // least one entry.
        if ("ACTION_SET_VALUE".equals(key) && value instanceof FeedRowEntity) {
            mData = (FeedRowEntity)value;
            if (mData.getList() != null && mData.getList().size() > 0) {
                String imgUrl = mData.getList().get(0).getImageUrl();
                Glide.with(mContext)
                        .load(imgUrl)
                        .into(mVipRightImg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mVipRightImg) {
            // The link opens only when an entry exists, but the click is reported in every case.
            if (mData.getList() != null && mData.getList().size() > 0) {
                String url = mData.getList().get(0).getTarget();
                VUtils.getInstance().openLink(mContext, url, null, null, null, 0);
            }
            CReport.reportPremiumClickEvent("premium_user_right_click");
        }
    }
}
