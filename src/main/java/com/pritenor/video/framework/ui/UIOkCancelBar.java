/*
 * Shows up to two text buttons, ok and cancel, in a bar inflated from ui_common_okcancelbar;
 * setViews fills the labels, hides any button whose text id is not positive and attaches the click
 * listeners. The view fields are only assigned in initFindViews, so setViews must run after it.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.framework.R;

public class UIOkCancelBar extends UIBase {
    private TextView vOk;
    private TextView vCancel;

    public UIOkCancelBar(Context context) {
        super(context);
    }

    public UIOkCancelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIOkCancelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_common_okcancelbar);
        vOk = (TextView) findViewById(R.id.v_ok);
        vCancel = (TextView) findViewById(R.id.v_cancel);
    }

    /**
     * A text resource id of 0 or less hides that button with GONE, so the other button can take
     * its space; the listener is still attached to the hidden button.
     */
    public void setViews(int okBtnTxtRes, int cancelBtnTxtRes, OnClickListener okOnClick, OnClickListener cancelOnClick) {
        if (okBtnTxtRes > 0) {
            vOk.setVisibility(View.VISIBLE);
            vOk.setText(okBtnTxtRes);
        } else {
            vOk.setVisibility(View.GONE);
        }
        if (cancelBtnTxtRes > 0) {
            vCancel.setVisibility(View.VISIBLE);
            vCancel.setText(cancelBtnTxtRes);
        } else {
            vCancel.setVisibility(View.GONE);
        }
        // Listeners are set unconditionally, so passing null removes a listener left by an earlier
        // call.
        vOk.setOnClickListener(okOnClick);
        vCancel.setOnClickListener(cancelOnClick);
    }

}
