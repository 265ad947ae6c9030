/*
 * Holds the main screen's data. The constructor loads cached update and startup entities. Three
 * independent requests (home tabs, app update version, startup info) refresh those entities and
 * global preference flags; once a request's callback runs, it notifies the activity listener with
 * its own key on success and on failure. The home tab response also merges the server's guide
 * settings with the stored ones. Guide entries with an unchanged token keep their saved state, and
 * new or changed ones get fresh show-time intervals. Exit refs are read from preferences and from
 * the startup entity, and are matched by substring.
 */
package com.pritenor.video.feature.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.entity.StartupEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingListEntity;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.entity.TabListEntity;
import com.pritenor.video.feature.localpush.LocalPushManager;
import com.pritenor.video.feature.localpush.PushSwitch;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MainData extends CBaseData {
    private static final String TAG = "MainData";
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. This fits in an int before it is
     * widened to long.
     */
    private static final long INTERVAL_DAY = 24 * 3600 * 1000;

    /**
     * When frequency, day and timestamp all equal this value, setUpIntervalEntity treats the guide
     * as always open.
     */
    private static final int GUIDE_ALWAYS_OPEN_VALUE = -1;

    /**
     * Kept so that a repeated runAppUpdateVersion cancels the request still in flight before
     * starting a new one.
     */
    private Call<AppUpdateEntity> mCall;
    /**
     * Kept for the same reason for runStartupInfo: only the latest startup request can deliver its
     * callback.
     */
    private Call<StartupEntity> mStartupCall;

    /**
     * Holds either the server response or, when the request fails or the body is rejected, the
     * cached list from VEntitys. It stays null until a runDevLogin callback runs.
     */
    private TabListEntity mTabListEntity;  //  请求服务器时的数据
    private AppUpdateEntity mAppUpdateEntity;
    /**
     * Replaced with each non-null startup response body, even one that EntityUtils.isNotNull later
     * rejects.
     */
    private StartupEntity mStartupEntity;

    /**
     * Filled only by isExitRefEmpty; getExitRefs returns null until that has been called.
     */
    private HashSet<String> mExitRefs;


    /**
     * startData runs here, so the update and startup getters return cached entities before any
     * request completes.
     */
    public MainData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
        startData();
    }

    /**
     * Stamps the installed version name onto the cached update entity. runAppUpdateVersion copies
     * server fields into this same object and does not touch the current version name, so the
     * stamp survives a refresh.
     */
    public void startData() {
        mAppUpdateEntity = VEntitys.getAppUpdateEntity();
        mAppUpdateEntity.setCurrentVersionName(AppUtils.getAppVersionName(getContext()));
        mStartupEntity = VEntitys.getStartupEntity();
    }

    /**
     * Requests the home tab list using the calling app ref and the dark-mode flag. The call is
     * tied to the activity lifecycle through CallLifecycleManager. If the context is gone, it
     * returns without a request and without a UI refresh.
     */
    public void runDevLogin() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        // A null from the preference lookup is replaced with the same default "0" that was passed
        // in.
        if (isDark == null) {
            isDark = "0";
        }
        Call<TabListEntity> tabListCall = VideoApi.get().getHome(getCallingAppRef(), isDark);
        CallLifecycleManager.attachActivityLifecycle(context, tabListCall);

        // Captured before enqueueing so that CReport.reportNetEnd can measure the request duration
        // on both success and failure.
        final long startTime = System.currentTimeMillis();
        tabListCall.enqueue(new HttpCallback<TabListEntity>() {
            @Override
            protected void onSuccess(Call<TabListEntity> call, Response<TabListEntity> response) {
                CReport.reportNetEnd(call, response, null, startTime);
                // instanceof is also false for a null body. In that case nothing is cached and the
                // eid is not touched, but the UI refresh below still fires.
                if (response.body() instanceof TabListEntity) {
                    TabListEntity responseEntity = response.body();
                    if (EntityUtils.isNotNull(responseEntity)) {
                        mTabListEntity = responseEntity;
                        VEntitys.setTabListEntity(mTabListEntity);
                        List<GuideSettingListEntity> oldSettings = VEntitys.getGuideSettingListEntity();
                        List<GuideSettingListEntity> newSettings = responseEntity.getGuideSettingList();
                        // The guides are merged before storage so that guides whose token did not
                        // change keep their remaining frequency and show times from the stored
                        // copy.
                        oldSettings = updateGuideSettingInfo(oldSettings, newSettings);
                        VEntitys.setGuideSettingListEntity(oldSettings);
                    } else {
                        // A body rejected by isNotNull is not stored; the screen falls back to the
                        // last cached tab list.
                        mTabListEntity = VEntitys.getTabListEntity();
                    }
                    // Runs for any body of this type, including one rejected by isNotNull just
                    // above.
                    FrameworkPreference.getInstance().
                            setAbTestEid(responseEntity.getEid());
                }
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_DEV_LOGIN", 0, null);
                }
            }

            @Override
            protected void onFail(Call<TabListEntity> call, HttpException e) {
                CReport.reportNetEnd(call, null, e, startTime);
                // On failure the last cached tab list is exposed instead, so getTabListEntity
                // reflects stored data.
                mTabListEntity = VEntitys.getTabListEntity();
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_DEV_LOGIN", 0, null);
                }
            }
        });

    }

    /**
     * Fetches the latest app version. Any earlier pending request is cancelled first, so only the
     * newest response can update the entity.
     */
    public void runAppUpdateVersion() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mCall = VideoApi.get().getAppUpdateVersion();
        mCall.enqueue(new HttpCallback<AppUpdateEntity>() {

            @Override
            protected void onSuccess(Call<AppUpdateEntity> call, Response<AppUpdateEntity> response) {
                if (response.body() != null) {
                    AppUpdateEntity entity = response.body();
                    // The fields are copied into the existing entity rather than replacing it,
                    // which keeps the current version name set in startData. The merged object is
                    // then persisted.
                    mAppUpdateEntity.setUpdateType(entity.getUpdateType());
                    mAppUpdateEntity.setVersionCode(entity.getVersionCode());
                    mAppUpdateEntity.setVersionName(entity.getVersionName());
                    mAppUpdateEntity.setReleaseDate(entity.getReleaseDate());
                    mAppUpdateEntity.setRecentChange(entity.getRecentChange());
                    mAppUpdateEntity.setApkUrl(entity.getApkUrl());
                    mAppUpdateEntity.setApkMD5(entity.getApkMD5());
                    mAppUpdateEntity.setMarketAppId(entity.getMarketAppId());
                    mAppUpdateEntity.setMarketPackageName(entity.getMarketPackageName());
                    mAppUpdateEntity.setMarketRef(entity.getMarketRef());
                    mAppUpdateEntity.setMarketUri(entity.getMarketUri());
                    mAppUpdateEntity.setMarketBindUri(entity.getMarketBindUri());
                    VEntitys.setAppUpdateEntity(mAppUpdateEntity);
                }
                // The listener is notified even when the body is null, so the UI can continue with
                // the cached update data.
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
                }
            }

            @Override
            protected void onFail(Call<AppUpdateEntity> call, HttpException e) {
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
                }
            }
        });
    }

    /**
     * Fetches startup configuration, first cancelling any pending startup request. On success it
     * pushes the switches, the A/B flags, the network filter and the exit refs into the global
     * singletons before notifying the UI.
     */
    public void runStartupInfo() {
        if (mStartupCall != null) {
            mStartupCall.cancel();
            mStartupCall = null;
        }
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        mStartupCall = VideoApi.get().getStartupInfo(isDark);
        mStartupCall.enqueue(new HttpCallback<StartupEntity>() {

            @Override
            protected void onSuccess(Call<StartupEntity> call, Response<StartupEntity> response) {
                if (response.body() != null) {
                    mStartupEntity = response.body();
                    if (EntityUtils.isNotNull(mStartupEntity)) {
                        if (mStartupEntity.getSwitchTab() != null) {
                            // The push force switches change only when the response carries a
                            // switch tab; otherwise the previous values stay.
                            PushSwitch.getInstance().setNativePushForceSwitch(mStartupEntity.getSwitchTab().isNativeNoticeForceOpen());
                            PushSwitch.getInstance().setMiPushForceSwitch(mStartupEntity.getSwitchTab().isPushForceOpen());
                        }
                        // Local push is woken with the entity's push data on success. The failure
                        // path wakes it with null instead.
                        LocalPushManager.getInstance().startUpAwake(mStartupEntity.getLocalPushEntity());
                        // A missing or empty eid is stored as an empty string, so the A/B eid is
                        // cleared rather than left stale.
                        String eid = TxtUtils.isEmpty(mStartupEntity.getEid()) ? "" : mStartupEntity.getEid();
                        FrameworkPreference.getInstance().setAbTestEid(eid);
                        // The entity is saved before the icon download starts. The download
                        // callback saves it again once the icon path is known.
                        VEntitys.setStartupEntity(mStartupEntity);

                        final Context context = getContext();
                        if (context == null) {
                            // Without a context only the desktop icon download below is skipped.
                            LogUtils.d(TAG, "context released, skip desktop icon download");
                        }
                        // The desktop icon image is downloaded only when there is a context and
                        // the desktop entry has both a title and an image URL. Glide's
                        // downloadOnly delivers a File rather than a decoded image.
                        if (context != null && mStartupEntity.getDesktop() != null && !TxtUtils.isEmpty(mStartupEntity.getDesktop().getTitle())
                                && !TxtUtils.isEmpty(mStartupEntity.getDesktop().getImageUrl())) {
                            // Exceptions thrown while starting the Glide load are swallowed, so
                            // the remaining startup handling still runs.
                            try {
                                Glide.with(context)
                                        .downloadOnly()
                                        .load(mStartupEntity.getDesktop().getImageUrl())
                                        .into(new CustomTarget<File>() {

                                            @Override
                                            public void onResourceReady(@NonNull File resource,
                                                                        @Nullable Transition<? super File> transition) {
                                                // The icon path is recorded and re-persisted only if
                                                // the downloaded file actually exists.
                                                if (FileUtils.existsFile(resource)) {
                                                    mStartupEntity.setIconPath(resource.getPath());
                                                    VEntitys.setStartupEntity(mStartupEntity);
                                                }
                                            }

                                            // The target keeps only a file path, so there is
                                            // nothing to release when the load is cleared.
                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                            } catch (Exception e) {

                            }
                        }

                        //初始化工具类
                        if (EntityUtils.isNotNull(mStartupEntity.getSwitchTab())) {
                            // The engine IMEI switch is copied into FEntitys only when a switch
                            // tab is present.
                            FEntitys.setManufactureOpen(mStartupEntity.getSwitchTab().getEngineImeiOpen());
                        }
                    }
                    // The framework preference flags, the network filter and the exit refs are
                    // applied only for an entity that passes isNotNull. Each switch-tab flag is
                    // applied only when the tab exists.
                    if (EntityUtils.isNotNull(mStartupEntity)) {
                        FrameworkPreference.getInstance().setDrawFrameOpen(mStartupEntity.getDrawFrames());
                        if (mStartupEntity.getSwitchTab() != null) {
                            FrameworkPreference.getInstance().setBannerMaskOpen(mStartupEntity.getSwitchTab().getShowBannerMask());
                            FrameworkPreference.getInstance().setNewSearchOpen(mStartupEntity.getSwitchTab().getAbNsOpen());
                            FrameworkPreference.getInstance().setAbTestGSOpen(mStartupEntity.getSwitchTab().getAbGsOpen());
                            FrameworkPreference.getInstance().setAbTestDataConsumeOpen(mStartupEntity.getSwitchTab().getAbVideoSizeOpen());
                            FrameworkPreference.getInstance().setAbTestMobileNotiOpen(mStartupEntity.getSwitchTab().getMobileNotiOpen());
                            FrameworkPreference.getInstance().setShortVideoDetailStyleAbTest(mStartupEntity.getSwitchTab().getShortVideoDetailStyleAbTest());
                            FrameworkPreference.getInstance().setLongVideoDetailStyleAbTest(mStartupEntity.getSwitchTab().getLongVideoDetailStyleAbTest());
                            FrameworkPreference.getInstance().setRankLongVideoAbTestOpen(mStartupEntity.getSwitchTab().getLongVideoRankAbtest());
                            FrameworkPreference.getInstance().setSearchKeyboardShowAbTestOpen(mStartupEntity.getSwitchTab().getShowKeyboard());
                        }
                        FEntitys.setNetFilter(mStartupEntity.getIps());
                        // These persisted exit refs are what isExitRefEmpty reads back later.
                        CPreference.getInstance().setExitRefs(mStartupEntity.getExitRefs());
                    }
                }
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_STARTUP", 0, null);
                }
            }

            @Override
            protected void onFail(Call<StartupEntity> call, HttpException e) {
                // On failure, local push is woken with null and mStartupEntity keeps its previous
                // or cached value.
                LogUtils.catchException(TAG, e);
                LocalPushManager.getInstance().startUpAwake(null);
                IActivityListener mActivityListener = getActivityListener();
                if (mActivityListener != null) {
                    mActivityListener.onUIRefresh("com.pritenor.video.KEY_STARTUP", 0, null);
                }
            }
        });
    }

    /**
     * 获取TabListEntity结构对象
     *
     * @return TabListEntity
     */
    @Nullable
    public TabListEntity getTabListEntity() {
        // Null until a runDevLogin callback has run.
        return mTabListEntity;
    }

    public AppUpdateEntity getAppUpdateEntity() {
        // Set in the constructor from the cache, and updated in place by runAppUpdateVersion.
        return mAppUpdateEntity;
    }


    @Nullable
    public StartupEntity getStartupEntity() {
        // May hold the cached entity or the last response body.
        return mStartupEntity;
    }

    /**
     * 比较老的设置跟新的设置是否相同，如果不同，取最新的；如果相同，取老的
     *
     * @param oldSettings 设置之前的引导
     * @param newSettings 新设置的引导
     * @return 根据新旧对比之后的结果
     */
    private List<GuideSettingListEntity> updateGuideSettingInfo(List<GuideSettingListEntity> oldSettings,
                                                                List<GuideSettingListEntity> newSettings) {
        // There are three cases. If there are no new settings, the old list is returned unchanged.
        // If only new settings exist, every guide interval in them is reset. If both exist, each
        // new tab is merged with the old tab that has the same tabId. In the last two cases the
        // new list, modified in place, is returned. Example: old [A with token t1], new [A with
        // token t1, B] gives A's stored guide plus B with fresh intervals.
        if ((oldSettings == null) && (newSettings != null)) { //说明没有老的配置，直接用新的配置
            LogUtils.d("ZYTEST", "oldSetting == null, use the new Settings");
            for (GuideSettingListEntity guideSettingListEntity : newSettings) {
                if (guideSettingListEntity != null) {
                    List<GuideSettingEntity> guideSettingEntities = guideSettingListEntity.getGuideSettings();
                    if (guideSettingEntities != null) {
                        for (GuideSettingEntity guideSettingEntity : guideSettingEntities) {
                            if (guideSettingEntity != null) {
                                GuideSettingEntity.GuideIntervalEntity guideIntervalEntity = guideSettingEntity.getIntervalEntity();
                                setUpIntervalEntity(guideIntervalEntity);
                            }
                        }
                    }
                }
            }
            return newSettings;
        } else if ((oldSettings != null) && (newSettings != null)) { //新的跟老的一块比较
            LogUtils.d("ZYTEST", "oldSetting != null, Compare with the new Settings");

            for (int i = 0; i < newSettings.size(); i++) { // 遍历新的设置
                GuideSettingListEntity newSetting = newSettings.get(i);
                if (newSetting != null) {
                    String newTabId = newSetting.getTabId();
                    boolean isFoundTabId = false;
                    // An empty tabId never matches, so that tab is handled as brand new below.
                    if (!TextUtils.isEmpty(newTabId)) {
                        for (GuideSettingListEntity oldSetting : oldSettings) {  //取相同tabId设置
                            if ((oldSetting != null) && newTabId.equals(oldSetting.getTabId())) {
                                LogUtils.d("ZYTEST", "find the tabId:" + newTabId);
                                isFoundTabId = true;
                                List<GuideSettingEntity> resultGuideSettingList = compareGuideSetting(oldSetting, newSetting);
                                //将配置替换成最新的配置
                                newSetting.setGuideSettings(resultGuideSettingList);
                                // The first old tab with a matching tabId wins; later duplicates
                                // are ignored.
                                break;
                            }
                        }
                    }
                    //处理新的设置，只需重新赋值
                    if (!isFoundTabId) {
                        // A tab with no stored counterpart gets fresh intervals for every guide
                        // that has an interval entity.
                        List<GuideSettingEntity> guideSettingEntities = newSetting.getGuideSettings();
                        if (guideSettingEntities != null) {
                            for (GuideSettingEntity guideSettingEntity : guideSettingEntities) {
                                if ((guideSettingEntity != null) && (guideSettingEntity.getIntervalEntity() != null)) {
                                    GuideSettingEntity.GuideIntervalEntity guideIntervalEntity = guideSettingEntity.getIntervalEntity();
                                    setUpIntervalEntity(guideIntervalEntity);
                                }
                            }
                        }
                    }
                }
            }
            return newSettings;
        }
        return oldSettings;
    }

    /**
     * 比较相同tabId下面的新旧设置差异
     * 1.如果token不相同，使用实时拉取的配置；
     * 2.相同，使用老的配置
     *
     * @param oldTab 老的设置
     * @param newTab 新的设置
     * @return 新旧设置对比过之后的结果
     */
    private List<GuideSettingEntity> compareGuideSetting(GuideSettingListEntity oldTab, GuideSettingListEntity newTab) {
        // Modifies the new tab's list in place. Each new guide is matched to the first old guide
        // of the same guideType. A matching token puts the old entity back, preserving its state.
        // A different token resets the new entity's interval. With no match, the new entity is
        // reset. A matched old entity with a null token hits neither branch, so the new entity is
        // kept without an interval reset.
        List<GuideSettingEntity> resultGuideSettingList = newTab.getGuideSettings();  //取新的配置
        List<GuideSettingEntity> oldGuideSettingList = oldTab.getGuideSettings();
        if (null != resultGuideSettingList) {
            for (int j = 0; j < resultGuideSettingList.size(); j++) {
                GuideSettingEntity entity = resultGuideSettingList.get(j); //取新的配置
                boolean isFound = false;
                GuideSettingEntity oldEntity = null;
                for (int i = 0; oldGuideSettingList != null && i < oldGuideSettingList.size(); i++) {  //遍历老的设置
                    GuideSettingEntity oldGuideSettingEntity = oldGuideSettingList.get(i);
                    if ((oldGuideSettingEntity!=null) &&(oldGuideSettingEntity.getGuideType() == entity.getGuideType())) { //相同类型引导
                        isFound = true; //找到了相同的引导
                        oldEntity = oldGuideSettingEntity;
                        break;
                    }
                }
                if (isFound) {
                    // oldEntity is non-null here because isFound is set only together with it.
                    LogUtils.d("ZYTEST", "isFound:" + oldEntity.getId());
                    if ((oldEntity.getToken() != null) && (!oldEntity.getToken().equals(entity.getToken()))) { //如果token不相同
                        LogUtils.d("ZYTEST", "oldEntity not equals entity");
                        GuideSettingEntity.GuideIntervalEntity guideIntervalEntity = entity.getIntervalEntity();
                        setUpIntervalEntity(guideIntervalEntity);
                    } else if ((oldEntity.getToken() != null) && oldEntity.getToken().equals(entity.getToken())) { //相同token
                        LogUtils.d("ZYTEST", "oldEntity equals entity,guideType:" + entity.getGuideType() + "old token:" + oldEntity.getToken() + "new token:" + entity.getToken());
                        LogUtils.d("ZYTEST", "oldEntity's animUrl:" + oldEntity.getAnimUrl());
                        LogUtils.d("ZYTEST", "newEntity's animUrl:" + entity.getAnimUrl());
                        resultGuideSettingList.set(j, oldEntity); //旧的覆盖新的
                    }
                } else {  //没有找到相同的，使用新的设置
                    GuideSettingEntity.GuideIntervalEntity guideIntervalEntity = entity.getIntervalEntity();
                    setUpIntervalEntity(guideIntervalEntity);
                }
            }
        }
        return resultGuideSettingList;
    }

    /**
     * 给引导设置各个区间的状态（剩余次数，是否常开，开始显示时间，最后显示时间，下一次显示时间）
     *
     * @param intervalEntity 周期赋值
     */
    private void setUpIntervalEntity(GuideSettingEntity.GuideIntervalEntity intervalEntity) {
        // Resets a guide's show-window state from its frequency and day settings; a null interval
        // is ignored. In the always-open case, the remaining frequency is 1, the last show time is
        // Long.MAX_VALUE, and the timestamp is replaced with (1L << 62) - 1. Otherwise the start
        // and next show times become now, and the remaining frequency equals the configured
        // frequency.
        if (intervalEntity != null) {
            int frequency = intervalEntity.getFrequency();
            int day = intervalEntity.getDay();
            long timestamp = intervalEntity.getTimestamp();
            long nowTime = System.currentTimeMillis();

            //处理流程
            if ((frequency == GUIDE_ALWAYS_OPEN_VALUE) && (day == GUIDE_ALWAYS_OPEN_VALUE) && (timestamp == GUIDE_ALWAYS_OPEN_VALUE)) {
                //常开情况的处理
                intervalEntity.setLeftFrequency(1);
                intervalEntity.setStartShowTime(nowTime);
                intervalEntity.setLastShowTime(Long.MAX_VALUE);
                intervalEntity.setTimestamp((1L << 62) - 1);
                intervalEntity.setNextShowTime(nowTime);
            } else {
                intervalEntity.setStartShowTime(nowTime);
                intervalEntity.setNextShowTime(nowTime);
                //现在不是常开情况
                long lastTime = intervalEntity.getStartShowTime() + day * INTERVAL_DAY;  //最后显示时间 = 开始显示时间 + 持续时间
                intervalEntity.setLastShowTime(lastTime);
                intervalEntity.setLeftFrequency(frequency);
            }
        }
    }

    /**
     * Reloads the exit refs from CPreference and caches them. getExitRefs returns only what this
     * call last loaded.
     */
    public boolean isExitRefEmpty() {
        mExitRefs = CPreference.getInstance().getExitRefs();
        return mExitRefs == null || mExitRefs.isEmpty();
    }

    public HashSet<String> getExitRefs() {
        return mExitRefs;
    }

    /**
     * Checks against the startup entity's exit refs, not the cached preference set. The match is
     * by substring: ref "abc_home" matches the exit ref "home". An empty or null ref, or no
     * startup data, returns false.
     */
    public boolean isRefInExitRef(String ref) {
        if (!TxtUtils.isEmpty(ref)) {
            if (mStartupEntity != null && mStartupEntity.getExitRefs() != null) {
                for (String exitRef : mStartupEntity.getExitRefs()) {
                    if (ref.indexOf(exitRef) != -1) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
