/*
 * A full-size overlay that fills itself with translucent black, leaves a hole over mTargetRect,
 * and places each child against that rect by its LayoutParams anchor, fit position and offsets.
 * Callers set the target rect, alpha, style and radius; onLayout and onDraw then read them.
 * setTargetRect copies the values into its own Rect, so later changes to the caller's Rect do not
 * move the hole. Children are measured up to the mask's size and positioned only in onLayout; the
 * hole is drawn in onDraw with an even-odd path.
 */
package com.pritenor.video.core.feature.maskview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dims the screen with a hole (a rect, or a circle when the graph style is 1) over the target
 * and lays its children out beside the target by their LayoutParams, within its own width.
 */
class MaskView extends ViewGroup {
    /**
     * Used as-is by both onLayout and onDraw, so it must be in this view's own coordinates.
     */
    private final Rect mTargetRect = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStyle;
    private int mCircleRadius;

    MaskView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this the dim and the hole would never be
        // painted.
        setWillNotDraw(false);
    }

    void setTargetRect(Rect rect) {
        mTargetRect.set(rect);
    }

    Rect getTargetRect() {
        // Returns the field itself, so changing the returned Rect moves the hole and the children
        // on the next draw or layout.
        return mTargetRect;
    }

    void setFullingAlpha(int alpha) {
        // Black at the given alpha, 0 to 255; Paint's default colour applies until this is called.
        mPaint.setColor(Color.argb(alpha, 0, 0, 0));
    }

    void setHighTargetGraphStyle(int style) {
        mStyle = style;
    }

    void setHighTargetCircleRadius(int radius) {
        mCircleRadius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size whatever the spec mode is.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            // AT_MOST lets each child wrap its content, but never grow beyond the mask.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect target = mTargetRect;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x;
            int y;
            // OVER counts as vertical: the child's top is placed at the target's top, so it lies
            // over the target.
            boolean vertical = lp.targetAnchor == Component.ANCHOR_TOP || lp.targetAnchor == Component.ANCHOR_BOTTOM
                    || lp.targetAnchor == Component.ANCHOR_OVER;
            if (vertical) {
                // TOP puts the child's bottom at target.top, BOTTOM puts its top at target.bottom,
                // OVER puts its top at target.top.
                y = lp.targetAnchor == Component.ANCHOR_TOP ? target.top - h
                        : lp.targetAnchor == Component.ANCHOR_BOTTOM ? target.bottom : target.top;
                x = fit(lp.targetParentPosition, target.left, target.right, w);
            } else {
                // LEFT puts the child's right edge at target.left; any other anchor puts its left
                // edge at target.right.
                x = lp.targetAnchor == Component.ANCHOR_LEFT ? target.left - w : target.right;
                y = fit(lp.targetParentPosition, target.top, target.bottom, h);
            }
            // Kept on the mask: a guide centred under an icon at the screen's edge would run off it.
            x = Math.max(0, Math.min(x + lp.offsetX, getWidth() - w));
            // Only x is kept within the mask; y takes the offset as it is.
            y += lp.offsetY;
            child.layout(x, y, x + w, y + h);
        }
    }

    /**
     * Along one axis: with start 100, end 300 and size 80, FIT_START gives 100, FIT_END 220, and
     * any other position centres at (100 + 300 - 80) / 2 = 160.
     */
    private static int fit(int position, int start, int end, int size) {
        if (position == Component.FIT_START) {
            return start;
        } else if (position == Component.FIT_END) {
            return end - size;
        }
        return (start + end - size) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // Even-odd filling leaves the target shape, which lies inside the full rect, unfilled, and
        // that is the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mStyle == 1) {
            // With no radius set, a 120 by 80 target gets a radius of 120 / 2 = 60, in integer
            // pixels.
            int radius = mCircleRadius > 0 ? mCircleRadius : Math.max(mTargetRect.width(), mTargetRect.height()) / 2;
            path.addCircle(mTargetRect.exactCenterX(), mTargetRect.exactCenterY(), radius, Path.Direction.CW);
        } else {
            path.addRect(new RectF(mTargetRect), Path.Direction.CW);
        }
        canvas.drawPath(path, mPaint);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onLayout casts every child's params to this class.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params gets wrap-content params, anchored below the target and
        // centred along it.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Defaults: below the target, centred, with no offsets.
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        int targetAnchor = Component.ANCHOR_BOTTOM;
        int targetParentPosition = Component.FIT_CENTER;
        int offsetX;
        int offsetY;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
