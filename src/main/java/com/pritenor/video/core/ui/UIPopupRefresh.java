/*
 * Shows one clickable text label with an optional left icon inflated from ui_popup_refresh, and
 * lets callers set or clear it in one call.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

public class UIPopupRefresh extends UIBase {
    private TextView vPopup;

    public UIPopupRefresh(Context context) {
        super(context);

    }

    public UIPopupRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UIPopupRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_popup_refresh);
        vPopup = findViewById(R.id.v_popup);
    }

    public void setViews(int resId, int iconId, View.OnClickListener onClickListener) {
        // A resource id above zero fills in text, icon and click listener. Otherwise all three are
        // cleared, so passing 0 blanks the popup and drops its listener.
        if (resId > 0) {
            vPopup.setText(resId);
            if (iconId > 0) {
                vPopup.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            } else {
                vPopup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            vPopup.setOnClickListener(onClickListener);
        } else {
            vPopup.setText("");
            vPopup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vPopup.setOnClickListener(null);
        }
    }
}
