/*
 * Child views of any type can sit in the row; getViews picks out only the menu entries.
 */
package com.pritenor.videoplayer.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of menu entries in the player's top bar.
 */
public class Menu extends LinearLayout {
    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns a new list of the MenuView children in layout order, skipping other children; it is
     * empty when there are none, and changing it does not change the layout.
     */
    public List<MenuView> getViews() {
        List<MenuView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuView) {
                views.add((MenuView) getChildAt(i));
            }
        }
        return views;
    }
}
