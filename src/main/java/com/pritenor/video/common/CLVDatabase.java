/*
 * Defines the local SQLite schema as a lazily created singleton that overrides the create, upgrade
 * and downgrade hooks of DBUtils. Tables are described with TableEntity builders, and their
 * generated CREATE statements run on creation. Later schema changes go into version-gated branches
 * of the upgrade hook.
 */
package com.pritenor.video.common;

import android.database.sqlite.SQLiteDatabase;

import com.pritenor.video.framework.db.DBUtils;
import com.pritenor.video.framework.db.TableEntity;

/**
 * Singleton for the midavia.db schema. Table creation and version steps live here.
 */
public class CLVDatabase extends DBUtils {
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_FAVOUR = "favour";
    private static final String TABLE_VIDEOHIDE = "videohide";
    private static final String TABLE_TEST = "test";
    private static final String _ID = "_id";
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String IMGURL = "imgUrl";
    private static final String SIZE = "size";
    private static final String URL = "url";
    private static final String DURATION = "duration";
    private static final String PLAYPROGRESS = "playProgress";
    private static final String UPDATETIME = "updateTime";
    private static final String FAVOUR_TIME = "favourTime";

    private static final String MD5_PATH = "md5_path";

    // 音轨ID
    private static final String CURRENT_AUDIO_TRACK = "currentAudioTrack";
    // 附加字幕列表
    private static final String EXTRA_SUBTITLE_PATH = "extraSubtitlePath";
    // 附加字幕列表时间轴偏移量
    private static final String EXTRA_SUBTITLE_OFFSETS = "extraSubtitleOffset";
    // 在线字幕本地路径
    private static final String ONLINE_SUBTITLE_LOCAL_PATH = "onlineSubLocalPath";
    // 在线字幕校验码
    private static final String ONLINE_SUBTITLE_HASH = "onlineSubHash";
    // 当前正在使用的字幕文件路径
    private static final String CURRENT_SUBTITLE_PATH = "currentSubtitlePath";


    private static final String TABLE_SUBTITLE = "video_subtitle";
    private static final String VIDEO_PATH = "video_path";
    private static final String IS_HIDEN_SUBTITLE = "is_hiden_subtitle";

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CLVDatabase mInstance;
    public static final String DATABASE_NAME = "midavia.db";
    public static final int DATABASE_VERSION_20170616 = 20170616;
    public static final int DATABASE_VERSION_20180614 = 20180614;
    public static final int DATABASE_VERSION_20191025 = 201901025;
    public static final int DATABASE_VERSION = DATABASE_VERSION_20191025;

    /**
     * The unlocked first check skips locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static CLVDatabase getInstance() {
        if (mInstance == null) {
            synchronized (CLVDatabase.class) {
                if (mInstance == null) {
                    mInstance = new CLVDatabase();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the history and favour tables are created here, with columns in the order of the
     * builder chains below.
     */
    @Override
    protected void onDataBaseCreate(SQLiteDatabase db) {
        runExecSQL(db, getHistoryTable().getCreateTableSql());
        runExecSQL(db, getFavourTable().getCreateTableSql());
    }

    @Override
    protected void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each schema step is gated by checkUpgradeVersion for its own version constant. This step
        // adds a TEXT path column to the videohide table, and further steps belong in separate
        // branches after it.
        if (checkUpgradeVersion(DATABASE_VERSION_20180614, oldVersion, newVersion)) {
            // to 20180614
            runExecSQL(db, "ALTER TABLE " + TABLE_VIDEOHIDE + " ADD " + PATH + " TEXT");
        }
    }

    @Override
    protected void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the version check is made; no SQL runs on downgrade.
        checkDowngradeVersion(DATABASE_VERSION_20180614, oldVersion, newVersion);
    }

    /**
     * Text columns hold the title, image URL, path, md5_path and the subtitle fields. Integer
     * columns hold the size, duration, play progress, update time and current audio track.
     */
    private TableEntity getHistoryTable() {
        TableEntity table = new TableEntity(TABLE_HISTORY);
        return table.addTextColumns(TITLE)
                .addTextColumns(IMGURL)
                .addTextColumns(PATH)
                .addTextColumns(MD5_PATH)
                .addIntegerColumns(SIZE)
                .addIntegerColumns(DURATION)
                .addIntegerColumns(PLAYPROGRESS)
                .addIntegerColumns(UPDATETIME)
                .addIntegerColumns(CURRENT_AUDIO_TRACK)
                .addTextColumns(EXTRA_SUBTITLE_PATH)
                .addTextColumns(EXTRA_SUBTITLE_OFFSETS)
                .addTextColumns(ONLINE_SUBTITLE_LOCAL_PATH)
                .addTextColumns(ONLINE_SUBTITLE_HASH)
                .addTextColumns(CURRENT_SUBTITLE_PATH);
    }

    /**
     * Favour rows store the title, image URL and URL as text, and favourTime as an integer.
     */
    private TableEntity getFavourTable() {
        TableEntity table = new TableEntity(TABLE_FAVOUR);
        return table.addTextColumns(TITLE)
                .addTextColumns(IMGURL)
                .addTextColumns(URL)
                .addIntegerColumns(FAVOUR_TIME);
    }
}
