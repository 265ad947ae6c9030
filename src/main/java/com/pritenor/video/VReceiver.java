package com.pritenor.video;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pritenor.video.core.CReceiver;
import com.pritenor.video.utils.DownloadUtils;
import com.pritenor.video.utils.NotificationForOfflineToOnlineUtils;

/**
 * Drops some broadcasts, lets the download and notification handlers act first, then passes the
 * rest to CReceiver.
 */
public class VReceiver extends CReceiver {

    public interface IOnReceiver {
        boolean onReceive(Context context, Intent intent, String action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Skip wifi state broadcasts without network info and the sticky replay on registration
            if (networkInfo == null || isInitialStickyBroadcast()) {
                return;
            }
        }

        // A true result ends handling here, so CReceiver never sees that broadcast.
        if (DownloadUtils.getInstance().onReceive(context, intent, action)
                || NotificationForOfflineToOnlineUtils.getInstance().onReceive(context, intent, action)) {
            return;
        }

        super.onReceive(context, intent);
    }

}
