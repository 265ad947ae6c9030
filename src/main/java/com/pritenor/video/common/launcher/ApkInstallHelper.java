/*
 * Keeps one process-wide helper that remembers, per package name, the APK path it was installed
 * from and a listener to notify. installApk records the path from the archive's package info, then
 * installs silently or opens the system installer. A receiver registered in the constructor looks
 * up both maps when a package is added or removed and calls the listener. A listener must be
 * registered under its package name before the broadcast arrives, or the event is ignored.
 */
package com.pritenor.video.common.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Installs downloaded APKs, silently where the app holds INSTALL_PACKAGES, else through the system
 * installer, and tells registered listeners when a package is added or removed.
 */
public class ApkInstallHelper {
    /**
     * True when installs run silently, without the system installer's screen.
     */
    public static boolean isSilence;

    /**
     * Created lazily in getInstance with the application context; its receiver stays registered
     * for the life of the instance.
     */
    private static ApkInstallHelper sInstance;

    /**
     * Both maps are keyed by package name and guarded by this helper's monitor; a second
     * registration for the same package replaces the first listener.
     */
    private final Map<String, OnAppInstallListener> mListeners = new HashMap<>();
    private final Map<String, String> mApkPaths = new HashMap<>();

    public interface OnAppInstallListener {
        void onInstallComplete(String packageName, String filePath);

        void onInstallRemoved(String packageName, String filePath);
    }

    private ApkInstallHelper(Context context) {
        // The permission is checked once, when the instance is made, and the result goes into the
        // static field.
        isSilence = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of package:com.example.app is com.example.app, the key
                // both maps use.
                String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                OnAppInstallListener listener;
                String filePath;
                // The maps are read under the lock, and the listener is called after it is
                // released, so callback code never runs while holding it.
                synchronized (ApkInstallHelper.this) {
                    listener = mListeners.get(packageName);
                    // The path is null when installApk never recorded this package, for example
                    // because its archive could not be read.
                    filePath = mApkPaths.get(packageName);
                }
                if (listener == null) {
                    return;
                }
                // Any other action reaching here is PACKAGE_REMOVED, since the filter admits only
                // these two.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    listener.onInstallComplete(packageName, filePath);
                } else {
                    listener.onInstallRemoved(packageName, filePath);
                }
            }
        }, filter);
    }

    public static synchronized ApkInstallHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ApkInstallHelper(FrameworkApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * @param trySilence  install silently when the app may
     * @param silenceOnly do nothing when a silent install is not possible
     * @param callBack    told whether the silent install started; may be null
     */
    public void installApk(Context context, String apkPath, boolean trySilence, boolean silenceOnly,
                           ApkInstallCallBack callBack) {
        // getPackageArchiveInfo gives null for an unreadable or non-APK file; then no path is
        // recorded, and listeners later get a null filePath.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            synchronized (this) {
                mApkPaths.put(info.packageName, apkPath);
            }
        }
        // A silent install needs both trySilence and the permission. Otherwise the system
        // installer is used, unless silenceOnly is set; in that case nothing happens and the
        // callback is not told.
        if (trySilence && isSilence) {
            MiuiUtils.installApkSilence(context, apkPath, callBack != null ? callBack : new ApkInstallCallBack() {
                @Override
                public void onCallInstallSuccess() {
                }

                @Override
                public void onCallInstallException(Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (!silenceOnly) {
            AppUtils.installApk(context, apkPath);
        }
    }

    /**
     * The listener is not removed after an event, so it also hears later add and remove events for
     * the same package until it is unregistered.
     */
    public synchronized void registerInstallCompletionNotification(String packageName, OnAppInstallListener listener) {
        mListeners.put(packageName, listener);
    }

    public synchronized void unregisterInstallCompletionNotification(String packageName) {
        mListeners.remove(packageName);
    }
}
