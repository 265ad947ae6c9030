package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 两列的item
 */
public class UIEvenWideV2 extends UIRecyclerBase {
    private UIEvenWideV2Item mViewItemLeft;
    private UIEvenWideV2Item mViewItemRight;

    //构造方法
    public UIEvenWideV2(Context context, ViewGroup parent, int rtid) {
        super(context, parent, R.layout.ui_card_even_wide_v2, rtid);
    }

    @Override
    public void initFindViews() {
        mViewItemLeft = findViewById(R.id.item1);
        mViewItemRight = findViewById(R.id.item2);
    }

    @Override
    public void onUIRefresh(String key, int subkey, Object param) {
        if (key.equals("ACTION_SET_VALUE") && (param instanceof FeedRowEntity)) {
            FeedRowEntity entity = (FeedRowEntity) param;
            // A row with fewer than two entries passes null for the missing slot. setData hides
            // that item, so it shows nothing of the row bound before.
            mViewItemLeft.setData(entity.size() > 0 ? entity.get(0) : null);
            mViewItemRight.setData(entity.size() > 1 ? entity.get(1) : null);
        }
    }

}
