/*
 * Shows a small non-focusable popup near the bottom-right corner of a parent, offering an
 * add-shortcut button and a close button. The static showAtLocation inflates the layout, builds
 * the window and displays it. initView wires both buttons to onClick, which forwards the click to
 * the optional TVShortcutConfirmBtnClickLis and then dismisses the window.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritenor.video.core.R;

/**
 * 悬浮消息提醒功能
 */
public class TVShortcutNotifyWindow extends PopupWindow implements View.OnClickListener {
    private TextView vAddShortcutBtn;
    private ImageView vCloseBtn;

    private TVShortcutConfirmBtnClickLis mClickLis;

    public TVShortcutNotifyWindow(View view) {
        // The width wraps the content, and the height is fixed to the dp_42_7 dimension.
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, view.getResources().getDimensionPixelSize(R.dimen.dp_42_7));
        initView(view);
    }

    private void initView(View view) {
        vAddShortcutBtn = (TextView) view.findViewById(R.id.v_add_shortcut_btn);
        vCloseBtn = (ImageView) view.findViewById(R.id.v_close_btn);
        vAddShortcutBtn.setOnClickListener(this);
        vCloseBtn.setOnClickListener(this);
        // The window is neither focusable nor closed by outside touches, so it stays until one of
        // its buttons is pressed or a caller dismisses it.
        setOutsideTouchable(false);
        setFocusable(false);
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and the listener is optional. The window dismisses
        // after a click on either button even when no listener is set.
        if (v.getId() == vAddShortcutBtn.getId()) {
            if (mClickLis != null) {
                mClickLis.onConfirmBtnClick();
            }
        } else if (v.getId() == vCloseBtn.getId()) {
            if (mClickLis != null) {
                mClickLis.onCloseBtnClick();
            }
        }
        dismiss();
    }

    public void setConfirmBtnClickLis(TVShortcutConfirmBtnClickLis clickLis) {
        mClickLis = clickLis;
    }

    /**
     * 在父布局右下角显示添加快捷方式提醒
     */
    public static TVShortcutNotifyWindow showAtLocation( Context context, ViewGroup parent) {
        // The layout is inflated against parent only to get layout params; attachToRoot is false
        // because the popup, not the parent, holds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_tv_shortcut_notify,  parent, false);
        TVShortcutNotifyWindow tvAddShortcutWindow = new TVShortcutNotifyWindow(view);
        tvAddShortcutWindow.setAnimationStyle(R.style.pop_side_alpha_anim_style);
        // This calls PopupWindow's own showAtLocation. With BOTTOM | RIGHT gravity the offsets are
        // measured inward from the right and bottom edges.
        tvAddShortcutWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, context.getResources().getDimensionPixelSize(R.dimen.dp_16_7), context.getResources().getDimensionPixelSize(R.dimen.dp_80));
        return tvAddShortcutWindow;
    }
}
