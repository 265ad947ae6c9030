/*
 * Sets up a bar of two text buttons, OK and Cancel, whose labels, visibility and click listeners
 * come from one setViews call.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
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
        vOk = (TextView) findViewById(R.id.v_ok);
        vCancel = (TextView) findViewById(R.id.v_cancel);
    }

    /**
     * A resource id above 0 shows the button with that text, while 0 or less hides it. Listeners
     * are set in both cases, so passing null clears an earlier one.
     */
    public void setViews(int okTextRes, int cancelTextRes, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener){
        if (okTextRes > 0){
            vOk.setVisibility(VISIBLE);
            vOk.setText(okTextRes);
        }else{
            vOk.setVisibility(GONE);
        }

        if (cancelTextRes > 0){
            vCancel.setVisibility(VISIBLE);
            vCancel.setText(cancelTextRes);
        }else{
            vCancel.setVisibility(GONE);
        }

        vOk.setOnClickListener(okClickListener);
        vCancel.setOnClickListener(cancelClickListener);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through
     * getResources().getColor. An id of 0 or less leaves the current color unchanged.
     */
    public void setCancelColor(int color) {
        if (color > 0){
            vCancel.setTextColor(getResources().getColor(color));
        }
    }
}
