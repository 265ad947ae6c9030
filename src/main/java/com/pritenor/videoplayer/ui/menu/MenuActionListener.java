/*
 * Callback for the menu item that was tapped.
 */
package com.pritenor.videoplayer.ui.menu;

public interface MenuActionListener {
    void onMenuClick(MenuItem item);
}
