/*
 * Int ids compared against MenuItem.getId().
 */
package com.pritenor.videoplayer.ui.menu;

public class MenuIds {
    public static final int MENU_ID_SETTING = 0;
    public static final int MENU_ID_ONLINE_EP = 1;
}
