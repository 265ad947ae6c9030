/*
 * Scrolls a list smoothly to the position given at construction, with the pace set by a
 * ScrollerSpeed and the target snapped to the start edge on both axes.
 */
package com.pritenor.video.framework.ext;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

/**
 * Smooth scroll to a position, which ends with the target at the top, at a chosen speed.
 */
public class BaseSmoothScroller extends LinearSmoothScroller {

    public enum ScrollerSpeed {
        /** Milliseconds per inch. */
        SLOW(100f), NORMAL(25f);

        private final float mMillisPerInch;

        ScrollerSpeed(float millisPerInch) {
            mMillisPerInch = millisPerInch;
        }
    }

    private final ScrollerSpeed mSpeed;

    public BaseSmoothScroller(Context context, ScrollerSpeed speed, int targetPosition) {
        super(context);
        mSpeed = speed;
        setTargetPosition(targetPosition);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Time per pixel is milliseconds per inch divided by pixels per inch: SLOW on a 400 dpi
        // screen gives 100 / 400 = 0.25 ms per pixel, NORMAL gives 25 / 400 = 0.0625.
        return mSpeed.mMillisPerInch / displayMetrics.densityDpi;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
