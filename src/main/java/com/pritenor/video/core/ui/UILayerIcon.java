/*
 * A floating overlay icon driven by a LayerEntity. The image is loaded from the entity's URL,
 * tapping the image opens the entity's target through CUtils, and the separate icon view gets the
 * caller's listener. A null entity is ignored, so any earlier image and listeners stay in place.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.LayerEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * desc: 浮层图标
 */
public class UILayerIcon extends UIBase {
    private ImageView vIcon, vImg;
    private LayerEntity mEntity;

    public UILayerIcon(Context context) {
        super(context);
    }

    public UILayerIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILayerIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layer_icon);
        vIcon = findViewById(R.id.v_icon);
        vImg = findViewById(R.id.v_img);
    }

    public void setViews(LayerEntity entity, View.OnClickListener listener) {
        if (EntityUtils.isNotNull(entity)) {
            mEntity = entity;
            ImgUtils.load(vImg, entity.getImageUrl());
            vIcon.setOnClickListener(listener);
            vImg.setOnClickListener(eClick);
        }
    }

    /**
     * mEntity is read at click time, so the link comes from the latest setViews call. This
     * listener is attached only after mEntity has been set.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(getContext(), mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
        }
    };
}
