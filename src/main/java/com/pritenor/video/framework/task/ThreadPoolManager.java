package com.pritenor.video.framework.task;

import android.os.Process;
import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's thread pools: one for IO work, fixed-size ones by thread count, and slots that
 * subclasses fill through initThreadPool (slot 3: the offline statistics pool).
 */
public class ThreadPoolManager {

    private static final int IO_POOL_SIZE = 4;
    private static boolean sCoreThreadTimeOut;
    private static ThreadPoolExecutor sIOExecutor;
    private static final SparseArray<ThreadPoolExecutor> sSizedExecutors = new SparseArray<>();
    protected static final ThreadPoolExecutor[] sExecutors = new ThreadPoolExecutor[4];
    /** Threads the offline work may use at most. */
    protected static int mOfflineThreadCount = 2;

    /** coreThreadTimeOut: idle threads of the pools end after a while. */
    public static synchronized void init(boolean coreThreadTimeOut) {
        sCoreThreadTimeOut = coreThreadTimeOut;
        getIOThreadPoolExecutor();
    }

    public static synchronized ThreadPoolExecutor getIOThreadPoolExecutor() {
        if (sIOExecutor == null) {
            sIOExecutor = create("io", IO_POOL_SIZE);
        }
        return sIOExecutor;
    }

    public static synchronized ThreadPoolExecutor getThreadPoolExecutor(int size) {
        ThreadPoolExecutor executor = sSizedExecutors.get(size);
        if (executor == null) {
            executor = create("pool" + size, size);
            sSizedExecutors.put(size, executor);
        }
        return executor;
    }

    /** Creates the statistics pool (slot 3) once: up to max(coreSize, maxSize) threads, a bounded queue. */
    protected static synchronized void initThreadPool(int coreSize, int maxSize, int keepAliveSeconds,
            String name, int queueSize) {
        if (sExecutors[3] == null) {
            int threads = Math.max(coreSize, maxSize);
            sExecutors[3] = new ThreadPoolExecutor(threads, threads, keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(queueSize),
                    new PriorityThreadFactory(name, Process.THREAD_PRIORITY_BACKGROUND));
            sExecutors[3].allowCoreThreadTimeOut(true);
        }
    }

    private static ThreadPoolExecutor create(String name, int size) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(name, Process.THREAD_PRIORITY_BACKGROUND));
        executor.allowCoreThreadTimeOut(sCoreThreadTimeOut);
        return executor;
    }
}
