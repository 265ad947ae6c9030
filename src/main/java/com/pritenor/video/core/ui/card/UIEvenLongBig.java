/*
 * Shows a two-cell card, with item 0 in the left UITinyTitleImage and item 1 in the right one.
 * initFindViews binds both cells and gives them the card's style, and onUIRefresh passes null to a
 * cell whose item is missing.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIEvenLongBig extends UIRecyclerBase {
    private UITinyTitleImage vImgLeft;
    private UITinyTitleImage vImgRight;
    public UIEvenLongBig(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_even_long_big, layoutId);
    }
    @Override
    public void initFindViews() {
        vImgLeft = (UITinyTitleImage) findViewById(R.id.v_img_left);
        vImgRight = (UITinyTitleImage) findViewById(R.id.v_img_right);
        vImgLeft.setStyle(getStyle());
        vImgRight.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        // Both cells get position 0, whatever the row's position is.
        if (key.equals("ACTION_SET_VALUE") && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;
            vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 0 ? entity.get(0) : null);
            vImgRight.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 1 ? entity.get(1) : null);
        }
    }
}
