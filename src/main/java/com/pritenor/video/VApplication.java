/*
 * Sets up the app process in two stages. attachBaseContext stores the application in static
 * fields, works out whether this is the main process and installs MultiDex only there, and
 * onCreate returns early in any other process. initBase runs once to configure the framework,
 * utilities, receivers, ad SDK and an account listener. initModule runs once, and only after the
 * user declaration is accepted, to start statistics, online video, the database, the market
 * manager, the video cache, local push and history hooks. Static getters expose the stored context
 * and application, and the memory callbacks shrink Glide caches and RecycledPoolProvider.
 */
package com.pritenor.video;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.CLVDatabase;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.logger.EventSubject;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.base.event.WidgetEventDispatcher;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.statistics.MiCloudEventLogger;
import com.pritenor.video.core.statistics.MiDevLogger;
import com.pritenor.video.core.statistics.MiVideoLogger;
import com.pritenor.video.core.statistics.StatisticsParse;
import com.pritenor.video.core.utils.DebugUtils;
import com.pritenor.video.core.utils.RecycledPoolProvider;
import com.pritenor.video.feature.localpush.LocalPushManager;
import com.pritenor.video.feature.localpush.notification.LocalPushTimerReceiver;
import com.pritenor.video.feature.mine.MineData;
import com.pritenor.video.feature.mine.history.utils.HistoryDataListener;
import com.pritenor.video.feature.smallvideo.database.SmallVideoDbManager;
import com.pritenor.video.feature.smallvideo.parser.SmallVideoStatisticsParser;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.ThreadPoolManager;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.push.PushManager;
import com.pritenor.video.schedule.VideoJobScheduler;
import com.pritenor.video.utils.DownloadUtils;
import com.pritenor.video.utils.NotificationForOfflineToOnlineUtils;
import com.pritenor.videoplayer.engine.VideoCacheManager;
import com.market.sdk.MarketManager;
import com.xiaomi.ad.sdk.AdSdk;

import java.lang.reflect.Field;

public class VApplication extends FrameworkApplication {
    private static final String TAG = "VApplication";
    /**
     * One-time guards for initBase and initModule; being static, they hold for the life of the
     * process.
     */
    private static boolean isInitBase = false;
    private static boolean isInitModule = false;

    /**
     * Set in attachBaseContext before anything else runs, so it is null only before that callback.
     */
    private static Context mAppContext;
    private static Application mApplication;

    public static final String APP_NAME = "midavia";
    public static final String APP_THEME = "com.pritenor.video.theme.01";
    public static int AB_TEST_ID = 180;
    public static String SELECT_SCHEME_KEY = "select_cp_key";

    /**
     * Computed once in attachBaseContext, then read by onCreate to skip setup in secondary
     * processes.
     */
    private static boolean mIsMainProcess;

    private static VReceiver mReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        // Both statics must be set before isAppMainProcess runs, because it reads
        // getApplication().
        mAppContext = this;
        mApplication = this;
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because the lookup asks the application for the
        // activity service and needs the base context attached.
        mIsMainProcess = isAppMainProcess();
        if (mIsMainProcess) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Non-main processes get no framework or module setup at all.
        if (!mIsMainProcess) {
            return;
        }

        initBase();

        // This check is case-sensitive, unlike isAppMainProcess. When the running process name
        // differs from the package, WebView gets the "push" data directory suffix if
        // SDKUtils.equalAPI_28_P() holds, and modules are not started.
        if (!(getPackageName().equals(AppUtils.getRunningAppName(mAppContext, Process.myPid())))) {
            if (SDKUtils.equalAPI_28_P()) {
                WebView.setDataDirectorySuffix("push");
            }
        } else {
            initModule();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden the whole Glide memory cache is dropped; every level, including
        // that one, is then also passed to Glide.trimMemory.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
        RecycledPoolProvider.getInstance().clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        /* 注销接收器 */
        unregisterReceiver();
        /* 注销事件调度 */
        unregisterEventObserver();
    }

    private void initBase() {
        if (!isInitBase) {

            // Set first, so any repeat call of initBase skips the whole block.
            isInitBase = true;

            // Runs first so that AsyncTask work started by the later setup uses the replaced
            // default executor.
            modifyAsyncTaskExecutor();

            /* 初始化公共配置 */
            FrameworkConfig.getInstance().initBase(mAppContext, 0, APP_NAME,
                    false, APP_THEME /*themeName*/, false);
            // The argument values here and in the following init calls are passed to
            // FrameworkConfig as given; their meaning is defined there.
            FrameworkConfig.getInstance().initLogs(APP_NAME,
                    1, "logs");
            FrameworkConfig.getInstance().initNetwork(0, 20000,
                    4096, 0, false);
            FrameworkConfig.getInstance().initDatabsae("midavia.db",
                    201901025);
            FrameworkConfig.getInstance().initIps();
            FrameworkPreference.getInstance().initDeveloperOptions();

            registerLocalPushTimerReceiver();

            /* 初始化应用公共类 */
            VUtils.getInstance();
            DeviceUtils.getInstance().init(mAppContext);
            NotificationUtils.getInstance().init(mAppContext);
            DebugUtils.getInstance().init(mAppContext);
            LayerUtils.getInstance();
            SingletonManager.init(mAppContext);
        /* 初始化下载工具 */
            DownloadUtils.getInstance();
        /* 初始化用户偏好 */
            FrameworkPreference.getInstance();

            registerReceiver();
            initActivityLifecycleListener();

        /* ThreadPoolManager初始化 */
            ThreadPoolManager.init(true);

            //初始化广告 sdk
            AdSdk.init(getAppContext());

            // On every account change, cached user data is dropped in three places: the Mine user
            // info, the small-video database user info and the subscription state flag.
            UserManager.getInstance().registAccountUpdateListener(new UserManager.AccountUpdateListener() {
                @Override
                public void changeListener(Account account) {
                    //账号信息变化，清掉用户信息缓存
                    MineData.setUserInfo(null);
                    //清除火山用户信息
                    clearHuoshanUserInfo();
                    // Marks the subscription state as changed after an account switch.
                    SubscribePresenter.setSubscriptionStateChanged(true);
                }
            });

            LogUtils.d("midavia", "initBase", "");
        }
    }

    @Override
    protected void exitApp() {
        super.exitApp();
        VUtils.getInstance().exitApp();
    }

    /**
     * Treats the process as main when its name cannot be found (empty string) or the lookup
     * throws. Otherwise the name must match the package name, ignoring case; a process whose name
     * has a ":push" suffix returns false.
     */
    public static boolean isAppMainProcess() {
        try {
            int pid = Process.myPid();
            String processName = getAppNameByPID(getApplication(), pid);
            if (TextUtils.isEmpty(processName)) {
                return true;
            }
            return getApplication().getPackageName().equalsIgnoreCase(processName);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Scans the running processes for the given pid and returns "" when none matches.
     */
    public static String getAppNameByPID(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    private static void initModule() {
        // Stops if modules have already started, or if Settings does not report the user
        // declaration as accepted.
        if (isInitModule || !Settings.isUserDeclarationAccepted(mAppContext)){
            return;
        }
        LogUtils.d("midavia", "initModule", "");
        // The flag must be set before the next call, because isUserDeclarationAccepted calls
        // initModule again, and the flag makes that nested call return at once instead of
        // recursing.
        isInitModule = true;

        if (isUserDeclarationAccepted()){
            UIStatistics.init(mApplication);
        }
        if (isOnlineVideoEnabled()) {
            initOnlineVideo();
        }

        //预建数据库
        CLVDatabase.getInstance();

        registerEventObserver();
        MarketManager manager;
        // MarketManager.getManager takes the context only when MiuiUtils.isXMS() holds; a null
        // manager is skipped.
        if (MiuiUtils.isXMS()) {
            manager = MarketManager.getManager(mAppContext);
        } else {
            manager = MarketManager.getManager();
        }
        if (manager != null) {
            manager.getFloatCardManager();
        }

        VideoCacheManager.getInstance().init(mAppContext);

        //启动本地推送
        LocalPushManager.getInstance().appAwake();

        HistoryDataListener.setPlaySavePositionListener();
    }


    private static void registerEventObserver() {

    }

    private void unregisterEventObserver() {
        SingletonManager.get(EventSubject.class).quit();
    }

    private static void checkIsShowOfflineToOnlineNotification() {
        NotificationForOfflineToOnlineUtils.getInstance().showNotification();
    }

    /**
     * Returns whether the declaration is accepted and, when it is, also calls initModule, which
     * does nothing once modules have started.
     */
    public static boolean isUserDeclarationAccepted(){
        if (Settings.isUserDeclarationAccepted((mAppContext))) {
            initModule();
            return true;
        }
        return false;
    }

    /**
     * On acceptance, turns the network alert off and reports an online start with code "3";
     * otherwise records a one-time acceptance. In both cases initModule runs afterwards, and it
     * proceeds only if Settings then reports the declaration accepted.
     */
    public static void setUserDeclarationAcceptedOrOnce(boolean isAccept) {
        if (isAccept) {
            Settings.setAlertNetworkOn(mAppContext, false);
            FReport.reportOnlineStart("3", PageUtils.getInstance().getAppOnlineStartRef());
        } else {
            Settings.setOneTimeAccept();
        }
        initModule();
    }

    private static void initOnlineVideo() {
        LogUtils.d("midavia", "initOnlineVideo", "");
        // Statistics, scheduling and push setup run as an IO task, off the thread that called
        // initModule.
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                //在线视频初始化打点工具
                StatisticsUtils2.getInstance()
                        .addListener(new SmallVideoStatisticsParser())
                        .addListener(new StatisticsParse())
                        .registerClient(new MiDevLogger(6))
                        .registerClient(new MiVideoLogger(7))
                        .registerClient(new MiCloudEventLogger(12))
                        .startStatistics();

                StatisticsUtils.getInstance().setListener(SingletonManager.get(WidgetEventDispatcher.class).asStatisticsHandler());


                if (AppMagicConfig.isForMiUi) {
                    VideoJobScheduler.scheduleJobs(getAppContext());
                }

                // Acceptance is checked again inside the task before push is created and the
                // account binding is checked.
                if (Settings.isUserDeclarationAccepted(mAppContext)) {
                    initPush(); //初始化推送
                    //检测用户绑定
                    UserManager.getInstance().checkAccountChanged();
                }

            }
        });
    }

    private static void initPush() {
        SingletonManager.get(PushManager.class);
    }

    private void registerReceiver() {
        // Reuses an existing receiver instance and creates one only after unregisterReceiver has
        // cleared it.
        if (mReceiver == null) {
            mReceiver = new VReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加网络change
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//添加wifi状态change
        registerReceiver(mReceiver, intentFilter);

    }

    private void unregisterReceiver() {
        // Clearing the field lets a later registerReceiver build a new receiver.
        unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static Application getApplication() {
        return mApplication;
    }

    private static boolean isOnlineVideoEnabled(){
        return SingletonManager.get(AppConfig.class).isOnlineEnabled();
    }


    private void clearHuoshanUserInfo(){
        // The database clear runs as an IO task, so the account-change callback returns without
        // waiting on disk.
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                new SmallVideoDbManager().clearUserInfo();
            }
        });

    }
    /**
     * Uses reflection to set AsyncTask's private sDefaultExecutor to THREAD_POOL_EXECUTOR, so a
     * plain AsyncTask.execute() runs tasks in parallel instead of one at a time.
     */
    private void modifyAsyncTaskExecutor() {
        Field field;
        try {
            field = Class.forName("android.os.AsyncTask").getDeclaredField("sDefaultExecutor");
            field.setAccessible(true);
            field.set(null, AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void registerLocalPushTimerReceiver(){
        LogUtils.i(TAG, "registerLocalPushTimerReceiver() called");
        IntentFilter intentFilter = new IntentFilter("com.pritenor.video.feature.localpush.notification.LocalPushTimerReceiver.LOCAL_PUSH_AWAKE");
        LocalPushTimerReceiver timerReceiver = new LocalPushTimerReceiver();
        // Registered with LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, intentFilter);
    }
}
