/*
 * Serves the play history as a read-only cursor. query reads the history table, keeps one row per
 * eid ordered by its latest play time, caps the result at 60 rows and leaves out two ref values
 * and the local category. The returned cursor is a dynamic proxy whose handler forwards every call
 * to the real cursor except getString on the video_uri column, which it replaces with an in-app
 * link built from the row's other columns. getType, insert, delete and update return null or 0
 * without touching the database.
 */
package com.pritenor.video.feature.mcc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritenor.video.common.data.DataBaseHelper;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.framework.utils.AndroidUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HistoryProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase database = DataBaseHelper.getInstance(getContext()).getWritableDatabase();
        // The null test is needed because "category != ?" is not true for a NULL category in SQL,
        // so rows without a category would otherwise drop out.
        String select = "ref !=? and ref !=? and (category is NULL or category != ?)";
        String selectArgs[] = new String[]{"com.miui.gallery", "com.android.fileexplorer","local"};
        // Grouping by eid collapses every play of one entity into a single row, and ordering by
        // max(last_play_time) puts the most recently played entity first.
        String orderBy = "max (last_play_time) DESC";
        String groupBy = "eid";
        // 10 * 6 gives at most 60 rows.
        String limit = String.valueOf(10 * 6);
        final Cursor cursor = database.query(true, "history", null, select, selectArgs, groupBy, null, orderBy, limit);

        // Indices are looked up once on the real cursor and handed to the proxy handler, which
        // compares them against each getString call.
        final int indexOfUri = cursor.getColumnIndex("video_uri");
        final int indexOfVid = cursor.getColumnIndex("vid");
        final int indexOfCp = cursor.getColumnIndex("ref");
        final int indexOfCategory = cursor.getColumnIndex("category");
        final int indexOfEid = cursor.getColumnIndex("eid");
        // The proxy implements only the Cursor interface, so callers get every Cursor method, each
        // routed through MyProxy.invoke.
        Cursor proxyCursor = (Cursor) Proxy.newProxyInstance(
                cursor.getClass().getClassLoader(),//Cursor的类加载器
                new Class[]{Cursor.class},
                new MyProxy(cursor, indexOfUri, indexOfVid, indexOfCp, indexOfCategory, indexOfEid)
        );

        return proxyCursor;
    }

    public class MyProxy implements InvocationHandler {

        private Cursor mCursor;
        private int mUriIndex, mVidIndex, mCpIndex, mCategoryIndex, mEidIndex;

        public MyProxy(Cursor cursor, int uriIndex, int vidIndex, int cpIndex, int categoryIndex, int eidIndex) {
            mCursor = cursor;
            mUriIndex = uriIndex;
            mVidIndex = vidIndex;
            mCpIndex = cpIndex;
            mCategoryIndex = categoryIndex;
            mEidIndex = eidIndex;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (TextUtils.equals(method.getName(), "getString")) {
                // Only getString with the video_uri index is rewritten; getString on any other
                // column and every other method reach the real cursor unchanged at the last
                // return.
                if (((Integer) args[0]) == mUriIndex) {
                    String url = (String) method.invoke(mCursor, args);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        // Online videos become a detail page link built from vid (the app opens
                        // no MccVideoLong link). Anything else becomes an offline link from eid,
                        // vid, ref and category. An empty value passes through unchanged.
                        if (AndroidUtils.isOnlineVideo(uri)) {
                            // The int index is boxed as the single argument of the reflective
                            // getString call; a vid of "v1" yields a VideoLong link with path
                            // "entity/v1" plus a fixed _lp parameter.
                            String eid_vid = (String) method.invoke(mCursor, mVidIndex);
                            return CEntitys.createLinkHostUrlParam("VideoLong", "entity/" + eid_vid + "&_lp={\"path\":\"播放历史\"}");
                        } else {
                            return CEntitys.createLinkMccPlayDownloadOffline((String) method.invoke(mCursor, mEidIndex), (String) method.invoke(mCursor, mVidIndex), (String) method.invoke(mCursor, mCpIndex), (String) method.invoke(mCursor, mCategoryIndex));
                        }
                    }
                }
            }
            return method.invoke(mCursor, args);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
