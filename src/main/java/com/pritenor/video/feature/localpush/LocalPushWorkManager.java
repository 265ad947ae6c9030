/*
 * A singleton wrapper around WorkManager for the periodic CirclePeriodWorker job. It starts the
 * job with the interval from PushConfig, cancels every request carrying the shared tag, prunes
 * finished work, and reports asynchronously whether any tagged request is still enqueued or
 * running. The tag ties these calls together. startPeriodTask adds a new request each call without
 * replacing older ones, so callers cancel first to keep one job.
 */
package com.pritenor.video.feature.localpush;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.ThreadPoolManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalPushWorkManager {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class-init
     * locking makes that one creation thread-safe.
     */
    private static class SingletonHolder {
        private static final LocalPushWorkManager INSTANCE = new LocalPushWorkManager();
    }

    private static final String TAG = LocalPushWorkManager.class.getName();

    public static final String TAG_PERIODIC_WORK_REQUEST = "PeriodicWorkRequest";

    /**
     * The fallback period in minutes, returned by PushConfig.getPeriodMinus when the config gives
     * none. WorkManager raises any shorter periodic interval to 15 minutes.
     */
    public static final int REPEAT_INTERVAL = 15; // min

    private LocalPushWorkManager() {

    }

    public static final LocalPushWorkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void startPeriodTask() {
        // Empty constraints and empty input data, so the worker runs with no network or charging
        // conditions and reads no arguments.
        Constraints constraints = new Constraints.Builder().build();
        Data inputData = new Data.Builder().build();

        long periodMinus = PushConfig.getPeriodMinus();//mins
        LogUtils.i(TAG, "startPeriodTask() called periodMinus=" + periodMinus);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CirclePeriodWorker.class, periodMinus, TimeUnit.MINUTES)
                .setConstraints(constraints).setInputData(inputData).addTag(TAG_PERIODIC_WORK_REQUEST).build();

        // Stores the current app version code before enqueuing, so PushConfig.isVersionChange
        // compares against the version that last started the job.
        PushConfig.setPushVersionCode();
        WorkManager.getInstance().enqueue(request);
    }

    public void cancelPeriodTask() {
        LogUtils.i(TAG, "cancelPeriodTask() called");
        WorkManager.getInstance().cancelAllWorkByTag(TAG_PERIODIC_WORK_REQUEST);
    }

    public void pruneWork() {
        LogUtils.i(TAG, "pruneWork() called");
        WorkManager.getInstance().pruneWork();
    }


    /**
     * The callback runs on the IO thread pool. It counts only ENQUEUED or RUNNING entries, and the
     * second argument is the total number of infos, including cancelled and finished ones. For
     * example, CANCELLED, CANCELLED, ENQUEUED gives onExist(true, 3).
     */
    public void requestWorkerState(LocalPushWorkStateListener listener) {
        ListenableFuture<List<WorkInfo>> futureInfos = WorkManager.getInstance().getWorkInfosByTag(LocalPushWorkManager.TAG_PERIODIC_WORK_REQUEST);
        Futures.addCallback(futureInfos, new FutureCallback<List<WorkInfo>>() {
            @Override
            public void onSuccess(@Nullable List<WorkInfo> infoList) {
                LogUtils.i(TAG, "onSuccess() called with: infoList.size = [" + infoList.size() + "]");
                int count = 0;
                for (WorkInfo workInfo : infoList) {
                    WorkInfo.State mState = workInfo.getState();
                    LogUtils.i(TAG, "onSuccess() called with: mState = [" + mState + "]");
                    if (mState == WorkInfo.State.ENQUEUED || mState == WorkInfo.State.RUNNING) {
                        //work is queued or running
                        ++count;
                    }
                }
                listener.onExist(count > 0, infoList.size());
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                t.printStackTrace();
                // On failure the listener still gets exactly one call, reporting no work and a
                // count of 0.
                listener.onExist(false, 0);
            }
        }, MoreExecutors.listeningDecorator(ThreadPoolManager.getIOThreadPoolExecutor()));
    }

    public interface LocalPushWorkStateListener {
        void onExist(boolean isWorkExist, int workCount);
    }
}
