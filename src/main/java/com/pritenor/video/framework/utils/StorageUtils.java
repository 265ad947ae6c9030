/*
 * Locates the removable external storage volume and reports whether it is mounted, calling hidden
 * StorageManager and StorageVolume methods through reflection. isExternalSdcardMounted gets its
 * path from getExternalSdCardRoot. Before Android M that path comes from the SECONDARY_STORAGE
 * environment variable; from M on it comes from getStoragePath's scan of the volume list.
 */
package com.pritenor.video.framework.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {

    /**
     * @brief 判断外部存储是否挂载
     */
    public static boolean isExternalSdcardMounted(Context mContext){
        boolean isMounted = false;
        try {
            StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeState is looked up by name with a single String path parameter. Any failure
            // here or in the invoke is caught below and leaves the result false.
            Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            String currentVolState = (String)getVolumeState.invoke(mStorageManager, getExternalSdCardRoot(mContext));
            if (Environment.MEDIA_MOUNTED.equals(currentVolState)) {
                isMounted = true;
            }
        } catch(Exception e) {
            android.util.Log.d ("storage", e.getMessage() + "");
        }
        return isMounted;
    }

    public static String getExternalSdCardRoot(Context mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // System.getenv returns null when the variable is unset, and that null is then passed
            // on as the volume path.
            return System.getenv("SECONDARY_STORAGE");
        } else {
            return getStoragePath(mContext, true);
        }
    }

    public static String getStoragePath(Context mContext, boolean is_removale) {
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageVolume and its getPath and isRemovable methods are resolved at run time
            // because they are reached only through reflection here.
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method list = mStorageManager.getClass().getMethod("getVolumeList");
            Method path = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");

            Object result = list.invoke(mStorageManager);
            // The array's element type is only known at run time, so it is read through
            // java.lang.reflect.Array. Volumes are checked in order, and the first one whose
            // removable flag equals is_removale wins; with true, that is the first removable
            // volume.
            for (int i = 0, length = Array.getLength(result); i < length; i++) {
                Object obj = Array.get(result, i);
                String volumePath = (String) path.invoke(obj);
                boolean removable = (Boolean) isRemovable.invoke(obj);
                if (is_removale == removable) {
                    return volumePath;
                }
            }
        } catch (ClassNotFoundException e) {
            android.util.Log.d("getStoragePath", e.getMessage());
        } catch (InvocationTargetException e) {
            android.util.Log.d("getStoragePath", e.getMessage());
        } catch (NoSuchMethodException e) {
            android.util.Log.d("getStoragePath", e.getMessage());
        } catch (IllegalAccessException e) {
            android.util.Log.d("getStoragePath", e.getMessage());
        }

        // Reached when no volume matches or any reflective step failed, so the caller gets null.
        return null;
    }

}
