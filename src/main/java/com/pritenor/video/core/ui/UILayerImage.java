/*
 * A mask-layer image that stays hidden until its picture loads. setViews starts a Glide load; on
 * success the view becomes visible and reports a splash exposure if it is already attached.
 * onAttachedToWindow covers the other order, reporting when an already visible view is attached.
 * Detaching reports a disappearance with positionGone, which is 3 by default and 2 after the image
 * is tapped. Tapping the image also opens the entity's target and asks LayerUtils to show the next
 * layer.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.LayerEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.LayerUtils;

/**
 * desc: 遮罩层图片
 */
public class UILayerImage extends UIBase {
    private LinearLayout vLayout;
    private ImageView vIcon, vImg;
    private LayerEntity mEntity;
    private RelativeLayout vRootLayout;
    //消失时上报的位置，默认为3
    private int positionGone = 3;

    public UILayerImage(Context context) {
        super(context);
    }

    public UILayerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILayerImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sent on attach only if the image has already loaded and the view is shown.
        if (getVisibility() == VISIBLE) {
            FReport.reportSplashExposure(3);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always sends this report, even if the image never loaded and the view stayed
        // hidden.
        FReport.reportSplashDisappear(3, positionGone);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layer_image);
        vRootLayout = findViewById(R.id.layout_root);
        vLayout = findViewById(R.id.v_layout);
        vIcon = findViewById(R.id.v_icon);
        vImg = findViewById(R.id.v_img);
        // The view starts GONE so no empty frame shows before the image arrives; onResourceReady
        // makes it visible.
        setVisibility(GONE);
    }

    public void setViews(LayerEntity entity, View.OnClickListener listener) {
        if (EntityUtils.isNotNull(entity)) {
            mEntity = entity;
            ImgUtils.load(vImg, entity.getImageUrl(), new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false keeps Glide's default failure handling; the view simply
                    // stays GONE.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The change runs through the view's message queue. The window-token check
                    // skips the report when the view is not yet attached, leaving that case to
                    // onAttachedToWindow.
                    post(() -> {
                        setVisibility(VISIBLE);
                        if (getWindowToken() != null) {
                            FReport.reportSplashExposure(3);
                        }
                    });
                    // Returning false lets Glide still put the drawable into vImg.
                    return false;
                }
            });
            vIcon.setOnClickListener(listener);
            vImg.setOnClickListener(eClick);
        }
    }

    /**
     * Returns the root layout so callers can animate the whole layer as one view.
     */
    public View getAnimView() {
        return vRootLayout;
    }

    public void setPositionGone(int position) {
        positionGone = position;
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(getContext(), mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
            LayerUtils.getInstance().showNext();
            // This is recorded before the view is detached, so the disappearance report carries 2
            // instead of the default 3.
            setPositionGone(2);
        }
    };
}
