/*
 * Classifies the device's active network and gates work on it. getNetworkType asks
 * ConnectivityManager for the active connection. It returns 0 when offline, -1 when the link is
 * unmetered, and otherwise the TelephonyManager radio type. getNetworkClass maps that code to
 * NetState, and every public network check reads through getNetState. checkNetworkState matches
 * the state against a bitmask of allowed network kinds via AdNetType. The class also reports a
 * non-loopback IPv4 address and the MCC/MNC prefix of the subscriber ID.
 */
package com.xiaomi.ad.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {

    /**
     * Timeouts are in milliseconds: 5 s to connect and 20 s to read.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;
    public static final int MAX_REDIRECT_COUNT = 5;

    /**
     * Pseudo type codes. -1 lies outside the non-negative TelephonyManager codes, while 0 equals
     * NETWORK_TYPE_UNKNOWN, so an unknown radio and being offline both end up as NetState.NONE.
     */
    public static final int NETWORK_STATE_NONE = 0;
    public static final int NETWORK_STATE_WIFI = -1;

    private static String TAG = "NetworkUtils";

    private NetworkUtils() {
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if none
     * is found or enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());

                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "Get local IP exception", e);
        }
        return null;
    }

    public static boolean isWifiAccessible(Context context) {
        final NetState netType = getNetState(context);
        return NetState.WIFI.equals(netType);
    }

    public static boolean is4GAccessible(Context context) {
        final NetState netType = getNetState(context);
        return NetState.MN4G.equals(netType);
    }

    public static boolean isNetAccessible(Context context) {
        final NetState netType = getNetState(context);
        return true;
    }

    /**
     * Offline returns false; a WIFI or cellular state returns the matching AdNetType check on the
     * netWorkConfig mask; any other state returns false.
     */
    public static boolean checkNetworkState(Context context, int netWorkConfig) {
        NetState state = getNetState(context);

        if (state == NetState.NONE) {
            return false;
        } else if (state == NetState.WIFI) {
            return AdNetType.isWifiAllowed(netWorkConfig);
        } else if (state == NetState.MN2G) {
            return AdNetType.is2GAllowed(netWorkConfig);
        } else if (state == NetState.MN3G) {
            return AdNetType.is3GAllowed(netWorkConfig);
        } else if (state == NetState.MN4G) {
            return AdNetType.is4GAllowed(netWorkConfig);
        } else {
            return false;
        }
    }

    /**
     * Returns the enum constant name, for example "WIFI" or "MN4G".
     */
    public static String getNetworkState(Context context) {
        return getNetState(context).name();
    }

    /**
     * Returns the first five characters of the subscriber ID, which begin with the mobile country
     * code and then the network code. It returns null without READ_PHONE_STATE, when the ID has
     * fewer than five characters, or on any exception.
     */
    public static String getMCCMNC(Context context) {
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Checked before reading the subscriber ID, because that call needs READ_PHONE_STATE.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            String subscriberId = telManager.getSubscriberId();
            if (!TextUtils.isEmpty(subscriberId) && (subscriberId.length() >= 5)) {
                return subscriberId.substring(0, 5);
            }
        } catch (Exception e) {
            MLog.e(TAG, "Get MCC/MNC exception", e);
        }
        return null;
    }

    public static NetState getNetState(Context context) {
        return getNetworkClass(getNetworkType(context));
    }

    /**
     * Returns NETWORK_STATE_NONE when there is no active connection or on error,
     * NETWORK_STATE_WIFI for any unmetered link, and otherwise the raw radio type.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                return NETWORK_STATE_NONE;
            }
            // WLAN & Share network are "NOT_METERED", while mno network is "METERED"
            if (!cm.isActiveNetworkMetered()) {
                return NETWORK_STATE_WIFI;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            // Any metered link is classified by the cellular radio type, so a metered Wi-Fi link
            // is reported by whatever radio type this returns.
            return tm.getNetworkType();
        } catch (Exception e) {
            MLog.e(TAG, "get net type exception", e);
        }
        return NETWORK_STATE_NONE;
    }

    /**
     * Maps a type code to NetState: -1 to WIFI, the 2G-era codes to MN2G, the 3G-era codes to MN3G
     * and LTE to MN4G.
     */
    private static NetState getNetworkClass(int networkType) {
        switch (networkType) {
            case NETWORK_STATE_WIFI: //WIFI
                return NetState.WIFI;
            case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                return NetState.MN2G;

            case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:  // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 200-400 kbps
                return NetState.MN3G;

            case TelephonyManager.NETWORK_TYPE_LTE: // ~ 100 Mbps
                return NetState.MN4G;

            // Unknown
            default:
                // Any code not listed, including 0, becomes NONE, so checkNetworkState rejects it.
                return NetState.NONE;
        }
    }
}
