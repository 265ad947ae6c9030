/*
 * Copies records between SQLite query results and three record types: play history, favourites and
 * offline download tasks. Each reader takes the row the cursor currently points at, looks up every
 * column by name and fills a new record. Each writer builds a ContentValues map keyed by the same
 * names for an insert or update. The column names are repeated as literals in each reader and
 * writer, so renaming a column means changing both sides of its pair. The class holds no state,
 * and no method moves or closes a cursor, so the caller positions it first and closes it
 * afterwards.
 */
package com.pritenor.video.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;

public class ORMUtils {
    /**
     * Reads 21 columns from the cursor's current row into a new PlayHistoryEntry, or returns null
     * only when the cursor itself is null; a cursor that is empty or past its last row is not
     * checked here. Column "opt" fills the opt type and "user_id" fills the user id.
     * getColumnIndex returns -1 for a column missing from the query's projection, so the query
     * must select every one of these names.
     */
    public static PlayHistoryEntry getPlayHistoryEntry(Cursor cursor) {
        if (cursor != null) {
            PlayHistoryEntry entry = new PlayHistoryEntry();
            entry.setEid(cursor.getString(cursor.getColumnIndex("eid")));
            entry.setVid(cursor.getString(cursor.getColumnIndex("vid")));
            entry.setVideo_uri(cursor.getString(cursor.getColumnIndex("video_uri")));
            entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            entry.setSub_title(cursor.getString(cursor.getColumnIndex("sub_title")));
            entry.setSub_value(cursor.getInt(cursor.getColumnIndex("sub_value")));
            entry.setUpdate_num(cursor.getInt(cursor.getColumnIndex("update_num")));
            entry.setTotal_num(cursor.getInt(cursor.getColumnIndex("total_num")));
            entry.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            entry.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            entry.setResolution(cursor.getString(cursor.getColumnIndex("resolution")));
            entry.setCp(cursor.getString(cursor.getColumnIndex("cp")));
            entry.setRef(cursor.getString(cursor.getColumnIndex("ref")));
            entry.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
            entry.setOffset(cursor.getInt(cursor.getColumnIndex("offset")));
            entry.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            entry.setLast_play_time(cursor.getLong(cursor.getColumnIndex("last_play_time")));
            entry.setPlay_count(cursor.getInt(cursor.getColumnIndex("play_count")));
            entry.setOptType(cursor.getInt(cursor.getColumnIndex("opt")));
            entry.setUsrId(cursor.getString(cursor.getColumnIndex("user_id")));
            // The flag is set when is_sync holds 1. Any other stored value reads as not synced.
            entry.setSync(cursor.getInt(cursor.getColumnIndex("is_sync")) == 1);
            return entry;
        }
        return null;
    }

    /**
     * Inverse of getPlayHistoryEntry: it writes the same 21 columns, so a row written here reads
     * back with every field set. The entry must not be null, because its getters are called with
     * no check.
     */
    public static ContentValues getContentValues(PlayHistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("eid", entry.getEid());
        values.put("vid", entry.getVid());
        values.put("video_uri", entry.getVideo_uri());
        values.put("title", entry.getTitle());
        values.put("sub_title", entry.getSub_title());
        values.put("sub_value", entry.getSub_value());
        values.put("update_num", entry.getUpdate_num());
        values.put("total_num", entry.getTotal_num());
        values.put("update_date", entry.getUpdate_date());
        values.put("category", entry.getCategory());
        values.put("resolution", entry.getResolution());
        values.put("cp", entry.getCp());
        values.put("poster", entry.getPoster());
        values.put("ref", entry.getRef());
        values.put("offset", entry.getOffset());
        values.put("duration", entry.getDuration());
        values.put("last_play_time", entry.getLast_play_time());
        values.put("play_count", entry.getPlay_count());
        values.put("opt", entry.getOptType());
        // The sync flag goes in as a Boolean, while the reader above treats only a stored 1 as
        // true.
        values.put("is_sync", entry.isSync());
        values.put("user_id", entry.getUsrId());
        return values;
    }

    /**
     * Reads 16 favourite columns from the current row, user_id included, and a null cursor gives
     * null. Here play_count is read as a string, while the play history reader reads a column of
     * the same name as an int.
     */
    public static FavouriteEntry getFavouriteEntry(Cursor cursor) {
        if (cursor != null) {
            FavouriteEntry entry = new FavouriteEntry();
            entry.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            entry.setEid(cursor.getString(cursor.getColumnIndex("eid")));
            entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            entry.setSub_title(cursor.getString(cursor.getColumnIndex("sub_title")));
            entry.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            entry.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
            entry.setUpdate_num(cursor.getInt(cursor.getColumnIndex("update_num")));
            entry.setTotal_num(cursor.getInt(cursor.getColumnIndex("total_num")));
            entry.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            entry.setScore(cursor.getFloat(cursor.getColumnIndex("score")));
            entry.setUploaded(cursor.getInt(cursor.getColumnIndex("uploaded")));
            entry.setSave_time(cursor.getLong(cursor.getColumnIndex("save_time")));
            entry.setDuration_text(cursor.getString(cursor.getColumnIndex("duration_text")));
            entry.setPlay_count(cursor.getString(cursor.getColumnIndex("play_count")));
            entry.setTarget(cursor.getString(cursor.getColumnIndex("target")));
            entry.setCp(cursor.getString(cursor.getColumnIndex("cp")));
            return entry;
        }
        return null;
    }

    /**
     * Builds a favourite from a ContentValues map instead of a cursor. It uses the same keys as
     * the cursor reader except user_id, which this path never sets. getAsInteger, getAsFloat and
     * getAsLong return null when a key is absent or its value cannot be converted, and that null
     * is passed straight to the setter.
     */
    public static FavouriteEntry getFavouriteEntry(ContentValues values) {
        if (values != null) {
            FavouriteEntry entry = new FavouriteEntry();
            entry.setEid(values.getAsString("eid"));
            entry.setTitle(values.getAsString("title"));
            entry.setSub_title(values.getAsString("sub_title"));
            entry.setCategory(values.getAsString("category"));
            entry.setPoster(values.getAsString("poster"));
            entry.setUpdate_num(values.getAsInteger("update_num"));
            entry.setTotal_num(values.getAsInteger("total_num"));
            entry.setUpdate_date(values.getAsString("update_date"));
            entry.setScore(values.getAsFloat("score"));
            entry.setUploaded(values.getAsInteger("uploaded"));
            entry.setSave_time(values.getAsLong("save_time"));
            entry.setDuration_text(values.getAsString("duration_text"));
            entry.setPlay_count(values.getAsString("play_count"));
            entry.setTarget(values.getAsString("target"));
            entry.setCp(values.getAsString("cp"));
            return entry;
        }
        return null;
    }

    /**
     * Writes all 16 columns that the cursor-based getFavouriteEntry reads, user_id included, so a
     * favourite round-trips through the table. The entry must not be null.
     */
    public static ContentValues getContentValues(FavouriteEntry entry) {
        ContentValues values = new ContentValues();
        values.put("user_id", entry.getUser_id());
        values.put("eid", entry.getEid());
        values.put("title", entry.getTitle());
        values.put("sub_title", entry.getSub_title());
        values.put("category", entry.getCategory());
        values.put("poster", entry.getPoster());
        values.put("update_num", entry.getUpdate_num());
        values.put("total_num", entry.getTotal_num());
        values.put("update_date", entry.getUpdate_date());
        values.put("score", entry.getScore());
        values.put("uploaded", entry.getUploaded());
        values.put("save_time", entry.getSave_time());
        values.put("duration_text", entry.getDuration_text());
        values.put("play_count", entry.getPlay_count());
        values.put("target", entry.getTarget());
        values.put("cp", entry.getCp());
        return values;
    }

    /**
     * Reads 28 download-task columns from the current row into a new OfflineEntity, and a null
     * cursor gives null. The entity's index comes from the column download_index.
     */
    public static OfflineEntity getDownloadTaskBean(Cursor cursor) {
        if (cursor != null) {
            OfflineEntity bean = new OfflineEntity();
            bean.setEid(cursor.getString(cursor.getColumnIndex("eid")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setVid(cursor.getString(cursor.getColumnIndex("vid")));
            bean.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
            bean.setSubValue(cursor.getString(cursor.getColumnIndex("sub_value")));
            bean.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
            bean.setCp(cursor.getString(cursor.getColumnIndex("cp")));
            bean.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
            bean.setDateInt(cursor.getLong(cursor.getColumnIndex("date_int")));
            bean.setCurrentBytes(cursor.getLong(cursor.getColumnIndex("current_bytes")));
            bean.setTotalBytes(cursor.getLong(cursor.getColumnIndex("total_bytes")));
            bean.setLocalDir(cursor.getString(cursor.getColumnIndex("local_dir")));
            bean.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
            // Quality is read as an int and kept on the entity as text, so a stored 2 becomes the
            // string "2".
            bean.setQuality(String.valueOf(cursor.getInt(cursor.getColumnIndex("quality"))));
            bean.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            bean.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
            bean.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
            bean.setIndex(cursor.getInt(cursor.getColumnIndex("download_index")));
            bean.setSegmentCount(cursor.getInt(cursor.getColumnIndex("segment_count")));
            bean.setVendorName(cursor.getString(cursor.getColumnIndex("vendor_name")));
            bean.setVendorDownloadId(cursor.getString(cursor.getColumnIndex("vendor_download_id")));
            bean.setHeaders(cursor.getString(cursor.getColumnIndex("headers")));
            bean.setVideoType(cursor.getInt(cursor.getColumnIndex("video_type")));
            bean.setAction(cursor.getString(cursor.getColumnIndex("action")));
            bean.setFailedCps(cursor.getString(cursor.getColumnIndex("failed_cps")));
            bean.setDownloadFlag(cursor.getInt(cursor.getColumnIndex("download_flag")));
            bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            bean.setVideoOrientation(cursor.getInt(cursor.getColumnIndex("video_orientation")));
            return bean;
        }
        return null;
    }

    /**
     * Builds the 25 column values for writing a download task. It writes no download_index,
     * segment_count or video_orientation, so an update through this map leaves those three columns
     * as they are in the row, and an insert gives them the table's defaults. The entity must not
     * be null.
     */
    public static ContentValues getContentValueByEntity(OfflineEntity entity) {
        ContentValues value = new ContentValues();
        value.put("eid", entity.getEid());
        value.put("title", entity.getTitle());
        value.put("vid", entity.getVid());
        value.put("sub_title", entity.getSubTitle());
        value.put("sub_value", entity.getSubValue());
        value.put("poster", entity.getPoster());
        // When cp is null or empty, the vendor name is copied into it on the entity itself, not
        // only into the map, so the caller sees the change. For example, a null cp with vendor
        // name "system" writes "system" to both. If the vendor name is empty too, cp stays empty.
        if (TextUtils.isEmpty(entity.getCp())) {
            entity.setCp(entity.getVendorName());
        }
        value.put("cp", entity.getCp());
        value.put("date_time", entity.getDateTime());
        value.put("date_int", entity.getDateInt());
        value.put("download_url", entity.getDownloadUrl());
        value.put("current_bytes", entity.getCurrentBytes());
        value.put("total_bytes", entity.getTotalBytes());
        // Quality is written from the entity's text value, and getDownloadTaskBean reads it back
        // with getInt.
        value.put("quality", entity.getQuality());
        value.put("local_dir", entity.getLocalDir());
        value.put("local_path", entity.getLocalPath());
        value.put("create_time", entity.getCreateTime());
        value.put("download_status", entity.getDownloadStatus());
        value.put("vendor_name", entity.getVendorName());
        value.put("vendor_download_id", entity.getVendorDownloadId());
        value.put("download_flag", entity.getDownloadFlag());
        value.put("headers", entity.getHeaders());
        value.put("video_type", entity.getVideoType());
        value.put("failed_cps", entity.getFailedCps());
        value.put("action", entity.getAction());
        value.put("category", entity.getCategory());
        return value;
    }
}
