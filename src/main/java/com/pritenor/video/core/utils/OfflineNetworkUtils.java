/*
 * Classifies the current connection and decides whether offline work may use the network. Metered
 * networks are checked against the offline settings and the shared mobile data counters. Unmetered
 * networks only need an active, connected network.
 */
package com.pritenor.video.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.framework.utils.NetworkUtils;

public class OfflineNetworkUtils extends NetworkUtils{
    /**
     * Remaining mobile data allowance, shared across threads; a positive value lets a confirmed
     * mobile connection count as available.
     */
    public static volatile long currentMobileDataLimitBytes = 0;
    public static volatile long usedMobileDataBytes = 0;
    public enum NetworkStatus{
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_NO
    }
    public static NetworkStatus getNetworkStatus(Context context){
        NetworkStatus status = NetworkStatus.NETWORK_NO;
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
        if(isNetworkConnected){
            boolean isMobileNetWorkConnected = NetworkUtils.isMobileNetworkConnected(context);
            // Any connected network that is not mobile is reported as NETWORK_WIFI.
            status = isMobileNetWorkConnected? NetworkStatus.NETWORK_MOBILE : NetworkStatus.NETWORK_WIFI;
        }
        return status;
    }

    @SuppressLint("NewApi")
    public static boolean isAvailableNetworkConnected(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean isDataSaverModeEnable = connectivity.isActiveNetworkMetered();
        // Metered path: Wi-Fi always counts as available and no network never does. Mobile counts
        // only after user confirmation, with either a limit setting of -1 or a positive remaining
        // allowance. Example: a confirmed mobile connection, a limit setting other than -1 and
        // currentMobileDataLimitBytes of 0 gives false.
        if (connectivity == null || isDataSaverModeEnable ) {
            NetworkStatus status = getNetworkStatus(context);
            if(NetworkStatus.NETWORK_NO == status){
                isAvailable = false;
            }else if(NetworkStatus.NETWORK_MOBILE == status && OfflineSettingManager.getInstance().getIsUserConfirm()){
                if(OfflineSettingManager.getInstance().getCurrentSettingLimit()==-1 || currentMobileDataLimitBytes > 0){
                    isAvailable = true;
                }
            }else if(NetworkStatus.NETWORK_WIFI == status){
                isAvailable = true;
            }
        } else {
            // Unmetered path: available whenever the active network reports connected.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
}
