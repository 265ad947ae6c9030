/*
 * Compound bar that inflates a layout with two message lines and a cancel icon. Callers then wire
 * clicks, set the text and resize it for orientation. Clicks are split: the view's own click
 * listener goes to the cancel icon, and a separate setter targets the second line.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;

public class BottomMsgView extends RelativeLayout {

    private TextView vBottomMessageOne;
    private TextView vBottomMessageTwo;
    private ImageView vBottomCancel;

    public BottomMsgView(Context context) {
        super(context);
        init(context);
    }

    public BottomMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as parent puts the layout's children directly under this view. Every
     * constructor calls it, so the child fields are set before any other method uses them.
     */
    private void init(Context context) {
        View view = View.inflate(context, R.layout.bottom_msg_layout, this);
        vBottomMessageOne = view.findViewById(R.id.vp_bottom_popup_message1);
        vBottomMessageTwo = view.findViewById(R.id.vp_bottom_popup_message2);
        vBottomCancel = view.findViewById(R.id.vp_bottom_popup_cancel);
    }

    /**
     * Forwards to the cancel icon instead of registering on the bar, so taps elsewhere on the bar
     * don't reach this listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (vBottomCancel != null) {
            vBottomCancel.setOnClickListener(l);
        }
    }

    public void setBottomAlertClickListener(OnClickListener l) {
        vBottomMessageTwo.setOnClickListener(l);
    }

    /**
     * The first line shows only in the big form; the second line always gets the text.
     */
    public void showMsgApart(boolean isBigForm, CharSequence charSequence) {
        vBottomMessageOne.setVisibility(isBigForm ? VISIBLE : GONE);
        vBottomMessageTwo.setText(charSequence);
    }

    /**
     * Landscape widens the second line and uses the larger text size with the cancel icon shown;
     * portrait narrows, shrinks and hides it. Dimensions are read as pixels, so text sizes pass
     * the pixel unit.
     */
    public void reLayoutMsg(boolean isLandscape) {
        if (isLandscape) {
            vBottomMessageTwo.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.dp_320));
            vBottomMessageTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.sp_13));
            vBottomMessageOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.sp_13));
            vBottomCancel.setVisibility(VISIBLE);
        } else {
            vBottomMessageTwo.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.dp_200));
            vBottomMessageTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.sp_11));
            vBottomMessageOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.sp_11));
            vBottomCancel.setVisibility(GONE);
        }
    }
}
