/*
 * Callbacks from DownloadTask's UI-thread hooks: begin, progress, then finished or error, neither
 * of them after a cancel.
 */
package com.pritenor.video.framework.task;

/**
 * Hears a DownloadTask on the UI thread.
 */
public interface IDownloadTaskListener {
    void onDownloadBegin(TaskEntity taskEntity);

    void onDownloadProgress(TaskEntity taskEntity, String action, int progress, Object outEntity);

    void onDownloadFinished(TaskEntity taskEntity);

    void onDownloadError(TaskEntity taskEntity);
}
