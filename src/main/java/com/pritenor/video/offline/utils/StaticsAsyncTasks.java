/*
 * Runs statistics jobs on their own pool. runOnIOThread wraps the Runnable in a message for a
 * Handler on the main looper. That Handler's callback then submits the job to executor slot 3 of
 * the inherited pool array, so submissions happen on the main thread in message order.
 */
package com.pritenor.video.offline.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.ThreadPoolManager;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 统计专用。统计任务使用单独的线程池，不占用离线下载的线程
 */

public class StaticsAsyncTasks extends ThreadPoolManager {
    private static final int ASYNC_EXECUTOR_MSG = 100;

    /**
     * Claims only ASYNC_EXECUTOR_MSG messages that carry a Runnable. Returning false lets any
     * other message fall through to the Handler's default handling.
     */
    private static Handler.Callback mCallback = msg -> {
        if (msg.what == ASYNC_EXECUTOR_MSG) {
            if (msg.obj instanceof Runnable) {
                exeIOTask((Runnable) msg.obj);
                return true;
            }
        }
        return false;
    };

    private static Handler mHandler = new Handler(Looper.getMainLooper(), mCallback);

    /**
     * Any exception from submit, such as a rejection, is logged and the method returns null
     * instead of a Future.
     */
    private static Future<?> exeIOTask(Runnable r) {
        Future task = null;
        try {
            task = getStaticsThreadPoolExecutor().submit(r);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return task;
    }

    public static void runOnIOThread(Runnable r) {
        // The message carries the Runnable as its obj, which the callback checks with instanceof
        // before running it.
        Message msg = Message.obtain(mHandler, ASYNC_EXECUTOR_MSG, r);
        getHandler().sendMessage(msg);
    }

    private static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), mCallback);
        }
        return mHandler;
    }

    private static ThreadPoolExecutor getStaticsThreadPoolExecutor() {
        // Pool setup is requested on every submission, before slot 3 is read.
        initThreadPool(5, mOfflineThreadCount, 120, "offline_statics", 10);
        // 统计线程池所在的下标
        return sExecutors[3];
    }
}
