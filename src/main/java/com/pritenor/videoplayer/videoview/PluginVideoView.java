/*
 * Video view contract that adds asynchronous initialization and a listener for plugin install
 * start, end and error-code callbacks.
 */
package com.pritenor.videoplayer.videoview;

public interface PluginVideoView extends IVideoView{
    interface OnCpPluginInstallListener{
        void onInstallError(int errorCode);

        void onInstallStart(String pkgName);

        void onInstallEnd();
    }
    void setOnCpPluginInstallListener(OnCpPluginInstallListener listener);

    void initAsync();
}
