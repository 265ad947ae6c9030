/*
 * Lets a ListView grow to the full height of its rows, for use inside another scrolling container.
 */
package com.pritenor.video.feature.mine.unline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class UIXListView extends ListView {
    public UIXListView(Context context) {
        super(context);
    }

    public UIXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size bits, and
        // AT_MOST with it lets the list measure every row instead of the parent's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
