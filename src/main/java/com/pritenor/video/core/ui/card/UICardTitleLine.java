/*
 * Binds a feed row's base label into a title row with a divider line. onThemeChanged looks up a
 * color entry by getColorKey and recolors the title and the line from it.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * 标题行
 */
public class UICardTitleLine extends UIRecyclerBase {

    protected TextView vTitle;
    protected View vLine;

    public UICardTitleLine(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_title_line, viewType);
    }

    @Override
    public void initFindViews() {
        vTitle = findViewById(R.id.v_title);
        vLine = findViewById(R.id.v_line);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) object;
            if (EntityUtils.isNotNull(entity)) {
                vTitle.setText(entity.getBaseLabel());
            } else {
                vTitle.setText("");
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // With no entry, both views keep their current colors.
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null)return;
        if (colorEntity.descColor != null && vTitle != null) {
            vTitle.setTextColor(colorEntity.descColor);
        }
        // A line color of 0 is treated as unset, so a fully transparent color (0) can never be
        // applied to the divider.
        if (colorEntity.lineColor != 0 && vLine != null) {
            vLine.setBackgroundColor(colorEntity.lineColor);
        }
    }

}
