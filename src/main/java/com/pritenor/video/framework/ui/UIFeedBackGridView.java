/*
 * Measures children as tags flowing left to right, wrapping to a new row when the next child would
 * pass the right padding and stopping once mMaxLines rows are used, if that is positive. Gaps
 * between tags and between rows come from mTagSpacing and mLineSpacing, inherited from
 * UITagListView.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class UIFeedBackGridView extends UITagListView {
    public UIFeedBackGridView(Context context) {
        this(context, null);
    }

    public UIFeedBackGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIFeedBackGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact spec yields its size here; at-most and unspecified specs give 0, since the
        // requested size is 0.
        int width = resolveSize(0, widthMeasureSpec);
        int leftStart = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int topStart = getPaddingTop();
        int currentStart=leftStart;
        int topEnd=topStart;
        int currentMaxHeight=0;
        int rowCount=1;
        for (int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec,leftStart+paddingRight,layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec,topStart+getPaddingBottom(),layoutParams.height));
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // Width 300, padding 10 on each side, tags 120 wide and mTagSpacing 10: the first two
            // start at 10 and 140, and the third would end at 270 + 120 + 10 = 400 > 300, so it
            // wraps.
            if (currentStart + childWidth + paddingRight > width){
                if (mMaxLines>0 && rowCount>=mMaxLines){
                    // Children after the cut-off stay unmeasured and add nothing to the height.
                    break;
                }
                rowCount++;
                // The row advances by the height of the previous row's tallest child.
                topEnd+=currentMaxHeight+mLineSpacing;
                currentStart=leftStart;
                currentMaxHeight = childHeight;
            }
            currentMaxHeight = Math.max(childHeight, currentMaxHeight);
            currentStart += childWidth+mTagSpacing;
        }

        // Height covers the rows above the last one, the last row's tallest child and the bottom
        // padding.
        int height = 0 + topEnd + currentMaxHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
