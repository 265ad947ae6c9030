/*
 * Exposes one SQLite table from DataBaseHelper as a content provider: query, insert, update and
 * delete pass the caller's selection and values straight to that table and never look at the uri's
 * path. Each query registers its cursor on the caller's uri. insert notifies that uri only when a
 * row was added, while update and delete notify it even when no row matched, so observing cursors
 * re-query.
 */
package com.pritenor.video.offline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritenor.video.common.data.DataBaseHelper;

/**
 * The offline download table behind DataBaseORM.OFFLINE_URI (content://<applicationId>.mobile2/offline).
 * Every write notifies that uri, which the offline screens observe.
 */
public class OfflineProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Opens nothing here. The database is fetched on first use through getDatabase.
        return true;
    }

    /**
     * Fetched from DataBaseHelper's getInstance on every call, so the provider keeps no database
     * handle of its own.
     */
    private SQLiteDatabase getDatabase() {
        return DataBaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = getDatabase().query(DataBaseHelper.TABLE_OFFLINE, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Binds the cursor to the exact uri the caller queried, which is the uri the write methods
        // below notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for any uri.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        long id = getDatabase().insert(DataBaseHelper.TABLE_OFFLINE, null, values);
        // SQLiteDatabase.insert returns -1 on failure. Then nothing is notified, and null tells
        // the caller no row was stored.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The new row id is appended to the request uri, e.g. id 7 on .../offline gives
        // .../offline/7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int count = getDatabase().delete(DataBaseHelper.TABLE_OFFLINE, selection, selectionArgs);
        // Notifies even when count is 0.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int count = getDatabase().update(DataBaseHelper.TABLE_OFFLINE, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
