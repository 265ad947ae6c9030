/*
 * Keeps a single GradientDrawable as the background and recomputes its corner radius whenever the
 * height changes, so the ends stay fully round at any size; the fill colour is set separately.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView on a rounded background of one colour (half its height as corner radius).
 */
public class UIRoundTextView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public UIRoundTextView(Context context) {
        this(context, null);
    }

    public UIRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so every instance gets this drawable.
        setBackground(mBackground);
    }

    public void setBackGroundColor(int color) {
        mBackground.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height rounds both ends fully, e.g. 60 px high gives a 30 px radius.
        mBackground.setCornerRadius(h / 2f);
    }
}
