/*
 * Runs one offline video download on a background thread and records every change of state on a
 * shared DownloadInfo, which is persisted to the database as the work goes on. run calls
 * executeConnect. That uses the inner Caller to resolve a playable address, either directly from
 * stored URIs or through the offline server's JSON answer and a cp-specific driver, and to probe
 * its content length. verifyDownloadProgress then reconciles stored progress with that probe, and
 * executeDownload fetches the data with HTTP range resume, manual redirects and retries. A body is
 * written either as one file, as an ordered list of segment files, or as a playlist whose slices
 * are fetched one by one. For segment cps, run's finally block merges the segment files with a
 * transcoder and renames the result.
 */
package com.pritenor.video.offline.download.inner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.GetOfflineInfoEntity;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.OfflineStatisticsUtils;
import com.pritenor.video.offline.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import okhttp3.Request;
import okhttp3.Response;

import org.videolan.libvlc.MIPlayerTranscoder;

import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_MOVED_PERM;
import static java.net.HttpURLConnection.HTTP_MOVED_TEMP;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_PARTIAL;
import static java.net.HttpURLConnection.HTTP_PRECON_FAILED;
import static java.net.HttpURLConnection.HTTP_SEE_OTHER;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

/**
 * Each instance works only on the DownloadInfo passed to its constructor and mutates its fields
 * directly. Pause, cancel and pending flags are read under mInfo's monitor before every connection
 * and every buffer written.
 */
public class DownloadThread implements Runnable {
    /**
     * The buffer size used to stream the data
     */
    private static final int DEFAULT_BUFFER_LENGTH = 8 * 1024;
    /**
     * Used as both the connect timeout and the read timeout of each HttpURLConnection (20,000 ms).
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 20 * 1000;

    // sdcard异常导致sdcard不可用，分配对应的错误码
    private static final int ERROR_CODE_SDCARD_FAILED = 1001;

    /**
     * The hop loop tests redirectionCount++ < MAX_REDIRECTS, so at most five responses are handled
     * per attempt before "Too many redirects" is thrown.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * The HttpURLConnection constants do not include 416, so it is defined here; it is handled
     * together with 412, 500 and 503.
     */
    private static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    /**
     * 307 falls through to the same Location handling as 301, 302 and 303, but only 301 persists
     * the new address.
     */
    private static final int HTTP_TEMP_REDIRECT = 307;

    private static String TAG = "DownloadThread";
    /**
     * Built once when the class loads; buildRequestUrl appends the id, failed cps and clarity
     * query to it.
     */
    public static String BASE_URL = NetConfig.getServerUrl() + "offline";

    private DownloadInfo mInfo;
    private Context mContext;

    /**
     * Time of the last throttled progress write. It starts at 0, so the first onUpdateProgress
     * call always writes.
     */
    private long mPreUpdateTime;
    private int mMaxRetryCount;
    /**
     * Written by Caller: cleared after a successful probe or a failed server reply, and set when
     * the resolver calculation is missing. executeConnect reads it to grant extra connect
     * attempts.
     */
    private boolean mConnectError;
    private int mProgressUpdateInterval;

    /**
     * Retry count and progress interval come from the Downloader config through the application
     * context, not through the context passed here. That passed context is used for network
     * checks, storage checks and broadcasts.
     */
    public DownloadThread(Context context, DownloadInfo info) {
        mContext = context;
        mInfo = info;
        mMaxRetryCount = Downloader.getInstance(VApplication.getAppContext()).getConfig().getMaxRetryCount();
        mProgressUpdateInterval = Downloader.getInstance(VApplication.getAppContext()).getConfig().getProgressUpdateInterval();
    }

    /**
     * Every path except the early return for finished tasks ends in the finally block. That block
     * merges segments, promotes the final status and persists everything, whether the download
     * succeeded, failed, or was paused or canceled.
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // This return sits before the try, so a finished task writes nothing to the database and
        // triggers no merge.
        if (mInfo.isFinished()) return;

        try {
            // A task in the concat state already has all its segments on disk. Progress is forced
            // to 100% and control goes straight to the finally block, which performs the merge.
            if (mInfo.isConcat()) {
                mInfo.mCurBytes = mInfo.mTotalBytes;
                onUpdateProgress();
                return;
            }
            // RUNNING is persisted before the pause/cancel check. If the check throws, the catch
            // block overwrites this status with the exception's status.
            mInfo.mStatus = DownloadInfo.STATUS_RUNNING;
            mInfo.updateStatusToDatabase();
            checkPausedOrCanceled();
            executeConnect();
            mInfo.mStatus = DownloadInfo.STATUS_SUCCESS;
            // When no total was known (a chunked or close-delimited body), the bytes actually
            // written become the total, e.g. total 0 and cur 5,000,000 give both 5,000,000.
            if (mInfo.mTotalBytes <= 0) {
                mInfo.mTotalBytes = mInfo.mCurBytes;
            }
            mInfo.mCurBytes = mInfo.mTotalBytes;
        } catch (OfflineException e) {
            Log.w(TAG, "offline exception status: " + e.getStatus()
                    + " ,msg: " + e.getMessage());
            // Only HTTP response and data errors are retriable (see isStatusRetriable). They
            // become WAITING_RETRY when the network is usable and WAITING_WIFI otherwise; every
            // other status is kept as thrown.
            mInfo.mStatus = e.getStatus();
            if (isStatusRetriable(mInfo.mStatus)) {//netIssue
                if (Downloads.checkCanUseNetwork(mContext, true)) {
                    mInfo.mStatus = DownloadInfo.STATUS_WAITING_RETRY;
                } else {
                    mInfo.mStatus = DownloadInfo.STATUS_WAITING_WIFI;
                }
                // This message is thrown by transferData when the response has no known length, no
                // Connection: close and no chunked encoding. For segment cps all resolved segment
                // URIs, local paths, the directory and the progress are discarded, so the next run
                // resolves from the beginning.
                if ("can't know size of download, giving up".equals(e.getMessage()) && isSegmentCp()) {
                    mInfo.setUri(null, 9);
                    mInfo.getUriList().clear();
                    mInfo.getLocalPathList().clear();
                    mInfo.mLocalPath = mInfo.mLocalDir;
                    FileUtils.deleteDirOrFile(mInfo.mLocalDir);
                    mInfo.mCurBytes = 0;
                }
            }

            // A canceled task hands its turn to the next queued download.
            if (e.getStatus() == DownloadInfo.STATUS_CANCELED) {
                mInfo.updateStartNextDownload();
            }
        } catch (Exception e) {
            // Plain I/O failures that escape as non-OfflineException are marked for retry with
            // ERROR_IO. Any other exception ends the task as FAIL with ERROR_UNKNOWN.
            if (e instanceof IOException) {
                mInfo.mStatus = DownloadInfo.STATUS_WAITING_RETRY;
                mInfo.mErrorCode = DownloadInfo.ERROR_IO;
            } else {
                mInfo.mStatus = DownloadInfo.STATUS_FAIL;
                mInfo.mErrorCode = DownloadInfo.ERROR_UNKNOWN;
            }
        } finally {
            // Once a segment cp is finished or marked concat, its segment files are merged. For a
            // dir ".../abc" the output is ".../abc/abc.mp4", later renamed to
            // ".../abc/abc.midavia".
            if (isSegmentCp() && (mInfo.isFinished() || mInfo.isConcat())) {//concat文件
                // Only a task that just finished is moved to CONCAT and persisted at once. A task
                // that arrived already in CONCAT keeps its stored status.
                if (mInfo.isFinished()) {
                    mInfo.mStatus = DownloadInfo.STATUS_CONCAT;
                    mInfo.updateStatusToDatabase();
                }
                // For example, mLocalDir "/x/abc" gives fileName "abc" and the output path
                // "/x/abc/abc.mp4".
                String fileName = mInfo.mLocalDir.substring(mInfo.mLocalDir.lastIndexOf("/") + 1);
                final String localPath2Mp4 = mInfo.mLocalDir + "/" + fileName + ".mp4";
                final String localPath2MiVideo = mInfo.mLocalDir + "/" + fileName + ".midavia";
                // If every recorded segment file still exists, a list file is built and the
                // segments are merged. Otherwise the code only renames the .mp4 left by an earlier
                // merge and updates mLocalPath.
                if (isSegmentFilesExist()) {
                    final String pathListPath = mInfo.mLocalDir + "/path_list.txt";
                    File file = FileUtils.touchFile(pathListPath, true);
                    savePathList2File(file);
                    // A stale .mp4 from an interrupted merge is removed before the transcoder
                    // writes a new one.
                    FileUtils.deleteFile(localPath2Mp4);
                    // mLocalPath changes only if the completion listener runs. The error listener
                    // only logs, which leaves the segment files and the CONCAT or earlier status
                    // in place for a later run.
                    concatVideoFile(pathListPath, localPath2Mp4,
                            new MIPlayerTranscoder.onCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    // Cleanup runs first, then the rename, then the path update,
                                    // so mLocalPath points at the renamed file only after the
                                    // rename call.
                                    FileUtils.deleteDirWithoutFile(localPath2Mp4);
                                    FileUtils.renameFile(localPath2Mp4, localPath2MiVideo);
                                    mInfo.mLocalPath = localPath2MiVideo;
                                }
                            }, new MIPlayerTranscoder.onErrorListener() {
                                @Override
                                public void onError() {
                                    LogUtils.d(TAG, "Concat video error");
                                }
                            }
                    );
                } else if (FileUtils.isFileExist(localPath2Mp4) && !FileUtils.isFileExist(localPath2MiVideo)) {
                    FileUtils.deleteDirWithoutFile(localPath2Mp4);
                    FileUtils.renameFile(localPath2Mp4, localPath2MiVideo);
                    mInfo.mLocalPath = localPath2MiVideo;
                } else {
                    FileUtils.deleteDirWithoutFile(localPath2Mp4);
                    FileUtils.renameFile(localPath2Mp4, localPath2MiVideo);
                    mInfo.mLocalPath = localPath2MiVideo;
                }
            }

            // Canceled tasks skip status promotion, the status write and the media scan, but still
            // reach updateAllToDatabase below.
            if (!mInfo.isCanceled()) {
                // SUCCESS needs a positive total that equals the current bytes exactly. For
                // segment cps it also needs mLocalPath to exist and the directory to hold exactly
                // one file, which is the state after a completed merge and cleanup.
                if (mInfo.isUnit()
                        && mInfo.mTotalBytes > 0
                        && mInfo.mTotalBytes == mInfo.mCurBytes) {
                    if (!isSegmentCp()) {
                        mInfo.mStatus = DownloadInfo.STATUS_SUCCESS;
                    } else if (FileUtils.isFileExist(mInfo.mLocalPath)
                            && FileUtils.getFileCountInDir(mInfo.mLocalDir) == 1) {
                        mInfo.mStatus = DownloadInfo.STATUS_SUCCESS;
                    }
                }

                mInfo.updateStatusToDatabase();
                // A finished single-file download is announced to the media scanner so other apps
                // can see it, but only when mScannable is set.
                if (mInfo.isUnit() && mInfo.isFinished()) {
                    if (mInfo.mScannable) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(Downloads.getDownloadFileWithExtend(mInfo, mInfo.getIndex())));
                        mContext.sendBroadcast(intent);
                    }
                }
            }

            // The full record is written last on every path through the try, including canceled
            // runs.
            mInfo.updateAllToDatabase();
        }
    }

    /**
     * A null or empty path map counts as "all present", so the merge branch in run is taken with
     * an empty list file.
     */
    private boolean isSegmentFilesExist() {
        if (mInfo.getLocalPathList() == null || mInfo.getLocalPathList().size() <= 0) {
            return true;
        }
        for (int i = 0; i < mInfo.getLocalPathList().size(); i++) {
            if (!FileUtils.isFileExist((String) mInfo.getLocalPathList().values().toArray()[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 存储path list到本地
     * file 's path is pathList_path
     *
     * @param file
     */
    private void savePathList2File(File file) {
        // Writes one line "file 'i.mp4'" per map entry, with i counting from 0, in the list format
        // the combine transcoder reads. The names are relative to the list's directory rather than
        // the stored paths; e.g. three segments give lines for 0.mp4, 1.mp4 and 2.mp4.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");

            byte[] item = null;
            if (mInfo.getLocalPathList() != null && mInfo.getLocalPathList().size() > 0) {
                for (int i = 0; i < mInfo.getLocalPathList().size(); i++) {
                    item = ("file '" + i + ".mp4'\n").getBytes();
                    if (null != item) {
                        // Each line is written at the current end of the file, so the writes
                        // append rather than overwrite.
                        randomAccessFile.seek(randomAccessFile.length());
                        randomAccessFile.write(item);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed, and the merge is still started with whatever lines were
            // written.
            e.printStackTrace();
        } finally {
            Downloads.closeStream(randomAccessFile);
        }
    }

    /**
     * concat video file
     *
     * @param inputPath
     * @param outputPath
     */
    private void concatVideoFile(String inputPath, String outputPath
            , MIPlayerTranscoder.onCompletionListener onCompletionListener
            , MIPlayerTranscoder.onErrorListener onErrorListener) {
        // The transcoder runs in combine-files mode; both listeners are attached before
        // transcoderVideo starts the work.
        MIPlayerTranscoder miPlayerTranscoder = new MIPlayerTranscoder(MIPlayerTranscoder.TrancoderType.TYPE_TRANSTO_COMBINE_FILES);
        miPlayerTranscoder.setInputOutput(inputPath, outputPath);
        miPlayerTranscoder.setOnCompletionListener(onCompletionListener);
        miPlayerTranscoder.setOnErrorListener(onErrorListener);
        miPlayerTranscoder.transcoderVideo();
    }

    /**
     * @return true if support segment cp
     */
    private boolean isSegmentCp() {
        // Segment mode is chosen only by comparing the cp with two fixed names, ignoring case.
        // Every other cp, and a null cp, is downloaded as one address.
        return "pptv".equalsIgnoreCase(mInfo.getCp()) || "iqiyi".equalsIgnoreCase(mInfo.getCp());
    }

    /**
     * Return the byte offset to resume from within the current segment,
     * never less than 0.
     */
    private long calculateDownloadRange() {
        // In segment mode mCurBytes counts bytes across all segments, so the stored sizes of
        // earlier segments are subtracted. Example: sizes 100, 200, 300, index 2 and cur 350 give
        // 350 - 100 - 200 = 50 bytes into segment 2.
        long bytes = mInfo.mCurBytes;
        if (isSegmentCp()) {
            if (mInfo.getIndex() > 0) {
                for (int i = 0; i < mInfo.getIndex(); i++) {
                    bytes -= new BigDecimal(String.valueOf(mInfo.getUriList().values().toArray()[i])).longValue();
                }
            }
            // In segment mode the full record is persisted on every call, and this method runs
            // both before each connection and before each file write.
            mInfo.updateAllToDatabase();
        }
        // A negative offset, such as when stored sizes exceed the bytes counted, is clamped to 0
        // so the range header and the seek stay valid.
        if (bytes < 0) {
            bytes = 0;
        }
        return bytes;
    }

    /**
     * Single-file cps fetch mInfo.getUri() with strict 200/206 checks. Segment cps walk the URI
     * map from the current index, setting the index before each fetch so that
     * calculateDownloadRange, the file name and the path map all use it.
     */
    private void executeDownload() throws OfflineException {
        if (!isSegmentCp()) {
            executeDownloadSingle(mInfo.getUri(), true);
        } else {
            int i;
            // With no local segment paths recorded yet, the walk starts at segment 0 even if a
            // later index is stored.
            if (mInfo.getLocalPathList() == null || mInfo.getLocalPathList().size() == 0) {
                i = 0;
            } else {
                i = mInfo.getIndex();
            }
            try {
                for (; i < mInfo.getUriList().size(); i++) {
                    // The map's keys are the segment URIs and its values their probed sizes; index
                    // i selects the i-th key.
                    String uri = (String) mInfo.getUriList().keySet().toArray()[i];
                    mInfo.setIndex(i);
                    executeDownloadSingle(uri, false);
                }
            } catch (OfflineException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Main loop of the download process.
     *
     * @throws OfflineException
     */
    private void executeDownloadSingle(String uri, boolean isUnSegmentCp) throws OfflineException {
        // The outer loop retries retriable OfflineExceptions up to mMaxRetryCount attempts. The
        // inner loop follows up to five redirects, opening a new HttpURLConnection for each hop.
        URL url = null;
        for (int retry = 0; retry < mMaxRetryCount; retry++) {
            try {
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    Log.w(TAG, mInfo.mResId + " url error: " + e.getMessage());
                    // A malformed URL clears the stored uri and throws WAITING_RETRY. That status
                    // is not retriable, so it leaves the retry loop at once.
                    mInfo.setUri(null, 1);
                    throw new OfflineException(
                            DownloadInfo.STATUS_WAITING_RETRY, e.getMessage());
                }

                long rangeStart = calculateDownloadRange();
                if (mInfo.getUriList() != null && mInfo.getUriList().size() > 0) {
                    // When the offset already equals this segment's recorded size, the segment is
                    // complete and no request is made. Example: recorded size 200 and offset 200
                    // return immediately.
                    if (rangeStart == new BigDecimal(String.valueOf(mInfo.getUriList().values().toArray()[mInfo.getIndex()])).longValue()) {
                        return;
                    }
                }

                // A Range header is sent only when the probe found ranges accepted and some bytes
                // are already on disk.
                boolean hasRanges = (mInfo.acceptRanged() && rangeStart > 0);
                int redirectionCount = 0;
                while (redirectionCount++ < MAX_REDIRECTS) {
                    HttpURLConnection conn = null;
                    try {
                        // Pause, cancel, pending and network state are checked before every
                        // connection, including each redirect hop.
                        checkSleepDownload();
                        conn = (HttpURLConnection) url.openConnection();
                        // Redirects are followed by hand so that a 301 can update the stored uri
                        // and the Range header is sent again on every hop.
                        conn.setInstanceFollowRedirects(false);
                        conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                        conn.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);

                        addRequestHeaders(conn, hasRanges, rangeStart);

                        final int responseCode = conn.getResponseCode();
                        switch (responseCode) {
                            case HTTP_OK:
                                // For single-file downloads, a 200 reply to a range request cannot
                                // be appended to the existing bytes, so it fails as a retriable
                                // response error. Segment downloads accept both 200 and 206.
                                if (hasRanges && isUnSegmentCp) {
                                    throw new OfflineException(DownloadInfo.STATUS_HTTP_RESPONSE_ERROR,
                                            "Expected partial, but received OK");
                                }
                                transferData(conn);
                                return;

                            case HTTP_PARTIAL:
                                // A 206 without a range request is likewise rejected for
                                // single-file downloads.
                                if (!hasRanges && isUnSegmentCp) {
                                    throw new OfflineException(DownloadInfo.STATUS_HTTP_RESPONSE_ERROR,
                                            "Expected OK, but received partial");
                                }
                                // The Content-Range start of a partial reply is checked against
                                // stored progress before any byte is written.
                                checkContentRangeLength(conn);
                                transferData(conn);
                                return;

                            case HTTP_TEMP_REDIRECT:
                                // Take redirect url and retry
                            case HTTP_MOVED_PERM:
                            case HTTP_MOVED_TEMP:
                            case HTTP_SEE_OTHER:
                                // Location is resolved against the current URL, so relative
                                // redirects work. break leaves only the switch, and the while loop
                                // then opens the next hop.
                                String location = conn.getHeaderField("Location");
                                url = new URL(url, location);
                                if (responseCode == HTTP_MOVED_PERM) {
                                    mInfo.setUri(url.toString(), 2);
                                }
                                break;

                            // These codes clear the stored uri and throw WAITING_RETRY, which is
                            // not retriable here, so the method gives up and run keeps that
                            // status.
                            case HTTP_PRECON_FAILED:
                            case HTTP_REQUESTED_RANGE_NOT_SATISFIABLE:
                            case HTTP_INTERNAL_ERROR:
                            case HTTP_UNAVAILABLE:
                                mInfo.setUri(null, 3);
                                throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY,
                                        "error response code: " + responseCode);

                            case HTTP_NOT_FOUND:
                            case HTTP_FORBIDDEN:
                                mInfo.setUri(null, 3);
                                throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY,
                                        "error response code: " + responseCode);

                            // 405 also gives up with WAITING_RETRY, but keeps the stored uri.
                            case HTTP_BAD_METHOD:
                                throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY,
                                        "error request method" + responseCode);

                            // Any other code is a retriable response error, so the outer loop
                            // makes another attempt.
                            default:
                                throw new OfflineException(DownloadInfo.STATUS_HTTP_RESPONSE_ERROR,
                                        "unknown response code: " + responseCode);
                        }
                    } catch (OfflineException e) {
                        //maybe local sdcard can't write, switch storage.
                        if (e.getErrorCode() != ERROR_CODE_SDCARD_FAILED) {
                            // Only errors tagged with the sdcard error code are absorbed; the
                            // redirect loop then reconnects with the updated directory.
                            throw e;
                        }
                        // When the download directory lies on a mounted external card, it is
                        // rebuilt under the internal storage root, keeping the part after the
                        // fixed media folder marker. Both mLocalDir and mLocalPath are reset
                        // before the path is persisted.
                        if (Utils.isExternalSdcardMounted(mContext) &&
                                mInfo.mLocalDir.contains(Utils.getExternalSdCardRoot(mContext))) {
                            String[] strings = mInfo.mLocalDir.split("MIUI/Video/files/");
                            if (strings.length > 1) {
                                mInfo.mLocalDir = Utils.getInternalSdCardRoot() + File.separator + "MIUI/Video/files/" + File.separator + strings[1];
                                mInfo.mLocalPath = mInfo.mLocalDir;
                            }
                            mInfo.updatePathToDatabase();
                        }
                    } catch (IOException e) {
                        // I/O failures while connecting or reading become retriable data errors.
                        throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }

                Log.d(TAG, "download too many redirects");
                // Reached only after the redirect loop used up its five hops without a final
                // response.
                throw new OfflineException(DownloadInfo.STATUS_HTTP_RESPONSE_ERROR, "Too many redirects");
            } catch (OfflineException e) {
                // Example: with mMaxRetryCount 3, attempts 0 and 1 log and retry, and a retriable
                // failure on attempt 2 is rethrown to the caller.
                if (isStatusRetriable(e.getStatus()) && retry < mMaxRetryCount - 1) {
                    Log.d(TAG, "download retry : " + retry + " ,status: "
                            + e.getStatus() + " ,msg: " + e.getMessage());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Check that the start offset of the HTTP response header Content-Range
     * does not exceed the bytes already downloaded.
     *
     * @throws OfflineException
     */
    private void checkContentRangeLength(HttpURLConnection conn) throws OfflineException {
        // A missing or empty header is accepted as is. Otherwise the first number must be positive
        // and no larger than the bytes already counted; for single-file downloads mCurBytes is
        // moved back to that start.
        String contentRange = conn.getHeaderField("Content-Range");
        if (TextUtils.isEmpty(contentRange)) {
            return;
        }

        // Every non-digit becomes a space, so "bytes 500-999/1000" becomes "500 999 1000" and
        // strings[0] is "500".
        String range = contentRange.replaceAll("[^0-9]", " ");
        range = range.trim();
        String[] strings = range.split(" +");
        if (strings != null && strings.length > 0) {
            try {
                long value = Long.parseLong(strings[0]);
                // A start of 0 fails this test even though it is a valid range start, as does any
                // start past mCurBytes, e.g. 1200 when 1000 bytes are stored.
                if (value > 0 && value <= mInfo.mCurBytes) {
                    if (!isSegmentCp()) {
                        mInfo.mCurBytes = value;
                    }
                    return;
                }
            } catch (Exception e) {
            }
        }

        Log.w(TAG, "content range is wrong: " + contentRange
                + ",cur bytes: " + mInfo.mCurBytes);
        // A rejected or unparseable range clears the stored uri and gives up with WAITING_RETRY.
        mInfo.setUri(null, 4);
        throw new OfflineException(
                DownloadInfo.STATUS_WAITING_RETRY, "content range error");
    }

    /**
     * Read data from the response and store it.
     *
     * @throws OfflineException
     */
    private void transferData(HttpURLConnection conn) throws OfflineException {
        // The end of the body must be knowable: from a known total, a Connection: close reply, or
        // chunked encoding. run matches the exact message of the failure thrown below.
        final boolean ifContentLength = mInfo.mTotalBytes > 0;
        final String connection = conn.getHeaderField("Connection");
        final boolean ifConnectionClose = "close".equalsIgnoreCase(connection);
        final String transferEncoding =
                conn.getHeaderField("Transfer-Encoding");
        final boolean ifTransferEncodingChunked =
                "chunked".equalsIgnoreCase(transferEncoding);
        if (!ifContentLength && !ifConnectionClose && !ifTransferEncodingChunked) {
            throw new OfflineException(
                    DownloadInfo.STATUS_HTTP_RESPONSE_ERROR, "can't know size of download, giving up");
        }

        checkSleepDownload();
        InputStream in = null;
        try {
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                throw new OfflineException(
                        DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
            }

            // Slice downloads treat the body as a playlist to rewrite and fetch slice by slice;
            // unit downloads write the raw bytes at the resume offset.
            if (mInfo.isSlice()) {
                executeSliceDownload(in);
            } else {
                executeUnitDownload(in);
            }
        } finally {
            Downloads.closeStream(in);
        }
    }

    /**
     * Write data to temp file directly
     *
     * @param in
     * @throws OfflineException
     */
    private void executeUnitDownload(InputStream in) throws OfflineException {
        RandomAccessFile raf = null;
        try {
            checkSleepDownload();

            // An existing download file is reused so resume can seek into it; otherwise Downloads
            // creates one, and a null result is a WAITING_RETRY failure.
            File unit = Downloads.getDownloadFile(mInfo, mInfo.getIndex());
            if (unit == null || !unit.exists()) {
                unit = Downloads.createDownloadFile(mInfo, mInfo.getIndex());
            }
            if (unit == null) {
                throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY,
                        "create unit file failed");
            }

            // A failed createNewFile is tagged with the sdcard error code so that
            // executeDownloadSingle switches to internal storage and reconnects.
            if (!unit.exists()) {
                try {
                    unit.createNewFile();
                } catch (IOException e) {
                    // could cause sdcard exception
                    throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY, ERROR_CODE_SDCARD_FAILED, "sdcard can't write!");
                }
            }
            // Single-file mode records the file as mLocalPath; segment mode records it in the path
            // map under the current index.
            if (!isSegmentCp()) {
                mInfo.mLocalPath = unit.getAbsolutePath();
            } else if (mInfo.getLocalPathList().containsKey(mInfo.getIndex())) {
                mInfo.getLocalPathList().remove(mInfo.getIndex());
                mInfo.getLocalPathList().put(String.valueOf(mInfo.getIndex()), unit.getAbsolutePath());
            } else {
                mInfo.getLocalPathList().put(String.valueOf(mInfo.getIndex()), unit.getAbsolutePath());
            }
            mInfo.updatePathToDatabase();

            // Without range support the server resends from byte 0, so progress restarts. The
            // space check then asks only for the remaining bytes, e.g. total 1000 and cur 400 ask
            // for 600.
            if (!mInfo.acceptRanged()) {
                mInfo.mCurBytes = 0;
            }
            checkAvailableSpace(mInfo.mTotalBytes - mInfo.mCurBytes);

            raf = new RandomAccessFile(unit, "rw");
            // The seek offset is the byte count inside this file from calculateDownloadRange. It
            // can be lower than before if checkContentRangeLength moved mCurBytes back.
            long seekOffset = calculateDownloadRange();
            raf.seek(seekOffset);

            byte data[] = new byte[DEFAULT_BUFFER_LENGTH];
            int bytesRead;
            // Each buffer re-checks pause and network state, is written, adds to mCurBytes, and
            // may trigger a throttled progress write.
            while ((bytesRead = in.read(data)) != -1) {
                checkSleepDownload();
                raf.write(data, 0, bytesRead);
                mInfo.mCurBytes += bytesRead;
                onUpdateProgress();
            }
        } catch (IOException e) {
            throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
        } finally {
            Downloads.closeStream(raf);
        }
    }

    /**
     * Write data to slice file
     *
     * @param in
     * @throws OfflineException
     */
    private void executeSliceDownload(InputStream in) throws OfflineException {
        // Reads the playlist line by line. Tag lines are copied as they are, and each URI line is
        // replaced by the local path mLocalDir/n, where n counts from 1. EXTINF durations are
        // summed in milliseconds before the slices are filtered and fetched.
        List<Slice> sliceList = new ArrayList<Slice>();

        BufferedReader reader = null;
        BufferedWriter writer = null;
        int duration = 0;
        try {
            checkSleepDownload();

            File slice = Downloads.createDownloadFile(mInfo, mInfo.getIndex());
            if (slice == null) {
                throw new OfflineException(DownloadInfo.STATUS_WAITING_RETRY,
                        "create slice index file failed");
            }

            mInfo.mLocalPath = slice.getAbsolutePath();
            mInfo.updatePathToDatabase();

            reader = new BufferedReader(new InputStreamReader(in));
            writer = new BufferedWriter(new FileWriter(slice));

            Slice item = null;
            int index = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                checkSleepDownload();

                if (line.startsWith("#")) {
                    writer.write(line + "\n");
                    // Example: "#EXTINF:4.888," takes the text between ':' and the last ',',
                    // "4.888", and turns it into 4888 ms for the new Slice.
                    if (line.startsWith("#EXTINF:")) {
                        // #EXTINF:4.888,
                        long value = (long) (Float.parseFloat(line.substring(line.indexOf(":") + 1, line.lastIndexOf(","))) * 1000f);
                        duration += value;
                        item = new Slice();
                        item.duration = value;
                    }
                } else if (line.length() > 0) {
                    index++;
                    item.position = index;
                    writer.write(mInfo.mLocalDir + "/" + item.position + "\n");
                    // url
                    item.sourceUri = line;
                    item.localUri = mInfo.mLocalDir + "/" + item.position;
                    sliceList.add(item);
                }
            }
        } catch (IOException e) {
            throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
        } finally {
            // Only the writer is closed here; transferData closes the response stream behind the
            // reader.
            Downloads.closeStream(writer);
        }
        filterSliceDownload(sliceList, duration);
    }

    /**
     * @param sliceList
     * @throws OfflineException
     */
    private void filterSliceDownload(List<Slice> sliceList, int duration)
            throws OfflineException {
        // An empty playlist or a zero total duration is a retriable data error.
        if (sliceList == null || sliceList.isEmpty() || duration == 0) {
            throw new OfflineException(
                    DownloadInfo.STATUS_HTTP_DATA_ERROR, "slice list is empty");
        }

        boolean restore = false;
        // If the playlist's slice count or total duration differs from the stored values, all
        // local files are deleted and progress restarts. Otherwise the directory is scanned to
        // skip slices already on disk.
        if (mInfo.mTotalSeg > 0 && sliceList.size() != mInfo.mTotalSeg) {
            restore = true;
        }
        if (mInfo.mDuration > 0 && duration != mInfo.mDuration) {
            restore = true;
        }
        if (restore) {
            Downloads.delAllFiles(mInfo.mLocalDir);
            mInfo.initializeProgress();
            mInfo.mTotalSeg = sliceList.size();
            mInfo.mDuration = duration;
            mInfo.updateAllToDatabase();
        } else {
            mInfo.mTotalSeg = sliceList.size();
            mInfo.mDuration = duration;

            File dir = new File(mInfo.mLocalDir);
            int time = 0;
            long bytes = 0;
            List<Slice> pendingList = new ArrayList<Slice>();
            Map<String, File> fileMap = new HashMap<String, File>();
            File[] files = dir.listFiles();
            for (File file : files) {
                fileMap.put(file.getAbsolutePath(), file);
            }

            if (dir.exists() && !Downloads.isArrayEmpty(files)) {
                for (Slice slice : sliceList) {
                    File file = fileMap.get(slice.localUri);
                    // The slice recorded as current is fetched again even if its file exists, and
                    // slices without a file stay pending.
                    if (file == null || !file.exists() || mInfo.mCurSeg == slice.position) {
                        continue;
                    }

                    time += slice.duration;

                    bytes += file.length();
                    pendingList.add(slice);
                }
            }

            // Time and bytes are rebuilt from the files on disk, and the total is set to the same
            // byte count. Example: slices 1–3 on disk at 1 MB each with current slice 3 give bytes
            // of 2 MB and the time of slices 1 and 2.
            mInfo.mCurTime = time;
            mInfo.mTotalBytes = mInfo.mCurBytes = bytes;
            // Finished slices are removed. The current slice becomes the first one left, or the
            // total count when none remain.
            sliceList.removeAll(pendingList);
            mInfo.mCurSeg = sliceList.isEmpty() ? mInfo.mTotalSeg : sliceList.get(0).position;
            mInfo.updateAllToDatabase();
        }

        downloadSliceOrderly(sliceList);
    }

    /**
     * @param sliceList
     * @throws OfflineException
     */
    private void downloadSliceOrderly(List<Slice> sliceList)
            throws OfflineException {
        // Slices are fetched in playlist order. The current slice is persisted before each fetch
        // so that a resumed run restarts from that slice.
        for (int i = 0; i < sliceList.size(); i++) {
            checkSleepDownload();

            Slice slice = sliceList.get(i);
            mInfo.mCurSeg = slice.position;
            //update current seg, mTotalBytes, mCurBytes
            mInfo.updateProgressToDatabase();
            downloadSliceFile(slice, slice.localUri);
            mInfo.mCurTime += slice.duration;
            onUpdateProgress();
        }
    }

    /**
     * Fetches one slice with an OkHttp GET, and any non-2xx reply is a retriable data error. When
     * the length is known the free space is checked once; otherwise it is checked per buffer. The
     * total grows along with the current bytes because slice sizes are only learned while reading.
     */
    private void downloadSliceFile(Slice slice, String sliceUrl)
            throws OfflineException {
        OutputStream os = null;
        Response response = null;
        try {
            Request request = new Request.Builder().url(slice.sourceUri).build();
            response = OkHttpManager.get().client().newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR,
                        "error response");
            }

            final InputStream is = response.body().byteStream();
            long length = getContentLength(response);
            if (length > 0) {
                checkAvailableSpace(length);
            }
            // FileOutputStream truncates the file, so a slice that was partly fetched before is
            // rewritten from the start.
            os = new FileOutputStream(sliceUrl);
            byte data[] = new byte[DEFAULT_BUFFER_LENGTH];
            int bytesRead;
            while ((bytesRead = is.read(data)) != -1) {
                checkSleepDownload();

                if (length <= 0) {
                    checkAvailableSpace(bytesRead);
                }
                os.write(data, 0, bytesRead);
                mInfo.mCurBytes += bytesRead;
                mInfo.mTotalBytes = mInfo.mCurBytes;
                onUpdateProgress();
            }
        } catch (IOException e) {
            throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
        } finally {
            // The response body and the file are both closed; a failed close of the file becomes a
            // data error.
            if (response != null) {
                Downloads.closeStream(response.body());
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    throw new OfflineException(DownloadInfo.STATUS_HTTP_DATA_ERROR, e.getMessage());
                }
            }
        }
    }

    /**
     * The database is written only when more than mProgressUpdateInterval ms have passed; e.g.
     * with 1000 ms, buffers arriving every 100 ms produce about one write per second.
     */
    private void onUpdateProgress() {
        long now = System.currentTimeMillis();
        if (now - mPreUpdateTime > mProgressUpdateInterval) {
            mPreUpdateTime = now;
            onUpdateProgressCurrently();
        }
    }

    private void onUpdateProgressCurrently() {
        mInfo.updateProgressToDatabase();
    }

    private void addRequestHeaders(HttpURLConnection conn,
                                   boolean hasRanges, long seekOffset) {
        // The stored headers, including those merged from the resolver, go with every request; the
        // Range is open-ended, e.g. "bytes=500-".
        for (String key : mInfo.mHeaders.keySet()) {
            conn.addRequestProperty(key, mInfo.mHeaders.get(key));
        }

        if (hasRanges) {
            conn.addRequestProperty(
                    "Range", "bytes=" + seekOffset + "-");
        }
    }

    /**
     * Each attempt resolves and probes, reconciles progress, then downloads, and success returns
     * at once. The switch-to-SDK status breaks out and ends as WAITING_RETRY with mErrorCode;
     * every other OfflineException propagates to run.
     */
    private void executeConnect() throws OfflineException {
        int retry = 0;
        int connectErrorCount = 0;
        while (retry < mMaxRetryCount) {
            try {
                Caller caller = new Caller(retry > 0);
                caller.execute();
                verifyDownloadProgress(caller);
                executeDownload();
                return;
            } catch (OfflineException e) {
                if (e.getStatus() != DownloadInfo.STATUS_OFFLINE_SWITCH_SDK) {
                    throw e;
                }
                break;
            } catch (IOException e) {
                // While mConnectError is set, retry is reset to 1 up to 10 times, so the loop gets
                // extra attempts beyond mMaxRetryCount. Example: max 3 with the flag set goes to
                // retry 2 after each failure until the count reaches 10.
                if (mConnectError && connectErrorCount < 10) {
                    connectErrorCount++;
                    retry = 1;
                }
                // The current cp is added to the failed list for every I/O failure and is sent
                // with the next resolver request.
                addFailedCp(mInfo.getCp());
                Log.d(TAG, "executeConnect io error: " + e.getMessage()
                        + "; retry: " + retry + " error: " + mConnectError);
                retry++;
            }
        }
        throw new OfflineException(
                DownloadInfo.STATUS_WAITING_RETRY, mInfo.mErrorCode, "connect url fail");
    }

    /**
     * Entries are prefixed "ss_" and joined by commas, e.g. "ss_a,ss_b". An empty cp adds nothing,
     * and repeated cps are appended again.
     */
    private void addFailedCp(String cp) {
        if (TextUtils.isEmpty(cp)) {
            return;
        }

        StringBuilder builder = new StringBuilder(
                TextUtils.isEmpty(mInfo.mFailCps) ? "" : mInfo.mFailCps);
        if (TextUtils.isEmpty(builder.toString())) {
            mInfo.mFailCps = builder.append("ss_").append(cp).toString();
        } else {
            mInfo.mFailCps = builder.append(",").append("ss_").append(cp).toString();
        }
    }

    /**
     * A change of video type deletes the file and resets progress. The minimum size check logs
     * only for -1; for a positive minimum, a smaller probed length, including 0, clears the uri
     * and throws an IOException that executeConnect counts as a connect failure.
     */
    private void verifyDownloadProgress(Caller caller) throws IOException {
        int videoType = Downloads.getVideoTypeByUri(mInfo.getUri());
        if (mInfo.mVideoType != videoType) {
            //if video type change, need delete file and restart download
            Downloads.deleteFile(mInfo);
            mInfo.initializeProgress();
            mInfo.updateProgressToDatabase();
        }
        mInfo.mVideoType = videoType;
        mInfo.updateVideoTypeToDatabase();

        long total = caller.mLength;

        if (mInfo.mMinSizeByte == -1) {
            Log.d(TAG, "verifyDownloadProgress: mInfo.mMinSizeByte == -1");
        } else if (mInfo.mMinSizeByte > 0 && total < mInfo.mMinSizeByte) {
            mInfo.setUri(null, 5);
            throw new IOException("文件的size小于最短服务端最短size，认为是广告，暂停此次下载");
        }

        // Current bytes are recounted from disk. Single files use the current file; segment cps
        // sum segments 0 through the current index, so a partial current segment is included.
        if (mInfo.isUnit()) {
            if (!isSegmentCp()) {
                mInfo.mCurBytes = Downloads.calculateFileLength(mInfo, mInfo.getIndex());
            } else {
                long bytes = 0;
                for (int i = 0; i <= mInfo.getIndex(); i++) {
                    bytes += Downloads.calculateFileLength(mInfo, i);
                }
                mInfo.mCurBytes = bytes;
            }
            // A probed length that differs from the stored total deletes the file and restarts
            // progress at 0 with the new total.
            if (mInfo.mTotalBytes >= 0 && total > 0 && mInfo.mTotalBytes != total) {
                LogUtils.d(TAG, "download content length not consistent, to initialize");
                Downloads.deleteFile(mInfo);
                mInfo.mCurBytes = 0;
                mInfo.mTotalBytes = total;
                mInfo.updateProgressToDatabase();
            }
            // The range flag from the probe decides later whether a Range header is sent and
            // whether progress is kept.
            mInfo.setRange(caller.mAcceptRange);
        }

        // The probed length replaces the total in every case, even when it is 0.
        mInfo.mTotalBytes = total;
        mInfo.updateUriToDatabase();
    }

    /**
     * Reads the pause and cancel flags under mInfo's monitor, then checks the network. It differs
     * from checkSleepDownload only by not checking pending.
     */
    private void checkPausedOrCanceled() throws OfflineException {
        synchronized (mInfo) {
            if (mInfo.isPaused()) {
                throw new OfflineException(
                        DownloadInfo.STATUS_PAUSE, "download paused by owner");
            }
            if (mInfo.isCanceled()) {
                throw new OfflineException(
                        DownloadInfo.STATUS_CANCELED, "download canceled");
            }
        }
        checkConnectivity(true);
    }

    /**
     * Called before every connection and every written buffer, so a pause, cancel or pending state
     * stops the transfer at the next buffer.
     */
    private void checkSleepDownload() throws OfflineException {
        synchronized (mInfo) {
            if (mInfo.isPaused()) {
                throw new OfflineException(
                        DownloadInfo.STATUS_PAUSE, "download paused by owner");
            }
            if (mInfo.isCanceled()) {
                throw new OfflineException(
                        DownloadInfo.STATUS_CANCELED, "download canceled");
            }
            if (mInfo.isPending()) {
                throw new OfflineException(
                        DownloadInfo.STATUS_PENDING, "download pending");
            }
        }
        checkConnectivity(true);
    }

    /**
     * When the network is not usable, no connection gives WAITING_WIFI and mobile data gives
     * WAITING_ON_DATA. Any other state returns without throwing.
     */
    private void checkConnectivity(boolean allowMobile)
            throws OfflineException {
        if (!Downloads.checkCanUseNetwork(mContext, allowMobile)) {
            OfflineNetworkUtils.NetworkStatus state = OfflineNetworkUtils.getNetworkStatus(mContext);
            if (OfflineNetworkUtils.NetworkStatus.NETWORK_NO == state) {
                throw new OfflineException(
                        DownloadInfo.STATUS_WAITING_WIFI, "waiting wifi");
            }
            if (OfflineNetworkUtils.NetworkStatus.NETWORK_MOBILE == state) {
                throw new OfflineException(
                        DownloadInfo.STATUS_WAITING_ON_DATA, "mobile data");
            }
        }
    }

    /**
     * Sets ERROR_SPACE before throwing, so run keeps INSUFFICIENT_SPACE, which is not retriable.
     */
    private void checkAvailableSpace(long bytes)
            throws OfflineException {
        if (!Downloads.checkAvailableSpace(
                Downloads.getDownloadDir(mInfo), bytes)) {
            mInfo.mErrorCode = DownloadInfo.ERROR_SPACE;
            throw new OfflineException(
                    DownloadInfo.STATUS_INSUFFICIENT_SPACE, "not enough free space");
        }
    }

    /**
     * Prefers the body length. For a 206 reply it parses the total after '/' in Content-Range,
     * e.g. "bytes 0-99/1000" gives 1000; otherwise it uses Content-Length. A missing or
     * unparseable value, such as "*", gives -1.
     */
    private long getContentLength(Response response) throws IOException {
        long length = response.body().contentLength();
        if (length > 0) {
            return length;
        }

        String value;
        if (response.code() == HTTP_PARTIAL) {
            value = response.header("Content-Range");
            if (!TextUtils.isEmpty(value)) {
                final int divider = value.indexOf("/");
                if (divider != -1) {
                    value = value.substring(divider + 1);
                }
            }
        } else {
            value = response.header("Content-Length");
        }
        try {
            length = Long.parseLong(value);
        } catch (Exception e) {
            length = -1;
        }

        return length;
    }

    /**
     * Only HTTP response and data errors count as transient. run uses this to map them to waiting
     * states, and executeDownloadSingle uses it to retry.
     */
    public static boolean isStatusRetriable(int status) {
        return status == DownloadInfo.STATUS_HTTP_RESPONSE_ERROR
                || status == DownloadInfo.STATUS_HTTP_DATA_ERROR;
    }

    /**
     * Resolves and probes the download address for one executeConnect attempt. mLength accumulates
     * probed lengths across segments, and mAcceptRange holds the range support reported by the
     * last successful probe.
     */
    private class Caller {
        private boolean mRetry;
        long mLength;
        boolean mAcceptRange;

        public Caller(boolean retry) {
            mRetry = retry;
            mLength = 0;
        }

        public void execute()
                throws OfflineException, IOException {
            // There are three paths. A known single-file uri is probed directly. A segment cp with
            // a URI map resumes at the stored index, unless more segments are expected than are
            // stored, in which case the map is dropped and the address is resolved again. Anything
            // else asks the offline server.
            if (!TextUtils.isEmpty(mInfo.getUri())
                    && !isSegmentCp()) {
                connect(mInfo.getUri(), 0, false);
            } else if (!TextUtils.isEmpty(mInfo.getUri())
                    && mInfo.getUriList().size() > 0) {
                if (mInfo.getSegmentCount() > mInfo.getUriList().size()) {
                    mInfo.getUriList().clear();
                    mInfo.setUriList(null);
                    requestUri();
                } else {
                    int position = mInfo.getIndex();
                    connect((String) mInfo.getUriList().keySet().toArray()[position], 0, true);
                    LogUtils.d(TAG, "continue to download, " + "index = " + position + " ,total = " + mInfo.mTotalBytes);
                    // The probe above has already added to mLength; it is then replaced by the sum
                    // of stored segment sizes when no total is known, or by the stored total.
                    if (mInfo.mTotalBytes == 0) {
                        mLength = calculateDownloadTotalSize();
                    } else {
                        mLength = mInfo.mTotalBytes;
                    }
                }
            } else {
                requestUri();
            }
        }

        /**
         * Returns -1 when no segment map exists. Stored sizes are parsed through their string
         * form, so both Long and numeric string values work.
         */
        private long calculateDownloadTotalSize() {
            long totalLen = 0;
            if (mInfo.getUriList() != null && mInfo.getUriList().size() > 0) {
                for (int i = 0; i < mInfo.getUriList().size(); i++) {
                    totalLen += new BigDecimal(String.valueOf(mInfo.getUriList().values().toArray()[i])).longValue();
                }
            } else {
                totalLen = -1;
            }
            return totalLen;
        }

        /**
         * Probes uri with the stored headers. A missing Accept-Ranges header, or any value other
         * than "none", means ranges are accepted. Segment probes keep a given non-zero length and
         * only ask the server when it is 0.
         */
        private boolean connect(String uri, long length, boolean ifSegmentCp) throws OfflineException, IOException {
            Response response = null;
            try {
                checkSleepDownload();
                try {
                    response = OkHttpManager.get().execute(uri,
                            Downloads.createHeadBuilder(mInfo.mHeaders).build(), null);
                    if (response.isSuccessful()) {
                        String ranges = response.header("Accept-Ranges");
                        mAcceptRange = ranges == null || !ranges.toLowerCase().equals("none");
                        if (!ifSegmentCp) {
                            length = getContentLength(response);
                        } else {
                            if (length == 0) {
                                length = getContentLength(response);
                            }
                        }
                        mLength += length;
                        if (isSegmentCp()) {
                            // The first length recorded for a segment URI is kept. The first key
                            // of the map then becomes mInfo's uri, so segment mode always points
                            // at segment 0.
                            if (!mInfo.getUriList().containsKey(uri)) {
                                mInfo.getUriList().put(uri, length);
                            }
                        } else {
                            mInfo.setUri(uri, 6);
                        }
                        if (mInfo.getUriList() != null && mInfo.getUriList().size() > 0) {
                            mInfo.setUri((String) mInfo.getUriList().keySet().toArray()[0], 6);
                        }
                    } else {
                        mInfo.setUri(null, 7);
                        mInfo.mErrorCode = response.code();
                        throw new IOException(
                                "connect url failed, response code is " + response.code());
                    }
                    mConnectError = false;
                    return true;
                } catch (Exception e) {
                    if (response == null) {
                        mInfo.setUri(null, 8);
                        mInfo.mErrorCode = DownloadInfo.ERROR_CONNECT;
                    }
                    throw new IOException("connect url io exception: " + e.getMessage());
                }
            } finally {
                if (response != null) {
                    Downloads.closeStream(response.body());
                }
            }
        }

        /**
         * Asks the offline server for this resource and parses the JSON with Gson. A resolver
         * calculation is checked, reported and followed; an SDK answer hands the task to
         * OfflineManager and throws a status that stops executeConnect. A 404 or 500 is final
         * (FAIL); any other HTTP failure is a retriable IOException.
         */
        private void requestUri()
                throws OfflineException, IOException {
            checkSleepDownload();
            Response response = null;
            try {
                response = OkHttpManager.get().execute(buildRequestUrl(), null, null);

                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        throw new IOException("error response");
                    }

                    GetOfflineInfoEntity entity = new GsonBuilder().create()
                            .fromJson(result, GetOfflineInfoEntity.class);
                    if (entity == null) {
                        throw new IOException("error response");
                    } else if (entity.data != null && entity.data.flvcd != null) {
                        OfflineCalculate calculate = entity.data.flvcd;
                        OfflineStatisticsUtils.reportFlvcdRequestResult(mInfo.mResId,
                                TxtUtils.isEmpty(calculate.code) ? "SUCCESS" : calculate.code);
                        checkCalculateAvailable(calculate);
                        OfflineReport.reportOfflineInnerTaskRequestUrl(mInfo.mResId,
                                TxtUtils.isEmpty(calculate.code) ? 1 : 2,
                                TxtUtils.isEmpty(calculate.code) ? 4000 : OfflineReport.ERROR_CODE_LIST.get(calculate.code));
                        addCalculateHeaders(calculate);
                        handleOfflineCalculate(calculate);
                    } else if (entity.data == null) {
                        throw new IOException("error response");
                    } else if (entity.data.sdk != null) {
                        OfflineManager.getInstance().callSdkOffline(
                                mContext, mInfo.mResId, entity, mInfo.mFailCps);
                        throw new OfflineException(DownloadInfo.STATUS_OFFLINE_SWITCH_SDK, "switch");
                    } else if (entity.data.sdk_get_url != null) {
                        OfflineManager.getInstance().callSdkOffline(
                                mContext, mInfo.mResId, entity, mInfo.mFailCps);
                        throw new OfflineException(DownloadInfo.STATUS_OFFLINE_SDK_GET_URL, "sdk_get_url");
                    } else {
                        throw new IOException("error response");
                    }
                    // The request result is reported only after a resolver calculation was handled
                    // without throwing.
                    OfflineStatisticsUtils.reportInnerRequestUriResult(
                            mInfo, mRetry, mConnectError, response.code());
                } else {
                    if (response.code() == HTTP_NOT_FOUND || response.code() == HTTP_INTERNAL_ERROR) {
                        mInfo.mErrorCode = response.code();
                        throw new OfflineException(
                                DownloadInfo.STATUS_FAIL, "request uri failed, stop retry");
                    }
                    // The connect-error flag is cleared so that this failure does not earn extra
                    // attempts in executeConnect.
                    mConnectError = false;
                    throw new IOException(response.message());
                }
            } catch (IOException e) {
                throw e;
            } finally {
                if (response != null) {
                    Downloads.closeStream(response.body());
                }
            }
        }

        /**
         * Example: id 12, empty failed list and clarity 2 give
         * "...offline?id=12&failed_cps=&clarity=2" before NetConfig adds its common parameters.
         */
        private String buildRequestUrl() {
            return NetConfig.appendCommonParams(BASE_URL
                    + "?id=" + mInfo.mResId
                    + "&failed_cps=" + mInfo.mFailCps
                    + "&clarity=" + mInfo.mQuality);
        }

        /**
         * A non-empty cp from the resolver replaces the stored cp and is persisted, which can
         * switch isSegmentCp and the driver choice for the rest of this run.
         */
        private void checkCalculateAvailable(OfflineCalculate calculate) throws IOException {
            if (calculate == null) {
                mConnectError = true;
                mInfo.mErrorCode = DownloadInfo.ERROR_URI;
                throw new IOException("resolution fail, change cp and retry");
            }
            if (calculate != null && !TextUtils.isEmpty(calculate.cp)) {
                mInfo.setCp(calculate.cp);
                mInfo.updateUriToDatabase();
            }
        }

        /**
         * The resolver's headers are merged into mInfo's headers, which every later probe and
         * range request sends.
         */
        private void addCalculateHeaders(OfflineCalculate calculate) {
            if (calculate.header == null || calculate.header.isEmpty()) {
                return;
            }
            for (String key : calculate.header.keySet()) {
                String value = calculate.header.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                calculate.header.put(key, value);
            }
            mInfo.addHeaders(calculate.header);
        }

        private void handleOfflineCalculate(@NonNull OfflineCalculate calculate)
                throws OfflineException, IOException {
            checkSleepDownload();
            if ("DIRECT".equalsIgnoreCase(calculate.type)) {
                try {
                    connect(calculate.url, 0, false);
                } catch (IOException e) {
                    if (mInfo.mErrorCode == HTTP_NOT_FOUND) {
                        Stack<String> urls = OfflineDriver.getUrls(calculate);
                        if (urls.size() > 0) {
                            String[] urlSplits = calculate.url.split("\\?", 2);
                            try {
                                connect(urls.pop() + (urlSplits.length > 1 ? "?" + urlSplits[1] : ""), 0, false);
                            } catch (IOException ioe) {
                                if (mInfo.mErrorCode != HTTP_NOT_FOUND) {
                                    throw ioe;
                                }
                            } catch (EmptyStackException e1) {
                                throw new IOException("urls stack is empty!");
                            }
                        } else {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
            } else if ("CUSTOM".equalsIgnoreCase(calculate.type)) {
                requestRealUri(calculate);
            } else {
                //neither DIRECT nor CUSTOM
                Log.w(TAG, "unknown mCalculate type: "
                        + calculate.type);
                throw new IOException("unknown mCalculate type");
            }
        }

        /**
         * The driver is picked by fixed cp names, ignoring case; the first branch also accepts any
         * cp that contains one of the names. Any other cp fails permanently with ERROR_CP.
         */
        protected void requestRealUri(OfflineCalculate calculate)
                throws OfflineException, IOException {
            checkSleepDownload();

            OfflineDriver driver;
            if ("letv".equalsIgnoreCase(mInfo.getCp())
                    || mInfo.getCp().toUpperCase().contains("iqiyi".toUpperCase())) {
                driver = new OfflineDriver.OfflineDriverOnce(calculate);
            } else if ("youku".equalsIgnoreCase(mInfo.getCp())) {
                driver = new OfflineDriver.OfflineDriverTwice(calculate);
            } else if ("pptv".equalsIgnoreCase(mInfo.getCp())) {
                driver = new OfflineDriver.OfflineDriverPT(calculate);
            } else {
                Log.w(TAG, "request real uri " + mInfo.getCp() + " need request api");
                mInfo.mErrorCode = DownloadInfo.ERROR_CP;
                throw new OfflineException(DownloadInfo.STATUS_FAIL,
                        mInfo.mErrorCode, mInfo.getCp() + " need request api");
            }

            // For segment cps with real_urls, the expected segment count is stored first, then
            // each segment's URL is placed into the driver's data and requested. Each result is
            // probed with the segment's declared size, or 0 to read it from the reply.
            if (isSegmentCp() && calculate.calculate.real_urls != null
                    && calculate.calculate.real_urls.size() > 0) {
                mInfo.setSegmentCount(calculate.calculate.real_urls.size());
                mInfo.updateUriToDatabase();
                for (OfflineCalculate.SegmentInfo segmentInfo : calculate.calculate.real_urls) {
                    if ("pptv".equalsIgnoreCase(mInfo.getCp())) {
                        driver.mData.calculate.real_url = segmentInfo.url;
                    } else if ("iqiyi".equalsIgnoreCase(mInfo.getCp())) {//爱奇艺
                        driver.mData.calculate.url = segmentInfo.url;
                    }
                    String url = driver.request();
                    if (!TxtUtils.isEmpty(url))
                        connect(url, TxtUtils.isEmpty(segmentInfo.size) ? 0 : Long.parseLong(segmentInfo.size), true);
                }
            } else {
                // Without a segment list, one driver request gives a single address to probe; an
                // empty result probes nothing and leaves mLength at 0.
                String url = driver.request();
                if (!TextUtils.isEmpty(url)) {
                    connect(url, 0, false);
                }
            }
        }
    }

    /**
     * One playlist entry: its duration in ms from EXTINF, its 1-based position in the playlist,
     * the remote URI and the local file path mLocalDir/position.
     */
    private class Slice {
        public long duration;
        public int position;
        public String sourceUri;
        public String localUri;
    }
}
