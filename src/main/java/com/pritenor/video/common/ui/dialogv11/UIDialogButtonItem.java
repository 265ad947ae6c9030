/*
 * A single dialog button that wraps an inflated Button, with setters for its colors, title,
 * clickability and click handling. The typed click listener is wrapped so that, at click time, it
 * gathers state from sibling sections of the owning dialog. It reaches them through the
 * UIDialogButton host that adopted this item: the checkbox state for IOnClickWithCheck, and the
 * input and password texts for IOnClickWithInput.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.utils.FontUtils;

public class UIDialogButtonItem extends UIDialogLayoutBase {
    private Button vBtn;

    private IDialogButtonClick mClickListener;
    /**
     * Set by UIDialogButton when the item is placed in a row or column. While it is null, check
     * callbacks receive false and input callbacks receive null strings.
     */
    private UIDialogButton uiButton;

    public UIDialogButtonItem(Context context) {
        super(context);
    }

    public UIDialogButtonItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogButtonItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_button_item_v11);
        vBtn = findViewById(R.id.v_btn);
    }

    protected void setUiButton(UIDialogButton uiButton) {
        this.uiButton = uiButton;
    }

    /**
     * An id of zero or below keeps the current value, so setButtonColor(0, R.color.x) changes only
     * the text color.
     */
    public UIDialogButtonItem setButtonColor(int btnBg, int btnTc) {
        if (btnBg > 0) {
            vBtn.setBackgroundResource(btnBg);
        }
        if (btnTc > 0) {
            vBtn.setTextColor(getResources().getColor(btnTc));
        }
        return this;
    }

    /**
     * The typeface is applied after setText because the base setText always resets it to the
     * normal one.
     */
    public UIDialogButtonItem setButton(int titleRes, String title) {
        setText(vBtn, titleRes, title);
        Typeface typeface = FontUtils.createTextRegularTypeface();
        vBtn.setTypeface(typeface);
        return this;
    }


    /**
     * View.setOnClickListener marks a view clickable again, so disabling here lasts only until a
     * listener is next set.
     */
    public void setButtonClickable(boolean clickable) {
        vBtn.setClickable(clickable);
    }

    /**
     * Replaces any wrapper installed by the typed overload on the same Button.
     */
    public UIDialogButtonItem setClickListener(OnClickListener clickListener) {
        vBtn.setOnClickListener(clickListener);
        return this;
    }

    public UIDialogButtonItem setClickListener(IDialogButtonClick clickListener) {
        if (clickListener == null) {
            return this;
        }
        mClickListener = clickListener;
        vBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first matching sub-interface wins, in the order IOnClick, IOnClickWithCheck,
                // IOnClickWithInput. A listener that implements none of them makes the click do
                // nothing.
                if (mClickListener instanceof IOnClick) {
                    ((IOnClick) mClickListener).onClick();
                } else if (mClickListener instanceof IOnClickWithCheck) {
                    boolean isCheck = false;
                    if (uiButton != null && uiButton.getUiDialog().getUiLayoutCheck() != null) {
                        isCheck = uiButton.getUiDialog().getUiLayoutCheck().isChecked();
                    }
                    ((IOnClickWithCheck) mClickListener).onClick(isCheck);
                } else if (mClickListener instanceof IOnClickWithInput) {
                    String pwdString = null;
                    String inputString = null;
                    if (uiButton != null && uiButton.getUiDialog().getUiLayoutInput() != null) {
                        inputString = uiButton.getUiDialog().getUiLayoutInput().getInputText();
                    }
                    if (uiButton != null && uiButton.getUiDialog().getUiLayoutInput() != null) {
                        pwdString = uiButton.getUiDialog().getUiLayoutInput().getPasswordText();
                    }
                    ((IOnClickWithInput) mClickListener).onClick(inputString, pwdString);
                }
            }
        });
        return this;
    }

    public interface IDialogButtonClick {

    }

    public interface IOnClick extends IDialogButtonClick {
        void onClick();
    }

    public interface IOnClickWithCheck extends IDialogButtonClick {
        void onClick(boolean isChecked);
    }

    public interface IOnClickWithInput extends IDialogButtonClick {
        void onClick(String inputStr, String pwdStr);
    }
}
