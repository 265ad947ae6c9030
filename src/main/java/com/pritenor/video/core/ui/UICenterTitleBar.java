/*
 * A bar with a single centred title, set from a string or a string resource, with optional click
 * handling and colour and theme setters. initFindViews inflates the layout and finds the title, so
 * it must run before any setter. An empty title makes the text INVISIBLE rather than GONE, so the
 * view still takes its space in the layout.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICenterTitleBar extends UIBase {

    private TextView vTitle;

    public UICenterTitleBar(Context context) {
        super(context);
    }

    public UICenterTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICenterTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_center_titlebar);
        vTitle = (TextView) findViewById(R.id.v_title);
    }

    public void setTitle(String title) {
        if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        } else {
            vTitle.setVisibility(INVISIBLE);
        }
    }

    /**
     * A positive resource id wins over the string. With titleRes 0 the string is used, and if that
     * is empty too the title is hidden. The listener is attached even when the title is hidden.
     */
    public void setTitle(int titleRes, String title, View.OnClickListener listener) {
        if (titleRes > 0) {
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(titleRes);
        } else {
            if (!TxtUtils.isEmpty(title)) {
                vTitle.setVisibility(VISIBLE);
                vTitle.setText(title);
            } else {
                vTitle.setVisibility(INVISIBLE);
            }
        }
        vTitle.setOnClickListener(listener);
    }

    /**
     * Chooses the text the same way as the overload above, and stores data as the title's tag so
     * the listener can read it from the clicked view.
     */
    public void setTitle(int titleRes, String title, BaseEntity data, View.OnClickListener listener) {
        if (titleRes > 0) {
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(titleRes);
        } else {
            if (!TxtUtils.isEmpty(title)) {
                vTitle.setVisibility(VISIBLE);
                vTitle.setText(title);
            } else {
                vTitle.setVisibility(INVISIBLE);
            }
        }
        vTitle.setTag(data);
        vTitle.setOnClickListener(listener);
    }

    /**
     * Colour resource ids are positive, so 0 or below falls back to c_3.
     */
    public void setTitleColor(int colorId) {
        if (colorId > 0) {
            vTitle.setTextColor(getResources().getColor(colorId));
        } else {
            vTitle.setTextColor(getResources().getColor(R.color.c_3));
        }
    }

    public void setTitleDarkColor() {
        vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
    }

    /**
     * A null entity leaves colour and background unchanged; otherwise both the title colour and
     * the background of the whole bar follow the theme.
     */
    public void onThemeChanged(ColorUtils.ColorEntity colorEntity) {
        if (colorEntity != null) {
            vTitle.setTextColor(colorEntity.titleColor);
            setBackgroundResource(colorEntity.bgRes);
        }
    }

}
