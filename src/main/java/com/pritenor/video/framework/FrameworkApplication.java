/*
 * Application base class that turns Activity lifecycle callbacks into app-wide foreground,
 * background and exit events. A static counter of started activities drives the transitions: going
 * from 0 to 1 means foreground, going from 1 to 0 means background, and a destroy while the
 * counter is 0 and not part of a configuration change means exit. Each transition notifies the
 * static listener list, sends an FReport event when the user declaration has been accepted, and
 * updates PageUtils state; exit also clears DataUtils UI data and calls the exitApp hook. Tracking
 * starts only when initActivityLifecycleListener is called, since onCreate just calls super.
 */
package com.pritenor.video.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameworkApplication extends Application {

    private static final String TAG = "FrameworkApplication";

    /**
     * 应用前后台状态回调
     *
     */
    public interface OnAppStatusChangedListener {
        /** 当应用程序进入前台时回调 */
        void onAppForeground(Activity activity);

        /** 当应用程序进入后台时回调 */
        void onAppBackground();

        /** 当应用程序里Activity被销毁的时候回调  */
        void onAcivityDestoryed(Activity currentActivity);
    }

    /**
     * 当前处于started状态的Activity数量
     */
    private static int mOnStartActivityCount = 0;
    /**
     * Static and shared by every callback. Duplicates are filtered on add with contains, which
     * uses equals.
     */
    private static List<OnAppStatusChangedListener> mOnAppStatusChangedListener = new ArrayList<>();
	protected static boolean isInitPermissionModule = false;
    /**
     * Set after the first foreground transition in this process, so the first launch reports type
     * "1" and each later return to foreground reports "2".
     */
    protected static boolean isApplicationStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 获取上下文
     */
    public static Context getAppContext() {
        return FrameworkConfig.getInstance().getAppContext();
    }

    /**
     * 设置Activity的生命周期监控
     */
    protected void initActivityLifecycleListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity,
                    Bundle savedInstanceState) {
                // Recorded by class name, so two live instances of one Activity class add two
                // equal entries.
                mStackActivitysName.add(activity.getClass().getName());
            }
            @Override
            public void onActivityStarted(Activity startedActivity) {

                mOnStartActivityCount++;
                LogUtils.d(TAG , "onActivityStarted " + startedActivity + "startedCount = " + mOnStartActivityCount);
                // Only the step from 0 to 1 counts as coming to foreground. Moving between
                // activities keeps the count above 0, because the next activity starts before the
                // previous one stops.
                if(mOnStartActivityCount == 1) {
                    PageUtils.getInstance().setIsLocal(false);
                    /** 说明从后台回到了前台 */
                    LogUtils.d(TAG, "App On Foreground");

                    //回调方法
                    if(mOnAppStatusChangedListener.size()>0){
                        /** 遍历集合，依次调度所有的监听器对象的onAppForeground方法 */
                        for(OnAppStatusChangedListener listener : mOnAppStatusChangedListener){
                            listener.onAppForeground(startedActivity);
                        }
                    }

                    // framework 上报
                    String launchType = isApplicationStarted ? "2" : "1";
                    if (Settings.isUserDeclarationAccepted(startedActivity.getApplicationContext())) {
                        FReport.reportOnlineStart(launchType, PageUtils.getInstance().getAppOnlineStartRef());
                    }
                    // The launch time and the started flag are updated even when the report is
                    // skipped because the declaration is not accepted.
                    FrameworkPreference.getInstance().setLaunchTime(System.currentTimeMillis());
                    isApplicationStarted = true;
                }
            }

            @Override
            public void onActivityPreCreated( @NonNull Activity activity,  @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity stoppedActivity) {
                mOnStartActivityCount--;
                LogUtils.d(TAG, "onActivityStopped " + stoppedActivity + "startedCount = " + mOnStartActivityCount);

                // Reaching 0 means no activity is started. The page refs are reset to the package
                // name, so unless something sets them in between, the next reportOnlineStart gets
                // the package name as its ref.
                if(mOnStartActivityCount == 0) {
                    /** 说明从前台回到了后台 */
                    LogUtils.d(TAG, "App On Background");

                    if(mOnAppStatusChangedListener.size()>0){
                        /** 遍历集合，依次调度所有监听器对象的onAppBackground方法 */
                        for(OnAppStatusChangedListener listener : mOnAppStatusChangedListener){
                            listener.onAppBackground();
                        }
                    }

                    // framework 上报
                    if (Settings.isUserDeclarationAccepted(stoppedActivity.getApplicationContext())) {
                        FReport.reportOnlineExit("2");
                    }
                    PageUtils.getInstance().setAppOnlineStartRef(getPackageName());
                    PageUtils.getInstance().setAppRef2(getPackageName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                    Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                //当应用里有Activity销毁时，回调监听器里的接口方法！
                if(mOnAppStatusChangedListener.size()>0){
                    for(OnAppStatusChangedListener listener : mOnAppStatusChangedListener){
                        listener.onAcivityDestoryed(destroyedActivity);
                    }
                }
                // 没有处于started状态的Activity时，上报退出并结束应用
                if(mOnStartActivityCount == 0 && !destroyedActivity.isChangingConfigurations()){
                    // Reached only when no activity is started and the destroy is not a
                    // configuration change such as rotation, which destroys and recreates the
                    // activity. Exit is reported as "1" here, against "2" for going to background.
                    if (Settings.isUserDeclarationAccepted(destroyedActivity.getApplicationContext())) {
                        FReport.reportOnlineExit("1");
                    }
                    DataUtils.getInstance().removeUI();
                    exitApp();

                }
                // List.remove(Object) drops only the first matching name, so one entry is removed
                // for each destroyed instance.
                mStackActivitysName.remove(destroyedActivity.getClass().getName());
            }
        });
    }

    /**
     * 添加OnAppStatusChangedListener
     * @param listener
     */
    public static void addAppStatusChangedListener(OnAppStatusChangedListener listener){
        if(!mOnAppStatusChangedListener.contains(listener)){
            mOnAppStatusChangedListener.add(listener);
        }
    }

    /**
     * 移除OnAppStatusChangedListener
     * @param listener
     */
    public static void unRegisterStatusChangedListener(OnAppStatusChangedListener listener){
        // Removing a listener that was never added is a no-op.
        if (mOnAppStatusChangedListener.contains(listener)) {
            mOnAppStatusChangedListener.remove(listener);
        }
    }

    /**
     * 关闭应用时，由子类实现方法
     */
    protected void exitApp() {
    }

	/**
	 * Only flips the flag once; later calls see it set and do nothing.
	 */
	public static void initPermissionModule() {
        if (!isInitPermissionModule) {
            isInitPermissionModule = true;
		}
	}

    private static List<String> mStackActivitysName = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so callers see later lifecycle changes and any edit they
     * make alters the tracking itself.
     */
    public static List<String> getRunningActivitysName() {
        return mStackActivitysName;
    }
}
