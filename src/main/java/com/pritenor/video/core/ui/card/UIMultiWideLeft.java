/*
 * Displays a card of three UITinyTitleImage children, found by the ids v_img_left, v_img_right_top
 * and v_img_right_bottom in ui_card_multi_wide_left. On refresh, row item 0 goes to the left
 * child, item 1 to the top right child and item 2 to the bottom right child.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIMultiWideLeft extends UIRecyclerBase {
    private UITinyTitleImage vImg1;
    private UITinyTitleImage vImg2;
    private UITinyTitleImage vImg3;
    public UIMultiWideLeft(Context context, ViewGroup parent, int styleId) {
        super(context, parent, R.layout.ui_card_multi_wide_left, styleId);
    }

    @Override
    public void initFindViews() {
        vImg1 = (UITinyTitleImage) findViewById(R.id.v_img_left);
        vImg2 = (UITinyTitleImage) findViewById(R.id.v_img_right_top);
        vImg3 = (UITinyTitleImage) findViewById(R.id.v_img_right_bottom);
        // All three children take this card's style, so they render the same way as the card.
        vImg1.setStyle(getStyle());
        vImg2.setStyle(getStyle());
        vImg3.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int val, Object obj) {
        // Any other key, or a value that is not a FeedRowEntity, leaves the children showing their
        // earlier data.
        if (key.equals("ACTION_SET_VALUE") && (obj instanceof FeedRowEntity)) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            // Missing positions become null, so with a one-item row only vImg1 gets data and the
            // other two receive null.
            vImg1.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 0 ? feedRowEntity.get(0) : null);
            vImg2.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 1 ? feedRowEntity.get(1) : null);
            vImg3.onUIRefresh("ACTION_SET_VALUE", 0, feedRowEntity.size() > 2 ? feedRowEntity.get(2) : null);
        }
    }
}
