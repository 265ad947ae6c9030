/*
 * Offers three ways to run work. Runnables go to the main looper, or to one lazily started
 * "io-thread" HandlerThread that runs its posts one at a time in post order. Pool work goes to
 * ThreadPoolManager's executors. Delayed IO posts can be withdrawn only through removeIoCallBack;
 * removeCallbacks reaches the UI handler alone.
 */
package com.pritenor.video.framework.task;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the UI thread, on the IO thread (delayed, cancellable), or on the IO and network
 * thread pools.
 */
public class AsyncTaskUtils {

    public static final WeakHandler mUIHandler = new WeakHandler(Looper.getMainLooper());
    private static WeakHandler sIOHandler;

    /**
     * Synchronized so that concurrent first calls start a single HandlerThread; later calls reuse
     * its looper.
     */
    private static synchronized WeakHandler getIOHandler() {
        if (sIOHandler == null) {
            HandlerThread thread = new HandlerThread("io-thread");
            thread.start();
            sIOHandler = new WeakHandler(thread.getLooper());
        }
        return sIOHandler;
    }

    public static void runOnUIHandler(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    public static void runOnUIHandler(Runnable runnable, long delayMillis) {
        mUIHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mUIHandler.removeCallbacks(runnable);
    }

    /**
     * Every IO post shares one thread, so long work here delays each later IO post.
     */
    public static void runOnIOThread(Runnable runnable) {
        getIOHandler().post(runnable);
    }

    public static void runOnIOThread(Runnable runnable, long delayMillis) {
        getIOHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeIoCallBack(Runnable runnable) {
        getIOHandler().removeCallbacks(runnable);
    }

    public static void exeIOTask(Runnable runnable) {
        ThreadPoolManager.getIOThreadPoolExecutor().execute(runnable);
    }

    /**
     * Uses ThreadPoolManager's pool keyed by size 3, so any other caller asking for size 3 shares
     * these threads.
     */
    public static void exeNetWorkTask(Runnable runnable) {
        ThreadPoolManager.getThreadPoolExecutor(NETWORK_POOL_SIZE).execute(runnable);
    }

    /**
     * A compile-time constant, so its use above this declaration is legal.
     */
    private static final int NETWORK_POOL_SIZE = 3;
}
