/*
 * Shows a two-cell square card, with the first two items of a FeedRowEntity in the left and right
 * UITinyTitleImage. initFindViews binds and styles the cells, and onUIRefresh passes null where
 * the row has no item.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIEvenSquare extends UIRecyclerBase {
    private UITinyTitleImage vImgLeft;
    private UITinyTitleImage vImgRight;
    public UIEvenSquare(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_even_square, layoutId);
    }
    @Override
    public void initFindViews() {
        vImgLeft = (UITinyTitleImage) findViewById(R.id.v_img1);
        vImgRight = (UITinyTitleImage) findViewById(R.id.v_img2);
        vImgLeft.setStyle(getStyle());
        vImgRight.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(key) && data instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) data;

            // A row with one item fills the left cell and passes null to the right one, and an
            // empty row passes null to both.
            vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 0 ? rowEntity.get(0) : null);
            vImgRight.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 1 ? rowEntity.get(1) : null);
        }
    }
}
