package com.pritenor.video.offline;

import java.util.List;

/**
 * A download vendor plugin as DownloadPluginLoader hands it out: its task list and the commands
 * DownloadPluginUtils sends to it. The built-in downloader ("inner") does not go through here.
 */
public interface IOfflineVendor {

    /** One task of the vendor; status is the vendor's own code (0 done, 1..6 running states). */
    class OfflineObject {
        public String downloadId;
        public int status;
        public String path;
    }

    /** Callbacks a vendor reports its tasks through. */
    interface OnOfflineListener {
        void onProgress(OfflineObject obj, long totalBytes, long curBytes);

        void onStatusChanged(OfflineObject obj, int status);

        void onError(OfflineObject obj, int code);
    }

    List<OfflineObject> getAllTask();

    List<OfflineObject> getUncompletedTask();

    String addDownloadTask(String url, int quality, String folder, String baseTask);

    void startAll(int status);

    void startAll(int status, String openIdAndToken);

    void stopAll();

    void startOrStopTask(OfflineObject task);

    void startOrStopTask(OfflineObject task, String openIdAndToken);

    void removeTask(List<OfflineObject> tasks);

    void clearTask();

    void quit(boolean isClearAll);
}
