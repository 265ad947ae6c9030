/*
 * Title row with an icon and text, inflated from a layout and filled by resource id through three
 * setters.
 */
package com.pritenor.video.feature.mine.vip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;

public class VipTitleBar extends FrameLayout {

    private Context mContext;
    private ImageView mHeadIcon;
    private TextView mTitle;

    public VipTitleBar(Context context) {
        this(context, null);
    }

    public VipTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored before init runs, because init inflates the layout with it.
        mContext = context;
        init();
    }

    public void init() {
        View root = View.inflate(mContext, R.layout.ui_vip_title_bar, this);
        // Both views must exist in the layout, or the setters below fail on null.
        mHeadIcon = (ImageView) root.findViewById(R.id.head_icon);
        mTitle = (TextView) root.findViewById(R.id.head_text);
    }

    public void setHeadIcon(int resId) {
        mHeadIcon.setImageResource(resId);
    }

    /**
     * Takes a string resource id.
     */
    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the view's resources.
     */
    public void setTextColor(int colorRes) {
        mTitle.setTextColor(getResources().getColor(colorRes));
    }
}
