package com.pritenor.video.common.launcher;

/**
 * Told whether a silent install could be started.
 */
public interface ApkInstallCallBack {
    void onCallInstallSuccess();

    void onCallInstallException(Exception e);
}
