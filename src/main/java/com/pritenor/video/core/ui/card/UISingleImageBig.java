/*
 * Renders a feed row as one large cover card. On a set-value refresh it sets the default margin,
 * passes the row to the base class, restyles the cover from the row's style entity, and then hands
 * the row's first item to the nested tiny-title image view. Styling picks either a rounded, inset
 * cover or a square, full-width one. It also rebuilds the top and bottom gradient masks so their
 * outer corners follow the same radius. initFindViews must run before any refresh, because
 * setStyle dereferences the views it stores.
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

public class UISingleImageBig extends UICoreRecyclerBase{
    private UITinyTitleImageV1 vTinyImg;

    private View mMaskTopView;
    private View mMaskBottomView;
    public UISingleImageBig(Context c, ViewGroup parent, int uiId) {
        super(c, parent, R.layout.ui_card_single_image_big,uiId);
    }

    @Override
    public void initFindViews() {
        vTinyImg = (UITinyTitleImageV1) findViewById(R.id.v_tiny_img);
        vTinyImg.setStyle(getStyle());
        mMaskTopView = findViewById(R.id.v_mask_top);
        mMaskBottomView = findViewById(R.id.v_mask_bottom);
    }

    @Override
    public void onUIRefresh(String action, int flag, Object value) {
        if ("ACTION_SET_VALUE".equals(action) && value instanceof FeedRowEntity) {
            FeedRowEntity v = (FeedRowEntity) value;
            setDefaultMargin(0,(int)mContext.getResources().getDimension(R.dimen.dp_16));
            super.onUIRefresh(action,flag,value);
            setStyle(v.getStyleEntity());
            // An empty row passes null instead of indexing item 0.
            vTinyImg.onUIRefresh("ACTION_SET_VALUE",0,v.size()>0?v.get(0):null);

        }
    }

    private void setStyle(BaseStyleEntity styleEntity){

        // A null style counts as radius 0 and takes the square branch.
        int mRounded = styleEntity==null?0:styleEntity.getRounded();
        int mHeight;
        int mMarginLeft = 0;
        UIImageView mImageView = vTinyImg.getCoverView();
        // Rounded covers get dp_189 height, dp_12 start and end margins, and image type 4 with the
        // radius. Square covers get dp_202_67 height, no side margins and type 0.
        if(mRounded > 0) {
            mHeight = (int) mContext.getResources().getDimension(R.dimen.dp_189);
            mMarginLeft = (int) mContext.getResources().getDimension(R.dimen.dp_12);
            mImageView.setType(4);
            mImageView.setRoundNotInvalidate(mRounded);

        } else {
            mHeight = (int) mContext.getResources().getDimension(R.dimen.dp_202_67);
            mImageView.setType(0);
        }

        //修改上下遮罩
        mMaskTopView.setBackground(getDrawable(
            mContext.getResources().getColor(R.color.black),
            mContext.getResources().getColor(R.color.transparent),
            mRounded,
            GradientDrawable.Orientation.BOTTOM_TOP));
        // The top mask fades from black at its top edge to transparent. The bottom mask fades from
        // transparent to black at its bottom edge. Each mask is rounded only on its outer corners.
        mMaskBottomView.setBackground(getDrawable(
            mContext.getResources().getColor(R.color.transparent),
            mContext.getResources().getColor(R.color.black),
            mRounded,
            GradientDrawable.Orientation.TOP_BOTTOM));
        //修改图片样式
        RelativeLayout.LayoutParams mImageViewParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        // Margins are written on every bind, so a square style resets any inset left by an earlier
        // rounded bind of the same view.
        mImageViewParams.setMarginStart(mMarginLeft);
        mImageViewParams.setMarginEnd(mMarginLeft);
        mImageViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mImageViewParams.height = mHeight;

        mImageView.setLayoutParams(mImageViewParams);

    }

    /**
     * Builds a two-color vertical gradient with the first color at the top. The orientation
     * argument only chooses which corners get the radius.
     */
    private GradientDrawable getDrawable(
        int edgeColor,
        int centorColor,
        int rounded,
        GradientDrawable.Orientation oritation){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{edgeColor, centorColor});
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        if(oritation == GradientDrawable.Orientation.TOP_BOTTOM){
            // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left. With
            // rounded 8, TOP_BOTTOM gives {0,0,0,0,8,8,8,8}, so only the bottom corners are
            // rounded.
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, rounded, rounded, rounded, rounded});
        }else {
            drawable.setCornerRadii(new float[]{rounded, rounded, rounded, rounded, 0, 0, 0, 0});
        }

        return drawable;
    }
}
