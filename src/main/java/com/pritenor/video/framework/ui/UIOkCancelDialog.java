/*
 * Builds a dialog body with an optional title, an optional info text, a checkbox and an embedded
 * UIOkCancelBar, all found in initFindViews. Each setViews overload first hides vLine and shows it
 * again only if the title or the info is shown, then hands the button texts and clicks to the bar.
 * The two checkbox overloads wrap the caller's IOkCancelCheckListener in click listeners that read
 * the checkbox when a button is pressed, so a toggle made by the user after setup is what gets
 * reported.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritenor.video.framework.R;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 确定
 */
public class UIOkCancelDialog extends UIBase {
    private TextView vTitle;
    private TextView vInfo;
    private CheckBox vCheck;
    private UIOkCancelBar vUIOkCancelBar;
    /**
     * Divider that is visible only while a title or an info text is showing.
     */
    private View vLine;

    public UIOkCancelDialog(Context context) {
        super(context);
    }

    public UIOkCancelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIOkCancelDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_common_okcancel_dialog);
        vTitle = (TextView) findViewById(R.id.v_title);
        vInfo = (TextView) findViewById(R.id.v_info);
        vCheck = (CheckBox) findViewById(R.id.v_check);
        vLine = findViewById(R.id.v_line);
        vUIOkCancelBar = (UIOkCancelBar) findViewById(R.id.ui_okcancelbar);
    }

    /**
     * Both ids go through getString before any check, so each must name a real string; unlike the
     * checkbox overloads, an id of 0 cannot hide the title or info here, which the String
     * overload's TxtUtils.isEmpty check is for.
     */
    public void setViews(int titleTxtRes, int infoTxtRes, int okBtnTxtRes, int cancelBtnTxtRes, OnClickListener okOnClick, OnClickListener cancelOnClick) {
        String title = getContext().getString(titleTxtRes);
        String info = getContext().getString(infoTxtRes);
        setViews(title, info, okBtnTxtRes, cancelBtnTxtRes, okOnClick, cancelOnClick);
    }

    /**
     * Neither this overload nor the int one touches vCheck, so the checkbox keeps whatever
     * visibility the layout or an earlier checkbox call gave it.
     */
    public void setViews(String title, String info, int okBtnTxtRes, int cancelBtnTxtRes, OnClickListener okOnClick, OnClickListener cancelOnClick) {
        vLine.setVisibility(View.GONE);
        if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
            vLine.setVisibility(View.VISIBLE);
        } else {
            vTitle.setVisibility(View.GONE);
        }
        if (!TxtUtils.isEmpty(info)) {
            vInfo.setVisibility(View.VISIBLE);
            vInfo.setText(info);
            vLine.setVisibility(View.VISIBLE);

        } else {
            vInfo.setVisibility(View.GONE);
        }

        vUIOkCancelBar.setViews(okBtnTxtRes, cancelBtnTxtRes, okOnClick, cancelOnClick);

    }

    /**
     * 带勾选框的对话框，点击按钮时回传勾选状态
     */
    public void setViews(int titleTxtRes, int infoTxtRes, final String checkTxt, boolean checkState, int okBtnTxtRes, int cancelBtnTxtRes, final IOkCancelCheckListener listener) {
        // Here a title or info id of 0 or less hides that view, matching how UIOkCancelBar treats
        // its button ids.
        vLine.setVisibility(View.GONE);
        if (titleTxtRes > 0) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(titleTxtRes);
            vLine.setVisibility(View.VISIBLE);
        } else {
            vTitle.setVisibility(View.GONE);
        }
        if (infoTxtRes > 0) {
            vInfo.setVisibility(View.VISIBLE);
            vInfo.setText(infoTxtRes);
            // The info text just set is read back as a CharSequence, passed with colour c_5 to
            // SpanText.getSpanNoUnderLine and replaced by the result; LinkMovementMethod on the
            // next line is what lets link spans in it respond to taps.
            vInfo.setText(SpanText.getSpanNoUnderLine(getContext(), vInfo.getText(), getResources().getColor(R.color.c_5)));
            vInfo.setMovementMethod(LinkMovementMethod.getInstance());
            vLine.setVisibility(View.VISIBLE);

        } else {
            vInfo.setVisibility(View.GONE);
        }
        vCheck.setVisibility(View.VISIBLE);
        vCheck.setText(checkTxt);
        vCheck.setChecked(checkState);
        // The ok (left) button reports onLeftClick and the cancel (right) button onRightClick,
        // each with vCheck.isChecked() read at click time rather than the checkState passed in; a
        // null listener makes both buttons do nothing.
        vUIOkCancelBar.setViews(okBtnTxtRes, cancelBtnTxtRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(v, vCheck.isChecked());
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v, vCheck.isChecked());
                }
            }
        });
    }


    /**
     * 带勾选框的对话框，点击按钮时回传勾选状态，info 按 HTML 解析
     */
    public void setViews(String title, String info, final String checkTxt, boolean checkState, int okBtnTxtRes, int cancelBtnTxtRes, final IOkCancelCheckListener listener) {
        // Same flow as the int checkbox overload, except that the title and info arrive as
        // strings, their visibility follows TxtUtils.isEmpty, and the info is parsed as HTML.
        vLine.setVisibility(View.GONE);
        if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
            vLine.setVisibility(View.VISIBLE);
        } else {
            vTitle.setVisibility(View.GONE);
        }
        if (!TxtUtils.isEmpty(info)) {
            vInfo.setVisibility(View.VISIBLE);
            // Html.fromHtml turns markup such as anchor tags into spans, which the SpanText call
            // below restyles and LinkMovementMethod makes clickable.
            vInfo.setText(Html.fromHtml(info));
            vInfo.setText(SpanText.getSpanNoUnderLine(getContext(), vInfo.getText(), getResources().getColor(R.color.c_5)));
            vInfo.setMovementMethod(LinkMovementMethod.getInstance());
            vLine.setVisibility(View.VISIBLE);

        } else {
            vInfo.setVisibility(View.GONE);
        }

        vCheck.setVisibility(View.VISIBLE);
        vCheck.setText(checkTxt);
        vCheck.setChecked(checkState);
        vUIOkCancelBar.setViews(okBtnTxtRes, cancelBtnTxtRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(v, vCheck.isChecked());
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v, vCheck.isChecked());
                }
            }
        });
    }


    /**
     * Callback for the checkbox overloads: left is the bar's ok button, right its cancel button,
     * and checked is the checkbox state at the moment of the click.
     */
    public interface IOkCancelCheckListener {
        void onLeftClick(View v, boolean checked);

        void onRightClick(View v, boolean checked);
    }
}
