/*
 * Coordinates APK downloads for ad link targets, keeping one AdApkDownloadTask per package name in
 * the static downloadMap. createLauncherDownloadTask reads the target's parameters and asks
 * getDownloadStatus for the current state. Then, on the Activity's UI thread, it starts, resumes,
 * pauses, installs or reports the download with a dialog or toast chosen by the popup mode.
 * startDownload picks a task implementation on an IO thread and registers it, and the remove,
 * pause, resume and install methods act on the registered task. Registered OnEventListeners
 * receive progress, pause, resume, completion and install callbacks.
 */
package com.pritenor.video.common.launcher.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritenor.video.common.launcher.ApkDownloadDialog;
import com.pritenor.video.common.launcher.ApkInstallHelper;
import com.pritenor.video.common.launcher.TargetParamsKey;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdApkDownloadManger {

    private static final String TAG = "AdApkDownloadManger";
    /**
     * Refresh key passed to DataUtils.runUIRefresh with no payload when a download starts or is
     * removed.
     */
    public final static String KEY_BANNER_ACTION = "com.pritenor.video.KEY_BANNER_ACTION";
    /**
     * Refresh key whose payload is a package name followed by an event name such as
     * "APP_START_DOWNLOAD".
     */
    public final static String KEY_ACTION = "com.pritenor.video.packagestatus";

    /**
     * Keyed by package name. A second startDownload for the same package replaces the map entry
     * with the new task.
     */
    public static final Map<String, AdApkDownloadTask> downloadMap = Collections.synchronizedMap(new HashMap<String, AdApkDownloadTask>());
    /**
     * addEventListener keeps each listener in here at most once. Every notify method walks the
     * list in insertion order on the caller's thread.
     */
    public static final List<OnEventListener> mEventListeners = new ArrayList<OnEventListener>();

    /**
     * Status codes passed to DownloadStatusCallBack. UNKNOWN means no task is registered for the
     * package, and createLauncherDownloadTask takes no action for the two INSTALL codes.
     */
    public static final int DOWNLOAD_STATUS_UNKNOWN = -1;
    public static final int DOWNLOAD_STATUS_FAILED = 1;
    public static final int DOWNLOAD_STATUS_RUNNING = 2;
    public static final int DOWNLOAD_STATUS_SUCCESS = 3;
    public static final int DOWNLOAD_STATUS_PAUSED = 4;
    public static final int INSTALL_STATUS_START = 5;
    public static final int INSTALL_STATES_SUCCESS = 6;


    /**
     * Returns at once when the target has no APP_URL. Exceptions thrown before the status callback
     * is scheduled are printed and swallowed.
     */
    public static void createLauncherDownloadTask(final Activity activity, final LinkEntity target, final List<LinkEntity> targetAddition) {
        try {
            final String url = target.getParams(TargetParamsKey.APP_URL);
            LogUtils.d(TAG, "download apk url:" + url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            final String packageName = target.getParams(TargetParamsKey.PACKAGE_NAME);
            final boolean prompt = FormatUtils.parseBoolean(target.getParams(TargetParamsKey.PROMPT), false);
            final boolean cancelable = FormatUtils.parseBoolean(target.getParams(TargetParamsKey.CANCELABLE), false);
            // An empty or missing popup parameter defaults to "1", the confirm-dialog mode.
            final String showDialog = TxtUtils.isEmpty(target.getParams(TargetParamsKey.POPUP)) ? "1" : target.getParams(TargetParamsKey.POPUP);
            //THe parameter should determine whether the application store is intercepted 0 intercept 1 no intercept.
            final boolean install_DMable = FormatUtils.parseBoolean(target.getParams(TargetParamsKey
                    .INSTALL_MODE), false);
            // The status can arrive synchronously (UNKNOWN when no task is registered) or from the
            // task, so the handler posts to the Activity's UI thread before it touches dialogs or
            // toasts.
            AdApkDownloadManger.getDownloadStatus(packageName, new AdApkDownloadTask.DownloadStatusCallBack() {
                @Override
                public void downloadStatusResult(final int downloadStatus) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: downloadStatus===" + downloadStatus);
                            // The status switch runs only when INSTALL_MODE is true or
                            // isUseMarketSDK is false. For example, install_mode "false" with the
                            // market SDK in use skips the switch and calls startDownload whatever
                            // the current status.
                            if (install_DMable || !MiuiUtils.isUseMarketSDK(activity.getApplicationContext())) {

                                switch (downloadStatus) {
                                    case DOWNLOAD_STATUS_UNKNOWN:
                                        if (showDialog.equals("1")) {  //1 dialog confirm  0 toast
                                            final ApkDownloadDialog dialog = createDownloadDialog(activity, target, targetAddition, packageName, install_DMable);
                                            dialog.show();
                                            // With prompt false, the download starts immediately
                                            // and the dialog only shows progress. With prompt
                                            // true, the dialog waits for button 2 to start it.
                                            if (!prompt) {
                                                startDownload(activity.getApplicationContext(),
                                                        packageName,
                                                        target,
                                                        targetAddition,
                                                        install_DMable,
                                                        activity);
                                                dialog.notifyProgress();
                                            }
                                        } else if (showDialog.equals("0")) {  //toast
                                            Toast.makeText(activity, String.format(activity.getString(R.string.toast_start_download), target.getParams(TargetParamsKey.APP_NAME)), Toast.LENGTH_SHORT).show();
                                            AdApkDownloadManger.startDownload(activity.getApplicationContext(),
                                                    packageName,
                                                    target,
                                                    targetAddition,
                                                    install_DMable,
                                                    activity);
                                        } else if (showDialog.equals("2")) { //realize download without dialog confirm
                                            AdApkDownloadManger.startDownload(activity.getApplicationContext(),
                                                    packageName,
                                                    target,
                                                    targetAddition,
                                                    install_DMable,
                                                    activity);
                                        }
                                        break;
                                    case DOWNLOAD_STATUS_FAILED:
                                        //FIXME 现在每次都会删除下载,需要使用DownloadManager重试下载
                                        AdApkDownloadManger.removeDownload(packageName);
                                        // The failed task was just removed, so the next call for
                                        // this package sees DOWNLOAD_STATUS_UNKNOWN and starts a
                                        // new download. Mode "2" reports nothing to the user.
                                        if (showDialog.equals("1")) {
                                            ApkDownloadDialog dialog_FAILED = createDownloadDialog(activity, target, targetAddition, packageName, install_DMable);
                                            dialog_FAILED.setDialog_content(activity.getString(R.string.alert_dialog_download_fail));
                                            dialog_FAILED.show();
                                        } else if (showDialog.equals("0")) {  //toast
                                            Toast.makeText(activity, activity.getString(R.string.alert_dialog_download_fail), Toast.LENGTH_SHORT).show();
                                        } else if (showDialog.equals("2")) { //realize download without dialog confirm
                                        }

                                        break;
                                    case DOWNLOAD_STATUS_RUNNING:
                                        LogUtils.d(TAG, "STATUS_RUNNING");
                                        if (showDialog.equals("1")) { //dialog confirm to pause
                                            final ApkDownloadDialog dialog = createDownloadDialog(activity, target, targetAddition, packageName, install_DMable);
                                            if (cancelable) {
                                                dialog.setDialogModel(2);
                                            } else {
                                                dialog.setDialogModel(3);
                                            }
                                            dialog.notifyProgress();
                                            dialog.show();

                                            // Listeners get the current progress (-1 if the task
                                            // is gone) straight away, alongside the dialog.
                                            for (OnEventListener listener : mEventListeners) {
                                                listener.onProgress(packageName,
                                                        getDownloadProgress(packageName));
                                            }

                                        } else if (showDialog.equals("0")) {
                                            Toast.makeText(activity, String.format(activity.getString(R.string.toast_downloading), target.getParams(TargetParamsKey.APP_NAME)), Toast.LENGTH_SHORT).show();

                                        } else if (showDialog.equals("2")) {
                                            // In mode "2", a second request for a running download
                                            // pauses it, and the request after that sees PAUSED
                                            // and resumes it.
                                            AdApkDownloadManger.pauseDownload(packageName);
                                        }
                                        // Logged for every popup mode, including mode "2" where
                                        // the download was just paused.
                                        AdStatisticsUtil.getInstance(activity).logAPPEventToPlatForm("APP_DOWNLOADING", target, targetAddition);
                                        break;
                                    case DOWNLOAD_STATUS_SUCCESS:
                                        LogUtils.d(TAG, "already downloaded, will auto launch");

                                        /**
                                         * 静默安装/非静默安装处理
                                         */
                                        if (MiuiUtils.isForceMMApkInstallEnabled(activity)
                                                || ApkInstallHelper.isSilence) {

                                            // Under isForceMMApkInstallEnabled or
                                            // ApkInstallHelper.isSilence, this method starts no
                                            // install and only shows a toast, except in mode "2"
                                            // where nothing is shown.
                                            if (showDialog.equals("2")) {

                                            } else {
                                                Toast.makeText(activity, activity.getString(R.string.alert_dialog_download), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Asks the registered task to install its package.
                                            // Nothing happens if the package has meanwhile left
                                            // downloadMap.
                                            AdApkDownloadManger.installPackage(packageName);
                                        }

                                        // Uses the same event name as the RUNNING case, then tells
                                        // every listener the download is complete.
                                        AdStatisticsUtil.getInstance(activity).logAPPEventToPlatForm("APP_DOWNLOADING", target, targetAddition);
                                        for (OnEventListener listener : mEventListeners) {
                                            listener.onComplete(packageName);
                                        }
                                        break;


                                    case DOWNLOAD_STATUS_PAUSED:
                                        // A paused download resumes with no dialog or toast,
                                        // whatever the popup mode.
                                        AdApkDownloadManger.resumeDownload(packageName);
                                        break;

                                    case INSTALL_STATUS_START:
                                    case INSTALL_STATES_SUCCESS:
                                        break;
                                }
                            } else {
                                // With the switch skipped, any existing task for this package is
                                // replaced in downloadMap by the new one.
                                AdApkDownloadManger.startDownload(activity.getApplicationContext(),
                                        packageName,
                                        target,
                                        targetAddition,
                                        install_DMable,
                                        activity);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a confirm dialog for the target and maps its button codes. Code 2 starts the download
     * and code 1 only logs the cancelled confirmation. Codes -8 and 3 both remove the download,
     * refresh the banner and log a cancel.
     */
    private static ApkDownloadDialog createDownloadDialog(final Activity activity, final LinkEntity target,
                                                          final List<LinkEntity> targetAddition, final String packageName, final boolean install_DMable) {
        final ApkDownloadDialog dialog = new ApkDownloadDialog(activity, target);
        dialog.setDialogCallback(new LauncherDialogCallBack() {
            @Override
            public void onDialogButtonClicked(int whichButton) {
                switch (whichButton) {
                    case 2:
                        if (install_DMable || !MiuiUtils.isUseMarketSDK(activity.getApplicationContext())) {
                            // Both branches start the download the same way. Only when the
                            // status-switch condition holds does the dialog also begin showing
                            // progress.
                            AdApkDownloadManger.startDownload(activity, packageName, target, targetAddition, install_DMable, activity);
                            dialog.notifyProgress();
                        } else {
                            AdApkDownloadManger.startDownload(activity, packageName, target, targetAddition, install_DMable, activity);
                        }
                        break;
                    case 1:
                        AdStatisticsUtil.getInstance(activity).logAPPEventToPlatForm("CANCEL_CONFIRM_MODEL",
                                target, targetAddition);
                        break;
                    case -8:
                        AdApkDownloadManger.removeDownload(packageName);
                        DataUtils.getInstance().runUIRefresh(KEY_BANNER_ACTION, -1, null);

                        AdStatisticsUtil.getInstance(activity).logAppDownloadCancel(target,
                                targetAddition);
                        break;
                    case 3:
                        Log.e("debug_user", "cancel download");
                        AdApkDownloadManger.removeDownload(packageName);
                        DataUtils.getInstance().runUIRefresh(KEY_BANNER_ACTION, -1, null);
                        AdStatisticsUtil.getInstance(activity).logAppDownloadCancel(target,
                                targetAddition);
                        break;
                }
            }

        });
        return dialog;
    }


    /**
     * With no registered task, the callback runs at once on the caller's thread with
     * DOWNLOAD_STATUS_UNKNOWN. Otherwise the registered task reports its own status.
     */
    public static void getDownloadStatus(String packageName, AdApkDownloadTask.DownloadStatusCallBack downloadStatusCallBack) {
        if (downloadMap.containsKey(packageName)) {
            downloadMap.get(packageName).getDownloadStatus(downloadStatusCallBack);
        } else {
            downloadStatusCallBack.downloadStatusResult(DOWNLOAD_STATUS_UNKNOWN);
        }
    }


    /**
     * Task creation and start run on an IO thread, while the two UI refreshes below are sent right
     * away, so they may fire before the task is in downloadMap.
     */
    public static void startDownload(final Context context, final String packageName, final LinkEntity
            target, final List<LinkEntity> targetAddition, final boolean isDM, final Context startContext) {
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                AdApkDownloadTask downloadTask;
                try {
                    // AdApkDownloadTaskUseDM is chosen when isDM is true or
                    // isForceMMApkInstallEnabled is false. Only isDM false with that check true
                    // selects AdApkDownloadTaskUseMM, and if the check throws, UseDM is the
                    // fallback.
                    if (isDM || !MiuiUtils.isForceMMApkInstallEnabled(context)) {
                        LogUtils.d(TAG, "download use  DownloadManager mMiMarketVersionCode < 1914291");
                        downloadTask = new AdApkDownloadTaskUseDM(context, target, targetAddition);
                    } else {
                        LogUtils.d(TAG, "download use  DownloadManager use MiMarket");
                        downloadTask = new AdApkDownloadTaskUseMM(context, target, targetAddition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "download use  DownloadManager NameNotFoundException");
                    downloadTask = new AdApkDownloadTaskUseDM(context, target, targetAddition);
                }
                // The task is registered before its start call, so status and progress queries
                // made while it starts already find it.
                downloadMap.put(packageName, downloadTask);
                downloadTask.startDownload(startContext);
            }
        });

        DataUtils.getInstance().runUIRefresh(KEY_BANNER_ACTION, -1, null);
        DataUtils.getInstance().runUIRefresh(KEY_ACTION, -1, new String[]{packageName, "APP_START_DOWNLOAD"});
    }

    /**
     * Listeners hear onRemoveDownload even when no task was registered for the package.
     */
    public static void removeDownload(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            downloadMap.get(packageName).stopDownload();
            downloadMap.remove(packageName);
        }

        for (OnEventListener listener : mEventListeners) {
            listener.onRemoveDownload(packageName);
        }
    }

    /**
     * Listeners get onResume whether or not a task exists for the package.
     */
    public static void resumeDownload(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            downloadMap.get(packageName).resumeDownload();
        }

        for (OnEventListener listener : mEventListeners) {
            listener.onResume(packageName);
        }
    }

    /**
     * Same shape as resumeDownload: it pauses the task if one exists, and listeners always get
     * onPause.
     */
    public static void pauseDownload(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            downloadMap.get(packageName).pauseDownload();
        }

        for (OnEventListener listener : mEventListeners) {
            listener.onPause(packageName);
        }
    }

    /**
     * Does nothing and notifies no listener when no task is registered for the package.
     */
    public static void installPackage(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            downloadMap.get(packageName).installPackage();
        }
    }

    /**
     * Returns -1 when no task is registered, otherwise the value the task reports.
     */
    public static int getDownloadProgress(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            return downloadMap.get(packageName).getDownloadProgress();
        }
        return -1;
    }

    public static AdApkDownloadTask getDownloadTask(String packageName) {
        if (downloadMap.containsKey(packageName)) {
            return downloadMap.get(packageName);
        }
        return null;
    }

    /**
     * Ignores a listener that is already present, so no listener is notified twice for one event.
     */
    public static void addEventListener(OnEventListener listener) {
        if (mEventListeners.contains(listener)) {
            return;
        }
        mEventListeners.add(listener);
    }

    public static void removeEventListener(OnEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Reads the progress of the registered task on each listener call, so listeners receive -1 if
     * no task exists.
     */
    public static void downloading(String packageName) {
        for (OnEventListener listener : mEventListeners) {
            listener.onProgress(packageName,
                    AdApkDownloadManger.getDownloadProgress(packageName));
        }
    }

    /**
     * complete, install and installSuccess only pass the package name on to onComplete, onInstall
     * and onInstallComplete, and read no task state.
     */
    public static void complete(String packageName) {
        for (OnEventListener listener : mEventListeners) {
            listener.onComplete(packageName);
        }
    }

    public static void install(String packageName) {
        for (OnEventListener listener : mEventListeners) {
            listener.onInstall(packageName);
        }
    }

    public static void installSuccess(String packageName) {
        for (OnEventListener listener : mEventListeners) {
            listener.onInstallComplete(packageName);
        }
    }

    /**
     * Drops every listener. Tasks in downloadMap are left in place.
     */
    public static void clear() {
        if (mEventListeners != null) {
            mEventListeners.clear();
        }
    }


    /**
     * Callbacks sent by the manager, each identified by the package name of the download
     * concerned.
     */
    public interface OnEventListener {
        void onRemoveDownload(String packageName);

        void onPause(String packageName);

        void onResume(String packageName);

        void onComplete(String packageName);

        void onInstall(String packageName);

        void onInstallComplete(String packageName);

        void onProgress(String packageName, int progress);
    }

}
