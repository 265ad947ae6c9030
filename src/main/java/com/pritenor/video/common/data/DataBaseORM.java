/*
 * Stores and reads the app's play history, favourites, offline download tasks and settings.
 * History, favourites and settings go straight to the writable SQLiteDatabase from DataBaseHelper,
 * while download tasks go through the ContentResolver at OFFLINE_URI. Some history saves are also
 * copied into a browser video provider. The single shared instance is created by getInstance,
 * whose constructor also fills the static authority and URI fields. Most methods catch their own
 * exceptions and return a default such as null, false, 0 or -1, so callers must check results
 * rather than expect exceptions; the methods that call update() or the resolver without a try
 * block are the exception.
 */
package com.pritenor.video.common.data;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description : 对应数据库的操作
 */

public class DataBaseORM {
    private static final String TAG = "DataBaseORM";
    /**
     * Static but set only in the constructor, so this and the two URIs stay null until getInstance
     * has run once; applyBatch calls below use it as the provider authority.
     */
    public static String AUTHORITY;
    public static String AUTHORITY_BROWSER;
    //浏览器各种信息会同步到该表
    public static Uri BROWSER_HISTORY_URI;
    public static Uri OFFLINE_URI;
    private Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile DataBaseORM mInstance;

    /**
     * Kept as a String because SQLiteDatabase.query takes its LIMIT argument as text; it caps the
     * distinct summary query at 25 rows.
     */
    private static final String MAX_HISTORY_SUMMURY_COUNT = "25";

    /**
     * Keeps the application context, not the caller's, so the long-lived singleton does not hold
     * on to an Activity.
     */
    private DataBaseORM(Context context) {
        mContext = context.getApplicationContext();
        AUTHORITY = AppConfig.APPLICATION_ID + ".mobile2";
        AUTHORITY_BROWSER = "com.miui.browser.video";
        OFFLINE_URI = Uri.parse("content://" + AUTHORITY + "/offline");

        BROWSER_HISTORY_URI = Uri.parse("content://" + AUTHORITY_BROWSER + "/history");
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static DataBaseORM getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataBaseORM.class) {
                if (mInstance == null) {
                    mInstance = new DataBaseORM(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Asks the helper for the writable database on every call rather than caching it, so each
     * table method gets whatever database DataBaseHelper currently manages.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        return DataBaseHelper.getInstance(mContext).getWritableDatabase();
    }

    /**
     * History is upserted by eid, using a separate existence query followed by an update or an
     * insert, made one at a time, so two saves of a new video on IO threads cannot both insert.
     * insertPlayHistory and updatePlayHistory swallow their own errors, so the browser copy is
     * still attempted when the local write failed.
     */
    public synchronized void saveHistory(PlayHistoryEntry playHistoryEntry) {
        try {
            // A null entry fails here with a NullPointerException, which the catch below swallows,
            // so nothing is saved.
            LogUtils.d(TAG, "offset：" + playHistoryEntry.getOffset() + "opt:" + playHistoryEntry.getOptType());
            // If the existence query throws, existInHistoryTable returns false and the save falls
            // through to an insert.
            boolean exist = existInHistoryTable(playHistoryEntry);
            if (exist) {
                updatePlayHistory(playHistoryEntry);
            } else {
                insertPlayHistory(playHistoryEntry);
            }

            String ref = playHistoryEntry.getRef();
            // Only entries whose ref starts with "mibrowser" are mirrored to the browser; an empty
            // or null ref skips the copy.
            if (!TextUtils.isEmpty(ref) && ref.startsWith("mibrowser")) {
                saveHistoryToBrowser(playHistoryEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a browser history record from the entry and inserts it into the browser provider. It
     * exits quietly when the title ends up empty, and it throws NameNotFoundException when the
     * provider is absent; saveHistory catches that. Null values from the entry are filtered out
     * before the insert.
     */
    private void saveHistoryToBrowser(PlayHistoryEntry playHistoryEntry) throws PackageManager.NameNotFoundException {
        Bundle bundle = new Bundle();

        // The detail link carries only the part of eid after its first slash, as computed by
        // getVideoID.
        bundle.putString("url", String.format("midavia://video/detail?id=%s&amp;ref=mibrowser#Intent", getVideoID(playHistoryEntry.getEid())));

        //title: 必须字段，不可为空
        String title = playHistoryEntry.getTitle();
        String subTitle = playHistoryEntry.getSub_title();
        // A title of exactly two space-separated words is split into title and subtitle, e.g.
        // "Show Ep5" becomes title "Show" and subtitle "Ep5". One word or three or more words keep
        // the original title and subtitle. A null title throws here and the whole browser copy is
        // abandoned.
        String[] titles = title.trim().split(" +");
        if (titles != null && titles.length == 2) {
            title = titles[0];
            subTitle = titles[1];
        }
        if (TextUtils.isEmpty(title))
            return;

        bundle.putString("title", title);

        //下面是可选字段
        if (!TextUtils.isEmpty(subTitle)) {
            bundle.putString("subtitle", subTitle);
        }
        // May be null; the copy loop below drops any key whose value is null or empty, so optional
        // fields simply go missing.
        bundle.putString("poster_url", playHistoryEntry.getPoster());
        bundle.putString("res_id", getVideoID(playHistoryEntry.getEid()));

        if (!("" + playHistoryEntry.getVid()).isEmpty())
            bundle.putString("sub_id", String.valueOf(playHistoryEntry.getVid()));

        // String.valueOf turns any number, including zero, into a non-empty string, so res_latest
        // and res_total are always sent.
        bundle.putString("res_latest", String.valueOf(playHistoryEntry.getUpdate_num()));

        bundle.putString("res_total", String.valueOf(playHistoryEntry.getTotal_num()));

        long offset = playHistoryEntry.getOffset();
        long duration = playHistoryEntry.getDuration();
        // Progress is sent only for a known length; with duration 0 the browser gets neither
        // currenttime nor duration.
        if (duration > 0) {
            bundle.putString("currenttime", String.valueOf(offset));
            bundle.putString("duration", String.valueOf(duration));
        }

        //更新或者添加播放记录到浏览器
        ContentValues contentValues = new ContentValues();
        // Copies only non-empty strings from the Bundle, so ContentValues never holds null or ""
        // for any key.
        for (String key : bundle.keySet()) {
            if (!TextUtils.isEmpty(bundle.getString(key))) {
                contentValues.put(key, bundle.getString(key));
            }
        }

        // 浏览器的 provider 不存在时抛出 NameNotFoundException
        mContext.getPackageManager().getProviderInfo(new ComponentName("com.android.browser",
                        "com.android.browser.provider.VideoProvider"),
                PackageManager.GET_META_DATA);

        // Runs only after the provider lookup above succeeded, so a missing provider never reaches
        // insert.
        mContext.getContentResolver().insert(BROWSER_HISTORY_URI, contentValues);
    }

    /**
     * Returns the text after the first '/', e.g. "tv/123" gives "123". With no slash indexOf is
     * -1, so the whole id is returned; a null id throws.
     */
    private String getVideoID(String id) {
        return id.substring(id.indexOf('/', 0) + 1);
    }

    private void insertPlayHistory(PlayHistoryEntry playHistoryEntry) {
        try {
            // SQLiteDatabase.insert returns -1 on conflict or failure, which the check below logs
            // as failed.
            long rowID = getSQLiteDatabase().insert("history", null, ORMUtils.getContentValues(playHistoryEntry));
            if (rowID > 0) {
                LogUtils.closedFunctionLog(TAG, "insertPlayHistory success");
            } else {
                LogUtils.closedFunctionLog(TAG, "insertPlayHistory failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every history row with the entry's eid, replacing all columns that ORMUtils puts in
     * the values. A count of zero means no row matched; SQL errors are swallowed.
     */
    public void updatePlayHistory(PlayHistoryEntry playHistoryEntry) {
        try {
            int affectedRowCount = getSQLiteDatabase().update("history", ORMUtils.getContentValues(playHistoryEntry),
                    "eid =?", new String[]{playHistoryEntry.getEid()});

            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "updatePlayHistory success");
            } else {
                LogUtils.closedFunctionLog(TAG, "updatePlayHistory failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every history row with this eid, whatever its user or category.
     */
    public void deletePlayHistoryByEid(String eid) {
        try {
            int affectedRowCount = getSQLiteDatabase().delete("history", "eid =?", new String[]{eid});
            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "deletePlayHistoryByVid success");
            } else {
                LogUtils.closedFunctionLog(TAG, "deletePlayHistoryByVid failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only rows flagged is_sync = 1, leaving unsynced history in place for
     * queryHistoryListToSync.
     */
    public void deletePlayHistoryListSynced() {
        try {
            int affectedRowCount = getSQLiteDatabase().delete("history", "is_sync =1", null);
            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "deletePlayHistoryByVid success");
            } else {
                LogUtils.closedFunctionLog(TAG, "deletePlayHistoryByVid failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUserPlayHistoryList(String userID) {
        LogUtils.closedFunctionLog(TAG, "clearUserPlayHistoryList  userId:" + userID);
        try {
            // Rows whose category is 'local' are kept. In SQL, category != 'local' is not true
            // when category is NULL, so rows with no category are kept as well.
            int affectedRowCount = getSQLiteDatabase().delete("history", "category !='local' and user_id =? ", new String[]{userID});
            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "clearUserPlayHistoryList success userId:" + userID);
            } else {
                LogUtils.closedFunctionLog(TAG, "clearUserPlayHistoryList failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the most recently played row for the eid, or null when none exists or the query
     * fails.
     */
    public PlayHistoryEntry queryLastHistoryByEid(String eid) {
        PlayHistoryEntry playHistoryEntry = null;
        try {
            Cursor cursor = getSQLiteDatabase().query("history", null, "eid =? ", new String[]{eid}, null, null, "last_play_time DESC");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    playHistoryEntry = ORMUtils.getPlayHistoryEntry(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntry;
    }

    /**
     * No sort order is given, so when several rows share the vid the returned one is whichever
     * SQLite yields first; null when none match.
     */
    public PlayHistoryEntry queryHistoryByVid(String vid) {
        PlayHistoryEntry playHistoryEntry = null;
        try {
            Cursor cursor = getSQLiteDatabase().query("history", null, "vid =? ", new String[]{vid}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    playHistoryEntry = ORMUtils.getPlayHistoryEntry(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntry;
    }

    /**
     * Newest plays first. The result is an empty list when nothing matches, but null when the
     * query itself throws, because the list is created only after the query.
     */
    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistory(boolean distinct) {
        ArrayList<PlayHistoryEntry> playHistoryEntries = null;
        try {
            Cursor cursor;
            String selection = "category  IS NULL and "
                    + "opt !=1 OR " + "category !='local' "
                    //过滤相册、文件管理器引起的播放记录
                    + " and " + "opt !=1 and " + "ref !=? and " + "ref !=? ";

            // The two bound arguments fill the two ref placeholders in order, keeping playback
            // started from the gallery and file-manager packages out of the list.
            cursor = getSQLiteDatabase().query("history", null,
                    selection, new String[]{"com.miui.gallery", "com.android.fileexplorer"},
                    null, null, "last_play_time DESC");
            playHistoryEntries = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    playHistoryEntries.add(ORMUtils.getPlayHistoryEntry(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntries;
    }

    /**
     * Lists history rows not yet synced (is_sync 0), newest first, excluding local-category rows
     * and the two excluded ref packages. Type 1 keeps rows with opt != 1, type 2 keeps only opt ==
     * 1, and any other value applies no opt filter.
     */
    public ArrayList<PlayHistoryEntry> queryHistoryListToSync(int type) {
        ArrayList<PlayHistoryEntry> playHistoryEntries = null;
        try {
            Cursor cursor;
            // Rows with a NULL category are matched explicitly, since category != 'local' alone
            // would leave them out.
            String selection = "ref !=? and ref !=? and (category IS NULL OR category != 'local') and is_sync == 0";
            if (type == 1) {
                selection = selection + " and opt !=1";
            } else if(type == 2) {
                selection = selection + " and opt ==1";
            }

            cursor = getSQLiteDatabase().query("history", null, selection,
                    new String[]{"com.miui.gallery", "com.android.fileexplorer"}, null, null, "last_play_time DESC");
            playHistoryEntries = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    playHistoryEntries.add(ORMUtils.getPlayHistoryEntry(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntries;
    }

    /**
     * Same filter as queryOrderPlayTimeAllHistoryByDesc but oldest first; it applies no category
     * condition, so local rows are included. Returns null if the query throws.
     */
    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistory() {
        ArrayList<PlayHistoryEntry> playHistoryEntries = null;
        try {
            Cursor cursor;
            String selection = "opt !=1 and "
                    //过滤相册、文件管理器引起的播放记录
                    + "ref !=? and " + "ref !=?";
            cursor = getSQLiteDatabase().query("history", null, selection,
                    new String[]{"com.miui.gallery", "com.android.fileexplorer"}, null, null, "last_play_time ASC");
            playHistoryEntries = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    playHistoryEntries.add(ORMUtils.getPlayHistoryEntry(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntries;
    }

    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllHistoryByDesc() {
        ArrayList<PlayHistoryEntry> playHistoryEntries = null;
        try {
            Cursor cursor;
            String selection = "opt !=1 and "
                    //过滤相册、文件管理器引起的播放记录
                    + "ref !=? and " + "ref !=?";
            cursor = getSQLiteDatabase().query("history", null, selection,
                    new String[]{"com.miui.gallery", "com.android.fileexplorer"}, null, null, "last_play_time DESC");
            playHistoryEntries = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    playHistoryEntries.add(ORMUtils.getPlayHistoryEntry(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntries;
    }

    /**
     * One row per eid (group by eid), with groups ordered by their latest last_play_time and at
     * most 25 returned.
     */
    public ArrayList<PlayHistoryEntry> queryOrderPlayTimeAllDistinctHistoryByDesc() {
        ArrayList<PlayHistoryEntry> playHistoryEntries = null;
        try {
            Cursor cursor;
            String selection = "category IS NULL and "
                    + "opt !=1 or "
                    + "category != 'local' and "
                    + "opt !=1 and "
                    //过滤相册、文件管理器引起的播放记录
                    + "ref !=? and " + "ref !=?";
            cursor = getSQLiteDatabase().query(true,
                    "history", null, selection,
                    new String[]{"com.miui.gallery", "com.android.fileexplorer"},
                    "eid", null,
                    "max " + "(" + "last_play_time" + ")" + " DESC", MAX_HISTORY_SUMMURY_COUNT);

            playHistoryEntries = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    playHistoryEntries.add(ORMUtils.getPlayHistoryEntry(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playHistoryEntries;
    }

    /**
     * True when at least one row has the entry's eid. A failed query reports false, which makes
     * saveHistory insert instead of update.
     */
    private boolean existInHistoryTable(PlayHistoryEntry playHistoryEntry) {
        boolean exist = false;
        try {
            Cursor cursor = getSQLiteDatabase().query("history", null, "eid = ?",
                    new String[]{playHistoryEntry.getEid()}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    //保存收藏，已登录时删除同一视频的设备收藏记录
    public void saveFavourite(FavouriteEntry favouriteEntry) {
        LogUtils.closedFunctionLog(TAG, "saveFavourite() called with: favouriteEntry = [" + favouriteEntry + "]");
        boolean exist = existInFavouriteTable(favouriteEntry);
        if (exist) {
            updateFavourite(favouriteEntry);
            if (UserManager.getInstance().getAccount(mContext) != null) {
                deleteFavouriteByEid(NetParaUtils.getDeviceMd5Id(mContext), favouriteEntry.getEid(), false);
            }
        } else {
            insertFavourite(favouriteEntry);
            if (UserManager.getInstance().getAccount(mContext) != null) {
                deleteFavouriteByEid(NetParaUtils.getDeviceMd5Id(mContext), favouriteEntry.getEid(), false);
            }
        }
    }

    private void updateFavourite(FavouriteEntry mFavouriteEntry) {
        try {
            // The key is the entry's own user_id plus eid, matching existInFavouriteTable, so an
            // update never touches another user's row.
            int affectedRowCount = getSQLiteDatabase().update("favourite", ORMUtils.getContentValues(mFavouriteEntry),
                    "user_id=? and eid = ?", new String[]{mFavouriteEntry.getUser_id(), mFavouriteEntry.getEid()});

            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "updateFavourite success");
            } else {
                LogUtils.closedFunctionLog(TAG, "updateFavourite failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertFavourite(FavouriteEntry mFavouriteEntry) {
        try {
            long rowID = getSQLiteDatabase().insert("favourite", null, ORMUtils.getContentValues(mFavouriteEntry));
            if (rowID > 0) {
                LogUtils.closedFunctionLog(TAG, "insertFavourite success");
            } else {
                LogUtils.closedFunctionLog(TAG, "insertFavourite failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every favourite row for the user and returns how many there were; 0 when the query
     * fails.
     */
    public int getFavoritesCount(String userID) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=?",
                    new String[]{userID},
                    null, null, "save_time DESC");
            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favouriteEntryList == null) return 0;
        return favouriteEntryList.size();
    }

    /**
     * Merges the signed-in account's favourites with the device-id favourites, then sorts the
     * whole list by save_time ascending, so the oldest comes first even though each part was read
     * newest-first. The list is created before any query, so it is never null.
     */
    public ArrayList<FavouriteEntry> queryAllFavourite() {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            favouriteEntryList = new ArrayList<>();
            if (UserManager.getInstance().getAccount(mContext) != null) {
                //先添加用户数据
                ArrayList<FavouriteEntry> accountFavouriteList = queryAllFavourite(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
                if (accountFavouriteList != null && accountFavouriteList.size() > 0) {
                    favouriteEntryList.addAll(accountFavouriteList);
                }
            }
            //再添加设备数据
            ArrayList<FavouriteEntry> playHistoryUnLoginList = queryAllFavourite(NetParaUtils.getDeviceMd5Id(mContext));
            if (playHistoryUnLoginList != null && playHistoryUnLoginList.size() > 0) {
                favouriteEntryList.addAll(playHistoryUnLoginList);
            }
            //根据时间排序
            Collections.sort(favouriteEntryList, new Comparator<FavouriteEntry>() {
                public int compare(FavouriteEntry p1, FavouriteEntry p2) {
                    return Long.compare(p1.getSave_time(), p2.getSave_time());
                }
            });
            LogUtils.d(TAG, "queryAllFavourite size:" + favouriteEntryList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Favourites for one user id, newest first; null if the query throws.
     */
    public ArrayList<FavouriteEntry> queryAllFavourite(String userID) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=?",
                    new String[]{userID},
                    null, null, "save_time DESC");
            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Same merge and ascending sort as queryAllFavourite but limited to one category, then passed
     * through filterCP.
     */
    public ArrayList<FavouriteEntry> queryAllFavouriteWithCategory(String category) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            favouriteEntryList = new ArrayList<>();
            if (UserManager.getInstance().getAccount(mContext) != null) {
                //先添加用户数据
                ArrayList<FavouriteEntry> accountFavouriteList = queryAllFavouriteWithCategory(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), category);
                if (accountFavouriteList != null && accountFavouriteList.size() > 0) {
                    favouriteEntryList.addAll(accountFavouriteList);
                }
            }
            //再添加设备数据
            ArrayList<FavouriteEntry> playHistoryUnLoginList = queryAllFavouriteWithCategory(NetParaUtils.getDeviceMd5Id(mContext), category);
            if (playHistoryUnLoginList != null && playHistoryUnLoginList.size() > 0) {
                favouriteEntryList.addAll(playHistoryUnLoginList);
            }
            //根据时间排序
            Collections.sort(favouriteEntryList, new Comparator<FavouriteEntry>() {
                public int compare(FavouriteEntry p1, FavouriteEntry p2) {
                    return Long.compare(p1.getSave_time(), p2.getSave_time());
                }
            });

            //过滤掉西瓜的收藏
            favouriteEntryList = filterCP(favouriteEntryList);
            LogUtils.d(TAG, "queryAllFavourite size:" + favouriteEntryList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Keeps every entry whose cp is not the single excluded value; TextUtils.equals treats a null
     * cp as different, so entries without cp are kept.
     */
    private ArrayList<FavouriteEntry> filterCP(ArrayList<FavouriteEntry> favouriteEntryList) {
        ArrayList<FavouriteEntry> result = new ArrayList<>();
        for (int i = 0; i < favouriteEntryList.size(); i++) {
            FavouriteEntry favouriteEntry = favouriteEntryList.get(i);
            if (!TextUtils.equals(favouriteEntry.getCp(), "xigua")) {
                result.add(favouriteEntry);
            }
        }
        return result;
    }

    public ArrayList<FavouriteEntry> queryAllFavouriteWithCategory(String userID, String category) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "category =?",
                    new String[]{userID, category},
                    null, null, "save_time DESC");

            favouriteEntryList = new ArrayList<>();
            // The size check runs before each add, so up to 501 rows are read per user id (sizes 0
            // through 500 are still allowed), and the merged list can reach 1002 before filtering.
            while (cursor != null && cursor.moveToNext() && favouriteEntryList.size() <= 500) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Merged account and device favourites outside the given category, sorted oldest first. No cp
     * filtering is applied here, unlike the category variant.
     */
    public ArrayList<FavouriteEntry> queryAllFavouriteWithoutCategory(String category) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            favouriteEntryList = new ArrayList<>();
            if (UserManager.getInstance().getAccount(mContext) != null) {
                //先添加用户数据
                ArrayList<FavouriteEntry> accountFavouriteList = queryAllFavouriteWithoutCategory(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext), category);
                if (accountFavouriteList != null && accountFavouriteList.size() > 0) {
                    favouriteEntryList.addAll(accountFavouriteList);
                }
            }
            //再添加设备数据
            ArrayList<FavouriteEntry> playHistoryUnLoginList = queryAllFavouriteWithoutCategory(NetParaUtils.getDeviceMd5Id(mContext), category);
            if (playHistoryUnLoginList != null && playHistoryUnLoginList.size() > 0) {
                favouriteEntryList.addAll(playHistoryUnLoginList);
            }
            //根据时间排序
            Collections.sort(favouriteEntryList, new Comparator<FavouriteEntry>() {
                public int compare(FavouriteEntry p1, FavouriteEntry p2) {
                    return Long.compare(p1.getSave_time(), p2.getSave_time());
                }
            });
            LogUtils.d(TAG, "queryAllFavourite size:" + favouriteEntryList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    public ArrayList<FavouriteEntry> queryAllFavouriteWithoutCategory(String userID, String category) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            // SQL treats category != ? as not true for NULL categories, so favourites without a
            // category are excluded here as well as from the category query.
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "category !=?",
                    new String[]{userID, category},
                    null, null, "save_time DESC");

            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext() && favouriteEntryList.size() <= 500) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Returns favourites whose uploaded column is "0", account rows first and device rows after,
     * each newest first. The merged list is not re-sorted, and it is never null.
     */
    public ArrayList<FavouriteEntry> queryAllNotUploadedFavourites() {
        ArrayList<FavouriteEntry> favouriteEntryList = new ArrayList<>();

        if (UserManager.getInstance().getAccount(mContext) != null) {
            //先添加用户数据
            ArrayList<FavouriteEntry> accountFavouriteList = queryAllNotUploadedFavourites(UserManager.getInstance().getUserIdOrDeviceIdMd5(mContext));
            if (accountFavouriteList != null && accountFavouriteList.size() > 0) {
                favouriteEntryList.addAll(accountFavouriteList);
            }
        }
        //再添加设备数据
        ArrayList<FavouriteEntry> playHistoryUnLoginList = queryAllNotUploadedFavourites(NetParaUtils.getDeviceMd5Id(mContext));
        if (playHistoryUnLoginList != null && playHistoryUnLoginList.size() > 0) {
            favouriteEntryList.addAll(playHistoryUnLoginList);
        }
        return favouriteEntryList;
    }

    /**
     * Uploaded favourites outside the "mini" category; queryAllUploadedShortFavourites returns the
     * uploaded "mini" ones, so together they cover uploaded rows with a non-null category.
     */
    public ArrayList<FavouriteEntry> queryAllUploadedLongFavourites(String userID) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "uploaded = ? and " + "category !=?",
                    new String[]{userID, "1", "mini"},
                    null, null, "save_time DESC");
            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    public ArrayList<FavouriteEntry> queryAllUploadedShortFavourites(String userID) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "uploaded = ? and " + "category =?",
                    new String[]{userID, "1", "mini"},
                    null, null, "save_time DESC");
            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Helper for the merged variant; null if the query throws, which the caller treats like an
     * empty result.
     */
    private ArrayList<FavouriteEntry> queryAllNotUploadedFavourites(String userID) {
        ArrayList<FavouriteEntry> favouriteEntryList = null;

        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "uploaded = ?",
                    new String[]{userID, "0"},
                    null, null, "save_time DESC");
            favouriteEntryList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                favouriteEntryList.add(ORMUtils.getFavouriteEntry(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntryList;
    }

    /**
     * Deletes the favourite keyed by (user_id, eid); zero deleted rows is only logged.
     */
    public void deleteFavouriteByEid(String userID, String eid, boolean needDeleteMinusOneUserData) {
        LogUtils.closedFunctionLog(TAG, "deleteFavouriteByEid() called with: user_id = [" + userID + "], eid = [" + eid + "], isDeleteMinusOneData = [" + needDeleteMinusOneUserData + "]");
        try {
            int affectedRowCount = getSQLiteDatabase().delete("favourite",
                    "user_id=? and " + "eid = ?",
                    new String[]{userID, eid});

            if (affectedRowCount > 0) {
                LogUtils.closedFunctionLog(TAG, "deleteFavouriteByEid success");
            } else {
                LogUtils.closedFunctionLog(TAG, "deleteFavouriteByEid failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same (user_id, eid) key as updateFavourite; a failed query reports false, so saveFavourite
     * inserts.
     */
    private boolean existInFavouriteTable(FavouriteEntry FavouriteEntry) {
        boolean exist = false;
        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null, "user_id=? and " + "eid = ?",
                    new String[]{FavouriteEntry.getUser_id(), FavouriteEntry.getEid()}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * The caller owns the returned cursor and must close it; null when the query throws.
     */
    public Cursor queryFavouriteCursorByEid(String userID, String eid) {
        Cursor cursor = null;
        try {
            cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "eid = ?",
                    new String[]{userID, eid},
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (cursor != null) {
            return cursor;
        }
        return null;
    }

    /**
     * First row for (user_id, eid), or null when none matches or the query fails.
     */
    public FavouriteEntry queryFavouriteByEid(String userID, String eid) {
        LogUtils.closedFunctionLog(TAG, "queryFavouriteByEid() called with: user_id = [" + userID + "], eid = [" + eid + "]");
        FavouriteEntry favouriteEntry = null;
        try {
            Cursor cursor = getSQLiteDatabase().query("favourite", null,
                    "user_id=? and " + "eid = ?",
                    new String[]{userID, eid},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    favouriteEntry = ORMUtils.getFavouriteEntry(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favouriteEntry;
    }

    /**
     * Builds provider values from the entity, then inserts by vid or updates the existing row.
     * Returns 1 for a successful insert, 0 when insert returns no Uri, the provider's row count
     * for an update (-1 if it threw), and -1 when a restore-flagged entity finds an existing row.
     */
    public int addDownload(OfflineEntity entity) {
        ContentValues values = new ContentValues();
        // Empty strings are left out instead of being written, so an update never blanks these
        // columns on an existing row.
        if (!TextUtils.isEmpty(entity.getEid())) {
            values.put("eid", entity.getEid());
        }
        if (!TextUtils.isEmpty(entity.getVid())) {
            values.put("vid", entity.getVid());
        }
        if (!TextUtils.isEmpty(entity.getTitle())) {
            values.put("title", entity.getTitle());
        }
        if (!TextUtils.isEmpty(entity.getSubTitle())) {
            values.put("sub_title", entity.getSubTitle());
        }
        if (!TextUtils.isEmpty(entity.getSubValue())) {
            values.put("sub_value", entity.getSubValue());
        }
        if (!TextUtils.isEmpty(entity.getPoster())) {
            values.put("poster", entity.getPoster());
        }
        if (!TextUtils.isEmpty(entity.getAction())) {
            values.put("action", entity.getAction());
        }
        // Both timestamps are refreshed on every add or update, and list queries sort on date_int.
        values.put("date_time", FormatUtils.formatDate(FormatUtils.DATE_10));
        values.put("date_int", System.currentTimeMillis());
        if (entity.getDownloadFlag() != 0L) {
            values.put("download_flag", entity.getDownloadFlag());
        }
        // download_url is always written, as "" when missing, so an update clears any earlier URL.
        values.put("download_url", TextUtils.isEmpty(entity.getDownloadUrl()) ? "" : entity.getDownloadUrl());
        if (!TextUtils.isEmpty(entity.getCreateTime())) {
            values.put("create_time", entity.getCreateTime());
        }
        // Status depends on the flag: a restored entry is marked successful, and a pending entry
        // keeps its own status unless that status is STATUS_UNKNOW, which becomes STATUS_PENDING.
        // Other flags leave download_status unset here.
        if (entity.getDownloadFlag() == OfflineConstants.DOWN_ID_RESTORE) {
            values.put("download_status", OfflineConstants.STATUS_SUCCESS);
        } else if (entity.getDownloadFlag() == OfflineConstants.DOWN_ID_PENDING) {
            if (entity.getDownloadStatus() != OfflineConstants.STATUS_UNKNOW) {
                values.put("download_status", entity.getDownloadStatus());
            } else {
                values.put("download_status", OfflineConstants.STATUS_PENDING);
            }
        }
        // An inner-vendor flag forces STATUS_PENDING; a dex-vendor flag instead records the vendor
        // name as cp, or "" without one.
        if (entity.getDownloadFlag() == OfflineConstants.DOWN_ID_INNER_VENDOR) {
            values.put("download_status", OfflineConstants.STATUS_PENDING);
        } else if (entity.getDownloadFlag() == OfflineConstants.DOWN_ID_DEX_VENDOR) {
            values.put("cp", TextUtils.isEmpty(entity.getVendorName()) ? "" : entity.getVendorName());
        }
        // local_dir and local_path both receive getLocalPath.
        values.put("local_dir", entity.getLocalPath());
        values.put("local_path", entity.getLocalPath());
        values.put("vendor_name", entity.getVendorName());
        values.put("vendor_download_id", entity.getVendorDownloadId());
        values.put("quality", entity.getQuality());
        values.put("failed_cps", entity.getFailedCps());
        values.put("current_bytes", entity.getCurrentBytes());
        if (!TextUtils.isEmpty(entity.getCategory())) {
            values.put("category", entity.getCategory());
        }
        //是否竖屏视频
        values.put("video_orientation", entity.getVideoOrientation());

        // Existence is checked by vid through the provider; if that query fails the code inserts.
        if (existDownload(entity.getVid())) {
            if (entity.getDownloadFlag() != OfflineConstants.DOWN_ID_RESTORE) {//flag 为 -100 时不更新已有记录
                return updateDownload(values);
            }
        } else {
            Uri uri = mContext.getContentResolver().insert(OFFLINE_URI, values);
            return uri != null ? 1 : 0;
        }
        return -1;
    }


    /**
     * Counts rows with this vid using only the _id column; false on an empty result or a failed
     * query.
     */
    private boolean existDownload(String vid) {
        String selection = "vid =?";
        boolean exist = false;
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, new String[]{"_id"},
                    selection, new String[]{vid}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Keys the update on the vid held in the values. Unlike update() it does not stamp the dates,
     * but addDownload has already put them. Returns -1 if the provider throws.
     */
    private int updateDownload(ContentValues contentValues) {
        int affectedCount = -1;
        try {
            affectedCount = mContext.getContentResolver().update(OFFLINE_URI, contentValues,
                    "vid = ?", new String[]{contentValues.getAsString("vid")});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return affectedCount;
    }

    /**
     * @param excludeVids 过滤 最后还是展示这个任务
     */
    public OfflineEntity queryNextPendingTask(ArrayList<String> excludeVids) {
        OfflineEntity mOfflineEntity = null;
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, null,
                    "download_flag =? and download_status !=? and download_status !=?",
                    new String[]{String.valueOf(OfflineConstants.DOWN_ID_PENDING), String.valueOf(OfflineConstants.STATUS_FAIL), String.valueOf(OfflineConstants.STATUS_PAUSE)},
                    " create_time asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (excludeVids.contains(cursor.getString(cursor.getColumnIndex("vid")))) {
                        //如果没有其它任务，就展示最后一个被过滤的任务
                        if (cursor.isLast()) {
                            mOfflineEntity = ORMUtils.getDownloadTaskBean(cursor);
                            break;
                        }
                        continue;
                    } else {
                        mOfflineEntity = ORMUtils.getDownloadTaskBean(cursor);
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mOfflineEntity;
    }

    /**
     * Reads download_flag of the first row with this vid; returns 0 when there is no row or the
     * query fails.
     */
    public long queryDownloadFlagByVid(String vid) {
        long flag = 0;
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, new String[]{"download_flag"},
                    "vid=?", new String[]{vid}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        flag = cursor.getLong(cursor.getColumnIndex("download_flag"));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * First row that both carries the pending flag and has this vid; null otherwise.
     */
    public OfflineEntity queryPendingTaskByVid(String vid) {
        OfflineEntity mOfflineEntity = null;
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, null,
                    "download_flag =? and " + "vid=?",
                    new String[]{String.valueOf(OfflineConstants.DOWN_ID_PENDING), vid}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mOfflineEntity = ORMUtils.getDownloadTaskBean(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mOfflineEntity;
    }

    /**
     * First row with this vid whatever its flag or status; null when none or on failure.
     */
    public OfflineEntity queryTaskByVid(String vid) {
        OfflineEntity mOfflineEntity = null;
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, null,
                    "vid=?",
                    new String[]{vid}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mOfflineEntity = ORMUtils.getDownloadTaskBean(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mOfflineEntity;
    }


    /**
     * Tasks with the given flag, oldest create_time first; getOfflineEntityList returns an empty
     * list rather than null.
     */
    public ArrayList<OfflineEntity> queryTaskByDownloadFlag(int downloadFlag) {
        return getOfflineEntityList("download_flag = ?", new String[]{String.valueOf(downloadFlag)},
                " create_time asc");
    }

    /**
     * Note the status test is "!=", so this returns tasks with the flag whose status differs from
     * the one given.
     */
    public ArrayList<OfflineEntity> queryTaskByDownloadFlagAndStatus(int downloadFlag, int downloadStatus) {
        return getOfflineEntityList("download_flag = ?" + " and " + "download_status != ?",
                new String[]{String.valueOf(downloadFlag), String.valueOf(downloadStatus)},
                " create_time asc");
    }


    /**
     * Updates by vid when the values carry one; otherwise by the vendor_name plus
     * vendor_download_id pair. Returns -1 without touching the provider when neither key is
     * complete. The caller's ContentValues also gets the two date fields added by update().
     */
    public int updateByContentValues(ContentValues contentValues) {
        String vendorName = contentValues.getAsString("vendor_name");
        String vid = contentValues.getAsString("vid");
        String vendorDownloadId = contentValues.getAsString("vendor_download_id");
        if (!TextUtils.isEmpty(vid)) {
            return update(contentValues, "vid=?", new String[]{vid});
        } else {
            if (TextUtils.isEmpty(vendorDownloadId) || TextUtils.isEmpty(vendorName)) {
                return -1;
            }
            return update(contentValues, "vendor_name=? and " + "vendor_download_id =? ", new String[]{vendorName, vendorDownloadId});
        }
    }

    /**
     * Writes date_int and date_time into the passed values before updating, so every update
     * through here refreshes the timestamps. There is no try block, so provider exceptions reach
     * the caller.
     */
    private int update(ContentValues contentValues, String where, String[] whereArgs) {
        contentValues.put("date_int", System.currentTimeMillis());
        contentValues.put("date_time", FormatUtils.formatDate(FormatUtils.DATE_10));

        return mContext.getContentResolver().update(OFFLINE_URI, contentValues,
                where, whereArgs);
    }

    /**
     * Matches on vendor_download_id alone, so rows from different vendors sharing that id all
     * change; 0 for an empty id.
     */
    public int updateStatusByDownloadId(String vendorDownloadId, int status) {
        if (TextUtils.isEmpty(vendorDownloadId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        return update(values, "vendor_download_id =?",
                new String[]{vendorDownloadId});
    }

    /**
     * 0 for an empty vid without a provider call; otherwise the number of rows updated.
     */
    public int updateStatusByVid(String vid, int status) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        return update(values, "vid =?",
                new String[]{vid});
    }

    /**
     * Only rows of this eid that are currently STATUS_SUCCESS change status; tasks still running
     * are left alone.
     */
    public int updateStatusByEid(String eid, int status) {
        if (TextUtils.isEmpty(eid)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        return update(values, "eid =? and " + "download_status =?",
                new String[]{eid, String.valueOf(OfflineConstants.STATUS_SUCCESS)});
    }

    /**
     * Moves the vendor's task from its old download id to the new one; -1 when either id is empty.
     */
    public int updateVendorDownloadId(String vendorDownloadId, String newVendorDownloadId, String vendorName) {

        if (TextUtils.isEmpty(vendorDownloadId) || TextUtils.isEmpty(newVendorDownloadId)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("vendor_download_id", newVendorDownloadId);
        return update(values, "vendor_download_id=? and " + "vendor_name=?",
                new String[]{vendorDownloadId, vendorName});
    }

    /**
     * The selection must hold exactly one placeholder for status. An empty selection or status -1
     * returns every task instead. Newest date_int first; the caller closes the cursor, which is
     * null on failure.
     */
    public Cursor getAllTasksCursorByStatus(String selection, int status) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(selection) || status == -1) {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null, null, null,
                        "date_int desc");
            } else {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null, selection,
                        new String[]{String.valueOf(status)}, "date_int desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Varargs form of the same query; missing or empty arguments return all tasks rather than
     * none.
     */
    public Cursor getAllTasksCursorByStatus(String selection, String... stringArgs) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(selection) || stringArgs == null || stringArgs.length == 0) {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null, null, null,
                        "date_int desc");
            } else {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null, selection,
                        stringArgs, "date_int desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * When either vendor field is empty this returns every task, not an empty result, so callers
     * must not assume the cursor is filtered.
     */
    public Cursor getAllTasksCursorByVendor(String vendorName, String vendorDownloadId) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(vendorName) || TextUtils.isEmpty(vendorDownloadId)) {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null, null, null,
                        "date_int desc");
            } else {
                cursor = mContext.getContentResolver().query(OFFLINE_URI, null,
                        "vendor_name =? and " + "vendor_download_id =?",
                        new String[]{vendorName, vendorDownloadId},
                        "date_int desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * The values start empty; update() adds the two date fields, so this only refreshes the
     * timestamps of the pending task with this vid and returns the matched count.
     */
    public int touchPendingTask(String vid) {
        ContentValues values = new ContentValues();
        return update(values, "vid=? and " + "download_flag=?", new String[]{vid, String.valueOf(OfflineConstants.DOWN_ID_PENDING)
        });
    }

    /**
     * No try block: provider exceptions propagate; returns the number of rows deleted.
     */
    public int deleteTaskByVid(String vid) {
        return mContext.getContentResolver().delete(OFFLINE_URI, "vid"
                + " =?", new String[]{vid});
    }

    /**
     * Each pair becomes one delete in a single applyBatch. first is a column name joined into the
     * selection, second is the bound value, e.g. Pair("vid", "123") deletes where vid = "123".
     * Null or empty input returns before any provider call.
     */
    public void deleteTaskByPairs(List<Pair<String, String>> idPair) {
        if (idPair == null || idPair.size() <= 0) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Pair<String, String> pair : idPair) {
            operations.add(
                    ContentProviderOperation.newDelete(OFFLINE_URI)
                            .withSelection(pair.first
                                    + " =?", new String[]{pair.second})
                            .build());
        }
        try {
            mContext.getContentResolver().applyBatch(AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * One update per vid, applied as a single batch to AUTHORITY. A null list throws before the
     * try block, so that exception reaches the caller.
     */
    public void updateTaskStatusByVid(List<String> vids, int status) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String vid : vids) {
            operations.add(ContentProviderOperation.newUpdate(OFFLINE_URI)
                    .withSelection("vid =?",
                            new String[]{vid})
                    .withValue("download_status", status)
                    .build());
        }
        try {
            mContext.getContentResolver().applyBatch(AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller owns and must close the cursor; null if the query throws.
     */
    public Cursor queryCursorByVendorNameAndVendorId(String vendorName, String downloadId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(OFFLINE_URI, null, "vendor_name" +
                    " =? and " + "vendor_download_id" + " =?", new String[]{vendorName, downloadId}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Removes every task whose status is STATUS_CANCELED; failures are only printed.
     */
    public void clearCanceledTask() {
        try {
            mContext.getContentResolver().delete(OFFLINE_URI, "download_status =?", new String[]{String.valueOf(OfflineConstants.STATUS_CANCELED)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tasks in one status, newest date_int first.
     */
    public ArrayList<OfflineEntity> queryTaskByStatus(int status) {
        return getOfflineEntityList("download_status =?", new String[]{String.valueOf(status)},
                " date_int desc");
    }

    public ArrayList<OfflineEntity> queryTaskByVendorDownloadId(String vendorName, String vendorDownloadId) {
        return getOfflineEntityList("vendor_name =? and " + "vendor_download_id" +
                " =?", new String[]{vendorName, vendorDownloadId},
                " date_int desc");

    }

    /**
     * Collects tasks in any of eight statuses that can still run, oldest create_time first. The
     * eight placeholders bind to the eight entries of temp in order, so adding a status means
     * adding both a placeholder and a value. Rows ORMUtils cannot map are skipped.
     */
    public ArrayList<OfflineEntity> queryCanRunTask() {
        String selection = "download_status =? or " + "download_status =? or " + "download_status"
                + " =? or " + "download_status =? or " + "download_status"
                + " =? or " + "download_status =? or " + "download_status"
                + " =? or " + "download_status =?";
        String temp[] = {String.valueOf(OfflineConstants.STATUS_PENDING),
                String.valueOf(OfflineConstants.STATUS_RUNNING),
                String.valueOf(OfflineConstants.STATUS_WAITING_ON_DATA),
                String.valueOf(OfflineConstants.STATUS_INSUFFICIENT_SPACE),
                String.valueOf(OfflineConstants.STATUS_STARTING),
                String.valueOf(OfflineConstants.STATUS_STORAGE_UNMOUNTED),
                String.valueOf(OfflineConstants.STATUS_WAITING_WIFI),
                String.valueOf(OfflineConstants.STATUS_CONCAT)};
        ArrayList<OfflineEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(OFFLINE_URI, null, selection, temp, " create_time asc");
            if (cursor != null) {
                OfflineEntity item;
                while (cursor.moveToNext()) {
                    item = ORMUtils.getDownloadTaskBean(cursor);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Synchronized on the singleton, so it shares one lock with saveHistory and those calls wait
     * for each other. The finally block closes the cursor on every path, and the result is never
     * null.
     */
    private synchronized ArrayList<OfflineEntity> getOfflineEntityList(String selection, String[] stringArgs, String sortOrder) {
        ArrayList<OfflineEntity> offlineList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(OFFLINE_URI, null, selection, stringArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    OfflineEntity item = ORMUtils.getDownloadTaskBean(cursor);
                    if (item != null) {
                        offlineList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return offlineList;
    }

    public ArrayList<OfflineEntity> queryTaskByVendorName(String vendorName) {

        // All tasks from one vendor, newest first.
        return getOfflineEntityList("vendor_name =? ",
                new String[]{vendorName}, " date_int desc");
    }

    /**
     * Completed downloads for one eid, newest first.
     */
    public ArrayList<OfflineEntity> queryAllCompleteTaskByEid(String eid) {
        return getOfflineEntityList("eid =? and " + "download_status =?", new String[]{eid, String.valueOf(OfflineConstants.STATUS_SUCCESS)}, " date_int desc");
    }

    /**
     * Cursor form of the previous query with no try block; the caller closes it and sees provider
     * exceptions.
     */
    public Cursor queryAllCompleteTaskCursorByEid(String eid) {
        return mContext.getContentResolver().query(OFFLINE_URI, null, "eid =? and " + "download_status =?", new String[]{eid, String.valueOf(OfflineConstants.STATUS_SUCCESS)}, " date_int desc");
    }

    /**
     * Treats mediaId as a vid and returns the newest completed task for it. The inner finally
     * closes the cursor even on the early return; null when nothing matches.
     */
    public OfflineEntity queryVideoInfoByMediaId(String mediaId) {
        try {
            Cursor cursor = mContext.getContentResolver().query(OFFLINE_URI, null, "vid =? and " + "download_status =?", new String[]{mediaId, String.valueOf(OfflineConstants.STATUS_SUCCESS)}, " date_int desc");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return ORMUtils.getDownloadTaskBean(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the caller's selection and arguments straight to the provider, ordered newest first.
     */
    public ArrayList<OfflineEntity> queryTasksByExpression(String selection, String[] stringArgs) {
        return getOfflineEntityList(selection, stringArgs, " date_int desc");
    }

    /**
     * The caller owns the cursor; null when the query throws.
     */
    public Cursor queryTaskCursorByExpression(String selection, String[] stringArgs) {

        try {
            return mContext.getContentResolver().query(OFFLINE_URI, null, selection, stringArgs,
                    " date_int desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes every row in settings; errors are printed and ignored.
     */
    public void clearSetting() {
        try {
            getSQLiteDatabase().delete("settings", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert on failure; 0 only when an
     * exception was caught.
     */
    public long insertSetting(ContentValues values) {
        try {
            return getSQLiteDatabase().insert("settings", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Thin pass-through to SQLiteDatabase.query on settings; the caller closes the cursor, null on
     * exception.
     */
    public Cursor querySetting(String[] columns, String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy) {
        try {
            return getSQLiteDatabase().query("settings", columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the number of rows updated, or 0 when none matched or an exception was caught.
     */
    public long updateSetting(ContentValues values, String selection, String[] selectionArgs) {
        long col = 0;
        try {
            col = getSQLiteDatabase().update("settings", values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return col;
    }
}
