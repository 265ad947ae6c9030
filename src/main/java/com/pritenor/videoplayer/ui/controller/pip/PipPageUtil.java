/*
 * Keeps static task ids for the PIP activity and for the last other activity, plus a flag set when
 * PIP is entered. restorePage moves one of those tasks to the front, but only after enteringPip,
 * when the chosen id is set and the activity is no longer in PIP; resetFlag returns all three to
 * their defaults.
 */
package com.pritenor.videoplayer.ui.controller.pip;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.pritenor.video.framework.log.LogUtils;

public class PipPageUtil {

    private static final String TAG = "PipPageUtil";
    private static final int DEFAULT_TASK_ID = -1;
    private static int pipActTaskId = DEFAULT_TASK_ID;
    private static int lastActTaskId = DEFAULT_TASK_ID;
    private static boolean enteredPip;

    private PipPageUtil() {
    }

    public static void recordActTaskId(int pipActTaskId) {
        PipPageUtil.pipActTaskId = pipActTaskId;
    }
    public static void enteringPip(){
        enteredPip = true;
    }
    public static void recordLastTaskId(int lastActTaskId) {
        PipPageUtil.lastActTaskId = lastActTaskId;
    }

    /**
     * isRestoreLastPage picks lastActTaskId, otherwise pipActTaskId; with the id at -1, the flag
     * unset or the window still in PIP, nothing is moved.
     */
    public static void restorePage(Context context, boolean isRestoreLastPage) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return;
        }

        LogUtils.d(TAG, "restorePage: " + enteredPip + "  " + PipController.isInPipMode() + "  " + lastActTaskId + "  " + pipActTaskId);

        if (isRestoreLastPage && lastActTaskId != DEFAULT_TASK_ID && enteredPip && !PipController.isInPipMode()) {
            am.moveTaskToFront(lastActTaskId, 0);
        } else if (!isRestoreLastPage && pipActTaskId != DEFAULT_TASK_ID && enteredPip && !PipController.isInPipMode()) {
            am.moveTaskToFront(pipActTaskId, 0);
        }
    }

    public static void resetFlag() {
        // The new Exception is passed only so the log includes the stack trace of the caller.
        Log.d(TAG, "resetFlag: ", new Exception());
        pipActTaskId = DEFAULT_TASK_ID;
        enteredPip = false;
        lastActTaskId = DEFAULT_TASK_ID;
    }
}
