/*
 * Input section with a text field and a password field. Its setText override turns a resource id
 * into a hint and a string into prefilled, select-on-focus text. Once a check is installed, every
 * edit of the text field is passed to it. The returned code sets the title's bottom padding, the
 * content's remark line and whether the second row button can be pressed. The watcher reaches
 * those sections through the owning dialog, so title, content and button sections must be added
 * before the user types, or the calls throw NullPointerException.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIDialogInput extends UIDialogLayoutBase {
    /**
     * Result codes for EditTextCheck.check. CONTAIN_BLANK and any value outside 0 to 6 leave the
     * dialog as it is.
     */
    public static final int KEY_CHECK_INPUT_TOO_LONG = 0;
    public static final int KEY_CHECK_INPUT_START_WITH_DOT = 1;
    public static final int KEY_CHECK_INPUT_NOT_NULL = 2;
    public static final int KEY_CHECK_INPUT_CONTAIN_SPEC_CHAR = 3;
    public static final int KEY_CHECK_INPUT_DUPLICATE = 4;
    public static final int KEY_CHECK_INPUT_VALID = 5;
    public static final int KEY_CHECK_INPUT_CONTAIN_BLANK = 6;

    public interface EditTextCheck {
        int check(String s);
    }

    private TextView vInput;
    private TextView vPwd;
    private EditTextCheck vTextCheck;

    public UIDialogInput(Context context) {
        super(context);
    }

    public UIDialogInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_input_v11);
        vInput = findViewById(R.id.v_input);
        vPwd = findViewById(R.id.v_pwd);
    }


    @Override
    protected UIDialogLayoutBase setText(TextView vText, int textRes, String text) {
        if (vText == null) {
            return this;
        }
        if (textRes > 0 && TxtUtils.isEmpty(text)) {
            vText.setVisibility(VISIBLE);
            vText.setHint(textRes);
        } else if (!TxtUtils.isEmpty(text)) {
            vText.setVisibility(VISIBLE);
            if (textRes > 0) {
                vText.setHint(textRes);
            }
            vText.setText(text);
            vText.setSelectAllOnFocus(true);
        } else {
            vText.setVisibility(GONE);
        }
        return this;
    }

    public UIDialogInput setInputHint(int textRes, String text) {
        setText(vInput, textRes, text);
        return this;
    }

    public UIDialogInput setPasswordHint(int pwdRes, String pwd) {
        setText(vPwd, pwdRes, pwd);
        return this;
    }

    /**
     * Each call registers the watcher once more, so two calls run the check twice per edit. Every
     * registration uses the check stored last.
     */
    public UIDialogInput setTextWatcher(final EditTextCheck textCheck) {
        this.vTextCheck = textCheck;
        vInput.addTextChangedListener(mTextWatcher);
        return this;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String currentInput = vInput.getText().toString();
            // Empty when the buttons were laid out with setMultipleLineButton, in which case
            // refreshDialogButton does nothing.
            SparseArray<UIDialogButtonItem> btnArray = getUiDialog().getUiLayoutButton().getButtons();
            int checkRet = vTextCheck.check(currentInput);
            // Every error code shows its message in the remark line and disables the second button
            // with the cancel color. The bottom padding passed to dip2px is 2, or 4 for special
            // characters. A valid result sets the padding from 22, hides the remark and re-enables
            // the button.
            switch (checkRet) {
                case KEY_CHECK_INPUT_TOO_LONG:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 2));
                    getUiDialog().getUiLayoutContent().setHintContent(R.string.v_dialog_hint_too_long, null, VISIBLE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_cancel_color, false);
                    break;
                case KEY_CHECK_INPUT_START_WITH_DOT:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 2));
                    getUiDialog().getUiLayoutContent().setHintContent(R.string.v_dialog_hint_start_with_dot, null, VISIBLE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_cancel_color, false);
                    break;
                case KEY_CHECK_INPUT_NOT_NULL:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 2));
                    getUiDialog().getUiLayoutContent().setHintContent(R.string.v_dialog_hint_not_null, null, VISIBLE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_cancel_color, false);
                    break;
                case KEY_CHECK_INPUT_CONTAIN_SPEC_CHAR:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 4));
                    getUiDialog().getUiLayoutContent().setHintContent(R.string.v_dialog_hint_contain_invalid_char, null, VISIBLE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_cancel_color, false);
                    break;
                case KEY_CHECK_INPUT_DUPLICATE:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 2));
                    getUiDialog().getUiLayoutContent().setHintContent(R.string.v_dialog_hint_duplicate_name, null, VISIBLE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_cancel_color, false);
                    break;
                case KEY_CHECK_INPUT_CONTAIN_BLANK:
                    break;
                case KEY_CHECK_INPUT_VALID:
                    getUiDialog().getUiLayoutTitle().setLayoutPadding(0, 0, 0, DeviceUtils.dip2px(getContext(), 22));
                    getUiDialog().getUiLayoutContent().setHintContent(0, null, GONE);
                    refreshDialogButton(btnArray, 0, R.color.dialog_miui_ok_color, true);
                    break;
                default:
                    break;
            }
        }
    };

    public String getInputText() {
        return vInput.getText().toString();
    }

    public String getPasswordText() {
        return vPwd.getText().toString();
    }

    /**
     * Acts only when exactly two buttons exist, meaning the normal and warn items from
     * setSingleLineButton, and only on the warn item at key 1. Every caller passes 0 as the
     * background, so the background stays unchanged. When enabling, the text color is forced to
     * the ok color whatever btnTc is.
     */
    private void refreshDialogButton(SparseArray<UIDialogButtonItem> btnArray, int btnBg, int btnTc, boolean clickable) {
        if (btnArray == null || btnArray.size() != 2) {
            return;
        }
        UIDialogButtonItem uiButton = btnArray.get(1);
        if (clickable) {
            uiButton.setButtonColor(btnBg, R.color.dialog_miui_ok_color);
        } else {
            uiButton.setButtonColor(btnBg, btnTc);
        }
        uiButton.setButtonClickable(clickable);
    }
}
