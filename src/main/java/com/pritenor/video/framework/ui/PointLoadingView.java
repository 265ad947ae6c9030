/*
 * Draws a three-dot loading indicator along the bottom edge that grows from one dot to three and
 * then starts over, advancing one step per draw. onLayout sets up the shared Paint and caches the
 * view size, so drawing relies on layout having run first. onDraw picks the dots from currentStep,
 * advances it, and schedules the next redraw one second later, which keeps the cycle going.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.framework.R;

public class PointLoadingView extends View {

    private Paint mPaint = new Paint();
    /**
     * Dots are round-capped points of this width, so each dot is a circle of this diameter; half
     * of it insets the end dots so they are not clipped at the edges.
     */
    private float mStrokeWidth = 6;
    private float mHalfStrokeWidth = mStrokeWidth / 2;
    private int height;
    private int width;
    /**
     * Cycles 1, 2, 3, 1 and so on; onDraw draws this many dots, then moves to the next value.
     */
    private int currentStep = 1;
    private int mPointColor;

    public PointLoadingView(Context context) {
        this(context, null);
    }

    public PointLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PointLoadingView);
        mPointColor = t.getColor(R.styleable.PointLoadingView_pointColor, getResources().getColor(R.color.c_5));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(mPointColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 60, height 20 and stroke 6, the dots sit at (3,17), (30,17) and (57,17).
        switch (currentStep) {
            case 1:
                canvas.drawPoint(0+mHalfStrokeWidth, height-mHalfStrokeWidth, mPaint);
                currentStep = 2;
                break;
            case 2:
                canvas.drawPoint(0+mHalfStrokeWidth, height-mHalfStrokeWidth, mPaint);
                canvas.drawPoint(width / 2, height-mHalfStrokeWidth, mPaint);
                currentStep = 3;
                break;
            case 3:
                canvas.drawPoint(0+mHalfStrokeWidth, height-mHalfStrokeWidth, mPaint);
                canvas.drawPoint(width / 2, height-mHalfStrokeWidth, mPaint);
                canvas.drawPoint(width-mHalfStrokeWidth, height-mHalfStrokeWidth, mPaint);
                currentStep = 1;
                break;
        }
        // Asking for another draw from inside onDraw is what animates the view; each frame shows
        // the next step.
        postInvalidateDelayed(1000);
    }

}
