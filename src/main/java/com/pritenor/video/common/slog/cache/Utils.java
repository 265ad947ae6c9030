/*
 * Static file helpers for LogCache, each taking the enableLog flag only to decide whether to log.
 * They check and recreate the cache directory, create uniquely named files, and rename a file by
 * adding a suffix. They also list directory entries whose names end in a suffix and read a whole
 * file into bytes. Caught I/O failures come back as null or false.
 */
package com.pritenor.video.common.slog.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Utils {
    private static final String TAG = "Report-Utils";

    /**
     * True only for a non-null path that exists and is a directory; each failed check is logged on
     * its own.
     */
    static boolean isDir(File fileDir, boolean enableLog) {

        if (enableLog) {
            Log.d(TAG, "isDir is called : on Thread " + Thread.currentThread());
        }
        if (fileDir == null) {
            if (enableLog) {
                Log.d(TAG, "isDir : fileDir is null");
            }
            return false;
        }

        if (!fileDir.exists()) {
            if (enableLog) {
                Log.d(TAG, "isDir : fileDir is not exist : " + fileDir);
            }
            return false;
        }

        if (!fileDir.isDirectory()) {
            if (enableLog) {
                Log.d(TAG, "isDir : fileDir is NOT a dictionary :" + fileDir);
            }
            return false;
        }

        if (enableLog) {
            Log.d(TAG, "isDir : fileDir is a Dir :" + fileDir);
        }

        return true;
    }

    static void ensureFileDir(File cacheDir, boolean enableLog) {
        if (enableLog) {
            Log.d(TAG, "ensureFileDir is called : " + cacheDir + " on Thread " + Thread.currentThread());
        }
        boolean isDir = isDir(cacheDir, enableLog);
        if (!isDir) {
            // A plain file at the path is deleted first so that mkdirs() can create the directory;
            // both results are only logged, so the directory may still be missing afterwards.
            boolean isDelete = cacheDir.delete();
            boolean isMkdirs = cacheDir.mkdirs();
            if (enableLog) {
                Log.d(TAG, "ensureFileDir " + cacheDir + " is not a dir, try to create : " + "isDelete = " + isDelete + " isMkdirs = " + isMkdirs);
            }
        } else {
            if (enableLog) {
                Log.d(TAG, "ensureFileDir " + cacheDir + " is already dir");
            }
        }
    }

    static File createCacheFile(String suffix, String cacheDirPath, boolean enableLog) {
        if (enableLog) {
            Log.d(TAG, "createFile cacheDirPath = " + cacheDirPath + "; suffix = " + suffix);
        }
        File cachDir = new File(cacheDirPath);
        boolean isDir = isDir(cachDir, enableLog);
        if (!isDir) {
            if (cachDir.exists()) {//如果文件存在，但是不是文件夹，尝试删除该文件
                cachDir.delete();
            }
            //重新创建该文件夹
            cachDir.mkdirs();
        }
        // Two calls in the same millisecond differ only in the random part; createNewFile returns
        // false when the name is already taken, and null is returned then.
        File file = new File(cacheDirPath + "/" + generateFileName(suffix, enableLog));
        try {
            boolean createSuccess = file.createNewFile();
            if (createSuccess) {
                if (enableLog) {
                    Log.d(TAG, "createFile success");
                }
                return file;
            } else {
                if (enableLog) {
                    Log.d(TAG, "createFile fail");
                }
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (enableLog) {
                Log.d(TAG, "createFile fail");
            }
            return null;
        }

    }

    static String generateFileName(String suffix, boolean enableLog) {
        // The name is the current time in milliseconds, "_r", a random int that may be negative,
        // and then the suffix.
        return System.currentTimeMillis() + "_r" + (new Random().nextInt()) + suffix;
    }

    static boolean addFileSuffix(File appendFile, String fileSuffix, boolean enableLog) {
        if (enableLog) {
            Log.d(TAG, "addFileSuffix is called : file = " + appendFile + "; fileSuffix = " + fileSuffix);
        }
        // The suffix goes after the full name, so x.append becomes x.append.lock; renameTo returns
        // false when, for example, the file was already renamed, and no caller in LogCache checks
        // the result.
        String path = appendFile.getPath();
        String lockedPath = path + fileSuffix;
        return appendFile.renameTo(new File(lockedPath));
    }

    /**
     * Returns null when the directory is missing or empty, and otherwise a list that may be empty
     * when nothing matches, in listFiles() order, subdirectories included. A null or empty suffix
     * returns every entry.
     */
    static List<File> scanFileBySuffix(String fileSuffix, String cacheDirPath, boolean enableLog) {
        if (enableLog) {
            Log.d(TAG, "scan start ! cacheDirPath = " + cacheDirPath + "; suffix = " + fileSuffix);
        }
        File cacheDir = new File(cacheDirPath);
        if (!isDir(cacheDir, enableLog)) {
            return null;
        }
        List<File> listFile = null;
        File[] listFiles = cacheDir.listFiles();
        if (listFiles != null && listFiles.length > 0) {

            listFile = new ArrayList<>();
            if (fileSuffix == null || "".equals(fileSuffix)) {
                //如果没有设置后缀，默认全部文件，一般不建议这种方式
                for (File file : listFiles) {
                    listFile.add(file);
                }
            } else {
                for (File file : listFiles) {
                    if (file.getName().endsWith(fileSuffix)) {//查找匹配后缀的文件
                        listFile.add(file);
                        if (enableLog) {
                            Log.d(TAG, "scan " + file + " is scan and match");
                        }
                    } else {
                        if (enableLog) {
                            Log.d(TAG, "scan " + file + " is scan but NOT match");
                        }
                    }
                }
            }
        } else {
            if (enableLog) {
                Log.d(TAG, "scan : listFiles is null");
            }
        }
        return listFile;
    }

    /**
     * A null or empty path, a missing file or any exception while reading gives null.
     */
    static byte[] loadFile(String path, boolean enableLog) {
        byte[] bytes;
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(file)) {
                int length = inputStream.available();
                bytes = new byte[length];
                inputStream.read(bytes);
                inputStream.close();
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
