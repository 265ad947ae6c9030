/*
 * Reads the system DownloadManager status for a single download id.
 */
package com.pritenor.video.common.launcher.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

public  class AdApkDownloadUtils {

    public static int getDownloadStatus(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Stays -1 when the cursor is null, no row matches the id, or the query throws; otherwise
        // it holds the row's COLUMN_STATUS value.
        int status = -1;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
}
