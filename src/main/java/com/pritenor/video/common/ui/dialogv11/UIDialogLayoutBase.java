/*
 * Base class for dialog sections. Every constructor chains to the three-argument one, which calls
 * initFindViews so the subclass inflates its layout into itself and caches its child views.
 * UIDialogV11.addLayoutUI sets the back-reference to the owning dialog, and onDestory clears it.
 * The shared setText helper picks the text source and the visibility.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.utils.FontUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 仅能通过UIDialogV11添加
 * <p>
 * 该类继承自LinearLayout,按定义时继承至此类都是作为UIDialogV11中的子View
 */

public abstract class UIDialogLayoutBase extends LinearLayout implements IInitListener {
    private UIDialogV11 uiDialog;
    private View vView;

    public UIDialogLayoutBase(Context context) {
        this(context, null);
    }

    public UIDialogLayoutBase(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIDialogLayoutBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs before subclass field initializers. A field assigned in initFindViews must
        // therefore have no initializer, or the value found there is overwritten.
        initFindViews();
    }

    public void inflateView(int resId) {
        vView = inflate(getContext(), resId, this);
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {

    }

    protected void setDialog(UIDialogV11 dialog) {
        uiDialog = dialog;
    }

    protected void onDestory() {
        uiDialog = null;
    }

    /**
     * A resource id above 0 wins over the string: (id, "abc") shows the resource text, (0, "abc")
     * shows "abc", and (0, "") hides the view. Subclasses that want another typeface must set it
     * after calling this.
     */
    protected UIDialogLayoutBase setText(TextView vText, int textRes, String text) {
        if (vText == null) {
            return this;
        }
        if (textRes > 0) {
            vText.setVisibility(VISIBLE);
            vText.setText(textRes);
        } else if (!TxtUtils.isEmpty(text)) {
            vText.setVisibility(VISIBLE);
            vText.setText(text);
        } else {
            vText.setVisibility(GONE);
        }
        Typeface typeface = FontUtils.createTextNormalTypeface();
        vText.setTypeface(typeface);
        return this;
    }

    public UIDialogV11 getUiDialog() {
        return uiDialog;
    }
}
