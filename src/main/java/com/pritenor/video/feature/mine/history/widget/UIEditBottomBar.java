/*
 * Bottom bar for history edit mode that holds a delete icon and a delete label. The host registers
 * one click listener for both views and turns the bar on or off with setEnabled. The bar starts
 * disabled once its views are found, and the state shows as full or faded alpha.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * Usage : history edit mode's bottom bar, delete button, init state is .setEnable(false);
 */

public class UIEditBottomBar extends UIBase {
    private ImageView mDelIv;
    private TextView mDelTv;

    public UIEditBottomBar(Context context) {
        super(context);
    }

    public UIEditBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEditBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_edit_bottom_bar);
        // Both views must be looked up before setEnabled runs below, because it reads them.
        mDelIv = findViewById(R.id.v_edit_delete);
        mDelTv = findViewById(R.id.v_edit_text_delete);
        setEnabled(false);
    }

    /**
     * Call this after initFindViews, since both views are dereferenced here.
     */
    public void setEventListener(View.OnClickListener listener) {
        mDelIv.setOnClickListener(listener);
        mDelTv.setOnClickListener(listener);
    }


    @Override
    public void setEnabled(boolean enabled) {
        mDelIv.setEnabled(enabled);
        if (enabled) {
            mDelIv.setAlpha(1);
            mDelTv.setAlpha(1);
        } else {
            // An alpha of 0.2 is the disabled look for both views.
            mDelIv.setAlpha(0.2f);
            mDelTv.setAlpha(0.2f);
        }
    }
}
