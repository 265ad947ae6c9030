/*
 * Builds a vertical, horizontally centred layout holding an ImageView above a white TextView.
 * Subclasses supply the icon resource and both top margins, and the view is toggled with show()
 * and gone().
 */
package com.pritenor.video.common.play.widget.gesture;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the gesture overlays: an icon with a text below it, centred, hidden until show().
 */
public abstract class GestureView extends LinearLayout {
    protected ImageView mIcon;
    /**
     * Left empty by the constructor, with no text set here.
     */
    protected TextView mText;

    public GestureView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mIcon = new ImageView(context);
        // getIcon and the margin getters are called from this constructor, before the subclass's
        // own field initializers run, so their results must not depend on the subclass's fields.
        mIcon.setImageResource(getIcon());
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = getIconMarginTop();
        addView(mIcon, iconParams);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = getTextMarginTop();
        addView(mText, textParams);
        // Starts GONE, so the overlay takes no space until show().
        setVisibility(View.GONE);
    }

    protected abstract int getIcon();

    protected abstract int getIconMarginTop();

    protected abstract int getTextMarginTop();

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void gone() {
        setVisibility(View.GONE);
    }
}
