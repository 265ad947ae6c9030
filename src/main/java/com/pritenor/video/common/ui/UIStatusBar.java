/*
 * Shows short status messages in a TextSwitcher whose children come from makeView, and sets the
 * switcher's background. setStatusBarText writes into the hidden child and switches to it. For
 * non-empty text it restarts a TimerUtils delay timer with the value 5, and onTimer clears the
 * text when that timer fires. isEnabled and setEnabled only read and write a local flag and leave
 * the view's real enabled state alone.
 */
package com.pritenor.video.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;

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

        vSwitcher = findViewById(R.id.v_switcher);
        // The factory supplies the switcher's two child TextViews, so it must be set before any
        // text is shown.
        vSwitcher.setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // The dimension is read in pixels and applied as a pixel size, so no second scaling
        // happens.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_10));
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    public void setStatusBarBgColor(int colorRes, String colorStr, int colorValue) {
        if (vSwitcher != null) {
            // The sources are tried in order: a positive color resource id, then a color string
            // parsed by Color.parseColor, which throws on bad input, then a non-zero ARGB value.
            // If none applies, the background is removed.
            if (colorRes > 0) {
                vSwitcher.setBackgroundColor(getResources().getColor(colorRes));
            } else if (!TxtUtils.isEmpty(colorStr)) {
                vSwitcher.setBackgroundColor(Color.parseColor(colorStr));
            } else if (colorValue != 0) {
                vSwitcher.setBackgroundColor(colorValue);
                // Only a raw color value switches dark status bar mode, and only pure white turns
                // it on.
                if (colorValue == Color.WHITE) {
                    MiuiUtils.setStatusBarDarkMode(getContext(), true);
                } else {
                    MiuiUtils.setStatusBarDarkMode(getContext(), false);
                }
            } else {
                vSwitcher.setBackground(null);
            }
        }
    }

    public void setStatusBarText(int txtRes, String textStr, int txtColorRes, String textColorStr) {
        if (vSwitcher != null) {
            // Writing into the hidden child and then calling showNext animates from the old text
            // to the new text.
            View view = vSwitcher.getNextView();
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (txtRes > 0) {
                    text.setText(txtRes);
                    // Removing first restarts the delay, so repeated messages don't queue several
                    // clears.
                    TimerUtils.getInstance().removeDelayTimer(5, this);
                    TimerUtils.getInstance().addDelayTimer(5, this);
                } else if (!TxtUtils.isEmpty(textStr)) {
                    text.setText(textStr);
                    TimerUtils.getInstance().removeDelayTimer(5, this);
                    TimerUtils.getInstance().addDelayTimer(5, this);
                } else {
                    // Empty input sets no timer, but the switch below still runs and shows a blank
                    // child.
                    text.setText("");
                }

                // Without a color argument, the child keeps whatever color it was given last time.
                if (txtColorRes > 0) {
                    text.setTextColor(getResources().getColor(txtColorRes));
                } else if (!TxtUtils.isEmpty(textColorStr)) {
                    text.setTextColor(Color.parseColor(textColorStr));
                }
            }

            vSwitcher.showNext();
        }
    }

    @Override
    public void onTimer() {
        if (vSwitcher != null) {
            // TextSwitcher.setText fills the next child and switches to it, so the cleared state
            // also animates in.
            vSwitcher.setText("");
        }
    }

    @Override
    public boolean isEnabled() {
        // Returns the local flag, not View's enabled state; super.setEnabled is never called.
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
