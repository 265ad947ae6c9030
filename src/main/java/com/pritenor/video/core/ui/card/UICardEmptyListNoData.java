/*
 * Holder for the empty-list card; binding with ACTION_SET_VALUE and a FeedRowEntity shows that
 * row's base label as the title.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 列表为空时展示的卡片
 */
public class UICardEmptyListNoData extends UIRecyclerBase {
    private static final String TYPE_EMPTY_DATA = "empty_data";
    private static final String TYPE_KEY_FORBIDDEN = "key_forbidden";

    private TextView mTvTitle;
    private String mKey;

    public UICardEmptyListNoData(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.ui_card_empty_list_no_data, pos);
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity row = (FeedRowEntity) data;
            if (row == null) {
                return;
            }

            // Overwrites whatever title the recycled holder showed before; any other action leaves
            // the text unchanged.
            mTvTitle.setText(row.getBaseLabel());
        }
    }
}
