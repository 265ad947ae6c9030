/*
 * Buffers events into a LogCache stored under the app files directory at "slog2/o2o", serviced by
 * its own started HandlerThread and with this logger as the cache's single send listener. init
 * must run first: until it sets the application context, onEvent drops events and onSend hands
 * batches straight back. onEvent stamps each event's map with the current time, wraps it in an
 * SLogEntity and caches its string form. onSend passes each batch through sendAsEvent, which
 * returns it unchanged.
 */
package com.pritenor.video.common.slog;

import android.content.Context;
import android.os.HandlerThread;

import com.pritenor.video.common.slog.cache.LogCache;
import com.pritenor.video.common.slog.entity.SLogEntity;
import com.pritenor.video.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * O2O统计
 */
class O2OLogger implements LogCache.OnSendListener{

    private static final String TAG = "Report-O2OLogger";
    private Context mAppContext;
    LogCache cache ;

    public static O2OLogger getInstance() {
        return Holder.INSTANCE;
    }

    private O2OLogger() {

    }

    /**
     * Each call starts a new HandlerThread and replaces the cache, so it is meant to run once.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
        HandlerThread ht = new HandlerThread("Report-o2o");
        ht.start();
        List<LogCache.OnSendListener> listeners = new ArrayList<>();
        listeners.add(O2OLogger.this);
        cache = new LogCache.Builder(mAppContext.getFilesDir().getAbsolutePath() + "/slog2/o2o",
                ht, listeners).build();
        cache.startIntervalScan();
    }

    public void onEvent(String event, Map<String, String> map) {
        LogUtils.trackerLog(TAG, "onEvent is called :  event = " + event);
        if (!isInited()) {
            return;
        }

        // A null map is replaced so the timestamp can still be added; a caller's map is changed in
        // place, and any "at" value it held is overwritten.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("at", String.valueOf(System.currentTimeMillis()));// 事件发生时间

        SLogEntity mLogEntity = new SLogEntity();
        mLogEntity.eventName = event;
        mLogEntity.eventContent = map;
        cache.cache(mLogEntity.toString());
    }

    @Override
    public List<String> onSend(List<String> toSendList) {
        LogUtils.trackerLog(TAG, "on Send is called : toSendList.size = " + toSendList + "on Thread : " + Thread.currentThread());

        if (!isInited()) {
            return toSendList;
        }
        return sendAsEvent(toSendList);
    }

    public boolean isInited() {
        return mAppContext != null;
    }

    public List<String> sendAsEvent(List<String> list) {
        return list;
    }

    /**
     * The JVM creates INSTANCE only when getInstance first touches Holder, and exactly once.
     */
    private static class Holder {
        private static O2OLogger INSTANCE = new O2OLogger();
    }
}
