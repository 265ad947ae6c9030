/*
 * Shows one image card from a feed row through a UITinyTitleImageV1 child, with gradient masks
 * above and below it. On refresh it sets the margins, applies the row style, and passes the first
 * item (or null for an empty row) to the child. The style's rounded value chooses the cover
 * height, the image type and the side margins, and rounds the masks' outer corners.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIImageView;

public class UISingleImage extends UICoreRecyclerBase {

    private UITinyTitleImageV1 vTinyImg;
    private View mMaskTopView;
    private View mMaskBottomView;

    public UISingleImage(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_card_single_image, position);
    }

    @Override
    public void initFindViews() {
        vTinyImg = (UITinyTitleImageV1) findViewById(R.id.v_tiny_img);
        vTinyImg.setStyle(getStyle());
        mMaskTopView = findViewById(R.id.v_mask_top);
        mMaskBottomView = findViewById(R.id.v_mask_bottom);
    }

    @Override
    public void onUIRefresh(String msg, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(msg) && obj instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) obj;
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_16));
            super.onUIRefresh(msg, position, obj);
            setStyle(entity.getStyleEntity());
            vTinyImg.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 0 ? entity.get(0) : null);
        }
    }

    private void setStyle(BaseStyleEntity style) {
        // A null style counts as 0. If round is above 0: height dp_112, start and end margins
        // dp_12, type 4 and corner radius round. Otherwise: height dp_120, no margins and type 0.
        int round = style == null ? 0 : style.getRounded();
        int imgH;
        int playIconMarginBottom;
        UIImageView imageView = vTinyImg.getCoverView();

        if (round > 0) {
            imgH = (int) mContext.getResources().getDimension(R.dimen.dp_112);
            playIconMarginBottom = (int) mContext.getResources().getDimension(R.dimen.dp_12);
            imageView.setType(4);
            imageView.setRoundNotInvalidate(round);
        } else {
            imgH = (int) mContext.getResources().getDimension(R.dimen.dp_120);
            playIconMarginBottom = 0;
            imageView.setType(0);
        }
        // The top mask fades from black at its top to transparent and gets rounded top corners.
        // The bottom mask fades from transparent to black and gets rounded bottom corners. When
        // round is 0, every corner is square.
        mMaskTopView.setBackground(getDrawable(mContext.getResources().getColor(R.color.black), mContext.getResources().getColor(R.color.transparent), round, GradientDrawable.Orientation.BOTTOM_TOP));
        mMaskBottomView.setBackground(getDrawable(mContext.getResources().getColor(R.color.transparent), mContext.getResources().getColor(R.color.black), round, GradientDrawable.Orientation.TOP_BOTTOM));
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        param.setMarginStart(playIconMarginBottom);
        param.setMarginEnd(playIconMarginBottom);
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.height = imgH;
        imageView.setLayoutParams(param);

    }

    /**
     * Colors always run from start at the top to end at the bottom; type only selects which
     * corners are rounded. The radii array holds x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. TOP_BOTTOM rounds the last two (the bottom corners), and any
     * other type rounds the first two (the top corners).
     */
    private GradientDrawable getDrawable(int start, int end, int radius, GradientDrawable.Orientation type) {
        GradientDrawable dw = new GradientDrawable();
        dw.setColors(new int[]{start, end});
        dw.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        if (type == GradientDrawable.Orientation.TOP_BOTTOM) {
            dw.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else {
            dw.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        }
        return dw;

    }
}
