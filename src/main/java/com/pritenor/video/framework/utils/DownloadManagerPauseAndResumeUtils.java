package com.pritenor.video.framework.utils;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Array;

/**
 * 控制下载管理器的暂停或恢复下载
 */
public class DownloadManagerPauseAndResumeUtils {
    private static final String TAG = "DownloadManagerPauseAnd";

    /** This download is allowed to run. */
    public static final int CONTROL_RUN = 0;

    /** This download must pause at the first opportunity. */
    public static final int CONTROL_PAUSED = 1;

    /** This download is waiting to retry or resume. */
    public static final int STATUS_WAITING_TO_RETRY = 194;

    /** This download is waiting for network connectivity to proceed. */
    public static final int STATUS_WAITING_FOR_NETWORK = 195;

    /** This download exceeded a size limit for mobile networks and is waiting for a Wi-Fi
     * connection to proceed. */
    public static final int STATUS_QUEUED_FOR_WIFI = 196;


    /** This download has been started and not yet finished */
    public static final int STATUS_RUNNING = 192;

    /** This download has been paused by the owning app. */
    public static final int STATUS_PAUSED_BY_APP = 193;

    /** This download has not started yet. */
    public static final int STATUS_PENDING = 190;

    /**
     * Content URI of the download provider's table, updated directly to pause or resume a task.
     */
    public static final String DOWNLOAD_URI_AUTHOR = "content://downloads/my_downloads/";


    /**
     * Puts the running status and the run control flag into the given values.
     * @param values an empty ContentValues will be updated.
     */
    public static void addRunningStatusAndControlRun(ContentValues values) {
        if (values != null) {
            values.put("status", STATUS_RUNNING);
            values.put("control", CONTROL_RUN);
        }
    }

    /**
     * Puts the paused-by-app status and the pause control flag into the given values.
     * @param values an empty ContentValues will be updated.
     */
    public static void addRunningStatusAndControlPause(ContentValues values) {
        if (values != null) {
            values.put("status", STATUS_PAUSED_BY_APP);
            values.put("control", CONTROL_PAUSED);
        }
    }

    /**
     * The result holds left, then right. Order matters: the where clauses put the id placeholders
     * before the status placeholders.
     */
    private static <T> T[] concatArrays(T[] left, T[] right, Class<T> cls) {
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(cls, left.length + right.length);
        System.arraycopy(left, 0, result, 0, left.length);
        System.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    private static String[] getWhereArgsForStatuses(int[] statuses) {
        String[] whereArgs = new String[statuses.length];
        for (int i = 0; i < statuses.length; ++i) {
            whereArgs[i] = Integer.toString(statuses[i]);
        }
        return whereArgs;
    }

    static String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * combiners needs predicates.length - 1 entries. Example: predicates {"=", "="} with combiners
     * {"OR"} gives "(COLUMN_STATUS = ? OR COLUMN_STATUS = ? )", with the constant's column name in
     * place.
     */
    private static String getWhereClauseForStatuses(String[] predicates, String[] combiners) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < predicates.length; ++i) {
            if (i > 0) {
                whereClause.append(combiners[i-1] + " ");
            }
            whereClause.append(DownloadManager.COLUMN_STATUS);
            whereClause.append(" " + predicates[i] + " ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * ids must be non-empty; with none the clause is just "()". Example: ids {5, 7} gives
     * "(COLUMN_ID = ? OR COLUMN_ID = ? )".
     */
    private static String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; ++i) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(DownloadManager.COLUMN_ID);

            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * Sets matching rows back to running. Only rows among ids that are paused by app, waiting to
     * retry, waiting for network or queued for Wi-Fi are changed. Update failures propagate, and
     * the changed row count is only logged.
     */
    public static void resumeTask(Context context, long... ids) throws Exception{
        Context appCtx = context.getApplicationContext();
        ContentResolver cr = appCtx.getContentResolver();
        // All rows go through one table URI; the ids are selected by the where clause, not by the
        // path.
        Uri fullUri = Uri.parse(DOWNLOAD_URI_AUTHOR);
        ContentValues values = new ContentValues();
        addRunningStatusAndControlRun(values);
        int result = 0;

        // Must stay in step with the four "=" predicates and three "OR" combiners below.
        int statuses[] = new int[] { STATUS_PAUSED_BY_APP, STATUS_WAITING_TO_RETRY,
                STATUS_WAITING_FOR_NETWORK, STATUS_QUEUED_FOR_WIFI };
        String sql = "( "+ getWhereClauseForIds(ids) + " AND "+ getWhereClauseForStatuses
                (new String[] { "=", "=", "=", "=" }, new String[] { "OR", "OR", "OR" }) + ")";

        // Example: ids {5} gives {"5", "193", "194", "195", "196"}, matching the placeholder order
        // in sql.
        String[] whereArgs = concatArrays(getWhereArgsForIds(ids),getWhereArgsForStatuses
                (statuses), String.class);
        result = cr.update(fullUri, values, sql, whereArgs);
        Log.d(TAG, "resumeTask: " + result);
    }

    /**
     * Pauses rows among ids that are pending or running. Rows in any other status are not touched.
     */
    public static void pauseTask(Context context, long... ids) throws Exception{
        Context appCtx = context.getApplicationContext();
        ContentResolver cr = appCtx.getContentResolver();
        Uri fullUri = Uri.parse(DOWNLOAD_URI_AUTHOR);
        ContentValues values = new ContentValues();
        addRunningStatusAndControlPause(values);
        int result = 0;

        int statuses[] = new int[] { STATUS_PENDING, STATUS_RUNNING };
        String sql = "( "+ getWhereClauseForIds(ids) + " AND "+ getWhereClauseForStatuses
                (new String[] { "=", "=" }, new String[] { "OR" }) + ")";
        String[] whereArgs = concatArrays(getWhereArgsForIds(ids),getWhereArgsForStatuses
                (statuses), String.class);
        result = cr.update(fullUri, values, sql, whereArgs);
        Log.d(TAG, "pauseTask: " + result);
    }
}
