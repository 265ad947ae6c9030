package com.pritenor.video.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.pritenor.video.framework.FrameworkConfig;

import java.io.File;

/**
 * The app's directories under FrameworkConfig's app path, and free space.
 */
public class CacheUtils {

    /** The app directory's sub-directory of this name, made when missing. */
    public static String getAppPath(String dirName) {
        File dir = new File(FrameworkConfig.getInstance().getAppPath(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getCachePathFile() {
        File dir = new File(FrameworkConfig.getInstance().getCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes the directory's contents; the directory stays. */
    public static void deleteFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            file.delete();
        }
    }

    public static boolean isExistsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes of the external storage, 0 when none is mounted. */
    public static long getSDCardAvailableSpace() {
        if (!isExistsSdcard()) return 0;
        return getAvailableSpace(Environment.getExternalStorageDirectory());
    }

    /** Free bytes where offline videos are stored. */
    public static long getOfflineAvailableSpace(Context context) {
        File dir = context.getExternalFilesDir(null);
        return getAvailableSpace(dir == null ? context.getFilesDir() : dir);
    }

    private static long getAvailableSpace(File dir) {
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
