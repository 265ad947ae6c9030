package com.pritenor.videoplayer.ui.menu;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One menu entry's view: its icon, selected while the entry's popup is open.
 */
public class MenuView extends FrameLayout {
    public ImageView mIcon;
    private final MenuItem mMenuItem;

    public MenuView(Context context, MenuItem item) {
        super(context);
        mMenuItem = item;
        mIcon = new ImageView(context);
        addView(mIcon);
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }
}
