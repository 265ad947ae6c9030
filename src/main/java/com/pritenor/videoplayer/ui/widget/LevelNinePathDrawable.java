/*
 * Draws a nine-patch over a width proportional to the drawable level, setting the nine-patch's
 * bounds on each draw. Alpha, color filter, opacity and intrinsic height pass through to the
 * wrapped nine-patch.
 */
package com.pritenor.videoplayer.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A seek bar's progress nine-patch, stretched over the part of its bounds that the level
 * (0..10000) covers instead of being clipped, so its rounded ends stay whole.
 */
public class LevelNinePathDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;
    private final NinePatchDrawable mNinePatch;
    /**
     * Reused on every draw, so no Rect is allocated while drawing.
     */
    private final Rect mRect = new Rect();

    public LevelNinePathDrawable(NinePatchDrawable ninePatch) {
        mNinePatch = ninePatch;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Redraws on each level change and returns true to report that the drawable changed.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, bounds 400 px wide at level 2500 give 100 px; at level 0 nothing is drawn.
        int width = bounds.width() * getLevel() / MAX_LEVEL;
        if (width <= 0) {
            return;
        }
        mRect.set(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
        mNinePatch.setBounds(mRect);
        mNinePatch.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mNinePatch.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mNinePatch.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mNinePatch.getOpacity();
    }

    @Override
    public int getIntrinsicHeight() {
        return mNinePatch.getIntrinsicHeight();
    }
}
