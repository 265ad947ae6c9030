/*
 * Callback pair for the shortcut notice's confirm and close buttons.
 */
package com.pritenor.video.core.ui;

public interface TVShortcutConfirmBtnClickLis {
    void onConfirmBtnClick();

    void onCloseBtnClick();
}
