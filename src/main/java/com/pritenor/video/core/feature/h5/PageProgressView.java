/*
 * Draws a single rectangle in a fixed blue from the left edge, as wide as the clamped progress
 * share of the view's width.
 */
package com.pritenor.video.core.feature.h5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of a web page showing its loading progress (0 to 100).
 */
public class PageProgressView extends View {
    private final Paint mPaint = new Paint();
    private int mProgress;

    public PageProgressView(Context context) {
        this(context, null);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2F7BFF);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0; invalidate schedules onDraw.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 100f keeps the fraction: at width 1080 and progress 37, the bar is 399.6 px
        // wide.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
