/*
 * Seek bar that wraps nine-patch progress layers in a level-aware drawable and makes a tap jump
 * straight to the touched spot. On a down event it computes progress from the touch x, sets it and
 * tells the stored listener it was a user change. The base class then runs its normal drag
 * handling.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class DuoKanSeekbar extends SeekBar {

    private OnSeekBarChangeListener mDuokanListener;

    public DuoKanSeekbar(Context context) {
        super(context);
    }

    public DuoKanSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DuoKanSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        if (d instanceof LayerDrawable) {
            LayerDrawable bgDrawable = (LayerDrawable) d;
            int layerCount = bgDrawable.getNumberOfLayers();
            Drawable[] drawables = new Drawable[layerCount];
            // Only progress and secondary-progress layers that are nine-patches get wrapped; other
            // layers keep their drawable.
            boolean needCustom = false;
            for (int index = 0; index < layerCount; index++) {
                int id = bgDrawable.getId(index);
                Drawable progressDrawable = bgDrawable.getDrawable(index);
                if ((id == android.R.id.progress || id == android.R.id.secondaryProgress)
                        && progressDrawable instanceof NinePatchDrawable) {
                    progressDrawable = new LevelNinePathDrawable((NinePatchDrawable) progressDrawable);
                    needCustom = true;
                }
                drawables[index] = progressDrawable;
            }

            // A new layer drawable is built only when something was wrapped, and it copies every
            // layer id so the base class can still find the progress layers by id.
            if (needCustom) {
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                d = layerDrawable;
                for (int index = 0; index < layerCount; index++) {
                    layerDrawable.setId(index, bgDrawable.getId(index));
                }
            }
        }
        super.setProgressDrawable(d);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here too because trackTouchEvent must call the listener and the base class holds
        // its copy privately.
        super.setOnSeekBarChangeListener(l); // super 会覆盖 mOnSeekBarChangeListener
        mDuokanListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trackTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * x left of the padding gives 0 and x right of the content gives max. Otherwise it uses the
     * fraction of the padded width: width 220, padding 10 each side, x 110, max 100 gives
     * (110-10)/200 = 0.5, so progress 50.
     */
    private void trackTouchEvent(MotionEvent event) {
        int width = getWidth();
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = (int) event.getX();
        float scale;
        if (x < getPaddingLeft()) {
            scale = 0;
        } else if (x > width - getPaddingRight()) {
            scale = 1;
        } else {
            scale = (x - getPaddingLeft()) / (float) available;
        }
        int progress = (int) (scale * getMax());
        setProgress(progress);
        if (mDuokanListener != null) {
            mDuokanListener.onProgressChanged(this, progress, true);
        }
    }
}
