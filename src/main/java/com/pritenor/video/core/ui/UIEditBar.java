/*
 * Builds a configurable input row: an optional title, an optional leading icon, an EditText whose
 * input mode comes from the TYPE_ constants, a clear button and a right-hand text action. Callers
 * set it up through setTitle, setEdit and setRetry. In the resource-id versions, any id of zero or
 * less hides that part or leaves its style as it is. The text watcher keeps the clear button shown
 * only while the field holds text. Tapping clear empties the field, which makes the watcher hide
 * the button again.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ext.InputToLower;
import com.pritenor.video.framework.ext.InputToUpper;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.ViewUtils;

public class UIEditBar extends UIBase {
    /**
     * These are the values for the type argument of setEdit. TYPE_NULL, like any unlisted value,
     * makes the field non-editable and sends a click on the middle area to a listener.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_PASSWORD = 3;
    public static final int TYPE_TEXT_TO_UPPER = 4;
    public static final int TYPE_TEXT_TO_LOWER = 5;

    private TextView vTitle;
    private ImageView vIcon;
    private EditText vEdit;
    private ImageView vClear;
    private RelativeLayout vRightLayout;
    private TextView vRetry;
    private LinearLayout vMiddleLayout;

    public UIEditBar(Context context) {
        super(context);
    }

    public UIEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_editbar);
        vTitle = findViewById(R.id.v_title);
        vMiddleLayout = findViewById(R.id.v_middle_layout);
        vIcon = findViewById(R.id.v_icon);
        vEdit = findViewById(R.id.v_edit);
        vClear = findViewById(R.id.v_clear);
        vRightLayout = findViewById(R.id.v_right_layout);
        vRetry = findViewById(R.id.v_retry);
    }

    @Override
    public void initViewsEvent() {
        vEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change, including setText calls, so the clear button follows
                // the text: typing "a" shows it, and deleting back to empty hides it.
                if (s != null && s.length() > 0) {
                    vClear.setVisibility(View.VISIBLE);
                } else {
                    vClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vEdit.setText("");
            }
        });
    }

    public void setBackground(int background, int padding) {
        ViewUtils.setBackgroundResetPadding(getContext(), this, background, padding);
    }

    /**
     * A titleId of zero or less hides the title, and a size or color id of zero or less leaves the
     * current style. The size is read in pixels from a dimension resource, so COMPLEX_UNIT_PX
     * applies it without scaling it again.
     */
    public void setTitle(int titleId, int textSizeId, int textColorId) {
        if (titleId > 0) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(titleId);

            if (textSizeId > 0) {
                vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(textSizeId));
            }

            if (textColorId > 0) {

                vTitle.setTextColor(getResources().getColor(textColorId));
            }
        } else {
            vTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Reconfigures the whole field on each call. The middle-layout listener is cleared first, so
     * only the default, non-editable branch can leave a listener attached.
     */
    public void setEdit(int iconId, int type, int hintId, int hintColorId, int maxLength, int clearId, OnClickListener onclick) {
        if (iconId > 0) {
            vIcon.setVisibility(View.VISIBLE);
            vIcon.setImageResource(iconId);
        } else {
            vIcon.setVisibility(View.GONE);
        }

        vMiddleLayout.setOnClickListener(null);

        switch (type) {
            case TYPE_TEXT:
                vEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // Number input uses the phone input class.
            case TYPE_NUMBER:
                vEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TYPE_PASSWORD:
                vEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TYPE_TEXT_TO_UPPER:
                vEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                vEdit.setTransformationMethod(new InputToUpper());
                break;
            case TYPE_TEXT_TO_LOWER:
                vEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                vEdit.setTransformationMethod(new InputToLower());
                break;
            // Not editable: input type NULL stops a keyboard from opening for the field, and the
            // optional listener goes on the surrounding middle layout instead.
            default:
                vEdit.setClickable(false);
                vEdit.setInputType(InputType.TYPE_NULL);
                if (onclick != null) {
                    vMiddleLayout.setOnClickListener(onclick);
                }
                break;
        }

        if (hintId > 0) {
            vEdit.setHint(hintId);
            if (hintColorId > 0) {
                vEdit.setHintTextColor(getResources().getColor(hintColorId));
            }
        } else {
            vEdit.setHint("");
        }

        // A positive maxLength installs a length filter; for example, 11 stops input at 11
        // characters. Zero or less installs an empty filter array, which removes any earlier
        // limit.
        if (maxLength > 0) {
            vEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            vEdit.setFilters(new InputFilter[]{});
        }

        // clearId only sets the starting visibility; the text watcher toggles the button
        // afterwards as the text changes.
        if (clearId > 0) {
            vClear.setVisibility(View.VISIBLE);
            vClear.setImageResource(clearId);
        } else {
            vClear.setVisibility(View.GONE);
        }

    }


    /**
     * Follows the same zero-means-absent rule as setTitle. The listener is always replaced, so
     * passing null removes an earlier one.
     */
    public void setRetry(int textId, int textSizeId, int textColorId, OnClickListener onClick) {
        if (textId > 0) {
            vRightLayout.setVisibility(View.VISIBLE);
            vRetry.setText(textId);

            if (textSizeId > 0) {
                vRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(textSizeId));
            }

            if (textColorId > 0) {

                vRetry.setTextColor(getResources().getColor(textColorId));
            }
        } else {
            vRightLayout.setVisibility(View.GONE);
        }

        if (onClick != null) {
            vRightLayout.setOnClickListener(onClick);
        } else {
            vRightLayout.setOnClickListener(null);
        }
    }

    /**
     * Empty arguments leave the current text or hint unchanged rather than clearing them.
     */
    public void setEdit(String text, String hint) {
        if (!TxtUtils.isEmpty(text)) {
            vEdit.setText(text);
        }
        if (!TxtUtils.isEmpty(hint)) {
            vEdit.setHint(hint);
        }

    }


    /**
     * Changes only the label and whether the right-hand area is enabled; its visibility stays as
     * the resource-id setRetry left it.
     */
    public void setRetry(String text, boolean isRightEnabled) {
        vRetry.setText(text);
        vRightLayout.setEnabled(isRightEnabled);
    }

    public String getEditText() {
        return vEdit.getText().toString();
    }

    /**
     * Hides the soft keyboard for the edit field's window. HIDE_NOT_ALWAYS keeps a keyboard that
     * was shown with SHOW_FORCED.
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
