/*
 * Reads the device's IMEI values through reflection, trying several sources in turn and caching
 * the first value found. A static initializer looks up the reflective handles once and leaves any
 * that fail as null, so later calls check before use. getRawImei1 returns the cached value or runs
 * queryImeiList, which needs READ_PHONE_STATE. queryImeiList tries the TelephonyManagerEx list
 * first, then per-slot TelephonyManager calls chosen by API level. Each source keeps only values
 * passing isIMEIFormat, and the result is sorted, so the first value is the smallest string rather
 * than slot 0's.
 */
package com.pritenor.video.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pritenor.video.framework.log.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImeiAndMeidUtil {

    private static final String TAG = "ImeiAndMeidUtil";

    private static final String EMPTY_STRING = "";

    /**
     * Instance returned by TelephonyManagerEx.getDefault(), used as the receiver for sGetImeiList;
     * stays null when that class cannot be loaded.
     */
    private static Object sObjTelephonyManagerEx = null;

    /**
     * Handle to SystemProperties.get(String) used by getProp; if the lookup failed, every property
     * reads as null.
     */
    private static Method sGetProp = null;

    private static Method sGetImeiList = null;

    private static Method sGetMeidList = null;

    /**
     * Handle to TelephonyManager.getImei(int), looked up only on API 21 and above;
     * getImeiListAboveLollipop returns null without it.
     */
    private static Method sGetImeiForSlot = null;

    /**
     * Cached first IMEI; once non-empty, getRawImei1 returns it without querying again.
     */
    private static String sImei1 = null;

    private static String sImei2 = null;

    private static String sImei1Md5 = null;

    private static String sImei2Md5 = null;

    private static String sMeid = null;

    private static String sMeidMd5 = null;

    private static final int IMEI_LENGTH = 15;

    private static final int MEID_LENGTH = 14;

    static {
        // Each lookup has its own try, so a missing class or method does not stop the later
        // lookups.
        try {
            final Class<?> clsSysProp = Class.forName("android.os.SystemProperties");
            sGetProp = clsSysProp.getMethod("get", String.class);
        } catch (Exception e) {
            sGetProp = null;
        }

        try {
            final Class<?> clsExImpl = Class.forName("miui.telephony.TelephonyManagerEx");
            // getDefault is static, so it is invoked with a null receiver.
            sObjTelephonyManagerEx = clsExImpl.getMethod("getDefault").invoke(null);
            sGetImeiList = clsExImpl.getMethod("getImeiList");
            sGetMeidList = clsExImpl.getMethod("getMeidList");
        } catch (Exception e) {
            // pass
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sGetImeiForSlot = Class.forName("android.telephony.TelephonyManager").getMethod("getImei", int.class);
            }
        } catch (Exception e) {
            // pass
        }
    }

    // 获取sImei1，调用读取imei列表方法
    public static String getRawImei1(Context context) {
        // An empty cache, null or "", triggers a fresh query on every call, so a device with no
        // readable IMEI is queried each time.
        if (!TextUtils.isEmpty(sImei1)) {
            return sImei1;
        }

        queryImeiList(context);

        if (!TextUtils.isEmpty(sImei1)) {
            return sImei1;
        }

        // Returns the empty string rather than null when permission is missing or no source gave a
        // valid IMEI.
        return EMPTY_STRING;
    }

    @SuppressLint("MissingPermission")
    private static List<String> queryImeiList(Context context) {
        List<String> imeiList = null;

        // Without READ_PHONE_STATE no source is tried and imeiList stays null, leaving the cached
        // fields unchanged.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            imeiList = getImeiListFromMiui();
            // The fallback runs only when the TelephonyManagerEx path gives nothing, and its
            // result is used even when empty.
            if (imeiList == null || imeiList.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                    imeiList = getImeiListAboveLollipop(context);
                } else {
                    imeiList = getImeiListBelowLollipop(context);
                }
            }
        }

        if (imeiList != null && !imeiList.isEmpty()) {
            // Sorting is lexicographic and in place, so for ["867...", "861..."] sImei1 becomes
            // "861..."; the source's slot order is lost.
            Collections.sort(imeiList);
            sImei1 = imeiList.get(0);
            // sImei2 is set only when at least two values were found; otherwise it keeps its
            // earlier value.
            if (imeiList.size() >= 2) {
                sImei2 = imeiList.get(1);
            }
        }

        return imeiList;
    }

    // 通过MIUI的TelephonyManagerEx读取imei列表
    private static List<String> getImeiListFromMiui() {
        // The list source is skipped on devices matched by isSupportCDMAForKK, leaving the
        // per-slot paths to answer.
        if (sGetImeiList == null || isSupportCDMAForKK()) {
            return null;
        }

        List<String> imeiList = null;

        try {
            imeiList = (List<String>) sGetImeiList.invoke(sObjTelephonyManagerEx);
            // The list is accepted only if every entry is valid; one bad entry, such as a null,
            // rejects the whole list instead of being filtered out.
            if (imeiList != null && imeiList.size() > 0 && !hasInvalidIMEI(imeiList)) {
                return imeiList;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getImeiListFromMiui failed ex: " + e.getMessage());
        }

        return null;
    }

    // 通过TelephonyManager.getImei(slot)读取imei列表
    private static List<String> getImeiListAboveLollipop(Context context) {
        if (sGetImeiForSlot == null) {
            return null;
        }

        try {
            List<String> imeiList = new ArrayList<String>();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Slot 0 is always read; slot 1 is read only when isMultiSim reports a dual-SIM setup.
            final String imei1 = (String) sGetImeiForSlot.invoke(tm, 0);
            if (isIMEIFormat(imei1)) {
                imeiList.add(imei1);
            }

            if (isMultiSim()) {
                final String imei2 = (String) sGetImeiForSlot.invoke(tm, 1);
                if (isIMEIFormat(imei2)) {
                    imeiList.add(imei2);
                }
            }

            // Can be empty when neither slot passes isIMEIFormat; any reflection failure returns
            // null instead.
            return imeiList;
        } catch (Exception e) {
            LogUtils.d(TAG, "getImeiListAboveLollipop failed ex: " + e.getMessage());
        }

        return null;
    }

    // 通过TelephonyManager.getDefault读取imei列表
    @SuppressLint("MissingPermission")
    private static List<String> getImeiListBelowLollipop(Context context) {
        try {
            List<String> imeiList = new ArrayList<String>();
            final String tmClassName = "android.telephony.TelephonyManager";
            Class<?> clazz = Class.forName(tmClassName);
            if (isMultiSim()) {
                // Calls the static TelephonyManager.getDefault(int) overload by reflection, one
                // instance per slot.
                final TelephonyManager tm1 =
                        (TelephonyManager) clazz.getMethod("getDefault", int.class).invoke(null, new Object[] { 0 });
                String imei1 = tm1.getDeviceId();

                final TelephonyManager tm2 =
                        (TelephonyManager) clazz.getMethod("getDefault", int.class).invoke(null, new Object[] { 1 });
                String imei2 = tm2.getDeviceId();

                if (isIMEIFormat(imei1)) {
                    imeiList.add(imei1);
                }
                if (isIMEIFormat(imei2)) {
                    imeiList.add(imei2);
                }
            } else {
                final TelephonyManager tm = (TelephonyManager) clazz.getMethod("getDefault").invoke(null);
                String imei = tm.getDeviceId();
                if (isIMEIFormat(imei)) {
                    imeiList.add(imei);
                }
            }
            return imeiList;
        } catch (Exception e) {
            LogUtils.d(TAG, "getImeiListBelowLollipop failed ex: " + e.getMessage());
            return null;
        }
    }

    private static boolean isMultiSim() {
        // A system property value is checked first, then the fixed device-name lists.
        if ("dsds".equals(getProp("persist.radio.multisim.config"))) {
            return true;
        }

        // 已知的双卡设备
        final String deviceName = Build.DEVICE;
        if ("lcsh92_wet_jb9".equals(deviceName) || "lcsh92_wet_tdd".equals(deviceName)) {
            return true;
        }

        return "HM2013022".equals(deviceName) || "HM2013023".equals(deviceName) || "armani".equals(deviceName)
                || "HM2014011".equals(deviceName) || "HM2014012".equals(deviceName);
    }

    private static String getProp(String property) {
        try {
            if (sGetProp != null) {
                // String.valueOf turns a null result into the text "null", which matches none of
                // the values callers compare against.
                return String.valueOf(sGetProp.invoke(null, property));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getProp failed ex: " + e.getMessage());
        }
        return null;
    }

    private static boolean isSupportCDMAForKK() {
        // On API 21 and above this check never applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            // Lollipop not use
            return false;
        }

        final String deviceName = Build.DEVICE;
        final String cdmaMode = getProp("persist.radio.modem");

        // True for any listed device or model name, or when either modem property equals one of
        // the listed values.
        return "HM2014812".equals(deviceName) || "HM2014821".equals(deviceName)
                || ("gucci".equals(deviceName) && "ct".equals(getProp("persist.sys.modem")))
                || "CDMA".equals(cdmaMode) || "HM1AC".equals(cdmaMode) || "LTE-X5-ALL".equals(cdmaMode)
                || "LTE-CT".equals(cdmaMode) || "MI 3C".equals(Build.MODEL);
    }

    private static boolean hasInvalidIMEI(List<String> imeiList) {
        for (String imei : imeiList) {
            if (!isIMEIFormat(imei)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIMEIFormat(String imei) {
        // Needs exactly 15 characters that are not all zeros, so null, any 14-character value and
        // "000000000000000" all fail.
        return imei != null && imei.length() == IMEI_LENGTH && !(imei.matches("^0*$"));
    }

    private static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        return (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED);
    }

}
