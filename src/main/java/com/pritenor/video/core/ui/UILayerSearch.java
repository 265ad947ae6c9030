/*
 * A search-entry overlay. Once it is given a non-null LayerEntity, tapping the whole view opens
 * the entity's target through CUtils; with a null entity no click listener is set.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.LayerEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * desc: 浮层搜索入口
 */
public class UILayerSearch extends UIBase {
    private LayerEntity mEntity;

    public UILayerSearch(Context context) {
        super(context);
    }

    public UILayerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILayerSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layer_search);
    }

    public void setViews(LayerEntity entity) {
        if (EntityUtils.isNotNull(entity)) {
            mEntity = entity;
            setOnClickListener(eClick);
        }
    }

    /**
     * Uses the entity stored by the latest setViews call; the listener is attached only after
     * mEntity has been assigned.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(getContext(), mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
        }
    };
}
