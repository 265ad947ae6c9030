/*
 * Root of the dialog: it inflates a frame and appends each section to vLayout in the order
 * addLayoutUI is called. addLayoutUI also records each section by type and gives it a
 * back-reference, which is how sections find each other. The input watcher reaches the title,
 * content and buttons, and button items reach the checkbox and input. Only one reference per type
 * is kept, so adding a second section of a type replaces the reference while both views stay in
 * vLayout.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * 该类继承自UIBase,即UIDialogV11是作为一个获取View的类，并不做GONE,VISIBLE操作
 * <p>
 * vLayout只包含各个Dialog的Layout的容器
 */

public class UIDialogV11 extends UIBase {
    private TextView vAlert;
    private TextView vTitle;

    /**
     * Each is null until a section of that type is added.
     */
    private UIDialogTitle uiLayoutTitle;
    private UIDialogContent uiLayoutContent;
    private UIDialogInput uiLayoutInput;
    private UIDialogCheck uiLayoutCheck;
    private UIDialogButton uiLayoutButton;

    private LinearLayout vLayout;
    private LinearLayout vLayoutTitle;
    private LinearLayout vLayoutContent;
    private LinearLayout vLayoutInput;
    private LinearLayout vLayoutPage;
    private LinearLayout vLayoutCheck;
    private LinearLayout vLayoutBtn;
    private LinearLayout vLayoutProgress;
    private LinearLayout vLayoutLoading;
    private ScrollView vLayoutScroll;

    public UIDialogV11(Context context) {
        super(context);
    }

    public UIDialogV11(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogV11(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_v11);
        vLayout = findViewById(R.id.v_layout);
    }

    public UIDialogV11 addLayoutUI(UIDialogLayoutBase layout) {
        if (layout == null) {
            return this;
        }
        // A section of any other type still gets the back-reference and is laid out, but no getter
        // returns it.
        layout.setDialog(this);
        if (layout instanceof UIDialogTitle) {
            uiLayoutTitle = (UIDialogTitle) layout;
        } else if (layout instanceof UIDialogContent) {
            uiLayoutContent = (UIDialogContent) layout;
        } else if (layout instanceof UIDialogInput) {
            uiLayoutInput = (UIDialogInput) layout;
        } else if (layout instanceof UIDialogCheck) {
            uiLayoutCheck = (UIDialogCheck) layout;
        } else if (layout instanceof UIDialogButton) {
            uiLayoutButton = (UIDialogButton) layout;
        }
        vLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /**
     * Only the title section is released here: onDestory clears its dialog reference, and
     * getUiLayoutTitle then returns null. The other section fields keep their values.
     */
    public void dismiss() {
        removeAllViews();
        if (uiLayoutTitle != null) {
            uiLayoutTitle.onDestory();
        }
        uiLayoutTitle =null;
    }

    /**
     * Sections reach one another through these getters. UIDialogButtonItem checks the check and
     * input getters for null before using them.
     */
    public UIDialogTitle getUiLayoutTitle() {
        return uiLayoutTitle;
    }

    public UIDialogContent getUiLayoutContent() {
        return uiLayoutContent;
    }

    public UIDialogInput getUiLayoutInput() {
        return uiLayoutInput;
    }

    public UIDialogCheck getUiLayoutCheck() {
        return uiLayoutCheck;
    }

    public UIDialogButton getUiLayoutButton() {
        return uiLayoutButton;
    }

    private void initLayoutTitle() {
        vLayoutTitle = findViewById(R.id.v_layout_title);
        vTitle = findViewById(R.id.v_title);
        vAlert = findViewById(R.id.v_alert);
    }

    private void initLayoutContent() {
        vLayoutContent = findViewById(R.id.v_layout_content);
    }

    private void initLayoutInput() {
        vLayoutInput = findViewById(R.id.v_layout_input);
    }

    private void initLayoutScroll() {
        vLayoutScroll = findViewById(R.id.v_layout_list);
    }

    private void initLayoutPage() {
        vLayoutPage = findViewById(R.id.v_layout_page);
    }

    private void initLayoutCheck() {
        vLayoutCheck = findViewById(R.id.v_layout_check);
    }

    private void initLayoutBtn() {
        vLayoutBtn = findViewById(R.id.v_layout_btn);
    }

    private void initLayoutProgress() {
        vLayoutProgress = findViewById(R.id.v_layout_progress);
    }

    private void initLayoutLoading() {
        vLayoutLoading = findViewById(R.id.v_layout_loading);
    }
}
