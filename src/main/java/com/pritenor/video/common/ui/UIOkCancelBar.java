/*
 * Shows an OK and a Cancel button from an inflated layout and lets callers label, enable, recolor
 * and wire them. setViews hides a button whose text resource id is not positive and always
 * replaces both click listeners.
 */
package com.pritenor.video.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.ui.UIBase;

public class UIOkCancelBar extends UIBase {
    private TextView vOk;
    private TextView vCancel;

    public UIOkCancelBar(Context context) {
        super(context);
    }

    public UIOkCancelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOkCancelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_okcancelbar);
        vOk = findViewById(R.id.v_ok);
        vCancel = findViewById(R.id.v_cancel);
    }

    public void setOkEnabled(boolean enabled) {
        vOk.setEnabled(enabled);
    }

    public void setCancelEnabled(boolean enabled) {
        vCancel.setEnabled(enabled);
    }

    public void setViews(int okText, int cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // For example, okText 0 hides OK, yet the OK listener is still replaced. A null listener
        // clears the one set earlier.
        if (okText > 0) {
            vOk.setVisibility(VISIBLE);
            vOk.setText(okText);
        } else {
            vOk.setVisibility(GONE);
        }
        if (cancelText > 0) {
            vCancel.setVisibility(VISIBLE);
            vCancel.setText(cancelText);
        } else {
            vCancel.setVisibility(GONE);
        }
        vOk.setOnClickListener(okListener);
        vCancel.setOnClickListener(cancelListener);
    }

    /**
     * Takes a color resource id, not a color value; 0 or a negative id leaves the color unchanged.
     */
    public void setCancelColor(int color) {
        if (color > 0) {
            vCancel.setTextColor(getResources().getColor(color));
        }
    }
}
