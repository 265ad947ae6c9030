/*
 * Builds a horizontal row of UICardParallelItem views, one per entry of a FeedRowEntity, separated
 * by thin vertical lines. Each "ACTION_SET_VALUE" bind removes all children and creates new items
 * and dividers, so no item views are reused between bindings. An empty list leaves the row with no
 * children.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * 垂直线分隔的平行栏目
 *
 */
public class UICardParallelBar extends UICoreRecyclerBase {
    /**
     * This is mostly transparent black in the standard #AARRGGBB form, parsed once for all
     * instances.
     */
    private final static int COLOR_SPLIT_LINE = Color.parseColor("#0D000000");
    /**
     * The width is in pixels, not dp, so the line is one physical pixel wide at every screen
     * density.
     */
    private static final int WIDTH_PX_SPLIT_LINE = 1;

    private LinearLayout vLayout;

    public UICardParallelBar(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_parallelbar, layoutId);
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);

        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
            super.onUIRefresh(action, position, object);

            // Old items and dividers are removed first, so a row bound twice does not collect
            // duplicates.
            vLayout.removeAllViews();

            if (EntityUtils.isNotEmpty(rowEntity.getList())) {
                int size = rowEntity.size();
                UICardParallelItem vItem;
                View splitView;

                for (int i = 0; i < size; i++) {
                    vItem = new UICardParallelItem(mContext);
                    vItem.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.get(i));
                    // Each item gets layout weight 1 so that the items share the row's width.
                    vLayout.addView(vItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    // Dividers go only between items. For example, 3 items give item, line, item,
                    // line, item: 2 lines and no trailing one.
                    if (i < size - 1) {
                        splitView = new View(mContext);
                        splitView.setBackgroundColor(COLOR_SPLIT_LINE);
                        vLayout.addView(splitView, new LinearLayout.LayoutParams(WIDTH_PX_SPLIT_LINE, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        }
    }

}
