/*
 * Fills a card of three UITinyTitleImage tiles from a feed row, giving each tile the row item at
 * its own index.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIMultiLongLeft extends UIRecyclerBase {

    private UITinyTitleImage vImg1;
    private UITinyTitleImage vImg2;
    private UITinyTitleImage vImg3;

    public UIMultiLongLeft(Context context, ViewGroup root, int duration) {
        super(context, root, R.layout.ui_card_multi_long_left, duration);
    }

    @Override
    public void initFindViews() {
        vImg1 = (UITinyTitleImage) findViewById(R.id.v_img1);
        vImg2 = (UITinyTitleImage) findViewById(R.id.v_img2);
        vImg3 = (UITinyTitleImage) findViewById(R.id.v_img3);

        // Each tile takes the card's style once its view is found.
        vImg1.setStyle(getStyle());
        vImg2.setStyle(getStyle());
        vImg3.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int value, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && obj instanceof FeedRowEntity) {
            FeedRowEntity entities = (FeedRowEntity) obj;

            // A row shorter than three items passes null to the remaining tiles, so a two-item row
            // gives the third tile null. Items past the third are not shown.
            vImg1.onUIRefresh("ACTION_SET_VALUE", 0, entities.size() > 0 ? entities.get(0) : null);
            vImg2.onUIRefresh("ACTION_SET_VALUE", 0, entities.size() > 1 ? entities.get(1) : null);
            vImg3.onUIRefresh("ACTION_SET_VALUE", 0, entities.size() > 2 ? entities.get(2) : null);
        }
    }
}
