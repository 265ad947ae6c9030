/*
 * Fills a row card of up to six UITinyTitleCenterImage cells, in order, from the items of a
 * FeedRowEntity. initFindViews binds the six cells and gives each the card's style. onUIRefresh
 * sets the margin, runs the base refresh, applies title visibility from an EvenCircleStyle, and
 * then hands item i to cell i.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.EvenCircleStyle;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class UIEvenCircle extends UICoreRecyclerBase {
    private UITinyTitleCenterImage vImg1;
    private UITinyTitleCenterImage vImg2;
    private UITinyTitleCenterImage vImg3;
    private UITinyTitleCenterImage vImg4;
    private UITinyTitleCenterImage vImg5;
    private UITinyTitleCenterImage vImg6;

    public UIEvenCircle(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_even_circle, layoutId);
    }

    @Override
    public void initFindViews() {
        vImg1 = (UITinyTitleCenterImage) findViewById(R.id.img1);
        vImg2 = (UITinyTitleCenterImage) findViewById(R.id.img2);
        vImg3 = (UITinyTitleCenterImage) findViewById(R.id.img3);
        vImg4 = (UITinyTitleCenterImage) findViewById(R.id.img4);
        vImg5 = (UITinyTitleCenterImage) findViewById(R.id.img5);
        vImg6 = (UITinyTitleCenterImage)findViewById(R.id.img6);

        vImg1.setStyle(getStyle());
        vImg2.setStyle(getStyle());
        vImg3.setStyle(getStyle());
        vImg4.setStyle(getStyle());
        vImg5.setStyle(getStyle());
        vImg6.setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(key) && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;

            // The margin of 0 and dp_16 is set before the base refresh runs.
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_16));
            super.onUIRefresh(key, position, data);
            setStyle(entity.getStyleEntity());

            // When the row has fewer items, cells one to five get null, and each cell's own
            // refresh decides what null shows. Every cell gets position 0.
            vImg1.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 0 ? entity.get(0) : null);
            vImg2.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 1 ? entity.get(1) : null);
            vImg3.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 2 ? entity.get(2) : null);
            vImg4.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 3 ? entity.get(3) : null);
            vImg5.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 4 ? entity.get(4) : null);

            // Only the sixth cell is removed from the layout when its item is missing. For
            // example, a row of 3 items leaves cells 4 and 5 visible with null data and sets cell
            // 6 to GONE.
            if ((entity.size() > 5)) {
                vImg6.setVisibility(View.VISIBLE);
                vImg6.onUIRefresh("ACTION_SET_VALUE", 0, entity.get(5));
            } else {
                vImg6.setVisibility(View.GONE);
            }
        }
    }

    private void setStyle(BaseStyleEntity style) {
        // Any other style type, null included, leaves the titles as the last call set them.
        if(!(style instanceof EvenCircleStyle)){
            return;
        }
        if (((EvenCircleStyle)style).showTitle()) {
            vImg1.showTitle();
            vImg2.showTitle();
            vImg3.showTitle();
            vImg4.showTitle();
            vImg5.showTitle();
            vImg6.showTitle();
        } else {
            vImg1.hideTitle();
            vImg2.hideTitle();
            vImg3.hideTitle();
            vImg4.hideTitle();
            vImg5.hideTitle();
            vImg6.hideTitle();
        }
    }
}
