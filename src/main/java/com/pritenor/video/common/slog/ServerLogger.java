/*
 * Buffers events into a LogCache under "slog/server" and uploads batches to the server's report
 * endpoint. init builds the cache with logging enabled, lockFileLenght 5120 bytes and a 30-second
 * scan interval, and registers this logger as its send listener. onEvent stamps, wraps and caches
 * events as the O2O logger does. onSend makes a blocking Retrofit call: it returns null when the
 * server reports success and returns the batch unchanged before init, when offline or on any
 * failure. Holder gives one lazily created instance.
 */
package com.pritenor.video.common.slog;

import android.content.Context;
import android.os.HandlerThread;

import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.common.net.Constant;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.common.slog.cache.LogCache;
import com.pritenor.video.common.slog.entity.SLogEntity;
import com.pritenor.video.common.slog.entity.ServerLogEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 替代服务器统计
 */
class ServerLogger implements LogCache.OnSendListener {

    private static final String TAG = "Report-ServerLogger";
    /**
     * 30 * 1000 = 30000 ms, passed to scanIntervalMillis.
     */
    private static final long SCAN_MILLS = 30 * 1000;
    /**
     * 5 * 1024 = 5120 bytes, passed to lockFileLenght.
     */
    private static final long FILE_LENGTH = 5 * 1024;


    public static ServerLogger getInstance() {
        return Holder.INSTANCE;
    }

    private Context mAppContext;
    private LogCache mCache;

    private ServerLogger() {
    }

    /**
     * Each call starts another HandlerThread and replaces mCache, so it should run once, before
     * onEvent.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
        HandlerThread ht = new HandlerThread("Report-Server");
        ht.start();
        List<LogCache.OnSendListener> listeners = new ArrayList<>();
        listeners.add(ServerLogger.this);
        mCache = new LogCache.Builder(mAppContext.getFilesDir().getAbsolutePath() + "/slog/server",
                ht, listeners).enableLog(true).lockFileLenght(FILE_LENGTH).scanIntervalMillis(SCAN_MILLS).build();
        mCache.startIntervalScan();
    }

    public void onEvent(String event, Map<String, String> map) {
        LogUtils.trackerLog(TAG, "onEvent is called :  event = " + event);
        if (!isInited()) {
            return;
        }

        if (map == null) {
            map = new HashMap<>();
        }
        map.put("at", String.valueOf(System.currentTimeMillis()));

        SLogEntity mLogEntity = new SLogEntity();
        mLogEntity.eventName = event;
        mLogEntity.eventContent = map;
        mCache.cache(mLogEntity.toString());
    }

    @Override
    public List<String> onSend(List<String> toSendList) {
        LogUtils.trackerLog(TAG, "on Send is called : toSendList.size = " + toSendList + "on Thread : " + Thread.currentThread());

        if (!isInited()) {
            return toSendList;
        }
        // With no network no request is tried and the batch is returned as is.
        if (!NetworkUtils.checkNetworkState(mAppContext)) {
            return toSendList;
        }
        try {
            // execute() runs synchronously, so the thread that calls onSend waits for the whole
            // HTTP round trip.
            Response<ResponseEntity> response = CommonApi.get().report(new ServerLogEntity(toSendList)).execute();
            // Success needs a response, a non-null body (Retrofit gives none for non-2xx statuses)
            // and a result equal to HTTP_RESULT_SUCCESS.
            if (response != null && response.body() != null && response.body().getResult() == Constant.ResponseResult.HTTP_RESULT_SUCCESS) {
                LogUtils.trackerLog(TAG, "onSend is called :  send success !");
                // This is the only path that returns null; every other path returns the batch it
                // was given.
                toSendList = null;
            } else {
                LogUtils.trackerLog(TAG, "onSend is called :  send error : http error");
            }
        } catch (Throwable throwable) {
            LogUtils.d(TAG, "onSend is called :  throw throwable");
            throwable.printStackTrace();
        }
        return toSendList;
    }

    public boolean isInited() {
        return mAppContext != null;
    }

    private static class Holder {
        private static ServerLogger INSTANCE = new ServerLogger();
    }

}
