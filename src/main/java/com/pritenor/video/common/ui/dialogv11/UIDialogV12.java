/*
 * A dialog body view built on UIBase. initFindViews inflates ui_dialog_v12, keeps its title, two
 * content lines, tip and two buttons, and gives the title the medium weight through FontUtils.
 * Callers then fill the texts from string resource ids and attach click listeners to the two
 * buttons, and the second content line becomes tappable link text. dismiss empties the view of its
 * children.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.common.utils.FontUtils;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIBase;

public class UIDialogV12 extends UIBase {
    private TextView vTitle;
    private TextView vContentOne;
    private TextView vContentTwo;
    private TextView vTip;
    private TextView vExitBtn;
    private Button vAgreeBtn;

    public UIDialogV12(Context context) {
        super(context);
    }

    public UIDialogV12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogV12(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        // Must run before any setter: the fields stay null until this method has inflated the
        // layout and looked the views up.
        inflateView(R.layout.ui_dialog_v12);
        vTitle = findViewById(R.id.v_dialog_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_MEDIUM);
        vContentOne = findViewById(R.id.v_dialog_content1);
        vContentTwo = findViewById(R.id.v_dialog_content2);
        vTip = findViewById(R.id.v_dialog_tip);
        vExitBtn = findViewById(R.id.v_dialog_exit_btn);
        vAgreeBtn = findViewById(R.id.v_dialog_agree_btn);
    }

    public void dismiss() {
        // Clears this view's children rather than detaching the view itself, so later setter calls
        // still reach views that are no longer shown.
        removeAllViews();
    }

    public void setTitle(int id) {
        vTitle.setText(id);
    }

    public void setContent(int idOne, int idTwo) {
        vContentOne.setText(idOne);
        vContentTwo.setText(idTwo);
        // Re-reads the text just set from the second resource and wraps it in no-underline link
        // spans colored c_5; the movement method on the next line makes those links respond to
        // taps.
        vContentTwo.setText(SpanText.getSpanNoUnderLine(getContext(), vContentTwo.getText(), getResources().getColor(R.color.c_5)));
        vContentTwo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The top action maps to the agree button and the bottom action to the exit text view.
     */
    public void setTopButtonClick(OnClickListener onClickListener) {
        vAgreeBtn.setOnClickListener(onClickListener);
    }

    public void setBottomButtonClick(OnClickListener onClickListener) {
        vExitBtn.setOnClickListener(onClickListener);
    }

    public void setTip(int id) {
        vTip.setText(id);
    }
}
