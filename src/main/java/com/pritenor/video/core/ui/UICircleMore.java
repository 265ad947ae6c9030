/*
 * A round "more" button drawn in code: a light filled circle sized to the smaller side of the
 * view, with three translucent dots in a row across its centre.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.R;

public class UICircleMore extends View {
    private Paint mPaint;
    private float mPointDistance;
    public static final int COLOR_F5F7F8 = 0xFFF5F7F8;
    public static final int COLOR_000000 = 0x33000000;

    public UICircleMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dp_4));
        // The dot spacing is dp_4 plus half the stroke width. If dp_4 resolves to 12px, the
        // round-capped dots are 12px wide and 18px apart centre to centre, which leaves a 6px gap.
        mPointDistance = getResources().getDimensionPixelOffset(R.dimen.dp_4) + mPaint.getStrokeWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The integer division happens before the conversion to float, so a 45px width gives a
        // centre of 22.0.
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float radiu = Math.min(halfWidth, halfHeight);
        mPaint.setColor(COLOR_F5F7F8);
        canvas.drawCircle(halfWidth, halfHeight, radiu, mPaint);
        mPaint.setColor(COLOR_000000);
        canvas.drawPoint(halfWidth, halfHeight, mPaint);
        canvas.drawPoint(halfWidth - mPointDistance, halfHeight, mPaint);
        canvas.drawPoint(halfWidth + mPointDistance, halfHeight, mPaint);
    }
}
