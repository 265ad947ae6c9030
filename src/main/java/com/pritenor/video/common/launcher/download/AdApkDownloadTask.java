/*
 * Contract for one package's APK download, which AdApkDownloadManger stores per package and drives
 * through start, stop, pause, resume and install. Status comes back asynchronously through
 * DownloadStatusCallBack, using the manager's DOWNLOAD_STATUS and INSTALL codes.
 */
package com.pritenor.video.common.launcher.download;

import android.content.Context;

public interface AdApkDownloadTask {
    void startDownload(Context context);

    void stopDownload();

    void installPackage();

    void pauseDownload();

    void resumeDownload();

    int getDownloadProgress();

    void getDownloadStatus(DownloadStatusCallBack downloadStatusCallBack);

    public void onDownloadStatusChanged(int progress, int status, int bytesMax);
    interface DownloadStatusCallBack{
        void downloadStatusResult(int downloadStatusCallBack);
    }
}
