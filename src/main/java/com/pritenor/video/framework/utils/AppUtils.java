/*
 * Static helpers over PackageManager, ActivityManager and the window. They cover package lookups
 * that turn any failure into null or -1, orientation and window-mode checks, foreground and
 * process-name lookups, checks that a deep link or a launcher can start another app, and handing
 * an APK to the system installer. The package checks build on getPackageInfo, so
 * isPackageInstalled, the version getters, haveAppSupportDeepLink and canLaunchApp all treat a
 * lookup that throws as not installed.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pritenor.video.miui.os.WLReflect;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * Must equal the authority under which the app declares its FileProvider. installApkByUser
     * passes it to getUriForFile.
     */
    public static final String FILE_PROVIDER_AUTHORITIES = "com.pritenor.video.fileprovider";

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty or null name gives false without a lookup.
        return !TextUtils.isEmpty(packageName) && getPackageInfo(context, packageName) != null;
    }

    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /** -1 when the package is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static boolean isMIUI() {
        // True when the system property that WLReflect reads for this name is non-empty.
        return !TextUtils.isEmpty(WLReflect.getSystemProperties("ro.miui.ui.version.name"));
    }

    /** Landscape by the given configuration, else by the context's. */
    public static boolean isFullScreen(Context context, Configuration configuration) {
        // An explicit configuration wins over the context's. When both are null the result is
        // false.
        if (configuration == null && context != null) {
            configuration = context.getResources().getConfiguration();
        }
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void applyFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isSupportPipMode(Activity activity) {
        // Short-circuits, so the feature query runs only after SDKUtils.equalAPI_26_OREO() holds.
        return activity != null && SDKUtils.equalAPI_26_OREO()
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static boolean isInPipMode(Activity activity) {
        // The SDK check comes first, so the activity's mode call is made only when it holds.
        return activity != null && SDKUtils.equalAPI_24_NOUGAT() && activity.isInPictureInPictureMode();
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && SDKUtils.equalAPI_24_NOUGAT() && activity.isInMultiWindowMode();
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list gives false.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process named after the package decides. Any lower importance, such as
            // visible or service, gives false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getRunningAppName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process with that pid wins. The result is null when none matches or
                // the list is null.
                if (process.pid == pid) return process.processName;
            }
        }
        return null;
    }

    /** The package is installed and an activity of it takes the deep link. */
    public static boolean haveAppSupportDeepLink(Context context, String packageName, String deepLink) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deepLink) || !isPackageInstalled(context, packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // Restricting the intent to the package makes the query count only that app's activities
        // for the link.
        intent.setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** By the deep link when given, else by the package's launcher. */
    public static boolean canLaunchApp(Context context, String packageName, String deepLink) {
        // A given deep link decides on its own. The launcher check runs only when there is no deep
        // link.
        if (!TextUtils.isEmpty(deepLink)) {
            return haveAppSupportDeepLink(context, packageName, deepLink);
        }
        // The app must be installed and have a launcher activity. getLaunchIntentForPackage
        // returns null otherwise.
        return isPackageInstalled(context, packageName)
                && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void installApk(Context context, String filePath) {
        installApkByUser(context, filePath);
    }

    /** Hands the APK to the system installer, which asks the user. */
    public static void installApkByUser(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From SDKUtils.equalAPI_24_NOUGAT() on, a FileProvider content URI is used with a read
        // grant for the installer. Before that, a plain file URI is used. getUriForFile throws
        // IllegalArgumentException when the path lies outside the provider's configured paths.
        if (SDKUtils.equalAPI_24_NOUGAT()) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITIES, new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Lets go of destroyed views' images. */
    public static void onDestoryViewWithImage(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers can pass views that were never created.
            if (view == null) continue;
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            // Every view, image or not, loses its background.
            view.setBackground(null);
        }
    }
}
