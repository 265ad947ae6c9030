/*
 * Checkbox section of the dialog; button items read its state at click time for IOnClickWithCheck
 * callbacks.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.pritenor.video.common.R;

public class UIDialogCheck extends UIDialogLayoutBase {
    private CheckBox vCheck;


    public UIDialogCheck(Context context) {
        super(context);
    }

    public UIDialogCheck(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogCheck(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_check_v11);
        vCheck = findViewById(R.id.v_check);
    }

    /**
     * The label goes through the base setText, which sets visibility on the CheckBox itself. So
     * setCheck(0, 0, null, true) leaves a hidden box that isChecked still reports as true.
     */
    public UIDialogCheck setCheck(int checkImageRes, int checkTextRes, String checkText, boolean isCheck) {
        if (checkImageRes > 0) {
            vCheck.setButtonDrawable(checkImageRes);
        }
        vCheck.setChecked(isCheck);
        setText(vCheck, checkTextRes, checkText);
        return this;
    }


    public boolean isChecked() {
        return vCheck.isChecked();
    }
}
