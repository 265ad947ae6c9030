package com.pritenor.video.offline;

import android.content.Context;

import java.util.HashMap;

/**
 * The offline tasks being fetched right now, keyed by vid. OfflineManager adds a task when it
 * starts fetching its url and releases it when the task ends, fails or is removed.
 */
public class BackgroundService {

    private static final HashMap<String, OfflineDownload> RUNNING_MAP = new HashMap<>();

    public static HashMap<String, OfflineDownload> getRunningDownloadTask() {
        return RUNNING_MAP;
    }

    public static OfflineDownload getDownloadTask(String vid) {
        return RUNNING_MAP.get(vid);
    }

    public static void appendDownloadTask(Context context, String vid, OfflineDownload offlineDownload) {
        RUNNING_MAP.put(vid, offlineDownload);
    }

    public static void releaseDownload(String vid) {
        RUNNING_MAP.remove(vid);
    }

    public static void releaseRunningDownload() {
        RUNNING_MAP.clear();
    }
}
