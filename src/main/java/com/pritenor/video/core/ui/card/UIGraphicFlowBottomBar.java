/*
 * Renders a bottom bar with an optional leading image, a row of small semi-transparent text
 * labels, and a right-hand feedback icon whose visibility and click handler the caller controls.
 * setData drives the layout. It shows or hides the image depending on the URL, moves the text
 * container's start margin to leave room for the image, and rebuilds one TextView per label
 * through createTextView. The feedback methods act only on the bottom-right image and do not
 * depend on setData.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIGraphicFlowBottomBar extends RelativeLayout {
    private LinearLayout vTextContainer;
    private ImageView vCornerBottom;
    private ImageView vCornerBottomRight;

    public UIGraphicFlowBottomBar(Context context) {
        this(context, null);
    }

    public UIGraphicFlowBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIGraphicFlowBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init inflates the layout into this view and caches the three children that every public
        // method uses. Each constructor chains to this one, so the references are always set
        // before any setter runs.
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.ui_graphic_flow_bottom_bar, this);
        vCornerBottom = (ImageView) findViewById(R.id.v_corner_bottom);
        vTextContainer = (LinearLayout) findViewById(R.id.v_text_container);
        vCornerBottomRight = (ImageView) findViewById(R.id.v_corner_bottom_right);
    }

    public void setData(String url, String[] items) {
        if (TxtUtils.isEmpty(url)) {
            vCornerBottom.setVisibility(View.GONE);
        } else {
            vCornerBottom.setVisibility(View.VISIBLE);
            ImgUtils.load(vCornerBottom, url);
        }
        // The container's start margin follows the image. It is 0 when the URL is empty, so the
        // text starts at the edge; otherwise it is the dp_33 dimension, so the text clears the
        // image.
        RelativeLayout.LayoutParams containerLayoutParams = (LayoutParams) vTextContainer.getLayoutParams();
        int margin = TxtUtils.isEmpty(url) ? 0 : getResources().getDimensionPixelSize(R.dimen.dp_33);
        // setMarginStart exists only from API 17, so older releases fall back to leftMargin, which
        // is the start side in left-to-right layouts.
        if (Build.VERSION.SDK_INT >= 17) {
            containerLayoutParams.setMarginStart(margin);
        } else {
            containerLayoutParams.leftMargin = margin;
        }
        vTextContainer.setLayoutParams(containerLayoutParams);
        // Old labels are cleared before the null or empty check, so passing no items leaves an
        // empty row rather than stale text.
        vTextContainer.removeAllViews();

        if (items == null || items.length <= 0) {
            return;
        }

        for (int i = 0; i < items.length; i++) {
            // Only labels after the first get a leading gap. For example, three items get start
            // margins of 0, dp_6 and dp_6.
            TextView textView = createTextView(i > 0);
            textView.setText(items[i]);
            vTextContainer.addView(textView);
        }
    }

    public void showFeedBackButton() {
        vCornerBottomRight.setVisibility(View.VISIBLE);
    }

    public void hideFeedBackButton() {
        vCornerBottomRight.setVisibility(View.GONE);
    }

    /**
     * The listener is attached to the feedback icon only. While the icon is hidden with GONE it
     * receives no clicks.
     */
    public void setFeedBackClickListener(OnClickListener clickListener) {
        vCornerBottomRight.setOnClickListener(clickListener);
    }

    private TextView createTextView(boolean isVisibleSeparateLine) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if (isVisibleSeparateLine) {
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_6));
            } else {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_6);
            }
        }

        // Styling is fixed here: half alpha, the regular font, and 11sp black text.
        tv.setAlpha(0.5f);
        FontUtils.setTypeface(tv, FontUtils.MIPRO_REGULAR);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setLayoutParams(layoutParams);
        return tv;
    }
}
