/*
 * JobService plus static helpers. postJob runs a Runnable once on an IO thread after a delay.
 * scheduleJobs registers periodic job 1 with the system scheduler, requiring any network. When the
 * system starts it, onStartJob runs SyncCloundSettingsJob on a network task and then reports
 * completion. cancel removes the job by the same id.
 */
package com.pritenor.video.schedule;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.pritenor.video.framework.task.AsyncTaskUtils;

/**
 * Runs the app's background jobs: one job once after a delay (postJob), and the cloud settings sync
 * once a day through the system JobScheduler (scheduleJobs, cancel), which starts this service.
 */
public class VideoJobScheduler extends JobService {
    /**
     * scheduleJobs and cancel must use the same id. Scheduling again under this id replaces the
     * pending job.
     */
    private static final int JOB_SYNC_SETTINGS = 1;
    /**
     * 24 h = 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static void postJob(Runnable job, long delayMillis) {
        AsyncTaskUtils.runOnIOThread(job, delayMillis);
    }

    public static void scheduleJobs(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_SYNC_SETTINGS, new ComponentName(context, VideoJobScheduler.class))
                .setPeriodic(DAY_MILLIS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    public static void cancel(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_SYNC_SETTINGS);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        AsyncTaskUtils.exeNetWorkTask(new Runnable() {
            @Override
            public void run() {
                new SyncCloundSettingsJob(getApplicationContext()).run();
                // false requests no retry. The job catches its own failures, so the next period is
                // the next attempt.
                jobFinished(params, false);
            }
        });
        // true tells the system the work continues on another thread, and the job stays alive
        // until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the system to reschedule a job that was stopped before jobFinished was called.
        return true;
    }
}
