/*
 * Title section with a main title, an alert line and a bottom padding control. The input section
 * uses that padding control to make room for its validation message.
 */
package com.pritenor.video.common.ui.dialogv11;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.framework.utils.FontUtils;

public class UIDialogTitle extends UIDialogLayoutBase {
    private LinearLayout vContainer;
    private TextView vTitle;
    private TextView vAlert;

    public UIDialogTitle(Context context) {
        super(context);
    }

    public UIDialogTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDialogTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_dialog_title_v11);
        vTitle = findViewById(R.id.v_title);
        vAlert = findViewById(R.id.v_alert);
        vContainer = findViewById(R.id.v_title_container);
    }

    public UIDialogTitle setTitle(int titleRes, String title) {
        // Set after setText, because the base setText resets the typeface to the normal one.
        setText(vTitle, titleRes, title);
        Typeface typeface = FontUtils.createTextMediumTypeface();
        vTitle.setTypeface(typeface);
        return this;
    }

    public UIDialogTitle setAlert(int alertTitleRes, String alertTitle) {
        setText(vAlert, alertTitleRes, alertTitle);
        return this;
    }

    /**
     * The values go to setPadding's left, top, right and bottom slots in pixels. In right-to-left
     * layouts, start and end therefore still act as left and right.
     */
    public void setLayoutPadding(int start, int top, int end, int bottom) {
        vContainer.setPadding(start, top, end, bottom);
    }
}
