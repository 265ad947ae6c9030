/*
 * Resolves directories under the app's internal files area or shared external storage, creating
 * them when they are missing, and returns their paths.
 */
package com.xiaomi.ad.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import java.io.File;

public final class AppEnv {

    private AppEnv() {
    }

    public static String getFilesDir(Context context, String path) {
        File f = new File(context.getFilesDir(), path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * Makes sure the directory exists, then returns a File for name inside it; the file itself is
     * not created.
     */
    public static File getFilesDirFile(Context context, String path, String name) {
        File dir = new File(context.getFilesDir(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath(), name);
    }

    public static String getExternalStorageDir(Context context, String path) {
        // Resolves the directory only when external storage is emulated and write permission is
        // granted; otherwise it returns null, which callers must handle.
        if (Environment.isExternalStorageEmulated() && isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File f = new File(Environment.getExternalStorageDirectory(), path);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Checks the permission against this process's own pid and uid.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
