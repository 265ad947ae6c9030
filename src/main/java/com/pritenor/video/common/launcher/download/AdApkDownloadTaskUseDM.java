/*
 * Downloads an advertised APK through Android's DownloadManager and ties one download id to each
 * instance, using it for status, progress, install and statistics calls. startDownload enqueues
 * the request and stores the link data under the id via LauncherInfoSaveUtil. It then starts a
 * main-thread Handler loop that sends message 1 every second; each message re-reads the status and
 * pushes a UI refresh. Status and progress queries run on a cached thread pool, which terminal
 * states shut down and later calls recreate. The nested receiver handles completion broadcasts,
 * looks up the stored data and installs the APK on success.
 */
package com.pritenor.video.common.launcher.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pritenor.video.common.launcher.ApkInstaller;
import com.pritenor.video.common.launcher.LauncherInfoEntity;
import com.pritenor.video.common.launcher.LauncherInfoSaveUtil;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DownloadManagerPauseAndResumeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdApkDownloadTaskUseDM implements AdApkDownloadTask {
    private static final String TAG = "AdApkDownloadTaskUseDM";
    private DownloadManager mDownloadManager;
    /**
     * Zero until startDownload enqueues the request; every other method acts on whatever id is
     * held here.
     */
    private long mDownloadId;
    private LinkEntity mTarget;
    private List<LinkEntity> mTargetAddition;
    private Context mContext;
    /**
     * Set in startDownload and cleared to null on a successful, failed or unrecognised status,
     * which ends the polling loop in task; volatile because the status conversion can run on a
     * pool thread.
     */
    public volatile Handler mHanlder;

    /**
     * A one-element array so the anonymous runnable can write to it; it holds the last percent
     * that a background query computed.
     */
    private final int[] progress = new int[]{0};

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
                Cursor cursor = mDownloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        long downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager
                                .COLUMN_TOTAL_SIZE_BYTES));
                        // A total of zero or less means the size is not yet known, so the divisor
                        // becomes Integer.MAX_VALUE and the percent stays near 0 instead of
                        // dividing by zero; 5,000,000 bytes of an unknown size gives 0, while
                        // 5,000,000 of 20,000,000 gives 500,000,000 / 20,000,000 = 25.
                        if(totalSize <= 0) {
                            totalSize = Integer.MAX_VALUE;
                        }
                        int percent = (int) (100 * downloadedSize / totalSize);
                        progress[0] = percent;
                    }
                    cursor.close();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };
    private ExecutorService threadPool;

    public AdApkDownloadTaskUseDM(Context context, LinkEntity target, List<LinkEntity> targetAddition) {
        // Only the application context is kept, so the task holds no reference to the caller's
        // Activity.
        this.mContext = context.getApplicationContext();
        this.mTarget = target;
        this.mTargetAddition = targetAddition;
        this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.threadPool = Executors.newCachedThreadPool();
    }

    @Override
    public void startDownload(Context context) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mTarget.getParams("app_url")));
            request.setTitle(mTarget.getParams("app_name"));
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.allowScanningByMediaScanner();
            String downloadUrl = mTarget.getParams("app_url");
            // The file name is the MD5 of the URL text after its last separator, so two URLs
            // ending in the same segment map to the same file in the app's external Downloads
            // directory.
            String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + NetParaUtils.getMD5(downloadUrl.substring(downloadUrl.lastIndexOf(File.separator)
                    + 1));
            File f = new File(filePath);
            Uri uriDest = Uri.fromFile(f);
            request.setDestinationUri(uriDest);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            mDownloadId = mDownloadManager.enqueue(request);
            mHanlder = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1) {
                        // Runs on the main looper once per second and calls the converter for its
                        // UI-refresh side effects; the returned code is dropped.
                        convertToLauncherDownloadStatus(AdApkDownloadUtils.getDownloadStatus(mContext, mDownloadId));
                    }

                    super.handleMessage(msg);
                }
            };
            // The first poll comes after one second, and task then posts itself again every second
            // until mHanlder is cleared.
            mHanlder.postDelayed(task, 1000);
            // Saved under the download id so that installPackage and ApkDownloadReceiver can find
            // the link data again.
            LauncherInfoSaveUtil.add(mContext, mDownloadId, new LauncherInfoEntity(mTarget, mTargetAddition));

            AdStatisticsUtil.getInstance(mContext).logAppDownloadStart(mTarget, mTargetAddition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopDownload() {
        try {
            // Removes the download and its stored info, then shuts the pool down; later status or
            // progress calls create a new pool.
            Runnable removeTask = new Runnable() {
                @Override
                public void run() {
                    mDownloadManager.remove(mDownloadId);
                    LauncherInfoSaveUtil.remove(mContext, mDownloadId);
                    threadPool.shutdown();
                }
            };
            // The pool may already be shut by a terminal status or an earlier stop, so a new one
            // is made before the task is submitted.
            if (threadPool.isShutdown()) {
                threadPool = Executors.newCachedThreadPool();
            }
            threadPool.execute(removeTask);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void resumeDownload() {
        try {
            // Statistics are logged below even when this call throws, because the catch only
            // prints the exception.
            DownloadManagerPauseAndResumeUtils.resumeTask(mContext, mDownloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdStatisticsUtil.getInstance(mContext).logAppDownloadResume(mTarget, mTargetAddition);
    }

    @Override
    public void pauseDownload() {
        try {
            DownloadManagerPauseAndResumeUtils.pauseTask(mContext, mDownloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdStatisticsUtil.getInstance(mContext).logAppDownloadPause(mTarget, mTargetAddition);
    }

    @Override
    public void installPackage() {
        // Null when startDownload never saved the info or stopDownload removed it; the UI is then
        // told the download failed.
        LauncherInfoEntity info = LauncherInfoSaveUtil.getByDownloadId(mContext, mDownloadId);
        if (info == null) {
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,
                    new String[]{mTarget.getParams("package_name"), "APP_DOWNLOAD_FAILED"});
            return;
        }
        ApkInstaller.doInstallDownloadedApk(mContext, mDownloadId, info);

    }

    private WeakReference<DownloadStatusCallBack> mDownloadStatusCallback;

    @Override
    public void getDownloadStatus(final DownloadStatusCallBack back) {
        // Held weakly so the caller can be collected; if it is gone when the task runs, the result
        // is dropped.
        mDownloadStatusCallback = new WeakReference<DownloadStatusCallBack>(back);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DownloadStatusCallBack cb = getDownloadStatusCallback();
                if (cb != null) {
                    cb.downloadStatusResult(convertToLauncherDownloadStatus(AdApkDownloadUtils.getDownloadStatus(mContext, mDownloadId)));
                }
            }
        };
        // Synchronized on this, like the shutdown in the success branch, so that checking,
        // recreating and submitting to the pool happen as one step.
        synchronized (this) {
            if (threadPool.isShutdown()) {
                threadPool = Executors.newCachedThreadPool();
            }
            threadPool.execute(task);
        }
    }

    private DownloadStatusCallBack getDownloadStatusCallback() {
        if (mDownloadStatusCallback == null) {
            return null;
        }
        return mDownloadStatusCallback.get();
    }

    @Override
    public int getDownloadProgress() {
        synchronized (this) {
            if (threadPool.isShutdown()) {
                threadPool = Executors.newCachedThreadPool();
            }
            threadPool.execute(runnable);
        }
        // The query runs asynchronously, so this returns the percent from an earlier call; the
        // first call returns 0.
        return progress[0];
    }

    // Maps a DownloadManager status to the launcher status:
    // 2 downloading, 4 paused, 3 success, 1 failed, -1 unknown.
    private int convertToLauncherDownloadStatus(int status) {
        // Every case assigns s, so this starting value is never returned unchanged.
        int s = 4;
        Log.d(TAG, "convertToLauncherDownloadStatus: ===" + status);
        switch (status) {
            // Pending and running are both reported as 2 with the running refresh.
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                s = 2;
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,
                        new String[]{mTarget.getParams("package_name"), "APP_DOWNLOAD_RUNING"});
                break;
            case DownloadManager.STATUS_PAUSED:
                s = 4;
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,
                        new String[]{mTarget.getParams("package_name"), "APP_DOWNLOAD_PAUSE"});
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                s = 3;
                // Copied to a local because another thread may null the field between the check
                // and the use; the success refresh is sent by ApkDownloadReceiver, not here.
                Handler handler = mHanlder;
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    mHanlder = null;
                }
                // Tasks already submitted still finish after shutdown, and the next status or
                // progress call makes a new pool.
                synchronized (this) {
                    threadPool.shutdown();
                }
                break;
            case DownloadManager.STATUS_FAILED:
                s = 1;
                // Failure stops polling but leaves the pool running, unlike the success and
                // default branches.
                Handler failedHandler = mHanlder;
                if(failedHandler != null) {
                    failedHandler.removeCallbacksAndMessages(null);
                    mHanlder = null;
                }
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,
                        new String[]{mTarget.getParams("package_name"), "APP_DOWNLOAD_FAILED"});
                break;
            default:
                // Any status other than the four above stops polling, shuts the pool and maps to
                // -1.
                if(mHanlder != null) {
                    mHanlder.removeCallbacksAndMessages(null);
                    mHanlder = null;
                }
                threadPool.shutdown();
                s = -1;
                break;
        }
        return s;
    }

    /**
     * Static, so it holds no task instance; it works only from the download id in the broadcast
     * and the stored info.
     */
    public static class ApkDownloadReceiver extends BroadcastReceiver {
        private static final String TAG = "ApkDownloadReceiver";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtils.d(TAG, "onReceive:" + intent.getAction());
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                // The stored-info lookup, status query and install run on an IO task instead of in
                // onReceive.
                AsyncTaskUtils.exeIOTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Defaults to -1 when the broadcast carries no id.
                            long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                            LauncherInfoEntity info = LauncherInfoSaveUtil.getByDownloadId(context,
                                    extraDownloadId);
                            LogUtils.d(TAG, "ACTION_DOWNLOAD_COMPLETE:" + extraDownloadId);
                            if (info == null) {
                                // Not one of our downloads; there is no package to report on.
                                return;
                            }
                            int downloadStatus = AdApkDownloadUtils.getDownloadStatus(context,
                                    extraDownloadId);
                            // DownloadManager sends ACTION_DOWNLOAD_COMPLETE for failed downloads
                            // too, so only a successful status logs statistics, notifies the UI
                            // and installs.
                            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                AdStatisticsUtil.getInstance(context).logAppDownloadSuccess(info.getTarget(),
                                        info.getTargetAddition());
                                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,
                                        new String[]{info.getTarget().getParams("package_name"), "APP_DOWNLOAD_SUCCESS"});
                                ApkInstaller.doInstallDownloadedApk(context,
                                        extraDownloadId,
                                        info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }
    /**
     * The polling loop reads mHanlder on every run, so clearing the field stops it even if a post
     * is already queued.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            Handler handler = mHanlder;
            if(handler == null) {
                return;
            }
            handler.sendEmptyMessage(1);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDownloadStatusChanged(int status, int previousStatus, int stepProgress) {
    }
}
