/*
 * A frame that shows a selection badge in its bottom-right corner over a border background. The
 * badge image and the frame background both change with the selected state. All constructors run
 * init once, and setSelected swaps the badge icon and the background.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.framework.utils.DeviceUtils;

/**
 * Function: 多媒体编辑视图
 */

public class UIMediaEditView extends FrameLayout {

    private ImageView mSelector;

    /**
     * Every constructor delegates to the three-argument form, so init runs exactly once whichever
     * one is used.
     */
    public UIMediaEditView(Context context) {
        this(context, null);
    }

    public UIMediaEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIMediaEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The badge is placed bottom-right with 8dp margins converted to pixels through
     * DeviceUtils.dip2px.
     */
    private void init() {
        mSelector = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.rightMargin = DeviceUtils.dip2px(8);
        params.bottomMargin = DeviceUtils.dip2px(8);
        mSelector.setLayoutParams(params);
        mSelector.setImageResource(R.drawable.selector_media_view_image_status);
        addView(mSelector);

        setBackgroundResource(R.drawable.selector_media_view_image_selector_border);
        // Setting a background drawable can apply that drawable's padding to the view, so padding
        // is reset to zero afterwards.
        setPadding(0, 0, 0, 0);
    }

    /**
     * After any call, including one with false, the background stays the shape drawable and no
     * longer uses the border selector set in init. Padding is zeroed again for the same reason as
     * in init.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mSelector.setImageResource(selected ? R.drawable.ic_media_image_status_s : R.drawable.ic_media_image_status_n);
        setBackgroundResource(R.drawable.shape_bg_media_edit_view);
        setPadding(0, 0, 0, 0);
    }

}
