/*
 * GridView for the personal video list that hides its scroll bar and tap highlight and measures
 * itself at full content height rather than scrolling on its own.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 我的视频列表
 */
public class UIMineGridView extends GridView {

    public UIMineGridView(Context context,AttributeSet attr) {
        super(context,attr);
        setVerticalScrollBarEnabled(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an effectively unbounded height so every row is laid out
        super.onMeasure(widthMeasureSpec,View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
