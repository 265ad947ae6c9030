/*
 * Image view that shows a battery glyph taken from a shared BatteryIcon lookup, chosen by level,
 * charging state and a dark-mode flag. It ignores resource images and can be hidden through
 * disable.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BatteryStatusIconView extends ImageView {

    private boolean mEnableDarkMode;

    private int mIconLevel;

    private boolean mCharging = false;

    private boolean mDisabled;

    public BatteryStatusIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the level and applies it to the current drawable. A new glyph is picked only
     * when updateCharging runs, so call updateCharging after a level change.
     */
    @Override
    public void setImageLevel(int level) {
        mIconLevel = level;
        super.setImageLevel(level);
        invalidate();
    }

    public void updateCharging(boolean isCharging) {
        mCharging = isCharging;
        setImageDrawable(getIcon());
    }

    protected Drawable getIcon() {
        if (mCharging) {
            return mEnableDarkMode ?
                    BatteryIcon.getInstance(getContext()).getGraphicChargeIconDarkMode(mIconLevel) :
                    BatteryIcon.getInstance(getContext()).getGraphicChargeIcon(mIconLevel);
        } else {
            return mEnableDarkMode ?
                    BatteryIcon.getInstance(getContext()).getGraphicIconDarkMode(mIconLevel) :
                    BatteryIcon.getInstance(getContext()).getGraphicIcon(mIconLevel);
        }
    }

    public void disable(boolean state) {
        // Returns early when the state is unchanged, so repeated calls leave the visibility alone.
        if (mDisabled == state) {
            return;
        }
        mDisabled = state;
        updateVisibility();
    }

    protected void updateVisibility() {
        int visibility = (mDisabled) ? View.GONE : View.VISIBLE;
        setVisibility(visibility);
    }

    /**
     * With this no-op, setImageDrawable from updateCharging is the way the glyph changes.
     */
    @Override
    public void setImageResource(int resId) {
        // Do nothing !!!
    }
}
