/*
 * A one-column choice menu. setChoiceSingleViews builds one UIListMenuItem per MenuEntity in a
 * vertical list and keeps the entities (mList) and the item views (vUIList) in the same order. A
 * tap on any item goes through eChoice, which marks only that entity as chosen, refreshes every
 * item, then calls the entity's own listener. The ui_menu_dialog layout is shared with the icon
 * menu; here it is vertical and also shows a title.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 1列，多行的功能菜单
 */
public class UIListMenuDialog extends UIBase {
    private TextView vTitle;
    private LinearLayout vLayout;
    private View vTopLine, vBottomLine;
    private UIOkCancelBar vUIOkCancelBar;

    private List<UIListMenuItem> vUIList;
    private List<MenuEntity> mList;

    public UIListMenuDialog(Context context) {
        super(context);
    }

    public UIListMenuDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIListMenuDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_menu_dialog);
        vTitle = findViewById(R.id.v_title);
        vLayout = findViewById(R.id.v_layout);
        vBottomLine = findViewById(R.id.v_bottom_line);
        vUIOkCancelBar = findViewById(R.id.ui_okcancelbar);

        vLayout.setOrientation(LinearLayout.VERTICAL);

        // The list is created once and then cleared, so only item views built by
        // setChoiceSingleViews are refreshed.
        if (vUIList == null) {
            vUIList = new LinkedList<>();
        }
        vUIList.clear();

        // The preference defaults to "0", and only the value "1" switches the title colour. It is
        // read once during setup, so a later change to it is not picked up.
        final String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(isDark, "1")) {
            vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        }
    }

    public void setChoiceSingleViews(String title, List<MenuEntity> list, final View.OnClickListener cancelListener) {
        // A null or empty title hides the title row.
        if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        } else {
            vTitle.setVisibility(GONE);
        }

        // A null or empty list keeps the previous items and mList; only the cancel bar is rebuilt.
        if (EntityUtils.isNotEmpty(list)) {
            mList = list;

            vLayout.removeAllViews();
            vUIList.clear();
            for (MenuEntity entity : mList) {
                UIListMenuItem v = new UIListMenuItem(getContext());
                // Every item shares eChoice, which expects the clicked view's tag to hold that
                // item's MenuEntity.
                v.setChoiceViews(entity, eChoice);
                vUIList.add(v);

                vLayout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // The wrapper lets cancelListener be null, in which case tapping cancel does nothing.
        vUIOkCancelBar.setViews(R.string.v_cancel, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        }, null);
    }

    public void setChoiceMultipleViews(String title, List<MenuEntity> list, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {

    }

    private View.OnClickListener eChoice = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click whose tag is not a MenuEntity is ignored: no choice changes and no listener
            // runs.
            Object object = v.getTag();

            if (object instanceof MenuEntity) {
                MenuEntity entity = (MenuEntity) object;
                // Clearing every entity first keeps at most one chosen; for example, tapping the
                // third of three leaves only the third set.
                for (MenuEntity menuEntity : mList) {
                    menuEntity.setChoice(false);
                }

                entity.setChoice(true);

                // Each item redraws from its entity's new state. This happens before the entity's
                // listener runs, so that listener sees the updated menu.
                for (UIListMenuItem item : vUIList) {
                    item.onUIRefresh("ACTION_CHOICE", 0, null);
                }

                if (entity.getListener() != null) {
                    entity.getListener().onClick(v);
                }
            }
        }
    };
}
