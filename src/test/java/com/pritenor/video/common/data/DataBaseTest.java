/*
 * Robolectric tests on a bare Application that set up the framework and SingletonManager, then
 * write through the app's ORM classes and read back either through those classes or through raw
 * SQLite. storedSetting polls the settings table, so the test checks a setting's immediate read
 * and its later table write separately. The two history saves check that saving an existing eid
 * again replaces its row. The upgrade test creates an empty database at version 10 and lets
 * DataBaseHelper upgrade it to the current version.
 */
package com.pritenor.video.common.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritenor.video.common.CLVDatabase;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The databases open; settings, history and favourites are written to them and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The framework is set up before SingletonManager.init, and both run before any ORM call
        // in the tests.
        FrameworkConfig.getInstance().initBase(mApp, 0, "video", false, null, false);
        SingletonManager.init(mApp);
    }

    /** Waits for the background write of a setting, then reads it from the table. */
    private String storedSetting(String key) throws InterruptedException {
        String value = null;
        // Ends at the first non-null read or after 300 tries of 10 ms, about three seconds. A
        // timeout returns null, so the caller's assertEquals fails and shows null.
        for (int i = 0; i < 300 && value == null; i++) {
            Thread.sleep(10);
            value = VideoDataORM.getSettingValueSync(mApp, key);
        }
        return value;
    }

    @Test
    public void clvDatabaseOpensWithItsTables() {
        // The name and version are set before CLVDatabase is constructed. The file is then opened
        // read-only by path, so the check sees only what the constructor created.
        FrameworkConfig.getInstance().initDatabsae(CLVDatabase.DATABASE_NAME, CLVDatabase.DATABASE_VERSION);
        new CLVDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath(CLVDatabase.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
                new String[]{"history", "favour"});
        // Two rows from sqlite_master mean both the history and favour tables exist.
        assertEquals(2, cursor.getCount());
        cursor.close();
        db.close();
    }

    @Test
    public void settingIsStoredAndReadBack() throws Exception {
        VideoDataORM.addSetting(mApp, "eset", "blue");
        assertEquals("blue", VideoDataORM.getSettingStringValue(mApp, "eset", ""));
        assertEquals("blue", storedSetting("eset"));
    }

    @Test
    public void historyIsStoredAndReadBack() {
        PlayHistoryEntry entry = new PlayHistoryEntry();
        entry.setEid("e1");
        entry.setVid("v1");
        entry.setTitle("First");
        entry.setRef("feed");
        DataBaseORM.getInstance(mApp).saveHistory(entry);
        entry.setTitle("Second");
        // The second save reuses the same entry with eid e1. The title read back and the count of
        // e1 rows below together show that the row was replaced, not duplicated.
        DataBaseORM.getInstance(mApp).saveHistory(entry);
        assertEquals("Second", DataBaseORM.getInstance(mApp).queryLastHistoryByEid("e1").getTitle());
        int rows = 0;
        for (PlayHistoryEntry stored : DataBaseORM.getInstance(mApp).queryOrderPlayTimeAllHistory()) {
            rows += "e1".equals(stored.getEid()) ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void upgradeFromVersion10EndsWithCurrentTables() {
        String name = "upgrade10.db";
        // The empty file at version 10 makes DataBaseHelper run its upgrade from 10 when opened at
        // DATABASE_VERSION.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath(name), null);
        old.setVersion(10);
        old.close();
        SQLiteDatabase db = new DataBaseHelper(mApp, name, null, DataBaseHelper.DATABASE_VERSION).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{DataBaseHelper.TABLE_HUOSHAN_USER_INFO});
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Nothing is asserted here: rawQuery throws if the upgraded favourite table lacks the cp
        // column.
        cursor = db.rawQuery("SELECT cp FROM " + DataBaseHelper.TABLE_FAVOURITE, null);
        cursor.close();
        db.close();
    }

    @Test
    public void favouriteIsStoredAndReadBack() {
        FavouriteEntry entry = new FavouriteEntry();
        entry.setUser_id("u1");
        entry.setEid("e2");
        entry.setTitle("Kept");
        DataBaseORM.getInstance(mApp).saveFavourite(entry);
        // The lookup needs both the user id and the eid that the entry was saved with.
        assertEquals("Kept", DataBaseORM.getInstance(mApp).queryFavouriteByEid("u1", "e2").getTitle());
    }
}
