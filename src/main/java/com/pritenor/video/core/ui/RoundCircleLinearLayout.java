/*
 * Clips a LinearLayout's children to a rounded rectangle whose corner radius comes from the
 * round_layout_corner attribute, 0 when absent or when built from code. onSizeChanged rebuilds the
 * path for each new size and dispatchDraw clips to it. Runtime exceptions thrown while drawing are
 * caught and printed, both in draw and around the child drawing, so restore still runs.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pritenor.video.core.R;

public class RoundCircleLinearLayout extends LinearLayout {
    private Path mPath = new Path();
    private RectF mRect = new RectF();
    private int mCorner;

    public RoundCircleLinearLayout(Context context) {
        this(context, null);
    }

    public RoundCircleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCircleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundCircleLayout);
            // Radius in whole pixels; without attributes it stays 0.
            mCorner = array.getDimensionPixelOffset(R.styleable.RoundCircleLayout_round_layout_corner, 0);
            array.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is empty until the first size change, and is rebuilt for every later one.
        mPath.reset();
        mRect.set(0, 0, w, h);
        mPath.addRoundRect(mRect, mCorner, mCorner, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Only children are clipped; the layout's own background is drawn by draw before
        // dispatchDraw.
        canvas.clipPath(mPath);
        try {
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        canvas.restore();
    }
}
