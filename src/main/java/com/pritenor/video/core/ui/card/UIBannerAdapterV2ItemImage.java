/*
 * Draws one banner tile with the card image, an optional top-right corner image and an optional
 * bottom-left hint, and opens the card's target link when clicked. setData keeps the card in
 * mTinyCardEntity, so the click listener set in initViewsEvent reads whichever card was bound
 * last. A click before any bind does nothing.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIBannerAdapterV2ItemImage extends UIBase {

    protected ImageView mIvRightTop;

    private UIImageView mUiImageView;
    private TextView mTvLeftBottom;
    private TinyCardEntity mTinyCardEntity;

    public UIBannerAdapterV2ItemImage(Context context) {
        super(context);
    }

    public UIBannerAdapterV2ItemImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIBannerAdapterV2ItemImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.layout_auto_scroll_banner_item_v2_image);
        mUiImageView = (UIImageView) findViewById(R.id.v_img);
        mIvRightTop = (ImageView) findViewById(R.id.iv_right_top);
        mTvLeftBottom = (TextView) findViewById(R.id.tv_left_bottom);
    }

    @Override
    public void initViewsEvent() {
        setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }
            CUtils.getInstance().openLink(getContext(), mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), null, null, 0);
        });
    }

    public void setData(TinyCardEntity data) {
        // A null card is ignored, leaving the previous card in place for both display and clicks.
        if (data == null) {
            return;
        }
        mTinyCardEntity = data;
        // An empty image URL skips loading, so the image loaded earlier stays visible.
        if (!TxtUtils.isEmpty(mTinyCardEntity.getImageUrl())) {
            ImgUtils.load(mUiImageView, mTinyCardEntity.getImageUrl(), mTinyCardEntity.isGif());
        }
        // The corner view is shown only for a non-empty URL; otherwise it is hidden and passed to
        // AppUtils.onDestoryViewWithImage.
        if (!TxtUtils.isEmpty(mTinyCardEntity.getCornerTop())) {
            mIvRightTop.setVisibility(View.VISIBLE);
            ImgUtils.load(mIvRightTop, mTinyCardEntity.getCornerTop());
        } else {
            mIvRightTop.setVisibility(View.GONE);
            AppUtils.onDestoryViewWithImage(mIvRightTop);
        }
        // The hint is shown only when non-empty and hidden otherwise.
        if (!TxtUtils.isEmpty(mTinyCardEntity.getHintBottom())) {
            mTvLeftBottom.setVisibility(View.VISIBLE);
            mTvLeftBottom.setText(mTinyCardEntity.getHintBottom());
        } else {
            mTvLeftBottom.setVisibility(View.GONE);
        }
    }
}
