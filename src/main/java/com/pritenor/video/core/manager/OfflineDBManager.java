/*
 * Wraps the offline download task table behind one process-wide instance, and most methods fetch
 * DataBaseORM.getInstance(mContext) and pass their arguments to a single query or update call,
 * adding only empty-input guards or small conversions. The column-update helpers put their key
 * columns (vendor_name plus vendor_download_id, or vid) and the new values into one ContentValues
 * and send it through updateByContentValues, and DataBaseORM decides how those keys pick the rows.
 * getOnlineEpisodeByEid turns stored rows into OnlineEpisode player models. Methods that return a
 * Cursor leave closing it to the caller, while the two helpers that read one column from a cursor
 * close it themselves.
 */
package com.pritenor.video.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDBManager {
    private static final String TAG = OfflineDBManager.class.getSimpleName();
    private static OfflineDBManager mInstance;

    /**
     * Keeps the application context rather than the one passed in, so this long-lived instance
     * holds no Activity or Service context.
     */
    private final Context mContext;

    private OfflineDBManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used to build the instance, and later context arguments
     * are ignored.
     */
    public static OfflineDBManager getInstance(Context context) {
        if(mInstance==null){
            synchronized(OfflineDBManager.class){
                if(mInstance==null)
                    mInstance = new OfflineDBManager(context);

            }
        }
        return mInstance;

    }

    //插入item
    public int addDownloadTask(OfflineEntity entity) {
        return DataBaseORM.getInstance(mContext).addDownload(entity);
    }

    public OfflineEntity getNextPendingTask(ArrayList<String> cpList) {
        DataBaseORM dbORM = DataBaseORM.getInstance(mContext);
        return dbORM.queryNextPendingTask(cpList);
    }

    public long getDownloadFlagByVid(String vid) {
        return DataBaseORM.getInstance(mContext).queryDownloadFlagByVid(vid);
    }

    public List<OnlineEpisode> getOnlineEpisodeByEid(String eid) {
        // Goes back through the singleton, which is this instance once it exists, to load rows
        // from queryAllCompleteTaskByEid for the episode group eid.
        List<OfflineEntity> datas = getInstance(mContext).getAllCompleteTaskByEid(eid);
        // Gives null rather than an empty list when nothing matches, so callers must check for
        // null.
        if (datas == null || datas.size() < 1) {
            return null;
        }
        List<OnlineEpisode> list = new ArrayList<>();
        for (OfflineEntity entity : datas) {
            OnlineEpisode info = new OnlineEpisode();
            MediaData.Episode episode = null;

            // The sub_value JSON is parsed only when the row has a vid, and when no Episode comes
            // out, ci and date stay unset while the remaining fields are still filled.
            if (!TextUtils.isEmpty(entity.getVid())) {
                episode = GlobalGson.get().fromJson(entity.getSubValue(), MediaData.Episode.class);
            }
            if (episode != null) {
                info.setCi(episode.episode);
                info.setDate(episode.date);
            }
            info.setName(entity.getSubTitle());
            info.setId(entity.getVid());
            info.setGroupMediaId(entity.getEid());
            info.setOfflineFlag(true);
            info.setOfflineFileName(entity.getLocalPath());
            info.setOfflineDownloadId(entity.getVendorDownloadId());
            // The row's download_url column is what goes into the offline task vid JSON field.
            info.setOfflineTaskVidJson(entity.getDownloadUrl());
            try {
                // The poster column is parsed as a JSON object and media_poster is read with
                // optString, so a missing key yields an empty string. A poster that fails to parse
                // is only printed, and the episode is still added without a poster image.
                JSONObject jsonObject = new JSONObject(entity.getPoster());
                info.setPosterImage(jsonObject.optString("media_poster"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The plugin id prefers vendor_name and falls back to cp when the vendor name is null
            // or empty.
            if (TextUtils.isEmpty(entity.getVendorName())) {
                info.setPluginId(entity.getCp());
            } else {
                info.setPluginId(entity.getVendorName());
            }

            // The cps list always holds exactly one entry, the row's own cp.
            List<String> cpList = new ArrayList<>();
            cpList.add(entity.getCp());
            info.setCps(cpList);

            list.add(info);
        }
        return list;
    }

    public OfflineEntity getTaskByVid(String vid) {
        return DataBaseORM.getInstance(mContext).queryTaskByVid(vid);
    }


    public List<OfflineEntity> getAllCompleteTaskByEid(String eid) {
        return DataBaseORM.getInstance(mContext).queryAllCompleteTaskByEid(eid);
    }

    public ArrayList<OfflineEntity> getAllInnerTasks() {
        return DataBaseORM.getInstance(mContext).queryTaskByDownloadFlag(OfflineConstants.DOWN_ID_INNER_VENDOR);
    }


    /**
     * Passes the inner-vendor flag together with STATUS_SUCCESS, and DataBaseORM decides how that
     * status narrows the rows.
     */
    public ArrayList<OfflineEntity> getAllUncompletedInnerTasks() {
        return DataBaseORM.getInstance(mContext).queryTaskByDownloadFlagAndStatus(OfflineConstants.DOWN_ID_INNER_VENDOR, OfflineConstants.STATUS_SUCCESS);
    }

    /**
     * Selects by status alone, so concat rows of any download flag are returned.
     */
    public ArrayList<OfflineEntity> getAllConcatInnerTasks() {
        return DataBaseORM.getInstance(mContext).queryTaskByStatus(OfflineConstants.STATUS_CONCAT);
    }

    public ArrayList<OfflineEntity> getAllVendorTasks() {
        return DataBaseORM.getInstance(mContext).queryTaskByDownloadFlag(OfflineConstants.DOWN_ID_DEX_VENDOR);
    }

    public ArrayList<OfflineEntity> getAllVendorTasksByVendorName(String vendorName) {
        return DataBaseORM.getInstance(mContext).queryTaskByVendorName(vendorName);
    }

    //更新item
    public int updateByContentValues(ContentValues values) {
        // The helpers below that call this build their ContentValues from the key columns plus the
        // changed columns.
        return DataBaseORM.getInstance(mContext).updateByContentValues(values);
    }

    public int updateStatusByVendorDownloadId(String vendorDownloadId, int status) {
        // A null or empty id returns 0 rows at once without touching the database, and the vid and
        // eid variants below behave the same way.
        if (TextUtils.isEmpty(vendorDownloadId)) {
            return 0;
        }
        return DataBaseORM.getInstance(mContext).updateStatusByDownloadId(vendorDownloadId, status);
    }

    public int updateStatusByVid(String vid, int status) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        return DataBaseORM.getInstance(mContext).updateStatusByVid(vid, status);
    }

    public int updateStatusByEid(String eid, int status) {
        if (TextUtils.isEmpty(eid)) {
            return 0;
        }
        return DataBaseORM.getInstance(mContext).updateStatusByEid(eid, status);
    }

    public void updateVendorDownloadId(String vid, String cp, String vendorDownloadId) {
        DataBaseORM.getInstance(mContext).updateVendorDownloadId(vid, cp, vendorDownloadId);
    }

    /**
     * The parameters are ordered vendorDownloadId then vendorName, the reverse of
     * updateDownloadStatus(vendorName, vendorDownloadId, status), which writes the same three
     * columns.
     */
    public int updateStatusByVendorNameAndVendorDownloadId(
            String vendorDownloadId, String vendorName, int status) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("download_status", status);

        return updateByContentValues(values);
    }

    public Cursor getAllTasksCursor() {
        // A null selection with -1 as its argument requests every row.
        return DataBaseORM.getInstance(mContext).getAllTasksCursorByStatus(null, -1);
    }

    public Cursor getAllUnCompletedTasksCursor() {
        // Excludes both success and concat rows, so a task still being concatenated does not count
        // as uncompleted here.
        return DataBaseORM.getInstance(mContext).getAllTasksCursorByStatus(
                "download_status != ? and download_status != ?",
                new String[]{
                        String.valueOf(OfflineConstants.STATUS_SUCCESS),
                        String.valueOf(OfflineConstants.STATUS_CONCAT)
                }
        );
    }

    /**
     * Only success is excluded, so concat rows are included, unlike getAllUnCompletedTasksCursor.
     */
    public Cursor getAllNotSuccessTasksCursor() {
        return DataBaseORM.getInstance(mContext).getAllTasksCursorByStatus(
                "download_status != ?",
                OfflineConstants.STATUS_SUCCESS
        );
    }

    /**
     * Only STATUS_SUCCESS rows are returned, and concat rows are left out.
     */
    public Cursor getAllCompletedTasksCursor() {
        return DataBaseORM.getInstance(mContext).getAllTasksCursorByStatus(
                "download_status =?",
                OfflineConstants.STATUS_SUCCESS
        );
    }

    /**
     * Treats a null cursor as 0 rows and does not close the cursor.
     */
    public int getCursorCount(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    public int touchPendingDownloadTask(String cp) {
        return DataBaseORM.getInstance(mContext).touchPendingTask(cp);
    }

    //删除item
    public int deleteTaskByVid(String vid) {
        return  DataBaseORM.getInstance(mContext).deleteTaskByVid(vid);
    }

    /**
     * Each Pair is a column name and a value, and DataBaseORM deletes the rows matching them.
     */
    private void deleteTasksByList(List<Pair<String, String>> list) {
        DataBaseORM.getInstance(mContext).deleteTaskByPairs(list);
    }

    public void updateTaskStatusByVidList(List<String> vidlist, int status) {
        DataBaseORM.getInstance(mContext).updateTaskStatusByVid(vidlist, status);
    }

    /**
     * Each eid becomes an ("eid", eid) pair, for example ["a","b"] becomes two pairs, and a null
     * or empty list deletes nothing.
     */
    public void deleteTaskByEid(List<String> eids) {
        if (null != eids && eids.size() > 0) {
            List<Pair<String, String>> list = new ArrayList<>();
            for (String eid : eids) {
                Pair<String, String> p = new Pair<>("eid", eid);
                list.add(p);
            }
            deleteTasksByList(list);
        }
    }

    //更新download progress
    public int updateDownloadProgress(
            String vendorName, String vendorDownloadId, long currentBytes, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);

        return updateByContentValues(values);
    }

    /**
     * Returns local_path from the first matching row, or null when the cursor is null or empty.
     */
    public String getLocalPathByVendorNameAndVendorId(String vendorName, String vendorDownloadId) {
        Cursor cursor = getTaskByVendorNameAndVendorId(vendorName, vendorDownloadId);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                String localPath = cursor.getString(
                        cursor.getColumnIndexOrThrow("local_path"));

                return localPath;
            }
        } finally {
            // The finally block closes the cursor even after the early return. A missing
            // local_path column still throws from getColumnIndexOrThrow, but only after the cursor
            // is closed.
            cursor.close();
        }

        return null;
    }

    public int updateDownloadUri(String vendorName, String vendorDownloadId, String downloadUrl,
                                 int downloadIndex, int segmentCount, String cp) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("download_url", downloadUrl);
        values.put("download_index", downloadIndex);
        values.put("segment_count", segmentCount);
        values.put("cp", cp);

        return updateByContentValues(values);
    }

    public int updateDownloadPath(String vendorName, String vendorDownloadId,
                                  String localDir, String localPath) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("local_dir", localDir);
        values.put("local_path", localPath);

        return updateByContentValues(values);
    }

    public int updateDownloadStatus(String vendorName, String vendorDownloadId, int status) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("download_status", status);

        return updateByContentValues(values);
    }

    /**
     * This overload uses vid as the key instead of the vendor pair.
     */
    public int updateDownloadStatus(String vid, int status) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("download_status", status);

        return updateByContentValues(values);
    }

    private Cursor getTaskByVendorNameAndVendorId(String vendorName, String vendorDownloadId) {
        return DataBaseORM.getInstance(mContext).queryCursorByVendorNameAndVendorId(vendorName, vendorDownloadId);
    }

    public String getTaskTitleByVendorNameAndVendorDownloadId(String vendorName,
                                                              String vendorDownloadId) {
        // Builds the title in order of preference: a non-null sub_title, then the Episode name
        // parsed from sub_value, and if that name is empty, title plus a space plus
        // episode_name_format filled with the episode number.
        Cursor cursor = null;
        String result = null;
        try {
            cursor = getTaskByVendorNameAndVendorId(vendorName, vendorDownloadId);
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String subTitle = cursor.getString(cursor.getColumnIndexOrThrow("sub_title"));
                if (subTitle != null) {
                    result = subTitle;
                } else {
                    String subValue = cursor.getString(cursor.getColumnIndex("sub_value"));
                    MediaData.Episode episode = GlobalGson.get().fromJson(subValue,
                            MediaData.Episode
                                    .class);
                    result = episode.name;
                    if (TextUtils.isEmpty(result)) {
                        result = title + " " + String.format(mContext.getString(R.string
                                .episode_name_format), String.valueOf(episode.episode));
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // Any failure, such as unparsable sub_value, a null Episode or a missing column, is
            // only logged at debug level, and whatever result held at that point, possibly null,
            // is returned.
            Log.d(TAG, "getTaskTitleByVendorNameAndVendorDownloadId: e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void clearCanceledTasks() {
        DataBaseORM.getInstance(mContext).clearCanceledTask();
    }

    public List<OfflineEntity> getAllCanceledTask() {
        return getTaskByStatus(OfflineConstants.STATUS_CANCELED);
    }

    private ArrayList<OfflineEntity> getTaskByStatus(int status) {
        return DataBaseORM.getInstance(mContext).queryTaskByStatus(status);
    }

    /**
     * Filters the rows from queryCanRunTask down to DOWN_ID_DEX_VENDOR. It returns null when there
     * are no can-run rows at all, but an empty list when there are some and none of them are
     * vendor rows.
     */
    public ArrayList<OfflineEntity> getAllRunningVendorTasks() {
        ArrayList<OfflineEntity> entities = getCanRunTask();
        ArrayList<OfflineEntity> vendorEntities = null;
        if (entities != null && entities.size() > 0) {
            vendorEntities = new ArrayList<>();
            for (OfflineEntity entity : entities) {
                if (entity.getDownloadFlag() == OfflineConstants.DOWN_ID_DEX_VENDOR) {
                    vendorEntities.add(entity);
                }
            }
        }

        return vendorEntities;
    }

    public ArrayList<OfflineEntity> getAllRunningTasks() {
        return getTaskByStatus(OfflineConstants.STATUS_RUNNING);
    }

    public int updateDownloadVideoType(String vendorName, String vendorDownloadId, int videoType) {
        ContentValues values = new ContentValues();
        values.put("vendor_name", vendorName);
        values.put("vendor_download_id", vendorDownloadId);
        values.put("video_type", videoType);

        return updateByContentValues(values);
    }

    public ArrayList<OfflineEntity> getAllPendingTask() {
        return getTaskByStatus(OfflineConstants.STATUS_PENDING);
    }

    public ArrayList<OfflineEntity> getWaitRetryTask() {
        return getTaskByStatus(OfflineConstants.STATUS_WAITING_RETRY);
    }

    public ArrayList<OfflineEntity> getCanRunTask() {
        return DataBaseORM.getInstance(mContext).queryCanRunTask();
    }

    /**
     * When several rows match, only the first is returned, and null is returned when none match.
     */
    public OfflineEntity getTaskByVenderDownloadId(String vendorName, String vendorDownloadId) {
        ArrayList<OfflineEntity> entities = DataBaseORM.getInstance(mContext).queryTaskByVendorDownloadId(
                vendorName, vendorDownloadId);

        if (entities != null && entities.size() > 0) {
            return entities.get(0);
        }

        return null;
    }

    /**
     * An empty result is turned into null, so callers never get an empty list.
     */
    public ArrayList<OfflineEntity> getTasksByEId(String eidString) {
        ArrayList<OfflineEntity> entities = DataBaseORM.getInstance(mContext).queryTasksByExpression(
                "eid = ?", new String[]{eidString});

        if (entities != null && entities.size() > 0) {
            return entities;
        }

        return null;
    }

    /**
     * The caller owns the returned cursor and must close it, and the same goes for
     * getTasksCursorByVId.
     */
    public Cursor getTasksCursorByEId(String eidString) {
        return DataBaseORM.getInstance(mContext).queryTaskCursorByExpression(
                "eid = ?", new String[]{eidString});
    }

    public Cursor getTasksCursorByVId(String vidString) {
        return DataBaseORM.getInstance(mContext).queryTaskCursorByExpression(
                "vid = ?", new String[]{vidString});
    }

    /**
     * failed_cps and download_flag are written together in one update keyed by vid.
     */
    public int updateFailedCpsByVid(String vid, String failedCps, long flag) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("failed_cps", failedCps);
        values.put("download_flag", flag);

        return updateByContentValues(values);
    }

    public int updateDownloadFlagByVid(String vid, int downloadFlag) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("download_flag", downloadFlag);

        return updateByContentValues(values);
    }
}
