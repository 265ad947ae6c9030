/*
 * Static file-system helpers for the app: existence checks, creating, deleting, moving and
 * renaming files and directories, and reading or writing whole files as bytes, JSON, JPEG images
 * or Java-serialized objects. Copy jobs run on an IO task from AsyncTaskUtils and report success
 * or failure to an IApkCopyListener through the UI handler; the zip variant skips entries whose
 * bytes already match the target file by MD5. Other helpers split path strings into directory,
 * name and extension, and guess or convert a text file's charset with UniversalDetector. The only
 * shared state is the static video-extension set that isVideo checks.
 */
package com.pritenor.video.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.impl.IApkCopyListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Extensions are lowercase and have no leading dot, because getFileExtension lowercases its
     * result and returns the text after the last dot.
     */
    public static final String[] VIDEO_EXTENSIONS = new String[]{"3g2", "3gp", "3gp2", "3gpp", "3gpp2", "avi", "avb", "asf", "asx", "avs", "box", "divx", "flv", "f4v", "m2v", "m4v", "mkv", "mov",
            "mp4", "mpg", "mpeg", "ndivx", "ra", "rm", "ram", "rmvb", "ts", "v8", "vob", "wmv", "xvid","webm"};

    /**
     * Built once from VIDEO_EXTENSIONS when the class loads, so isVideo can look up an extension
     * in the set instead of scanning the array.
     */
    public static final HashSet<String> mHashVideo = new HashSet<String>(Arrays.asList(VIDEO_EXTENSIONS));

    /**
     * A null or empty path gives false without creating a File.
     */
    public static boolean existsFile(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return false;
        }

        return existsFile(new File(filePath));
    }

    /**
     * The authority is the application id plus ".fileprovider" and must match the FileProvider
     * declared for the app. A missing file gives null, so callers must check the result before
     * using it.
     */
    public static Uri getFileUri(Context context, String filePath) {
        String authority = AppConfig.APPLICATION_ID + ".fileprovider";
        File file = new File(filePath);
        if (file.exists()) {
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return null;
        }


    }

    /**
     * 文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean existsFile(File file) {
        if (file == null) return false;

        return file.exists();
    }

    /**
     * 触摸文件，如果路径下文件存在，则根据是否重新生成来确定是否要删除文件； 如果路径下文件不存在，则根据路径生成新的文件
     *
     * @param path
     * @param isRegen
     * @return
     */
    public static File touchFile(String path, boolean isRegen) {
        // Returns null only for an empty path. Otherwise the File is returned even when an
        // IOException was printed, so a non-null result does not prove the file exists.
        if (TxtUtils.isEmpty(path)) {
            return null;
        }

        File file = null;
        try {
            file = new File(path);
            // An existing file is left alone unless isRegen is set, in which case it is deleted
            // and recreated empty.
            if (existsFile(file)) {
                if (isRegen) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                // Parent directories are made first because createNewFile throws IOException when
                // the parent is missing.
                createDir(file.getParentFile());
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 创建文件夹
     *
     * @param filePath
     * @return
     */
    public static File createDir(String filePath) {
        if (TxtUtils.isEmpty(filePath)) return null;

        return createDir(new File(filePath));
    }

    /**
     * 创建文件夹
     *
     * @param file
     * @return
     */
    public static File createDir(File file) {
        // The File is returned whether or not mkdirs succeeded, and an existing plain file with
        // that path is returned unchanged.
        if (file == null) return null;

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 删除文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        if (TxtUtils.isEmpty(filePath)) return false;

        return deleteFile(new File(filePath));
    }

    /**
     * 删除文件
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        // Only non-directories are deleted. A directory or a missing file gives false.
        boolean retVal = false;
        if (existsFile(file) && !file.isDirectory()) {
            retVal = file.delete();
        }
        return retVal;
    }

    /**
     * 删除文件夹下的所有文件
     *
     * @param dirPath
     * @return
     */
    public static boolean deleteDirFile(String dirPath) {
        // Removes only the plain files directly inside the directory and leaves subdirectories and
        // their contents alone. Any non-empty path returns true, even when the directory is
        // missing or a delete fails.
        if (TxtUtils.isEmpty(dirPath)) {
            return false;
        }

        File dirFile = new File(dirPath);
        if (existsFile(dirFile) && dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 删除文件或文件夹
     *
     * @param dirOrFilePath
     * @return
     */
    public static boolean deleteDirOrFile(String dirOrFilePath) {
        if (TxtUtils.isEmpty(dirOrFilePath)) {
            return false;
        }

        return deleteDirOrFile(new File(dirOrFilePath));
    }

    /**
     * 删除文件或文件夹
     *
     * @param dirOrFile
     * @return
     */
    public static boolean deleteDirOrFile(File dirOrFile) {
        // Depth-first: children are removed before their parent because File.delete fails on a
        // non-empty directory. The return value reflects only the delete of the top entry.
        boolean retVal = false;
        if (existsFile(dirOrFile)) {

            // 遍历所有子文件
            if (dirOrFile.isDirectory()) {
                File[] files = dirOrFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteDirOrFile(file);
                    }
                }
            }

            retVal = dirOrFile.delete();
        }

        return retVal;
    }

    /**
     * 删除文件夹下面除指定文件外的所有文件
     *
     * @param savePath
     */
    public static boolean deleteDirWithoutFile(String savePath) {
        if (TxtUtils.isEmpty(savePath)) return false;

        return deleteDirWithoutFile(new File(savePath));
    }

    /**
     * 删除文件夹下面除指定文件外的所有文件
     *
     * @param save
     */
    public static boolean deleteDirWithoutFile(File save) {
        // Keeps the given file and removes every sibling in its parent, recursing into
        // subdirectories. Siblings are matched by name: for /a/b/keep.mp4, everything in /a/b
        // except keep.mp4 is deleted. Returns false when the file is missing or is a directory.
        if (existsFile(save) && !save.isDirectory()) {
            File paretFile = save.getParentFile();
            if (existsFile(paretFile)) {
                File[] files = paretFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!save.getName().equals(file.getName())) {
                            deleteDirOrFile(file);
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文件夹下所有文件个数
     *
     * @param dirPath
     * @return <0 文件夹不存在
     */
    public static int getFileCountInDir(String dirPath) {
        if (TxtUtils.isEmpty(dirPath)) return -1;

        return getFileCountInDir(new File(dirPath));
    }

    /**
     * 获取文件夹下所有文件个数
     *
     * @param dirFile
     * @return <0 文件夹不存在
     */
    public static int getFileCountInDir(File dirFile) {
        // Counts only the immediate entries, subdirectories included, and does not recurse. A
        // missing path or a non-directory gives -1.
        int count = -1;
        if (existsFile(dirFile) && dirFile.isDirectory()) {
            count = dirFile.listFiles().length;
        }

        return count;
    }

    /**
     * 移动文件
     *
     * @param srcFilePath
     * @param dstFilePath
     * @return
     */
    public static boolean moveFile(String srcFilePath, String dstFilePath) {
        if (TxtUtils.isEmpty(srcFilePath)) return false;

        return moveFile(new File(srcFilePath), dstFilePath);
    }

    /**
     * 移动文件
     *
     * @param srcFile
     * @param dstFilePath
     * @return
     */
    public static boolean moveFile(File srcFile, String dstFilePath) {
        return moveFile(srcFile, new File(dstFilePath));
    }

    /**
     * 移动文件
     *
     * @param srcFile
     * @param dstFile
     * @return
     */
    public static boolean moveFile(File srcFile, File dstFile) {
        // The destination's parent directory is created first, then the result of renameTo is
        // returned; nothing falls back to copying bytes when the rename fails.
        if (!existsFile(srcFile) || dstFile == null) {
            return false;
        }

        createDir(dstFile.getParentFile());
        return srcFile.renameTo(dstFile);
    }

    /**
     * Replaces any existing file completely. A null array or an empty path returns false before
     * anything on disk is touched.
     */
    public static boolean saveFile(byte[] data, String filePath) {
        if (data == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            // Append mode opens a file that was just deleted and recreated, so writing still
            // starts at offset zero.
            fos = new FileOutputStream(file, true);
            fos.write(data);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            return false;
        } finally {
            // This second close is reached on every path, so the stream is also released when
            // write throws before the explicit close.
            closeSafely(fos);
        }
    }

    /**
     * Returns null for an empty path, a missing file or any exception. The buffer is sized from
     * available() and filled with a single read.
     */
    public static byte[] loadFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }


        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            return data;
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            return null;
        } finally {
            closeSafely(fis);
        }
    }

    /**
     * Exceptions from close are printed and swallowed so that cleanup in finally blocks cannot
     * throw.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on an IO task. The listener gets true after every byte is copied and false on any
     * exception, for example a missing source. FileOutputStream truncates an existing destination.
     */
    public static void copy(final String fromFile, final String toFile, final IApkCopyListener copyListener) {
        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {
                InputStream ins = null;
                OutputStream ous = null;
                try {
                    ins = new FileInputStream(new File(fromFile));
                    ous = new FileOutputStream(new File(toFile));
                    copy(ins, ous);
                    runOnUiThread(copyListener, true);
                } catch (Exception e) {
                    runOnUiThread(copyListener, false);
                } finally {
                    closeSafely(ins);
                    closeSafely(ous);
                }
            }
        });
    }

    /***
     * 将apk中assets下指定的文件复制到目标目录
     *
     * @param apkPath
     * @param targetDirPath
     * @param entryEndPath
     * @param copyListener
     */
    public static void copyZipEntryFile(final String apkPath, final String targetDirPath, final String entryEndPath, final IApkCopyListener copyListener) {
        // Scans every entry of the archive at apkPath and copies each entry whose name ends with
        // "assets/" plus entryEndPath into targetDirPath under its last path segment. With
        // entryEndPath "a/b.dat", the entry "assets/a/b.dat" becomes targetDir/b.dat. The listener
        // fires once per match, so no match means no callback, and an exception sends false,
        // possibly after earlier true calls.
        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {
                ZipFile zipFile = null;
                try {
                    File targetDir = new File(targetDirPath);
                    zipFile = new ZipFile(apkPath);
                    for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        String entryName = entry.getName();
                        if (entryName.endsWith("assets/" + entryEndPath)) {
                            LogUtils.d(TAG, "entry name: " + toShortName(entryName) + ", size:" + entry.getSize());
                            copy2(zipFile, entry, targetDir);
                            runOnUiThread(copyListener, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(copyListener, false);
                } finally {
                    closeSafely(zipFile);
                }
            }
        });
    }

    /**
     * Posts to the UI handler so the listener always runs on the UI thread, whichever thread
     * reports the result.
     */
    private static void runOnUiThread(final IApkCopyListener copyListener, final boolean isSuccess) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {

            @Override
            public void run() {
                copyListener.copyApkResult(isSuccess);
            }
        });
    }

    /**
     * The target file name is the entry name after its last '/'.
     */
    public static void copy2(ZipFile zipFile, ZipEntry zipEntry, File targetDir) throws IOException {
        String shortName = toShortName(zipEntry.getName());
        copy2(zipFile, zipEntry, targetDir, shortName);
    }

    private static void copy2(ZipFile zipFile, ZipEntry zipEntry, File targetDir, String shortName) throws IOException {
        File targetFile = new File(targetDir, shortName);
        // If an existing file's MD5 equals the entry's MD5 (compared ignoring case), the copy is
        // skipped so unchanged assets are not rewritten.
        if (targetFile.exists() && targetFile.isFile()) {
            String md5 = CipherUtils.MD5(targetFile);
            String zipMd5 = CipherUtils.MD5(zipFile.getInputStream(zipEntry));
            if (md5.equalsIgnoreCase(zipMd5)) {
                return;
            }
        }
        // Reached when the target is missing or its content differs, so a stale copy is removed
        // before the new bytes are written.
        targetFile.delete();

        FileOutputStream fos = null;
        InputStream ins = null;
        try {
            fos = new FileOutputStream(targetFile);
            ins = zipFile.getInputStream(zipEntry);
            long n = copy(ins, fos);
            // A byte count that differs from the size recorded in the archive is turned into an
            // IOException, which the caller reports as a failure.
            if (n != zipEntry.getSize()) {
                throw new IOException("copy error.");
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (ins != null) {
                ins.close();
            }
        }
    }

    /**
     * Text after the last '/': "assets/x/y.so" gives "y.so". A name without a slash comes back
     * whole because lastIndexOf returns -1, and a trailing slash gives "".
     */
    public static String toShortName(String name) {
        int last = name.lastIndexOf('/');
        return name.substring(last + 1);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the total byte count. Neither
     * stream is flushed or closed here; the caller owns both.
     */
    public static long copy(InputStream ins, OutputStream ous) throws IOException {
        long count = 0L;
        byte[] buf = new byte[4096];
        while (true) {
            int n = ins.read(buf);
            if (n == -1) {
                break;
            }
            ous.write(buf, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * An empty path is ignored.
     */
    public static void delDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        delDir(file);
    }

    /**
     * Empties the directory through delAllFiles and then deletes it. For a plain file delAllFiles
     * returns at once and delete removes the file. Exceptions are only logged as warnings.
     */
    private static void delDir(File f) {
        if (f == null)
            return;
        try {
            if (f != null) {

                delAllFiles(f.getAbsolutePath());
                f.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "Downloads delDir error: " + e.getMessage());
        }
    }

    /**
     * Removes everything inside the directory but keeps the directory itself. A missing path or a
     * non-directory returns at once.
     */
    public static void delAllFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File apkFile = new File(path);
        if (!apkFile.exists())
            return;

        if (!apkFile.isDirectory())
            return;

        path = apkFile.getAbsolutePath();
        String[] fileList = apkFile.list();
        File temp;
        for (int i = 0; i < fileList.length; i++) {
            // The separator is added only when the path lacks one, so a path such as "/data/" does
            // not end up with a doubled slash.
            if (path.endsWith(File.separator)) {// 如果文件夹末尾包含/
                temp = new File(path + fileList[i]);
            } else {
                temp = new File(path + File.separator + fileList[i]);
            }

            // 判断是文件还是指定文件夹
            if (temp.isFile()) {// 如果是文件直接删除
                temp.delete();
            }
            // 删除文件夹
            if (temp.isDirectory()) {// 如果是文件夹递归删除其中的文件然后删除文件夹
                // 删除文件夹里面的文件
                delAllFiles(path + "/" + fileList[i]);

                // 删除文件夹
                delDir(path + "/" + fileList[i]);
            }
        }
    }

    /**
     * @param configPath 配置文件路径
     * @return
     * @description 获取缓存下的配置文件对象
     */
    public static <T> T loadJsonOjectFile(String configPath, Type type) {
        // Reads the file through loadFile, decodes it as UTF-8 and parses it with Gson into the
        // given type. A missing file makes loadFile return null, the String constructor then
        // throws, and the catch returns null, so null covers a missing, unreadable or malformed
        // file.
        LogUtils.closedFunctionLog(TAG, "load cp info from local");
        try {
            String jsonData = new String(FileUtils.loadFile(configPath), "utf-8");
            return GlobalGson.get().fromJson(jsonData, type);
        } catch (Exception e) {
            LogUtils.e(TAG, "No local cp config file!");
            return null;
        }
    }

    /**
     * @param fileName assets下面文件的相对路径
     * @return
     * @description 获取assets中某个文件夹下面的配置文件对象
     */
    public static <T> T loadJsonObjectAssets(Context context, String fileName, Type type) {

        // fileName is relative to the assets root. The reader uses the default charset, and it is
        // closed in finally whether or not parsing succeeded.
        LogUtils.closedFunctionLog(TAG, "load cp info from assets");
        InputStreamReader jsonStream = null;
        try {
            jsonStream = new InputStreamReader(context.getAssets().open(fileName));
            return GlobalGson.get().fromJson(jsonStream, type);
        } catch (Exception e) {
            LogUtils.e(TAG, "No config file in assets");
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeSafely(jsonStream);
        }
    }

    /**
     * 获取文件大小
     *
     * @param filePath
     * @return
     */
    public static long getFileLength(String filePath) {
        // An empty path gives 0.
        if (TxtUtils.isEmpty(filePath)) return 0;

        return getFileLength(new File(filePath));
    }

    /**
     * 获取文件大小
     *
     * @param file
     * @return
     */
    public static long getFileLength(File file) {
        // A missing file and an empty file both give 0, so the result cannot tell them apart.
        long len = 0;
        if (file != null && file.exists()) {
            len = file.length();
        }

        return len;
    }

    /**
     * 判断文件编码
     */
    public static String guessFileCharset(String file) {
        // Feeds the file to UniversalDetector in 4096-byte chunks until end of file or until the
        // detector has decided. dataEnd makes it settle on a guess. Returns null when no charset
        // was found or on any error.
        String retVal = null;
        byte[] buff = new byte[4096];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buff)) > 0 && !detector.isDone()) {
                detector.handleData(buff, 0, nread);
            }
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            retVal = encoding;
            if (encoding != null) {
                Log.d(TAG, "guessFileCharset: encoding = " + encoding);
            } else {
                Log.d(TAG, "guessFileCharset: encoding = null");
            }

            detector.reset();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    /**
     * 转换文件编码
     */
    public static void convertFileCharset(String srcFile, String srcCharset, String destFile, String destCharset) {
        // Re-encodes line by line. readLine drops the original line terminators and newLine writes
        // the platform separator instead, so the last line always ends with one. Errors are
        // printed and there is no return value for the caller to check.
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            File file = new File(destFile);
            // An existing destination is deleted before the source is opened, so it is gone even
            // if opening the source then fails.
            if (file.exists()) {
                file.delete();
            }

            br = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), srcCharset));
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), destCharset));

            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                bw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取当前所在目录
     * <p/>
     * note:这个方法直接通过字符串来获取，因此不会判断该文件是不是真的存在
     */
    public static String getCurrentDirectory(String filepath) {
        // Keeps the trailing separator: "/sdcard/a.mp4" gives "/sdcard/". A path with no separator
        // gives null.
        if (filepath == null) return null;

        int lastSlash = filepath.lastIndexOf(File.separator);

        String retVal;
        if (lastSlash >= 0 && lastSlash <= filepath.length()) {
            retVal = filepath.substring(0, lastSlash + 1);
        } else {
            retVal = null;
        }
        return retVal;
    }

    /**
     * 获取表示"纯文件名"
     */
    public static String getPureFileName(String filepath) {
        // Worked cases: "/sdcard/movie.mp4" gives "movie". A path with no dot returns everything
        // after the last separator, or the whole string when there is none. "movie.mp4" gives null
        // because no separator precedes the dot, "/a.b/c" gives null because the dot comes before
        // the separator, and "/x/.hidden" gives "".
        if (filepath == null) return null;

        String retVal = null;
        int totalLen = filepath.length();

        int lastSlash = filepath.lastIndexOf(File.separator);
        int lastDot = filepath.lastIndexOf(".");

        if (lastDot < 0) {
            retVal = filepath.substring(lastSlash + 1);
        } else if (lastSlash < lastDot &&
                lastSlash >= 0 && lastSlash <= totalLen &&
                lastDot > 0 && lastDot < totalLen) {
            retVal = filepath.substring(lastSlash + 1, lastDot);
        } else {
            retVal = null;
        }

        return retVal;
    }

    /**
     * 获取表示"文件名称"
     */
    public static String getFileName(String filepath) {
        // "/a/b.mp4" gives "b.mp4" and "/a/" gives null. A path with no separator, and null, are
        // returned unchanged.
        String retVal = filepath;

        if (filepath != null) {
            int lastSlash = filepath.lastIndexOf(File.separator);
            if (lastSlash >= 0 && lastSlash < filepath.length()) {
                if ((lastSlash + 1) < filepath.length()) {
                    retVal = filepath.substring(lastSlash + 1, filepath.length());
                } else {
                    retVal = null;
                }
            }
        }

        return retVal;
    }

    /**
     * 获取父目录的“纯”名称:<br>
     */
    public static String getPureParentDir(String filepath) {
        // Works only on paths that exist. A directory gives its own name, and a file gives its
        // parent's name, so "/sdcard/Movies/a.mp4" gives "Movies".
        String retVal = null;
        if (filepath == null) {
            return retVal;
        }

        File f = new File(filepath);
        if (!f.exists()) {
            return retVal;
        }

        if (f.isDirectory()) {
            retVal = f.getName();
        } else {
            String parentDir = f.getParent();
            if (parentDir != null) {
                retVal = new File(parentDir).getName();
            }
        }

        return retVal;
    }

    /**
     * A file without a usable extension yields null, which the set never contains, so the result
     * is false.
     */
    public static boolean isVideo(File file) {
        String ext = getFileExtension(file);
        return mHashVideo.contains(ext);
    }

    public static boolean isVideo(String filename) {
        String ext = getFileExtension(filename);
        return mHashVideo.contains(ext);
    }

    /**
     * The dot must be neither first nor last: ".mkv" and "a." give null, while "A.MP4" gives
     * "mp4". Only getName is examined, so dots in directory names are ignored.
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        }

        String fileName = file.getName();
        int i = fileName.lastIndexOf('.');

        if (i > 0 && i < fileName.length() - 1) {
            return fileName.substring(i + 1).toLowerCase();
        }
        return null;
    }

    /**
     * The whole string is searched, so unlike the File version a dot in a directory counts:
     * "/dir.v/file" gives "v/file".
     */
    public static String getFileExtension(String filename) {
        if (TxtUtils.isEmpty(filename)) {
            return null;
        }

        int i = filename.lastIndexOf('.');
        if (i > 0 && i < filename.length() - 1) {
            return filename.substring(i + 1).toLowerCase();
        }

        return null;
    }

    /**
     * For http and https URLs the last path segment is taken after Uri parsing, so any query
     * string is excluded. Local paths keep the text after the last separator, and a path with no
     * separator is returned as given.
     */
    public static String getVideoFileName(String videoPath) {
        String videoFileName = videoPath;
        if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
            Uri videoUri = Uri.parse(videoPath);
            videoFileName = videoUri.getLastPathSegment();
        } else {
            int startIndex = videoPath.lastIndexOf(File.separator);
            if (startIndex >= 0) {
                videoFileName = videoPath.substring(startIndex + 1);
            }
        }
        return videoFileName;
    }

    /**
     * 得到缓存的图片路径
     *
     * @param context
     * @return
     */
    public static String getThumbCachePath(Context context) {
        // The returned path ends with "/" and is returned even when mkdirs fails, because
        // exceptions are only printed.
        String basePath = context.getExternalCacheDir() + "/thumb/";
        try {
            File baseFile = new File(basePath);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return basePath;
    }

    /**
     * 图片缓存路径信息
     */
    public static String getImageCachePath(Context context) {

        // mkdir creates just the last level, so the external cache directory must already exist. A
        // failure is only logged and the path is still returned.
        String imageCachePath = context.getExternalCacheDir() + "/images/";
        File imagesCacheFile = new File(imageCachePath);
        boolean result = true;
        if (!imagesCacheFile.exists()) {
            result = imagesCacheFile.mkdir();
        }

        if (!result) {
            LogUtils.d(LogUtils.TAG, "创建图片缓存文件夹失败! ! !");
        }

        return imageCachePath;
    }

    /**
     * 将图片以JPEG格式保存到指定路径
     *
     * @param imageUrl
     * @param bitmap
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void saveToFileImp(String imageUrl, Bitmap bitmap) {
        // Writes JPEG at quality 90 and overwrites any existing file. The boolean result of
        // compress is not checked.
        if (bitmap == null || TextUtils.isEmpty(imageUrl)) return;

        File savePhoto = new File(imageUrl);
        OutputStream os = null;
        try {
            os = new FileOutputStream(savePhoto);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 计算文件或者目录的大小
     *
     * @param file
     * @return
     */
    public static long getDirectoryTotalSize(File file) {
        // Sums file lengths recursively. A missing path prints a message to standard output and
        // counts as 0.
        if (file.exists()) {
            long totalSize = 0;
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                for (File tmpFile : subFiles)
                    totalSize += getDirectoryTotalSize(tmpFile);

                return totalSize;
            } else {
                return file.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0;
        }
    }

    /**
     * 计算文件或者目录的大小
     *
     * @param dirPath
     * @return
     */
    public static long getDirectoryTotalSize(String dirPath) {
        File sportFileDir = new File(dirPath);
        return getDirectoryTotalSize(sportFileDir);
    }

    /**
     * Same result as existsFile(String), but the emptiness check uses TextUtils.
     */
    public static boolean isFileExist(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * 重命名
     *
     * @param oldPath
     * @param newPath
     * @return
     */
    public static boolean renameFile(String oldPath, String newPath) {
        // Equal paths and a missing source give false. Otherwise the result is true whether or not
        // renameTo succeeded.
        if (!oldPath.equals(newPath)) {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!oldFile.exists()) {
                return false;
            } else {
                oldFile.renameTo(newFile);
                return true;
            }
        }

        return false;
    }

    /**
     * 将一个对象序列化至文件
     *
     * @param filePath
     * @param object
     */
    public static void serializeToFile(String filePath, Serializable object) {
        // Overwrites the file. Every object reachable from the argument must be serializable,
        // otherwise writeObject throws an IOException, which is only printed.
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(filePath));
            outputStream.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null on any IO or class-resolution error. The caller has to cast the result to the
     * expected type.
     */
    public static Object deSerializeFromFile(String filePath) {
        ObjectInputStream inputStream = null;
        Object object = null;
        try {
            // 反序列化
            inputStream = new ObjectInputStream(new FileInputStream(new File(filePath)));
            object = inputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    public static void cleanFile(String filePath) {
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            // Opening with append set to false truncates an existing file to zero length, or
            // creates it when the parent exists. The flush that follows writes nothing.
            fileWriter = new FileWriter(filePath, false);
            printWriter = new PrintWriter(fileWriter, false);
            printWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
