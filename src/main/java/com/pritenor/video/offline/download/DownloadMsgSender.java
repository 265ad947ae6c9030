/*
 * Turns download commands and progress reports into Bundle-carrying Messages posted to the
 * download service's worker handler, so callers on any thread return at once and the work runs on
 * that handler's thread. Each method packs its arguments under fixed string keys and tags the
 * message with a fixed what code that the handler side must match. The handler must be non-null,
 * because every method dereferences it.
 */
package com.pritenor.video.offline.download;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 *   This is the msg sender for the download service
 * @see DownloadService
 */
public class DownloadMsgSender {

    private Handler mWorkThreadHandler = null;

    public DownloadMsgSender(Handler workThreadHandler) {
        mWorkThreadHandler = workThreadHandler;
    }

    /**
     * Sent as what 2014 with the vendor, download id and byte counts.
     */
    public void updateDownloadProgress(String vendorName, String vendorDownloadId,
                                       long currentDownBytes, long totalBytes) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putLong("params_current_bytes", currentDownBytes);
        bundle.putLong("params_total_bytes", totalBytes);

        Message msg = mWorkThreadHandler.obtainMessage(2014, bundle);
        msg.sendToTarget();
    }

    /**
     * Status for one vendor download, sent as what 2015.
     */
    public void updateDownloadStatus(String vendorName, String vendorDownloadId, int state) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putInt("params_status", state);

        Message msg = mWorkThreadHandler.obtainMessage(2015, bundle);
        msg.sendToTarget();
    }

    /**
     * Reuses what 2015 but carries a "params_vid" list in place of the vendor name and id, so the
     * receiver must tell the two forms apart by the keys present.
     */
    public void updateDownloadStatus(ArrayList<String> vids, int state) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("params_vid", vids);
        bundle.putInt("params_status", state);

        Message msg = mWorkThreadHandler.obtainMessage(2015, bundle);
        msg.sendToTarget();
    }

    public void updateDownloadVideoType(String vendorName, String vendorDownloadId, int videoType) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putInt("params_video_type", videoType);

        Message msg = mWorkThreadHandler.obtainMessage(2018, bundle);
        msg.sendToTarget();
    }

    /**
     * The user_input_clarity argument travels under "params_index", and totalVideoNum travels
     * under "params_segment_count".
     */
    public void updateDownloadUri(String vendorName, String vendorDownloadId,
                                  String uri, int user_input_clarity, int totalVideoNum, String cp) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putString("params_uri", uri);
        bundle.putInt("params_index", user_input_clarity);
        bundle.putInt("params_segment_count", totalVideoNum);
        bundle.putString("params_cp", cp);

        Message msg = mWorkThreadHandler.obtainMessage(2016, bundle);
        msg.sendToTarget();
    }

    public void updateDownloadPath(String vendorName, String vendorDownloadId,
                                   String localDirPath, String localFullPath) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putString("params_local_dir", localDirPath);
        bundle.putString("params_local_path", localFullPath);

        Message msg = mWorkThreadHandler.obtainMessage(2017, bundle);
        msg.sendToTarget();
    }


    /**
     * The key here is "param_content" without the trailing s used by the other keys, and the
     * receiver must read exactly that key.
     */
    public void updateDownloadContent(ContentValues values) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_content", values);

        Message msg = mWorkThreadHandler.obtainMessage(2009, bundle);
        msg.sendToTarget();
    }

    /**
     * Notify service that download has error
     */
    public void notifyDownloadError(String vendorName, String vendorDownloadId, int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putInt("error_code", errorCode);

        Message msg = mWorkThreadHandler.obtainMessage(2008, bundle);
        msg.sendToTarget();
    }

    /**
     * Sync vendor download info
     */
    public void syncVendorDownloadData(String vendorName) {
        // The vendor name is the message's obj directly, not wrapped in a Bundle.
        Message msg = mWorkThreadHandler.obtainMessage(2010, vendorName);
        msg.sendToTarget();
    }

    /**
     * This is used to recover or stop all downloads of a vendor
     */
    public void startStopAllVendorDownloads(String vendorName,
                                            boolean isStart, int maxAsyncDownloadCount) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putInt("max_download_task_count", maxAsyncDownloadCount);
        bundle.putBoolean("download_start_stop", isStart);

        Message msg = mWorkThreadHandler.obtainMessage(2003, bundle);
        msg.sendToTarget();
    }

    /**
     * Remove the download tasks
     *
     */
    public void removeExistedVendorDownloads(String vendorName, List<String> downloadIds) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putStringArrayList("params_vendor_download_id",
                (ArrayList<String>)downloadIds);

        Message msg = mWorkThreadHandler.obtainMessage(2004, bundle);
        msg.sendToTarget();
    }

    /**
     * localDirPath is stored under "params_local_path", and vid is stored under "extras".
     */
    public void addVendorDownload(String vendorName, String uri, String localDirPath,
                                  int videoClearity, String vid) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_uri", uri);
        bundle.putInt("video_resolution", videoClearity);
        bundle.putString("params_local_path", localDirPath);
        bundle.putString("extras", vid);
        Message msg = mWorkThreadHandler.obtainMessage(2001, bundle);
        msg.sendToTarget();

    }

    public void startStopExistedDownload(String vendorName, String vendorDownloadId, boolean isStart) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putString("params_vendor_download_id", vendorDownloadId);
        bundle.putBoolean("download_start_stop", isStart);

        Message msg = mWorkThreadHandler.obtainMessage(2002, bundle);
        msg.sendToTarget();
    }

    /**
     * Shares what 2005 with quitAllVendorDownload. This form adds the vendor name, while the
     * all-vendor form has none.
     */
    public void quitVendorDownload(String vendorName, boolean stopBackgroundDownload) {
        Bundle bundle = new Bundle();
        bundle.putString("params_vendor_name", vendorName);
        bundle.putBoolean("stop_background_download",
                stopBackgroundDownload);

        Message msg = mWorkThreadHandler.obtainMessage(2005, bundle);
        msg.sendToTarget();
    }

    public void quitAllVendorDownload(boolean stopBackgroundDownload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("stop_background_download",
                stopBackgroundDownload);

        Message msg = mWorkThreadHandler.obtainMessage(2005, bundle);
        msg.sendToTarget();
    }

    /**
     * Sent as what 2007 with an empty Bundle.
     */
    public void notifyNetworkChanged() {
        Bundle bundle = new Bundle();
        Message msg = mWorkThreadHandler.obtainMessage(2007, bundle);
        msg.sendToTarget();
    }
}
