/*
 * Adds a second checked-change listener that is called from performClick, which runs on a click
 * but not when setChecked is called from code.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * A switch whose "perform" listener hears only the user's taps, not setChecked from code.
 */
public class SwitchButton extends Switch {
    private CompoundButton.OnCheckedChangeListener mOnPerformCheckedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnPerformCheckedChangeListener != null) {
            // Called after super.performClick has toggled the switch, so isChecked already gives
            // the new state.
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
