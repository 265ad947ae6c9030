/*
 * LinearLayout that hosts the flipper hint. It remembers its EditText child and, on each layout,
 * passes that child's text area in its own coordinates to the helper. The helper then paints on
 * this layout's canvas after the layout's own drawing. setHelper must be called before the first
 * layout or draw.
 */
package com.pritenor.video.feature.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FlipperEditTextLayout extends LinearLayout {
    private IFlipperHelper mHelper;
    private EditText vEditText;

    public FlipperEditTextLayout(Context context) {
        this(context, null);
    }

    public FlipperEditTextLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperEditTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; clearing this flag lets the hint be drawn.
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setHelper(FlipperEditTextHelper helper) {
        mHelper = helper;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads and inflation route through this one; if several EditTexts
        // are added, the last one wins.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            vEditText = (EditText) child;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 在 onLayout 中才告诉 textview 位置在那
        if (vEditText != null) {
            Rect mViewBound = new Rect();
            // 相对自身 edittext
            mViewBound.set(0, 0, vEditText.getWidth(), vEditText.getHeight());
            // tv.rect.left - parent.left onlayout 是相对于 parent 的距离
            offsetDescendantRectToMyCoords(vEditText, mViewBound);
            // Removing the compound paddings leaves the text area: an EditText at (16, 8), 300 by
            // 48, with padding 10 on each side gives left 26, right 306, top 18 and bottom 46.
            int mLeft = mViewBound.left + vEditText.getCompoundPaddingLeft();
            int mRight = mViewBound.right - vEditText.getCompoundPaddingRight();
            int mTop = mViewBound.top + vEditText.getCompoundPaddingTop();
            int mBottom = mViewBound.bottom - vEditText.getCompoundPaddingBottom();
            mHelper.setHintBounds(mLeft, mRight, mTop, mBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mHelper.draw(canvas);
    }
}
