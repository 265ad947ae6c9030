/*
 * Collects view, click and event reports, stamps them with time and page context, and fans them
 * out on a dedicated HandlerThread. The report methods set the entity's type and call
 * reportStatistics, which caches entities until startStatistics runs and afterwards posts them as
 * Messages. The handler asks the registered parsers in turn to expand an entity into a list. It
 * then sends each item's link to every StatisticsClient whose type bits match, each extra link to
 * the client registered for that link's host, and each event key to every matching client.
 */
package com.pritenor.video.framework.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description：追踪埋点输出类
 */
public class StatisticsUtils2 {

    private static final String TAG                      = "StatisticsUtils2";
    protected static volatile StatisticsUtils2                  mInstance;
    /**
     * False until startStatistics; it is read without a lock on the fast path and checked again
     * under the queue lock, so no entity is cached after the flag flips.
     */
    private static volatile  boolean           isStatistics = false;
    /**
     * Copy-on-write, so the handler thread can iterate while addListener appends from other
     * threads.
     */
    private List<IStatisticsListener> mListenerList;
    private Handler                   mHandler;
    private HandlerThread mHandlerThread;
    /**
     * FIFO of entities reported before startStatistics, drained by it.
     */
    private LinkedBlockingQueue<StatisticsEntity> mCacheEntityQueue;
    /**
     * Keyed by getStatisticsHost, so there is one client per host; iterating its entrySet requires
     * holding the map's own lock, which runStatistics does.
     */
    private Map<String, StatisticsClient> mClientMap;

    StatisticsUtils2() {
        mListenerList = new CopyOnWriteArrayList<>();
        if (null == mCacheEntityQueue) {
            mCacheEntityQueue = new LinkedBlockingQueue<>();
        }
        if (null == mClientMap) {
            mClientMap = Collections.synchronizedMap(new HashMap<String, StatisticsClient>());
        }

        mHandlerThread = new HandlerThread(TAG, Thread.MAX_PRIORITY);
        // The thread is started before the Handler is built so that getLooper has a looper to
        // return; all dispatch below runs on this thread.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!(msg.obj instanceof StatisticsEntity)) {
                    return;
                }
                final int type = msg.what;
                StatisticsEntity statisticsEntity = (StatisticsEntity) msg.obj;
                List<StatisticsEntity> statisticsList = null;
                // Listeners are asked in order and the first non-empty list wins: if the first
                // returns null or an empty list and the second returns two entities, a third
                // listener is never asked.
                for (IStatisticsListener listener : mListenerList) {
                    if (StatisticsClient.TYPE_VIEW == type) {
                        statisticsList = listener.parseViewStatisticsEntity(statisticsEntity);
                    } else if (StatisticsClient.TYPE_CLICK == type) {
                        statisticsList = listener.parseClickStatisticsEntity(statisticsEntity);
                    } else if (StatisticsClient.TYPE_EVENT == type) {
                        statisticsList = listener.parseEventStatisticsEntity(statisticsEntity);
                    }
                    if (!EntityUtils.isEmpty(statisticsList)) {
                        break;
                    }
                }
                // If no listener returned items, or there are no listeners at all, the report is
                // dropped.
                if (EntityUtils.isEmpty(statisticsList)) {
                    return;
                }
                for (StatisticsEntity item : statisticsList) {
                    // Each item fans out three ways: its main link goes to every matching client,
                    // each extra link goes to its host's client, and an event key goes to every
                    // matching client with a null link; an item with both a link and an event key
                    // reaches runStatistics twice.
                    if (null != item.getLink()) {
                        runStatistics(type, item, item.getLink());
                    }
                    if (null != item.getLinkList()) {
                        for (LinkEntity linkEntity : item.getLinkList()) {
                            runHostStatistics(type, item, linkEntity);
                        }
                    }
                    if (!TxtUtils.isEmpty(item.getEventKey())) {
                        runStatistics(type, item, null);
                    }
                }
            }

            private void runStatistics(final int type, StatisticsEntity entity, LinkEntity link) {
                Set<Map.Entry<String, StatisticsClient>> entrySet =
                        mClientMap.entrySet();
                if (entrySet == null) {
                    return;
                }

                // Collections.synchronizedMap requires manual locking while iterating, so
                // registerClient or clearClient on another thread waits until this dispatch
                // finishes.
                synchronized (mClientMap) {
                    for (Map.Entry<String, StatisticsClient> iterator : entrySet) {
                        final StatisticsClient client = iterator.getValue();
                        if (null == client) {
                            continue;
                        }
                        // The message type is a single bit, so the AND keeps it only if the client
                        // subscribes to it: a client of type VIEW|CLICK (3) turns CLICK (2) into 2
                        // and calls onClickStatistics, while EVENT (4) gives 0 and is skipped.
                        switch (type & client.getType()) {
                            case StatisticsClient.TYPE_VIEW:
                                if (client.onViewStatistics(entity, link)) {
                                    LogUtils.trackerLog(TAG,
                                            "runStatistics onViewStatistics=" + link);
                                }
                                break;
                            case StatisticsClient.TYPE_CLICK:
                                if (client.onClickStatistics(entity, link)) {
                                    LogUtils.trackerLog(TAG,
                                            "runStatistics onClickStatistics=" + link);
                                }
                                break;
                            case StatisticsClient.TYPE_EVENT:
                                if (client.onEventStatistics(entity, link)) {
                                    LogUtils.trackerLog(TAG,
                                            "runStatistics onEventStatistics=" + link);
                                }
                                break;
                            case StatisticsClient.TYPE_UNKOWN:
                            case StatisticsClient.TYPE_HOST:
                            default:
                        }
                    }
                }
            }

            private void runHostStatistics(final int type, StatisticsEntity entity,
                    LinkEntity link) {
                if (null == link) {
                    return;
                }

                // Only the client registered under this link's host is asked, by a single lookup
                // rather than iteration, so no explicit lock is held.
                final StatisticsClient client = mClientMap.get(link.getHost());
                if (null == client) {
                    return;
                }
                // The client must carry TYPE_HOST as well as the action bit; for example, type 9
                // (HOST|VIEW) handles a view message because 1 & 9 gives 1.
                if ((client.getType() & StatisticsClient.TYPE_HOST) != StatisticsClient.TYPE_HOST) {
                    return;
                }
                switch (type & client.getType()) {
                    case StatisticsClient.TYPE_VIEW:
                        if (client.onViewStatistics(entity, link)) {
                            LogUtils.trackerLog(TAG,
                                    "runHostStatistics onViewStatistics=" + link);
                        }
                        break;
                    case StatisticsClient.TYPE_CLICK:
                        if (client.onClickStatistics(entity, link)) {
                            LogUtils.trackerLog(TAG,
                                    "runHostStatistics onClickStatistics=" + link);
                        }
                        break;
                    case StatisticsClient.TYPE_EVENT:
                        if (client.onEventStatistics(entity, link)) {
                            LogUtils.trackerLog(TAG,
                                    "runHostStatistics onEventStatistics=" + link);
                        }
                        break;
                    case StatisticsClient.TYPE_UNKOWN:
                    case StatisticsClient.TYPE_HOST:
                    default:
                }
            }
        };
    }

    /**
     * Double-checked locking on the volatile field; the first call also starts the handler thread.
     */
    public static StatisticsUtils2 getInstance() {
        if (mInstance == null) {
            synchronized (StatisticsUtils2.class) {
                if (mInstance == null) {
                    mInstance = new StatisticsUtils2();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开启埋点，并上报开启前缓存的埋点
     */
    public void startStatistics() {
        // The flag flips under the same lock that reportStatistics uses to enqueue, so every
        // entity is either cached before the flip and drained here, or sent directly.
        synchronized (mCacheEntityQueue) {
            isStatistics = true;
        }
        while (!mCacheEntityQueue.isEmpty()) {
            // Queued entities are stamped when they are drained, not when they were reported: one
            // reported at time 1000 and drained at 5000 gets at=5000 and the page context current
            // at 5000.
            reportStatistics(mCacheEntityQueue.poll());
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public StatisticsUtils2 addListener(IStatisticsListener listener) {
        if (null == mListenerList) {
            mListenerList = new CopyOnWriteArrayList<>();
        }
        mListenerList.add(listener);
        return this;
    }

    /**
     * 添加新的客户端监听
     *
     * @param client
     * @return
     */
    public StatisticsUtils2 registerClient(StatisticsClient client) {
        if (null == client) {
            // A null client yields null instead of this, so a chained call on the result throws.
            return null;
        }
        // A second client with the same host replaces the first.
        mClientMap.put(client.getStatisticsHost(), client);
        return this;
    }

    /**
     * 移除某一客户端监听
     *
     * @param client
     * @return
     */
    public StatisticsUtils2 unregisterClient(StatisticsClient client) {
        // Removes whichever client holds that host, even if it is a different instance.
        mClientMap.remove(client.getStatisticsHost());
        return this;
    }

    /**
     * 清除所有客户端监听
     */
    public void clearClient() {
        mClientMap.clear();
    }

    /**
     * 调用前需要配置 {@link StatisticsEntity}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportViewStatistics(StatisticsEntity entity) {
        if (null == entity) {
            return false;
        }
        // setType changes the caller's object, and reportStatistics later adds to its params, so
        // reusing one entity carries those values into the next report.
        return reportStatistics(entity.setType(StatisticsClient.TYPE_VIEW));
    }

    /**
     * 调用前需要配置 {@link StatisticsEntity}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportClickStatistics(StatisticsEntity entity) {
        if (null == entity) {
            return false;
        }
        return reportStatistics(entity.setType(StatisticsClient.TYPE_CLICK));
    }

    /**
     * 调用前需要配置 {@link StatisticsEntity}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportEventStatistics(StatisticsEntity entity) {
        if (null == entity) {
            return false;
        }
        LogUtils.trackerLog(TAG,
                "reportEventStatistics " + entity.getEventKey() + " --- " + entity
                        .getParams());
        return reportStatistics(entity.setType(StatisticsClient.TYPE_EVENT));
    }


    /**
     * 调用前需要配置{@link BaseStatistics}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportViewStatistics(BaseStatistics entity) {
        if (null == entity || null == entity.getEntity()) {
            return false;
        }
        // getEntity() is called again here, so the checked entity and the sent entity match only
        // when getEntity returns the same object.
        return reportStatistics(entity.getEntity().setType(StatisticsClient.TYPE_VIEW));
    }

    /**
     * 调用前需要配置 {@link BaseStatistics}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportClickStatistics(BaseStatistics entity) {
        if (null == entity || null == entity.getEntity()) {
            return false;
        }
        return reportStatistics(entity.getEntity().setType(StatisticsClient.TYPE_CLICK));
    }

    /**
     * 调用前需要配置 {@link BaseStatistics}
     *
     * @return boolean 未开启埋点或上报实体为空返回false
     */
    public boolean reportEventStatistics(BaseStatistics entity) {
        if (null == entity || null == entity.getEntity()) {
            return false;
        }
        LogUtils.trackerLog(TAG,
                "reportEventStatistics " + entity.getEntity().getEventKey() + " --- " + entity
                        .getEntity().getParams());
        return reportStatistics(entity.getEntity().setType(StatisticsClient.TYPE_EVENT));
    }

    private boolean reportStatistics(StatisticsEntity entity) {
        if (null == entity) {
            return false;
        }
        if (!isStatistics) {
            synchronized (mCacheEntityQueue) {
                if (!isStatistics) {
                    mCacheEntityQueue.add(entity);
                    // A cached entity returns false even though startStatistics will send it
                    // later.
                    return false;
                }
            }
        }
        entity.append("at", System.currentTimeMillis() + "");
        // from_ref is kept if the caller set it, while from_page is always overwritten with the
        // current page.
        if (TextUtils.isEmpty(entity.getParams().get("from_ref"))) {
            // 未指定from_ref时使用当前页面的ref
            entity.append("from_ref", PageUtils.getInstance().getCurrentAppRef());
        }
        entity.append("from_page", PageUtils.getInstance().getCurrentAppPage());

        Message message = Message.obtain();
        // what carries the type bit that handleMessage switches on; a true result means only that
        // the message was posted, not that any client handled it.
        message.what = entity.getType();
        message.obj = entity;
        mHandler.sendMessage(message);
        return true;
    }

    public interface IStatisticsConstant {
        String _TIME = "time";
        String _CLIENTIP = "clientip";
        String _REF = "ref";
        String _ABID = "abid";
        String _ANDROID = "android";
        String _APPVERSIONCODE = "appversioncode";
        String _MIUIVERSION = "miuiversion";
        String _DEVICETYPE = "devicetype";
        String _DEIVICEMODEL = "deivicemodel";
        String _DEVEICID = "deveicid";
    }

    /**
     * Nested here, this interface shadows the package-level IStatisticsListener within this class;
     * mListenerList holds this type, and returning null or an empty list passes the report on to
     * the next listener.
     */
    public interface IStatisticsListener {

        List<StatisticsEntity> parseViewStatisticsEntity(StatisticsEntity entity);

        List<StatisticsEntity> parseClickStatisticsEntity(StatisticsEntity entity);

        List<StatisticsEntity> parseEventStatisticsEntity(StatisticsEntity entity);

    }
}
