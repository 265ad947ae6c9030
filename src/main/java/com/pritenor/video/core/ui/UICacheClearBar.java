/*
 * A bar with a left block of two text lines and a right block holding an action label and a count,
 * where each block takes its own click listener. initFindViews inflates the layout and finds the
 * views, so it must run before any setter. setViews fills every text at once, setCount later
 * updates only the count, and setViewsColor picks text colours from a dark-mode preference or from
 * colour resource ids supplied by the caller.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UICacheClearBar extends UIBase {
    private LinearLayout vLeftLayout;
    private TextView vLeftTop;
    private TextView vLeftBottom;
    private LinearLayout vRightLayout;
    private TextView vOk;
    private TextView vCount;
    private View vSpacing;

    public UICacheClearBar(Context context) {
        super(context);
    }

    public UICacheClearBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICacheClearBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_cacheclearbar);
        vLeftLayout = (LinearLayout) findViewById(R.id.v_left_layout);
        vLeftTop = (TextView) findViewById(R.id.v_left_top);
        vLeftBottom = (TextView) findViewById(R.id.v_left_bottom);
        vRightLayout = (LinearLayout) findViewById(R.id.v_right_layout);
        vOk = (TextView) findViewById(R.id.v_ok);
        vCount = (TextView) findViewById(R.id.v_count);
        // Outside MIUI builds the whole left block is removed from the layout, so only the right
        // block shows.
        if (!AppMagicConfig.isForMiUi) {
            vLeftLayout.setVisibility(GONE);
        }
    }

    /**
     * An empty string for any text hides that view with GONE rather than showing blank text, so
     * the caller decides which parts appear. listener1 serves the left block and listener2 the
     * right block.
     */
    public void setViews(String leftTop, String leftBottom, String ok, String count, View.OnClickListener listener1,
                         View.OnClickListener listener2) {
        // When MiuiUtils.isXMS() is true the left block is hidden whatever texts are passed below.
        if (MiuiUtils.isXMS()) {
            vLeftLayout.setVisibility(GONE);
        } else {
            vLeftBottom.setVisibility(VISIBLE);
        }
        if (TxtUtils.isEmpty(leftTop)) {
            vLeftTop.setVisibility(GONE);
        } else {
            vLeftTop.setVisibility(VISIBLE);
            vLeftTop.setText(leftTop);
        }
        if (TxtUtils.isEmpty(leftBottom)) {
            vLeftBottom.setVisibility(GONE);
        } else {
            vLeftBottom.setVisibility(VISIBLE);
            vLeftBottom.setText(leftBottom);
        }
        if (TxtUtils.isEmpty(ok)) {
            vOk.setVisibility(GONE);
        } else {
            vOk.setVisibility(VISIBLE);
            vOk.setText(ok);
        }
        if (TxtUtils.isEmpty(count)) {
            vCount.setVisibility(GONE);
        } else {
            vCount.setVisibility(VISIBLE);
            vCount.setText(count);
        }

        vLeftLayout.setOnClickListener(listener1);
        vRightLayout.setOnClickListener(listener2);
    }

    /**
     * Follows the same rule as setViews: an empty count hides the view, otherwise it shows the new
     * text, and the other views are left untouched.
     */
    public void setCount(String count) {
        if (TxtUtils.isEmpty(count)) {
            vCount.setVisibility(GONE);
        } else {
            vCount.setVisibility(VISIBLE);
            vCount.setText(count);
        }
    }

    /**
     * The arguments are colour resource ids, and 0 or below selects a default: c_black for leftTop
     * and ok, c_black_40 for leftBottom. When the shared preference "isDark" reads "1", all three
     * views get c_23 and the arguments are ignored. A missing preference reads as "0", which means
     * light.
     */
    public void setViewsColor(int leftTop, int leftBottom, int ok) {
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
            vLeftTop.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            vLeftBottom.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            vOk.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        } else {
            if (leftTop > 0) {
                vLeftTop.setTextColor(getResources().getColor(leftTop));
            } else {
                vLeftTop.setTextColor(getResources().getColor(R.color.c_black));
            }
            if (leftBottom > 0) {
                vLeftBottom.setTextColor(getResources().getColor(leftBottom));
            } else {
                vLeftBottom.setTextColor(getResources().getColor(R.color.c_black_40));
            }
            if (ok > 0) {
                vOk.setTextColor(getResources().getColor(ok));
            } else {
                vOk.setTextColor(getResources().getColor(R.color.c_black));
            }
        }
    }

 }
