/*
 * Wraps each runnable so the priority is set on the new thread itself, because
 * Process.setThreadPriority(int) acts on the calling thread.
 */
package com.pritenor.video.framework.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads name-1, name-2... and runs them at the given android.os.Process priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final String mName;
    private final int mPriority;
    /**
     * Starts at 0 and uses incrementAndGet, so the first thread is name-1; it is atomic because a
     * pool may create threads from several threads at once.
     */
    private final AtomicInteger mNumber = new AtomicInteger();

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(mPriority);
                r.run();
            }
        }, mName + "-" + mNumber.incrementAndGet());
    }
}
