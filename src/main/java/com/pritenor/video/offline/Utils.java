/*
 * Helpers for the offline-video feature that measure free and total space on the storage root,
 * delete directory trees, hash strings and package signatures with MD5, and classify play-history
 * entries. Storage root selection flows from getMainSdcardRoot: it uses the removable card only
 * when isExternalSdcardMounted and isPriorityStorage both agree, and otherwise the primary
 * external storage directory. The removable card's path comes from an environment variable on
 * older API levels and from reflective StorageManager calls on API 23 and above. The size getters
 * catch every exception and report 0, so callers cannot tell a failure from a full or missing
 * volume.
 */
package com.pritenor.video.offline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.UUID;

public class Utils {

    private static String mOfflineDir;
    private static String mAddonDir;

    private static final String SDCARD_ZERO_ROOT = "/storage/sdcard0";
    private static final String SDCARD_ONE_ROOT = "/storage/sdcard1";

    /**
     * Free bytes on the root chosen by getMainSdcardRoot. getAvailableBlocks() is multiplied by a
     * long, so the product is computed as a long and does not overflow int. If the root path is
     * null or unreadable, StatFs throws and the method returns 0.
     */
    public static long getSDAvailaleSize() {
        try {
            StatFs sf = new StatFs(getMainSdcardRoot(VApplication.getAppContext()));
            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();
            // BlockSize * AvailableBlocks
            long size = sf.getAvailableBlocks() * blockSize;
            Log.d("test", "getSDAvailaleSize " + size);
            return size;
        } catch (Exception e) {
            Log.d("Utils", e.getMessage());
            return 0;
        }
    }

    /**
     * Free bytes on the volume holding path. The path does not need to exist yet: getExitPath
     * climbs to the nearest existing ancestor. For example, "/a/b/c" where only "/a" exists is
     * measured as "/a". Any exception returns 0.
     */
    public static long getAvailableSize(String path) {
        try {
            String validPath;
            if (path == null) {
                validPath = path;
            } else {
                validPath = getExitPath(path);
            }
            StatFs sf = new StatFs(validPath);
            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();
            // BlockSize * AvailableBlocks
            long size = sf.getAvailableBlocks() * blockSize;
            Log.d("test", "getSDAvailaleSize " + size);
            return size;
        } catch (Exception e) {
            LogUtils.catchException("Utils", e);
            return 0;
        }
    }

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Recurses through getParent() until File.exists() is true and returns that ancestor's
     * absolute path.
     */
    private static String getExitPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return getExitPath(file.getParent());
        }
    }


    /**
     * Total capacity in bytes of the same root used by getSDAvailaleSize. It is block count times
     * block size, or 0 on any exception.
     */
    public static long getSDAllSize() {
        try {
            //取得sdcard文件路径
            StatFs sf = new StatFs(getMainSdcardRoot(VApplication.getAppContext()));
            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();
            // 获取所有数据块数
            long allBlocks = sf.getBlockCount();
            // 返回SD卡大小，单位Byte
            long size = allBlocks * blockSize;
            Log.d("test", "getSDAllSize " + size);
            return size;
        } catch (Exception e) {
            Log.d("Utils", e.getMessage());
        }
        return 0;
    }

    /**
     * Removes the directory's contents first, because File.delete() fails on a non-empty
     * directory, then removes the directory itself. A null argument is a no-op and exceptions are
     * swallowed.
     */
    public static void delDir(File f) {
        if (f != null) {
            try {
                delAllFiles(f);
                f.delete();
            } catch (Exception e) {
            }
        }
    }

    public static void delDir(String path) {
        delDir(new File(path));
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param f 要删除的文件夹的所有文件
     */
    public static void delAllFiles(File f) {
        // A missing path or a plain file is left untouched. Only the children of a directory are
        // removed, and f itself is kept.
        if (!f.exists()) {// 判断是否存在
            return;
        }

        if (!f.isDirectory()) {
            return;
        }

        String[] tempList = f.list();
        int size = tempList.length;
        File temp = null;
        String path = f.getAbsolutePath();
        for (int i = 0; i < size; i++) {
            // Joins with a separator only when the absolute path does not already end with one, so
            // a root such as "/" yields "/x" and not "//x".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // A subdirectory is emptied recursively and then removed, so the whole tree below f is
            // cleared depth-first.
            if (temp.isDirectory()) {
                // 先删除文件夹里面的文件
                delAllFiles(path + "/" + tempList[i]);
                // 再删除空文件夹
                delDir(path + "/" + tempList[i]);
            }
        }

    }

    public static void delAllFiles(String path) {
        delAllFiles(new File(path));
    }

    /**
     * 判断是否外置存储器是否可以用
     */
    public static boolean isExternalStorageAvailable() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true if the string is null or empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hashes the platform-default-charset bytes of the string. Null gives "" rather than a hash.
     */
    public static String getMD5(String string) {
        if (string == null) {
            return "";
        }
        byte[] data = string.getBytes();
        return getMD5(data);
    }

    /**
     * Returns "" for null input or if the MD5 digest throws. Otherwise it returns the 16-byte
     * digest as 32 lowercase hex characters.
     */
    public static String getMD5(byte[] data) {
        String retVal = "";
        if (data == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            retVal = toHexString(digest.digest());
        } catch (Exception e) {
        }
        return retVal;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops negative bytes from being sign-extended. For example, byte
            // -1 becomes "ff" and not "ffffffff", and 0x0A becomes "a", which the loop pads to
            // "0a".
            String hex = Integer.toHexString(b & 0xFF);
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String getInternalSdCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Below API 23 this reads the SECONDARY_STORAGE environment variable, which can be null. From
     * 23 on it returns the path of the first removable volume.
     */
    public static String getExternalSdCardRoot(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return System.getenv("SECONDARY_STORAGE");
        } else {
            return getStoragePath(context, true);
        }
    }

    /**
     * Uses reflection to reach StorageManager.getVolumeList and the StorageVolume getters. It
     * returns the path of the first volume whose removable flag equals isRemoveable. If no volume
     * matches or a reflective step fails, the result is null.
     */
    private static String getStoragePath(Context context, boolean isRemoveable) {
        String dir = null;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            //类名
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            //获取StorageManager中的方法
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object vol = getVolumeList.invoke(sm);
            final int length = Array.getLength(vol);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(vol, i);
                String path = (String) getPath.invoke(volume);
                boolean isRemovableResult = (Boolean) isRemovable.invoke(volume);
                //如果是外置sd卡
                if (isRemoveable == isRemovableResult)
                    return path;
            }
        } catch (ClassNotFoundException e) {
            Log.d("getStoragePath", e.getMessage());
        } catch (InvocationTargetException e) {
            Log.d("getStoragePath", e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d("getStoragePath", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("getStoragePath", e.getMessage());
        }
        return dir;
    }

    /**
     * The removable card is chosen only when it is mounted and the storage preference allows it.
     * Any other case falls back to the primary external storage directory.
     */
    public static String getMainSdcardRoot(Context context) {
        if (isExternalSdcardMounted(context) && isPriorityStorage(context)) {
            Log.d("Utils", "getExternalSdCardRoot:");
            return getExternalSdCardRoot(context);
        } else {
            Log.d("Utils", "getInternalSdCardRoot:");
            return getInternalSdCardRoot();
        }
    }

    /**
     * The user's storage preference applies only when AppMagicConfig.isForMiUi and
     * AppConfig.IS_MIUI_SYSTEM are both true and SDKUtils.equalAPI_28_P() is false. In all other
     * cases the answer is false.
     */
    public static boolean isPriorityStorage(Context context) {
        boolean isSupportOpradio = AppMagicConfig.isForMiUi && AppConfig.IS_MIUI_SYSTEM
                && !SDKUtils.equalAPI_28_P();

        if (isSupportOpradio) {
            return FrameworkPreference.getInstance().isUseStorage();
        }
        return false;
    }

    /**
     * Asks StorageManager.getVolumeState, through reflection, about the path from
     * getExternalSdCardRoot. Any exception, including one caused by a null path, leaves the result
     * false.
     */
    public static boolean isExternalSdcardMounted(Context context) {
        boolean externalSdExsit = false;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
            String externalSdStatus = (String) getVolumeState.invoke(sm, getExternalSdCardRoot(
                    context));
            externalSdExsit = Environment.MEDIA_MOUNTED.equals(externalSdStatus);
        } catch (Exception e) {
            Log.d("storage", e.getMessage() + "");
        }
        return externalSdExsit;
    }

    /**
     * Takes the MD5 of the first signature of the package in toCharsString form. If the lookup
     * fails, sign stays null, so getMD5 returns "".
     */
    public static String getSignature(String packageName) {
        String sign = null;
        try {
            Signature info = VApplication.getAppContext().getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES).signatures[0];
            sign = info.toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getMD5(sign);
    }

    private static final String LE_SYSTEMSIGNATURE_SUCCESS_MD5 = "88daa889de21a80bca64464243c9ede6";

    /**
     * Compares the signature hash of this app's own package with the stored MD5 constant. Any
     * failure yields false.
     */
    public static boolean isSystemSignature() {
        boolean isSystemSignature = false;
        try {
            String mSystemSignature = getSignature(
                    VApplication.getAppContext().getPackageName());
            isSystemSignature = TextUtils.equals(mSystemSignature, LE_SYSTEMSIGNATURE_SUCCESS_MD5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSystemSignature;
    }

    /**
     * Appends newFailCp to the comma-separated list stored on the entity. For example, stored "a"
     * plus new "b" gives "a,b". When the stored list is empty, the result is just newFailCp.
     */
    public static String buildFailedCps(OfflineEntity dbOffline, String newFailCp) {
        String failedCps = dbOffline.getFailedCps();
        boolean isEmptyDbCps = TxtUtils.isEmpty(dbOffline.getFailedCps());
        boolean isEmptyNewCps = TxtUtils.isEmpty(newFailCp);
        if (isEmptyDbCps || isEmptyNewCps) {
            failedCps = newFailCp;
        } else {
            StringBuilder newFailedCps = new StringBuilder(dbOffline.getFailedCps());
            newFailedCps.append(",").append(newFailCp);
            failedCps = newFailedCps.toString();
        }
        return failedCps;
    }

    /**
     * An entry with no video URI is not offline. Otherwise it counts as offline whenever
     * AndroidUtils.isOnlineVideo rejects its parsed URI.
     */
    public static boolean isOfflineVideo(PlayHistoryEntry historyEntry) {
        if (TxtUtils.isEmpty(historyEntry.getVideo_uri())) {
            return false;
        }

        Uri videoUri = Uri.parse(historyEntry.getVideo_uri());
        if (AndroidUtils.isOnlineVideo(videoUri)) {
            return false;
        } else {
            return true;
        }
    }
}
