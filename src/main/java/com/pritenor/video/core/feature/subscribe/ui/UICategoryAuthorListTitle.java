/*
 * A header row for the author list that shows the base label of the FeedRowEntity it is given, and
 * takes its text and divider colours from the current theme.
 */
package com.pritenor.video.core.feature.subscribe.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UICategoryAuthorListTitle extends UIRecyclerBase {
    private TextView mTvTitle;
    private View mViewLine;

    public UICategoryAuthorListTitle(Context context, ViewGroup parentView, int layoutResID) {
        super(context, parentView, R.layout.ui_card_category_author_list_title, layoutResID);
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mViewLine = findViewById(R.id.view_line);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object obj) {
        if ("ACTION_SET_VALUE".equals(action) && obj instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            if (EntityUtils.isNotNull(feedRowEntity)) {
                // Only ACTION_SET_VALUE with a FeedRowEntity changes the text; a null entity
                // clears it.
                mTvTitle.setText(feedRowEntity.getBaseLabel());
            } else {
                mTvTitle.setText("");
            }
        }
    }

    @Override
    public void onThemeChanged() {
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null) {
            return;
        }
        if (colorEntity.descColor != null && mTvTitle != null) {
            mTvTitle.setTextColor(colorEntity.descColor);
        }
        // lineColor is an int, and 0 is taken to mean the theme sets no divider colour.
        if (colorEntity.lineColor != 0 && mViewLine != null) {
            mViewLine.setBackgroundColor(colorEntity.lineColor);
        }
    }
}
