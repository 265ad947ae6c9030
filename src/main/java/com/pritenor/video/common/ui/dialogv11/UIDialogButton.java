/*
 * Holds a dialog's action buttons in one inner LinearLayout, either as a row of up to two items or
 * as a column of any number. Both setters first empty the container and the sparse array. Each
 * item then gets a back-reference to this host, so its click handler can reach the owning dialog's
 * other sections. Only the row setter records items in the array: key 0 is the normal item and key
 * 1 the warn item. The input section reads that array to enable or disable the key-1 button, so a
 * column layout is never changed by input checks.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.pritenor.video.common.R;

import java.util.List;

public class UIDialogButton extends UIDialogLayoutBase {
    private LinearLayout vLayoutBtn;
    /**
     * Holds at most two entries, and its size is 2 only when setSingleLineButton got both items.
     * That is the only case the input section acts on.
     */
    private SparseArray<UIDialogButtonItem> buttons = new SparseArray<>();

    public UIDialogButton(Context context) {
        super(context);
    }

    public UIDialogButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_button_v11);
        vLayoutBtn = findViewById(R.id.v_layout_btn);
    }

    public UIDialogButton setSingleLineButton(UIDialogButtonItem normal) {
        return setSingleLineButton(normal, null);
    }

    public UIDialogButton setSingleLineButton(UIDialogButtonItem normal, UIDialogButtonItem warn) {
        vLayoutBtn.removeAllViews();
        buttons.clear();
        vLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        if (normal != null) {
            normal.setUiButton(this);
            vLayoutBtn.addView(normal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            buttons.append(0, normal);
        }
        if (warn != null) {
            warn.setUiButton(this);
            vLayoutBtn.addView(warn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            buttons.append(1, warn);
        }
        return this;
    }

    /**
     * Items are not stored in buttons, so getButtons returns an empty array afterwards. Null
     * entries in the list are skipped.
     */
    public UIDialogButton setMultipleLineButton(List<UIDialogButtonItem> buttonItems) {
        vLayoutBtn.removeAllViews();
        buttons.clear();
        vLayoutBtn.setOrientation(LinearLayout.VERTICAL);
        if (buttonItems != null) {
            for (int i = 0; i < buttonItems.size(); i++) {
                UIDialogButtonItem buttonItem = buttonItems.get(i);
                if (buttonItem != null) {
                    buttonItem.setUiButton(this);
                    vLayoutBtn.addView(buttonItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                }

            }
        }
        return this;
    }


    public SparseArray<UIDialogButtonItem> getButtons() {
        return buttons;
    }
}
