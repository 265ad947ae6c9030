/*
 * Displays a card of three UITinyTitleImage children, found by the ids v_img_left_top,
 * v_img_left_bottom and v_img_right in ui_card_multi_wide_right. On refresh, row item 0 goes to
 * the top left child, item 1 to the bottom left child and item 2 to the right child.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIMultiWideRight extends UIRecyclerBase {
    private UITinyTitleImage vImg1;
    private UITinyTitleImage vImg2;
    private UITinyTitleImage vImg3;
    public UIMultiWideRight(Context context, ViewGroup parent, int styleId) {
        super(context, parent, R.layout.ui_card_multi_wide_right, styleId);
    }

    @Override
    public void initFindViews() {
        vImg1 = (UITinyTitleImage) findViewById(R.id.v_img_left_top);
        vImg2 = (UITinyTitleImage) findViewById(R.id.v_img_left_bottom);
        vImg3 = (UITinyTitleImage) findViewById(R.id.v_img_right);
        // The children share this card's style, so one style id configures the whole card.
        vImg1.setStyle(getStyle());
        vImg2.setStyle(getStyle());
        vImg3.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int val, Object obj) {
        if (key.equals("ACTION_SET_VALUE") && (obj instanceof FeedRowEntity)) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            // Each slot checks the row size on its own, so an empty row sends null to all three
            // children and throws nothing.
            vImg1.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 0 ? feedRowEntity.get(0) : null);
            vImg2.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 1 ? feedRowEntity.get(1) : null);
            vImg3.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 2 ? feedRowEntity.get(2) : null);

        }
    }
}
