/*
 * Holds the running DownloadService in a static field and gives the rest of the app static entry
 * points into it. The service sets itself here when created and sets null when destroyed; a
 * non-null service also refreshes the cached DownloadMsgSender. Each forwarding method returns
 * without effect while no service is set, and otherwise passes its arguments unchanged to the
 * sender, which was built around the service's worker-thread handler. The getters return null or
 * false in that state.
 */
package com.pritenor.video.offline.download;

import android.content.ContentValues;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceUtils {
    private static DownloadService mService;
    /**
     * Not cleared when the service is set to null; every method checks mService first, so a stale
     * sender is never used.
     */
    static DownloadMsgSender sender;

    /**
     * Package-private, so only classes in this package can publish or clear the service.
     */
    static void setService(DownloadService service){
        mService = service;
        if(mService!=null){
            sender = mService.getMsgSender();
        }
    }

    public static DownloadService getService(){
        return mService;
    }

    /**
     * Checks only for a non-null reference; a service that has been set is not re-checked for
     * liveness.
     */
    private static boolean serviceAvailable() {
        return mService != null;
    }

    /**
     * Progress in bytes, passed through unchanged along with the vendor name and download id.
     */
    public static void updateDownloadProgress(String vendorName, String vendorDownloadId, long total, long current) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadProgress(vendorName, vendorDownloadId, total, current);
    }

    public static void updateDownloadStatus(String vendorName, String vendorDownloadId, int status) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadStatus(vendorName, vendorDownloadId, status);
    }

    /**
     * Applies a single status to every vid in the list through one sender call.
     */
    public static void updateDownloadsStatusByVids(ArrayList<String> vids, int status) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadStatus(vids, status);
    }

    public static void updateDownloadUri(String vendorName, String vendorDownloadId, String uri, int indexCount, int currentIndex, String cp) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadUri(vendorName, vendorDownloadId, uri, indexCount, currentIndex, cp);
    }

    public static void updateDownloadPath(String vendorName, String vendorDownloadId, String filePath, String eulaPath) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadPath(vendorName, vendorDownloadId, filePath,eulaPath);
    }

    public static void updateDownloadVideoType(String vendorName, String vendorDownloadId, int videoType) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadVideoType(vendorName, vendorDownloadId, videoType);
    }

    /**
     * Synchronized on the class, so concurrent content updates are handed to the sender one at a
     * time.
     */
    public static synchronized void updateDownloadContent(ContentValues values) {
        if (!serviceAvailable()) {
            return;
        }
        sender.updateDownloadContent(values);
    }

    public static void notifyDownloadError(String vendorName, String vendorDownloadId, int errorCode) {
        if (!serviceAvailable()) {
            return;
        }
        sender.notifyDownloadError(vendorName, vendorDownloadId, errorCode);
    }

    public static void syncVendorDownloadInfo(String vendorName) {
        if (!serviceAvailable()) {
            return;
        }
        sender.syncVendorDownloadData(vendorName);
    }

    /**
     * @param vendorName name for download vendor
     * @param start      in/out downloads
     */
    public static void startStopAllVendorDownloads(String vendorName, boolean start, int channelId) {
        if (!serviceAvailable()) {
            return;
        }
        sender.startStopAllVendorDownloads(vendorName, start, channelId);
    }

    /**
     * @param vendorName name for download vendor
     * @param listVendor ids from vendor download items for selected download for Deletion
     */
    public static void removeExistedVendorDownloads(String vendorName, List<String> listVendor) {
        if (!serviceAvailable()) {
            return;
        }
        sender.removeExistedVendorDownloads(vendorName, listVendor);
    }

    /**
     * Dropped silently when the service is not running; callers get no sign that the download was
     * not added.
     */
    public static void addVendorDownload(String url, String vendorName, String cp, int channelId, String resolution) {
        if (!serviceAvailable()) {
            return;
        }
        sender.addVendorDownload(url, vendorName, cp, channelId, resolution);
    }

    public static void startStopExistedDownload(String vendorName, String vendorDownloadId, boolean start) {
        if (!serviceAvailable()) {
            return;
        }
        sender.startStopExistedDownload(vendorName, vendorDownloadId, start);
    }

    public static void quitVendorDownload(String vendorName, boolean end) {
        if (!serviceAvailable()) {
            return;
        }
        sender.quitVendorDownload(vendorName, end);
    }

    public static void quitAllVendorDownload(boolean end) {
        if (!serviceAvailable()) {
            return;
        }
        sender.quitAllVendorDownload(end);
    }

    /**
     * Reports false while no service is set, even if the device has a network.
     */
    public static boolean isAvailableFreeNetwork() {
        if (!serviceAvailable()) {
            return false;
        }
        return mService.isAvailableFreeNetwork();
    }

    /**
     * Returns null while no service is set, so callers must check before posting to it.
     */
    public static Handler getWorkThreadHandler() {
        if (!serviceAvailable()) {
            return null;
        }
        return mService.getWorkThreadHandler();
    }

    public static Handler getMainUIHandler() {
        if (!serviceAvailable()) {
            return null;
        }
        return mService.getMainUIHandler();
    }

    /**
     * Forwards the network-change signal to the sender, which was built around the worker handler;
     * that thread is where the service re-reads and compares network state.
     */
    public static void notifyNetworkChanged() {
        if (!serviceAvailable()) {
            return;
        }
        sender.notifyNetworkChanged();
    }
}
