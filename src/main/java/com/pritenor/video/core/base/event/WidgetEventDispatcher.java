/*
 * Turns statistics callbacks into widget events and fans them out, on one background thread, to
 * loggers chosen by each event's link hosts. The listener from asStatisticsHandler builds view,
 * click, feedback or video events and passes them to dispatch, which posts them to EventQueue.
 * EventQueue's worker thread calls handleEvent, which switches on the event type. Each log method
 * then walks the event's additions and calls the logger registered in mHandlers under that
 * addition's host. init must run before dispatch, because it fills mHandlers and creates the
 * queue; quit clears the loggers and stops the thread.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.IStatisticsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WidgetEventDispatcher implements SingletonClass {
    private static final String TAG = "WidgetEventDispatcher";
    private static final boolean DEBUG = false;

    private Context mContext;
    private Map<String, EventLogger> mHandlers = new HashMap<>();
    private EventQueue mEventQueue;

    /**
     * Adapter returned by asStatisticsHandler; each callback only builds an event and calls
     * dispatch, so no logging work runs on the caller's thread.
     */
    private IStatisticsListener mEventListener = new IStatisticsListener() {
        @Override
        public void onViewStatistics(BaseEntity itemData, List<String> logInfoList) {
            // For a feed row, a set show entity is logged alone; otherwise each of the first
            // showSize() cards gets its own view event, all carrying the row's show percent. E.g.
            // a row with no show entity and showSize() of 3 yields three events.
            if (itemData instanceof FeedRowEntity) {
                FeedRowEntity rowEntity = (FeedRowEntity) itemData;
                TinyCardEntity showEntity = rowEntity.getShowEntity();
                if (showEntity == null) {
                    for (int i = 0; i < rowEntity.showSize(); i++) {
                        TinyCardEntity temp = rowEntity.get(i);
                        temp.setShowPercent(itemData.getShowPercent());
                        dispatch(new WidgetViewEvent(temp, LinkEntity.convert(temp.getTargetAddition())));
                    }
                } else {
                    showEntity.setShowPercent(itemData.getShowPercent());
                    dispatch(new WidgetViewEvent(showEntity, LinkEntity.convert(showEntity.getTargetAddition())));
                }
            } else if (itemData instanceof MediaData.Episode) {
                dispatch(new WidgetViewEvent(itemData, LinkEntity.convert(((MediaData.Episode)itemData).targetAddition)));
            } else {
                dispatch(new WidgetViewEvent(itemData, LinkEntity.convert(logInfoList)));
            }
        }

        @Override
        public void onClickStatistics(Object entity, List<String> logInfoList) {
            // Anything but a LinkEntity is logged and dropped without dispatching.
            if (!(entity instanceof LinkEntity)) {
                LogUtils.trackerLog(TAG, "Incorrect first parameter: " + entity);
                return;
            }

            if (logInfoList != null && !(logInfoList instanceof List)) {
                LogUtils.trackerLog(TAG, "Incorrect second parameter: " + logInfoList);
                return;
            }

            dispatch(new WidgetClickEvent(((LinkEntity) entity), LinkEntity.convert(logInfoList)));
        }

        @Override
        public void onFeedBackStatistics(Object entity, List<String> logInfoList) {
            if (!(entity instanceof LinkEntity)) {
                LogUtils.trackerLog(TAG, "Incorrect first parameter: " + entity);
                return;
            }

            if (logInfoList != null && !(logInfoList instanceof List)) {
                LogUtils.trackerLog(TAG, "Incorrect second parameter: " + logInfoList);
                return;
            }

            // Feedback reuses the click event type: WidgetUnlikeEvent is a WidgetClickEvent that
            // reports FEEDBACK.
            dispatch(new WidgetUnlikeEvent(((LinkEntity) entity), LinkEntity.convert(logInfoList)));
        }

        @Override
        public void onVideoStatistics(List<String> logInfoList) {
            dispatch(new WidgetVideoEvent(LinkEntity.convert(logInfoList)));
        }
    };

    @Override
    public void init(Context context) {

        this.mContext = context;
        initDefaultHandler();

        mEventQueue = new EventQueue();
    }

    /**
     * Null events are ignored; others are queued and handled later on the worker thread, so the
     * caller never waits on a logger.
     */
    public void dispatch(WidgetEvent event) {
        if (event != null) {
            mEventQueue.dispatch(event);
        }
    }

    public IStatisticsListener asStatisticsHandler() {
        return mEventListener;
    }

    /**
     * Quitting the looper discards messages still queued, so events dispatched but not yet handled
     * are not logged.
     */
    public void quit() {
        mHandlers.clear();
        if (mEventQueue != null) {
            mEventQueue.quit();
        }
    }

    private void initDefaultHandler() {
        // Each key is the host value an addition must carry to reach that logger; logClickEvent
        // and logViewEvent also read this map by fixed key.
        registerHandler("LogEMC", new AdLogger(mContext));
        registerHandler("LogMivideo", new MiVideoLogger(mContext));
        registerHandler("LogRecom", new O2OLogger(mContext));
        registerHandler("uievent", new MiDevLogger(mContext));
        registerHandler("LogRecomNoReal", new O2OPollingLogger(mContext));
        registerHandler("O2OTarget", new MiCloudLogger(mContext,getAppVersion()));
    }

    /**
     * Reads the versionName of this app's own package; if the lookup throws NameNotFoundException,
     * the stack trace is printed and the initial empty value is returned.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * HashMap.put replaces any logger already under the same host, so a later registration
     * overrides a default one.
     */
    void registerHandler(String host, EventLogger handler) {
        mHandlers.put(host, handler);
    }

    private class EventQueue {
        HandlerThread mThread;
        Handler mWorkHandler;

        /**
         * Starts a dedicated HandlerThread and binds a Handler to its looper, so posted events are
         * handled in order on that one thread.
         */
        EventQueue() {
            mThread = new HandlerThread("UIEventDispatcher-video", 1);
            mThread.start();

            mWorkHandler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    EventQueue.this.handleMessage(msg);
                }
            };
        }

        /**
         * Exceptions from any logger are caught here so they do not escape the looper and end the
         * worker thread; messages without an object are skipped.
         */
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    handleEvent((WidgetEvent) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void dispatch(WidgetEvent event) {
            mWorkHandler.sendMessage(Message.obtain(mWorkHandler, 0, event));
        }

        public void quit() {
            mThread.quit();
        }

    }

    /**
     * FEEDBACK also goes to logClickEvent; the cast holds because WidgetUnlikeEvent extends
     * WidgetClickEvent, and logClickEvent checks the type again to choose the call.
     */
    private void handleEvent(WidgetEvent event) {
        if (event == null) {
            return;
        }

        if (event.getType() == WidgetEvent.Type.CLICK) {
            logClickEvent((WidgetClickEvent) event);
        } else if (event.getType() == WidgetEvent.Type.VIEW) {
            logViewEvent((WidgetViewEvent) event);
        } else if (event.getType() == WidgetEvent.Type.VIDEO) {
            logVideoEvent((WidgetVideoEvent) event);
        } else if (event.getType() == WidgetEvent.Type.FEEDBACK) {
            logClickEvent((WidgetClickEvent) event);
        }
    }

    private void logClickEvent(WidgetClickEvent event) {
        // Only additions whose host is non-empty and registered reach a logger; each call has its
        // own try block, so one failing logger does not stop the rest.
        for (LinkEntity entity : event.getAdditions()) {
            String host = entity.getHost();
            if (!TextUtils.isEmpty(host) && mHandlers.containsKey(host)) {
                EventLogger logger = mHandlers.get(host);
                if (logger != null) {
                    try {
                        if (event.getType() == WidgetEvent.Type.FEEDBACK) {
                            // For feedback, MiCloudLogger gets logFeedBack with a null event and
                            // the addition; every other logger still gets logClick.
                            if (logger instanceof MiCloudLogger) {
                                logger.logFeedBack(null, entity);
                            } else {
                                logger.logClick(event, entity);
                            }
                        } else {
                            logger.logClick(event, entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // After the loop, the uievent and LogMivideo loggers always get the event again with a
        // null addition. These calls sit outside any try block, so their exceptions fall to
        // EventQueue.handleMessage. E.g. additions with hosts LogEMC and an unregistered one call
        // AdLogger, skip the other, then call these two; an addition with host LogMivideo makes
        // that logger run twice.
        mHandlers.get("uievent").logClick(event, null);
        mHandlers.get("LogMivideo").logClick(event,null);
    }

    private void logViewEvent(WidgetViewEvent event) {
        for (LinkEntity entity : event.getAdditions()) {
            String host = entity.getHost();
            if (!TextUtils.isEmpty(host) && mHandlers.containsKey(host)) {
                EventLogger logger = mHandlers.get(host);
                if (logger != null) {
                    try {
                        logger.logView(event, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Only the uievent logger gets the extra null-addition view call.
        mHandlers.get("uievent").logView(event, null);
    }

    /**
     * Video events reach only the loggers whose hosts appear in their additions; there is no
     * trailing fixed-logger call.
     */
    private void logVideoEvent(WidgetVideoEvent event) {
        for (LinkEntity entity : event.getAdditions()) {
            String host = entity.getHost();
            if (!TextUtils.isEmpty(host) && mHandlers.containsKey(host)) {
                EventLogger logger = mHandlers.get(host);
                if (logger != null) {
                    try {
                        logger.logVideo(event, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
