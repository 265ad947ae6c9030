/*
 * Plays the video named by the launching intent inside a single VideoFragment. Online URIs may
 * first need the user to accept a network-usage dialog, and every path must pass a
 * runtime-permission check. checkAndHandleIntent runs on create and on each new intent and always
 * ends in grantPermission. grantPermission either calls handleIntent at once or requests
 * permissions; the permission callback and onActivityResult come back to the same step.
 * handleIntent rebuilds the play info, blocks banned local files and, in screensaver mode, binds a
 * resolved service and listens for a kill broadcast. The flags isScreenSaver and
 * mIsFromCameraAndLocked then drive window flags, key and touch handling and cleanup in onDestroy.
 */
package com.pritenor.videoplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.core.CoreOnlineFragmentActivity;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.common.ui.CtaPopupWindow;
import com.pritenor.video.common.ui.MiVAlertDialog;
import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.ui.controller.FullScreenVideoController;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineVideoPlayerActivity extends CoreOnlineFragmentActivity {

    private static final String TAG = OfflineVideoPlayerActivity.class.getSimpleName();
    /**
     * Message code that SysEventMonitor posts to mUIHandler when the screen turns off; the handler
     * turns it into videoFragment.onScreenOff().
     */
    public static final int EVENT_SCREEN_OFF = 10001;

    private Intent mIntent;
    private boolean mIsVerticalVideo;
    private HashMap<String, Object> mStatisticsMap = new HashMap<>();
    /**
     * Set in handleIntent from the KEY_SHOW_PLAYER_WHEN_LOCKED extra; while true, onResume adds
     * the lock-screen window flags and onPause clears them.
     */
    boolean mIsFromCameraAndLocked = false;

    private VideoFragment videoFragment;

    private SysEventMonitor mEventMonitor;
    /**
     * Boolean intent extra read by handleIntent and again, straight from the current intent, by
     * SysEventMonitor on screen off.
     */
    public static final String KEY_SHOW_PLAYER_WHEN_LOCKED = "StartActivityWhenLocked";

    public static final String INTENT_KEY_BOOLEAN_SCREENSAVER = "screensaver";
    public static final String ACTION_KILL = "screensaver-action-kill";
    /**
     * Set from the INTENT_KEY_BOOLEAN_SCREENSAVER extra in handleIntent. When true, any touch or
     * any non-volume key sends the user home, and onDestroy unregisters the kill receiver and
     * unbinds the service.
     */
    private boolean isScreenSaver = false;
    /**
     * Re-entrancy guard for dispatchTouchEvent: while one dispatch is running, a nested call
     * returns false at once.
     */
    private boolean isDispatthTouch = false;
    private View mContainerView;
    /**
     * Registered only in screensaver mode; finishes the activity when the ACTION_KILL broadcast
     * arrives.
     */
    private BroadcastReceiver mSuicideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_KILL)) {
                OfflineVideoPlayerActivity.this.finish();
            }
        };
    };
    /**
     * Both callbacks are empty; this object lets handleIntent bind to the screensaver service and
     * lets onDestroy unbind the same connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    //set the receive handler

    private Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only EVENT_SCREEN_OFF is consumed, and only while the fragment exists; every other
            // case returns false so the Handler's own handleMessage gets the message.
            switch (msg.what) {
                case EVENT_SCREEN_OFF:
                    if (videoFragment != null){
                        videoFragment.onScreenOff();
                        return true;
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Created in checkAndHandleIntent for non-online intents when CtaPopupWindow.checkCtaControl
     * allows it, shown by mCtaRunnable, and dropped in onDestroy.
     */
    private CtaPopupWindow mCtaPopupWindow;
    //  the Runnable show pw after Activity create
    Runnable mCtaRunnable = new Runnable() {
        @Override
        public void run() {
            // While the activity is paused, the runnable reschedules itself every 5000 ms, so the
            // popup appears only once the activity is in the foreground.
            if (isFinishing()) {
                return;
            }
            if (isPause()) {
                sendShowCtaPw(5000);
            } else {
                if (mCtaPopupWindow != null) {
                    // A visible full-screen controller is hidden first, and the popup is
                    // registered as the controller's show listener.
                    if (videoFragment != null && videoFragment.getFullScreenController() != null) {
                        if (videoFragment.getFullScreenController().isShowing()) {
                            videoFragment.getFullScreenController().hideController();
                        }
                        videoFragment.getFullScreenController().setOnShowListener(mCtaPopupWindow);
                    }
                    // The last showAtLocation argument is the navigation bar height when a
                    // navigation bar exists and 0 otherwise.
                    if (NavigationUtils.haveNavigation(OfflineVideoPlayerActivity.this)) {
                        mCtaPopupWindow.showAtLocation(mContainerView, Gravity.NO_GRAVITY, DeviceUtils.getInstance().getNavigationBarHeight());
                    } else {
                        mCtaPopupWindow.showAtLocation(mContainerView, Gravity.NO_GRAVITY, 0);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: " + this);
        setContentView(R.layout.vp_activity_video_player);
        SingletonManager.get(PlayerSettings.class).adjustNotch(this);
        mContainerView = findViewById(R.id.video_player_container);
        if (NavigationUtils.haveNavigation(this)) {
            MiuiUtils.setTranslucentStatus(this, true);
            MiuiUtils.setStatusBarDarkMode(this, true);
            NavigationUtils.hideNavigationBar(this);
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The fragment is added and executePendingTransactions runs before checkAndHandleIntent.
        // This attaches the fragment before handleIntent calls playByIntent on it in the same
        // pass.
        videoFragment = new VideoFragment();
        videoFragment.setLoadingType(0);
        getFragmentManager().beginTransaction()
                .add(R.id.video_player_container, videoFragment)
                .commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();

        checkAndHandleIntent();

        // Registers for ACTION_SCREEN_OFF here; onDestroy stops the monitor.
        mEventMonitor = new SysEventMonitor(this);
        mEventMonitor.start();
        Statistics.recordUiAccessCalculateEvent(this);

        // When the setting is on, a broadcast with show_whatsnew is sent 10000 ms later and any
        // exception is swallowed. onDestroy clears mUIHandler, so a destroy within those 10 s
        // cancels it.
        if (VideoDataORM.getSettingBooleanValue(this.getApplicationContext(), "enable_player_version_upgrade", false)) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent("com.pritenor.video_force_upgrade");
                        intent.putExtra("show_whatsnew", true);
                        OfflineVideoPlayerActivity.this.getApplicationContext().sendBroadcast(intent);
                    } catch (Exception exception) {
                    }
                }
            }, 10000);
        }
    }

    /**
     * For an online URI with the network alert setting on, grantPermission runs only from the
     * dialog's runnable; otherwise it runs at once. The CTA popup is scheduled only on the
     * non-online branch, and an existing popup is dismissed and reused, so each new intent
     * restarts its 5-second delay.
     */
    private void checkAndHandleIntent() {
        mIntent = getIntent();
        Uri uri = mIntent.getData();

        if (uri != null && AndroidUtils.isOnlineVideo(uri)) {
            if (!Settings.isAlertNetworkOn(this.getApplicationContext())) {
                grantPermission();
            } else {
                MiVAlertDialog.showNetUsageDlg(this, new Runnable() {
                    @Override
                    public void run() {
                        grantPermission();
                    }
                });
            }
        } else {
            //if not online, start handler intent immediately
            grantPermission();
            if (CtaPopupWindow.checkCtaControl(this.getApplicationContext())) {
                if (mCtaPopupWindow != null) {
                    mCtaPopupWindow.dismiss();
                } else {
                    mCtaPopupWindow = new CtaPopupWindow(this);
                }
                sendShowCtaPw(5000);
            }
        }
    }

    /**
     * Removing the pending runnable first keeps at most one show queued, so a second call resets
     * the timer. For example, calls at 0 s and 2 s with 5000 ms each show the popup at about 7 s.
     */
    private void sendShowCtaPw(long delay) {
        mUIHandler.removeCallbacks(mCtaRunnable);
        mUIHandler.postDelayed(mCtaRunnable, delay);
    }

    /**
     * With all permissions granted, it initialises the permission module and plays; a false return
     * from handleIntent finishes the activity. Otherwise it requests permissions with request code
     * 1, which onRequestPermissionsResult and onActivityResult both handle.
     */
    private void grantPermission() {
        if (PermissionUtils.isAllPermissionGrant(OfflineVideoPlayerActivity.this)) {
            FrameworkApplication.initPermissionModule();
            if (!handleIntent()) {
                finish();
            }
        } else {
            PermissionUtils.requestAllPermissions(OfflineVideoPlayerActivity.this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first runnable repeats grantPermission's granted branch. The second calls
        // grantPermission again, which re-checks and may request once more.
        PermissionUtils.onRequestPermissionsResult(this, new Runnable() {
            @Override
            public void run() {
                FrameworkApplication.initPermissionModule();
                if (!handleIntent()) {
                    finish();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                grantPermission();
            }
        }, requestCode, permissions, grantResults);
    }

    /**
     * Reads the cursor from its current position to the end and keeps every non-null converted
     * row. An exception stops the loop but keeps the rows already collected, and the cursor is
     * closed in every case. A null cursor gives an empty list.
     */
    private synchronized ArrayList<OnlineEpisode> getOnlineEpisodeList(Cursor cursor){
        ArrayList<OnlineEpisode> onlineEpisodes = new ArrayList<OnlineEpisode>();
        try {
            while (cursor.moveToNext()) {
                OnlineEpisode onlineEpisode = transformToOnlineEpisode(cursor);
                if (onlineEpisode != null) {
                    onlineEpisodes.add(onlineEpisode);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return onlineEpisodes;
    }

    /**
     * Maps one download row to an offline episode. The episode number comes from the JSON in
     * sub_value, and the poster column fills both the poster and the image URL. The plugin id
     * prefers vendor_name and falls back to cp when vendor_name is empty. The cps list always
     * holds exactly the one cp value.
     */
    public OnlineEpisode transformToOnlineEpisode(Cursor cursor) {
        OnlineEpisode episode = new OnlineEpisode();

        MediaData.Episode sEp = GlobalGson.get().fromJson(cursor.getString(cursor.getColumnIndex("sub_value")), MediaData.Episode.class);
        episode.setCi(sEp.episode);
        episode.setName(cursor.getString(cursor.getColumnIndex("sub_title")));
        episode.setId(cursor.getString(cursor.getColumnIndex("vid")));
        episode.setGroupMediaId(cursor.getString(cursor.getColumnIndex("eid")));

        episode.setOfflineFlag(true);
        episode.setDate(cursor.getString(cursor.getColumnIndex("date_time")));
        episode.setOfflineFileName(cursor.getString(cursor.getColumnIndex("local_path")));
        episode.setOfflineDownloadId(cursor.getString(cursor.getColumnIndex("vendor_download_id")));
        episode.setOfflineTaskVidJson(cursor.getString(cursor.getColumnIndex("download_url")));

        String category = cursor.getString(cursor.getColumnIndex("category"));
        // An empty category gives media style 0; any other category is mapped through
        // Player.mapVideoType.
        episode.setMediaStyle(TxtUtils.isEmpty(category) ? 0 : Player.mapVideoType(category));

        episode.setPosterImage(cursor.getString(cursor.getColumnIndex("poster")));
        episode.setImageUrl(cursor.getString(cursor.getColumnIndex("poster")));

        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("vendor_name")))) {
            episode.setPluginId(cursor.getString(cursor.getColumnIndex("cp")));
        } else {
            episode.setPluginId(cursor.getString(cursor.getColumnIndex("vendor_name")));
        }

        List<String> cpList = new ArrayList<String>();
        cpList.add(cursor.getString(cursor.getColumnIndex("cp")));
        episode.setCps(cpList);
        return episode;
    }


    /**
     * The body is empty, so any orientation request made through this activity has no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    /**
     * Only the value 1 marks the fragment as vertical; any other value leaves the fragment's
     * setting unchanged rather than setting it to false.
     */
    private void setForceFullScreen(int mVideoOrientation){
        // 1 marks a vertical video
        if(mVideoOrientation == 1){
            videoFragment.setIsVerticalVideo(true);
        }
    }

    /**
     * A false return makes the callers finish the activity. The parsed PlayInfo gets the shared
     * episode list from Player.getEpisodeList() and is written back as the play_info extra of the
     * same intent, and playByIntent receives that intent.
     */
    private boolean handleIntent() {
        mIntent = getIntent();
        Player.PlayInfo info = Player.PlayInfo.fromIntent(mIntent);
        if (null == info) {
            return false;
        }
        Player.PlayInfo.Online detail = (Player.PlayInfo.Online) info.mDetail;
        if (detail != null) {
            detail.mEps = Player.getEpisodeList();
        }
        info.mDetail = detail;
        mIntent.putExtra("play_info", info);

        setForceFullScreen(info.mVideoOrientation);

        if (info.isOnline()) {
            Log.i(TAG, "online video use saved cp config");
            videoFragment.playByIntent(mIntent);
        } else {
            Uri uri = mIntent.getData();
            Log.i(TAG, "local play, no cp info loaded, Url: " + uri);
            // A banned local file shows error dialog 401 and returns true, so the activity stays
            // open with the dialog and skips the screensaver and lock-screen setup.
            if (isBannedMedia(uri)) {
                OnErrorAlertDialog.build(this, null, 401).show();
                return true;
            }
            // Local playback also carries the calling package in the ref extra.
            mIntent.putExtra("ref", MiuiUtils.getCallingPackage(this));
            videoFragment.playByIntent(mIntent);
        }

        isScreenSaver = getIntent().getBooleanExtra(INTENT_KEY_BOOLEAN_SCREENSAVER, false);

        // Exactly one service must resolve for the screensaver action. Zero or several return
        // false, so the activity finishes even though playback has already started. Binding with
        // flags 0 does not create the service if it is not running.
        if (isScreenSaver) {
            PackageManager pm = this.getPackageManager();
            Intent intent = new Intent("com.miui.gallery.ACTION_SCREENSAVER");
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);

            if (resolveInfos == null || resolveInfos.size() != 1) {
                Log.e(TAG, "handleIntent: found screen_saver: " + (resolveInfos == null ? 0 : resolveInfos.size()));
                return false;
            }
            ResolveInfo resolveService = resolveInfos.get(0);
            String packageName = resolveService.serviceInfo.packageName;
            String className = resolveService.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(component);
            bindService(serviceIntent, mConnection, 0);

            IntentFilter intentFilter =new IntentFilter(ACTION_KILL);
            registerReceiver(mSuicideReceiver, intentFilter);
        }

        mIsFromCameraAndLocked = getIntent().getBooleanExtra(KEY_SHOW_PLAYER_WHEN_LOCKED, false);
        // Runs after playback has started and only on the successful paths.
        clearTopIfNeed();
        return true;
    }

    private boolean isBannedMedia(Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.toString().toLowerCase();
        if (!TextUtils.isEmpty(path) && path.startsWith("file:///")) {
            String bannedSuffixStr = null;
            String suffix = Player.Utils.getExtensionNameFromUrl(path);
            mStatisticsMap.clear();
            mStatisticsMap.put("media_type", suffix);
            TrackerUtils.trackMiDev("v2_local_play", "media_play", mStatisticsMap);
            bannedSuffixStr = VideoDataORM.getSettingStringValue(this, "banned_media", ".rmvb,.rm");
            if (TextUtils.isEmpty(bannedSuffixStr)) {
                return false;
            }

            String[] bannedSuffixArray = bannedSuffixStr.split(",");
            int length = bannedSuffixArray.length;
            for (int i = 0; i < length; i++) {
                String bannedSuffix = bannedSuffixArray[i];
                if (!TextUtils.isEmpty(bannedSuffix)) {
                    if (path.endsWith(bannedSuffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * getCallingPackage is non-null only when the activity was started for a result. When that
     * caller is another app, a finish broadcast limited to this package is sent.
     */
    private void clearTopIfNeed() {
        String callingPackage = getCallingPackage();
        if (!TextUtils.isEmpty(callingPackage) && !callingPackage.equals(this.getPackageName())) {
            Intent intent = new Intent("com.pritenor.video_finish_activity");
            intent.setPackage(this.getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * The parameter is inverted: true clears the lock-screen, full-screen and keep-on flags, and
     * false adds them. This is why onResume passes false and onPause passes true.
     */
    public void setWindowFlags(boolean isEnable) {
        if (isEnable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    @Override
    protected void initBase() {
    }

    @Override
    public void initFindViews() {

    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: "+intent);
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent() rather than the
        // parameter.
        setIntent(intent);
        checkAndHandleIntent();
        // Statistics are recorded as a resume immediately followed by a pause.
        UIStatistics.atActivtyResume(this, TAG);
        UIStatistics.atActivtyPause(this, TAG);
        Statistics.recordUiAccessCalculateEvent(this);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        UIStatistics.atActivtyResume(this, TAG);
        super.onResume();
        // The lock-screen flags are added again on every resume, so they hold only while the
        // activity is in the foreground.
        if (mIsFromCameraAndLocked || isScreenSaver) {
            setWindowFlags(false);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        UIStatistics.atActivtyPause(this, TAG);
        super.onPause();
        if (mIsFromCameraAndLocked || isScreenSaver) {
            setWindowFlags(true);
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: "+this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy Start");
        if(mEventMonitor != null) {
            mEventMonitor.stop();
        }
        // Clears the shared episode list that handleIntent attached to the play info.
        Player.setEpisodeList(null);

        // isScreenSaver can be true while the receiver was never registered and the service never
        // bound, when the service lookup in handleIntent failed, so both are wrapped in a catch.
        if (isScreenSaver) {
            try {
                unregisterReceiver(mSuicideReceiver);
            } catch (Exception exception) {
                Log.e(TAG, "fail to unregister receiver!");
            }
            try {
                unbindService(mConnection);
            } catch (Exception exception) {
                Log.e(TAG, "fail to unbind service!");
            }
        }
        Log.i(TAG, "Super onDestroy start");
        super.onDestroy();
        Log.i(TAG, "Super onDestroy end");
        // Removing everything cancels the pending CTA show, finishRunnable, the upgrade broadcast
        // and queued screen-off messages after destruction.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }

        // The error dialog is held in a static field, so it is dismissed and cleared here so it
        // does not outlive the activity.
        if (OnErrorAlertDialog.dialog != null) {
            if (OnErrorAlertDialog.dialog.isShowing()) {
                OnErrorAlertDialog.dialog.dismiss();
            }
            OnErrorAlertDialog.dialog = null;
        }
        mCtaPopupWindow = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // In screensaver mode, every key-down except volume up and volume down posts
        // finishRunnable and consumes the event. Removing the runnable first keeps repeated
        // presses from queuing more than one.
        if (isScreenSaver && event.getAction() == KeyEvent.ACTION_DOWN) {
            // don't exit when press VOLUME+ & VOLUME-
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                mUIHandler.removeCallbacks(finishRunnable);
                mUIHandler.post(finishRunnable);
                return true;
            }
        }

        // Otherwise key-downs go to the fragment first, and only unhandled keys reach the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (videoFragment.onKeyDown(event)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(isDispatthTouch) return false;
        isDispatthTouch = true;
        // In screensaver mode any touch posts finishRunnable and is consumed. The guard is reset
        // before returning so later touches are still handled.
        if(isScreenSaver) {
            mUIHandler.removeCallbacks(finishRunnable);
            mUIHandler.post(finishRunnable);
            isDispatthTouch = false;
            return true;
        }
        boolean rtn = super.dispatchTouchEvent(event);
        isDispatthTouch = false;
        return rtn ;
    }


    /**
     * Starts the home screen in a new task, then finishes this activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            OfflineVideoPlayerActivity.this.finish();
        }
    };

    /**
     * Holds the context weakly, so start and stop do nothing once that context has been collected.
     */
    private class SysEventMonitor extends BroadcastReceiver {
        private WeakReference<Context> mRef = null;

        public SysEventMonitor(Context context) {
            mRef = new WeakReference<Context>(context);
        }

        public void start() {
            if ((mRef != null) && (mRef.get() != null)) {
                IntentFilter screenOffFilter = new IntentFilter();
                screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
                mRef.get().registerReceiver(this, screenOffFilter);
            }
        }

        public void stop() {
            if ((mRef != null) && (mRef.get() != null)) {
                mRef.get().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "onReceive(): " + intent.getAction());

            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Removing any queued screen-off message before sending keeps at most one pending.
                // When the current intent asked to show over the lock screen and this is not
                // screensaver mode, the show-when-locked flag is also cleared.
                mUIHandler.removeMessages(EVENT_SCREEN_OFF);
                mUIHandler.sendEmptyMessage(EVENT_SCREEN_OFF);
                if (getIntent().getBooleanExtra(KEY_SHOW_PLAYER_WHEN_LOCKED, false)) {
                    if (!isScreenSaver) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dark status bar mode is turned off in full screen and on otherwise. The CTA popup is
        // told whether the new orientation is landscape.
        if(AppUtils.isFullScreen(null,newConfig)){
            MiuiUtils.setStatusBarDarkMode(this,false);
        }else{
            MiuiUtils.setStatusBarDarkMode(this, true);
        }
        if (this.mCtaPopupWindow != null) {
            mCtaPopupWindow.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        if(videoFragment != null){
            // A full-screen controller is hidden if showing, and its popup window is always
            // hidden.
            if(videoFragment.getMediaController() instanceof FullScreenVideoController) {
                if(((FullScreenVideoController)videoFragment.getMediaController()).isShowing()){
                    videoFragment.hideController();
                }
                ((FullScreenVideoController) videoFragment.getMediaController()).hidePopupWindow();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code grantPermission uses, so returning from that request re-runs
        // the permission check.
        if (requestCode == 1) {
            grantPermission();
        }
    }

    /**
     * Returns the fixed alias offline_play; getPageName returns null.
     */
    @Override
    public String getAlias() {
        return "offline_play";
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onUIRefresh(String s, int i, Object o) {

    }

    @Override
    public void runAction(String s, int i, Object o) {

    }

}
