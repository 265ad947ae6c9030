/*
 * Message body section with a main text line and a remark line below it. Single and multiple
 * content modes style the main text. Hint mode hides the main text and turns the remark line into
 * a status line, which the input section fills with validation messages.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.ext.SpanText;

public class UIDialogContent extends UIDialogLayoutBase {
    private RelativeLayout vContainer;
    private TextView vContent;
    private TextView vRemark;

    public UIDialogContent(Context context) {
        super(context);
    }

    public UIDialogContent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogContent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_content_v11);
        vContainer = findViewById(R.id.v_dialog_content_container);
        vContent = findViewById(R.id.v_content);
        vRemark = findViewById(R.id.v_remark);
    }

    public UIDialogContent setSingleContent(int contentResId, String content) {
        vContent.setGravity(Gravity.CENTER_HORIZONTAL);
        vContent.setMaxLines(1);
        setText(vContent, contentResId, content);
        return this;
    }

    public UIDialogContent setMultipleContent(int contentResId, String content) {
        vContent.setGravity(Gravity.LEFT);
        setText(vContent, contentResId, content);
        // The text already placed by setText is read back, so resource strings get the same
        // treatment. It is re-wrapped through SpanText with color c_5, and LinkMovementMethod
        // makes any clickable spans respond to taps.
        vContent.setText(SpanText.getSpanNoUnderLine(getContext(), vContent.getText(), getResources().getColor(R.color.c_5)));
        vContent.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * setText runs last and sets the remark's visibility itself, so a valid id shows the remark
     * even when GONE is passed, while (0, null, GONE) hides it. The main text stays hidden until a
     * content setter gives it non-empty text again. The padding of 4 is in raw pixels.
     */
    public UIDialogContent setHintContent(int hintTextResId, String hintText, int visibily) {
        vContent.setVisibility(GONE);
        vContainer.setPadding(0, 0, 0, 4);
        vRemark.setVisibility(visibily);
        vRemark.setGravity(Gravity.END);
        setText(vRemark, hintTextResId, hintText);
        return this;
    }

    public UIDialogContent setRemark(int remarkTxtRes, String remarkTxt) {
        setText(vRemark, remarkTxtRes, remarkTxt);
        return this;
    }

    public UIDialogContent setTextBackground(int bgRes) {
        vRemark.setBackgroundResource(bgRes);
        return this;
    }
}
