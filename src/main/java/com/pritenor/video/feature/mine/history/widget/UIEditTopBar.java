/*
 * Top bar for history edit mode that shows a cancel control, a title and a select-all image. It
 * exposes only setters: the host attaches its own click listeners for cancel and select-all,
 * writes the title text and swaps the select-all image. The bar keeps no selection state of its
 * own. Every setter relies on initFindViews having run first.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.CallStack;

/**
 * Usage : history top edit model's top bar, show cancel, selected counts, select all btn
 *
 * <examplse>
 * <com.pritenor.video.feature.mine.history.widget.UIEditTopBar
 * android:id="@+id/v_edit_topBar"
 * android:layout_width="match_parent"
 * android:layout_height="@dimen/content_top_bar_height"
 * />
 * </exapmle>
 */

public class UIEditTopBar extends UIBase {

    /**
     * cancel icon
     */
    private View vCancel;
    /**
     * title text
     */
    private TextView vTitle;
    /**
     * select all button
     */
    private ImageView vChoseAll;


    public UIEditTopBar(Context context) {
        super(context);
    }

    public UIEditTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEditTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each view is looked up once from the inflated layout; the setters below dereference them
     * without null checks.
     */
    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_edit_top_bar);
        vCancel = findViewById(R.id.v_edit_cancel);
        vTitle = findViewById(R.id.v_edit_title);
        vChoseAll = findViewById(R.id.v_edit_chose_all);
    }

    public void setCancelListener(View.OnClickListener listener) {
        vCancel.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        vTitle.setText(title);
    }

    public void setChoseAllListener(View.OnClickListener listener) {
        vChoseAll.setOnClickListener(listener);
    }

    /**
     * Replaces the select-all icon with the given drawable resource, which the host picks; the
     * CallStack call runs first on every change.
     */
    public void setImageResource(int resId) {
        CallStack.printCallStatck();
        vChoseAll.setImageResource(resId);
    }
}
