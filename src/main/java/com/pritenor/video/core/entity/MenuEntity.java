/*
 * Describes one menu row: icon and title resource ids, choice and checked flags, a checkbox
 * visibility flag and a click listener. createMenu builds an entry in one call, and getMenus
 * gathers entries into a new list for display.
 */
package com.pritenor.video.core.entity;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MenuEntity {
    private int iconRes;
    private int titleRes;
    private boolean isChoice;
    private boolean isChecked;
    /**
     * Defaults to true, and createMenu never sets it. Every entry made by createMenu therefore
     * shows its checkbox until setShowCheckBox(false) is called.
     */
    private boolean isShowCheckBox = true;
    private View.OnClickListener listener;

    public static MenuEntity createMenu(int iconRes, int titleRes, boolean isChoice, boolean isChecked, View.OnClickListener listener) {
        MenuEntity entity = new MenuEntity();
        entity.iconRes = iconRes;
        entity.titleRes = titleRes;
        entity.isChoice = isChoice;
        entity.isChecked = isChecked;
        entity.listener = listener;
        return entity;
    }

    /**
     * Copies the varargs into a fresh ArrayList in argument order. A null array gives an empty
     * list, calling with no arguments gives an empty list, and null elements are kept as null
     * entries.
     */
    public static List<MenuEntity> getMenus(MenuEntity... entitys) {
        List<MenuEntity> list = new ArrayList<>();
        if (entitys != null) {
            for (MenuEntity entity : entitys) {
                list.add(entity);
            }
        }
        return list;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
