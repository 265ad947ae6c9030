/*
 * Shows two UITinyPanelSquare children from one layout and, on "ACTION_SET_VALUE", feeds them the
 * first two entries of a FeedRowEntity. A row with fewer entries passes null to the empty slots,
 * leaving each child to handle an empty binding. Any entries after the second are not shown.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 两列正方形推荐卡片，复用UITinyPanelSquare的逻辑
 */
public class UICardPanleSquareTwo extends UIRecyclerBase {
    private UITinyPanelSquare mTinyCard1;
    private UITinyPanelSquare mTinyCard2;

    public UICardPanleSquareTwo(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_panel_square_two, layoutId);
    }

    @Override
    public void initFindViews() {
        // The casts assume both ids in the layout are UITinyPanelSquare views.
        mTinyCard1 = (UITinyPanelSquare) vView.findViewById(R.id.tiny_card_1);
        mTinyCard2 = (UITinyPanelSquare) vView.findViewById(R.id.tiny_card_2);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;

            // Both children get position 0. With one entry, for example, the first card gets
            // get(0) and the second gets null.
            mTinyCard1.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 0 ? rowEntity.get(0) : null);
            mTinyCard2.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 1 ? rowEntity.get(1) : null);
        }
    }
}
