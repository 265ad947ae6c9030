/*
 * Measures a vertical list as tall as the sum of its children's measured heights, so the list
 * wraps its content instead of taking the height it was offered.
 */
package com.pritenor.video.feature.videoplay;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WrapContentLayoutManager extends LinearLayoutManager {

    private int mChildCount;

    public WrapContentLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLayoutManager(Context context, int childCount) {
        super(context);
        this.mChildCount = childCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int itemCount = getItemCount();
        // Only positions the adapter actually holds are measured.
        int totalHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            // Each position is fetched through the recycler, so every adapter item, including
            // off-screen ones, gets a bound view just to be measured.
            View view = recycler.getViewForPosition(i);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                // Each child adds its measured height. Two children 100
                // px tall give 200.
                totalHeight += view.getMeasuredHeight();
            }
        }
        // 宽度取测量规格的宽度，高度为各子view累加的高度
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), totalHeight);
    }

}
