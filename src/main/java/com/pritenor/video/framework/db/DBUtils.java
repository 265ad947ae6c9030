package com.pritenor.video.framework.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.log.LogUtils;

/**
 * The app database named by FrameworkConfig.initDatabsae, made (or moved to the configured
 * version) as soon as the subclass is created. Subclasses give the schema and its version steps.
 */
public abstract class DBUtils {

    private final SQLiteOpenHelper mHelper;

    protected DBUtils() {
        FrameworkConfig config = FrameworkConfig.getInstance();
        mHelper = new SQLiteOpenHelper(config.getAppContext(), config.getDatabaseName(), null,
                config.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onDataBaseCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onDataBaseUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onDataBaseDowngrade(db, oldVersion, newVersion);
            }
        };
        mHelper.getWritableDatabase();
    }

    protected abstract void onDataBaseCreate(SQLiteDatabase db);

    protected abstract void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Runs the SQL; a failure is logged and the next step still runs. */
    protected void runExecSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            LogUtils.catchException(this, e);
        }
    }

    /** The move from oldVersion to newVersion passes version going up. */
    protected boolean checkUpgradeVersion(int version, int oldVersion, int newVersion) {
        return oldVersion < version && newVersion >= version;
    }

    /** The move from oldVersion to newVersion passes version going down. */
    protected boolean checkDowngradeVersion(int version, int oldVersion, int newVersion) {
        return oldVersion >= version && newVersion < version;
    }
}
