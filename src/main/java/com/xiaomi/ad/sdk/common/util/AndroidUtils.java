/*
 * Static Android helpers for an ad SDK: they query installed packages and APK files on disk, check
 * threads and processes, read device identifiers and metrics, and start activities through
 * intents. State is kept in volatile static fields: the IMEI and hashed MAC, the preferences
 * wrapper, screen sizes and bar heights. Identifiers are looked up in memory, then in the
 * preferences file, then from the system, and only non-empty results are written back to both.
 * Most methods catch exceptions and return a fallback (null, -1, false or "") instead of throwing.
 * There is no required call order, but the context passed to the first identifier lookup is the
 * one the shared preferences wrapper keeps.
 */
package com.xiaomi.ad.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.ad.sdk.common.device.MIUIDeviceAdapter;
import com.xiaomi.ad.sdk.common.io.IOUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * There may be some problems between different api versions
 * This class will access all the version compatible problems
 */
@SuppressWarnings("unused")
public final class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    /**
     * Returned by getVersionCode in place of a version code, so callers can tell a missing package
     * from a disabled one.
     */
    private static final int PACKAGE_NOT_INSTALL = -1;
    private static final int PACKAGE_DISABLE = -2;

    /**
     * In-memory IMEI cache; an empty or null value means not cached yet, so getIMEI looks again on
     * the next call.
     */
    private static volatile String sIMEI;
    /**
     * Holds the MD5 of the MAC address, never the raw address.
     */
    private static volatile String sHashedMAC;
    /**
     * Keys and file name under which getIMEI and getHashedMac persist their values between process
     * starts.
     */
    private static final String KEY_IMEI = "imei";
    private static final String KEY_WLAN_MAC = "wlan_mac";
    private static final String PREF_FILE = "_m_rec";
    /**
     * Created lazily by getSPWrapper; volatile is needed for its double-checked locking to publish
     * a fully built object.
     */
    private static volatile SharedPreferencesWrapper sSPWrapper;
    /**
     * API level compared in getMAC to choose how the MAC address is read.
     */
    private static final int ANDROID_M_6_0 = 23;
    private static final String UNKNOWN_STATE = "UNKNOWN";
    /**
     * Zero means not measured yet; once set, these values are reused for the life of the process.
     */
    private static volatile int sScreenHeight;
    private static volatile int sScreenWidth;
    private static volatile int sStatusBarHeight;
    private static volatile int sNavBarHeight;
    /**
     * Query parameter name tested by checkSkipAdWebViewUrl.
     */
    private static final String SKIP_AD_REMOTE_WEBVIEW = "__sarw__";

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private AndroidUtils() {

    }

    /**
     * A null context gives null; otherwise the application context is preferred, falling back to
     * the given context when it has none.
     */
    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }

        if (context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Any exception, including the one thrown for a package that is not installed, gives null, so
     * callers treat null as not installed; a null context also gives null because the call is
     * inside the try.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            // may be normal for the getPackageInfo method
        }
        return info;
    }

    /**
     * Uses the caller's own package; the context must be non-null, since getPackageName runs
     * outside any try.
     */
    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        return info != null ? info.versionName : null;
    }

    /**
     * Integer division truncates, so a 1023-byte file gives 0 and a 2047-byte file gives 1.
     */
    public static long calculateFileSizeInK(File file) {
        if (file == null) {
            return 0;
        }

        return file.length() / 1024;
    }

    /**
     * Despite the helper's name, the result is the free space on the data partition, not the size
     * of its contents.
     */
    public static long getPartitionRemainCapacitySizeInK() {
        return calculateDirectorySizeInK(Environment.getDataDirectory());
    }

    /**
     * Available blocks times block size, in KiB; for example 4096-byte blocks with 1000 available
     * give 4096000 / 1024 = 4000. The product is computed in long, so large partitions do not
     * overflow int.
     */
    private static long calculateDirectorySizeInK(File directory) {
        if (directory == null) {
            return 0;
        }

        StatFs stat = new StatFs(directory.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks / 1024;
    }

    /**
     * Looks up the caller's own package; the context must be non-null.
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * @return When get failed, return -1; if package is disable, return -2; else return package's
     * version code
     */
    public static int getVersionCode(Context context, String packageName) {
        // The null check comes first, because the enabled flag can only be read from a package
        // that was found.
        PackageInfo info = getPackageInfo(context, packageName, 0);
        if (info == null) {
            return PACKAGE_NOT_INSTALL;
        } else if (!info.applicationInfo.enabled) {
            return PACKAGE_DISABLE;
        } else {
            return info.versionCode;
        }
    }

    /**
     * @return one of the signatures that the author used to sign the APK, signatures may change
     * during the validity of the package.
     */
    public static Signature[] getSignature(Context context, String packageName) {
        // GET_SIGNATURES is needed, or the signatures field is not filled in; null is returned
        // when the package is missing.
        PackageInfo info = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        return info != null ? info.signatures : null;
    }

    /**
     * Parses an APK file on disk rather than an installed package; null input, a parse failure or
     * an exception all give null.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String apkFilePath, int flag) {
        if (context == null || apkFilePath == null) {
            return null;
        }

        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, flag);
        } catch (Exception e) {
            // may be normal
        }
        return packageInfo;
    }

    public static String getArchivePackageName(Context context, String apkFilePath) {
        PackageInfo packageInfo = getArchivePackageInfo(context, apkFilePath, 0);
        return packageInfo == null ? null : packageInfo.packageName;
    }

    public static String getArchiveVersionName(Context context, String apkFilePath) {
        PackageInfo packageInfo = getArchivePackageInfo(context, apkFilePath, 0);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public static int getArchiveVersionCode(Context context, String apkFilePath) {
        PackageInfo packageInfo = getArchivePackageInfo(context, apkFilePath, 0);
        // A failed parse gives -1, the same value as PACKAGE_NOT_INSTALL; there is no disabled
        // case because the archive is not installed.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    public static Signature[] getArchiveSignature(Context context, String apkFilePath) {
        PackageInfo packageInfo = getArchivePackageInfo(context, apkFilePath, PackageManager.GET_SIGNATURES);
        return packageInfo == null ? null : packageInfo.signatures;
    }

    /**
     * Only the first signature is converted to hex; null when the archive cannot be read or has no
     * signatures.
     */
    public static String getArchiveSignatureString(Context context, String apkFilePath) {
        Signature[] signatures = getArchiveSignature(context, apkFilePath);
        if (signatures != null && signatures.length > 0) {
            return IOUtils.byteArray2HexString(signatures[0].toByteArray());
        } else {
            return null;
        }
    }

    /**
     * Compares loopers; a worker thread without a looper has a null myLooper, so it passes this
     * check.
     */
    public static void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * A thread without a looper also fails this check and throws.
     */
    public static void assureOnMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Must run on main thread.");
        }
    }

    /**
     * Takes only the most recent task and returns true only when its top activity belongs to
     * packageName; a missing list, task or activity gives false.
     */
    @SuppressWarnings("deprecation")
    private static boolean judgeForegroundBelowLollipop(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTaskList =
                activityManager.getRunningTasks(1);
        return !(appTaskList == null || appTaskList.isEmpty()
                || appTaskList.get(0) == null
                || appTaskList.get(0).topActivity == null)
                && TextUtils.equals(appTaskList.get(0).topActivity.getPackageName(), packageName);
    }

    /**
     * Searching for the running processes to get the processes running with packageName.
     *
     * @param name could be the process name, or the package name, and the search order taking into
     *             account the process name first, if the process do not exist, then search for the
     *             package name
     * @return true - the package or process is running, false - not running
     */
    public static boolean isProcessRunning(Context context, String name) {
        // An empty name returns false without querying the activity manager.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager.getRunningAppProcesses();
        // A null process list ends the loop at once; each process is matched on its process name
        // first, then on every package in its package list, and either match returns true.
        for (int i = 0; processes != null && i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo proInfo = processes.get(i);
            if (name.equals(proInfo.processName)) {
                return true;
            }

            final String[] pkgs = proInfo.pkgList;
            for (int j = 0; pkgs != null && j < pkgs.length; j++) {
                if (name.equals(pkgs[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The package must both be found and carry application info to count as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        return packageInfo != null && packageInfo.applicationInfo != null;
    }

    /**
     * Checks the permission for the caller's own package through the package manager; an exception
     * is logged and treated as denied, and every call logs the outcome.
     */
    public static boolean grantedPermission(Context context, String permission) {
        boolean granted = false;
        try {
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        } catch (Exception e) {
            MLog.e(TAG, "Check permission exception", e);
        }
        MLog.i(TAG, String.format("Check permission %s %s %s", context.getPackageName(), permission, granted ? "granted" : "denied"));
        return granted;
    }

    /**
     * Scans the permissions an APK file requests for INSTALL_PACKAGES; an unreadable file gives a
     * null PackageInfo and so false. Exceptions from the package manager are not caught here.
     */
    public static boolean usedInstallPackagesPermission(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_PERMISSIONS);
        String[] requestPermissions = packageInfo != null ? packageInfo.requestedPermissions : null;
        if (requestPermissions != null) {
            for (String requestPermission : requestPermissions) {
                if (Manifest.permission.INSTALL_PACKAGES.equals(requestPermission)) {
                    return true;
                }
            }
        }
        MLog.d(TAG, "no INSTALL_PACKAGES permission!");
        return false;
    }

    /**
     * The default process is the one whose name equals the package name; any process running under
     * another name gives false, as does the empty name getProcessName returns on failure.
     */
    public static boolean isDefaultProcess(Context context) {
        String currentProcess = getProcessName(context);
        return TextUtils.equals(context.getPackageName(), currentProcess);
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Finds this process by pid among the running processes; returns "" when no entry matches or
     * on any exception, including a null process list, and logs the result each call.
     */
    public static String getProcessName(Context context) {
        int currentPID = android.os.Process.myPid();
        String currentProcessName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == currentPID) {
                    currentProcessName = processInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "get current process name exception ", e);
        }
        MLog.i(TAG, "current process name " + currentProcessName + ", pid=" + currentPID);

        return currentProcessName;
    }

    /**
     * True only when the FLAG_SYSTEM bit is set; null application info gives false.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * When the package is missing, getPackageInfo returns null and the NullPointerException is
     * caught, so the result is false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
            return isSystemApp(packageInfo.applicationInfo);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This method may cause OutOfMemoryError
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the intrinsic size, so a drawable without one reports -1 and createBitmap throws.
        // Opaque drawables get RGB_565 at 2 bytes per pixel, all others ARGB_8888 at 4 to keep
        // transparency.
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds extend 2 pixels past the bitmap on every side, so the drawable is drawn over
        // (width + 4) by (height + 4) and its outermost 2 pixels fall outside the canvas.
        drawable.setBounds(-2, -2, width + 2, height + 2);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Attaches a MIUI extra notification that makes the notification appear as if posted by
     * the given package.
     */
    public static void fakeNotificationTargetPackage(Notification notification, String targetPackage) {
        // Uses reflection: builds an android.app.MiuiNotification, sets its targetPkg and
        // customizedIcon fields, then stores it in the notification's extraNotification field.
        // Where the class or a field does not exist, the exception is logged; the notification is
        // only changed by the last set, so an earlier failure leaves it untouched.
        try {
            Class<?> miuiNotificationClazz = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClazz.newInstance();
            Field targetPkgField = miuiNotificationClazz.getDeclaredField("targetPkg");
            targetPkgField.setAccessible(true);
            targetPkgField.set(miuiNotification, targetPackage);
            Field customizedIconField = miuiNotificationClazz.getDeclaredField("customizedIcon");
            customizedIconField.setAccessible(true);
            customizedIconField.set(miuiNotification, true);
            Field extraNotificationField = notification.getClass().getField("extraNotification");
            extraNotificationField.setAccessible(true);
            extraNotificationField.set(notification, miuiNotification);
        } catch (Exception e) {
            MLog.e(TAG, "fakeNotificationTargetPackage exception", e);
        }
    }

    /**
     * NEW_TASK lets a non-activity context start the activity; an empty URL returns false without
     * starting anything, and a failure such as no matching activity is logged and returns false.
     */
    public static boolean openUrl(String url, Context context) {
        try {
            MLog.d(TAG, "open Url " + url);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            MLog.e(TAG, "openUrl exception", e);
        }
        return false;
    }

    /**
     * The launch intent is null for a package that is missing or has no launcher entry, giving
     * false.
     */
    public static boolean startAppWithPackageName(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            MLog.e(TAG, "startAppWithPackageName exception", e);
        }
        return false;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array; null is returned when the uid
     * has no packages or the lookup throws.
     */
    public static List<String> getCallerPackageNames(Context context, int uid) {
        try {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages != null) {
                return Arrays.asList(packages);
            }
        } catch (Exception e) {
            MLog.e(TAG, "getCallerPackageNames exception", e);
        }
        return null;
    }

    /**
     * Resolves the caller package of a uid; when the uid is shared by several packages, the
     * package list of the calling process (pid) is used to pick one.
     */
    public static String getCallerPackageName(Context context, int uid, int pid) {
        // A uid owned by one package returns it directly. A shared uid is resolved by the package
        // list of the process with the given pid: for example, uid packages [a, b] with that
        // process listing [b] return b. If the pid is not found, the first uid package is
        // returned.
        List<String> packageNames = getCallerPackageNames(context, uid);
        if (packageNames == null || packageNames.isEmpty()) {
            return null;
        }
        if (packageNames.size() == 1) {
            return packageNames.get(0);
        }

        String[] pkgList = null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    pkgList = processInfo.pkgList;
                    break;
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "get caller pkgList exception ", e);
        }
        if (pkgList != null) {
            for (String pkg : pkgList) {
                if (packageNames.contains(pkg)) {
                    return pkg;
                }
            }
        }
        return packageNames.get(0);
    }

    /**
     * Only a missing package is caught; other exceptions reach the caller.
     */
    public static Drawable getAppIconDrawable(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "getAppIconDrawable exception", e);
            return null;
        }
    }

    /**
     * Resolves the package's MAIN/LAUNCHER activities and returns the class name of the first;
     * null when there is none or on error.
     */
    public static String getLauncherActivity(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                return resolveInfos.get(0).activityInfo.name;
            }
        } catch (Exception e) {
            MLog.e(TAG, "getLauncherActivity exception", e);
        }
        return null;
    }

    public static String getApplicationName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence; a label that is not a String fails the
            // cast, which is caught and gives null.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            MLog.e(TAG, "getApplicationName exception", e);
            return null;
        }
    }

    /**
     * Reads device_provisioned from Settings.Global on API 17 and above and Settings.System below;
     * a missing value counts as 0, so false. An exception returns true, so a read failure is not
     * reported as unprovisioned.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isDeviceProvisioned(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            boolean provisioned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                provisioned = Settings.Global.getInt(resolver, "device_provisioned", 0) != 0;
            } else {
                provisioned = Settings.System.getInt(resolver, "device_provisioned", 0) != 0;
            }
            if (!provisioned) {
                MLog.w(TAG, "Provisioned: " + provisioned);
            }
            return provisioned;
        } catch (Exception e) {
            MLog.e(TAG, "isDeviceProvisioned exception", e);
            return true;
        }
    }

    /**
     * Get the IMEI, cached in memory and in preferences; returns null without the
     * READ_PHONE_STATE permission.
     */
    public static String getIMEI(Context context) {
        // Lookup order is memory, then preferences, then TelephonyManager. Without
        // READ_PHONE_STATE the method returns null and nothing is stored; only a non-empty device
        // id is saved to preferences.
        if (TextUtils.isEmpty(sIMEI)) {
            SharedPreferencesWrapper wrapper = getSPWrapper(context);
            sIMEI = wrapper.getString(KEY_IMEI, null);
            if (TextUtils.isEmpty(sIMEI)) {
                try {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    sIMEI = tm.getDeviceId();
                    if (!TextUtils.isEmpty(sIMEI)) {
                        wrapper.putString(KEY_IMEI, sIMEI);
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "Get android id exception", e);
                }
            }
        }
        return sIMEI;
    }

    /**
     * MD5 of the IMEI, or null when no IMEI is available.
     */
    public static String getHashedIMEI(Context context) {
        String imei = getIMEI(context);
        if (!TextUtils.isEmpty(imei)) {
            return HashUtils.getMd5(imei);
        }

        return null;
    }

    /**
     * Get the MD5 of the WiFi MAC address, cached in memory and in preferences.
     */
    public static String getHashedMac(Context context) {
        // Same lookup order as getIMEI, but it stores the hash rather than the MAC; an empty MAC
        // is not cached, so the lookup runs again on the next call. The value is logged on every
        // call.
        if (TextUtils.isEmpty(sHashedMAC)) {
            SharedPreferencesWrapper wrapper = getSPWrapper(context);
            sHashedMAC = wrapper.getString(KEY_WLAN_MAC, null);
            if (TextUtils.isEmpty(sHashedMAC)) {
                String sMac = getMAC(context);
                if (!TextUtils.isEmpty(sMac)) {
                    sHashedMAC = HashUtils.getMd5(sMac);
                    wrapper.putString(KEY_WLAN_MAC, sHashedMAC);
                }
            }
        }
        MLog.i(TAG, "hashedMac: " + sHashedMAC);
        return sHashedMAC;
    }

    /**
     * Below API 23 the address comes from the current Wi-Fi connection info; from 23 it is read
     * from the network interfaces. Any exception gives null.
     */
    private static String getMAC(Context context) {
        String macAddr = null;
        try {
            if (Build.VERSION.SDK_INT < ANDROID_M_6_0) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                macAddr = wifiInfo.getMacAddress();
            } else {
                macAddr = getMachineHardwareAddressAboveM();
            }
        } catch (Exception e) {
            MLog.e(TAG, "Get the mac exception", e);
        }
        return macAddr;
    }

    /**
     * Only the interface named wlan0 is used; interfaces with no hardware address are skipped, and
     * the first usable one ends the search.
     */
    private static String getMachineHardwareAddressAboveM() {
        String macAddr = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                if (iF == null) {
                    continue;
                }
                if (!TextUtils.equals("wlan0", iF.getName())) {
                    continue;
                }
                byte addr[] = iF.getHardwareAddress();
                if (addr == null || addr.length <= 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // With a Byte argument, %02X prints the unsigned value, so the byte 0xAB gives
                    // "AB" rather than a negative number.
                    buf.append(String.format("%02X:", b));
                }
                // Each byte adds "XX:", so the last colon is removed; for example the bytes 0x02
                // and 0x1A build "02:1A:", which becomes "02:1A".
                int separator = buf.length();
                if (separator > 0) {
                    buf.deleteCharAt(separator - 1);
                }
                macAddr = buf.toString();
                break;
            }
        } catch (Exception e) {
            MLog.e(TAG, "Get the mac address on android M failed.", e);
            return macAddr;
        }
        return macAddr;
    }

    /**
     * Double-checked locking creates one wrapper per process; the context of the first caller is
     * the one used, and later contexts are ignored.
     */
    private static SharedPreferencesWrapper getSPWrapper(Context context) {
        if (sSPWrapper == null) {
            synchronized (AndroidUtils.class) {
                if (sSPWrapper == null) {
                    sSPWrapper = new SharedPreferencesWrapper(context, PREF_FILE);
                }
            }
        }
        return sSPWrapper;
    }

    /**
     * MD5 of ANDROID_ID; any exception gives "".
     */
    public static String getHashedAndroidId(Context context) {
        try {
            return HashUtils.getMd5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRomVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reports "xiaomi" when MIUIDeviceAdapter detects MIUI, otherwise "android".
     */
    public static String getPlatformName() {
        if (MIUIDeviceAdapter.isMIUIDevice()) {
            return "xiaomi";
        }
        return "android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * Locale.toString gives a form such as "en_US"; "" when there is no default locale.
     */
    public static String getLocale() {
        if (Locale.getDefault() != null) {
            return Locale.getDefault().toString();
        }

        return "";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The http.agent system property, or null when it is not set.
     */
    public static String getUA() {
        return System.getProperty("http.agent");
    }

    /**
     * Lookup order is the ro.miui.region property, then the country of the first entry in the
     * LocaleList (API 24 and above, read by reflection), then the default Locale's country. For
     * example, an empty property with locales [fr_FR, en_US] gives "FR". On an exception the value
     * found so far is returned.
     */
    public static String getRegion() {
        String region = SystemProperties.get("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class<?> localeListClazz = Class.forName("android.os.LocaleList");
                    Method getDefault = localeListClazz.getMethod("getDefault");
                    Object localeList = getDefault.invoke(null);
                    Method sizeMethod = localeList.getClass().getMethod("size");
                    Object size = sizeMethod.invoke(localeList);
                    if (size instanceof Integer && (Integer) size > 0) {
                        Method getMethod = localeList.getClass().getMethod("get", Integer.TYPE);
                        Object locale = getMethod.invoke(localeList, 0);
                        Method getCountryMethod = locale.getClass().getMethod("getCountry");
                        Object c = getCountryMethod.invoke(locale);
                        if (c instanceof String) {
                            region = (String) c;
                        }
                    }
                }
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "getRegion e : ", e);
        }
        return region;
    }

    public static String getCarrierName() {
        return SystemProperties.get("ro.carrier.name", "");
    }

    /**
     * Returns -1 when the display metrics cannot be read.
     */
    public static float getDeviceDensity(Context context) {
        float density = -1;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            MLog.e(TAG, "getDeviceDensity exception", e);
        }

        return density;
    }

    /**
     * Width is the smaller side and height the larger, so both stay the same in portrait and
     * landscape; for example 1080 by 2340 gives width 1080 and height 2340. From KitKat, real
     * metrics include the system bars; the older path uses the app's display metrics.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getScreenWidth(Context context) {
        if (sScreenWidth == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                sScreenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            } else {
                sScreenWidth = Math.min(
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return sScreenWidth;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int getScreenHeight(Context context) {
        if (sScreenHeight == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                sScreenHeight = Math.max(dm.heightPixels, dm.widthPixels);
            } else {
                sScreenHeight = Math.max(
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return sScreenHeight;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The fast path reads the volatile field without a lock. The height is looked up by resource
     * name in the android package; if it is not found the field stays 0, so the lookup is tried
     * again on later calls.
     */
    public static int getStatusBarHeight(Context context) {
        if (sStatusBarHeight > 0) {
            return sStatusBarHeight;
        }
        synchronized (AndroidUtils.class) {
            if (sStatusBarHeight == 0) {
                int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resId > 0) {
                    sStatusBarHeight = context.getResources().getDimensionPixelSize(resId);
                }
            }
        }
        return sStatusBarHeight;
    }

    /**
     * Same caching and lookup as getStatusBarHeight, using the navigation_bar_height resource.
     */
    public static int getNavigationBarHeight(Context context) {
        if (sNavBarHeight > 0) {
            return sNavBarHeight;
        }
        synchronized (AndroidUtils.class) {
            if (sNavBarHeight == 0) {
                int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resId > 0) {
                    sNavBarHeight = context.getResources().getDimensionPixelSize(resId);
                }
            }
        }
        return sNavBarHeight;
    }

    /**
     * View.setBackground exists from API 16; older levels use the deprecated
     * setBackgroundDrawable. A null view is ignored.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable background) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns "" only on an exception; a missing setting comes back as whatever the settings
     * provider returns.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            MLog.e(TAG, "getAndroidId Exception: ", e);
        }

        return "";
    }

    public static String getModDevice() {
        return SystemProperties.get("ro.product.mod_device", "");
    }

    /**
     * Prints the full trace, including causes, into a string; a null throwable gives "".
     */
    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * True only when the parameter equals "true" exactly and case-sensitively: "?__sarw__=true"
     * gives true, while "TRUE" or a missing parameter gives false.
     */
    public static boolean checkSkipAdWebViewUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        boolean result = !TextUtils.isEmpty(uri.getQueryParameter(SKIP_AD_REMOTE_WEBVIEW))
                && uri.getQueryParameter(SKIP_AD_REMOTE_WEBVIEW).equals("true");
        MLog.i(TAG, String.format("checkSkipAdWebViewUrl:%s, result is %s", url, result));
        return result;
    }

    public static boolean openUrlWithBrowser(Context context, String url) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return false;
            }
            // parseUri also accepts intent: URIs. Adding BROWSABLE and clearing the component and
            // selector keep the URI from naming an explicit target, so only activities that accept
            // browsable intents can handle it.
            Intent intent = Intent.parseUri(url, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "openUrlWithBrowser exception:", e);
        }
        return false;
    }

    /**
     * From API 24 the APK is shared through a content URI from FileProvider. Its authority is the
     * package name plus ".FileProvider", which must match a provider declared in the manifest, and
     * the read grant lets the receiving activity open it. If the URI cannot be built, the error is
     * logged and nothing is started.
     */
    public static void installApkIntently(Context context, String apkPath) {
        try {
            MLog.d(TAG, "installApkIntently.");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so on this branch only the read grant and the new-task
                // flag are set.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".FileProvider", new File(apkPath));
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } catch (Exception e) {
                    MLog.e(TAG, "Unable to get content uri", e);
                    return;
                }
            } else {
                intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            MLog.d(TAG, "installApkIntently.", ex);
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode, laying content out
     * full-screen and stable; the flags are set on the root view, so any view in the window can be
     * passed.
     */
    public static void enterFullScreenMode(View view) {
        if (view != null) {
            view.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Resets the root view's system UI flags to visible, clearing every flag set by
     * enterFullScreenMode.
     */
    public static void exitFullScreenMode(View view) {
        if (view != null) {
            view.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Null arguments are ignored. On the main thread the runnable runs immediately and
     * synchronously; otherwise it is posted to the handler, so it runs on that handler's looper
     * thread.
     */
    public static void runOnMainThread(Handler handler, Runnable runnable) {
        if (handler == null || runnable == null) {
            return;
        }

        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
