/*
 * Shows a feed row as two side-by-side small-video items. On ACTION_SET_VALUE with a
 * FeedRowEntity, the first entry goes to the left view and the second to the right, and any
 * further entries are ignored.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * UI小视频行，支持2张小视频
 */
public class UISmallVideoRow extends UIRecyclerBase {

    private UITinySmallVideoFlowItem mLeftView;
    private UITinySmallVideoFlowItem mRightView;

    public UISmallVideoRow(Context context, ViewGroup viewGroup, int resId) {
        super(context, viewGroup, R.layout.ui_card_small_video_row, resId);
    }

    @Override
    public void initFindViews() {
        mLeftView = (UITinySmallVideoFlowItem) findViewById(R.id.v_img_left);
        mRightView = (UITinySmallVideoFlowItem)findViewById(R.id.v_img_right);
    }

    @Override
    public void onUIRefresh(String action, int viewTypeItem, Object obj) {
        // obj is tested first, so action must be non-null only when obj is non-null, since equals
        // is called on it.
        if (obj != null && action.equals("ACTION_SET_VALUE") && (obj instanceof FeedRowEntity)) {
            FeedRowEntity row = (FeedRowEntity) obj;
            // A row with one entry passes null to the right view; the position argument is always
            // 0.
            mLeftView.onUIRefresh("ACTION_SET_VALUE", 0 , row.size() > 0 ? row.get(0):null);
            mRightView.onUIRefresh("ACTION_SET_VALUE", 0 , row.size() > 1 ? row.get(1):null);
        }
    }
}
