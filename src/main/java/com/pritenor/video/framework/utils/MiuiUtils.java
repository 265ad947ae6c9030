/*
 * Collects device checks and window tweaks for MIUI builds. System properties are read through
 * WLReflect and cached in static fields after the first non-empty read, and version tiers and
 * comparisons are derived from those cached values. Status-bar helpers set translucency and icon
 * colour; setStatusBarDarkMode remembers the last mode for each activity in a weak map and calls
 * setStatusBarTransparent before adding its own flags. Other helpers check the app's signing
 * digest, install packages through a reflected PackageManager call, and build and launch the
 * security-center permission declaration, whose launch outcome is kept for isUseMiuiCta.
 */
package com.pritenor.video.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.launcher.ApkInstallCallBack;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.miui.os.BuildV9;
import com.pritenor.video.miui.os.WLReflect;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Device Utils
 */
public class MiuiUtils {

    /**
     * Values of the version name property that the version helpers below recognise; matching
     * ignores case.
     */
    public static final String V9 = "V9";// MIUI 9.0
    public static final String V8 = "V8";// MIUI 8.0
    public static final String V7 = "V7";// MIUI 7.0
    public static final String V6 = "V6";// MIUI 6.0
    public static final String V5 = "V5";// MIUI 5.0
    public static final String V10 = "V10";
    public static final String V11 = "V11";
    public static final String V12 = "V12";

    /**
     * Lazily filled from system properties; an empty value means not read yet, so an absent
     * property is read again on every call.
     */
    private static String mMIUIVersion = "";
    private static String mMIUIVersionCode = "";
    private static String mRestrictImei = "";
    private static final String TAG = "MiuiUtils";

    private static final String MIUI_RESTRICT_IMEI_P = "ro.miui.restrict_imei_p";
    private static final String MIUI_BUILD_VERSION_INCREMENTAL = "ro.build.version.incremental";
    public static final String PACKAGE_SECURITY_CENTER = "com.miui.securitycenter";

    private static final String ACTION_SYSTEM_PERMISSION_DECLARE = "miui.intent.action.SYSTEM_PERMISSION_DECLARE";

    private static final String MAIN_PURPOSE = "main_purpose";
    private static final String USE_NETWORK = "use_network";
    private static final String RUNTIME_PERM = "runtime_perm";
    private static final String RUNTIME_PERM_DESC = "runtime_perm_desc";
    private static final String USER_AGREEMENT = "user_agreement";
    private static final String PRIVACY_POLICY = "privacy_policy";

    private static final String MIUI_EULA = "https://agreement.example/video/user_agreement.html";
    private static final String MIUI_PRIVACY = "https://privacy.example/video/";

    /**
     * Request code that showDeclare passes when it starts the declaration screen, so
     * onActivityResult can match the returned result.
     */
    public static final int MIUI_SECURITY_REQUESTCODE = 999;
    public static final int MIUI_SECURITY_RESULTCODE_0 = 0;
    public static final int MIUI_SECURITY_RESULTCODE_1 = 1;
    public static final int MIUI_SECURITY_RESULTCODE_X = -1;

    /**
     * Detects MIUI by its version name property or by known tags in the incremental build version.
     */
    public static boolean isMIUI() {
        // Either test is enough: a non-empty version name, or any listed tag appearing as a
        // substring anywhere in Build.VERSION.INCREMENTAL.
        return !TxtUtils.isEmpty(MiuiUtils.getMIUIVersion()) || Build.VERSION.INCREMENTAL.contains("JLB") ||
                Build.VERSION.INCREMENTAL.contains("MA") || Build.VERSION.INCREMENTAL.contains("HA") ||
                Build.VERSION.INCREMENTAL.contains("HB") || Build.VERSION.INCREMENTAL.contains("HC")
                || Build.VERSION.INCREMENTAL.contains("HD") || Build.VERSION.INCREMENTAL.contains("HE")
                || Build.VERSION.INCREMENTAL.contains("HF") || Build.VERSION.INCREMENTAL.contains("HI")
                || Build.VERSION.INCREMENTAL.contains("HJ") || Build.VERSION.INCREMENTAL.contains("HH")
                || Build.VERSION.INCREMENTAL.contains("HK");
    }

    /**
     * Reads the property once and caches it; an empty result is read again on the next call.
     */
    public static String getRrestrictImei() {
        if (TxtUtils.isEmpty(mRestrictImei)) {
            mRestrictImei = WLReflect.getSystemProperties(MIUI_RESTRICT_IMEI_P);
        }
        return mRestrictImei;
    }

    public static String getMIUIVersion() {
        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties("ro.miui.ui.version.name");
        }
        return mMIUIVersion;
    }

    /**
     * Exact, case-insensitive name match. Any name outside V5–V12 gives -1.
     */
    public static int getMIUIVersionInt() {
        // Fills the same cache that getMIUIVersion uses, so either method may perform the first
        // read.
        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties("ro.miui.ui.version.name");
        }

        if (V5.equalsIgnoreCase(mMIUIVersion)) {
            return 5;
        } else if (V6.equalsIgnoreCase(mMIUIVersion)) {
            return 6;
        } else if (V7.equalsIgnoreCase(mMIUIVersion)) {
            return 7;
        } else if (V8.equalsIgnoreCase(mMIUIVersion)) {
            return 8;
        } else if (V9.equalsIgnoreCase(mMIUIVersion)) {
            return 9;
        } else if (V10.equalsIgnoreCase(mMIUIVersion)) {
            return 10;
        } else if (V11.equalsIgnoreCase(mMIUIVersion)) {
            return 11;
        } else if (V12.equalsIgnoreCase(mMIUIVersion)) {
            return 12;
        } else {
            return -1;
        }
    }

    /**
     * Only the listed tiers count, so a name newer than V12 returns false here, just as it gives
     * -1 from getMIUIVersionInt.
     */
    public static boolean isMIUIV8Above() {
        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties("ro.miui.ui.version.name");
        }

        return V8.equalsIgnoreCase(mMIUIVersion) || V9.equalsIgnoreCase(mMIUIVersion)
                || V10.equalsIgnoreCase(mMIUIVersion) || V11.equalsIgnoreCase(mMIUIVersion)
                || V12.equalsIgnoreCase(mMIUIVersion);
    }

    public static boolean isMIUIV9Above() {
        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties("ro.miui.ui.version.name");
        }

        return V9.equalsIgnoreCase(mMIUIVersion) || V10.equalsIgnoreCase(mMIUIVersion)
                || V11.equalsIgnoreCase(mMIUIVersion) || V12.equalsIgnoreCase(mMIUIVersion);
    }

    public static boolean isMIUIV11Above() {
        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties("ro.miui.ui.version.name");
        }

        return V11.equalsIgnoreCase(mMIUIVersion) || V12.equalsIgnoreCase(mMIUIVersion);
    }

    public static String getMIUIVersionCode() {
        if (TxtUtils.isEmpty(mMIUIVersionCode)) {
            mMIUIVersionCode = WLReflect.getSystemProperties("ro.build.version.incremental");
        }
        return mMIUIVersionCode;
    }

    /**
     * Only the text before the first dot of the incremental code is compared, and the method
     * returns whether it is at least versionCode. Text that does not parse falls back to 0. For
     * example, code 9.2.3 with versionCode 9 gives 9 >= 9, so the result is true.
     */
    public static boolean equalMIUIViersionCode(int versionCode) {
        mMIUIVersionCode = getMIUIVersionCode();

        try {
            String code = mMIUIVersionCode.split("\\.")[0];
            int i = FormatUtils.parseInt(code, 0);
            return i >= versionCode;
        } catch (Exception e) {
            LogUtils.d(TAG, e);
        }

        return false;
    }

    /**
     * Checks four fixed system paths and returns true at the first file that exists.
     */
    public static boolean hasMiuiSystemApk() {
        String files[] = {
                "/system/app/miui.apk",
                "/system/priv-app/miui.apk",
                "/system/app/miui/miui.apk",
                "/system/priv-app/miui/miui.apk"
        };
        for (String file : files) {
            if (new File(file).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the system package file is present but neither the version property nor any
     * incremental tag identifies MIUI.
     */
    public static boolean isXMS() {
        return hasMiuiSystemApk() && !isMIUI();
    }

    public static final String MIUI_STABLE = "stable";
    public static final String MIUI_ALPHA = "alpha";
    public static final String MIUI_DEV = "dev";

    /**
     * Flags are checked in the order stable, alpha, development, so a build with both stable and
     * alpha set reports stable; with none set it still reports stable.
     */
    public static String getMIUIVersionType() {
        if (BuildV9.IS_STABLE_VERSION) {
            return MIUI_STABLE;
        }

        if (BuildV9.IS_ALPHA_BUILD) {
            return MIUI_ALPHA;
        }

        if (BuildV9.IS_DEVELOPMENT_VERSION) {
            return MIUI_DEV;
        }

        return MIUI_STABLE;
    }

    private static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * Acts only on an Activity context and ignores any other context. setAttributes is what
     * applies the changed flag bits to the window.
     */
    @TargetApi(19)
    public static void setTranslucentStatus(Context context, boolean on) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }

    }

    /**
     * Remembers the last dark mode applied to each activity; weak keys let finished activities
     * drop out without explicit removal.
     */
    private static WeakHashMap<Activity, Boolean> mActiivtyMap = new WeakHashMap<>();

    @TargetApi(19)
    public static void setStatusBarDarkMode(Context context, boolean darkMode) {
        LogUtils.trackerLog(TAG, "setStatusBarDarkMode darkMode=" + darkMode + "  context=" + context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Skips all work when this mode was already applied to the activity. The map is
            // updated before the work below, so a later failure still leaves the mode recorded as
            // applied.
            if (mActiivtyMap.containsKey(activity) && mActiivtyMap.get(activity) == darkMode) {
                return;
            } else {
                mActiivtyMap.put(activity, darkMode);
            }

            // Must run before the visibility flags are read below, because setStatusBarTransparent
            // replaces the whole system UI visibility value.
            setStatusBarTransparent(activity);
            Window window = activity.getWindow();

            // The platform light-status-bar flag gives dark icons when darkMode is true;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for that flag to take effect.
            if (SDKUtils.equalAPI_23_MARSHMALLOW()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (darkMode) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }

            // MIUI-specific dark status bar flag, set through reflection
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value comes from a hidden class at runtime; where that class is absent,
                // Class.forName throws, and the catch leaves only the standard flag set above.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Method[] ms = clazz.getDeclaredMethods();
                for (Method m : ms) {
                }
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The dark-mode bit is always passed as the second argument and is passed as the
                // first argument only when darkMode is true, otherwise 0.
                extraFlagField.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expected MD5 hex digest of the first signing certificate, compared against by
     * isMIUISystemSignature.
     */
    private static final String MIUI_SIGN_MD5 = "88daa889de21a80bca64464243c9ede6";

    public static boolean isMIUISystemSignature(Context context) {
        return TxtUtils.equals(MIUI_SIGN_MD5, getMIUISystemSignature(context));
    }

    /**
     * Digests only signatures[0] of this app's own package, after converting it with
     * toCharsString. Returns null for a null context, an empty signature array or an unknown
     * package name.
     */
    public static String getMIUISystemSignature(Context context) {
        if (context == null) {
            return null;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;

            if (signs != null && signs.length > 0) {
                return CipherUtils.MD5(signs[0].toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.catchException(TAG, e);
        }

        return null;
    }

    /**
     * num caps how many running tasks are returned; the result is true if any of them has this
     * app's package as its top activity. Any exception, for example from a null top activity, ends
     * the scan and gives false.
     */
    public static boolean isAppForeground(Context context, int num) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> mRunningTasks = mActivityManager.getRunningTasks
                    (num);
            for (ActivityManager.RunningTaskInfo taskInfo : mRunningTasks) {
                if (taskInfo.topActivity.getPackageName().equals(context
                        .getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * A failed permission check is only logged, and installation is still attempted. Success is
     * reported once WLReflect.installPackage returns without throwing; the actual return code
     * arrives separately in OPackageInstall, which only logs it.
     */
    public static void installApkSilence(Context context, String apkPath,
                                         ApkInstallCallBack installCallBack) {
        try {
            context.enforceCallingOrSelfPermission("android.permission.INSTALL_PACKAGES",
                    null);
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }

        try {
            OPackageInstall obs = new OPackageInstall();
            PackageManager packageManager = context.getPackageManager();
            // INSTALL_REPLACE_EXISTING allows an already installed package to be replaced, and
            // this app's package name is passed as the installer.
            WLReflect.installPackage(packageManager, Uri.fromFile(new File(apkPath)), obs,
                    PackageManager.INSTALL_REPLACE_EXISTING, context.getPackageName());

            installCallBack.onCallInstallSuccess();
        } catch (Exception e) {
            installCallBack.onCallInstallException(e);
        }

    }

    /**
     * Binder callbacks that only log the package name and return code; they do not notify the
     * ApkInstallCallBack.
     */
    public static class OPackageInstall extends IPackageInstallObserver.Stub {

        @Override
        public void packageInstalled(String s, int i) throws RemoteException {
            LogUtils.d(TAG, "packageInstalled", "packageName= " + s + "  returnCode= " + i);
        }

    }

    public static class OPackageUninstall extends IPackageDeleteObserver.Stub {

        @Override
        public void packageDeleted(String s, int i) throws RemoteException {
            LogUtils.d(TAG, "packageDeleted", "packageName= " + s + "  returnCode= " + i);
        }
    }

    /**
     * On API 22 and above, the referrer's host is tried first, which is the package name for an
     * android-app referrer, with getCallingPackage as the fallback. Returns an empty string, never
     * null, when neither is known or the activity is null.
     */
    public static String getCallingPackage(Activity activity) {
        if (activity == null) {
            return "";
        }
        String referrer = null;
        try {
            if (SDKUtils.equalAPI_22_LOLLIPOP_MR1()) {
                referrer = activity.getReferrer() == null ? "" : activity.getReferrer().getHost();
            }
            if (TextUtils.isEmpty(referrer)) {
                referrer = activity.getCallingPackage();
            }
            LogUtils.d(TAG, "called activity Name:" + activity.getLocalClassName() +
                    " calling package Name:" + referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(referrer) ? "" : referrer;
    }

    /**
     * Reads the installed market package's versionCode and compares it with a fixed minimum; if
     * the package is missing, the result is false.
     */
    public static boolean isForceMMApkInstallEnabled(Context context) {
        PackageInfo packageInfo = AppUtils.getPackageInfo(context, "com.xiaomi.market");
        return packageInfo != null && packageInfo.versionCode >= 1914291;
    }

    /**
     * Same check as above, with a higher minimum versionCode.
     */
    public static boolean isUseMarketSDK(Context context) {
        PackageInfo packageInfo = AppUtils.getPackageInfo(context, "com.xiaomi.market");
        return packageInfo != null && packageInfo.versionCode >= 1914651;
    }

    /**
     * Does nothing when AppMagicConfig.isForMiUi is set. Otherwise it clears translucency,
     * replaces the system UI visibility, makes the bar colour transparent on API 21 and above, and
     * finally zeroes a hidden DecorView colour field by reflection. A failure at any step is only
     * printed, and the earlier steps stay applied.
     */
    public static void setStatusBarTransparent(Activity activity) {
        try {
            if (AppMagicConfig.isForMiUi) {
                return;
            }

            activity.getWindow().clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(1024);
            if (Build.VERSION.SDK_INT >= 21) {
                activity.getWindow().setStatusBarColor(0);
            }

            @SuppressLint("PrivateApi") Class cls = Class.forName("com.android.internal.policy" +
                    ".DecorView");
            Field field = cls.getDeclaredField("mSemiTransparentStatusBarColor");
            field.setAccessible(true);
            field.setInt(activity.getWindow().getDecorView(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the device incremental code with compareVersionCode part by part as integers and
     * returns true when the device code is greater or equal. For example, device 9.2.3 against 9.2
     * compares 9=9 and 2=2, then 3 against the padded part, giving true; against 9.10 it gives
     * false because 2 < 10.
     */
    public static boolean isMiuiVersionCodeEqualsInt(String compareVersionCode) {
        final String versionCode = MiuiUtils.getMIUIVersionCode();
        String[] arr1 = versionCode.split("\\.");
        String[] arr2 = compareVersionCode.split("\\.");
        int minLen = Math.min(arr1.length, arr2.length);
        int maxLen = Math.max(arr1.length, arr2.length);
        // pad the shorter version with empty parts, which parse as 0
        if (arr1.length < maxLen) {
            String[] padded = new String[maxLen];
            System.arraycopy(arr1, 0, padded, 0, arr1.length);
            arr1 = padded;
        }

        if (arr2.length < maxLen) {
            String[] padded = new String[maxLen];
            System.arraycopy(arr2, 0, padded, 0, arr2.length);
            arr2 = padded;
        }

        for (int i = 0; i < arr1.length; i++) {
            if (FormatUtils.parseInt(arr1[i], 0) > FormatUtils.parseInt(arr2[i], 0)) {
                return true;
            } else if (FormatUtils.parseInt(arr1[i], 0) < FormatUtils.parseInt(arr2[i], 0)) {
                return false;
            } else if (i == arr1.length - 1) {
                return true;
            }
        }

        return true;
    }

    /**
     * Records whether the last showDeclare call started the declaration screen; it stays false
     * until that happens.
     */
    private static boolean isUseMiuiCta = false;

    /**
     * Builds the declaration intent for the security-center package with purpose text, network
     * use, three runtime permission names and their descriptions, plus agreement and privacy links
     * localised by getLocalURL. Returns false for a null activity, or when starting the activity
     * throws, for example if nothing handles the action.
     */
    public static boolean showDeclare(Activity activity) {
        if (activity == null) {
            return false;
        }
        Locale locale = activity.getResources().getConfiguration().locale;
        Intent intent = new Intent(ACTION_SYSTEM_PERMISSION_DECLARE);
        intent.setPackage(PACKAGE_SECURITY_CENTER);
        intent.putExtra(MAIN_PURPOSE, activity.getResources().getString(R.string.declare_info));
        intent.putExtra(USE_NETWORK, true);
        intent.putExtra(RUNTIME_PERM, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission_group.STORAGE});
        intent.putExtra(RUNTIME_PERM_DESC, new String[]{
                activity.getResources().getString(R.string.declare_read_phone_state),
                activity.getResources().getString(R.string.declare_get_accounts),
                activity.getResources().getString(R.string.declare_storage)});

        // The privacy base ends with "/", so getLocalURL adds language_country as a path segment
        // and another "/" follows it; the agreement URL has no query and no trailing slash, so it
        // gets "?lang=" instead.
        String privacy = getLocalURL(MIUI_PRIVACY, locale) + "/";
        String userAgreement = getLocalURL(MIUI_EULA, locale);

        intent.putExtra(USER_AGREEMENT, userAgreement);
        intent.putExtra(PRIVACY_POLICY, privacy);
        try {
            activity.startActivityForResult(intent, MIUI_SECURITY_REQUESTCODE);
            isUseMiuiCta = true;
        } catch (Exception e) {
            e.printStackTrace();
            isUseMiuiCta = false;
            return false;
        }

        return true;
    }

    /**
     * True when any activity resolves the declaration action; unlike showDeclare, this intent
     * names no package, so a match from any package counts.
     */
    public static boolean isSupportMiuiDeclare(Context context) {
        if (context == null) {
            return false;
        }

        Intent intent = new Intent(ACTION_SYSTEM_PERMISSION_DECLARE);
        return EntityUtils.isNotEmpty(context.getPackageManager()
                .queryIntentActivities(intent, 0));
    }

    public static String getLocalURL(String localURL, Locale locale) {
        if (!TxtUtils.isEmpty(localURL) && locale != null) {
            if (localURL.toLowerCase().startsWith("http://")) {
                localURL = "http://" + localURL.substring(7);
            }

            if (localURL.toLowerCase().startsWith("https://")) {
                localURL = "https://" + localURL.substring(8);
            }

            if (localURL.indexOf("?") >= 0) {
                localURL = localURL + "&lang=" + locale.getLanguage() + "_" + locale.getCountry();
            } else if (localURL.endsWith("/")) {
                localURL = localURL + locale.getLanguage() + "_" + locale.getCountry();
            } else {
                localURL = localURL + "?lang=" + locale.getLanguage() + "_" + locale.getCountry();
            }
        }

        return localURL;
    }

    public static boolean isUseMiuiCta() {
        return isUseMiuiCta;
    }
}
