/*
 * A WorkManager worker that the periodic local push task runs. On each run it compares the current
 * time with a stored last-run timestamp and skips runs that come too soon. Otherwise it hands
 * control to LocalPushManager.workAwake. The timestamp is kept both in a static field and in
 * VPreference, and each new worker instance reloads it from VPreference.
 */
package com.pritenor.video.feature.localpush;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pritenor.video.VPreference;
import com.pritenor.video.framework.log.LogUtils;

/**
 * 定时任务的具体逻辑实现
 * 所有有关任务的处理控制都在这里收
 */
public class CirclePeriodWorker extends Worker {

    private static final String TAG = CirclePeriodWorker.class.getName();

    /**
     * Shared by every worker instance in the process. It is overwritten from VPreference in each
     * constructor, so the stored value wins over what a previous instance held in memory.
     */
    private static long lastTime;
    private final Context context;

    /**
     * 10,000 ms, used as the minimum gap only when PushConfig.isWhitePermission() is true.
     */
    public static final int MIN_REP_TIME = 10 * 1000;

    public CirclePeriodWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        LogUtils.i(TAG, "CirclePeriodWorker() called with: appContext = [" + appContext + "], workerParams = [" + workerParams + "]");
        this.context = appContext;
        // Reloading here means a worker in a freshly started process still measures its gap from
        // the last run that was persisted.
        lastTime = getLastWorkTime();
    }

    @NonNull
    @Override
    public Result doWork() {
        LogUtils.i(TAG, "doWork() called");
        // 怕由于某些场景导致错乱频繁触发周期，

        if (isRepeat()){
            // A skipped run still reports success, so WorkManager does not treat it as a failure.
            return Result.success();
        }

        LocalPushManager.getInstance().workAwake(context);
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    /**
     * 防止周期任务在短时间内被重复执行
     */
    private synchronized boolean isRepeat() {
        boolean isRepeat = false;
        final long currentTimeMillis = System.currentTimeMillis();
        final long duration = currentTimeMillis - lastTime;
        long minRepTime = MIN_REP_TIME;
        // 非白名单时，最小间隔为周期时长减一分钟；白名单时只用 MIN_REP_TIME
        if (!PushConfig.isWhitePermission()) {
            // For example, if getPeriodMinus() returns 15, the gap is (15 - 1) * 60 * 1000 =
            // 840,000 ms, and a run 10 minutes (600,000 ms) after the previous one counts as a
            // repeat.
            minRepTime = (PushConfig.getPeriodMinus() - 1L) * 60L * 1000L;
        }
        if (duration < minRepTime) {
            isRepeat = true;
        }
        // The timestamp is stored even when the run is judged a repeat, so each check measures
        // from the previous call and not from the last run that went through.
        setLastWorkTime(currentTimeMillis);
        LogUtils.i(TAG, "doWork() called duration=" + duration + " isRepeat=" + isRepeat + " currentTimeMillis=" + currentTimeMillis + " minRepTime=" + minRepTime);
        return isRepeat;
    }

    /**
     * Returns 0 when nothing is stored. The first duration then equals the current epoch time, so
     * the first run is never a repeat.
     */
    public static long getLastWorkTime() {
        return VPreference.getInstance().getLongValue("KEY_LOCAL_PUSH_PRE_LAST_WORK_TIME", 0L);
    }

    public static void setLastWorkTime(long lastTime) {
        CirclePeriodWorker.lastTime = lastTime;
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_LAST_WORK_TIME", lastTime);
    }
}
