package com.galtanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * The bottom area of the charging cover holding the up arrow and the unlock hint; it pulses
 * while the cover unlocks.
 */
public class UnlockContainer extends LinearLayout {

    public UnlockContainer(Context context) {
        super(context);
    }

    public UnlockContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoadingAnim() {
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(300);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }
}
