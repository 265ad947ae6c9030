/*
 * Runs a background Android service that owns one worker HandlerThread and drives offline video
 * downloads through it. Other code reaches the service through DownloadServiceUtils, which holds
 * the live instance and a DownloadMsgSender. Messages land in DownloadHandler on the worker
 * thread. It forwards most codes to DownloadMsgHandler and handles network changes and two
 * self-rescheduling checks itself. onCreate builds the thread before publishing the service.
 * onStartCommand starts vendor plugins and the built-in Downloader on first use, requeues pending
 * tasks and arms periodic free-space and stalled-task checks. Network state is cached as a current
 * and a last value so that only real changes start or stop downloads.
 */
package com.pritenor.video.offline.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.offline.BackgroundService;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineDownload;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.download.inner.Downloader;
import com.pritenor.video.offline.download.utils.DownloadInnerUtils;
import com.pritenor.video.offline.download.utils.DownloadPluginUtils;
import com.pritenor.video.offline.utils.OfflinePluginUtils;

import java.util.ArrayList;

public class DownloadService extends Service {
    /**
     * Built from the application context's package name when the class is first loaded, so
     * VApplication must already have its context at that point.
     */
    public static final String ACTION_DOWNLOAD_IN_SERVICE = VApplication.getAppContext().getPackageName() + ".offline.download_in_service";
    private static final String TAG = "DownloadService";
    public static boolean OLDL_DEBUG = true;
    /**
     * Set true at the end of every onStartCommand and cleared in onDestroy; it is static, so it
     * can be read without an instance.
     */
    public static boolean mServiceInitialized = false;
    /**
     * Operation codes double as Message.what values on the worker handler and as the OPS_KEY extra
     * in start intents; with a base of 2000, OPERATION_START_NEW_DOWNLOAD is 2001.
     */
    public static final int BASE_INT = 2000;
    public static final int OPERATION_START_NEW_DOWNLOAD = BASE_INT + 1;
    public static final int OPERATION_START_STOP_EXISTED_DOWNLOAD = BASE_INT + 2;
    public static final int OPERATION_START_STOP_ALL_DOWNLOAD = BASE_INT + 3;
    public static final int OPERATION_REMOVE_EXISTED_DOWNLOAD = BASE_INT + 4;
    public static final int OPERATION_QUIT_DOWNLOAD = BASE_INT + 5;
    /**
     * Has the same value, 2005, as OPERATION_QUIT_DOWNLOAD, so a message with either code reaches
     * the same case in DownloadHandler.
     */
    public static final int OPERATION_QUIT_ALL_VENDOR_DOWNLOAD = BASE_INT + 5;
    public static final int OPERATION_UPDATE_NETWORK_STATUS = BASE_INT + 7;
    public static final int OPERATION_NOTIFY_DOWNLOAD_ERROR = BASE_INT + 8;
    public static final int OPERATION_UPDATE_DOWNLOAD_CONTENT = BASE_INT + 9;
    public static final int OPERATION_SYNC_VENDOR_DOWNLOAD_DATA = BASE_INT + 10;
    public static final int OPERATION_DOWNLOAD_COMPLETE_NOTIFICATION = BASE_INT + 11;
    public static final int OPERATION_NOTIFICATION_CLICKED = BASE_INT + 12;
    public static final int OPERATION_NOTIFICATION_DISMISSED = BASE_INT + 13;
    public static final int OPERATION_DOWNLOAD_UPDATE_PROGRESS = BASE_INT + 14;
    public static final int OPERATION_DOWNLOAD_UPDATE_STATUS = BASE_INT + 15;
    public static final int OPERATION_DOWNLOAD_UPDATE_URI = BASE_INT + 16;
    public static final int OPERATION_DOWNLOAD_UPDATE_PATH = BASE_INT + 17;
    public static final int OPERATION_DOWNLOAD_UPDATE_VIDEO_TYPE = BASE_INT + 18;
    public static final int OPERATION_CHECK_STORAGE_RESIDUAL_SPACE = BASE_INT + 19;
    public static final int OPERATION_CHECK_TASK_EXCEPTION = BASE_INT + 20;
    public static final int MAX_TASK_COUNT_PER_VENDOR = 1;
    /**
     * Of these keys, this class itself reads only OPS_KEY, in onHandleIntent.
     */
    public static final String PARAM_CONTENT = "param_content";
    public static final String OPS_KEY = "operation";
    public static final String PARAM_DL_MAX_DOWNLOAD_TASK_COUNT = "max_download_task_count";
    public static final String PARAM_RESOLUTION = "video_resolution";
    public static final String PARAM_DL_START_OR_STOP = "download_start_stop";
    public static final String PARAM_DL_STOP_BACKGROUND_DOWNLOAD = "stop_background_download";
    public static final String PARAM_DL_ERROR_CODE = "error_code";
    public static final String PARAM_EXTRAS = "extras";
    public static final String PARAMS_VENDOR_NAME = "params_vendor_name";
    public static final String PARAMS_VENDOR_DOWNLOAD_ID = "params_vendor_download_id";
    public static final String PARAMS_VID = "params_vid";
    public static final String PARAMS_CP = "params_cp";
    public static final String PARAMS_TOTAL_BYTES = "params_total_bytes";
    public static final String PARAMS_CURRENT_BYTES = "params_current_bytes";
    public static final String PARAMS_STATUS = "params_status";
    public static final String PARAMS_URI = "params_uri";
    public static final String PARAMS_INDEX = "params_index";
    public static final String PARAMS_SEGMENT_COUNT = "params_segment_count";
    public static final String PARAMS_LOCAL_DIR = "params_local_dir";
    public static final String PARAMS_LOCAL_PATH = "params_local_path";
    public static final String PARAMS_VIDEO_TYPE = "params_video_type";
    private DownloadMsgSender mDownloadMsgSender;
    /**
     * Created in onCreate; performs the work for most operation codes on the worker thread.
     */
    private DownloadMsgHandler mMsgHandler;

    /**
     * The sender is created once and cached, so this must first run after initWorkThread;
     * otherwise it would keep a null handler for the life of the service.
     */
    public DownloadMsgSender getMsgSender() {
        if (mDownloadMsgSender == null) {
            mDownloadMsgSender = new DownloadMsgSender(getWorkThreadHandler());
        }
        return mDownloadMsgSender;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the user removes the app's task, the service stops and the process is ended through
        // VUtils.
        stopSelf();
        VUtils.getInstance().exitProcess(300);
    }

    /**
     * Each current/last pair is compared in onNetworkStatusChange; the last values are only
     * advanced after a change has been acted on.
     */
    private OfflineNetworkUtils.NetworkStatus mCurrentNetworkType;
    private OfflineNetworkUtils.NetworkStatus mLastNetworkType;
    private boolean mCurrentNetworkAvailable;
    private boolean mLastNetworkAvailable;
    /**
     * These flags make the vendor-plugin and built-in-downloader setup run at most once per
     * service instance; onDestroy clears them.
     */
    private boolean mVendorObjInitialized = false;
    private boolean mInnerDownloadInitialized = false;
    /**
     * Keeps the low-space toast from repeating while space stays under the limit; it is reset once
     * space recovers.
     */
    private boolean isShowAllNoEnoughRoomToast = false;

    private HandlerThread mWorkThread;
    private Handler mWorkThreadHandler;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before any message is handled, because DownloadHandler and onDestroy both use
        // it without a null check.
        mMsgHandler = new DownloadMsgHandler(this);

        if (OLDL_DEBUG) Log.d(TAG, "Start download service ...");
        initWorkThread();
        if (OLDL_DEBUG) Log.d(TAG, "Init work Thread ...");
        // Publishing the service also builds the message sender, so this must follow
        // initWorkThread.
        DownloadServiceUtils.setService(this);
        initAllTask(this);
        initNetworkStatus();
    }


    /**
     * On an IO thread, hands each task the database says can run to BackgroundService and marks it
     * STATUS_PENDING in the database.
     */
    private void initAllTask(final Context context) {
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<OfflineEntity> canStartTaskList = OfflineDBManager.getInstance(context).getCanRunTask();
                for (OfflineEntity entity : canStartTaskList) {
                    BackgroundService.appendDownloadTask(context, entity.getVid(), new OfflineDownload(context, entity));
                    OfflineDBManager.getInstance(context).updateDownloadStatus(entity.getVid(), OfflineConstants.STATUS_PENDING);
                }
            }
        });
    }

    private void initWorkThread() {
        if (OLDL_DEBUG) Log.d(TAG, "Init service thread");
        // One looper thread serializes every operation and both periodic checks, so handler
        // methods never run concurrently with each other.
        mWorkThread = new HandlerThread("com.pritenor.video.offline.downloader");
        mWorkThread.start();
        mWorkThreadHandler = new DownloadHandler(mWorkThread.getLooper());
    }

    private void initNetworkStatus() {
        mCurrentNetworkType = OfflineNetworkUtils.getNetworkStatus(getApplicationContext());
        // Seeding the last values with the current ones means the first network message is
        // compared against the state at startup, not against null and false.
        mLastNetworkType = mCurrentNetworkType;
        mCurrentNetworkAvailable = OfflineNetworkUtils.isAvailableNetworkConnected(getApplicationContext());
        mLastNetworkAvailable = mCurrentNetworkAvailable;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Vendor plugins are only prepared once a usable network is seen, so a start without
        // network leaves this for a later command.
        if (!mVendorObjInitialized && OfflineNetworkUtils.isAvailableNetworkConnected(this)) {
            initVendorPlugin();
        }

        if (!mInnerDownloadInitialized) {
            initInnerDownload(this);
        }
        //check if any pending tasks
        OfflineManager.getInstance().activateDownloadPendingTask(this, false);
        // Runs on the worker thread so the data module's cleanup is ordered with the other queued
        // operations.
        filterCompletedDownloads();
        if (intent != null) {
            onHandleIntent(intent);
        }
        // Re-armed on every start command; the old delayed messages are removed first, so repeated
        // starts do not stack checks.
        initScanResidualSpaceAndTask();
        mServiceInitialized = true;
        // Without a usable network, running tasks are stopped with a null network type.
        if(!OfflineNetworkUtils.isAvailableNetworkConnected(this)){
            MVDownloadManager.getInstance(getApplicationContext()).stopTaskByNetwork(null);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    private void initScanResidualSpaceAndTask() {
        if (mWorkThreadHandler != null) {
            mWorkThreadHandler.removeMessages(OPERATION_CHECK_STORAGE_RESIDUAL_SPACE);
            // First free-space check after 1 s; the first stalled-task check follows after 20 s.
            callRefreshResidualSpace(1);
            mWorkThreadHandler.removeMessages(OPERATION_CHECK_TASK_EXCEPTION);
            callCheckTaskException(20);
        }
    }

    private void filterCompletedDownloads() {
        mWorkThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                OfflineDataModule.filterCompletedDownloads(getApplicationContext());
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // clean up resources
        if (mMsgHandler.getNotifyManager() != null) {
            // Removes every notification the message handler posted, for example download-complete
            // notices.
            mMsgHandler.getNotifyManager().cancelAll();
        }
        if (mWorkThreadHandler != null) {
            mWorkThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        if (Downloader.isInit()) {
            Downloader.getInstance(VApplication.getAppContext()).quit();

        }
        // Resetting these lets a recreated service instance run its setup again.
        mVendorObjInitialized = false;
        mInnerDownloadInitialized = false;
        mServiceInitialized = false;
        DownloadServiceUtils.setService(null);
    }

    /**
     * Only the three notification operations are accepted from intents; a missing Bundle, a
     * missing or negative OPS_KEY, or any other code is ignored.
     */
    private void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        int operation = extras.getInt(OPS_KEY, -1);
        if (operation < 0) {
            return;
        }
        switch (operation) {
            case OPERATION_DOWNLOAD_COMPLETE_NOTIFICATION:
                // The whole extras Bundle travels as msg.obj so the handler can read the
                // notification details.
                mWorkThreadHandler.obtainMessage(operation, extras).sendToTarget();
                break;
            case OPERATION_NOTIFICATION_CLICKED:
            case OPERATION_NOTIFICATION_DISMISSED:
                mWorkThreadHandler.obtainMessage(operation).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void initVendorPlugin() {
        if (OLDL_DEBUG) Log.d(TAG, "Init vendor plugin ...");
        // Set before posting, so a second onStartCommand does not queue the setup again while the
        // first is still pending.
        mVendorObjInitialized = true;

        mWorkThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The database query runs on the worker thread, and plugin preparation is posted
                // back to the main thread, and only when running vendor tasks exist.
                final ArrayList vendorLists = OfflineDBManager.getInstance(
                        getApplicationContext()).getAllRunningVendorTasks();

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vendorLists != null && vendorLists.size() > 0) {
                            DownloadPluginLoader.getInstance(getApplicationContext()).prepareDownloadVendorDex(vendorLists);
                        }
                    }
                });
            }
        });
    }

    private void initInnerDownload(final Context context) {
        // Set immediately, so the setup is tried once per instance even if the posted check finds
        // Downloader not initialised and returns early.
        mInnerDownloadInitialized = true;
        mWorkThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!Downloader.isInit()) {
                    return;
                }
                // Concat tasks are resumed one by one before startAllTasks, and only while the
                // cached network is available; the listener is registered either way.
                if (mCurrentNetworkAvailable) {
                    ArrayList<OfflineEntity> innerTasks = OfflineDBManager.getInstance(context).getAllConcatInnerTasks();
                    if (innerTasks != null && innerTasks.size() > 0) {
                        for (OfflineEntity entity : innerTasks) {
                            if (entity != null) {
                                Downloader.getInstance(VApplication.getAppContext()).resumeConcatTask(entity.getVendorDownloadId());
                            }
                        }
                    }

                    Downloader.getInstance(VApplication.getAppContext()).startAllTasks();
                }
                DownloadInnerUtils.registerInnerDownloadListener();
            }
        });
    }


    /**
     * Rechecks free space and reschedules itself, with a delay chosen by the outcome. An empty
     * list counts as all stopped for lack of space. If all runnable tasks were stopped for space
     * and space is no longer at the limit, it restarts pending tasks and checks again in 8 s. If
     * space is at the limit, it stops them all, toasts once and checks again in 10 s. Otherwise,
     * it stops each running task lacking room for its episode, with a 3 s recheck, and checks
     * again in 8 s when tasks are running or 20 s when none are.
     */
    private void checkResidualSpace() {
        ArrayList<OfflineEntity> taskList = OfflineDBManager.getInstance(this).getCanRunTask();
        // status 5: stopped because there is not enough room
        boolean allStoppedByNoEnoughSpace = true;
        for (OfflineEntity entity : taskList) {
            if (entity.getDownloadStatus() != OfflineConstants.STATUS_INSUFFICIENT_SPACE) {
                allStoppedByNoEnoughSpace = false;
            }
        }
        if (allStoppedByNoEnoughSpace && !OfflinePluginUtils.isLastSpaceLetterLimitSize()) {
            MVDownloadManager.getInstance(getApplicationContext()).startAllPendingTask();
            callRefreshResidualSpace(8);
            // Space has recovered, so the next shortage shows the toast again.
            isShowAllNoEnoughRoomToast=false;
        } else if(OfflinePluginUtils.isLastSpaceLetterLimitSize()){
            MVDownloadManager.getInstance(getApplicationContext()).stopSelectedTasks(getApplicationContext(), taskList, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
            if(!isShowAllNoEnoughRoomToast){
                ToastUtils.getInstance().showToast(R.string.toast_remind_no_enough_room_and_stop_task);
                isShowAllNoEnoughRoomToast = true;
            };
            callRefreshResidualSpace(10);
        } else {
            ArrayList<OfflineEntity> runningTaskList = OfflineDBManager.getInstance(this).getAllRunningTasks();
            if (runningTaskList != null && runningTaskList.size() > 0) {
                for (OfflineEntity entity : runningTaskList) {
                    if (!OfflinePluginUtils.isSpaceEnoughTheEpisode(entity)) {
                        MVDownloadManager.getInstance(getApplicationContext()).stopTask(this, entity, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
                        ToastUtils.getInstance().showToast(R.string.toast_remind_no_enough_room_and_stop_task);
                        // Several delayed messages may be queued here, but the first one delivered
                        // removes the rest (see DownloadHandler), so only one check runs.
                        callRefreshResidualSpace(3);
                    }
                }
                callRefreshResidualSpace(8);
            } else {
                callRefreshResidualSpace(20);
            }
        }
    }

    private void callRefreshResidualSpace(int time) {
        // Delay is given in seconds; for example, 8 becomes 8000 ms.
        mWorkThreadHandler.sendEmptyMessageDelayed(OPERATION_CHECK_STORAGE_RESIDUAL_SPACE, time * 1000);
    }

    /**
     * Polls for stalled work: every 60 s while tasks run, every 60 s after reactivating pending
     * tasks when none run, and every 300 s when nothing is running or pending.
     */
    private void checkTaskException() {
        ArrayList<OfflineEntity> runningTaskList = OfflineDBManager.getInstance(this).getAllRunningTasks();
        if (runningTaskList != null && runningTaskList.size() > 0) {
            callCheckTaskException(60);
        } else {
            ArrayList<OfflineEntity> pendingTasks = OfflineDBManager.getInstance(this).getAllPendingTask();
            if (pendingTasks != null && pendingTasks.size() > 0) {
                OfflineManager.getInstance().activateDownloadPendingTask(this, true);
                callCheckTaskException(60);
            } else {
                callCheckTaskException(300);
            }
        }
    }

    private void callCheckTaskException(int time) {
        mWorkThreadHandler.sendEmptyMessageDelayed(OPERATION_CHECK_TASK_EXCEPTION, time * 1000);
    }

    private void updateNetworkStatus() {
        // Any network event clears the user's confirmation and the mobile download data before the
        // new state is read.
        OfflineSettingManager.getInstance().setUserConfirm(false);
        mCurrentNetworkAvailable = OfflineNetworkUtils.isAvailableNetworkConnected(this);
        mCurrentNetworkType = OfflineNetworkUtils.getNetworkStatus(this);
        mMsgHandler.clearMobileDownloadData();
        LogUtils.d(TAG, "updateNetworkStatus: mCurrentNetworkType = " + mCurrentNetworkType);
    }

    private void onNetworkStatusChange() {
        // Acts only when availability or network type differs from the last state acted on.
        if (mLastNetworkAvailable == mCurrentNetworkAvailable && mLastNetworkType == mCurrentNetworkType) {
            if (OLDL_DEBUG) LogUtils.d(TAG, "Network no change, no action");
            return;
        }

        boolean bIgnoreSuccessiveAction = false;
        if (mCurrentNetworkAvailable) {
            // If reloading the vendor plugin reports true, the start or stop step below is skipped
            // for this change.
            bIgnoreSuccessiveAction = reloadUnloadedPluginWhenFreeNetworkReady();
        }

        if (!bIgnoreSuccessiveAction) {
            startOrStopDownloadAccordingNetworkStatus(mCurrentNetworkType);
        }
        // Recorded even when the start or stop step was skipped, so the same state is not handled
        // twice.
        mLastNetworkAvailable = mCurrentNetworkAvailable;
        mLastNetworkType = mCurrentNetworkType;
    }

    private boolean reloadUnloadedPluginWhenFreeNetworkReady() {
        return DownloadPluginUtils.reloadVendorDownloadPlugin(this);
    }

    private void startOrStopDownloadAccordingNetworkStatus(OfflineNetworkUtils.NetworkStatus networkType) {
        // Uses the cached availability, not the passed type, to choose between starting pending
        // tasks and stopping tasks for this network type.
        if (mCurrentNetworkAvailable) {

            if (OLDL_DEBUG) Log.d(TAG, "Network change, start");
            MVDownloadManager.getInstance(getApplicationContext()).startAllPendingTask();
        } else {
            if (OLDL_DEBUG) Log.d(TAG, "Network change, stop = " + mCurrentNetworkType);
            MVDownloadManager.getInstance(getApplicationContext()).stopTaskByNetwork(networkType);
        }
    }

    public boolean isAvailableFreeNetwork() {
        // Returns the availability cached by initNetworkStatus or the last network-status message,
        // without querying the system.
        return mCurrentNetworkAvailable;
    }

    public Handler getWorkThreadHandler() {
        return mWorkThreadHandler;
    }

    public Handler getMainUIHandler() {
        return mMainHandler;
    }

    /**
     * Runs on the worker looper and routes each operation code either to DownloadMsgHandler or to
     * this service's own network and periodic-check logic.
     */
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_START_NEW_DOWNLOAD:
                    mMsgHandler.startNewVendorDownload(msg);
                    break;
                case OPERATION_START_STOP_EXISTED_DOWNLOAD:
                    mMsgHandler.startStopExistedVendorDownloads(msg);
                    break;
                case OPERATION_START_STOP_ALL_DOWNLOAD:
                    mMsgHandler.startStopAllVendorDownloads(msg);
                    break;
                case OPERATION_REMOVE_EXISTED_DOWNLOAD:
                    mMsgHandler.removeExistedVendorDownloads(msg);
                    break;
                case OPERATION_QUIT_ALL_VENDOR_DOWNLOAD:
                    mMsgHandler.quitAllVendorDownloads(msg);
                    break;
                case OPERATION_UPDATE_NETWORK_STATUS:
                    // Order matters: the fresh state must be read before it is compared with the
                    // last one.
                    updateNetworkStatus();
                    onNetworkStatusChange();
                    break;
                case OPERATION_NOTIFY_DOWNLOAD_ERROR:
                    mMsgHandler.notifyDownloadError(msg);
                    break;
                case OPERATION_UPDATE_DOWNLOAD_CONTENT:
                    mMsgHandler.updateDownloadContent(msg);
                    break;
                case OPERATION_SYNC_VENDOR_DOWNLOAD_DATA:
                    mMsgHandler.syncVendorDownloadData(msg);
                    break;
                case OPERATION_DOWNLOAD_COMPLETE_NOTIFICATION:
                    mMsgHandler.sendNotificationOnStatusBar(msg);
                    break;
                case OPERATION_NOTIFICATION_CLICKED:
                case OPERATION_NOTIFICATION_DISMISSED:
                    mMsgHandler.statusBarNotificationChanged(msg.what == OPERATION_NOTIFICATION_CLICKED);
                    break;
                case OPERATION_DOWNLOAD_UPDATE_PROGRESS:
                    mMsgHandler.updateDownloadProgress(msg);
                    break;
                case OPERATION_DOWNLOAD_UPDATE_STATUS:
                    mMsgHandler.updateDownloadStatus(msg);
                    break;
                case OPERATION_DOWNLOAD_UPDATE_URI:
                    mMsgHandler.updateDownloadUri(msg);
                    break;
                case OPERATION_DOWNLOAD_UPDATE_PATH:
                    mMsgHandler.updateDownloadPath(msg);
                    break;
                case OPERATION_DOWNLOAD_UPDATE_VIDEO_TYPE:
                    mMsgHandler.updateDownloadVideoType(msg);
                    break;
                case OPERATION_CHECK_STORAGE_RESIDUAL_SPACE:
                    // Drops any other queued copies first, so a check that rescheduled itself
                    // several times runs only once.
                    mWorkThreadHandler.removeMessages(OPERATION_CHECK_STORAGE_RESIDUAL_SPACE);
                    checkResidualSpace();
                    break;
                case OPERATION_CHECK_TASK_EXCEPTION:
                    mWorkThreadHandler.removeMessages(OPERATION_CHECK_TASK_EXCEPTION);
                    checkTaskException();
                    break;
                default:
                    break;
            }
        }
    }
}
