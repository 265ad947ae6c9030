/*
 * UIBase view whose initFindViews inflates the layout and looks up the title, content and button
 * bar, which setViews then fills. setViews uses those views, so initFindViews must have run first.
 */
package com.pritenor.video.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.ui.UIOkCancelBar;
import com.pritenor.video.framework.ui.UIBase;

/**
 * The bottom ok/cancel dialog in the MIUI style: a title, a message and the two buttons. An empty
 * title or message is hidden.
 */
public class MiUIOkCancelDialog extends UIBase {
    private TextView vTitle;
    private TextView vContent;
    private UIOkCancelBar vOkCancelBar;

    public MiUIOkCancelDialog(Context context) {
        super(context);
    }

    @Override
    public void initFindViews() {
        // The layout must contain v_title, v_content and v_okcancel_bar, or the lookups below
        // return null.
        inflateView(R.layout.ui_miui_okcancel_dialog);
        vTitle = findViewById(R.id.v_title);
        vContent = findViewById(R.id.v_content);
        vOkCancelBar = findViewById(R.id.v_okcancel_bar);
    }

    public void setViews(String title, String message, int okId, int cancelId,
                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        vTitle.setText(title);
        // null or "" hides the view, e.g. ("", "Delete?") shows only the message and the buttons.
        vTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        vContent.setText(message);
        vContent.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        // okId and cancelId go to the bar along with the listeners, and the bar decides how they
        // are used.
        vOkCancelBar.setViews(okId, cancelId, okListener, cancelListener);
    }
}
