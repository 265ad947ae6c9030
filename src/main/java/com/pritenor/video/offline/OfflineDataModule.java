package com.pritenor.video.offline;

import android.content.Context;
import android.database.Cursor;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.framework.utils.TxtUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads rows of the offline table into ActionRecords for the offline screens, and drops finished
 * downloads whose files are gone.
 */
public class OfflineDataModule {

    /**
     * One row of the offline table; the field names are its columns. poster and ep_poster come
     * from the poster column, which holds either one url or {"media_poster", "episode_poster"}.
     */
    public static class ActionRecord implements Serializable, Comparable<ActionRecord> {
        public String vid;
        public String eid;
        public String title;
        public String sub_title;
        public String sub_value;
        public String poster;
        public String ep_poster;
        public String cp;
        public String date;
        public long dateInt;
        public long current_bytes;
        public long total_bytes;
        public String local_path;
        public int download_status;
        public String download_url;
        public String vendor_name;
        public String vendor_download_id;
        public String action;
        public String category;
        public int videoOrientation;
        /** Filled by the finished list: how many episodes of this eid are done and their bytes. */
        public int all_complete_count;
        public long all_complete_bytes;

        /** The episode number kept in sub_value, 0 when there is none. */
        public int getEpisode() {
            if (TxtUtils.isEmpty(sub_value)) {
                return 0;
            }
            MediaData.Episode episode = GlobalGson.get().fromJson(sub_value, MediaData.Episode.class);
            return episode == null ? 0 : episode.episode;
        }

        public boolean isMovie() {
            return MediaData.CAT_MOIVE.equals(category);
        }

        /** By episode number, as MediaData.Episode orders. */
        @Override
        public int compareTo(ActionRecord another) {
            return getEpisode() - another.getEpisode();
        }
    }

    /** Reads the row the cursor is on. */
    public static ActionRecord formatActionRecord(Cursor cursor) {
        ActionRecord record = new ActionRecord();
        record.vid = cursor.getString(cursor.getColumnIndex("vid"));
        record.eid = cursor.getString(cursor.getColumnIndex("eid"));
        record.title = cursor.getString(cursor.getColumnIndex("title"));
        record.sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
        record.sub_value = cursor.getString(cursor.getColumnIndex("sub_value"));
        record.cp = cursor.getString(cursor.getColumnIndex("cp"));
        record.date = cursor.getString(cursor.getColumnIndex("date_time"));
        record.dateInt = cursor.getLong(cursor.getColumnIndex("date_int"));
        record.current_bytes = cursor.getLong(cursor.getColumnIndex("current_bytes"));
        record.total_bytes = cursor.getLong(cursor.getColumnIndex("total_bytes"));
        record.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
        record.download_status = cursor.getInt(cursor.getColumnIndex("download_status"));
        record.download_url = cursor.getString(cursor.getColumnIndex("download_url"));
        record.vendor_name = cursor.getString(cursor.getColumnIndex("vendor_name"));
        record.vendor_download_id = cursor.getString(cursor.getColumnIndex("vendor_download_id"));
        record.action = cursor.getString(cursor.getColumnIndex("action"));
        record.category = cursor.getString(cursor.getColumnIndex("category"));
        record.videoOrientation = cursor.getInt(cursor.getColumnIndex("video_orientation"));
        String poster = cursor.getString(cursor.getColumnIndex("poster"));
        record.poster = poster;
        record.ep_poster = poster;
        if (poster != null && poster.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(poster);
                record.poster = json.optString("media_poster");
                record.ep_poster = json.optString("episode_poster");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return record;
    }

    /** Reads every row from the first; the cursor stays open (loaders own theirs). */
    public static ArrayList<ActionRecord> formatActionRecordList(Cursor cursor) {
        ArrayList<ActionRecord> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(formatActionRecord(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }

    /** Deletes the rows of finished downloads whose local files no longer exist. */
    public static void filterCompletedDownloads(Context context) {
        OfflineDBManager manager = OfflineDBManager.getInstance(context);
        Cursor cursor = manager.getAllCompletedTasksCursor();
        ArrayList<ActionRecord> completed = formatActionRecordList(cursor);
        if (cursor != null) {
            cursor.close();
        }
        for (ActionRecord record : completed) {
            if (!TxtUtils.isEmpty(record.local_path) && !Utils.isFileExist(record.local_path)) {
                manager.deleteTaskByVid(record.vid);
            }
        }
    }
}
