/*
 * Chooses which play-history data source to build: the online one when the network is connected
 * and the account is logged in, otherwise the offline one that works on the local database.
 */
package com.pritenor.video.feature.mine.history.data;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

public class HistoryPlayDataFactory {
    private static final String TAG = "HistoryPlayDataFactory";

    public static IHistoryPlayData createHistoryPlayData(Context context, IActivityListener listener, Intent bundle) {
        IHistoryPlayData historyPlayData;

        if (NetworkUtils.isNetworkConnected(context) && UserManager.getInstance().isLoginXiaomiAccount()) {
            LogUtils.i(TAG, "create online historyPlayData");
            historyPlayData = new HistoryPlayOnlineData(context, listener, bundle);
        } else {
            // This log line records only the login state, not whether the network was up.
            LogUtils.i(TAG, "create local historyPlayData, user login status:" + UserManager.getInstance().isLoginXiaomiAccount());
            historyPlayData = new HistoryPlayOfflineData(context, listener, bundle);
        }

        return historyPlayData;
    }

    public static IHistoryPlayData getInstance() {
        // Builds a new object on each call, bound to the application context with no listener or
        // intent, so callers do not share one instance.
        return createHistoryPlayData(VApplication.getAppContext(), null, null);
    }
}
