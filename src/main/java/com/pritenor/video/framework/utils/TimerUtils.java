/*
 * Keeps one repeating Runnable per period length and one one-shot Runnable per delay and listener,
 * all posted to a handler on the main looper. Listeners of the same length share one task, which
 * reposts itself and then calls a copy of their list. Every map access holds the instance lock,
 * and each task checks that it is still the registered one, so a removed or replaced task does
 * nothing when it fires.
 */
package com.pritenor.video.framework.utils;

import android.os.Looper;

import com.pritenor.video.framework.task.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timers in whole seconds, run on the UI thread: a period timer calls its listeners every given
 * number of seconds until removed; a delay timer calls its listener once.
 */
public class TimerUtils {

    public interface ITimerListener {
        void onTimer();
    }

    private static TimerUtils sInstance;

    private final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper());
    private final Map<Integer, List<ITimerListener>> mPeriodListeners = new HashMap<>();
    private final Map<Integer, Runnable> mPeriodTasks = new HashMap<>();
    private final Map<String, Runnable> mDelayTasks = new HashMap<>();

    public static synchronized TimerUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TimerUtils();
        }
        return sInstance;
    }

    public synchronized void addPeriodTimer(final int seconds, ITimerListener listener) {
        List<ITimerListener> listeners = mPeriodListeners.get(seconds);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mPeriodListeners.put(seconds, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!mPeriodTasks.containsKey(seconds)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    List<ITimerListener> current;
                    synchronized (TimerUtils.this) {
                        // Stops when this task was removed or a new task took its place for these
                        // seconds.
                        if (mPeriodTasks.get(seconds) != this) return;
                        // Copying under the lock lets onTimer add or remove timers without
                        // changing the list being looped over; the next run is posted before the
                        // listeners are called.
                        current = new ArrayList<>(mPeriodListeners.get(seconds));
                        // seconds * 1000L multiplies as long, so 3 gives 3000 ms and large values
                        // don't overflow int.
                        mHandler.postDelayed(this, seconds * 1000L);
                    }
                    for (ITimerListener l : current) {
                        l.onTimer();
                    }
                }
            };
            mPeriodTasks.put(seconds, task);
            mHandler.postDelayed(task, seconds * 1000L);
        }
    }

    public synchronized void removePeriodTimer(int seconds, ITimerListener listener) {
        List<ITimerListener> listeners = mPeriodListeners.get(seconds);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                // Removing the last listener stops and forgets the whole timer of this length.
                removePeriodTimer(seconds);
            }
        }
    }

    /** Stops the period timer of these seconds for all its listeners. */
    public synchronized void removePeriodTimer(int seconds) {
        mPeriodListeners.remove(seconds);
        Runnable task = mPeriodTasks.remove(seconds);
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }

    public synchronized void addDelayTimer(int seconds, final ITimerListener listener) {
        // Adding the same listener with the same seconds again cancels the pending call, so the
        // countdown restarts.
        removeDelayTimer(seconds, listener);
        final String key = seconds + "@" + System.identityHashCode(listener);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerUtils.this) {
                    // Removing its own entry first makes the timer fire once; when the entry is
                    // gone or belongs to a newer task, the listener is not called.
                    if (mDelayTasks.remove(key) != this) return;
                }
                listener.onTimer();
            }
        };
        mDelayTasks.put(key, task);
        mHandler.postDelayed(task, seconds * 1000L);
    }

    public synchronized void removeDelayTimer(int seconds, ITimerListener listener) {
        Runnable task = mDelayTasks.remove(seconds + "@" + System.identityHashCode(listener));
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }
}
