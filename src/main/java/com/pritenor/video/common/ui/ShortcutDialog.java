/*
 * Builds an AlertDialog from a custom layout with a title, content, a description, an icon and two
 * buttons. The dialog shows itself inside the constructor and only then installs that layout.
 * Callers set texts and attach plain View.OnClickListeners to the buttons. Nothing in this class
 * dismisses the dialog on a click, so the listeners must close it themselves.
 */
package com.pritenor.video.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.R;

public class ShortcutDialog extends AlertDialog {

    private TextView dialog_title;
    private TextView dialog_content;
    private TextView dialog_desc;
    private TextView button_left;
    private TextView button_right;
    private View view_empty;
    private ImageView app_icon;
    private Activity mActivity;

    public ShortcutDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    private void initView() {
        // Any failure here is printed and swallowed. Fields can then stay null, and the later
        // setters would throw NullPointerException.
        try {
            View alertDialog = View.inflate(mActivity, R.layout.alertdialog_custom_view, null);
            dialog_title = (TextView) alertDialog.findViewById(R.id.dialog_title);
            dialog_content = (TextView) alertDialog.findViewById(R.id.dialog_content);
            dialog_desc = (TextView) alertDialog.findViewById(R.id.dialog_desc);
            button_left = (TextView) alertDialog.findViewById(R.id.button_left);
            button_right = (TextView) alertDialog.findViewById(R.id.button_right);
            view_empty = alertDialog.findViewById(R.id.view_empty);
            app_icon = (ImageView) alertDialog.findViewById(R.id.app_icon);
            app_icon.setVisibility(View.VISIBLE);
            // AlertDialog installs its own content the first time it is shown, so a layout set
            // before show() would be replaced. The side effect is that constructing this dialog
            // displays it at once.
            show();//此处顺序不能错
            setContentView(alertDialog);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            // Both buttons are made visible with the system Cancel and OK labels. Callers change
            // only their listeners.
            view_empty.setVisibility(View.VISIBLE);
            button_left.setVisibility(View.VISIBLE);
            button_left.setText(mActivity.getResources().getString(android.R.string.cancel));
            button_right.setText(mActivity.getResources().getString(android.R.string.ok));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        dialog_title.setText(title);
    }

    public void setDescription(String description) {
        setDialog_content(description);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        button_left.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        button_right.setOnClickListener(listener);
    }

    public void setDialog_content(String dialog_content) {
        // An empty or null string hides the description and uses the deep text color. Non-empty
        // text shows the description and switches to the lighter color.
        this.dialog_content.setText(""); //reset no desc's text color
        if (TextUtils.isEmpty(dialog_content)) {
            dialog_desc.setVisibility(View.GONE);
            this.dialog_content.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_deep_dark));
        } else {
            this.dialog_content.setText(dialog_content);
            dialog_desc.setVisibility(View.VISIBLE);
            this.dialog_content.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_light_dark));
        }
    }
}
