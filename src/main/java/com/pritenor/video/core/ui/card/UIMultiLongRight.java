/*
 * Displays a card of three UITinyTitleImage children inflated from ui_card_multi_long_right.
 * initFindViews finds and styles the children. onUIRefresh then splits a FeedRowEntity row across
 * them by index, so an item's position in the row decides which slot shows it.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIMultiLongRight extends UIRecyclerBase {
    private UITinyTitleImage vImg1;
    private UITinyTitleImage vImg2;
    private UITinyTitleImage vImg3;

    public UIMultiLongRight(Context context, ViewGroup parent, int styleId) {
        super(context, parent, R.layout.ui_card_multi_long_right, styleId);
    }

    @Override
    public void initFindViews() {
        vImg1 = (UITinyTitleImage) findViewById(R.id.v_img1);
        vImg2 = (UITinyTitleImage) findViewById(R.id.v_img2);
        vImg3 = (UITinyTitleImage) findViewById(R.id.v_img3);
        // Every child gets this card's style from getStyle(), so the style given at construction
        // reaches all three slots.
        vImg1.setStyle(getStyle());
        vImg2.setStyle(getStyle());
        vImg3.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int val, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && (obj instanceof FeedRowEntity)) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            // Positions past the row's size send null, so a row of two items gives vImg3 a null
            // value instead of throwing an index error.
            vImg1.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 0 ? feedRowEntity.get(0) : null);
            vImg2.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 1 ? feedRowEntity.get(1) : null);
            vImg3.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 2 ? feedRowEntity.get(2) : null);
        }
    }
}
