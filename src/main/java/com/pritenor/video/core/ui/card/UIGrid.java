/*
 * Lays out a feed row's cards as a grid of title-only cells, four per row; tapping a cell opens
 * that card's target link. onUIRefresh handles the set-value action by rebuilding vLayout from
 * scratch. It walks the list in steps of four, builds one horizontal row per step with equally
 * weighted cells, and fixes each row's height to mH. getGridItemView builds each cell and attaches
 * the shared click listener, which reads the card back from the view's tag.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UIGrid extends UIRecyclerBase {
    private LinearLayout vLayout;
    /**
     * mH is the fixed height of each grid row and mP is the margin on all four sides of every
     * cell. Both are loaded from dimensions in initFindViews.
     */
    private int mH, mP;

    public UIGrid(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_grid, style);
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        mH = mContext.getResources().getDimensionPixelSize(R.dimen.h_ui_grid);
        mP = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_child_margin_3);
        // Reapplies the current style now that the views have been found.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int pos, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) object;
            // When the list is judged empty, the method returns before clearing, so the cells
            // shown earlier stay on screen.
            if (!EntityUtils.isNotEmpty(entity.getList()))
                return;
            vLayout.removeAllViews();
            // All cells share one params object. The width wraps, but weight 1 splits each row
            // evenly, and mP insets every side.
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            linearParams1.bottomMargin = linearParams1.rightMargin = linearParams1.topMargin = linearParams1.leftMargin = mP;
            int activeCount = entity.getList().size();
            // Each pass takes four cards, and slots past the end get null. For example, 6 cards
            // give a row of cards 0 to 3 and a row with cards 4 and 5 followed by two blank cells.
            for (int i = 0; i < activeCount; i += 4) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TinyCardEntity tinyCardEntity1 = i < entity.size() ? entity.getList().get(i) : null;
                TinyCardEntity tinyCardEntity2 = i + 1 < entity.size() ? entity.getList().get(i + 1) : null;
                TinyCardEntity tinyCardEntity3 = i + 2 < entity.size() ? entity.getList().get(i + 2) : null;
                TinyCardEntity tinyCardEntity4 = i + 3 < entity.size() ? entity.getList().get(i + 3) : null;
                layout.addView(getGridItemView(tinyCardEntity1), linearParams1);
                layout.addView(getGridItemView(tinyCardEntity2), linearParams1);
                layout.addView(getGridItemView(tinyCardEntity3), linearParams1);
                layout.addView(getGridItemView(tinyCardEntity4), linearParams1);
                vLayout.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, mH);
            }
        }
    }

    /**
     * 获取item view
     */
    private TextView getGridItemView(TinyCardEntity row) {
        TextView tv = new TextView(mContext);
        tv.setTextAppearance(mContext, R.style.tv_title1);
        tv.setBackgroundResource(R.drawable.shape_bg_corners_c37);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        // A null card still yields a styled cell, blank and not clickable, so a partial last row
        // keeps four equal columns.
        if (row == null)
            return tv;
        tv.setText(row.getTitle());
        tv.setTag(row);
        tv.setOnClickListener(eventOnClick);
        return tv;
    }

    /**
     * One listener serves every cell. The card is recovered from the tag set in getGridItemView,
     * and views without a card tag are ignored.
     */
    private View.OnClickListener eventOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof TinyCardEntity) {
                TinyCardEntity tinyCardEntity = (TinyCardEntity) o;
                CUtils.getInstance().openLink(mContext, tinyCardEntity.getTarget(), tinyCardEntity.getTargetAddition(), null, null, 0);
            }
        }
    };
}
