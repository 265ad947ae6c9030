/*
 * Decides whether to warn before playing over cellular data and remembers the user's choice. A
 * stored setting accepts cellular for every video, while recordUserAction keeps, in a static
 * field, the one BaseUri the user chose to play over cellular.
 */
package com.pritenor.videoplayer.common;

import android.content.Context;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.videoplayer.engine.model.BaseUri;

import java.util.HashMap;
import java.util.Map;

public class NoWifiAlertManager {

    private static final String TAG = NoWifiAlertManager.class.getName();

    /**
     * Compared by reference in userAcceptedMobile, so the acceptance holds only for this exact
     * object; a later acceptance replaces it.
     */
    private static BaseUri sVideosPlayByMobile = null;

    public static boolean isShowNoWifiAlertDialog(Context context) {
        boolean shouldShowNoWifiAlert = false;
        if (!AndroidUtils.isNetworkConncected(context)
                || AndroidUtils.isWifiConnected(context)
                || Settings.allowPlayByCellular(context)) {
            shouldShowNoWifiAlert = false;
        } else {
            // Passing a null BaseUri means only the stored play_by_cell_network setting can
            // suppress the warning here.
            if (!userAcceptedMobile(context, null)) {
                shouldShowNoWifiAlert = true;
            } else {
                shouldShowNoWifiAlert = false;
            }
        }
        return shouldShowNoWifiAlert;
    }

    public static void recordUserAction(boolean playByCellular, BaseUri baseUri) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            // If tracking throws, the catch below also skips storing the uri.
            data.put("use_cellular", playByCellular ? "yes" : "No");
            TrackerUtils.trackMiDev("user_like", "data_usage", data);
            if (playByCellular) {
                sVideosPlayByMobile = baseUri;
            }
        } catch (Exception e) {

        }
    }

    public static boolean userAcceptedMobile(Context context, BaseUri baseUri) {
        boolean acceptedByBtn = VideoDataORM.getSettingBooleanValue(context, "play_by_cell_network", false);
        boolean acceptedByContent = baseUri != null && sVideosPlayByMobile == baseUri;
        return acceptedByBtn || acceptedByContent;
    }
}
