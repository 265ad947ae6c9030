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
 * 不等宽卡片
 */
public class UIUnevenLongLeft extends UIRecyclerBase {
    private UITinyTitleImage vImglongleft;
    private UITinyTitleImage vImgright;

    public UIUnevenLongLeft(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_uneven_long_left, style);
    }

    @Override
    public void initFindViews() {
        vImglongleft = (UITinyTitleImage) findViewById(R.id.v_imglongleft);
        vImgright = (UITinyTitleImage) findViewById(R.id.v_imgright);
        vImglongleft.setStyle(getStyle());
        vImgright.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int type, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity data = (FeedRowEntity) object;
            // A row with fewer cards sends null to the view that has no card.
            vImglongleft.onUIRefresh("ACTION_SET_VALUE", 0, data.size() > 0 ? data.get(0) : null);
            vImgright.onUIRefresh("ACTION_SET_VALUE", 0, data.size() > 1 ? data.get(1) : null);
        }
    }
}
