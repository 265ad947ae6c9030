/*
 * Shows the first card of a feed row as a single clickable image that opens the card's target
 * link. Each refresh sets the default margins, delegates to UICoreRecyclerBase.onUIRefresh, and
 * then binds the image and click listener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.EntityUtils;

public class UIBannerButtonSingle extends UICoreRecyclerBase {

    private ImageView mIvSingle;

    public UIBannerButtonSingle(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_banner_button_single, index);
    }

    @Override
    public void initFindViews() {
        mIvSingle = (ImageView) vView.findViewById(R.id.iv_single);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        // Runs for every key and object, before the superclass refresh.
        setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
        super.onUIRefresh(key, position, object);
        // Every key reaching this method must come with a FeedRowEntity, since the object is cast
        // without a check.
        FeedRowEntity entity = (FeedRowEntity) object;
        // With an empty list the margin still applies, and the image and click listener from
        // the previous bind are cleared.
        if (EntityUtils.isEmpty(entity.getList())) {
            mIvSingle.setImageDrawable(null);
            vView.setOnClickListener(null);
            return;
        }
        // Only the first card is used; its image URL is loaded into the single image view.
        final TinyCardEntity data = entity.getList().get(0);
        ImgUtils.load(mIvSingle, data.getImageUrl());
        vView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUtils.getInstance().openLink(mContext, data.getTarget(), data.getTargetAddition(), null, null, 0);
            }
        });
    }
}
