/*
 * A single menu cell made of an icon and a title; setViews fills both from resource ids and makes
 * the whole cell the click target.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;

/**
 * 菜单：一列一行的
 */
public class UIIconMenuItem extends UIBase {
    private ImageView vIcon;
    private TextView vTitle;

    public UIIconMenuItem(Context context) {
        super(context);
    }

    public UIIconMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIIconMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_iconmenu_item);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);

    }

    public void setViews(int iconRes, int titleRes, View.OnClickListener listener) {

        // A positive id means a resource is given. Zero or a negative id clears the icon through
        // AppUtils, so a reused cell does not keep an earlier image.
        if (iconRes > 0) {
            vIcon.setImageResource(iconRes);
        } else {
            AppUtils.onDestoryViewWithImage(vIcon);
        }

        if (titleRes > 0) {
            vTitle.setText(titleRes);
        } else {
            vTitle.setText("");
        }

        // Passing null removes any listener set by an earlier call, so a reused cell does not keep
        // a stale action.
        if (listener != null) {
            setOnClickListener(listener);
        } else {
            setOnClickListener(null);
        }
    }
}
