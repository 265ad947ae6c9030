/*
 * Builds a title bar with an optional left icon, a title, an optional right icon and an optional
 * divider, all set through chainable setters that return this. setViewStyle sets background, title
 * colour, gravity and divider, and records whether the title is centred. setImgLeft and
 * setImgRight then use that flag to keep a lone icon balanced, so setViewStyle should be called
 * before them.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UITitleBar extends UIBase {
    /**
     * True only after setViewStyle receives exactly Gravity.CENTER or Gravity.CENTER_HORIZONTAL.
     */
    protected boolean isTitleCenter;
    protected View vSpacing;
    protected RelativeLayout vLayout;
    protected TextView vTitle;
    protected ImageView vImgLeft, vImgRight;

    public UITitleBar(Context context) {
        super(context);
    }

    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_titlebar);

        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vImgLeft = (ImageView) findViewById(R.id.v_img_left);
        vTitle = (TextView) findViewById(R.id.v_title);
        vImgRight = (ImageView) findViewById(R.id.v_img_right);
        vSpacing = findViewById(R.id.v_spacing);
    }

    /**
     * When the title is centred and only one icon is visible, the other becomes INVISIBLE so it
     * keeps its space. For example, with a back icon on the left and no right icon, both sides
     * take equal width and the title stays in the middle. It only ever turns a hidden icon
     * INVISIBLE.
     */
    private void checkTitleCenter() {
        if (isTitleCenter) {
            if (vImgLeft.getVisibility() == View.VISIBLE && vImgRight.getVisibility() != View.VISIBLE) {
                vImgRight.setVisibility(View.INVISIBLE);
            }
            if (vImgRight.getVisibility() == View.VISIBLE && vImgLeft.getVisibility() != View.VISIBLE) {
                vImgLeft.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Zero or lower for any resource id selects the default for that part. The title colour id is
     * read as a colour state list and the divider id as a colour resource, not a raw colour value.
     */
    public UITitleBar setViewStyle(int resIdBg, int resIdTvColor, int gravity, int colorSpacing) {
        if (resIdBg > 0) {
            vLayout.setBackgroundResource(resIdBg);
        } else {
            AppUtils.onDestoryViewWithImage(vLayout);
        }
        if (resIdTvColor > 0) {
            vTitle.setTextColor(getResources().getColorStateList(resIdTvColor));
        } else {
            vTitle.setTextColor(getResources().getColor(R.color.c_black));
        }

        if (gravity > 0) {
            vTitle.setGravity(gravity);
            // The test is exact equality, so a combined value such as CENTER_HORIZONTAL with TOP
            // counts as not centred.
            if (Gravity.CENTER == gravity || Gravity.CENTER_HORIZONTAL == gravity) {
                isTitleCenter = true;
            } else {
                isTitleCenter = false;
            }
        } else {
            // Gravity of zero or lower leaves isTitleCenter at its previous value.
            vTitle.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (colorSpacing > 0) {
            vSpacing.setVisibility(VISIBLE);
            vSpacing.setBackgroundColor(getResources().getColor(colorSpacing));
        } else {
            vSpacing.setVisibility(GONE);
            AppUtils.onDestoryViewWithImage(vSpacing);
        }
        return this;
    }

    /**
     * A resource id wins over a URL; with neither, the icon is hidden. The listener is set in
     * every case, and null clears it.
     */
    public UITitleBar setImgLeft(int resId, String url, OnClickListener listener) {
        if (resId > 0) {
            vImgLeft.setVisibility(View.VISIBLE);
            vImgLeft.setImageResource(resId);
        } else if (!TxtUtils.isEmpty(url)) {
            vImgLeft.setVisibility(View.VISIBLE);
            ImgUtils.load(vImgLeft, url);
        } else {
            vImgLeft.setVisibility(View.GONE);
        }
        checkTitleCenter();
        vImgLeft.setOnClickListener(listener);
        return this;
    }

    /**
     * A string resource wins over the text; with neither, the title is hidden.
     */
    public UITitleBar setTitle(int resId, String title) {
        if (resId > 0) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(resId);
        } else if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
        } else {
            vTitle.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Mirrors setImgLeft; checkTitleCenter runs after the visibility change so the left icon can
     * be balanced against this one.
     */
    public UITitleBar setImgRight(int resId, String url, OnClickListener listener) {
        if (resId > 0) {
            vImgRight.setVisibility(View.VISIBLE);
            vImgRight.setImageResource(resId);
        } else if (!TxtUtils.isEmpty(url)) {
            vImgRight.setVisibility(View.VISIBLE);
            ImgUtils.load(vImgRight, url);
        } else {
            vImgRight.setVisibility(View.GONE);
        }
        checkTitleCenter();
        vImgRight.setOnClickListener(listener);
        return this;
    }

}
