/*
 * Builds and migrates the app's SQLite database as the SQLiteOpenHelper framework opens it.
 * getInstance hands out one shared helper, and the framework then calls onCreate for a new file,
 * onUpgrade to walk an older file up to DATABASE_VERSION one step at a time, or onDowngrade to
 * drop and rebuild the tables. The version-11 step moves play history and favourites out of the
 * local_album table, and play history out of the play_history preferences, into the history and
 * favourite tables. The version-12 step then copies those history rows into HistorySPHelper. Most
 * failures are caught and logged rather than thrown.
 */
package com.pritenor.video.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.table.DisplayItem;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.OldPlayHistoryEntry;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.HistorySPHelper;
import com.pritenor.video.framework.utils.CipherUtils;

import java.util.Map;
import java.util.concurrent.Executors;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseHelper";
    /**
     * The framework compares this with the version stored in the file, and the stored value
     * reaches onUpgrade as oldVersion.
     */
    public static final int DATABASE_VERSION = 19;
    public static final String DATABASE_NAME = "idata.db";
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_OFFLINE = "offline";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_SEARCH = "search";
    public static final String TABLE_FAVOURITE = "favourite";
    public static final String TABLE_HUOSHAN_USER_INFO = "huoshan_userinfo";
    /**
     * The migration steps read shared preferences, the account and HistorySPHelper through this.
     * For the shared instance it is the context that the first getInstance call passed.
     */
    private Context mContext;
    /**
     * It is volatile so that a thread which sees it non-null in getInstance also sees a fully
     * constructed helper.
     */
    private static volatile DataBaseHelper mInstance = null;

    /**
     * 设置表
     */
    private static final String CREATE_SETTING_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS + " ("
                    + " _id                 INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name                TEXT,"
                    + " value               TEXT,"
                    + " application         TEXT,"
                    + " date_time           TEXT);";
    /**
     * OfflineMedia
     */
    private static final String CREATE_OFFLINE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE + " ("
                    + " _id                 INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " eid                 TEXT,"
                    + " title               TEXT,"
                    + " vid                 TEXT,"
                    + " sub_title           TEXT,"
                    + " sub_value           TEXT,"
                    + " poster              TEXT,"
                    + " cp                  TEXT,"
                    + " date_time           TEXT,"
                    + " date_int            INTEGER DEFAULT 0,"
                    + " current_bytes       LONG DEFAULT 0,"
                    + " total_bytes         LONG DEFAULT 0,"
                    + " local_dir           TEXT,"
                    + " local_path          TEXT,"
                    + " quality             INTEGER DEFAULT 0,"
                    + " create_time         INTEGER DEFAULT 0,"
                    + " download_status     INTEGER DEFAULT 0,"
                    + " download_url        TEXT,"
                    + " download_index      INTEGER DEFAULT 0,"
                    + " segment_count       INTEGER DEFAULT 0,"
                    + " vendor_name         TEXT,"
                    + " vendor_download_id  TEXT,"
                    + " headers             TEXT,"
                    + " video_type          INTEGER DEFAULT -1,"
                    + " action              TEXT,"
                    + " failed_cps          TEXT,"
                    + " category            TEXT,"
                    + " video_orientation   INTEGER DEFAULT 0,"
                    + " download_flag       TEXT);";

    /**
     * 播放历史纪录
     */
    private static final String CREATE_HISTORY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " ("
                    + " _id                 INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " eid                 TEXT,"
                    + " vid                 TEXT,"
                    + " video_uri           TEXT,"
                    + " title               TEXT,"
                    + " sub_title           TEXT,"
                    + " sub_value           INTEGER DEFAULT 0,"
                    + " update_num          INTEGER DEFAULT 0,"
                    + " total_num           INTEGER DEFAULT 0,"
                    + " update_date         TEXT,"
                    + " category            TEXT,"
                    + " resolution          TEXT,"
                    + " cp                  TEXT,"
                    + " ref                 TEXT,"
                    + " poster              TEXT,"
                    + " offset              INTEGER DEFAULT 0,"
                    + " duration            INTEGER DEFAULT 0,"
                    + " last_play_time      LONG DEFAULT 0,"
                    + " user_id             TEXT,"
                    + " opt                 INTEGER DEFAULT 0,"
                    + " is_sync             INTEGER DEFAULT 0,"
                    + " play_count          INTEGER DEFAULT 0)";
    /**
     * 收藏纪录
     */
    private static final String CREATE_FAVOURITE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE + " ("
                    + " _id                 INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " user_id             TEXT,"
                    + " eid                 TEXT,"
                    + " title               TEXT,"
                    + " sub_title           TEXT,"
                    + " category            TEXT,"
                    + " poster              TEXT,"
                    + " duration_text       TEXT,"
                    + " play_count          TEXT,"
                    + " target              TEXT,"
                    + " update_num          INTEGER DEFAULT 0,"
                    + " total_num           INTEGER DEFAULT 0,"
                    + " update_date         TEXT,"
                    + " score               FLOAT DEFAULT 0,"
                    + " uploaded            INTEGER DEFAULT 0,"
                    + " save_time           LONG DEFAULT 0," +
                     " cp           TEXT)";
    /**
     * 火山用户信息
     */
    private static final String CREATE_HUOSHAN_USER_INFO_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_HUOSHAN_USER_INFO + " ("
                    + " _id                 INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " oauth_token TEXT,"
                    + " token TEXT,"
                    + " user_id LONG,"
                    + " app_id INTEGER,"
                    + " user_name TEXT,"
                    + " screen_name TEXT,"
                    + " mobile TEXT,"
                    + " email TEXT,"
                    + " avatar_url TEXT,"
                    + " description TEXT,"
                    + " create_time LONG)";
    /**
     * This older table holds both play history (action 'play_history') and favourites (action
     * 'favor'). Step 11 only reads from it.
     */
    private static final String OLD_LOCAL_ALBUM = "local_album";

    /**
     * Fixes the file name and version, and passes a null cursor factory so the framework's default
     * cursor is used.
     */
    private DataBaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls lock-free, and the check
     * inside the lock stops two racing first calls from each building a helper. The context counts
     * only on the first call. Building the helper does not open the file; onCreate or onUpgrade
     * run on the first getReadableDatabase or getWritableDatabase call.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DataBaseHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Lets a caller pick another file name, factory or version. An instance built this way is
     * separate from the one getInstance returns.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file gets every table in its latest shape, including each column the upgrade steps
        // add, so no step has to follow. All five statements share one try, so a failure skips the
        // ones after it. The exception is swallowed, so the framework still records
        // DATABASE_VERSION in the file.
        try {
            // 模块定制的数据表放在这里
            db.execSQL(CREATE_SETTING_TABLE_SQL);
            db.execSQL(CREATE_OFFLINE_TABLE_SQL);
            db.execSQL(CREATE_HISTORY_TABLE_SQL);
            db.execSQL(CREATE_FAVOURITE_TABLE_SQL);
            db.execSQL(CREATE_HUOSHAN_USER_INFO_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The framework calls this inside the transaction it opened, when the stored version is lower
     * than DATABASE_VERSION. If this returns normally, it stores newVersion whether or not a step
     * failed, so a skipped step is not retried on a later open.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: oldVersion = " + oldVersion + "  ,newVersion = " + newVersion);
        // The steps run on the calling thread, so every step has run before this method returns.
        // Steps that alter tables created in step 11 only run from version 11 on, because step 11
        // already creates those tables in full. Each check is independent, so a database at
        // version 12 runs steps 13 through 19 in ascending order. A new step needs both its own
        // check here and a bump of DATABASE_VERSION.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (oldVersion < 9) {
                        upgradeToVersion9(db);
                    }

                    if (oldVersion < 10) {
                        upgradeToVersion10(db);
                    }

                    // Step 11 must come before step 12, because step 12 reads the history rows
                    // that step 11 creates and fills.
                    if (oldVersion < 11) {
                        upgradeToVersion11(db);
                    }

                    if (oldVersion < 12) {
                        upgradeToVersion12(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 13) {
                        upgradeToVersion13(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 14) {
                        upgradeToVersion14(db);
                    }
                    // Step 15 has no lower bound. Step 11 does not create the
                    // TABLE_HUOSHAN_USER_INFO table, and its statement uses IF NOT EXISTS.
                    if (oldVersion < 15) {
                        upgradeToVersion15(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 16) {
                        upgradeToVersion16(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 17) {
                        upgradeToVersion17(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 18) {
                        upgradeToVersion18(db);
                    }
                    if (oldVersion >= 11 && oldVersion < 19) {
                        upgradeToVersion19(db);
                    }
                } catch (Exception e) {
                    // Every step after the failing one is skipped. The fallback uses IF NOT
                    // EXISTS, so it only adds offline, history or favourite tables that do not
                    // exist yet and adds no columns. An exception thrown here leaves onUpgrade.
                    e.printStackTrace();
                    //如果报错直接先创建表
                    db.execSQL(CREATE_OFFLINE_TABLE_SQL);
                    db.execSQL(CREATE_HISTORY_TABLE_SQL);
                    db.execSQL(CREATE_FAVOURITE_TABLE_SQL);
                }

            }
        };
        runnable.run();
    }

    /**
     * The two columns must exist before the UPDATE. The UPDATE sets vendor_name to 'system' on
     * every row and copies each row's download_id into vendor_download_id.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        // 为下载模块增加列，记录清单
        db.execSQL("ALTER TABLE download ADD COLUMN  vendor_download_id     TEXT;");
        db.execSQL("ALTER TABLE download ADD COLUMN  vendor_name            TEXT;");

        // 将原有记录标记为系统下载器进行的下载
        db.execSQL("UPDATE download SET vendor_name='system', vendor_download_id=download_id;");
    }

    /**
     * Only rows whose download_id is the text '-100' change: their download_path takes the value
     * of download_url.
     */
    private void upgradeToVersion10(SQLiteDatabase db) {
        // 修正系统下载器数据库记录中的download_url，download_path
        db.execSQL("UPDATE download SET download_path=download_url WHERE download_id='-100'");
    }

    /**
     * 版本10到版本11 的升级
     *
     * @param db 数据库操作执行对象
     */
    private void upgradeToVersion11(SQLiteDatabase db) {
        // The CREATE statements come first so the copies below have tables to insert into. The
        // offline records are handed, with the same db, to
        // OfflineDBUpdateHelper.updateOldOfflineTable last, after dropOldTables.
        Log.d(TAG, "upgradeToVersion11: ");
        // 新增下载、播放历史、收藏表
        db.execSQL(CREATE_OFFLINE_TABLE_SQL);
        db.execSQL(CREATE_HISTORY_TABLE_SQL);
        db.execSQL(CREATE_FAVOURITE_TABLE_SQL);

        updateHistoryTable(db);
        updateFavouriteTable(db);
        dropOldTables(db);

        // 将旧的下载纪录同步到新表
        OfflineDBUpdateHelper.updateOldOfflineTable(mContext, db);

    }

    private void upgradeToVersion12(SQLiteDatabase db) {
        // Converts every history row with ORMUtils.getPlayHistoryEntry and passes it to
        // HistorySPHelper.saveHistory, and leaves the table unchanged. An exception on any row
        // ends the loop there, and the finally block still closes the cursor.
        Log.d(TAG, "upgradeToVersion12: ");
        HistorySPHelper helper = new HistorySPHelper(mContext);
        Cursor cursor = db.query(TABLE_HISTORY, null, null, null, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PlayHistoryEntry playHistoryEntry = ORMUtils.getPlayHistoryEntry(cursor);
                    helper.saveHistory(playHistoryEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only reached for files at version 11 or 12. If a column already exists, ADD COLUMN raises a
     * duplicate-column error, and the onUpgrade catch then skips every later step.
     */
    private void upgradeToVersion13(SQLiteDatabase db) {
        // 为收藏表增加列
        db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN  duration_text     TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN  play_count     TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN  target     TEXT;");
    }

    private void upgradeToVersion14(SQLiteDatabase db) {
        // Offline rows already present get NULL in the new category column.
        db.execSQL("ALTER TABLE " + TABLE_OFFLINE + " ADD COLUMN  category     TEXT;");
    }

    private void upgradeToVersion15(SQLiteDatabase db) {
        // Runs for every file older than 15. IF NOT EXISTS keeps it from failing when the table is
        // already there.
        db.execSQL(CREATE_HUOSHAN_USER_INFO_SQL);
    }

    private void upgradeToVersion16(SQLiteDatabase db) {
        // DEFAULT 0 gives existing offline rows 0 in both new columns.
        db.execSQL("ALTER TABLE " + TABLE_OFFLINE + " ADD COLUMN  download_index     INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE " + TABLE_OFFLINE + " ADD COLUMN  segment_count     INTEGER DEFAULT 0;");
    }

    private void upgradeToVersion17(SQLiteDatabase db) {
        // Existing offline rows read 0 for video_orientation.
        db.execSQL("ALTER TABLE " + TABLE_OFFLINE + " ADD COLUMN  video_orientation     INTEGER DEFAULT 0;");
    }

    private void upgradeToVersion18(SQLiteDatabase db) {
        // Existing history rows get NULL user_id and 0 for opt and is_sync.
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN  user_id     TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN  opt     INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN  is_sync     INTEGER DEFAULT 0;");
    }

    private void upgradeToVersion19(SQLiteDatabase db) {
        // Existing favourites get NULL in cp.
        db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN  cp     TEXT ;");
    }

    /**
     * 执行播放历史表更新
     */
    private void updateHistoryTable(SQLiteDatabase db) {
        //先从历史表中同步数据
        updateHistoryTableByOldTable(db);
        //再从sp中更新数据
        copyHistoryFromSP(db);
    }

    /**
     * 从sp中将播放记录拷贝过来，sp中数据旧，以表中数据为准
     */
    private void copyHistoryFromSP(SQLiteDatabase db) {
        // This runs after updateHistoryTableByOldTable. The vid lookup below can therefore find
        // rows that the first copy just inserted and update them, instead of adding a second row.
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("play_history", Context.MODE_PRIVATE);
            Map<String, ?> map = sharedPreferences.getAll();
            // With no entries there is nothing to copy or clear.
            if (null == map || map.size() <= 0) {
                return;
            }
            for (Map.Entry<String, ?> item : map.entrySet()) {
                String key = item.getKey();
                if (key.startsWith("file:///storage") || key.startsWith("content:///storage")) {
                    int index = key.indexOf("/storage");
                    key = key.substring(index, key.length());
                }
                // Only the first matching row is read. The later update filters on vid, so every
                // row sharing that vid is changed.
                Cursor cursor = db.query(TABLE_HISTORY, null, "vid=?", new String[]{key}, null, null, null);
                PlayHistoryEntry historyEntry = null;
                try {
                    if (cursor != null && cursor.moveToNext()) {
                        //如果表中有数据了  以表中的数据为准
                        historyEntry = ORMUtils.getPlayHistoryEntry(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (null == historyEntry) {
                    //数据库中没有
                    historyEntry = new PlayHistoryEntry();
                    // If Gson yields null the entry is skipped. A malformed value throws instead
                    // and ends the whole copy in the outer catch.
                    OldPlayHistoryEntry sp = GlobalGson.get().fromJson(item.getValue().toString(), OldPlayHistoryEntry.class);
                    if (null != sp) {
                        // The key serves as both eid and vid, and the stored timestamp becomes
                        // last_play_time.
                        historyEntry.setEid(key);
                        historyEntry.setVid(key);
                        historyEntry.setVideo_uri(sp.getUri());
                        historyEntry.setOffset(sp.getPosition());
                        historyEntry.setResolution(String.valueOf(sp.getQuality()));
                        historyEntry.setLast_play_time(sp.getTimeStamp());
                        // Rows copied from preferences are tagged with this ref. Rows from the old
                        // table are tagged "midavia" instead.
                        historyEntry.setRef("com.miui.gallery");
                        // db.insert returns the new row id or -1, so res > 0 means the row was
                        // added. A failed insert is only logged.
                        long res = db.insert(TABLE_HISTORY, null, ORMUtils.getContentValues(historyEntry));
                        if (res > 0) {
                            Log.d(TAG, "copyHistoryFromSP:insert success historyEntry:" + historyEntry);
                        } else {
                            Log.d(TAG, "copyHistoryFromSP:insert failed a");
                        }
                    }
                } else {
                    // The table row keeps its title, last_play_time and other fields. Only uri,
                    // offset and resolution come from the preference. vid is captured above before
                    // it changes, so the WHERE clause still matches the stored value.
                    OldPlayHistoryEntry sp = GlobalGson.get().fromJson(item.getValue().toString(), OldPlayHistoryEntry.class);
                    if (null != sp) {
                        String eid = historyEntry.getEid();
                        String vid = historyEntry.getVid();
                        // For an eid starting with V, Y or P, '@' and the eid are appended to vid.
                        // For example, vid 'abc' with eid 'V12' is saved as 'abc@V12'.
                        if (eid != null && (eid.startsWith("V") || eid.startsWith("Y") || eid.startsWith("P"))) {
                            historyEntry.setVid(historyEntry.getVid() + "@" + eid);
                        }
                        historyEntry.setVideo_uri(sp.getUri());
                        historyEntry.setOffset(sp.getPosition());
                        historyEntry.setResolution(String.valueOf(sp.getQuality()));
                        long res = db.update(TABLE_HISTORY, ORMUtils.getContentValues(historyEntry), "vid=?", new String[]{vid});
                        if (res > 0) {
                            Log.d(TAG, "copyHistoryFromSP:update success historyEntry:" + historyEntry);
                        } else {
                            Log.d(TAG, "copyHistoryFromSP:update failed a");
                        }
                    }
                }
            }
            // commit writes synchronously. It is reached only when every entry was handled without
            // an exception, so a failed copy leaves the preferences in place.
            sharedPreferences.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从旧版的数据库表中查找播放历史纪录，并更新到新表
     */
    private void updateHistoryTableByOldTable(SQLiteDatabase db) {
        try {
            Log.d(TAG, "updateHistoryTableByOldTable: start");
            // If local_album is absent, this query throws and the outer catch ends the copy with
            // nothing inserted.
            Cursor cursor = db.query(OLD_LOCAL_ALBUM, null, "action = ?", new String[]{"play_history"}, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A bad row is logged and skipped, and the loop carries on with the next one.
                    try {
                        PlayHistoryEntry historyEntry = null;
                        String res_id = cursor.getString(cursor.getColumnIndex("res_id"));
                        Log.d(TAG, "updateHistoryTableByOldTable: eid:" + res_id);
                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        long date_int = cursor.getLong(cursor.getColumnIndex("date_int"));
                        // A row with an empty res_id or value produces nothing.
                        if (!TextUtils.isEmpty(res_id) && !TextUtils.isEmpty(value)) {
                            historyEntry = new PlayHistoryEntry();
                            DisplayItem displayItem = GlobalGson.get().fromJson(value, DisplayItem.class);
                            if (null != displayItem) {


                                // A res_id starting with V, Y or P takes its fields from
                                // displayItem.media, and a row without media is skipped. The
                                // continue also skips the insert. Every other row uses
                                // displayItem.target.
                                if (res_id.startsWith("V")
                                        || res_id.startsWith("Y")
                                        || res_id.startsWith("P")) {
                                    if (null == displayItem.media) {
                                        continue;
                                    }
                                    historyEntry.setEid(displayItem.media.id);
                                    if (null != displayItem.settings) {
                                        // Without settings, vid stays unset and the episode search
                                        // below finds no match.
                                        historyEntry.setVid(displayItem.settings.getPlay_id());
                                    }
                                    historyEntry.setTitle(displayItem.media.name);
                                    historyEntry.setCategory(displayItem.media.category);
                                    if (null != displayItem.images && null != displayItem.images.poster) {
                                        historyEntry.setPoster(displayItem.images.poster.url);
                                    }
                                    historyEntry.setTotal_num(displayItem.media.episode_number);
                                    if (null != displayItem.media.items
                                            && displayItem.media.items.size() > 0) {
                                        // variety takes update_num and update_date from the first
                                        // item, and every other category takes them from the last.
                                        // For items with episodes 3, 4 and 5 that gives 3 for
                                        // variety and 5 otherwise.
                                        if (TextUtils.equals(historyEntry.getCategory(), "variety")) {
                                            historyEntry.setUpdate_num(displayItem.media.items.get(0).episode);
                                            historyEntry.setUpdate_date(displayItem.media.items.get(0).date);
                                        } else {
                                            historyEntry.setUpdate_num(displayItem.media.items.get(displayItem.media.items.size() - 1).episode);
                                            historyEntry.setUpdate_date(displayItem.media.items.get(displayItem.media.items.size() - 1).date);
                                        }
                                        // sub_value becomes the episode of the first item whose id
                                        // equals vid. With no match it is left unset.
                                        for (DisplayItem.Media.Episode episode :
                                                displayItem.media.items) {
                                            if (!TextUtils.isEmpty(historyEntry.getVid())
                                                    && !TextUtils.isEmpty(episode.id)) {
                                                if (historyEntry.getVid().equals(episode.id)) {
                                                    //vid与历史中的vid对应
                                                    historyEntry.setSub_value(episode.episode);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    historyEntry.setTitle(displayItem.title);
                                    // A row without a target url is skipped. The url becomes the
                                    // eid, vid and poster alike.
                                    if (null != displayItem.target && !TextUtils.isEmpty(displayItem.target.url)) {
                                        historyEntry.setEid(displayItem.target.url);
                                        historyEntry.setVid(displayItem.target.url);
                                        historyEntry.setCategory(displayItem.target.entity);
                                        historyEntry.setPoster(displayItem.target.url);
                                    } else {
                                        continue;
                                    }
                                }

                                // The old row's date_int becomes last_play_time.
                                historyEntry.setLast_play_time(date_int);
                                historyEntry.setRef("midavia");
                                long res = db.insert(TABLE_HISTORY, null, ORMUtils.getContentValues(historyEntry));
                                if (res > 0) {
                                    Log.d(TAG, "updateHistoryTableByOldTable: success:" + historyEntry.toString());
                                } else {
                                    Log.d(TAG, "updateHistoryTableByOldTable: failed a");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The cursor is closed only when the loop finishes. Per-row exceptions are caught
                // inside the loop, so they do not skip this close.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新收藏表
     */
    private void updateFavouriteTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            Log.d(TAG, "updateFavouriteTable: start");
            // Favourites in local_album are the rows with action 'favor'.
            cursor = db.query(OLD_LOCAL_ALBUM, null, "action = ?", new String[]{"favor"}, null, null, null);

            if (cursor != null) {
                int count = 0;
                // Unlike the history copy, this loop has no per-row try. An exception on one row
                // ends the whole copy, and the cursor is then closed in the finally block.
                while (cursor.moveToNext()) {
                    FavouriteEntry favouriteEntry = null;
                    String res_id = cursor.getString(cursor.getColumnIndex("res_id"));
                    count++;
                    Log.d(TAG, count + "updateFavouriteTable: eid:" + res_id);
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    long date_int = cursor.getLong(cursor.getColumnIndex("date_int"));
                    int uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
                    if (!TextUtils.isEmpty(res_id) && !TextUtils.isEmpty(value)) {
                        favouriteEntry = new FavouriteEntry();
                        DisplayItem displayItem = GlobalGson.get().fromJson(value, DisplayItem.class);
                        if (null != displayItem) {
                            // Each row's user_id comes from a fresh getDeviceIdOrUserId call,
                            // which queries the settings table and the account. It is an empty
                            // string if that lookup throws.
                            favouriteEntry.setUser_id(getDeviceIdOrUserId(mContext, db));
                            // Unlike the history copy, the old res_id itself becomes eid.
                            favouriteEntry.setEid(res_id);
                            favouriteEntry.setTitle(displayItem.title);
                            favouriteEntry.setSub_title(displayItem.sub_title);
                            Log.d(TAG, count + "displayItem.images != null :" + (displayItem.images != null));
                            if (null != displayItem.images) {
                                if (null != displayItem.images.poster) {
                                    Log.d(TAG, count + " res_id:" + res_id + " poster:" + displayItem.images.poster.url);
                                    favouriteEntry.setPoster(displayItem.images.poster.url);
                                }
                            }
                            // A res_id starting with T is stored as 'live'. The check below keeps
                            // media.category from overwriting that, while score, total_num and the
                            // update fields still come from media.
                            if (res_id.startsWith("T")) {
                                //is live fav
                                favouriteEntry.setCategory("live");
                            }
                            if (null != displayItem.media) {
                                if (!res_id.startsWith("T")) {
                                    favouriteEntry.setCategory(displayItem.media.category);
                                }
                                favouriteEntry.setScore(displayItem.media.score);
                                favouriteEntry.setTotal_num(displayItem.media.episode_number);
                                if (null != displayItem.media.items
                                        && displayItem.media.items.size() > 0) {
                                    // Same first-item or last-item rule as the history copy.
                                    if (TextUtils.equals(favouriteEntry.getCategory(), "variety")) {
                                        favouriteEntry.setUpdate_num(displayItem.media.items.get(0).episode);
                                        favouriteEntry.setUpdate_date(displayItem.media.items.get(0).date);
                                    } else {
                                        favouriteEntry.setUpdate_num(displayItem.media.items.get(displayItem.media.items.size() - 1).episode);
                                        favouriteEntry.setUpdate_date(displayItem.media.items.get(displayItem.media.items.size() - 1).date);
                                    }
                                }
                            }
                            // The uploaded flag and date_int carry over from the old row, the
                            // latter as save_time.
                            favouriteEntry.setUploaded(uploaded);
                            favouriteEntry.setSave_time(date_int);
                            long res = db.insert(TABLE_FAVOURITE, null, ORMUtils.getContentValues(favouriteEntry));
                            if (res > 0) {
                                Log.d(TAG, "updateFavouriteTable: success:" + favouriteEntry.toString());
                            } else {
                                Log.d(TAG, "updateFavouriteTable: failed");
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "updateFavouriteTable: end");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The body is empty, so step 11 leaves local_album in the file. It is called only after both
     * reads of local_album.
     */
    private void dropOldTables(SQLiteDatabase db) {
        //do nothing now;
    }

    /**
     * 获取设备号或者userid
     */
    private String getDeviceIdOrUserId(Context context, SQLiteDatabase db) {
        // Returns the account name when an account exists and its name is non-empty. Otherwise it
        // returns CipherUtils.MD5 of the device id read from settings. Any exception yields an
        // empty string.
        try {
            String deviceId = "";
            // Only the first row named last_valid_device_id is read. With no such row, deviceId
            // keeps its initial value.
            Cursor cursor_device_id = db.query(TABLE_SETTINGS, VideoDataORM.settingsProject, "name=?", new String[]{"last_valid_device_id"}, null, null, null);
            if (cursor_device_id != null) {
                if (cursor_device_id.moveToFirst()) {
                    //found
                    deviceId = cursor_device_id.getString(cursor_device_id.getColumnIndex("value"));
                }
                cursor_device_id.close();
            }
            if (UserManager.getAccount(context) == null) {
                return CipherUtils.MD5(deviceId);
            }
            String userId = UserManager.getAccount(context).name;
            String deviceIdOrUserId = TextUtils.isEmpty(userId) ? CipherUtils.MD5(deviceId) : userId;
            return deviceIdOrUserId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Drops the six tables named by the constants, TABLE_SEARCH among them. A failure skips the
     * drops after it and is only logged. Tables under other names, such as local_album, are
     * untouched.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HUOSHAN_USER_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the file's version is newer than DATABASE_VERSION. Overriding this replaces
     * SQLiteOpenHelper's default of throwing on a downgrade. The cost is that every row in the
     * tables named by the constants is lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            dropTables(db);
        } catch (Exception e) {
        }
        try {
            // onCreate rebuilds all five tables, so the file matches the current schema after the
            // drop.
            onCreate(db);
        } catch (Exception e) {
            dropTables(db);
            onCreate(db);
        }
    }
}
