/*
 * Binds a feed row's base label into a plain title row whose text color follows the dark or light
 * style callbacks. initFindViews applies getStyle() once so the color is set before the first
 * bind. The null checks guard against a style callback arriving before the title view is looked
 * up.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 标题行v2
 */
public class UICardTitleBarV2 extends UIRecyclerBase {

    private TextView mTvTitle;

    public UICardTitleBarV2(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_titlebar_v2, viewType);
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        // Other keys or payload types leave the current title unchanged.
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;
            //默认标题
            mTvTitle.setText(rowEntity.getBaseLabel());
        }
    }

    @Override
    public void onStyleDark() {
        if(mTvTitle != null){
            mTvTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    @Override
    public void onStyleLight() {
        if(mTvTitle != null){
            mTvTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
