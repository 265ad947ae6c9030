/*
 * Static helpers for the inner downloader: they map a DownloadInfo to its files on disk, delete
 * those files, read file lengths and free space, tell an HLS URL from others, build OkHttp headers
 * and cache whether the network may be used. A plain task's mLocalDir is a path prefix. Its
 * temporary file is mLocalDir plus ".midavia" and its final file is mLocalDir plus an extension. A
 * segmented task uses mLocalDir as a folder of numbered parts, and a slice task keeps everything
 * inside the folder mLocalDir. The getters, createDownloadFile and the delete methods all rely on
 * these same layouts, so they must change together.
 */
package com.pritenor.video.offline.download.inner;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pritenor.video.core.utils.OfflineNetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;

public class Downloads {
    public static final String TAG = "Downloads";

    /**
     * Closes non-null streams in the given order inside a single try, so the first IOException is
     * logged and the streams after it are not closed.
     */
    public static void closeStream(Closeable... streams) {
        if (isArrayEmpty(streams)) {
            return;
        }
        try {
            for (Closeable stream : streams) {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "close stream error: " + e.getMessage());
        }
    }

    /**
     * Decodes with Base64.DEFAULT and builds the string with the platform default charset;
     * malformed input makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(String origin) {
        byte[] bytes = Base64.decode(origin, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * True for a null array or a zero-length one, so a varargs call with no arguments counts as
     * empty.
     */
    public static <T> boolean isArrayEmpty(T... array) {
        return array == null || array.length == 0;
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void delAllFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A missing path or a plain file leaves nothing to do.
        boolean flag;
        File file = new File(path);
        // 如果文件路径所对应的文件存在，并且是一个文件夹
        if (!file.exists() || !file.isDirectory()) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            return;
        }
        // Empties the folder but leaves the folder itself; subfolders are emptied recursively and
        // then removed through delDir, which calls back into this method.
        String absolutePath = file.getAbsolutePath();
        String tempList[] = file.list();
        File temp;
        for (int i = 0; i < tempList.length; i++) {
            // 如果路径以File.separator结尾，直接相加，否则添加文件分隔符
            if (absolutePath.endsWith(File.separator)) {
                temp = new File(absolutePath + tempList[i]);
            } else {
                temp = new File(absolutePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) { // 如果是一个文件，直接删除
                temp.delete();
            }
            // A child directory is emptied before it is deleted because File.delete cannot remove
            // a non-empty directory.
            if (temp.isDirectory()) {
                delAllFiles(absolutePath + "/" + tempList[i]); // 删除文件夹里面的所有文件
                delDir(absolutePath + "/" + tempList[i]); // 删除文件夹
            }
        }
    }

    /**
     * Removes the folder and everything under it; an empty path is ignored.
     */
    public static void delDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delDir(new File(path));
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param file 被删除的目录
     */
    private static void delDir(File file) {
        if (file == null) {
            return;
        }

        // Any exception while emptying or deleting is logged and swallowed, so callers get no
        // failure signal.
        try {
            if (file != null) {
                delAllFiles(file.getAbsolutePath());
                file.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "Downloads delDir error: " + e.getMessage());
        }
    }

    /**
     * Deletes one file if it exists; File.delete also removes an empty directory, which deleteFile
     * relies on for the parent folder.
     */
    public static void delFile(File file) {
        if (file == null) {
            return;
        }
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "Downloads delFile fail: " + e.getMessage());
        }
    }

    /**
     * A slice task keeps everything under mLocalDir, so the whole directory goes. Otherwise both
     * the ".midavia" file and the final file are deleted, since either may exist.
     */
    public static void deleteFile(DownloadInfo info) {
        if (info == null) {
            return;
        }
        // dir ends up as the deleted folder for a slice task, or as the temporary file otherwise,
        // and its parent is then removed if left empty.
        File dir = null;
        if (info.isSlice()) {
            dir = new File(info.mLocalDir);
            delDir(dir);
        } else {
            dir = getDownloadFileWithExtend(info, info.getIndex());

            delFile(dir);
            File file = getDownloadFile(info, info.getIndex());
            delFile(file);
        }
        if (dir != null) {
            File parent = dir.getParentFile();
            if (parent != null) {
                // The parent goes only when nothing else is left in it, so other files in that
                // folder are kept.
                if (parent.exists() && parent.list().length == 0) {
                    delFile(parent);
                }
            }
        }
    }


    /**
     * 获取下载路径的文件夹
     */
    public static String getDownloadDir(DownloadInfo info) {
        // A slice task's folder is mLocalDir itself; otherwise mLocalDir is a file path prefix and
        // its parent is returned, e.g. "a/b/c" gives "a/b". mLocalDir must contain "/" here, or
        // substring throws.
        if (info != null && !TextUtils.isEmpty(info.mLocalDir)) {
            if (info.isSlice()) {
                return info.mLocalDir;
            } else {
                return info.mLocalDir.substring(0, info.mLocalDir.lastIndexOf("/"));
            }
        }
        return null;
    }

    /**
     * 计算已下载文件的长度
     */
    public static long calculateFileLength(final DownloadInfo info, int index) {
        // The temporary ".midavia" file is checked first because an unfinished download writes
        // there; if it is absent the final file is measured, and 0 is returned when neither
        // exists.
        File file = getDownloadFileWithExtend(info, index);
        if (file == null || !file.exists()) {
            file = getDownloadFile(info, index);
        }

        return (file != null && file.exists()) ? file.length() : 0;
    }

    /**
     * Returns the final file for a task: the folder mLocalDir for a slice task, mLocalDir plus the
     * URL's extension for a plain task, and for a segmented task either a part file or mLocalPath
     * depending on status.
     */
    public static File getDownloadFile(final DownloadInfo info, int index) {
        if (info == null || TextUtils.isEmpty(info.getUri())) {
            return null;
        }
        if (info.isSlice()) {
            return new File(info.mLocalDir);
        }
        // Example: a URI ending in "v.flv" gives "flv" and the file mLocalDir + ".flv".
        String type = null;
        if (!TextUtils.isEmpty(info.getUri())) {
            type = MimeTypeMap.getFileExtensionFromUrl(info.getUri());
        }

        // An extension equal to the cp name is handled like a missing one and becomes mp4.
        if (type.equalsIgnoreCase(info.getCp())) {
            type = "mp4";
        }

        // 没有后缀时默认使用mp4
        if (TextUtils.isEmpty(type)) {
            type = "mp4";
        }
        if (!info.isSegmentCp()) {
            return new File(info.mLocalDir + "." + type);
        }
        // Until the task succeeds each segment has its own file, e.g. index 3 gives
        // mLocalDir/3.mp4, and the segment folder is created here if missing; after success the
        // path stored in mLocalPath is returned instead.
        if (info.mStatus != DownloadInfo.STATUS_SUCCESS) {
            File file = new File(info.mLocalDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(info.mLocalDir + "/" + index + ".mp4");
        } else {
            return new File(info.mLocalPath);
        }
    }

    /**
     * 根据下载链接，获取文件对象
     */
    public static File getDownloadFileWithExtend(final DownloadInfo info, int index) {
        // Returns the temporary file used while downloading: mLocalDir + ".midavia" for a plain
        // task, mLocalDir/<index>.midavia for a segmented one, and the folder itself for a slice
        // task; the segment folder is created as a side effect.
        if (info == null || TextUtils.isEmpty(info.getUri())) {
            return null;
        } else if (info.isSlice()) {
            return new File(info.mLocalDir);
        } else {
            if (!info.isSegmentCp()) {
                return new File(info.mLocalDir + ".midavia");
            }
            File file = new File(info.mLocalDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(info.mLocalDir + "/" + index + ".midavia");
        }
    }

    /**
     * 根据下载地址，创建文件对象
     */
    public static File createDownloadFile(DownloadInfo info, int index) {
        // Unlike the getters this also creates parent folders. A slice task gets the file "index"
        // inside mLocalDir. A plain task gets mLocalDir + ".midavia", the same temporary file
        // calculateFileLength reads. A segmented task gets mLocalDir/<index>.mp4.
        File downloadFile = null;
        if (info == null || TextUtils.isEmpty(info.getUri())) {
            downloadFile = null;
        } else if (info.isSlice()) {
            downloadFile = new File(info.mLocalDir);
            if (!downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            downloadFile = new File(downloadFile, "index");
        } else {
            // The parent of the mLocalDir prefix is created first, so mLocalDir must contain "/".
            String dirPath = info.mLocalDir.substring(0, info.mLocalDir.lastIndexOf("/"));
            downloadFile = new File(dirPath);
            if (!downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            if (!info.isSegmentCp()) {
                return new File(info.mLocalDir + ".midavia");
            }
            File file = new File(info.mLocalDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(info.mLocalDir + "/" + index + ".mp4");
        }

        return downloadFile;
    }

    /**
     * 根据下载链接，获取视频的格式
     */
    public static int getVideoTypeByUri(final String uri) {
        // Returns 1 for an m3u8 stream and 0 for anything else. The URL extension decides when
        // MimeTypeMap finds one; only when it finds none is the whole URI searched for "m3u8", so
        // "x.mp4?f=m3u8" gives 0 while "play?f=m3u8" gives 1.
        if (TextUtils.isEmpty(uri)) {
            return 0;
        }

        int result = 0;

        String extens = MimeTypeMap.getFileExtensionFromUrl(uri);
        if (!TextUtils.isEmpty(extens)) {
            result = getVideoTypeByExtend(extens);
        } else {
            if (uri.toLowerCase().indexOf("m3u8") != -1) {
                result = 1;
            }
        }

        return result;
    }

    public static int getVideoTypeByExtend(final String extend) {
        int result = 0;
        if (TextUtils.isEmpty(extend)) {
            return 0;
        }

        // Case-insensitive, so both "m3u8" and "M3U8" give 1.
        if ("M3U8".equalsIgnoreCase(extend)) {
            result = 1;
        }

        return result;
    }

    /**
     * 获取磁盘可用空间的字节数
     */
    public static long getAvailableBytes(final String dir) {
        // Free bytes on the file system holding dir are available blocks times block size,
        // computed as long because the block count is long, e.g. 1000 blocks of 4096 bytes give
        // 4096000. A bad path makes StatFs throw IllegalArgumentException, which is caught here
        // and gives 0.
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }
        try {
            StatFs localStatFs = new StatFs(dir);
            long availableMaxBlocks = localStatFs.getAvailableBlocks();
            int blockSize = localStatFs.getBlockSize();
            return (availableMaxBlocks * blockSize);
        } catch (RuntimeException localRuntimeException) {
            return 0;
        }
    }

    public static boolean checkAvailableSpace(final String dir, final long mustNeedBytes) {
        // Strictly greater, so exactly mustNeedBytes free fails; a failed StatFs reads as 0 and
        // fails for any need of 0 or more.
        return getAvailableBytes(dir) > mustNeedBytes;
    }


    /**
     * Copies every map entry into a new OkHttp header builder, and a null or empty map gives an
     * empty builder; Headers.Builder.add throws on a null or illegal name or value.
     */
    public static Headers.Builder createHeadBuilder(Map<String, String> headerMap) {
        Headers.Builder builder = new Headers.Builder();
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.add(key, headerMap.get(key));
            }
        }
        return builder;
    }

    /**
     * Starts true so the first checkCanUseNetwork call queries the real network state.
     */
    private static boolean networkDirty = true;

    /**
     * Marks the cached result stale so the next checkCanUseNetwork call queries again.
     */
    public static void notifyNetworkChanged() {
        networkDirty = true;
    }


    /**
     * Last result of isFreeNetworkConnected, returned as long as networkDirty stays false.
     */
    private static boolean isFreeNetwork;

    /**
     * Queries only when forced or stale, then clears the stale flag and caches the answer for
     * later calls.
     */
    public static boolean checkCanUseNetwork(Context context, boolean forceCheck) {
        if (forceCheck || networkDirty) {
            networkDirty = false;

            isFreeNetwork = isFreeNetworkConnected(context);
        }

        return isFreeNetwork;
    }

    /**
     * Delegates the check to OfflineNetworkUtils.isAvailableNetworkConnected.
     */
    public static boolean isFreeNetworkConnected(final Context context) {
        return OfflineNetworkUtils.isAvailableNetworkConnected(context);
    }
}
