/*
 * Passes a row's first and second cards to the left and right image views, handing null to a side
 * that has no card.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 左右并排的两张图片banner
 *
 */
public class UIBannerParallel extends UIRecyclerBase {


    private UITinyImage vImgLeft;
    private UITinyImage vImgRight;

    public UIBannerParallel(Context context, ViewGroup parentView, int pos) {
        super(context, parentView, R.layout.ui_card_banner_parallel, pos);
    }

    @Override
    public void initFindViews() {
        vImgLeft = (UITinyImage) findViewById(R.id.v_imgbannerleft);
        vImgRight = (UITinyImage) findViewById(R.id.v_imgbannerright);
    }


    @Override
    public void onUIRefresh(String action, int arg, Object obj) {

        if ("ACTION_SET_VALUE".equals(action)) {

            if (obj instanceof FeedRowEntity) {
                FeedRowEntity entity = (FeedRowEntity) obj;
                // Each child gets its own ACTION_SET_VALUE with arg 0, so an empty row sends null
                // to both and a one-card row sends null only to the right.
                vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 0 ? entity.get(0) : null);
                vImgRight.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 1 ? entity.get(1) : null);
            }
        }
    }


}
