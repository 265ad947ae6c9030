/*
 * Delivers events to registered observers off the caller's thread. onAction posts each event as a
 * message to one dedicated HandlerThread, and that thread's handler hands it to every observer in
 * registration order. init must run first, because it creates both the observer list and the
 * worker; quit empties the list and stops the looper.
 */
package com.pritenor.video.common.logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  事件在工作线程中排队，并依次分发给所有观察者
 */

public class EventSubject implements SingletonClass {

    private final static String TAG = "EventSubject";

    private List<EventObserver> mObservers;
    private Handler mWorkHandler;
    private HandlerThread mThread;


    @Override
    public void init(Context context) {
        // Copy-on-write lets the worker iterate while other threads register or unregister,
        // without a ConcurrentModificationException.
        mObservers = new CopyOnWriteArrayList<>();
        initWorkThread();
    }

    private void initWorkThread() {
        mThread = new HandlerThread("EventQueue-video",
                1);
        mThread.start();
        mWorkHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                notifyObservers((EventEntity) msg.obj);
            }
        };
    }

    public synchronized void registered(EventObserver observer) {
        // Duplicates are skipped; synchronized keeps the check and the add together.
        if (!mObservers.contains(observer))
            mObservers.add(observer);
    }

    public void unregistered(EventObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers(EventEntity data) {
        LogUtils.d(TAG, "onAction:" + data);
        for (EventObserver observer : mObservers) {
            observer.onEventAction(data);
        }
    }

    public void onAction(EventEntity event) {
        // Returns at once; events are delivered one at a time, in the order they were posted.
        mWorkHandler.sendMessage(Message.obtain(mWorkHandler, 0, event));
    }

    public void quit() {
        mObservers.clear();
        mThread.quit();
    }
}
