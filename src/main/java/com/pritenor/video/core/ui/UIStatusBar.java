/*
 * A one-line status strip built on a TextSwitcher. Each new text is written into the hidden child,
 * and showNext swaps it in. A non-empty text starts a single delayed timer of 5 through
 * TimerUtils, and when it fires the switcher's text is cleared. The background colour and alpha of
 * the switcher can be set separately. The enabled flag is kept in a field of its own.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.ViewUtils;

public class UIStatusBar extends UIBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener {
    private TextSwitcher vSwitcher;
    private boolean isEnabled;

    public UIStatusBar(Context context) {
        super(context);
    }

    public UIStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_statusbar);
        vSwitcher = (TextSwitcher) findViewById(R.id.v_switcher);
        // The factory must be set before any text call, because setStatusBarText and onTimer work
        // on the children makeView creates.
        vSwitcher.setFactory(this);
    }

    @Override
    public View makeView() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // getDimensionPixelSize gives pixels, so the size unit is set to COMPLEX_UNIT_PX to stop
        // it being scaled a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                         getResources().getDimensionPixelSize(R.dimen
                                                                      .sp_10));
        text.setLayoutParams(new
                                     FrameLayout.LayoutParams(FrameLayout
                                                                      .LayoutParams.MATCH_PARENT,
                                                              FrameLayout
                                                                      .LayoutParams.MATCH_PARENT));
        return text;
    }

    public void setStatusBarBgColor(int color, String colorString, int
            colorValue) {
        if (vSwitcher != null) {
            // The first usable source wins: a positive resource id, then a non-empty colour
            // string, then a non-zero colour value. With none of them the background is removed.
            if (color > 0) {
                vSwitcher.setBackgroundColor(getResources().getColor(color));
            } else if (!TxtUtils.isEmpty(colorString)) {
                vSwitcher.setBackgroundColor(ViewUtils.parseColor(colorString));
            } else if (colorValue != 0) {
                vSwitcher.setBackgroundColor(colorValue);
            } else {
                vSwitcher.setBackground(null);
            }
        }
    }

    public void setStatusBarBgAlpha(int abs) {
        if (vSwitcher != null) {
            // The sign is dropped and the value is read as a percent, so -50 and 50 both give an
            // alpha of 0.5.
            vSwitcher.setAlpha(Math.abs(abs) / 100f);
        }
    }

    public void setStatusBarText(int resId, String text, int resColor, String
            color) {
        if (vSwitcher != null) {
            // The text goes into the hidden child, then showNext brings it in. So each call
            // switches views, even when the text is empty.
            View view = vSwitcher.getNextView();
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (resId > 0) {
                    tv.setText(resId);
                    // The timer is removed before it is added, so repeated calls keep only one
                    // pending timer for this listener, and its delay starts again from this call.
                    TimerUtils.getInstance().removeDelayTimer(
                            5, this);
                    TimerUtils.getInstance().addDelayTimer(5,
                                                           this);
                } else if (!TxtUtils.isEmpty(text)) {
                    tv.setText(text);
                    TimerUtils.getInstance().removeDelayTimer(
                            5, this);
                    TimerUtils.getInstance().addDelayTimer(5,
                                                           this);
                } else {
                    // Empty input clears the text but leaves any timer already pending in place.
                    tv.setText("");
                }
                // With no colour given, the next view keeps whatever colour it had from an earlier
                // call.
                if (resColor > 0) {
                    tv.setTextColor(getResources().getColor(resColor));
                } else if (!TxtUtils.isEmpty(color)) {
                    tv.setTextColor(Color.parseColor(color));
                }
            }
            vSwitcher.showNext();
        }
    }

    @Override
    public void onTimer() {
        if (vSwitcher != null) {
            // setText sends the empty text through the switcher, so clearing is also shown as a
            // switch.
            vSwitcher.setText("");
        }

    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Only the field is stored. super.setEnabled is not called, so the View's own enabled state
     * stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }
}
