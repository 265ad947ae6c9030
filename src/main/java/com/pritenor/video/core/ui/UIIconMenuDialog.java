/*
 * Builds a one-row icon menu with a cancel button below it. setViews fills a horizontal
 * LinearLayout with one UIIconMenuItem per MenuEntity and wires the UIOkCancelBar's cancel button.
 * initFindViews must have run before setViews, because setViews uses the views it looks up.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.framework.ui.UIBase;

import java.util.List;

/**
 * 1行多列的功能菜单
 */
public class UIIconMenuDialog extends UIBase {
    private LinearLayout vLayout;
    private UIOkCancelBar vUIOkCancelBar;

    public UIIconMenuDialog(Context context) {
        super(context);
    }

    public UIIconMenuDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIIconMenuDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_menu_dialog);
        vLayout = findViewById(R.id.v_layout);
        vUIOkCancelBar = findViewById(R.id.ui_okcancelbar);

        // The ui_menu_dialog layout is also inflated by UIListMenuDialog, which sets it vertical;
        // here it is forced into a row.
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setViews(List<MenuEntity> list, final View.OnClickListener cancelListener) {

        // A null list leaves the previous items and the cancel bar as they were. An empty list
        // clears the row but still sets the cancel bar.
        if (list == null) {
            return;
        }

        vLayout.removeAllViews();

        int length = list.size();
        for (int i = 0; i < length; i++) {
            UIIconMenuItem v = new UIIconMenuItem(getContext());
            v.setViews(list.get(i).getIconRes(), list.get(i).getTitleRes(), list.get(i).getListener());
            // WRAP_CONTENT width with weight 1 splits the leftover width evenly, so with three
            // items each one gets a third of it.
            vLayout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        // The wrapper lets cancelListener be null, in which case tapping cancel does nothing.
        vUIOkCancelBar.setViews(R.string.v_cancel, 0, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        }, null);

    }
}
