/*
 * Queues guide tasks, orders them, and shows them one at a time, chaining each task's completion
 * to the next. A task is queued only if its interval settings allow it; queuing also updates those
 * settings and uses up one showing. showGuide starts the chain. Each finished task calls back
 * onGuideTaskComplete, which polls the next task. After three tasks, or when the queue is empty,
 * the caller's listener is notified. The singleton keeps the queue, the task being shown and the
 * shown count across these calls, and stopGuideShowTask resets all three.
 */
package com.pritenor.video.core.feature.maskview.video;

import android.util.Log;

import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.framework.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 1.管理任务队列
 * 2.一次最多只展示3个任务
 * 3.根据一定优先级策略/配置顺序展示任务
 */
public class GuideAnimationManager implements IGuideTaskCompleteListener {

    private static final int COUNT_SHOW_TASK = 3;//一次启动只会展示3个任务

    /**
     * 86,400,000 ms, multiplied by the interval's day count to get the length of a showing window.
     */
    private static final long INTERVAL_DAY_TS = 1000 * 60 * 60 * 24;//一天的时间戳

    /**
     * Counts tasks started since the last stopGuideShowTask; executeTask stops at COUNT_SHOW_TASK
     * even if tasks remain.
     */
    private int mCountShown = 0;

    private GuideShowTask mCurrentTask = null;

    /**
     * Held weakly, so if the caller's listener has been collected, get() returns null and the end
     * of the chain is not reported.
     */
    private WeakReference<IGuideTaskCompleteListener> mAllTaskCompletedListenerReference;

    /**
     * Sorts in descending order, first by configuration type and then by guide type; the lowest
     * values end up last, where pollLast takes them. For example, a MANUAL (1) MASK (1) task runs
     * before a SERVER (2) task, and MASK runs before BUBBLE (2), which runs before LOTTIE (3).
     */
    private Comparator<GuideShowTask> taskComparator = new Comparator<GuideShowTask>() {
        @Override
        public int compare(GuideShowTask left, GuideShowTask right) {
            if (left.getConfigurationType() != right.getConfigurationType()) {
                return left.getConfigurationType() < right.getConfigurationType() ? 1 : -1;
            }
            if (left.getGuideType() != right.getGuideType()) {
                return left.getGuideType() < right.getGuideType() ? 1 : -1;
            }
            return 0;
        }
    };

    private LinkedList<GuideShowTask> taskList = new LinkedList();

    private GuideAnimationManager() {

    }

    /**
     * Creates a new queue if stopGuideShowTask has cleared it to null, so tasks can be added again
     * after a stop.
     */
    public static GuideAnimationManager getInstance() {
        if (Holder.sInstance == null) {
            return Holder.sInstance;
        }
        if (Holder.sInstance.taskList == null) {
            Holder.sInstance.taskList = new LinkedList();
        }
        return Holder.sInstance;
    }

    public void addTask(GuideShowTask task) {
        // The interval is updated before the task is queued, so one showing is used up at queue
        // time even if the task never runs.
        if (taskList != null && isAllowShowGuide(task.getGuideSettingEntity())) {
            updateGuideSettingEntity(task.getGuideSettingEntity());
            task.setTaskListener(this);
            if (taskList != null) {
                taskList.addLast(task);
            }
            // Sorting after every add keeps the whole list ordered for pollLast; tasks that
            // compare equal keep their insertion order, because the sort is stable.
            Collections.sort(taskList, taskComparator);
        } else {
            Log.d(getClass().getSimpleName(), "not allow show guide.");
        }
    }

    public void stopGuideShowTask() {
        if (mCurrentTask != null) {
            // The listener is detached first, so the dismiss raised by finish() does not start the
            // next task.
            mCurrentTask.setTaskListener(null);
            mCurrentTask.finish();
        }
        if (taskList != null) {
            taskList.clear();
            // A null list makes addTask and executeTask do nothing until getInstance creates a new
            // one.
            taskList = null;
        }
        mCountShown = 0;
    }

    public void stopBubbleGuide() {
        if (mCurrentTask != null
                && mCurrentTask.getGuideType() == GuideShowTask.GUIDE_TYPE.BUBBLE.value) {
            // The current task keeps its listener, so its dismiss callback moves the chain on to
            // the next non-bubble task.
            mCurrentTask.finish();
        }

        if (taskList != null) {
            Iterator<GuideShowTask> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                GuideShowTask task = iterator.next();
                if (task != null
                        && task.getGuideType() == GuideShowTask.GUIDE_TYPE.BUBBLE.value) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the loop walks the list.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Allows a guide when the next show time has passed and showings remain, or when the whole
     * window (lastShowTime) has expired, since updateGuideSettingEntity then starts a new one; a
     * null setting is refused.
     */
    private boolean isAllowShowGuide(GuideSettingEntity guideSettingEntity) {
        if (guideSettingEntity != null) {
            GuideSettingEntity.GuideIntervalEntity entity = guideSettingEntity.getIntervalEntity();
            long nextTimestamp = entity.getNextShowTime();
            long curTimestamp = System.currentTimeMillis();
            if ((curTimestamp > nextTimestamp && entity.getLeftFrequency() > 0) || (entity.getLastShowTime() > 0 && curTimestamp > entity.getLastShowTime())) {
                return true;
            }
        }
        LogUtils.d("ZYTEST", "not allow show!");
        return false;
    }

    //update next show time
    private void updateGuideSettingEntity(GuideSettingEntity guideSettingEntity) {
        // Example: frequency 3, day 2 and timestamp 3600 in an expired window give lastShowTime =
        // now + 172,800,000, nextShowTime = now + 3,600,000 and, after the decrement below,
        // leftFrequency 2.
        if (guideSettingEntity != null) {
            GuideSettingEntity.GuideIntervalEntity entity = guideSettingEntity.getIntervalEntity();
            if (entity != null) {
                long currentTimestamp = System.currentTimeMillis();
                //整体过期
                if (entity.getLastShowTime() <= currentTimestamp) {
                    entity.setLeftFrequency(entity.getFrequency());
                    entity.setStartShowTime(currentTimestamp);
                    entity.setLastShowTime(currentTimestamp + INTERVAL_DAY_TS * entity.getDay());
                    entity.setNextShowTime(updateNextShowTimeStamp(currentTimestamp, entity));
                    LogUtils.d("ZYTEST", "update next show time totally");
                } else if (currentTimestamp >= entity.getStartShowTime()
                        && currentTimestamp < entity.getLastShowTime()
                        && currentTimestamp > entity.getNextShowTime()) {
                    entity.setNextShowTime(updateNextShowTimeStamp(currentTimestamp, entity));
                    LogUtils.d("ZYTEST", "update next show time partially");
                }
                //更新剩余次数
                entity.setLeftFrequency(entity.getLeftFrequency() - 1);
            }
        }
    }

    /**
     * Returns now plus the interval's timestamp, in seconds, capped at the end of the window so a
     * showing never lands after the window closes.
     */
    private long updateNextShowTimeStamp(long currentTimestamp, GuideSettingEntity.GuideIntervalEntity guideIntervalEntity) {
        long timestamp = guideIntervalEntity.getTimestamp();
        long lastShowTime = guideIntervalEntity.getLastShowTime();

        long nextTime = currentTimestamp + timestamp * 1000;

        if (nextTime >= lastShowTime) {
            nextTime = lastShowTime;
        }

        LogUtils.d("ZYTEST", "update next show time :" + nextTime);
        return nextTime;
    }

    public void showGuide(IGuideTaskCompleteListener listener) {
        // Stored so onGuideTaskComplete can report to the same listener when the chain ends.
        mAllTaskCompletedListenerReference = new WeakReference<>(listener);
        executeTask(listener);
    }

    /**
     * Runs the next task or, when there is none, the limit is reached or the list was cleared,
     * ends the chain.
     */
    private void executeTask(IGuideTaskCompleteListener listener) {
        if (taskList != null
                && taskList.peekLast() != null
                && mCountShown < COUNT_SHOW_TASK) {
            GuideShowTask executeTask = taskList.pollLast();
            if (executeTask != null) {
                LogUtils.d("ZYTEST", "executeTask: type:" + executeTask.getGuideType() + taskList.size());
                mCurrentTask = executeTask;
                executeTask.executeTask();
                mCountShown++;
            }
        } else {
            // The current guide-setting list, including the interval fields changed above, is
            // passed back to the CEntitys setter.
            CEntitys.setGuideSettingListEntity(CEntitys.getGuideSettingListEntity());
            mCurrentTask = null;
            if (listener != null) {
                listener.onGuideTaskComplete();
            }
        }
    }

    @Override
    public void onGuideTaskComplete() {
        LogUtils.d("ZYTEST", "onGuideTaskComplete execute next one");
        if (mAllTaskCompletedListenerReference != null) {
            executeTask(mAllTaskCompletedListenerReference.get());
        }
    }

    private static class Holder {
        /**
         * Created when the holder class is first loaded, which the JVM does lazily and only once.
         */
        private static GuideAnimationManager sInstance = new GuideAnimationManager();
    }
}
