/*
 * Bridges the built-in downloader's callbacks into DownloadServiceUtils under the vendor name
 * "inner". registerInnerDownloadListener builds one shared listener lazily, keeps it in a static
 * field and registers it with the Downloader singleton. That listener routes each notification
 * type to the matching DownloadServiceUtils update. Failures go out as errors rather than status
 * changes, and a full-snapshot notification becomes a single ContentValues record.
 */
package com.pritenor.video.offline.download.utils;

import android.content.ContentValues;
import android.util.Log;

import com.pritenor.video.VApplication;
import com.pritenor.video.offline.download.DownloadServiceUtils;
import com.pritenor.video.offline.download.inner.DownloadInfo;
import com.pritenor.video.offline.download.inner.DownloadResponse;
import com.pritenor.video.offline.download.inner.Downloader;

public class DownloadInnerUtils {

    /**
     * Created at most once and then reused, so every call to registerInnerDownloadListener hands
     * Downloader this same instance rather than a new one.
     */
    private static Downloader.OnDownloadListener mInnerDownloadListener = null;

    public static void registerInnerDownloadListener() {
        if (mInnerDownloadListener == null) {
            mInnerDownloadListener = new Downloader.OnDownloadListener() {
                @Override
                public void onUpdate(int notifyType, DownloadResponse resp) {
                    // Each case forwards only the resp fields it names; a notifyType with no case
                    // falls to default and is dropped.
                    switch (notifyType) {
                    case Downloader.ACTION_UPDATE_STATUS:
                        // status 7 means the download failed
                        if(resp.status == DownloadInfo.STATUS_FAIL){
                            Log.d("DownloadInnerUtils", "download fail, download id: "+resp.downloadId+" code: "+resp.errorCode);
                            DownloadServiceUtils.notifyDownloadError("inner", resp.downloadId, resp.errorCode);
                        } else {
                            DownloadServiceUtils.updateDownloadStatus("inner", resp.downloadId, resp.status);
                        }
                        break;
                    case Downloader.ACTION_UPDATE_PROGRESS:
                        DownloadServiceUtils.updateDownloadProgress("inner", resp.downloadId, resp.curBytes, resp.totalBytes);
                        break;
                    case Downloader.ACTION_UPDATE_URI:
                        DownloadServiceUtils.updateDownloadUri("inner", resp.downloadId, resp.uri, resp.index, resp.segmentCount, resp.cp);
                        break;
                    case Downloader.ACTION_UPDATE_PATH:
                        DownloadServiceUtils.updateDownloadPath("inner", resp.downloadId, resp.localDir, resp.localPath);
                        break;
                    case Downloader.ACTION_UPDATE_ALL:
                        // Builds a whole-row snapshot keyed by column names and tagged with vendor
                        // "inner" and the vendor download id, so updateDownloadContent can write
                        // every tracked field in one call.
                        ContentValues values = new ContentValues();
                        values.put("vendor_name", "inner");
                        values.put("vendor_download_id", resp.downloadId);
                        values.put("sub_title",resp.title);
                        values.put("vid",resp.resId);
                        values.put("cp",resp.cp);
                        values.put("download_index",resp.index);
                        values.put("segment_count",resp.segmentCount);
                        values.put("download_url",resp.uri);
                        values.put("local_dir",resp.localDir);
                        values.put("local_path",resp.localPath);
                        values.put("quality",resp.quality);
                        values.put("headers",resp.headers);
                        values.put("date_int",resp.dateInt);
                        values.put("download_status",resp.status);
                        values.put("current_bytes", resp.curBytes);
                        values.put("total_bytes", resp.totalBytes);
                        values.put("video_type", resp.videoType);
                        DownloadServiceUtils.updateDownloadContent(values);
                        break;
                    case Downloader.ACTION_UPDATE_VIDEO_TYPE:
                        DownloadServiceUtils.updateDownloadVideoType("inner",resp.downloadId,resp.videoType);
                        break;
                    default:
                        break;
                    }
                }
            };
        }
        // Runs on every call, not only when the listener is first created, and always goes through
        // the application context from VApplication.
        Downloader.getInstance(VApplication.getAppContext()).registerOnDownloadListener(mInnerDownloadListener);
    }
}
