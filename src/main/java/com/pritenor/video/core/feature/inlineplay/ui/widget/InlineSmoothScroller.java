/*
 * Smooth scroller for a RecyclerView that is aimed at an adapter position when built and moves at
 * a fixed physical speed, whatever the screen density.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class InlineSmoothScroller extends LinearSmoothScroller {

    private static final float MILLISECONDS_PER_INCH = 100f;

    public InlineSmoothScroller(Context context, int targetPosition) {
        super(context);
        this.setTargetPosition(targetPosition);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // At 160 dpi this gives 0.625 ms per pixel, so one inch of travel takes 100 ms on any
        // density.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }

}
