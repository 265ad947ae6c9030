/*
 * Shows the first two cards of a feed row in two UITinyTitleImage views from this card's layout,
 * both given the row's style when the views are looked up. onUIRefresh passes card 0 to the first
 * view and card 1 to the second; cards beyond the second are ignored.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 不等宽长宽屏
 */
public class UIUnevenLongRight extends UIRecyclerBase {
    private UITinyTitleImage vImgLeft;
    private UITinyTitleImage vImgLongright;

    public UIUnevenLongRight(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_uneven_long_right, style);
    }

    @Override
    public void initFindViews() {
        vImgLeft = (UITinyTitleImage) findViewById(R.id.v_imgleft);
        vImgLongright = (UITinyTitleImage) findViewById(R.id.v_imglongright);
        vImgLeft.setStyle(getStyle());
        vImgLongright.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int type, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity data = (FeedRowEntity) object;
            // A row with fewer cards sends null to the view that has no card.
            vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, data.size() > 0 ? data.get(0) : null);
            vImgLongright.onUIRefresh("ACTION_SET_VALUE", 0, data.size() > 1 ? data.get(1) : null);
        }
    }
}
