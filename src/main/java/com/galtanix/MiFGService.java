/*
 * Background service that, while a charger is plugged in and the charging cover feature is
 * enabled, fetches lock-screen wallpaper data after the screen turns off and then opens
 * ChargingActivity with it. Plug-in intents register a screen on/off receiver and pull-out intents
 * drop it, while a screen-off event intent schedules a fetch on a private worker thread. The
 * worker calls a content provider, keeps the returned list and saves the first key in preferences.
 * On success it posts to the main-thread handler, which launches the activity only if the charger
 * is still connected and the screen still off.
 */
package com.galtanix;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiFGService extends Service {
    private static final String TAG = "MiFGService";
    public static final String ACTION_CHARGER_PLUGIN = "video.mfashiongallery.emag.CHARGER_PLUGIN";
    public static final String ACTION_CHARGER_PULLOUT = "video.mfashiongallery.emag.CHARGER_PULLOUT";
    public static final String ACTION_EVENT_NOTIFY = "video.mfashiongallery.emag.EV_NOTIFY";

    public static final int ACT_EV_TYPE_SCREEN_OFF = 201;
    public static final int ACT_EV_TYPE_SCREEN_ON = 202;
    public static final String EV_TYPE_KEY = "ev_type";

    public static final String EXTRA_WALLPAPER_DATA = "WallpaperData";
    public static final String EXTRA_START_ACTIVITY_WHEN_LOCKED = "StartActivityWhenLocked";

    /**
     * Set in onCreate so get() can hand out the running instance; it stays null until the service
     * is created.
     */
    private static MiFGService mMySelf;
    private static final int MSG_ACTION_GET_PAPER_INFO = 401;
    private static final int MSG_ACTION_SHOW_CHARGING_COVER = 402;
    /**keyguard Manager*/
    private KeyguardManager mKeyGuardManager = null;
    /**
     * Retry budget for wallpaper fetches: each fetch spends one, success restores it to 3, and a
     * failed fetch schedules another only while it is above zero. From 3, failures leave 2, 1 and
     * then 0, so three attempts are made in a row and the third failure stops retrying. Later
     * fetches then get no retry until one succeeds.
     */
    private int mGetDataCount = 3;

    private ScreenOnOffReceiver mScrOnOffListener = null;
    private volatile boolean mChargingCoverShowing = false;
    private ContentResolver mContentResolver;

    /**Work Threading*/
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**Wallpaper Info*/
    private List<WallpaperInfo> mWallpaperInfoList = new ArrayList<>();
    /**
     * Bound to the main looper so the activity is launched on the main thread, while provider
     * calls stay on the worker thread.
     */
    private Handler mMainHandler = new ServiceHandler(Looper.getMainLooper());

    private static final long DELAY_TIME_TO_SHOW_CHARGING_COVER = 30 * 1000L;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMySelf = this;
        mWorkThread = new HandlerThread("work_thread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
    }

    public static MiFGService get() {
        return mMySelf;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is done.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        String action = intent.getAction();
        Log.d(TAG, "onStartCommand: action = " + action);

        if (ACTION_CHARGER_PLUGIN.equals(action)) {
            initScreenOnOffListener();
        } else if (ACTION_CHARGER_PULLOUT.equals(action)) {
            PowerInfoManager.getInstance().setChargerStatus(false);
            // The receiver is unregistered and nulled so that a later plug-in registers a fresh
            // one.
            if (mScrOnOffListener != null) {
                mScrOnOffListener.unregisterListener(getApplicationContext());
                mScrOnOffListener = null;
            }
        } else if (ACTION_EVENT_NOTIFY.equals(action)) {
            handleExternalEvent(intent);
        }
        return START_STICKY_COMPATIBILITY;
    }

    private void initScreenOnOffListener(){
        if(!FeatureConfigPolicy.isChargingCoverEnable()) {
            return;
        }

        // The null check keeps repeated plug-in intents from registering a second receiver.
        if (mScrOnOffListener == null) {
            mScrOnOffListener = new ScreenOnOffReceiver();
            mScrOnOffListener.registerListener(getApplicationContext());
        }
    }

    private void handleExternalEvent(Intent intent) {
        int eventType = intent.getIntExtra(EV_TYPE_KEY, -1);
        if (eventType == ACT_EV_TYPE_SCREEN_OFF) {
            onScreenOffEvent();
        }
    }

    public void onScreenOffEvent(){
        Log.d(TAG, "onScreenOffEvent: ");
        sendMsgShowChargingCover(3 * 1000L);
    }

    private void sendMsgShowChargingCover(long delay){
        if(FeatureConfigPolicy.isChargingCoverEnable()) {
            // Removing any pending fetch first means at most one is queued, so a new request
            // restarts the delay rather than adding a second fetch.
            if (mWorkHandler.hasMessages(MSG_ACTION_GET_PAPER_INFO)) {
                mWorkHandler.removeMessages(MSG_ACTION_GET_PAPER_INFO);
            }
            mWorkHandler.sendEmptyMessageDelayed(MSG_ACTION_GET_PAPER_INFO, delay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScrOnOffListener != null) {
            mScrOnOffListener.unregisterListener(getApplicationContext());
            mScrOnOffListener = null;
        }

        if (mWorkHandler != null) {
            // Drops queued fetches before the worker thread quits, and clears the main handler so
            // no cover is launched after the service is gone.
            mWorkHandler.removeCallbacksAndMessages(null);
        }

        if (mWorkThread != null) {
            mWorkThread.quit();
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }


    private boolean isInLockScreen() {
        return mKeyGuardManager.inKeyguardRestrictedInputMode();
    }

    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ACTION_GET_PAPER_INFO) {
                getWallpaperInfo();
            }
        }
    }

    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_ACTION_SHOW_CHARGING_COVER){
                showChargingCover();
            }
        }
    }

    private void showChargingCover() {
        // State is checked again at launch time because the fetch finished asynchronously, and the
        // charger or screen may have changed in the meantime.
        if (PowerInfoManager.getInstance().isChargerConnected() && !PowerInfoManager.getInstance().isScreenOn()) {
            Intent intent = new Intent();
            intent.setClass(FrameworkApplication.getAppContext(), ChargingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_START_ACTIVITY_WHEN_LOCKED, true);
            // The whole cached list goes to the activity as a JSON string.
            intent.putExtra(EXTRA_WALLPAPER_DATA, new Gson().toJson(mWallpaperInfoList));
            FrameworkApplication.getAppContext().startActivity(intent);
            setChargingCoverShowing(true);
        }
    }

    private void setChargingCoverShowing(boolean enable) {
        mChargingCoverShowing = enable;
    }

    /**
     * 历史图片key缓存
     * @param key 图片key
     */
    private void saveToPreference(String key){
        SharedPreferences preferences = getSharedPreferences("paperkey", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("key",key);
        edit.apply();
    }

    /**
     * 获取历史缓存图片key
     * @return 历史缓存图片key
     */
    private String getPreference(){
        SharedPreferences preferences = getSharedPreferences("paperkey",MODE_PRIVATE);
        return preferences.getString("key","");
    }

    private void getWallpaperInfo() {
        mGetDataCount--;
        mContentResolver = getContentResolver();
        Log.d(TAG, "getWallpaperInfo: ");
        try {
            WallpaperInfo wallpaperInfo = new WallpaperInfo();
            // With no cached list, the request carries a wallpaper built from the last key saved
            // in preferences with blank other fields; otherwise the first cached entry is sent as
            // the current wallpaper.
            if (mWallpaperInfoList == null || mWallpaperInfoList.isEmpty()) {
                wallpaperInfo.key = getPreference();
                wallpaperInfo.title = "";
                wallpaperInfo.wallpaperUri = "";
                wallpaperInfo.like = false;
                wallpaperInfo.authority = "";
                wallpaperInfo.supportLike = true;
                wallpaperInfo.cp = "";
                wallpaperInfo.content = "";
            }else {
                wallpaperInfo = mWallpaperInfoList.get(0);
            }
            LocalRequestModel.RequestInfo requestInfo = new LocalRequestModel.RequestInfo();
            requestInfo.currentWallpaperInfo = wallpaperInfo;
            requestInfo.mode = 1;
            requestInfo.needLast = true;
            List<WallpaperInfo> result = getPaperData(requestInfo);
            if (result != null && !result.isEmpty()){
                Log.e(TAG, "get data succesful");
                recordLockProviderAccessCalculateEvent(true);
                mWallpaperInfoList = result;
                mGetDataCount = 3;
                // Saving the first key lets a later fetch with an empty cache, such as after the
                // service is recreated, still send the latest key.
                saveToPreference(mWallpaperInfoList.get(0).key);
                mMainHandler.sendEmptyMessage(MSG_ACTION_SHOW_CHARGING_COVER);
            } else if ((result == null || result.isEmpty()) && mGetDataCount > 0) {
                Log.e(TAG, "get data failed");
                recordLockProviderAccessCalculateEvent(false);
                sendMsgShowChargingCover(DELAY_TIME_TO_SHOW_CHARGING_COVER);
            } else {
                Log.d(TAG, "getWallpaperInfo: else ");
            }
        } catch (Exception e) {
            // Any exception, including one from a null provider result, is only printed: no retry
            // is scheduled and the spent count is not restored.
            e.printStackTrace();
        }
    }

    private List<WallpaperInfo> getPaperData(LocalRequestModel.RequestInfo requestInfo) {
        Gson gson = GlobalGson.get();
        Bundle bundle = new Bundle();
        bundle.putString("request_json", gson.toJson(requestInfo));
        LocalRequestModel.ResultInfo resultInfo = null;
        Uri uri = Uri.parse("content://" + MiFGEnvironment.CONTENT_AUTHORITY);
        // Sends the request as JSON under "request_json" through the provider's call method and
        // reads "result_json" back; a null bundle throws here, and the caller's catch absorbs it.
        Bundle result = mContentResolver.call(uri, "getNextLockWallpaperUri", null, bundle);
        String json = result.getString("result_json");
        resultInfo = gson.fromJson(json, LocalRequestModel.ResultInfo.class);
        List<WallpaperInfo> paperInfos = null;
        if (resultInfo != null) {
            paperInfos = resultInfo.wallpaperInfos;
        }
        return paperInfos;
    }

    /**
     * Reports each provider access outcome, with the system version string, as an analytics event.
     */
    private static void recordLockProviderAccessCalculateEvent(Boolean isSuccessful) {
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("access_provider_success", String.valueOf(isSuccessful));
        datas.put("miui", MiuiUtils.getMIUIVersion());
        TrackerUtils.trackMiDev("chargerlock", "access_lock_provider", datas);
    }
}
