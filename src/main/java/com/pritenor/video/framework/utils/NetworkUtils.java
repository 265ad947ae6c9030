/*
 * Classifies the active connection into one of a few type strings and keeps the result in one
 * static cache that most queries here read. checkNetworkState alone does the classifying, and
 * isNetworkConnected and isMobileNetworkConnected call it before reading; isWapNetwork,
 * getNetworkType, isWifiNetWorkConnected, getNetowrkLevel and getIpAddress read whatever the last
 * refresh or resetNetworkType left. checkConnected and isFreeNetworkConnected ask
 * ConnectivityManager directly and never touch the cache. getIntToIp and getIpToInt convert
 * between dotted text and an int that holds the first octet in its lowest byte, the layout
 * WifiInfo.getIpAddress returns.
 */
package com.pritenor.video.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pritenor.video.framework.log.LogUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络信息
 *
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * NULL is both the starting value and the class given to an available network that is neither
     * mobile nor Wi-Fi; UNKNOWN means no usable active network.
     */
    private static final String TYPE_NULL = "NULL";
    private static final String TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Matched case-insensitively against NetworkInfo.getTypeName only; it is never stored in the
     * cache, which holds WAP or NET for mobile networks instead.
     */
    private static final String TYPE_MOBILE = "MOBILE";
    /**
     * WAP and NET serve both as cache values and as substrings searched for in the upper-cased
     * APN, so an APN such as cmwap becomes CMWAP and matches WAP.
     */
    private static final String TYPE_MOBILE_WAP = "WAP"; // cmwap
    private static final String TYPE_MOBILE_NET = "NET"; // cmnet

    private static final String TYPE_WIFI = "WIFI";

    /**
     * Shared static cache that holds only the constants above, which is why the reference
     * comparison in getNetowrkLevel matches the same cases equals would.
     */
    private static String mNetworkType = TYPE_NULL;

    /**
     * 判断网络是否连接，检测APN类型和网络可用性
     */
    public static boolean isNetworkConnected(Context mContext) {
        checkNetworkState(mContext);
        // NULL counts as connected here, so an active network of any type other than mobile or
        // Wi-Fi gives true; with a null context the refresh is skipped and the previous cached
        // value decides.
        return !TYPE_UNKNOWN.equals(mNetworkType);
    }

    /**
     * 判断网络是否连接（移动网络），检测APN类型和网络可用性
     */
    public static boolean isMobileNetworkConnected(Context mContext) {
        checkNetworkState(mContext);
        // True only for the two mobile classes; Wi-Fi, NULL and UNKNOWN all give false.
        return TYPE_MOBILE_WAP.equals(mNetworkType) || TYPE_MOBILE_NET.equals(mNetworkType);
    }

    /**
     * 判断当前是否是WAP网络，根据checkNetworkState的结果。注意，只有调用过checkNetworkState后才能准确判断
     */
    public static boolean isWapNetwork() {
        return TYPE_MOBILE_WAP.equals(mNetworkType);
    }

    /**
     * 重置网络类型
     */
    public static void resetNetworkType() {
        mNetworkType = TYPE_NULL;
    }

    /**
     * 获取当前网络类型
     */
    public static String getNetworkType() {
        return mNetworkType;
    }

    /**
     * Refreshes the cache and mostly returns whether the class changed, returning false without
     * writing when Wi-Fi or NULL is seen again. No active network or an unavailable one writes
     * UNKNOWN and returns false, and a null context returns false with the cache untouched.
     */
    public static boolean checkNetworkState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            mNetworkType = TYPE_UNKNOWN;
            return false;
        }
        if (info.isAvailable()) {
            String strType = info.getTypeName();
            if (strType.equalsIgnoreCase(TYPE_MOBILE)) {
                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // With no mobile NetworkInfo or no extra info the result is NET and the method
                // returns true, even when NET was already cached.
                if (networkInfo == null || networkInfo.getExtraInfo() == null) {
                    // 当没有符合条件的APN信息时，也按照net类型考虑
                    mNetworkType = TYPE_MOBILE_NET;
                } else {
                    // Upper-casing makes the substring tests below case-insensitive.
                    String apn = networkInfo.getExtraInfo().toUpperCase();
                    // With a mobile class already cached, the APN is only tested for the other
                    // class: cached NET plus an APN containing WAP switches to WAP and returns
                    // true, while any other APN keeps NET and returns false; cached WAP mirrors
                    // this.
                    if (TYPE_MOBILE_NET.equals(mNetworkType)) {
                        if (apn.indexOf(TYPE_MOBILE_WAP) != -1) {
                            mNetworkType = TYPE_MOBILE_WAP;
                        } else {
                            return false;
                        }
                    } else if (TYPE_MOBILE_WAP.equals(mNetworkType)) {
                        if (apn.indexOf(TYPE_MOBILE_NET) != -1) {
                            mNetworkType = TYPE_MOBILE_NET;
                        } else {
                            return false;
                        }
                    } else {
                        // From any other cached state, NET is tested before WAP. An APN matching
                        // neither is treated as NET, the same as when no APN info is available.
                        if (apn.indexOf(TYPE_MOBILE_NET) != -1) {
                            mNetworkType = TYPE_MOBILE_NET;
                        } else if (apn.indexOf(TYPE_MOBILE_WAP) != -1) {
                            mNetworkType = TYPE_MOBILE_WAP;
                        } else {
                            mNetworkType = TYPE_MOBILE_NET;
                        }
                    }
                }
            } else if (info.getTypeName().equalsIgnoreCase(TYPE_WIFI)) {
                // A repeated Wi-Fi result returns false; any other previous class switches to WIFI
                // and returns true.
                if (TYPE_WIFI.equals(mNetworkType)) {
                    return false;
                } else {
                    mNetworkType = TYPE_WIFI;
                }
            } else {
                // Other active types set the cache to NULL, which counts as connected but not Wi-Fi.
                if (TYPE_NULL.equals(mNetworkType)) {
                    return false;
                }
                mNetworkType = TYPE_NULL;
            }
            return true;
        } else {
            // An active but unavailable network is treated the same as having none.
            mNetworkType = TYPE_UNKNOWN;
            return false;
        }
    }

    /**
     * 检测是否连网
     */
    public static boolean checkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 返回当前WiFi信号强度（RSSI），非WiFi网络时为0
     */
    public static int getNetowrkLevel(Context context) {
        int level = 0;
        WifiInfo wifiInfo = null;
        // Depends on the cached class, so a stale or never-refreshed cache yields 0 even while on
        // Wi-Fi; call checkNetworkState first for a current answer.
        if (TYPE_WIFI == mNetworkType) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                level = wifiInfo.getRssi();
            }
        }
        return level;
    }

    /**
     * 获取网络ip址
     *
     * @return ip 地址字符串
     */
    public static String getIpAddress(Context context) {
        String ip = "";
        // The Wi-Fi path takes the int from WifiInfo; every other cached class, including NULL
        // before any refresh, scans the network interfaces instead.
        if (TYPE_WIFI.equals(mNetworkType)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int reip = wifiInfo.getIpAddress();
            ip = getIntToIp(reip);
        } else {
            try {
                // Returns the first non-loopback IPv4 address in enumeration order, skipping IPv6;
                // if none qualifies or the scan throws SocketException the empty string is
                // returned.
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en
                             .hasMoreElements(); ) {
                    NetworkInterface ni = en.nextElement();
                    for (Enumeration<InetAddress> enIp = ni
                            .getInetAddresses(); enIp.hasMoreElements(); ) {
                        InetAddress inet = enIp.nextElement();

                        if (!inet.isLoopbackAddress()
                                && inet instanceof Inet4Address) {
                            return inet.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException e) {
                LogUtils.catchException(TAG, e);
            }
        }
        return ip;
    }

    /**
     * 转换ip int整数变为String
     */
    private static String getIntToIp(int reip) {
        return (reip & 0xFF) + "." + ((reip >> 8) & 0xFF) + "."
                + ((reip >> 16) & 0xFF) + "." + (reip >> 24 & 0xFF);
    }

    /**
     * 获取ip转换int
     *
     * @return int值
     */
    public static int getIpToInt(String ipStr) {
        // Fewer than three dots, extra dots, non-numeric parts or a null string throw inside the
        // try and leave the result at 0; octets above 255 are not range-checked and spill into the
        // next byte.
        int ip = 0;
        try {
            int[] ret = new int[4];
            int pos1 = ipStr.indexOf(".");
            int pos2 = ipStr.indexOf(".", pos1 + 1);
            int pos3 = ipStr.indexOf(".", pos2 + 1);
            ret[0] = Integer.parseInt(ipStr.substring(0, pos1));
            ret[1] = Integer.parseInt(ipStr.substring(pos1 + 1, pos2));
            ret[2] = Integer.parseInt(ipStr.substring(pos2 + 1, pos3));
            ret[3] = Integer.parseInt(ipStr.substring(pos3 + 1));
            ip = (ret[3] << 24) + (ret[2] << 16) + (ret[1] << 8) + ret[0];
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return ip;
    }

    /*
     * 获取当前连接的Wifi的名字
     *
     * @return wifi名字
     */
    public static String getConnectedWifiSSID(Context mContext) {
        WifiManager wifiManager =
                (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the live Wi-Fi connection and ignores the cache; mContext must not be null.
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Return whether a non-metered network is active and connected.
     *
     * @return {@code true} if the active network is not metered and is connected
     */
    @SuppressLint("NewApi")
    public static boolean isFreeNetworkConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A null manager or a metered active network returns false before connectivity is checked;
        // this reflects the system state at call time, not the cache.
        if (manager != null && !manager.isActiveNetworkMetered()) {
            final NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiNetWorkConnected() {
        // Reads only the cache, so the answer is as fresh as the last checkNetworkState call.
        LogUtils.closedFunctionLog(TAG, "isWifiNetWorkConnected : " + mNetworkType);
        return TYPE_WIFI.equals(mNetworkType);
    }
}
