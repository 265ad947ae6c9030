/*
 * Shows the volume overlay, a speaker icon with a percentage label, attached full-size to its
 * parent by create. Each setPercent call refreshes the text and shows the overlay, and
 * adjustSeekEnd hides it. It uses the same margin dimensions as the seek overlay, so both lay out
 * alike.
 */
package com.pritenor.video.common.play.widget.gesture;

import android.content.Context;
import android.widget.FrameLayout;

import com.pritenor.video.common.R;

/**
 * 手势音量控制
 *
 */
public class GestureVolumn extends GestureView {

    public GestureVolumn(Context context) {
        super(context);
    }

    public static GestureVolumn create(FrameLayout parent) {
        GestureVolumn GestureVolumn = new GestureVolumn(parent.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        GestureVolumn.setLayoutParams(params);
        parent.addView(GestureVolumn);
        return GestureVolumn;
    }

    public void adjustSeekEnd() {
        //  音量调节 结束
        gone();
    }


    @Override
    protected int getIcon() {
        return R.drawable.vp_vol_icon_big;
    }

    @Override
    protected int getIconMarginTop() {
        return getResources().getDimensionPixelSize(R.dimen.comm_vp_volumn_icon_margin_top);
    }

    @Override
    protected int getTextMarginTop() {
        return getResources().getDimensionPixelSize(R.dimen.comm_vp_volumn_percent_margin_top);
    }

    /**
     * The value is shown as given, with no clamping, so out-of-range inputs appear as they are.
     */
    public void setPercent(int percent) {
        mText.setText(percent + "%");
        show();
    }
}
