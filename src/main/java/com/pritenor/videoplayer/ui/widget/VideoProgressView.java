/*
 * A flat bar that fills its width in proportion to a progress fraction, drawn in a fixed orange.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoProgressView extends FrameLayout {

    Paint mPaint;
    float mProgress;

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The progress is a fraction of the width, so 0..1 spans empty to full; it redraws at once.
     */
    public void setProgress(float progress){
        this.mProgress = progress;
        invalidate();
    }

    private void init(Context context) {
        // FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFF95F22);

        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With progress 0.25 and width 400, the filled rectangle spans 0 to 100.
        canvas.drawRect(0,0,mProgress*getWidth(),getHeight(),mPaint);
    }


}
