/*
 * Shows an ad "dislike" feedback window for the given ad ID through the feedback library's
 * DislikeManagerV2, passing a fixed package name and a config key picked by the isOnline flag.
 */
package com.pritenor.video.framework.utils;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.feedback.DislikeManagerV2;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

public class xoutUtils {
    /**
     * True selects online_ConfigKey; false selects debugConfigkey in showDislikeWindow.
     */
    private static boolean isOnline = true;
    private static String packagename = "com.miui.systemAdSolution";
    private static String online_ConfigKey = "systemadsolution_commonadevents";
    private static String debugConfigkey = "systemadsolution_commonadeventsstaging";

    public static void showDislikeWindow(Context context, String adID, IAdFeedbackListener adFeedbackListener) {
        Log.d("", "showDislikeWindow: " + context.getApplicationContext().getPackageName());
        try {
            // The application context is used for the manager's instance, not the caller's
            // context.
            DislikeManagerV2.getInstance(context.getApplicationContext())
                    .showDislikeWindow(adFeedbackListener,
                            packagename,
                            isOnline ? online_ConfigKey : debugConfigkey,
                            adID);
        } catch (Exception e) {
            // Any exception from the call is only printed, so callers get no failure signal.
            e.printStackTrace();
        }
    }
}
