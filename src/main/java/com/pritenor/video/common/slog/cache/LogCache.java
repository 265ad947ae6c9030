/*
 * Buffers log strings in files under a cache directory, hands files that have filled up to upload
 * listeners, and deletes them once they are sent. All file work runs on one HandlerThread through
 * CacheHandler. cache() posts each entry, and the handler appends it with a divider to an .append
 * file. After startIntervalScan(), each scan locks .append files that have reached lockFileLength,
 * sends each .lock file to the listeners and deletes .done files. A file's stage is kept only in
 * its name on disk, and entries a listener reports as failed are written back into an .append
 * file.
 */
package com.pritenor.video.common.slog.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class LogCache {

    private final static String TAG = "Report-LogCache";
    /**
     * Written after every entry, the last one included, and used again by split() when reading, so
     * an entry that itself contains this text is read back as several entries.
     */
    private static final String ENTITY_DIVIDER = "@#!#@";//日志实体之间的分割符号


    /**
     * A file moves from .append to .append.lock to .append.lock.done, each suffix added after the
     * full name, so a scan for one suffix matches only files at that stage.
     */
    private static final String SUFFIX_APPEND = ".append";//文件追加后缀
    private static final String SUFFIX_LOCK = ".lock";//文件锁定后缀
    private static final String SUFFIX_DONE = ".done";//文件处理完成后缀


    //lock file 缓存扫描时间间隔
    private long scanIntervalMillis;
    //文件缓存文件夹路径
    private String cacheDirPath;
    //当前append文件追加后锁定文件的大小,建议调大，减少读取次数
    private long lockFileLength;

    /**
     * When true, each step logs through android.util.Log, full entry contents included.
     */
    private boolean enableLog;

    /**
     * Every message, and with it every file read, write and rename of this instance, runs on this
     * thread's looper one at a time.
     */
    private HandlerThread handlerThread;
    private CacheHandler cacheHandler;

    /**
     * Called in list order by send(); when null, send() returns at once and .lock files stay on
     * disk.
     */
    private List<OnSendListener> onSendListenerList;

    /**
     * Private, so instances come only from Builder.
     */
    private LogCache(String cacheDirPath, long scanIntervalMillis, long lockFileLength, HandlerThread handlerThread, List<OnSendListener> onSendListenerList, boolean enableLog) {
        this.cacheDirPath = cacheDirPath;
        this.scanIntervalMillis = scanIntervalMillis;
        this.lockFileLength = lockFileLength;
        this.handlerThread = handlerThread;
        this.onSendListenerList = onSendListenerList;
        this.enableLog = enableLog;

        //确保handlerThread启动
        if (!handlerThread.isAlive()) {
            // The thread must be running before getLooper(), which blocks until its looper exists;
            // a thread that is already alive is reused.
            handlerThread.start();
        }

        cacheHandler = new CacheHandler(handlerThread.getLooper());

        //确保文件夹存在
        Utils.ensureFileDir(new File(cacheDirPath), enableLog);
    }

    public static class Builder {

        /**
         * Defaults are a scan every 30 seconds and a file locked once it holds 5 * 1024 = 5120
         * bytes.
         */
        private long scanIntervalMillis = 30 * 1000;
        private long lockFileLength = 5 * 1024;//默认5K
        private HandlerThread handlerThread;
        private List<OnSendListener> onSendListenerList;

        private String cacheDirPath;
        private boolean enableLog = false;

        /**
         * These three have no defaults; cacheDirPath and handlerThread must be non-null because
         * the constructor calls methods on both.
         */
        public Builder(String cacheDirPath, HandlerThread handlerThread, List<OnSendListener> onSendListenerList) {
            this.cacheDirPath = cacheDirPath;
            this.handlerThread = handlerThread;
            this.onSendListenerList = onSendListenerList;
        }

        public Builder lockFileLenght(long lockFileLength) {
            this.lockFileLength = lockFileLength;
            return this;
        }

        public Builder scanIntervalMillis(long scanIntervalMillis) {
            this.scanIntervalMillis = scanIntervalMillis;
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public LogCache build() {
            return new LogCache(cacheDirPath, scanIntervalMillis, lockFileLength, handlerThread, onSendListenerList, enableLog);
        }
    }


    /**
     * 需要调用该方法，才会进入start之后的扫描过程
     */
    public void startIntervalScan() {
        // No scan runs until this is called; the first one runs after one interval and each scan
        // posts the next, so every call starts another repeating chain.
        cacheHandler.sendScanMsg(scanIntervalMillis);
    }

    /**
     * Any thread may call this; the entry is only posted here and written later on the handler
     * thread, so a failed write is not reported to the caller.
     */
    public void cache(String data) {
        if (enableLog) {
            Log.d(TAG, "cache is called : data = " + data + "; cacheDirPath = " + cacheDirPath);
        }
        if (data == null || "".equals(data)) {
            if (enableLog) {
                Log.d(TAG, "cache data is empty");
            }
            return;
        }
        // Null or empty data is dropped by the check above and never queued.
        cacheHandler.sendCacheMsg(data, 0L);
    }

    /**
     * Returns false when no .append file could be found or created, and the entry is then dropped.
     */
    private boolean doCache(String singleData) {
        if (enableLog) {
            Log.d(TAG, "doCache single data = " + singleData);
        }
        File targetCacheFile = getCacheTargetFile();
        if (targetCacheFile == null) {
            return false;
        }
        return appendStringToFile(singleData + ENTITY_DIVIDER, targetCacheFile);
    }


    /**
     * Writes all entries in one append, each followed by the divider; send() uses it to put back
     * entries that failed.
     */
    private boolean doCache(List<String> listData) {
        if (enableLog) {
            Log.d(TAG, "doCache list data" + listData);
        }
        File targetCacheFile = getCacheTargetFile();
        if (targetCacheFile == null) {
            return false;
        }
        return appendStringToFile(mergeString(listData), targetCacheFile);
    }


    //获取当前可以使用的缓存文件
    private File getCacheTargetFile() {

        if (enableLog) {
            Log.d(TAG, "getCacheTargetFile is called");
        }
        // Takes the first .append file, in listFiles() order, that is still below lockFileLength;
        // full files met before it are renamed to .lock, and files after it are not checked. With
        // lockFileLength 5120, files of 5200 and 300 bytes in that order lock the first and return
        // the second. A file can pass the limit because the size check comes before the append.
        List<File> listAppendFiles = Utils.scanFileBySuffix(SUFFIX_APPEND, cacheDirPath, enableLog);
        File targetAppendFile = null;
        if (listAppendFiles != null && listAppendFiles.size() > 0) {

            for (File appendFile : listAppendFiles) {
                if (appendFile.length() < lockFileLength) {
                    targetAppendFile = appendFile;
                    break;
                } else {//当前文件已经满了，需要重命名
                    Utils.addFileSuffix(appendFile, SUFFIX_LOCK, enableLog);
                }
            }

            // Reached when every .append file was full; the result is null if creation fails.
            if (targetAppendFile == null) {
                //创建文件
                targetAppendFile = Utils.createCacheFile(SUFFIX_APPEND, cacheDirPath, enableLog);
            }
        } else {
            //创建文件
            targetAppendFile = Utils.createCacheFile(SUFFIX_APPEND, cacheDirPath, enableLog);
        }

        return targetAppendFile;
    }

    /**
     * Opens in append mode on each call and closes in finally, so no stream stays open between
     * messages; a null or missing file writes nothing and returns false.
     */
    private boolean appendStringToFile(String data, File appendFile) {
        if (enableLog) {
            Log.d(TAG, "appendStringToFile is called: data = " + data + "; appendFile = " + (appendFile == null ? "" : appendFile.toString()));
        }
        boolean isSuccess = false;
        if (appendFile != null && appendFile.exists()) {
            if (enableLog) {
                Log.d(TAG, "appendStringToFile: " + appendFile + " is exist");
            }

            byte[] fileBytes = data.getBytes();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(appendFile, true);
                fos.write(fileBytes);
                fos.flush();
                isSuccess = true;
                if (enableLog) {
                    Log.d(TAG, "appendStringToFile file = " + appendFile + " success");
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (enableLog) {
                    Log.d(TAG, "appendStringToFile file = " + appendFile + " FAIL");
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            if (enableLog) {
                Log.d(TAG, "appendStringToFile File Not Exist");
            }
        }
        return isSuccess;
    }


    /**
     * Receives all entries of one .lock file; a null or empty return counts as everything sent.
     */
    public interface OnSendListener {
        //外部调用实现该接口，实现数据的上传
        //返回值表示发送失败的数据
        List<String> onSend(List<String> listLogEntities);
    }

    private void send(File sendFile) {

        if (enableLog) {
            Log.d(TAG, "send is call file = " + sendFile + " cacheDirPath = " + cacheDirPath + " on Thread " + Thread.currentThread());
        }

        if (onSendListenerList == null) {
            return;
        }

        // A null list, from a missing or unreadable file, skips all listeners.
        List<String> listLogEntities = parseFileToStringList(sendFile);
        if (listLogEntities != null && onSendListenerList != null) {

            List<String> listAllFailed = null;
            // An empty listener list sends nothing, so the file keeps its .lock name and is read
            // again on every scan.
            for (OnSendListener sendListener : onSendListenerList) {
                if (enableLog) {
                    Log.d(TAG, "send : sendListener = " + sendListener);
                }
                List<String> listSendError = sendListener.onSend(listLogEntities);
                if (listSendError != null && listSendError.size() > 0) {
                    // Partial failure example: 10 entries sent, 3 returned; the file is marked
                    // done and those 3 are written to the current .append file to be sent later.
                    // When as many come back as were sent, the file keeps its .lock name and is
                    // sent again on the next scan, unless another listener marks it done; they
                    // are then written to the current .append file as well.
                    if (listSendError.size() < listLogEntities.size()) {
                        if (enableLog) {
                            Log.d(TAG, "some send fail");
                        }
                        //部分发送成功
                        Utils.addFileSuffix(sendFile, SUFFIX_DONE, enableLog);
                        //发送失败的数据需要重新缓存
                        doCache(listSendError);
                        continue;
                    } else {
                        //全部发送失败，文件不做处理
                        if (enableLog) {
                            Log.d(TAG, "all send fail");
                        }
                        // Only the last all-failed list is kept, and it is cached after the loop
                        // rather than here.
                        listAllFailed = listSendError;
                    }

                } else {
                    //全部发送成功
                    Utils.addFileSuffix(sendFile, SUFFIX_DONE, enableLog);
                    if (enableLog) {
                        Log.d(TAG, "all send success");
                    }
                }
            }
            if (listAllFailed != null && !sendFile.exists()) {
                doCache(listAllFailed);
            }

        }
    }

    /**
     * Null gives an empty string, which appendStringToFile still writes as zero bytes.
     */
    private String mergeString(List<String> listData) {
        if (listData == null) {
            return "";
        }

        StringBuilder dataBuilder = new StringBuilder();

        for (String data : listData) {
            dataBuilder.append(data);
            dataBuilder.append(ENTITY_DIVIDER);
        }
        return dataBuilder.toString();
    }

    /**
     * 将文件解析成日志实体列表
     */
    private List<String> parseFileToStringList(File file) {
        if (enableLog) {
            Log.d(TAG, "parseFileToStringList is called");
        }
        if (file == null || !file.exists()) {
            if (enableLog) {
                Log.d(TAG, "parseFileToStringList : file is null or not exist");
            }
            return null;
        }
        byte[] fileBytes = Utils.loadFile(file.getPath(), enableLog);
        if (fileBytes == null) {
            if (enableLog) {
                Log.d(TAG, "parseFileToStringList : fileBytes is null");
            }
            return null;
        }
        String str = new String(fileBytes, Charset.forName("UTF-8"));

        // The divider contains no regex metacharacters, so split matches it literally; split drops
        // trailing empty pieces and the filter below drops the rest, so "a@#!#@b@#!#@" gives [a,
        // b].
        String[] sourceLogArray = str.split(ENTITY_DIVIDER);
        if (enableLog) {
            Log.d(TAG, "parseFileToStringList : logStr = " + str + ", logEntityStrs size = " + sourceLogArray.length);
        }
        List<String> listLog = new ArrayList<>();

        for (String log : sourceLogArray) {
            if (!"".equals(log)) {
                listLog.add(log);
            }
        }

        if (enableLog) {
            Log.d(TAG, "parseFileToStringList : retList size = " + listLog.size());
        }

        return listLog;
    }


    /**
     * 扫描追加文件
     */
    private void scanAppendFileAndLock() {
        if (enableLog) {
            Log.d(TAG, "scanAppendFileAndLock : cacheDirPath = " + cacheDirPath + " on Thread " + Thread.currentThread());
        }
        List<File> listAppendFile = Utils.scanFileBySuffix(SUFFIX_APPEND, cacheDirPath, enableLog);
        if (listAppendFile != null && listAppendFile.size() > 0) {
            //锁定长度大于lockFileLength的文件
            for (File appendFile : listAppendFile) {
                if (enableLog) {
                    Log.d(TAG, "scanAppendFileAndLock iterator : file = " + appendFile + "file.length = " + appendFile.length());
                }
                // Locks files that reached lockFileLength between writes so they are sent in the
                // same pass.
                if (appendFile.exists() && appendFile.length() >= lockFileLength) {
                    Utils.addFileSuffix(appendFile, SUFFIX_LOCK, enableLog);
                }
            }
        } else {
            if (enableLog) {
                Log.d(TAG, "scanAppendFileAndLock lock file is null");
            }
        }
    }


    /**
     * 扫描锁定的文件，并发送处理
     */
    private void scanLockFileAndSend() {
        if (enableLog) {
            Log.d(TAG, "scanLockFileAndSend : cacheDirPath = " + cacheDirPath + " on Thread " + Thread.currentThread());
        }
        List<File> listLockFile = Utils.scanFileBySuffix(SUFFIX_LOCK, cacheDirPath, enableLog);
        if (listLockFile != null && listLockFile.size() > 0) {
            // Files are sent one after another on the handler thread, so a slow onSend delays
            // queued cache writes and scans.
            for (File appendFile : listLockFile) {
                send(appendFile);
            }
        } else {
            if (enableLog) {
                Log.d(TAG, "scanLockFileAndSend lock file is null");
            }
        }
    }

    /**
     * 扫描成功的文件并删除
     */
    private void scanDoneFileAndDelete() {
        if (enableLog) {
            Log.d(TAG, "scanDoneFileAndDelete : cacheDirPath = " + cacheDirPath + " on Thread " + Thread.currentThread());
        }
        List<File> listDoneFile = Utils.scanFileBySuffix(SUFFIX_DONE, cacheDirPath, enableLog);
        if (listDoneFile != null && listDoneFile.size() > 0) {
            for (File appendFile : listDoneFile) {
                if (appendFile.exists()) {
                    // The result of delete() is ignored; a file that remains is matched again on
                    // the next scan.
                    appendFile.delete();
                }
            }
        } else {
            if (enableLog) {
                Log.d(TAG, "scanDoneFileAndDelete done file is null");
            }
        }
    }

    /**
     * 缓存事件处理，以及定期的文件扫描
     */
    private class CacheHandler extends Handler {

        /**
         * Message kinds; the entry text travels in the message Bundle under KEY_DATA.
         */
        private final static int MSG_CACHE_EVENT = 1;//缓存
        private final static int MSG_SCAN = 2;//扫描

        private final static String KEY_DATA = "key_data";


        CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (enableLog) {
                Log.d(TAG, "handleMessage is called");
            }
            Bundle data = msg.getData();

            //确保文件夹存在
            File cacheDir = new File(cacheDirPath);
            // Runs before every message, so a directory removed between messages is recreated
            // before any file work.
            Utils.ensureFileDir(cacheDir, enableLog);

            switch (msg.what) {
                //处理data事件
                case MSG_CACHE_EVENT:
                    if (enableLog) {
                        Log.d(TAG, "msg cache event");
                    }
                    String logData = data.getString(KEY_DATA);
                    //将数据写入对应文件
                    doCache(logData);

                    break;

                //处理定时扫描
                case MSG_SCAN:
                    // The next scan is queued first, and the order is needed: files locked here
                    // are sent in the same pass, and files that send() marks .done are deleted in
                    // the same pass.
                    if (enableLog) {
                        Log.d(TAG, "msg scan");
                    }
                    //执行定时器
                    sendScanMsg(scanIntervalMillis);
                    //扫描当前append文件是否要锁定
                    scanAppendFileAndLock();
                    //扫描lock文件是否发送
                    scanLockFileAndSend();
                    //删除扫描成功的文件
                    scanDoneFileAndDelete();
                    break;
                default:
                    break;
            }
        }

        /**
         * cache() posts with delay 0, and the looper runs messages one at a time, so entries are
         * written in the order they were posted.
         */
        private void sendCacheMsg(String data, long delayMillis) {
            if (enableLog) {
                Log.d(TAG, "sendCacheMsg is called :  cacheDirPath = " + cacheDirPath + "; data = " + data + "; delay = " + delayMillis);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DATA, data);
            sendMessage(MSG_CACHE_EVENT, bundle, delayMillis);
        }

        private void sendScanMsg(long delayMillis) {
            if (enableLog) {
                Log.d(TAG, "sendScanMsg is called : cacheDirPath = " + cacheDirPath + "; delay = " + delayMillis);
            }
            sendMessage(MSG_SCAN, new Bundle(), delayMillis);
        }

        private void sendMessage(int msgWhat, Bundle bundle, long delayMillis) {
            Message msg = Message.obtain();
            msg.setData(bundle);
            msg.what = msgWhat;
            sendMessageDelayed(msg, delayMillis);
        }
    }

}
