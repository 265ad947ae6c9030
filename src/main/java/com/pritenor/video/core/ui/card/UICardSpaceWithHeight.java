/*
 * Shows a blank block whose content height is set by the bound row: a value-set refresh carrying a
 * FeedRowEntity copies the entity's height into the content view's layout params and reapplies
 * them.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 按照指定高度显示的Space
 */
public class UICardSpaceWithHeight extends UIRecyclerBase {

    private View vContent;

    public UICardSpaceWithHeight(Context context, ViewGroup parent, int carouselFragmentPosition) {
        super(context, parent, R.layout.ui_card_space_with_height, carouselFragmentPosition);
    }

    @Override
    public void initFindViews() {
        vContent = vView.findViewById(R.id.view_content);
    }

    @Override
    public void onUIRefresh(String type, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(type) && obj instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            ViewGroup.LayoutParams layoutParams = vContent.getLayoutParams();
            // The height is used as-is as a layout height. Refreshes of any other type leave the
            // last applied height in place.
            layoutParams.height = feedRowEntity.getHeight();
            vContent.setLayoutParams(layoutParams);
        }
    }
}
