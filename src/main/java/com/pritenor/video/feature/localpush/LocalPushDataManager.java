/*
 * Fetches, caches and reads the data behind local push notifications, and decides which notice
 * type should be requested. A network load through VideoApi returns the first card of the
 * response. On success the card is cached as JSON in VPreference, and on any failure the cached
 * copy is used instead. The push configuration is also stored as JSON, and the close-button flag
 * and frequency hours are read from it. The frequency hours are compared with the last online time
 * to choose between the new-user (active) notice and the normal notice. A single shared instance
 * is reached through getInstance().
 */
package com.pritenor.video.feature.localpush;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.VPreference;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.entity.PushCommonEntity;
import com.pritenor.video.core.entity.localpush.ConfigEntity;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.entity.LocalNotificationRespEntity;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackBean;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.net.VideoApi;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LocalPushDataManager implements OnlineLookTime {

    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
     */
    public static final long MIN_EXPIRED_TIME = 6 * 60 * 60 * 1000L;
    public static final int DEFAULT_MIN_CLOSE_HOURS = 6;
    /**
     * Fallback frequency in hours, used whenever a notice config reports a frequency time of 0.
     */
    public static final int DEFAULT_NEW_USER_HOURS = 4;

    private static final String TAG = LocalPushDataManager.class.getName();
    /**
     * Per-process counter that is not persisted, so ids restart from 1 after each process start.
     * The increment is guarded by the singleton's monitor in buildClickId.
     */
    private static volatile long clickId = 0;

    /**
     * The callback always fires once. It receives the fresh network card, or else the last cached
     * card, which can itself be null when nothing was ever cached.
     */
    public void loadNetOrLocalNotificationData(boolean isActive, LocalNotificationEntityCallback entityCallback) {
        loadNetNotificationData(isActive, c -> {
            LogUtils.d(TAG, " loadNetOrLocalNotificationData: isActive=" + isActive + "c=" + c);
            if (c != null) {
                // The card is cached before appendCloseBtn runs, so the stored JSON keeps the
                // server's value and the config flag is applied again on every delivery.
                setLastFetchNotificationEntity(isActive, c);
                appendCloseBtn(isActive, c);
                entityCallback.onNext(c);
                return;
            }
            LocalNotificationEntity lastEntity = getLastFetchNotificationEntity(isActive);
            LogUtils.d(TAG, " loadNetOrLocalNotificationData: load last=" + lastEntity);
            appendCloseBtn(isActive, lastEntity);
            entityCallback.onNext(lastEntity);
        });
    }

    /**
     * Copies showCloseButton from the cached config of the active or normal notice. If the entity,
     * cached config, notice or its config is missing, the entity is left unchanged.
     */
    private void appendCloseBtn(boolean isActive, LocalNotificationEntity notification){
        if (notification== null) {
            return;
        }
        LocalPushEntity localPushEntity = LocalPushDataManager.getInstance().getLocalPushEntity();
        if (localPushEntity == null){
            return;
        }
        PushCommonEntity noticeCommon;
        if (isActive) {
            noticeCommon = localPushEntity.getActiveNotice();
        } else {
            noticeCommon = localPushEntity.getNormalNotice();
        }
        if (noticeCommon == null){
            return;
        }
        final ConfigEntity config = noticeCommon.getConfig();
        if (config == null){
            return;
        }
        notification.showCloseButton = config.isShowCloseButton();
    }

    /**
     * 加载网络通知数据. 通过 entityCallback 回调结果，请求失败或无数据时回调 null
     */
    public void loadNetNotificationData(boolean isActive, LocalNotificationEntityCallback entityCallback) {
        // The server distinguishes notice types by number: 1 for the active (new-user) notice, 2
        // for the normal one.
        final int requestType = isActive ? 1 : 2;
        LocalNotificationEntity lastFetchNotificationEntity = getLastFetchNotificationEntity(isActive);
        // The timestamp of the last cached card of the same type is sent along. It is null when
        // nothing is cached yet.
        Long timestamp = lastFetchNotificationEntity == null ? null : lastFetchNotificationEntity.getTimestamp();
        VideoApi.get().getLocalNotificationRespEntity(requestType, timestamp).enqueue(new HttpCallback<LocalNotificationRespEntity>() {

            @Override
            protected void onSuccess(Call<LocalNotificationRespEntity> call, Response<LocalNotificationRespEntity> response) {
                if (response == null || response.body() == null) {
                    LogUtils.d(TAG, " getLocalNotificationRespEntity onSuccess: response null");
                    entityCallback.onNext(null);
                    return;
                }
                LocalNotificationRespEntity notificationRespEntity = response.body();
                int result = notificationRespEntity.getResult();
                LogUtils.v(TAG, " onSuccess: result =" + result);
                // Any result code other than 1 is treated as no data.
                if (result != 1) {
                    entityCallback.onNext(null);
                    return;
                }
                List<LocalNotificationEntity> entityList = notificationRespEntity.getCardList();
                LogUtils.v(TAG, " onSuccess: cardList =" + result);
                if (entityList == null || entityList.size() <= 0) {
                    entityCallback.onNext(null);
                    return;
                }
                // Only the first card is used, and any further cards are ignored.
                LocalNotificationEntity entity = entityList.get(0);
                LogUtils.v(TAG, " onSuccess: entity =" + entity);
                if (entity == null) {
                    entityCallback.onNext(null);
                    return;
                }
                entityCallback.onNext(entity);
            }

            @Override
            protected void onFail(Call<LocalNotificationRespEntity> call, HttpException e) {
                LogUtils.catchException(TAG, e);
                LogUtils.e(TAG, e.getThrowable());
                entityCallback.onNext(null);
            }
        });
    }

    public void sendTrackBean(LocalNotificationTrackBean trackBean) {
        LogUtils.i(TAG, "sendTrackBean() called with: trackBean = [" + trackBean + "]");
        if (trackBean == null) {
            return;
        }
        // A null map from buildTrackMap means nothing is sent.
        Map<String, Object> stringStringMap = trackBean.buildTrackMap();
        if (stringStringMap == null) {
            LogUtils.i(TAG, "sendTrackBean() called with: stringStringMap = [" + null + "]");
            return;
        }
        // These two keys are set after buildTrackMap, so they replace any same-named entries the
        // bean produced.
        stringStringMap.put("statver", "F3");
        stringStringMap.put("from_ref", PageUtils.getInstance().getCurrentAppRef());
        TrackerUtils.trackBusiness(stringStringMap);
    }

    /**
     * Returns 1 on the first call in a process, then 2, 3 and so on.
     */
    public long buildClickId() {
        synchronized (this) {
            ++clickId;
            return clickId;
        }
    }

    @Override
    public void setLastOnlineTime(long lastOnlineTime) {
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_ONLINE_TIME", lastOnlineTime);
    }

    @Override
    public long getLastOnlineTime() {
        return VPreference.getInstance().getLongValue("KEY_LOCAL_PUSH_PRE_ONLINE_TIME", 0L);
    }

    /**
     * Answers true when the user has been away for at least the active notice's frequency hours.
     * For example, a frequency of 0 becomes 4 h = 14,400,000 ms, and a last online time 5 h ago
     * gives 18,000,000 ms, which is enough. A negative stored time returns true at once. A missing
     * config, active notice or notice config returns false.
     */
    public boolean isRequestNewUserNotice() {
        long lastOnlinePlayTime = getLastOnlineTime();
        LogUtils.i(TAG, "isRequestNewUserNotice() called lastOnlinePlayTime=" + lastOnlinePlayTime);
        // With nothing stored the value is 0, which is not negative. It goes on to the duration
        // check, where the duration equals the current epoch time.
        if (lastOnlinePlayTime < 0) {
            return true;
        }
        long duration = System.currentTimeMillis() - lastOnlinePlayTime;
        LocalPushDataManager localPushDataManager = LocalPushDataManager.getInstance();
        LocalPushEntity cacheLocalPushEntity = localPushDataManager.getLocalPushEntity();
        LogUtils.d(TAG, " isRequestNewUserNotice: cacheLocalPushEntity=" + cacheLocalPushEntity);
        if (cacheLocalPushEntity == null) {
            return false;
        }
        PushCommonEntity activeNotice = cacheLocalPushEntity.getActiveNotice();
        LogUtils.d(TAG, " isRequestNewUserNotice: activeNotice=" + activeNotice);
        if (activeNotice == null) {
            return false;
        }
        ConfigEntity config = null;
        // Any exception from getConfig is logged and handled the same as a missing config.
        try {
            config = activeNotice.getConfig();
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        LogUtils.d(TAG, " isRequestNewUserNotice: config=" + config);
        if (config == null) {
            return false;
        }
        int hours = config.getFrequencyTime();
        hours = hours == 0 ? LocalPushDataManager.DEFAULT_NEW_USER_HOURS : hours;
        return duration >= (long) hours * 60 * 60 * 1000;
    }

    /**
     * Mirror of isRequestNewUserNotice using the normal notice's config. It answers true only
     * while the user was online within the frequency window. With 4 hours, a last online time 1 h
     * ago gives true and 5 h ago gives false.
     */
    public boolean isRequestNormalNotice() {
        long lastOnlinePlayTime = getLastOnlineTime();
        if (lastOnlinePlayTime < 0) {
            return true;
        }
        long duration = System.currentTimeMillis() - lastOnlinePlayTime;
        LocalPushDataManager localPushDataManager = LocalPushDataManager.getInstance();
        LocalPushEntity cacheLocalPushEntity = localPushDataManager.getLocalPushEntity();
        if (cacheLocalPushEntity == null) {
            return false;
        }
        PushCommonEntity normalNotice = cacheLocalPushEntity.getNormalNotice();
        if (normalNotice == null) {
            return false;
        }
        LogUtils.d(TAG, " isRequestNormalNotice: notice=" + normalNotice);
        ConfigEntity config = normalNotice.getConfig();
        LogUtils.d(TAG, " isRequestNormalNotice: config=" + config);
        if (config == null) {
            return false;
        }
        int hours = config.getFrequencyTime();
        // A frequency of 0 here also falls back to DEFAULT_NEW_USER_HOURS (4).
        hours = hours == 0 ? LocalPushDataManager.DEFAULT_NEW_USER_HOURS : hours;
        return duration < (long) hours * 60 * 60 * 1000;
    }

    /**
     * Receives null when neither the network nor the cache produced a card.
     */
    public interface LocalNotificationEntityCallback {
        void onNext(LocalNotificationEntity localNotificationEntity);
    }

    //////////////////////////单例模式的实现////////////////////////

    public static final LocalPushDataManager getInstance() {
        // The holder class is only initialised on the first call, and JVM class initialisation
        // creates the instance exactly once.
        return SingletonHolder.INSTANCE;
    }

    private LocalPushDataManager() {

    }

    private static class SingletonHolder {
        private static final LocalPushDataManager INSTANCE = new LocalPushDataManager();
    }


    /////////////////////////本地数据存储的一些接口//////////////
    public LocalPushEntity getLocalPushEntity() {
        // The JSON is parsed again on every call, with no in-memory copy. It returns null for a
        // missing, empty or malformed value.
        String jsonString = VPreference.getInstance().getStringValue("KEY_LOCAL_PUSH_PRE_CONFIG_ENTITY", null);
        LogUtils.d(TAG, " getLocalPushEntity: jsonString=" + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        LocalPushEntity entity = null;
        try {
            entity = GlobalGson.get().fromJson(jsonString, LocalPushEntity.class);
        } catch (JsonSyntaxException e) {
            LogUtils.catchException(TAG, e);
        }
        return entity;
    }

    public void saveLocalPushEntity(LocalPushEntity localPushEntity) {
        // Overwrites the stored config entirely. The isRequest* checks and appendCloseBtn read
        // what is saved here.
        String json = GlobalGson.get().toJson(localPushEntity, LocalPushEntity.class);
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_CONFIG_ENTITY", json);
    }

    /**
     * The flag picks one of two "fetch" keys. These are separate from the keys used by
     * get/setLastUserNotificationEntity and get/setLastNormalNotificationEntity.
     */
    public LocalNotificationEntity getLastFetchNotificationEntity(boolean isNewUserNotice) {
        String key = isNewUserNotice ? "KEY_LOCAL_PUSH_PRE_NOTIFICATION_FETCH_NEW_USER_ENTITY" : "KEY_LOCAL_PUSH_PRE_NOTIFICATION_FETCH_NORMAL_ENTITY";
        String jsonString = VPreference.getInstance().getStringValue(key, null);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        LocalNotificationEntity entity = null;
        try {
            entity = GlobalGson.get().fromJson(jsonString, LocalNotificationEntity.class);
        } catch (JsonSyntaxException e) {
            LogUtils.catchException(TAG, e);
        }
        return entity;
    }

    /**
     * Callers pass the same flag they use as isActive, so true writes the new-user fetch cache.
     */
    public void setLastFetchNotificationEntity(boolean isNewUserNotice, LocalNotificationEntity notificationEntity) {
        LogUtils.i(TAG, "setLastFetchNotificationEntity() called with: isActive=" + isNewUserNotice + " notificationEntity = [" + notificationEntity + "]");
        String key = isNewUserNotice ? "KEY_LOCAL_PUSH_PRE_NOTIFICATION_FETCH_NEW_USER_ENTITY" : "KEY_LOCAL_PUSH_PRE_NOTIFICATION_FETCH_NORMAL_ENTITY";
        String json = GlobalGson.get().toJson(notificationEntity, LocalNotificationEntity.class);
        VPreference.getInstance().setValueApply(key, json);
    }

    public LocalNotificationEntity getLastUserNotificationEntity() {
        String key = "KEY_LOCAL_PUSH_PRE_NOTIFICATION_NEW_USER_ENTITY";
        String jsonString = VPreference.getInstance().getStringValue(key, null);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        LocalNotificationEntity entity = null;
        try {
            entity = GlobalGson.get().fromJson(jsonString, LocalNotificationEntity.class);
        } catch (JsonSyntaxException e) {
            LogUtils.catchException(TAG, e);
        }
        return entity;
    }

    public void setLastUserNotificationEntity(LocalNotificationEntity notificationEntity) {
        LogUtils.d(TAG, "setLastUserNotificationEntity() called with: notificationEntity = [" + notificationEntity + "]");
        String key = "KEY_LOCAL_PUSH_PRE_NOTIFICATION_NEW_USER_ENTITY";
        String json = GlobalGson.get().toJson(notificationEntity, LocalNotificationEntity.class);
        VPreference.getInstance().setValueApply(key, json);
    }

    /**
     * Returns 0 when no entity is stored or it cannot be parsed.
     */
    public int getLastActiveNotificationEntityShowNum() {
        LocalNotificationEntity lastUserNotificationEntity = getLastUserNotificationEntity();
        return lastUserNotificationEntity != null ? lastUserNotificationEntity.getShowNum() : 0;
    }

    public LocalNotificationEntity getLastNormalNotificationEntity() {
        String key = "KEY_LOCAL_PUSH_PRE_NOTIFICATION_NORMAL_ENTITY";
        String jsonString = VPreference.getInstance().getStringValue(key, null);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        LocalNotificationEntity entity = null;
        try {
            entity = GlobalGson.get().fromJson(jsonString, LocalNotificationEntity.class);
        } catch (JsonSyntaxException e) {
            LogUtils.catchException(TAG, e);
        }
        return entity;
    }

    public void setLastNormalNotificationEntity(LocalNotificationEntity entity) {
        LogUtils.d(TAG, "setLastNormalNotificationEntity() called with: entity = [" + entity + "]");
        String key = "KEY_LOCAL_PUSH_PRE_NOTIFICATION_NORMAL_ENTITY";
        String json = GlobalGson.get().toJson(entity, LocalNotificationEntity.class);
        VPreference.getInstance().setValueApply(key, json);
    }

    /**
     * Returns 0 when no entity is stored or it cannot be parsed.
     */
    public int getLastNormalNotificationEntityShowNum() {
        LocalNotificationEntity lastNormalNotificationEntity = getLastNormalNotificationEntity();
        return lastNormalNotificationEntity != null ? lastNormalNotificationEntity.getShowNum() : 0;
    }

}
