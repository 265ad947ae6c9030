/*
 * Builds the body of an edit dialog: a title, one text field and an OK/Cancel bar. setViews fills
 * in the title and hint, preferring a resource id over a plain string, and hides the title when
 * neither is given. It also passes both listeners to the bar with fixed Cancel and OK labels.
 * getEditText reads the entry, and closeInput hides the keyboard.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIEditDialog extends UIBase {

    private TextView vTitle;
    private EditText vEdit;
    private UIOkCancelBar vUIOkCancelBar;
    private View vTopLine;
    private View vBottomLine;

    public UIEditDialog(Context context) {
        super(context);
    }

    public UIEditDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEditDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_edit_dialog);
        vTitle = findViewById(R.id.v_title);
        vEdit = findViewById(R.id.v_edit);
        vUIOkCancelBar = findViewById(R.id.ui_okcancelbar);
    }

    public void setViews(int titleId, String title, int hintId, String hint, OnClickListener onCancel,
                         OnClickListener onOk) {
        // Example: a titleId of 0 with the title "Rename" shows "Rename", while a positive titleId
        // wins even if a string is also passed.
        if (titleId > 0) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(titleId);
        } else if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
        } else {
            vTitle.setVisibility(View.GONE);
        }

        if (hintId > 0) {
            vEdit.setHint(hintId);
        } else if (!TxtUtils.isEmpty(hint)) {
            vEdit.setHint(hint);
        } else {
            // The hint is cleared so that none is left over from an earlier setViews call.
            vEdit.setHint("");
        }

        vUIOkCancelBar.setViews(R.string.v_cancel, R.string.v_ok, onCancel, onOk);
    }

    public String getEditText() {
        return TxtUtils.isEmpty(vEdit.getText().toString(), "");
    }

    public void setEditText(String text) {
        vEdit.setText(text);
    }

    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
