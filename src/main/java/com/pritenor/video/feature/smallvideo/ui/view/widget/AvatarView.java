/*
 * Circular image view that flips a selection flag each time callOnClick runs and, when animation
 * is enabled, calls the animation hook before the normal click handling.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pritenor.video.screenshot.CircleImageView;

public class AvatarView extends CircleImageView {

    private boolean animEnable = true;
    private boolean isSelected = false;

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        // The two shorter constructors funnel into the three-argument one with defStyleAttr -1.
        this(context, attrs, -1);
    }

    @Override
    public boolean callOnClick() {
        // Only callOnClick toggles the flag. A touch click goes through performClick and does not
        // reach this override.
        isSelected = !isSelected;
        if (animEnable) {
            doAnim();
        }
        return super.callOnClick();
    }

    private void doAnim() {

    }
}
