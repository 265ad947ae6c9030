/*
 * Callback a launcher dialog invokes with an int identifying the clicked button.
 */
package com.pritenor.video.common.launcher.download;

public interface LauncherDialogCallBack {

    void onDialogButtonClicked(int which);

}
