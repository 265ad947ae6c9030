/*
 * ImageView for posters that draws a mask drawable over the image and darkens itself while
 * pressed. onTouchEvent tracks the pressed state and requests redraws, and onDraw paints the
 * image, then a mask chosen by the view's shape, then the press overlay. The two mask drawables
 * are static, loaded on first draw and shared by all instances.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pritenor.video.R;

public class UIPressImageView extends ImageView {
    private boolean isPressed = false;
    Rect rect = new Rect();
    private TextPaint mPaint;
    private String mID;


    static Drawable landMask;
    static Drawable portMask;

    /**
     * When true onDraw skips the mask; setNoMask does not invalidate, so a change shows on the
     * next redraw.
     */
    private boolean NoMask = false;

    public UIPressImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public UIPressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIPressImageView(Context context) {
        this(context, null, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Down sets pressed; up, cancel and outside clear it; a move keeps it only while already
        // pressed; any other action clears it. Each change invalidates so the overlay is redrawn.
        if (action == MotionEvent.ACTION_DOWN) {
            isPressed = true;
            invalidate();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isPressed = false;
            invalidate();
        } else if (action == MotionEvent.ACTION_OUTSIDE) {
            isPressed = false;
            invalidate();
        } else if (isPressed && action == MotionEvent.ACTION_MOVE) {
            // do nothing.
        } else {
            isPressed = false;
            invalidate();
        }
        // The event still goes to ImageView, so click handling is unchanged whatever the pressed
        // flag.
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!NoMask) {
            if (landMask == null) {
                landMask = getResources().getDrawable(R.drawable.ic_poster_mask_h);
                portMask = getResources().getDrawable(R.drawable.ic_poster_mask_v);
            }
            rect.set(0, 0, getWidth(), getHeight());
            // A view wider than tall uses the landscape mask; a square or taller one uses the
            // portrait mask.
            if (getWidth() > getHeight()) {
                landMask.setBounds(rect);
                landMask.draw(canvas);
            } else {
                portMask.setBounds(rect);
                portMask.draw(canvas);
            }
        }

        if (isPressed) {
            // Drawn last so the semi-transparent black covers both the image and the mask.
            canvas.drawColor(Color.parseColor("#4c000000"));
        }
    }


    public void setIndicator(String mID, TextPaint mPaint) {
        this.mID = mID;
        this.mPaint = mPaint;
        invalidate();
    }

    public void setNoMask(boolean noMask) {
        NoMask = noMask;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // A non-null drawable clears the background so nothing behind shows through; null
            // keeps it.
            setBackground(null);
        }
    }
}
