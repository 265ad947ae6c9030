/*
 * Builds menu items with the ids from MenuIds.
 */
package com.pritenor.videoplayer.ui.menu;

public class MenuFactory {
    public static MenuItem createSetting() {
        return new MenuItem(MenuIds.MENU_ID_SETTING);
    }
}
