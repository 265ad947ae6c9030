/*
 * Coordinates the inner-cache downloads through one shared instance. Public calls change a task's
 * status in the offline database or in the static in-memory map, then schedule a short-delayed
 * reconciliation pass on a background HandlerThread. The pass reloads all inner tasks, merges them
 * into the map, resets progress whose files are gone, and starts pending or resumed tasks on the
 * executor. It also drops finished, canceled or vanished entries, and when any start reports a
 * need it schedules a slow backoff pass. Task updates go through sendUpdateMsg to a main-looper
 * handler, which forwards a copy to the single registered listener.
 */
package com.pritenor.video.offline.download.inner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.offline.BackgroundService;
import com.pritenor.video.offline.OfflineDownload;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineStatisticsUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Entry point for operating the inner-cache downloads, such as pause, resume, cancel and so on.
 * Obtain an instance from {@link #getInstance(Context)}.
 */
public class Downloader {
    private static final String TAG = "Downloader";

    /**
     * Codes that tasks pass to sendUpdateMsg; the main-thread handler maps each one to the
     * ACTION_UPDATE_ constant with the same number.
     */
    public static final int MSG_UPDATE_PROGRESS = 1;
    public static final int MSG_UPDATE_STATUS = 2;
    public static final int MSG_UPDATE_URI = 3;
    public static final int MSG_UPDATE_PATH = 4;
    public static final int MSG_UPDATE_VIDEO_TYPE = 5;
    public static final int MSG_UPDATE_ALL = 6;

    /**
     * Values handed to OnDownloadListener.onUpdate, one for each MSG_UPDATE_ code above.
     */
    public static final int ACTION_UPDATE_PROGRESS = 1;
    public static final int ACTION_UPDATE_STATUS = 2;
    public static final int ACTION_UPDATE_URI = 3;
    public static final int ACTION_UPDATE_PATH = 4;
    public static final int ACTION_UPDATE_VIDEO_TYPE = 5;
    public static final int ACTION_UPDATE_ALL = 6;

    /**
     * Codes for the update thread's handler only. They reuse the numbers of the public MSG_ codes,
     * but those public codes are sent only to the main handler.
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_FINAL_UPDATE = 2;
    private static final int MSG_RESUME_ONE_TASK = 3;


    /**
     * Volatile for the double-checked locking in getInstance; quit sets it back to null so a later
     * getInstance builds a new instance.
     */
    private static volatile Downloader mDownloader;
    private ExecutorService mExecutor;
    private Context mContext;
    private DownloadConfig mConfig;
    /**
     * Tasks known to the update passes, keyed by download id and shared across threads. Public
     * methods change mStatus on these same objects to signal a task, and quit does not clear the
     * map.
     */
    private static volatile ConcurrentMap<String, DownloadInfo> mDownloads = new ConcurrentHashMap();
    private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;
    private Handler mMainHandler;
    private OnDownloadListener mDownloadListener;
    /**
     * Backoff exponent for enqueueFinalUpdate; enqueueUpdate resets it to 0 and each final pass
     * scheduled raises it by one.
     */
    private int mRetryNum;

    /**
     * The dedicated HandlerThread runs the reconciliation passes one at a time off the main
     * thread, while the main-looper handler delivers listener callbacks.
     */
    private Downloader(Context context, DownloadConfig config, ExecutorService executor) {
        mContext = context;
        mConfig = config;
        mExecutor = executor;
        mUpdateThread = new HandlerThread("PluginMiVideoDownloader-Update-Thread");
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallBack);
        mMainHandler = new DownloadHandler(Looper.getMainLooper());
    }

    /**
     * The context is only used by the call that creates the instance, which uses the default
     * config and executor; later calls return the existing instance.
     */
    public static Downloader getInstance(Context context) {
        if (mDownloader == null) {
            synchronized (Downloader.class) {
                if (mDownloader == null) {
                    mDownloader = new Builder(context).build();
                }
            }
        }
        return mDownloader;
    }

    public static boolean isInit() {
        return mDownloader != null;
    }

    /**
     * Unlike getInstance this never creates an instance, so it throws before initialization and
     * after quit.
     */
    public static Downloader get() {
        if (mDownloader == null) {
            throw new IllegalArgumentException("PluginMiVideoDownloader must be initialized");
        }
        return mDownloader;
    }

    /**
     * Installs a prebuilt instance only when none exists yet; otherwise the argument is ignored.
     */
    public static void setup(Downloader downloader) {
        synchronized (Downloader.class) {
            if (downloader != null && mDownloader == null) {
                mDownloader = downloader;
            }
        }
    }

    /**
     * Get DownloadConfig.
     */
    DownloadConfig getConfig() {
        return mConfig;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * The request's id is returned even when InnerManager reports a status of zero or less; in
     * that case no pass is scheduled. A null or invalid request gives null.
     */
    public String download(DownloadRequest request) {
        if (request != null && !request.isInvalid()) {
            DownloadInfo info = new DownloadInfo(request);
            int status = InnerManager.getInstance(mContext).addDownloadTask(info);
            if (status > 0) {
                enqueueUpdate();
            }
            return request.getDownloadId();
        } else {
            return null;
        }
    }

    /**
     * The database row is updated first; the in-memory entry is marked paused and a pass scheduled
     * only when that update changed at least one row.
     */
    public void pause(String downloadId) {
        if (downloadId == null) {
            return;
        }
        boolean wasChanged = false;
        wasChanged |= OfflineDBManager.getInstance(mContext)
                .updateStatusByVendorDownloadId(downloadId, OfflineConstants.STATUS_PAUSE) > 0;
        if (wasChanged) {
            DownloadInfo info = mDownloads.get(downloadId);
            if (info != null) {
                info.mStatus = DownloadInfo.STATUS_PAUSE;
            }
            enqueueUpdate();
        }
    }

    public void resume(String downloadId) {
        if (downloadId == null) {
            return;
        }

        boolean wasChanged = false;

        // A row moved to the starting state is picked up only by a resume pass, which starts it.
        wasChanged |= OfflineDBManager.getInstance(mContext)
                .updateStatusByVendorDownloadId(downloadId, OfflineConstants.STATUS_STARTING) > 0;

        if (wasChanged) {
            if (mUpdateHandler != null) {
                if (!mUpdateHandler.hasMessages(MSG_UPDATE)) {
                    mUpdateHandler.removeMessages(MSG_UPDATE);
                    mUpdateHandler.removeMessages(MSG_FINAL_UPDATE);
                    // Replaces any queued resume pass, so rapid resumes collapse into one pass 200
                    // ms after the last. Nothing is scheduled while a normal pass is already
                    // queued.
                    mUpdateHandler.removeMessages(MSG_RESUME_ONE_TASK);
                    mUpdateHandler.sendEmptyMessageDelayed(MSG_RESUME_ONE_TASK, 200L);
                }
            }
        }
    }

    /**
     * Sends a resume pass with no delay and no database change; that pass starts concat tasks that
     * are neither paused nor running.
     */
    public void resumeConcatTask(String downloadId) {
        if (downloadId == null) {
            return;
        }

        if (mUpdateHandler != null) {
            if (!mUpdateHandler.hasMessages(MSG_UPDATE)) {
                mUpdateHandler.sendEmptyMessage(MSG_RESUME_ONE_TASK);
            }
        }
    }

    public void startNextDownload() {
        if (mUpdateHandler != null) {
            enqueueUpdate();
        }
    }

    /**
     * The ids are only checked for emptiness; the pass reads every task from storage.
     */
    public void resume(List<String> downloadIds) {
        if (downloadIds == null || downloadIds.size() == 0) {
            return;
        }
        enqueueUpdate();
    }

    /**
     * Only in-memory statuses change here; database rows are left as they are before the pass is
     * scheduled.
     */
    public void stopTasks(List<String> tasks) {
        if (tasks != null && tasks.size() != 0) {
            for (String task: tasks) {
                DownloadInfo downloadInfo = mDownloads.get(task);
                if (downloadInfo != null) {
                    downloadInfo .mStatus = DownloadInfo.STATUS_PAUSE;
                }
            }
            enqueueUpdate();
        }
    }

    public void cancel(Context context, String downloadId) {
        boolean wasChanged = false;
        if (!TextUtils.isEmpty(downloadId)) {
            // The lookup is under the "inner" vendor. If the task's video id is among the
            // background service's running downloads, OfflineManager is asked to activate pending
            // tasks.
            OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVenderDownloadId("inner",
                    downloadId);

            if (entity != null) {
                if (BackgroundService.getRunningDownloadTask().containsKey(entity.getVid())) {
                    OfflineManager.getInstance().activateDownloadPendingTask(context, true);
                }
            }

            Collection<DownloadInfo> infos = mDownloads.values();
            // Only the first running entry with this id is marked canceled. The next pass removes
            // canceled entries, deletes their files and deletes their database row.
            for (DownloadInfo info : infos) {
                if (info.isRunning() && info.mDownloadId.equals(downloadId)) {
                    info.mStatus = DownloadInfo.STATUS_CANCELED;
                    break;
                }
            }
            wasChanged |= OfflineDBManager.getInstance(context)
                    .updateStatusByVendorDownloadId(downloadId, OfflineConstants.STATUS_CANCELED) > 0;
        }
        if (wasChanged) {
            enqueueUpdate();
        }
    }

    /**
     * cancel by VendorDownloadId
     */
    public void cancel(String... downloadIds) {
        if (downloadIds != null && downloadIds.length != 0) {
            boolean wasChanged = false;
            // With running background downloads, each running entry whose vendor id matches a
            // given id is released. The database update sits inside the loop over running entries,
            // so 3 running entries and 2 ids give 6 update calls.
            if (!BackgroundService.getRunningDownloadTask().values().isEmpty()) {

                Iterator iterator = BackgroundService.getRunningDownloadTask().entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, OfflineDownload> map = (Map.Entry<String, OfflineDownload>) iterator.next();
                    OfflineDownload downloadInfo = map.getValue();
                    String VendorDownloadId = downloadInfo.getOfflineEntity().getVendorDownloadId();
                    String vid = downloadInfo.getOfflineEntity().getVid();

                    for (String downloadId : downloadIds) {
                        if (!TextUtils.isEmpty(downloadId)) {

                            if (TextUtils.equals(VendorDownloadId, downloadId)) {
                                if (BackgroundService.getRunningDownloadTask().containsKey(vid)) {
                                    BackgroundService.releaseDownload(vid);
                                }
                            }
                            wasChanged |= OfflineDBManager.getInstance(mContext)
                                    .updateStatusByVendorDownloadId(downloadId, OfflineConstants.STATUS_CANCELED) > 0;
                        }
                    }
                }

            } else {
                for (String downloadId : downloadIds) {
                    if (!TextUtils.isEmpty(downloadId)) {
                        wasChanged |= OfflineDBManager.getInstance(mContext)
                                .updateStatusByVendorDownloadId(downloadId, OfflineConstants.STATUS_CANCELED) > 0;
                    }

                }
            }
            if (wasChanged) {
                enqueueUpdate();
            }
        }
    }

    /**
     * Cancels through the database only, using the task list from InnerManager; the in-memory
     * statuses are left to the pass that follows.
     */
    public void cancelAll() {
        List<DownloadInfo> downloadInfos = getAllTask();
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            boolean wasChanged = false;
            Iterator iterator = downloadInfos.iterator();

            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = (DownloadInfo) iterator.next();
                if (downloadInfo != null) {
                    wasChanged |= OfflineDBManager.getInstance(mContext)
                            .updateStatusByVendorDownloadId(downloadInfo.mDownloadId, OfflineConstants.STATUS_CANCELED) > 0;
                }
            }

            if (wasChanged) {
                enqueueUpdate();
            }

        }
    }

    public void startAllTasks() {
        enqueueUpdate();
    }

    /**
     * Read fresh through InnerManager each time, not from the in-memory map.
     */
    public List<DownloadInfo> getAllTask() {
        return InnerManager.getInstance(mContext).getAllInnerTasks();
    }

    /**
     * Debounces passes: while a normal pass is queued nothing changes. Otherwise any queued
     * backoff pass is dropped and a normal pass is queued 200 ms later.
     */
    private void enqueueUpdate() {
        mRetryNum = 0;
        if (mUpdateHandler != null) {
            if (!mUpdateHandler.hasMessages(MSG_UPDATE)) {
                mUpdateHandler.removeMessages(MSG_UPDATE);
                mUpdateHandler.removeMessages(MSG_FINAL_UPDATE);
                mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE, 200L);
            }
        }
    }

    /**
     * Drops queued normal and backoff passes and queues one backoff pass 2^n × 5 minutes ahead,
     * with n taken before increment. For n = 0, 1, 2 the delay is 300000, 600000 and 1200000 ms.
     * It arrives as MSG_FINAL_UPDATE, so it runs as a normal pass.
     */
    private void enqueueFinalUpdate() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeMessages(MSG_UPDATE);
            mUpdateHandler.removeMessages(MSG_FINAL_UPDATE);
            mUpdateHandler.sendEmptyMessageDelayed(MSG_FINAL_UPDATE,
                    ((long) (Math.pow(2, mRetryNum++) * 5 * 60 * 1000)));
        }
    }

    private Handler.Callback mUpdateCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops queued normal passes, so one pass handles every change made so far. A queued
            // resume pass is dropped only by a resume pass, since a normal pass cannot do its work.
            // After quit() the handler is null and the message is not handled.
            if (mUpdateHandler != null) {
                mUpdateHandler.removeMessages(MSG_UPDATE);
                if (msg.what == MSG_RESUME_ONE_TASK) {
                    mUpdateHandler.removeMessages(MSG_RESUME_ONE_TASK);
                }
                mUpdateHandler.removeMessages(MSG_FINAL_UPDATE);

                // Lowers the priority of the update thread itself, since passes run on it.
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                boolean needUpdate = false;
                if (msg.what == MSG_RESUME_ONE_TASK) {
                    needUpdate = updateDownloadsLocked(true);
                } else {
                    needUpdate = updateDownloadsLocked(false);
                }

                // needUpdate is true only when some startDownload call returned true. When it is
                // false no backup pass is queued after this one.
                if (needUpdate) {
                    enqueueFinalUpdate();
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Locks on DownloadInfo.class, so passes never overlap each other or other code locking that
     * class. Ids left in idsNoFound are those in the map but not in storage. With map {a, b} and
     * storage {b, c}, c is added and a is removed. An exception ends the loop and returns the flag
     * gathered so far.
     */
    private boolean updateDownloadsLocked(boolean isActionResume) {
        synchronized (DownloadInfo.class) {
            boolean needUpdate = false;
            try {
                Set<String> idsNoFound = new HashSet<>();
                idsNoFound.addAll(mDownloads.keySet());
                List<DownloadInfo> downloadInfos = InnerManager.getInstance(mContext).getAllInnerTasks();

                for (final DownloadInfo downloadInfo : downloadInfos) {

                    if (downloadInfo == null) {
                        continue;
                    }

                    idsNoFound.remove(downloadInfo.mDownloadId);
                    DownloadInfo metaInfo = mDownloads.get(downloadInfo.mDownloadId);
                    if (metaInfo != null) {
                        // Existing objects are updated in place, so tasks already holding them see
                        // the new fields; unknown ids get the loaded object itself.
                        metaInfo.updateFromDatabase(downloadInfo);
                    } else {
                        metaInfo = addDownloadInfo(downloadInfo);
                    }

                    // we can start task continue from breakpoint if we have
                    // download path
                    verifyDownloadInfo(metaInfo);

                    // Only entries neither paused nor running are acted on, and concat entries
                    // only in a resume pass. Branch order matters: a concat entry in a resume pass
                    // is started before the finished check is reached.
                    if (!metaInfo.isPaused()
                            && !(metaInfo.isRunning())
                            && !(metaInfo.isConcat() && !isActionResume)) {
                        if (isActionResume && metaInfo.isConcat()) {
                            needUpdate = activeDownloadTask(needUpdate, metaInfo, true);

                        } else if (metaInfo.isFinished()) {
                            // Finished entries leave the map, but their database row and files
                            // stay.
                            mDownloads.remove(metaInfo.mDownloadId);

                        } else if (isActionResume && metaInfo.isStarting()) {

                            // Every entry currently running is set to pending before the resumed
                            // task is started.
                            Collection<DownloadInfo> infos = mDownloads.values();
                            for (DownloadInfo info : infos) {
                                if (info.isRunning()) {
                                    info.mStatus = DownloadInfo.STATUS_PENDING;
                                }
                            }

                            needUpdate = activeDownloadTask(needUpdate, metaInfo, true);

                        } else if (!isActionResume && metaInfo.isPending()) {
                            // Normal passes start only pending entries; starting entries wait for
                            // a resume pass.
                            needUpdate = activeDownloadTask(needUpdate, metaInfo, false);
                        } else if (metaInfo.isCanceled()) {
                            // Canceled entries lose their map entry, files and database row, found
                            // by resource id.
                            mDownloads.remove(metaInfo.mDownloadId);
                            Downloads.deleteFile(metaInfo);
                            OfflineDBManager.getInstance(mContext)
                                    .deleteTaskByVid(metaInfo.mResId);
                        }
                    }
                }

                // Entries whose task no longer exists in storage are removed from the map, and
                // their files are deleted.
                for (String id : idsNoFound) {
                    removeDownloadInfo(id);
                    Log.d(TAG, "can't find task from db, remove download: " + id);
                }
            } catch (Exception e) {
                LogUtils.catchException(this, e);
                Log.w(TAG, "updateDownloadsLocked update download mInfo fail: " + e.getMessage());
            }
            return needUpdate;
        }
    }

    /**
     * Sleeps 100 ms before each start, so a pass that starts n tasks holds the update thread for
     * at least n × 100 ms. If interrupted, the start is skipped and the flag is returned
     * unchanged.
     */
    private boolean activeDownloadTask(boolean needUpdate, DownloadInfo metaInfo, boolean isAction) {
        try {
            Thread.sleep(100);
            needUpdate |= metaInfo.startDownload(mExecutor, isAction);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return needUpdate;
    }

    /**
     * Entries with no uri, or that are paused, canceled, finished or concat, are left alone.
     */
    private void verifyDownloadInfo(final DownloadInfo metaInfo) {
        if (TextUtils.isEmpty(metaInfo.getUri())) {
            return;
        }

        if (metaInfo.isPaused() || metaInfo.isCanceled() || metaInfo.isFinished() || metaInfo.isConcat()) {
            return;
        }

        // reset progress when the downloaded file is missing
        File save = Downloads.getDownloadFileWithExtend(metaInfo, metaInfo.getIndex());
        // Slice downloads use a directory. Progress is reset and every field written back only
        // when the directory is missing or empty while bytes were already counted.
        if (metaInfo.isSlice()) {
            if (save == null || !save.exists() || Downloads.isArrayEmpty(save.list())) {
                if (metaInfo.mCurBytes > 0) {
                    metaInfo.initializeProgress();
                    metaInfo.updateAllToDatabase();
                }
            }
        } else if (!TextUtils.isEmpty(metaInfo.getUri())) { // duplicate, ensure data completely
            if (save == null || !save.exists()) {
                // A single-file download falls back to the index-0 file. Only when both are
                // missing is progress reset and written back.
                save = Downloads.getDownloadFile(metaInfo, 0);
                if (save == null || !save.exists()) {
                    metaInfo.initializeProgress();
                    metaInfo.updateProgressToDatabase();
                }
            }
        }
    }

    private void removeDownloadInfo(String id) {
        final DownloadInfo metaInfo = mDownloads.get(id);

        if (metaInfo == null) {
            return;
        }

        // A running entry is marked canceled before its files are deleted and it leaves the map.
        if (metaInfo.isRunning()) {
            metaInfo.mStatus = DownloadInfo.STATUS_CANCELED;
        }
        Downloads.deleteFile(metaInfo);

        mDownloads.remove(id);
    }

    private DownloadInfo addDownloadInfo(DownloadInfo info) {
        mDownloads.put(info.mDownloadId, info);

        return info;
    }

    /**
     * Does nothing before an instance exists. A pass is queued only when
     * Downloads.checkCanUseNetwork allows network use.
     */
    public static void notifyNetworkChanged() {
        if (!isInit()) {
            return;
        }

        Downloads.notifyNetworkChanged();
        if (Downloads.checkCanUseNetwork(getInstance(VApplication.getAppContext())
                .getContext(), true)) {
            getInstance(VApplication.getAppContext()).enqueueUpdate();
        }
    }

    /**
     * The executor stops taking new work, every map entry is set to sleep, and the listener and
     * singleton are cleared. Afterwards the handler fields are null, so later enqueue calls on
     * this object do nothing.
     */
    public void quit() {
        mExecutor.shutdown();
        for (String downloadId: mDownloads.keySet()) {
            mDownloads.get(downloadId).mStatus = DownloadInfo.STATUS_SLEEP;
        }
        unregisterOnDownloadListener();

        if (mDownloader != null) {
            mDownloader = null;
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacksAndMessages(null);
            mUpdateHandler = null;
            mUpdateThread.quit();
            mUpdateThread = null;
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    /**
     * Receives every task update on the main thread, with a copy of the task when copying
     * succeeds.
     */
    public interface OnDownloadListener {
        /**
         * callback while download info update
         *
         * @param type     is one of ACTION_UPDATE_xxx
         * @param response update info
         */
        void onUpdate(int type, DownloadResponse response);
    }

    public boolean hasDownloadListener() {
        return mDownloadListener != null;
    }

    /**
     * Holds one listener; registering replaces any earlier one.
     */
    public void registerOnDownloadListener(OnDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void unregisterOnDownloadListener() {
        mDownloadListener = null;
    }

    /**
     * May be called from any thread. With no listener it returns at once, so a failed or succeeded
     * task then queues no pass from here either. Otherwise a terminal status queues a normal pass,
     * letting the next pending task start.
     */
    void sendUpdateMsg(int msg, DownloadInfo info) {
        if (!hasDownloadListener()) {
            return;
        }

        if (info.mStatus == DownloadInfo.STATUS_FAIL || info.mStatus == DownloadInfo.STATUS_SUCCESS) {
            enqueueUpdate();
        }

        Message updateMsg = mMainHandler.obtainMessage(msg);
        updateMsg.obj = info;
        // The message carries the live object; the copy is taken when the main thread handles it.
        mMainHandler.sendMessage(updateMsg);
    }

    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler built here uses the main looper, so this priority change applies only to
            // a handler on another looper.
            if (getLooper() != Looper.getMainLooper()) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }

            if (!hasDownloadListener()) {
                return;
            }

            final DownloadInfo info = (DownloadInfo) msg.obj;
            DownloadResponse response = null;

            try {
                // The listener gets a copy so later task changes do not alter it; if copying is
                // unsupported, the live object is passed instead.
                response = new DownloadResponse(info.copy());
            } catch (CloneNotSupportedException e) {
                LogUtils.catchException(TAG, e);
                response = new DownloadResponse(info);
            }

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    mDownloadListener.onUpdate(ACTION_UPDATE_PROGRESS, response);
                    break;
                case MSG_UPDATE_STATUS:
                    mDownloadListener.onUpdate(ACTION_UPDATE_STATUS, response);
                    // Status updates are also reported to statistics: false for failed tasks, true
                    // for finished ones.
                    if (info.isFailed()) {
                        OfflineStatisticsUtils.reportDownloadStatus(info, false);
                    } else if (info.isFinished()) {
                        OfflineStatisticsUtils.reportDownloadStatus(info, true);
                    }
                    break;
                case MSG_UPDATE_URI:
                    mDownloadListener.onUpdate(ACTION_UPDATE_URI, response);
                    break;
                case MSG_UPDATE_PATH:
                    mDownloadListener.onUpdate(ACTION_UPDATE_PATH, response);
                    break;
                case MSG_UPDATE_VIDEO_TYPE:
                    mDownloadListener.onUpdate(ACTION_UPDATE_VIDEO_TYPE, response);
                    break;
                case MSG_UPDATE_ALL:
                    mDownloadListener.onUpdate(ACTION_UPDATE_ALL, response);
                    break;
                default:
                    break;
            }
        }
    }

    private static class Builder {
        private Context context;
        private DownloadConfig config;
        private ExecutorService downloadExecutor;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }

            // Only the application context is kept, so the singleton does not hold onto the
            // context passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * @param config {@link DownloadConfig}
         * @return this {@link Builder}
         */
        public Builder setConfig(DownloadConfig config) {
            if (config == null) {
                throw new IllegalArgumentException("DownloadConfig must not be null.");
            }

            this.config = config;
            return this;
        }

        /**
         * Set custom ExecutorService for download task execution.
         */
        public Builder setDownloadExecutor(ExecutorService executor) {
            if (executor == null) {
                throw new IllegalArgumentException("DownloadExecutor must not be null.");
            }

            this.downloadExecutor = executor;
            return this;
        }

        /**
         * Invoke to create a new Downloader instance
         */
        public Downloader build() {
            // Missing settings fall back to a default DownloadConfig and an executor sized by its
            // maximum thread count.
            if (config == null) {
                config = new DownloadConfig();
            }

            if (downloadExecutor == null) {
                downloadExecutor = buildDownloadExecutor(config.getMaxThreadNum());
            }

            return new Downloader(context, config, downloadExecutor);
        }

        /**
         * A fixed pool of maxThreadNum threads with an unbounded queue, so extra tasks wait rather
         * than being rejected. With core timeout allowed, idle threads exit after 10 seconds and
         * the pool can shrink to zero. A maxThreadNum below 1 makes ThreadPoolExecutor throw
         * IllegalArgumentException.
         */
        private ExecutorService buildDownloadExecutor(int maxThreadNum) {
            int maximumPoolSize = maxThreadNum;
            int keepAliveTime = 10;
            TimeUnit unit = TimeUnit.SECONDS;
            ExecutorService executor = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize,
                    keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            return executor;
        }
    }
}
