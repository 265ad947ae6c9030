/*
 * Rounded variant of the V1 card that inflates its own layout and loads the cover with Glide,
 * using the corner radius from the entity's style entity. loadCover rounds the image view when the
 * radius is positive, center-crops the image, and gives the top and bottom masks gradient
 * backgrounds whose outer corners use that same radius.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.ActivityUtils;

public class UITinyTitleImageRoundV1 extends UITinyTitleImageV1 {

    public UITinyTitleImageRoundV1(Context context) {
        super(context);
    }

    public UITinyTitleImageRoundV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyTitleImageRoundV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate() {
        inflateView(R.layout.ui_tiny_title_image_round_v1);
    }

    @Override
    protected void loadCover(String action, TinyCardEntity data) {
        if (data == null) {
            return;
        }

        // 如果传进来的Context又是Activity，且Activity已被销毁, 那么return。
        if (getContext() instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) getContext())) {
            return;
        }

        // Without a style entity the cover loads uncropped, and the image type and mask
        // backgrounds stay as they were.
        if (data.getStyleEntity() == null) {
            Glide.with(getContext()).load(data.getImageUrl()).into(vImg);
            return;
        }
        int round = data.getStyleEntity().getRounded();


        // A radius of 0 or less selects type 0; a positive radius such as 12 selects type 4 and
        // sets 12 as the corner radius.
        if (round <= 0) {
            vImg.setType(0);
        } else {
            vImg.setType(4);
            vImg.setRoundNotInvalidate(round);
        }

        RequestManager requestManager = Glide.with(getContext());
        RequestBuilder<Drawable> drawableRequestBuilder = requestManager.load(data.getImageUrl());
        drawableRequestBuilder = drawableRequestBuilder.centerCrop();
        drawableRequestBuilder.into(vImg);

        Resources resources = getContext().getResources();
        // The bottom mask fades from transparent to black_60_transparent downward with rounded
        // bottom corners. The top mask goes from black_60_transparent at the top to transparent
        // with rounded top corners.
        vMaskBottom.setBackground(getDrawable(resources.getColor(R.color.transparent), resources.getColor(R.color.black_60_transparent), round, GradientDrawable.Orientation.TOP_BOTTOM));
        vMaskTop.setBackground(getDrawable(resources.getColor(R.color.black_60_transparent), resources.getColor(R.color.transparent), round, GradientDrawable.Orientation.BOTTOM_TOP));
    }

    /**
     * The orientation argument only chooses which corners are rounded; the gradient always runs
     * TOP_BOTTOM with startColor at the top. Radii are x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so TOP_BOTTOM with round 12 gives {0,0,0,0,12,12,12,12}, a square
     * top and a rounded bottom.
     */
    private GradientDrawable getDrawable(int startColor, int endColor, int round, GradientDrawable.Orientation orientation) {
        GradientDrawable maskTop = new GradientDrawable();
        maskTop.setColors(new int[]{startColor, endColor});
        maskTop.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);


        if (orientation == GradientDrawable.Orientation.TOP_BOTTOM) {
            maskTop.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
        } else {
            maskTop.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        }

        return maskTop;
    }
}
