package com.pritenor.videoplayer.ui.menu;

/**
 * An entry of the player's menu, told apart by its id (see MenuIds).
 */
public class MenuItem {
    private final int mId;

    public MenuItem(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
