/*
 * Drives picture-in-picture for the player through static state: a weak reference to one activity
 * and one listener, plus one broadcast receiver on the application context. getParams builds three
 * window actions (previous, play or pause, next), each a PendingIntent broadcast to an action
 * named after the package and carrying an event key and a per-process token. The receiver checks
 * the action, the PIP state and the token, then forwards the event to the listener. remoteEnterPip
 * filters requests by preferences and settings, reports and records the entry context, and asks
 * the listener to enter PIP; bindEventListener must run first and destroy must run before a new
 * bind.
 */
package com.pritenor.videoplayer.ui.controller.pip;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * PIP模式通知响应控制
 */
public class PipController {
    public static final  int AD_DOWNLOAD_CONTEXT = 8;
    public static final  int AD_INTENT_CONTEXT = 7;
    public static final  int HOME_CONTEXT = 9;
    public static final  int DEFAULT_CONTEXT = 6;
    public static final  int TO_WEB_INTENT_CONTEXT = 10;
    private static final String TAG = "PipController";

    private static final int INVALID_EVENT_PIP = -1;
    private static final String PIP_EVENT_KEY = "pip_event_key";
    private static final String PIP_EVENT_TOKEN_KEY = "pip_event_token";
    /**
     * Generated once per class load; the receiver drops PIP button events whose token differs,
     * such as those built in an earlier run of the process.
     */
    private static final String sPipEventToken = UUID.randomUUID().toString();
    private static final int PAUSE_EVENT_PIP = 1;
    private static final int PLAY_EVENT_PIP = 2;
    private static final int NEXT_EVENT_PIP = 3;
    private static final int PREVIOUS_EVENT_PIP = 4;
    private static final int EXPAND_EVENT_PIP = 5;
    /**
     * Holds the context of the last accepted remoteEnterPip, read by isShowInfoDialog; -1 means
     * none, and updatePipDisplayState(false) resets it.
     */
    private static int sRecordEnterPipContext = -1;

    /**
     * Computed when the class loads, so the application context must already be available by then.
     */
    private static final String PIP_CONTROLLER_RECEIVER = FrameworkApplication.getAppContext().getPackageName() +".pip_controller_receiver";

    private static WeakReference<PipEventListener> sPipEventListenerWr;
    private static PipEventReceiver sPipEventReceiver;
    private static WeakReference<Activity> sActivityWr;
    private static String enterType;

    private PipController() {

    }

    public static void bindEventListener(@NonNull Activity activity, PipEventListener listener) {
        // Binds only when nothing is bound; a second call before destroy is ignored and the first
        // activity and listener remain in use.
        if (sPipEventReceiver == null && sPipEventListenerWr == null) {
            LogUtils.d(TAG, "init: bindEventListener");
            sPipEventListenerWr = new WeakReference<PipEventListener>(listener);
            sActivityWr = new WeakReference<Activity>(activity);
            sPipEventReceiver = new PipEventReceiver();
            IntentFilter intentFilter = new IntentFilter(PIP_CONTROLLER_RECEIVER);
            FrameworkApplication.getAppContext().registerReceiver(sPipEventReceiver, intentFilter);
        }

    }

    /**
     * Unregisters the receiver and clears both weak references, which lets a later
     * bindEventListener register again. Calling it twice is harmless because every field is
     * null-checked.
     */
    public static void destroy() {
        LogUtils.d(TAG, "unRegister: ");
        if (sPipEventReceiver != null) {
            FrameworkApplication.getAppContext().unregisterReceiver(sPipEventReceiver);
            sPipEventReceiver = null;
        }
        if (sPipEventListenerWr != null) {
            sPipEventListenerWr.clear();
            sPipEventListenerWr = null;
        }
        if (sActivityWr != null) {
            sActivityWr.clear();
            sActivityWr = null;
        }
    }

    public static void enterPip(@NonNull Activity activity, boolean isPlaying, boolean hasNext, boolean hasPrevious, boolean canPlay) {
        if (activity == null || !SDKUtils.equalAPI_26_OREO()) {
            return;
        }
        LogUtils.d(TAG, "enterPip: " + isPlaying);
        // Skipped when the device lacks PIP support or the activity is already in PIP; failures
        // from the system call are logged rather than thrown.
        if (AppUtils.isSupportPipMode(activity) && !activity.isInPictureInPictureMode()) {
            try {
                PictureInPictureParams params = getParams(isPlaying, hasNext, hasPrevious, canPlay);
                activity.enterPictureInPictureMode(params);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "enterPip error: " + e.getMessage());
            }
        }
    }

    /**
     * Runs from the receiver on EXPAND_EVENT_PIP. It gets the activity manager service by
     * reflection, finds the stack holding this activity's task and asks that stack to resize with
     * null bounds. Any reflection failure is caught and logged, leaving the window as it is.
     */
    private static void expandPip() {
        if (sActivityWr == null
                || sActivityWr.get() == null)
            return;

        ActivityManager am = (ActivityManager)sActivityWr.get().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            //use reflection to call
            Method amngrMethod = ActivityManager.class.getMethod("getService");
            boolean accessible = amngrMethod.isAccessible();
            amngrMethod.setAccessible(true);
            Object iam = amngrMethod.invoke(am);
            // Restores the accessibility flag found before the call, for both reflected methods.
            amngrMethod.setAccessible(accessible);

            int stackId = getStackId(iam);

            //call fullscreen resize
            Class<?> amClass = iam.getClass();

            amngrMethod = amClass.getMethod("resizeStack", int.class, Rect.class, boolean.class, boolean.class, boolean.class, int.class);
            accessible = amngrMethod.isAccessible();
            amngrMethod.setAccessible(true);
            amngrMethod.invoke(iam, stackId, null, true, true, true, 400);
            amngrMethod.setAccessible(accessible);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "expandPip failure: " + e.getMessage());
        }
    }

    /**
     * Lists all stack infos and returns the stackId of the first stack whose first task id equals
     * this activity's task id; for example task 57 matches a stack whose taskIds start with 57. It
     * falls back to 4 when the activity is gone, iam is null, no stack matches, or reflection
     * throws.
     */
    private static int getStackId(Object iam) {
        if (sActivityWr == null
                || sActivityWr.get() == null
                || iam == null)
            return 4;

        int taskId = sActivityWr.get().getTaskId();
        try {
            Method getAllStackInfosMethod = iam.getClass().getDeclaredMethod("getAllStackInfos");
            getAllStackInfosMethod.setAccessible(true);//ignore private or access control！！！

            List<Object> stackInfos = (List<Object>)getAllStackInfosMethod.invoke(iam);
            int[] taskIds;
            for (Object info : stackInfos) {
                Field declaredField = info.getClass().getDeclaredField("taskIds");
                taskIds = (int[])declaredField.get(info);
                if (taskIds != null && taskIds.length > 0) {
                    if (taskIds[0] == taskId) {
                        declaredField = info.getClass().getDeclaredField("stackId");
                        return (int)declaredField.get(info);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "failure to getStackId: " + e.getMessage());
            e.printStackTrace();
        }
        return 4;
    }

    public static void updateView(@NonNull Activity activity, boolean isPlaying, boolean hasNext, boolean hasPrevious, boolean canPlay) {
        if (activity == null || !SDKUtils.equalAPI_26_OREO()) {
            return;
        }
        LogUtils.d(TAG, "updateView: " + isPlaying);
        // Only replaces the actions of a window already in PIP, so icons and events follow the new
        // play state; outside PIP nothing happens.
        if (AppUtils.isSupportPipMode(activity) && activity.isInPictureInPictureMode()) {
            try {
                PictureInPictureParams params = getParams(isPlaying, hasNext, hasPrevious, canPlay);
                activity.setPictureInPictureParams(params);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "updateView error: " + e.getMessage());
            }
        }
    }

    /**
     * Forwards to the listener only while it is still reachable through the weak reference.
     */
    public static void pipPlayStateChange(boolean isPlaying) {
        LogUtils.d(TAG, "pipPlayStateChange : " + isPlaying);
        if (sPipEventListenerWr != null && sPipEventListenerWr.get() != null) {
            sPipEventListenerWr.get().playStateChange(isPlaying);
        }
    }

    /**
     * Contexts 7, 8, 9 and 10 require the auto-open preference, and each also needs its own
     * setting, which defaults to true when unset. DEFAULT_CONTEXT and any other value pass every
     * check. For example context 8 with auto-open on but support_ad_download_pip false returns
     * before reporting or recording anything.
     */
    public static void remoteEnterPip(int context) {
        if ((context == AD_INTENT_CONTEXT
                || context == AD_DOWNLOAD_CONTEXT
                || context == HOME_CONTEXT
                || context == TO_WEB_INTENT_CONTEXT)
                    && (!FrameworkPreference.getInstance().getAutoOpenPipPlay())) {
            return;
        }
        if (context == AD_DOWNLOAD_CONTEXT
                    && !VideoDataORM.getSettingBooleanValue(FrameworkApplication.getAppContext(),
                    "support_ad_download_pip", true)) {
            return;
        }
        if (context == AD_INTENT_CONTEXT
                && !VideoDataORM.getSettingBooleanValue(FrameworkApplication.getAppContext(),
                "support_ad_intent_pip", true)) {
            return;
        }
        if (context == HOME_CONTEXT
                && !VideoDataORM.getSettingBooleanValue(FrameworkApplication.getAppContext(),
                "support_home_pip", true)) {
            return;
        }
        if (context == TO_WEB_INTENT_CONTEXT
                && !VideoDataORM.getSettingBooleanValue(FrameworkApplication.getAppContext(),
                "support_web_intent_pip", true)) {
            return;
        }
        reportEnterPip(context);
        LogUtils.d(TAG, "remoteEnterPip ");
        // Recorded before notifying the listener so isShowInfoDialog already sees the new context
        // when the listener reacts.
        sRecordEnterPipContext = context;
        if (sPipEventListenerWr != null && sPipEventListenerWr.get() != null) {
            sPipEventListenerWr.get().remoteEnterPip();
        }
    }

    /**
     * True only when the recorded context is one of the four external ones and the info dialog
     * preference is on; 6 and -1 always give false.
     */
    public static boolean isShowInfoDialog() {
        return (sRecordEnterPipContext == AD_DOWNLOAD_CONTEXT
                || sRecordEnterPipContext == AD_INTENT_CONTEXT
                || sRecordEnterPipContext == HOME_CONTEXT
                || sRecordEnterPipContext == TO_WEB_INTENT_CONTEXT)
                    && FrameworkPreference.getInstance().getShowPipInfoDialog();
    }

    /**
     * Only a hidden state clears the record; passing true leaves it unchanged.
     */
    public static void updatePipDisplayState(boolean isShow) {
        if (!isShow) {
            sRecordEnterPipContext = -1;
        }
    }

    public static boolean isInPipMode() {
        if (sActivityWr == null || sActivityWr.get() == null) {
            return false;
        }
        // isInPictureInPictureMode needs API 24, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return sActivityWr.get().isInPictureInPictureMode();
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static PictureInPictureParams getParams(boolean isPlaying, boolean hasNext, boolean hasPrevious, boolean canPlay) {
        // Actions are added in button order: previous, play or pause, next.
        final List<RemoteAction> actions = new ArrayList<RemoteAction>(5);
        final Context context = FrameworkApplication.getAppContext();

        Intent before = new Intent(PIP_CONTROLLER_RECEIVER);
        before.setPackage(context.getPackageName());
        before.putExtra(PIP_EVENT_TOKEN_KEY, sPipEventToken);
        // A disabled button still sends a broadcast, but with INVALID_EVENT_PIP, which matches no
        // branch in the receiver.
        before.putExtra(PIP_EVENT_KEY, hasPrevious ? PREVIOUS_EVENT_PIP : INVALID_EVENT_PIP);
        Icon beforeActionIcon = Icon.createWithResource(context, hasPrevious ? R.drawable.icon_pip_previous : R.drawable.icon_pip_previous_n);
        // Request codes 1, 2 and 3 keep the three PendingIntents distinct: they share one action
        // and differ only in extras, which PendingIntent matching ignores, so with one code
        // FLAG_UPDATE_CURRENT would merge them into the last one.
        PendingIntent beforePendingIntent = PendingIntent.getBroadcast(context, 1, before, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        actions.add(new RemoteAction(beforeActionIcon, "上一集", "上一集描述", beforePendingIntent));

        Intent intent = new Intent(PIP_CONTROLLER_RECEIVER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PIP_EVENT_TOKEN_KEY, sPipEventToken);
        // While playing the button sends pause and shows the pause icon; while paused it sends
        // play; when canPlay is false it sends nothing actionable and shows the dimmed pause icon.
        if (canPlay) {
            intent.putExtra(PIP_EVENT_KEY, isPlaying ? PAUSE_EVENT_PIP : PLAY_EVENT_PIP);
        } else {
            intent.putExtra(PIP_EVENT_KEY, INVALID_EVENT_PIP);
        }

        Icon icon = null;
        if (canPlay) {
            icon = Icon.createWithResource(context, isPlaying?R.drawable.icon_pip_pause:R.drawable.icon_pip_play);
        } else {
            icon = Icon.createWithResource(context, R.drawable.icon_pip_pause_alpha);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        actions.add(new RemoteAction(icon, "播放状态", "播放状态描述", pendingIntent));

        Intent next = new Intent(PIP_CONTROLLER_RECEIVER);
        next.setPackage(context.getPackageName());
        next.putExtra(PIP_EVENT_TOKEN_KEY, sPipEventToken);
        next.putExtra(PIP_EVENT_KEY, hasNext ? NEXT_EVENT_PIP : INVALID_EVENT_PIP);
        Icon nextActionIcon = Icon.createWithResource(context, hasNext ? R.drawable.icon_pip_next : R.drawable.icon_pip_next_n);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 3, next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        actions.add(new RemoteAction(nextActionIcon, "下一集", "下一集描述", nextPendingIntent));

        return new PictureInPictureParams.Builder().setActions(actions).build();
    }

    /**
     * Maps the context to a report type: 6 gives "1", 7 and 8 give "2", 10 gives "4", and 9 or any
     * other value gives "3". It also saves the type and the current play position for getEnterType
     * and getEnterPosition.
     */
    private static void reportEnterPip(int context) {
        String enterType;
        switch (context) {
            case DEFAULT_CONTEXT:
                enterType = "1";
                break;
            case AD_DOWNLOAD_CONTEXT:
            case AD_INTENT_CONTEXT:
                enterType = "2";
                break;
            case TO_WEB_INTENT_CONTEXT:
                enterType = "4";
                break;
            case HOME_CONTEXT:
            default:
                enterType = "3";
                break;
        }
        PipController.enterType = enterType;
        enterPosition = GlobalValueUtil.getStringValue("play_position");
        PlayReport.reportSmallWindowClick(PlayReport.getPlayId(),GlobalValueUtil.getStringValue("video_type")
                ,enterType, GlobalValueUtil.getStringValue("play_position"), 1);
    }

    public static String getEnterType() {
        return enterType;
    }

    public static String getEnterPosition() {
        return enterPosition;
    }

    private static String enterPosition;

    private static class PipEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "onReceive {");
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null && sPipEventListenerWr != null && sPipEventListenerWr.get() != null) {
                    String action = intent.getAction();
                    int key = bundle.getInt(PIP_EVENT_KEY);
                    LogUtils.d(TAG, "onReceive: " + key);
                    if (PIP_CONTROLLER_RECEIVER.equals(action)) {
                        if (key == AD_DOWNLOAD_CONTEXT
                                || key == AD_INTENT_CONTEXT
                                || key == TO_WEB_INTENT_CONTEXT) {
                            remoteEnterPip(key);
                            return;
                        }
                        if (!isInPipMode()) {
                            return;
                        }
                        if (!sPipEventToken.equals(bundle.getString(PIP_EVENT_TOKEN_KEY))) {
                            return;
                        }
                        if (key == PAUSE_EVENT_PIP) {
                            sPipEventListenerWr.get().pause();
                        } else if (key == PLAY_EVENT_PIP) {
                            sPipEventListenerWr.get().play();
                        } else if (key == NEXT_EVENT_PIP) {
                            sPipEventListenerWr.get().next();
                        } else if (key == PREVIOUS_EVENT_PIP) {
                            sPipEventListenerWr.get().previous();
                        } else if (key == EXPAND_EVENT_PIP) {
                            expandPip();
                        }
                    }
                }
            } catch (Exception e){
                LogUtils.e(TAG,"error is "+e.getMessage());
            }
            LogUtils.d(TAG, "onReceive }");
        }
    }

    /**
     * Receives button events and enter requests; it is held weakly, so the caller must keep its
     * own strong reference for as long as events are wanted.
     */
    public interface PipEventListener {

        void pause();

        void play();

        void next();

        void previous();

        void playStateChange(boolean isPlaying);

        void remoteEnterPip();
    }
}
