/*
 * Coordinates the periodic local push task. Each entry point (app, gallery or switch wake, startup
 * or settings with a config, and a worker run) calls checkPushState. It resolves one state in a
 * fixed order: version change, fetched flag, push switch, then the WorkManager worker state. Each
 * caller's listener maps that state to cancelling, pruning or restarting the task through
 * LocalPushWorkManager. On a worker run it also picks the notice type, loads it through
 * LocalPushDataManager and hands it to LocalNotificationManager.
 */
package com.pritenor.video.feature.localpush;

import android.content.Context;

import androidx.work.WorkManager;

import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.feature.localpush.notification.LocalNotificationManager;
import com.pritenor.video.framework.log.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocalPushManager {
    private static final String TAG = "LocalPushManager";
    /**
     * Holds the push switch that checkPushState reads. settingConfig updates its server-side part.
     */
    private PushConfig mPushConfig = new PushConfig();
    /**
     * Debounce timestamp for appAwake. It starts at 0, so the first call always goes through.
     */
    public long lastAppWakeTime = 0;

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    public static final LocalPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocalPushManager(){
    }

    private static class SingletonHolder {
        private static final LocalPushManager INSTANCE = new LocalPushManager();
    }

    ////////////////////////////状态处理/////////////////////////////////////////////////////
    /**
     * 画廊唤醒
     */
    public void galleryAwake() {
        LogUtils.i(TAG, "galleryAwake() called");
        appAwake();
    }

    /**
     * 设置开关唤醒
     */
    public void switchAwake() {
        LogUtils.i(TAG, "switchAwake() called");
        appAwake();
    }

    /**
     * 广义App唤醒, 画廊，开关 都属于App唤醒
     */
    public void appAwake() {
        // 唤醒时间差控制，防止频繁操作被触发n次
        final long now = System.currentTimeMillis();
        final long duration = now - lastAppWakeTime;
        // Calls within 2,000 ms of the last accepted call are dropped without updating the
        // timestamp. For example, a call 1,500 ms later is ignored, and the window still counts
        // from the earlier call.
        if (duration < 2 * 1000) {
            return;
        }
        lastAppWakeTime = now;
        LogUtils.i(TAG, "appAwake() called duration=" + duration);

        // 状态检测回调
        checkPushState(false, state -> {
            LogUtils.i(TAG, "checkPushState() callback  isFromWork = [ false ] state = [" + state + "]");
            // Since isFromWork is false, STATE_NORMAL cannot occur here. STATE_INIT,
            // STATE_UPGRADE, STATE_START and STATE_PRUNE_WORK also fall through with no action.
            switch (state) {
                // 开关关闭
                case STATE_DISABLE:
                    break;

                // 过期，立即重启
                case STATE_EXPIRED:
                    LocalPushWorkManager.getInstance().cancelPeriodTask();
                    LocalPushWorkManager.getInstance().startPeriodTask();
                    break;
                    // 不做处理
                case STATE_PASS:
                    break;
            }
        });
    }


    /**
     * 关于设置页面的唤醒
     */
    public void settingAwake(LocalPushEntity localPushEntity) {
        LogUtils.i(TAG, "settingAwake() called with: localPushEntity");
        startUpAwake(localPushEntity);
    }


    /**
     * 启动时唤醒
     */
    public void startUpAwake(LocalPushEntity localPushEntity) {
        LogUtils.i(TAG, "startUpAwake() called localPushEntity=" + localPushEntity);
        if (localPushEntity == null){
            return;
        }
        // The config must be saved and marked as fetched before checkPushState runs, or the check
        // would still report STATE_INIT or the old switch value.
        settingConfig(localPushEntity);

        checkPushState(false, state -> {
            LogUtils.i(TAG, "checkPushState() callback: isFromWork = [ false ] state = [" + state + "]");
            switch (state) {
                case STATE_DISABLE:
                    LocalPushWorkManager.getInstance().cancelPeriodTask();
                    break;
                case STATE_INIT: // 没有有效配置
                case STATE_UPGRADE: // 版本升级
                case STATE_EXPIRED: // 方案过期
                case STATE_START: // 第一次
                    LocalPushWorkManager.getInstance().cancelPeriodTask();
                    LocalPushWorkManager.getInstance().pruneWork();
                    LocalPushWorkManager.getInstance().startPeriodTask();
                    break;
                case STATE_PRUNE_WORK: //有任务，且失败很多次
                    LocalPushWorkManager.getInstance().pruneWork();
                    break;
                case STATE_PASS:
                    break;
            }
        });
    }

    /**
     * 周期任务被唤醒
     */
    public void workAwake(Context context) {
        LogUtils.i(TAG, "workAwake() called");
        // With isFromWork true, an existing worker always yields STATE_NORMAL, with no expiry or
        // attempt-count check. STATE_UPGRADE and STATE_START are not handled on this path.
        checkPushState(true, state -> {
            LogUtils.i(TAG, "checkPushState() callback: isFromWork = [ true ] state = [" + state + "]");
            switch (state) {
                case STATE_DISABLE: // 总开关关了
                case STATE_INIT: // 配置未拉取
                    LocalPushWorkManager.getInstance().cancelPeriodTask();
                    break;
                case STATE_NORMAL:
                    // Outside the allowed time the load is skipped, but the task is still
                    // cancelled and restarted below.
                    if(PushConfig.isInLegalTime()){
                        boolean requestNewUserNotice = LocalPushDataManager.getInstance().isRequestNewUserNotice();
                        boolean requestNormalNotice = LocalPushDataManager.getInstance().isRequestNormalNotice();
                        if (!requestNewUserNotice && !requestNormalNotice) {
                            // This return leaves the lambda, so when neither notice is due the
                            // task is not cancelled and restarted.
                            return;
                        }
                        // The new-user flag doubles as isActive. When it is true the active notice
                        // is loaded and handled, otherwise the normal one.
                        LocalPushDataManager.getInstance().loadNetOrLocalNotificationData(requestNewUserNotice, (entity) -> {
                            if (requestNewUserNotice) {
                                LogUtils.d(TAG, " workAwake: active Notice");
                                LocalNotificationManager.getInstance().handleNewUserNotification(context, entity);
                            } else {
                                LogUtils.d(TAG, " workAwake: normal Notice");
                                LocalNotificationManager.getInstance().handleNormalNotification(context, entity);
                            }
                        });
                    }
                    LocalPushWorkManager.getInstance().cancelPeriodTask();
                    LocalPushWorkManager.getInstance().startPeriodTask();
                    break;
            }
        });
    }

    /**
     * 状态检测结果.  判断是否准备好，有任务 都在这里进行
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushState {
    }

    /**
     * 配置未拉取
     */
    public static final int STATE_INIT = -2;

    /**
     * 版本升级或变化
     */
    public static final int STATE_UPGRADE = -4;

    /**
     * 开关关闭
     */
    public static final int STATE_DISABLE = -1;

    /**
     * 方案过期
     */
    public static final int STATE_EXPIRED = 0;

    /**
     * 还没有周期任务
     */
    public static final int STATE_START = 1;

    /**
     * 正常的
     */
    public static final int STATE_NORMAL = 2;

    /**
     * 同一个任务失败太多次了
     */
    public static final int STATE_PRUNE_WORK = 3;

    /**
     * 无需处理
     */
    public static final int STATE_PASS = -3;

    /**
     * 检测推送的各种由程序引起的状态
     */
    public void checkPushState(boolean isFromWork, PushStateListener listener) {
        // The order of checks decides the state: a version change wins over everything, then a
        // missing config, then the switch. Only after those does the worker state get queried, and
        // the listener is then called from requestWorkerState's callback.
        if (PushConfig.isVersionChange()){
            listener.onState(STATE_UPGRADE);
            return;
        }
        // 初始化状态
        if (!PushConfig.checkFetched()) {
            listener.onState(STATE_INIT);
            return;
        }
        // 本地开关状态
        if (!mPushConfig.isPushEnabled()) {
            listener.onState(STATE_DISABLE);
            return;
        }
        // 查询周期任务的状态
        LocalPushWorkManager.getInstance().requestWorkerState((hasWork, attemptCount) -> {
            // A worker triggered by the task itself reports STATE_NORMAL directly.
            if (hasWork) {
                if (isFromWork) {
                    // 由周期任务触发
                    listener.onState(STATE_NORMAL);
                }
                // 有任务， 但不是由周期任务触发
                else {
                    // 本地过期了需要取消任务
                    if (PushConfig.checkExpired()) {
                        listener.onState(STATE_EXPIRED);
                    }
                    // 同一个任务会启动尝试很多次了，先取消一下。让它重新启动一个新的
                    else if (attemptCount >= 100) {
                        listener.onState(STATE_PRUNE_WORK);
                    }
                    else {
                        listener.onState(STATE_PASS);
                    }
                }
            } else {
                // No worker exists, so the task must be started, whatever the caller.
                listener.onState(STATE_START);
            }
        });
    }

    //////////////////////////////方法实现区域/////////////////////////////////////////////////

    /**
     * 本地配置处理， 设置到默认的配置中
     */
    private void settingConfig(LocalPushEntity localPushEntity) {
        if (localPushEntity == null){
            return;
        }
        // The order matters: the entity is stored first, then marked as fetched, then the server
        // switch is copied into mPushConfig.
        LocalPushDataManager.getInstance().saveLocalPushEntity(localPushEntity);
        PushConfig.setFetched();
        mPushConfig.getPushSwitch().setPushSeverSwitch(localPushEntity.isSwitchOpen());
    }

    public void cancelAllWork() {
        LogUtils.i(TAG, "cancelAllWork() called");
        // This cancels every WorkManager job of the app, not only the push task, then prunes
        // finished work records.
        WorkManager.getInstance().cancelAllWork();
        WorkManager.getInstance().pruneWork();
    }

    /**
     * 状态监听
     */
    public interface PushStateListener {
        /**
         * Receives one of the STATE_* values.
         */
        void onState(@PushState int state);
    }
}
