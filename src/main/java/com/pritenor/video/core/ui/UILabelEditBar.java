/*
 * A one-line labelled text field with a clear icon. setViewStyle chooses the colours, and the
 * focus and text listeners switch between them: the input colour while focused, the show colour
 * otherwise. The clear icon is visible only while the field is focused and has text. Text changes
 * and clears are forwarded to the IEditListener passed to setEdit. The setters return this so they
 * can be chained. setViewStyle should run before the user focuses the field or types, since until
 * then both colour fields hold their default of 0.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 一行的编辑框
 */
public class UILabelEditBar extends UIBase {
    protected RelativeLayout vLayout;
    protected TextView vLabel;
    protected EditText vEdit;
    protected ImageView vClear;
    protected View vSpacing;

    /**
     * onTextChanged receives the full text whenever a change leaves it non-empty. onTextClear
     * fires when a change empties it, or when the clear icon is tapped.
     */
    public interface IEditListener {
        void onTextChanged(String text);

        void onTextClear();
    }

    private IEditListener mListener;

    //输入时的颜色
    private int mInputColor;
    //显示时的颜色
    private int mShowColor;

    public UILabelEditBar(Context context) {
        super(context);
    }

    public UILabelEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILabelEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_label_editbar);
        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vLabel = (TextView) findViewById(R.id.v_label);
        vEdit = (EditText) findViewById(R.id.v_edit);
        vClear = (ImageView) findViewById(R.id.v_clear);
        vSpacing = findViewById(R.id.v_spacing);
    }

    @Override
    public void initViewsEvent() {
        // Gaining focus moves the caret to the end and shows the clear icon only if there is text.
        // Losing focus always hides the icon and switches to the show colour.
        vEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    vEdit.setTextColor(mInputColor);

                    int length = vEdit.getText().length();
                    vEdit.setSelection(length);

                    if (length > 0) {
                        vClear.setVisibility(VISIBLE);
                    } else {
                        vClear.setVisibility(GONE);
                    }

                } else {
                    vEdit.setTextColor(mShowColor);
                    vClear.setVisibility(GONE);
                }
            }
        });

        vEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs for programmatic setText calls, such as those in setEdit and the
                // clear icon, so the listener hears those changes as well.
                if (s.length() > 0) {

                    // Focus is checked here too, because text set while unfocused (for example by
                    // setEdit) must keep the show colour and no clear icon.
                    if (vEdit.isFocused()) {
                        vEdit.setTextColor(mInputColor);
                        vClear.setVisibility(VISIBLE);
                    } else {
                        vEdit.setTextColor(mShowColor);
                        vClear.setVisibility(GONE);
                    }

                    if (mListener != null) {
                        mListener.onTextChanged(s.toString());
                    }
                } else {
                    vClear.setVisibility(GONE);

                    if (mListener != null) {
                        mListener.onTextClear();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        vClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vEdit.setText("");

                if (mListener != null) {
                    mListener.onTextClear();
                }
            }
        });

    }

    /**
     * Any id of zero or less falls back to a default: no background, black label, input and show
     * colours, and a hidden spacing line. The show colour is also used for the hint.
     */
    public UILabelEditBar setViewStyle(int bgRes, int labelColorRes, int inputColorRes, int showColorRes, int spacingColorRes) {
        if (bgRes > 0) {
            vLayout.setBackgroundResource(bgRes);
        } else {
            AppUtils.onDestoryViewWithImage(vLayout);
        }

        if (labelColorRes > 0) {
            vLabel.setTextColor(getResources().getColor(labelColorRes));
        } else {
            vLabel.setTextColor(getResources().getColor(R.color.c_black));
        }

        if (inputColorRes > 0) {
            mInputColor = getResources().getColor(inputColorRes);
        } else {
            mInputColor = getResources().getColor(R.color.c_black);
        }

        // The input colour is applied at once; the focus listener replaces it with the show colour
        // when focus leaves.
        vEdit.setTextColor(mInputColor);

        if (showColorRes > 0) {
            mShowColor = getResources().getColor(showColorRes);
        } else {
            mShowColor = getResources().getColor(R.color.c_black);
        }

        vEdit.setHintTextColor(mShowColor);

        if (spacingColorRes > 0) {
            vSpacing.setVisibility(VISIBLE);
            vSpacing.setBackgroundColor(getResources().getColor(spacingColorRes));
        } else {
            vSpacing.setVisibility(GONE);
            AppUtils.onDestoryViewWithImage(vSpacing);
        }

        return this;
    }

    /**
     * A string resource takes precedence over the literal label. With neither, the label is set to
     * GONE so it takes no space.
     */
    public UILabelEditBar setLabel(int labelRes, String label) {

        if (labelRes > 0) {
            vLabel.setVisibility(VISIBLE);
            vLabel.setText(labelRes);
        } else if (!TxtUtils.isEmpty(label)) {
            vLabel.setVisibility(VISIBLE);
            vLabel.setText(label);
        } else {
            vLabel.setVisibility(GONE);
        }
        return this;
    }

    public UILabelEditBar setEditInputType(int inputType) {
        vEdit.setInputType(inputType);
        return this;
    }

    /**
     * Text and hint follow the same precedence as setLabel: resource, then literal, then empty.
     * Only the literal-text branch moves the caret to the end.
     */
    public UILabelEditBar setEdit(int editRes, String edit, int hintRes, String hint, IEditListener listener) {

        if (editRes > 0) {
            vEdit.setText(editRes);
        } else if (!TxtUtils.isEmpty(edit)) {
            vEdit.setText(edit);
            vEdit.setSelection(vEdit.length());
        } else {
            vEdit.setText("");
        }

        if (hintRes > 0) {
            vEdit.setHint(hintRes);
        } else if (!TxtUtils.isEmpty(hint)) {
            vEdit.setHint(hint);
        } else {
            vEdit.setHint("");
        }

        // The listener is assigned after setText, so the text change above is reported to the
        // previous listener, not to this one.
        mListener = listener;
        return this;
    }

    /**
     * Sets only the text: the caret, hint and listener are left as they are, and the text watcher
     * still runs.
     */
    public void setEdit(int editRes, String edit) {

        if (editRes > 0) {
            vEdit.setText(editRes);
        } else if (!TxtUtils.isEmpty(edit)) {
            vEdit.setText(edit);
        } else {
            vEdit.setText("");
        }
    }

    public void setEditEnabled(boolean enabled) {
        vEdit.setEnabled(enabled);
    }

    public String getEditText() {
        return vEdit.getText().toString();
    }

    public void requestEditFocus() {
        vEdit.requestFocus();
    }

    public void clearEditFocus() {
        vEdit.clearFocus();
    }
}
