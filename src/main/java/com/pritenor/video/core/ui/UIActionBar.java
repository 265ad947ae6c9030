/*
 * Builds a bar of up to three text buttons (cancel, more and ok) with optional separators,
 * inflated from ui_actionbar in initFindViews. Callers chain setViewStyle, setViews and the other
 * setters. setViewStyle records in isShowSpacing whether separators are wanted, and setViews reads
 * that flag to decide which separators to show, so the style must be set before the views. Text
 * colours come from resources, with an override when the "isDark" shared preference is "1".
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIActionBar extends UIBase {
    private LinearLayout vLayout;
    private TextView vCancel;
    private View vLeftSpacing;
    private TextView vMore;
    private View vRightSpacing;
    private TextView vOk;

    private boolean isShowSpacing;

    public UIActionBar(Context context) {
        super(context);
    }

    public UIActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_actionbar);
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vCancel = (TextView) findViewById(R.id.v_cancel);
        vLeftSpacing = findViewById(R.id.v_left_spacing);
        vMore = (TextView) findViewById(R.id.v_more);
        vRightSpacing = findViewById(R.id.v_right_spacing);
        vOk = (TextView) findViewById(R.id.v_ok);
    }

    /**
     * A resource id of 0 or less means no style for that part: the views go to
     * AppUtils.onDestoryViewWithImage, text falls back to c_black, and separators are turned off.
     */
    public UIActionBar setViewStyle(int layoutRes, int btnRes, int txtRes, int spacingRes) {
        // 容器布局
        if (layoutRes > 0) {
            vLayout.setBackgroundResource(layoutRes);
        } else {
            AppUtils.onDestoryViewWithImage(vLayout);
        }

        // 按钮背景
        if (btnRes > 0) {
            vCancel.setBackgroundResource(btnRes);
            vMore.setBackgroundResource(btnRes);
            vOk.setBackgroundResource(btnRes);
        } else {
            AppUtils.onDestoryViewWithImage(vCancel);
            AppUtils.onDestoryViewWithImage(vMore);
            AppUtils.onDestoryViewWithImage(vOk);
        }

        // 字体颜色
        if (txtRes > 0) {
            vCancel.setTextColor(getResources().getColorStateList(txtRes));
            vMore.setTextColor(getResources().getColorStateList(txtRes));
            vOk.setTextColor(getResources().getColorStateList(txtRes));
        } else {
            vCancel.setTextColor(getResources().getColor(R.color.c_black));
            vMore.setTextColor(getResources().getColor(R.color.c_black));
            vOk.setTextColor(getResources().getColor(R.color.c_black));
        }

        // 分隔线颜色，分隔线添加
        if (spacingRes > 0) {
            // The flag is only recorded here; separator visibility is decided later in setViews.
            isShowSpacing = true;
            vLeftSpacing.setBackgroundColor(getResources().getColor(spacingRes));
            vRightSpacing.setBackgroundColor(getResources().getColor(spacingRes));
        } else {
            isShowSpacing = false;
            AppUtils.onDestoryViewWithImage(vLeftSpacing);
            AppUtils.onDestoryViewWithImage(vRightSpacing);
        }

        // This is applied last, so when "isDark" equals "1" all three buttons use c_23 whatever
        // txtRes was.
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")){
            vCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            vMore.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            vOk.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        }
        return this;
    }

    /**
     * Changes only the ok button. Ids of 0 or less leave its background or colour as it is, unlike
     * setViewStyle, which resets them.
     */
    public UIActionBar setViewOkStyle(int btnRes, int txtRes) {
        if (btnRes > 0) {
            vOk.setBackgroundResource(btnRes);
        }
        if (txtRes > 0) {
            vOk.setTextColor(getResources().getColorStateList(txtRes));
        }
        return this;
    }

    public UIActionBar setViewEnabled(boolean cancelEnabled, boolean moreEnabled, boolean okEnabled) {
        vCancel.setEnabled(cancelEnabled);
        vMore.setEnabled(moreEnabled);
        vOk.setEnabled(okEnabled);
        return this;
    }

    public UIActionBar setViews(int cancelRes, int moreRes, int okRes, OnClickListener cancelClickListener,
            OnClickListener moreClickListener, OnClickListener okClickListener) {
        // Each id of 0 or less becomes a null label for the String overload below.
        setViews(cancelRes > 0 ? getResources().getString(cancelRes) : null, moreRes > 0 ? getResources().getString(
                moreRes) : null, okRes > 0 ? getResources().getString(okRes) : null, cancelClickListener,
                moreClickListener, okClickListener);
        return this;
    }

    public UIActionBar setViews(String cancel, String more, String ok, final OnClickListener cancelClickListener,
            OnClickListener moreClickListener, OnClickListener okClickListener) {
        // 设置cancel按钮
        if (TxtUtils.isEmpty(cancel)) {
            vCancel.setVisibility(View.GONE);
        } else {
            vCancel.setVisibility(View.VISIBLE);
            vCancel.setText(cancel);
            vCancel.setOnClickListener(cancelClickListener);
        }

        // 设置more按钮
        if (TxtUtils.isEmpty(more)) {
            vMore.setVisibility(View.GONE);
        } else {
            vMore.setVisibility(View.VISIBLE);
            vMore.setText(more);
            vMore.setOnClickListener(moreClickListener);
        }

        // 设置ok按钮
        if (TxtUtils.isEmpty(ok)) {
            vOk.setVisibility(View.GONE);
        } else {
            vOk.setVisibility(View.VISIBLE);
            vOk.setText(ok);
            vOk.setOnClickListener(okClickListener);
        }

        // Both separators start hidden and are shown again only between visible neighbours, and
        // only when isShowSpacing is set.
        vLeftSpacing.setVisibility(View.GONE);
        vRightSpacing.setVisibility(View.GONE);
        // 相邻按钮都显示时，按isShowSpacing设置vLeftSpacing / vRightSpacing
        if (vCancel.getVisibility() == View.VISIBLE) {
            if (vMore.getVisibility() == View.VISIBLE) {
                vLeftSpacing.setVisibility(isShowSpacing ? View.VISIBLE : View.GONE);
            }
            if (vOk.getVisibility() == View.VISIBLE) {
                vRightSpacing.setVisibility(isShowSpacing ? View.VISIBLE : View.GONE);
            }
        } else {
            if ((vMore.getVisibility() == View.VISIBLE) && (vOk.getVisibility() == View.VISIBLE)) {
                vRightSpacing.setVisibility(isShowSpacing ? View.VISIBLE : View.GONE);
            }
        }
        return this;
    }

    /**
     * Each colour id of 0 or less falls back to c_black, and unlike setViewStyle there is no
     * dark-mode override here.
     */
    public void setViewsColor(int colorCancel,int colorMore,int colorOk) {
        if (colorCancel > 0) {
            vCancel.setTextColor(getResources().getColor(colorCancel));
        } else {
            vCancel.setTextColor(getResources().getColor(R.color.c_black));
        }
        if (colorMore > 0) {
            vMore.setTextColor(getResources().getColor(colorMore));
        } else {
            vMore.setTextColor(getResources().getColor(R.color.c_black));
        }
        if (colorOk > 0) {
            vOk.setTextColor(getResources().getColor(colorOk));
        } else {
            vOk.setTextColor(getResources().getColor(R.color.c_black));
        }
    }
}
