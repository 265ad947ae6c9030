/*
 * Migrates offline-download records from two older SQLite databases into the "offline" table of
 * the database handed to updateOldOfflineTable. openDownloadDB reads every row of the "download"
 * table in idata.db into OfflineEntity objects keyed by sub_id, and openOfflineDB reads every row
 * of the "offline" table in offline.db into OldOfflineEntity objects. The merge step copies
 * headers, title, source, quality, directory, download id and video type from each old offline row
 * onto the entity whose key equals its res_id. Each entity is then inserted into the target table.
 * Two status-mapping methods translate between the download table's status codes and the new
 * offline status codes.
 */
package com.pritenor.video.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.table.DisplayItem;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OfflineDBUpdateHelper {
    private static final String TAG = "OfflineDBUpdateHelper";

    /**
     * Both database names are resolved through Context.getDatabasePath, so they refer to files in
     * the app's own database directory.
     */
    private static final String DOWNLOAD_DB_NAME = "idata.db";
    private static final String DOWNLOAD_TABLE_NAME = "download";

    private static final String OFFLINE_DB_NAME = "offline.db";
    private static final String OFFLINE_TABLE_NAME = "offline";

    /**
     * Shared state filled by openDownloadDB, keyed by the download row's sub_id, and read by
     * updateOldOfflineTable for merging and inserting.
     */
    private static final Map<String,OfflineEntity> maps = new HashMap<>();
    /**
     * Shared state filled by openOfflineDB, one entry per old offline row, and read only by the
     * merge loop.
     */
    private static final ArrayList<OldOfflineEntity> oldOfflineEntities = new ArrayList<>();

    /**
     * Entry point of the migration. db receives the inserts and may itself be the idata.db
     * connection, which openDownloadDB then reads directly instead of opening a second one.
     * Exceptions are logged and swallowed, so a failure part-way leaves the rows inserted so far
     * and skips the rest.
     */
    public static void updateOldOfflineTable(Context context, SQLiteDatabase db) {
        try {
            // Both readers must finish before the merge loop, because the loop needs the map and
            // the list filled. A missing offline.db only leaves the list empty, so the entities
            // are inserted unmerged.
            openDownloadDB(context,db);
            openOfflineDB(context);

            // Old offline rows are matched by their res_id against keys that came from sub_id. Old
            // rows with no matching download row are dropped and never inserted.
            for (OldOfflineEntity entity : oldOfflineEntities) {
                if (maps.containsKey(entity.getRes_id())) {
                    // A null old title keeps the title taken from the download row's media name.
                    // Otherwise only the text before the first space is kept, e.g. "Show 03 HD"
                    // becomes "Show". Quality is stored as text, e.g. 2 becomes "2".
                    maps.get(entity.getRes_id())
                            .setHeaders(entity.getHeaders())
                            .setTitle(entity.getTitle() == null ? maps.get(entity.getRes_id()).getTitle() : entity.getTitle().split(" ")[0])
                            .setCp(entity.getCp())
                            .setQuality(String.valueOf(entity.getQuality()))
                            .setLocalDir(entity.getLocal_dir())
                            .setVendorDownloadId(entity.getDownload_id())
                            .setVideoType(entity.getVideo_type());
                }
            }

            // Each map entry becomes one insert, so the number of rows written equals the number
            // of distinct sub_id values read from the download table.
            Set<String> keys = maps.keySet();
            for (String key : keys) {
                OfflineEntity offlineEntity = maps.get(key);
                ContentValues contentValues = ORMUtils.getContentValueByEntity(offlineEntity);
                // The stored vid gets the eid appended after an "@" unless it already has one. For
                // example, vid "881" with eid "42" is stored as "881@42", while "881@42" is left
                // as is.
                if (contentValues.containsKey("vid")) {
                    String vid = contentValues.getAsString("vid");
                    String eid = contentValues.getAsString("eid");
                    if (!vid.contains("@")) {
                        contentValues.put("vid", vid + "@" + eid);
                    }
                }
                // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
                // throwing, so such a row is skipped silently and the loop goes on.
                db.insert(OFFLINE_TABLE_NAME, null, contentValues);
            }
        } catch (Exception e) {
            Log.d(TAG,"updateOldOfflineTable: e = " + e.getMessage());
        }
    }

    /**
     * Reads every row of the old offline table into oldOfflineEntities. It opens its own read-only
     * connection and closes it in the finally block.
     */
    private static void openOfflineDB(Context context) {
        String path = context.getDatabasePath(OFFLINE_DB_NAME).getPath();

        SQLiteDatabase sqLite = null;
        Cursor cursor = null;
        try {
            File file = new File(path);
            // A missing file, or a directory at that path, ends the method before openDatabase can
            // create or fail on it, leaving the list unchanged.
            if (!file.exists() || file.isDirectory()){
                Log.d(TAG,"openOfflineDB: file not exit!");
                return;
            }

            sqLite = SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READONLY);
            if (sqLite == null) {
                return;
            }

            // A full-table query with no selection or ordering, so entities are appended in
            // whatever order SQLite returns them.
            cursor = sqLite.query(OFFLINE_TABLE_NAME,null,null,null,null,null,null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String download_id = cursor.getString(cursor.getColumnIndex("download_id"));
                    String uri = cursor.getString(cursor.getColumnIndex("uri"));
                    String local_dir = cursor.getString(cursor.getColumnIndex("local_dir"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String res_id = cursor.getString(cursor.getColumnIndex("res_id"));
                    String cp = cursor.getString(cursor.getColumnIndex("cp"));
                    int quality = cursor.getInt(cursor.getColumnIndex("quality"));
                    long curr_bytes = cursor.getLong(cursor.getColumnIndex("curr_bytes"));
                    long total_bytes = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                    long curr_time = cursor.getLong(cursor.getColumnIndex("curr_time"));
                    int video_type = cursor.getInt(cursor.getColumnIndex("video_type"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    String headers = cursor.getString(cursor.getColumnIndex("headers"));
                    long create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                    long update_time = cursor.getLong(cursor.getColumnIndex("update_time"));

                    OldOfflineEntity offlineEntity = new OldOfflineEntity();
                    offlineEntity.setTitle(title)
                            .setHeaders(headers)
                            .setCp(cp)
                            .setCreate_time(create_time)
                            .setCurr_bytes(curr_bytes)
                            .setTotal_bytes(total_bytes)
                            .setCurr_time(curr_time)
                            .setVideo_type(video_type)
                            .setStatus(status)
                            .setUpdate_time(update_time)
                            .setRes_id(res_id)
                            .setLocal_dir(local_dir)
                            .setQuality(quality)
                            .setDesctiption(description)
                            .setUri(uri)
                            .setDownload_id(download_id);

                    // An exception on any row, such as a missing column, is caught below. Rows
                    // appended before it stay in the list and are still merged.
                    oldOfflineEntities.add(offlineEntity);
                }
            }
        } catch (Exception e) {
            Log.d(TAG,"openOfflineDB: Exception e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLite != null) {
                sqLite.close();
            }
        }
    }

    /**
     * Builds one OfflineEntity per download row and puts it into maps under its sub_id. When db
     * already points at idata.db it queries db directly; otherwise it opens the file read-only.
     */
    private static void openDownloadDB(Context context, SQLiteDatabase db) {
        SQLiteDatabase sqLite = null;
        Cursor cursor = null;
        try {
            String path = context.getDatabasePath(DOWNLOAD_DB_NAME).getPath();
            // Reusing the caller's connection avoids opening the same file twice. sqLite stays
            // null on this branch, so the finally block closes only the cursor and leaves db open
            // for the caller's inserts.
            if (TxtUtils.equals(db.getPath(),path)) {
                cursor = db.query(DOWNLOAD_TABLE_NAME,null,null,null,null,null,null);
            } else {
                sqLite = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                if (sqLite == null) {
                    return;
                }
                cursor = sqLite.query(DOWNLOAD_TABLE_NAME,null,null,null,null,null,null);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String res_id = cursor.getString(cursor.getColumnIndex("res_id"));
                    String download_id = cursor.getString(cursor.getColumnIndex("download_id"));
                    String download_url = cursor.getString(cursor.getColumnIndex("download_url"));
                    String vendor_download_id = cursor.getString(cursor.getColumnIndex("vendor_download_id"));
                    String vendor_name = cursor.getString(cursor.getColumnIndex("vendor_name"));
                    String sub_id = cursor.getString(cursor.getColumnIndex("sub_id"));
                    String sub_value = cursor.getString(cursor.getColumnIndex("sub_value"));
                    // Gson returns null for a null sub_value and throws for a malformed one. Such
                    // a row is skipped and the scan goes on with the next row.
                    DisplayItem.Media.Episode episode;
                    try {
                        episode = GlobalGson.get().fromJson(sub_value, DisplayItem.Media.Episode.class);
                    } catch (Exception ex) {
                        episode = null;
                    }
                    if (episode == null) {
                        Log.d(TAG,"openDownloadDB: skip row with bad sub_value, sub_id = " + sub_id);
                        continue;
                    }
                    // Unlike sub_value, the value JSON is parsed outside a local try, so a
                    // malformed value throws to the outer catch and ends the scan. Entities
                    // already put stay in maps. A null value yields a null item, which the checks
                    // below allow for.
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    DisplayItem item = GlobalGson.get().fromJson(value,DisplayItem.class);
                    int download_status = cursor.getInt(cursor.getColumnIndex("download_status"));
                    String download_path = cursor.getString(cursor.getColumnIndex("download_path"));
                    long totalSize = cursor.getLong(cursor.getColumnIndex("totalsizebytes"));
                    long downloadBytes = cursor.getLong(cursor.getColumnIndex("downloadbytes"));
                    long date_int = cursor.getLong(cursor.getColumnIndex("date_int"));
                    String date_time = cursor.getString(cursor.getColumnIndex("date_time"));

                    // The episode is copied field by field from the old DisplayItem episode type
                    // into the MediaData episode type, and that is what gets serialised into
                    // subValue.
                    MediaData.Episode newEpisode = new MediaData.Episode();
                    newEpisode.id = episode.id;
                    newEpisode.date = episode.date;
                    newEpisode.episode = episode.episode;
                    newEpisode.index = episode.index;
                    newEpisode.name = episode.name;
                    // ref is copied only when the item's settings hold a non-empty "ref" entry.
                    // Otherwise the new episode keeps its default ref.
                    if (item != null && item.settings != null && !TxtUtils.isEmpty(item.settings.get("ref"))) {
                        newEpisode.ref = item.settings.get("ref");
                    }

                    OfflineEntity entity = new OfflineEntity();
                    // Poster and title come only from a parsed item with media. Without them both
                    // stay unset, and the title can later be filled from the old offline row
                    // during the merge.
                    if (item != null && item.media != null) {
                        entity.setPoster(item.media.poster);
                        entity.setTitle(item.media.name);
                    }
                    // res_id becomes eid and sub_id becomes vid, which is why the insert loop
                    // builds "vid@eid" from these two columns.
                    entity.setEid(res_id)
                            .setVid(sub_id)
                            .setSubTitle(episode.name)
                            .setDownloadUrl(download_url)
                            .setVendorDownloadId(vendor_download_id)
                            .setVendorName(vendor_name)
                            .setDownloadFlag(FormatUtils.parseLong(download_id,0L))
                            .setSubValue(GlobalGson.get().toJson(newEpisode,MediaData.Episode.class))
                            .setDownloadStatus(mapDownloadStatus2NewOfflineStatus(download_status))
                            .setLocalPath(download_path)
                            .setTotalBytes(totalSize)
                            .setCurrentBytes(downloadBytes)
                            .setDateInt(date_int)
                            .setDateTime(date_time);

                    // A later row with the same sub_id replaces the earlier entity, so only the
                    // last such row is migrated.
                    maps.put(sub_id,entity);
                }
            }

        } catch (Exception e) {
            Log.d(TAG,"openDownloadDB: e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Only a connection opened by this method is closed here; the caller's db is never
            // closed.
            if (sqLite != null) {
                sqLite.close();
            }
        }
    }


    /**
     * Translates download-table status codes to new offline status codes: 0→1, 1→6, 11→0, 12→5,
     * 702→2, 703→7. Any other input returns -1.
     */
    private static int mapDownloadStatus2NewOfflineStatus(int status) {
        switch (status) {
            case 0:
                return 1;

            case 1:
                return 6;

            case 11:
                return 0;

            case 12:
                return 5;

            case 702:
                return 2;

            case 703:
                return 7;

            default:
                return -1;
        }
    }

    /**
     * The inverse of mapDownloadStatus2NewOfflineStatus for its six pairs, so a round trip such as
     * 703→7→703 restores the code. New statuses 4, 8 and 10 to 14 map to 100 to 106, codes the
     * forward map turns into -1. Unlisted statuses, including -1, return -1.
     */
    public static int mapNewOfflineStatus2OldDownloadStatus(int status) {
        switch (status) {
            case 0:
                return 11;

            case 1:
                return 0;

            case 2:
                return 702;

            case 4:
                return 100;

            case 5:
                return 12;

            case 6:
                return 1;

            case 7:
                return 703;

            case 8:
                return 101;

            case 10:
                return 102;

            case 11:
                return 103;

            case 12:
                return 104;

            case 13:
                return 105;

            case 14:
                return 106;

            default:
                return -1;
        }
    }

    /**
     * Holds one row of the old offline table while it waits to be merged. Field names follow the
     * old column names, and setters return this so openOfflineDB can fill a row in a single
     * chained call.
     */
    private static class OldOfflineEntity {
        /**
         *  下载任务id
         */
        String download_id;

        /**
         * 下载的视频uri
         */
        String uri;

        /**
         * 下载的视频存放的路径
         */
        String local_dir;

        /**
         * 下载的视频标题
         */
        String title;

        /**
         * 下载的视频描述信息
         */
        String desctiption;

        String tag;

        /**
         *  下载的视频的ID
         */
        String res_id;

        /**
         *  下载的视频的来源
         */
        String cp;

        /**
         * 下载的视频的清晰度
         */
        int quality;

        /**
         * 下载的视频是否扫描过
         */
        String scanned;

        /**
         * 已下载的大小
         */
        long curr_bytes;

        /**
         * 视频文件的总大小
         */
        long total_bytes;

        /**
         * 当前下载的切片
         */
        String  curr_seg;

        /**
         * 一共有多少切片
         */
        String total_seg;

        /**
         * 当前时间
         */
        long curr_time;

        /**
         * 视频总时间
         */
        String duration;

        /**
         * 视频类型
         */
        int video_type;

        /**
         *  视频下载的状态
         */
        int status;

        /**
         * 请求视频下载时的headers
         */
        String headers;

        /**
         *  视频的记录创建时间
         */
        long create_time;

        /**
         * 视频的记录更新时间
         */
        long update_time;

        /**
         * Plain accessors. Only the getters for res_id, headers, title, cp, quality, local_dir,
         * download_id and video_type are read by the merge loop.
         */
        public String getDownload_id() {
            return download_id;
        }

        /**
         * Each setter assigns its field and returns the same instance, which is what allows the
         * chained calls in openOfflineDB.
         */
        public OldOfflineEntity setDownload_id(String download_id) {
            this.download_id = download_id;
            return this;
        }

        public String getUri() {
            return uri;
        }

        public OldOfflineEntity setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getLocal_dir() {
            return local_dir;
        }

        public OldOfflineEntity setLocal_dir(String local_dir) {
            this.local_dir = local_dir;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public OldOfflineEntity setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDesctiption() {
            return desctiption;
        }

        public OldOfflineEntity setDesctiption(String desctiption) {
            this.desctiption = desctiption;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public OldOfflineEntity setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getRes_id() {
            return res_id;
        }

        public OldOfflineEntity setRes_id(String res_id) {
            this.res_id = res_id;
            return this;
        }

        public String getCp() {
            return cp;
        }

        public OldOfflineEntity setCp(String cp) {
            this.cp = cp;
            return this;
        }

        public int getQuality() {
            return quality;
        }

        public OldOfflineEntity setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public String getScanned() {
            return scanned;
        }

        public OldOfflineEntity setScanned(String scanned) {
            this.scanned = scanned;
            return this;
        }

        public long getCurr_bytes() {
            return curr_bytes;
        }

        public OldOfflineEntity setCurr_bytes(long curr_bytes) {
            this.curr_bytes = curr_bytes;
            return this;
        }

        public long getTotal_bytes() {
            return total_bytes;
        }

        public OldOfflineEntity setTotal_bytes(long total_bytes) {
            this.total_bytes = total_bytes;
            return this;
        }

        public String getCurr_seg() {
            return curr_seg;
        }

        public OldOfflineEntity setCurr_seg(String curr_seg) {
            this.curr_seg = curr_seg;
            return this;
        }

        public String getTotal_seg() {
            return total_seg;
        }

        public OldOfflineEntity setTotal_seg(String total_seg) {
            this.total_seg = total_seg;
            return this;
        }

        public long getCurr_time() {
            return curr_time;
        }

        public OldOfflineEntity setCurr_time(long curr_time) {
            this.curr_time = curr_time;
            return this;
        }

        public String getDuration() {
            return duration;
        }

        public OldOfflineEntity setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public int getVideo_type() {
            return video_type;
        }

        public OldOfflineEntity setVideo_type(int video_type) {
            this.video_type = video_type;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public OldOfflineEntity setStatus(int status) {
            this.status = status;
            return this;
        }

        public String getHeaders() {
            return headers;
        }

        public OldOfflineEntity setHeaders(String headers) {
            this.headers = headers;
            return this;
        }

        public long getCreate_time() {
            return create_time;
        }

        public OldOfflineEntity setCreate_time(long create_time) {
            this.create_time = create_time;
            return this;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public OldOfflineEntity setUpdate_time(long update_time) {
            this.update_time = update_time;
            return this;
        }

        /**
         * Lists every field, null ones included, as name=value pairs. The label printed is
         * "OfflineEntity" rather than the class's own name.
         */
        @Override
        public String toString() {
            return "OfflineEntity{" +
                    "download_id='" + download_id + '\'' +
                    ", uri='" + uri + '\'' +
                    ", local_dir='" + local_dir + '\'' +
                    ", title='" + title + '\'' +
                    ", desctiption='" + desctiption + '\'' +
                    ", tag='" + tag + '\'' +
                    ", res_id='" + res_id + '\'' +
                    ", cp='" + cp + '\'' +
                    ", quality=" + quality +
                    ", scanned='" + scanned + '\'' +
                    ", curr_bytes=" + curr_bytes +
                    ", total_bytes=" + total_bytes +
                    ", curr_seg='" + curr_seg + '\'' +
                    ", total_seg='" + total_seg + '\'' +
                    ", curr_time=" + curr_time +
                    ", duration='" + duration + '\'' +
                    ", video_type=" + video_type +
                    ", status=" + status +
                    ", headers='" + headers + '\'' +
                    ", create_time=" + create_time +
                    ", update_time=" + update_time +
                    '}';
        }
    }
}
