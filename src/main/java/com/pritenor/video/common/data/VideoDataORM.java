/*
 * Stores key/value settings in a settings table reached through DataBaseORM and mirrors them in
 * one process-wide concurrent map. getSettingValue and the typed getters built on it load the
 * whole table into the map once, guarded by a volatile flag and the class lock, and then answer
 * from memory. The *Sync getters skip the map and query the table directly. Writes update the map
 * at once and queue the table insert-or-update as an IO task through AsyncTaskUtils, so a direct
 * table read just after a write can still return the old value. It also lazily creates a shared
 * background handler thread.
 */
package com.pritenor.video.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class VideoDataORM {
    private static String TAG = "VideoDataORM";
    private static HandlerThread ht;
    private static WeakHandler mBackHandler;

    public final static String AUTHORITY = DataBaseORM.AUTHORITY;

    public static void setIsMemoryCacheLoaded(boolean isMemoryCacheLoaded) {
        VideoDataORM.sIsMemoryCacheLoaded = isMemoryCacheLoaded;
    }

    public static boolean isIsMemoryCacheLoaded() {
        return sIsMemoryCacheLoaded;
    }

    /**
     * Volatile, so that the unlocked first check in ensureCacheToMemory sees a true that another
     * thread set under the lock. It is set only after a successful load, so a failed load is tried
     * again on the next read.
     */
    private static volatile boolean sIsMemoryCacheLoaded = false;

    // In-memory copy of the settings table, keyed by setting name
    private static final ConcurrentMap<String, String> sMemoryCache = new ConcurrentHashMap<String, String>();

    /**
     * The first call starts a HandlerThread and wraps its Looper in a WeakHandler, and later calls
     * return that same handler. The method is synchronized on the class, so two first callers
     * cannot both start threads. HandlerThread.getLooper blocks until the looper is ready and
     * returns null only if the thread is not alive.
     */
    public static synchronized WeakHandler getWorkThreadHandler() {
        if (mBackHandler == null) {
            ht = new HandlerThread("video_data_bg_thread");
            ht.start();
            if (ht.getLooper() != null) {
                mBackHandler = new WeakHandler(ht.getLooper());
            } else {
                // Fallback path. The caller already holds the class monitor, and wait() releases
                // it fully. That lets the new thread enter its own synchronized block, publish
                // mBackHandler and call notifyAll before it starts looping.
                synchronized (VideoDataORM.class) {
                    if (mBackHandler == null) {
                        Thread thread = new Thread("video_data_bg_thread") {
                            public void run() {
                                Looper.prepare();
                                synchronized (VideoDataORM.class) {
                                    mBackHandler = new WeakHandler(Looper.myLooper());
                                    try {
                                        VideoDataORM.class.notifyAll();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(e.getMessage());
                                    }
                                }
                                Looper.loop();
                            }
                        };
                        thread.setDaemon(true);
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();

                        try {
                            VideoDataORM.class.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogUtils.e(e.getMessage());
                        }
                    }
                }
            }
        }
        return mBackHandler;
    }

    /**
     * Double-checked load: the lock makes only one thread run cacheToMemory at a time, and the
     * second check stops a thread that waited on the lock from loading again.
     */
    public static void ensureCacheToMemory(Context ctx){
        if (!isIsMemoryCacheLoaded()) {
            synchronized (VideoDataORM.class) {
                if (!isIsMemoryCacheLoaded()) {
                    boolean result = cacheToMemory(ctx);
                    if (result) {
                        setIsMemoryCacheLoaded(true);
                    }
                }
            }
        }
    }

    /**
     * Copies every row's name and value into the map, with nulls turned into empty strings. It
     * returns true whenever the query did not throw, including for a null cursor or an empty
     * table. Existing map entries are overwritten by table values but never removed.
     */
    private static boolean cacheToMemory(Context ctx) {
        boolean result = false;
        Cursor cursor = null;

        long start = System.currentTimeMillis();
        LogUtils.closedFunctionLog(TAG, "cacheToMemory : start on " + start);
        try {
            // The projection must include name and value, because those columns are looked up by
            // name below.
            cursor = DataBaseORM.getInstance(ctx).querySetting(settingsProject, null, null, null, null, null);
            if (cursor != null) {
                LogUtils.closedFunctionLog(TAG, "cacheToMemory : cursor get count = " + cursor.getCount());
                while(cursor.moveToNext()){
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    sMemoryCache.put(TxtUtils.convertToEmptyIfNull(name), TxtUtils.convertToEmptyIfNull(value));
                }
            }
            result = true;
            LogUtils.closedFunctionLog(TAG, "cacheToMemory : success, map size = " + sMemoryCache.size());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "cacheToMemory : fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long end = System.currentTimeMillis();
        LogUtils.closedFunctionLog(TAG, "cacheToMemory : end on " + end + " cost = " + (end-start));
        return result;
    }

    /**
     * Puts all the pairs into the map right away and then writes each one to the table on an IO
     * thread. The task iterates the caller's HashMap when it runs, so changes the caller makes to
     * that map afterwards can change what gets written.
     */
    public static void addSetting(final Context ctx, final HashMap<String, String> settings) {
        ensureCacheToMemory(ctx);
        if (settings != null) {
            for (Map.Entry<String, String> entry: settings.entrySet()) {
                sMemoryCache.put(TxtUtils.convertToEmptyIfNull(entry.getKey()), TxtUtils.convertToEmptyIfNull(entry.getValue()));
            }
            AsyncTaskUtils.exeIOTask(new Runnable() {
                public void run() {
                    for (String key : settings.keySet()) {
                        String value = settings.get(key);
                        // open_customization is written to the table only when the ro.carrier.name
                        // system property equals "cm". Otherwise it lives only in this process's
                        // map.
                        if (VideoDataORM.open_customization.equals(key)) {
                            String customizationName = DeviceUtils.getSystemProperties("ro.carrier.name");
                            if (!"cm".equals(customizationName)) {
                                continue;
                            }
                        }
                        insertSetting(ctx, key, value);
                    }
                }
            });
        }
    }

    /**
     * Clears only the table. The map and the loaded flag are left alone, so getSettingValue keeps
     * returning the old values in this process.
     */
    public static void clearSetting(Context ctx) {
        DataBaseORM.getInstance(ctx).clearSetting();
    }

    /**
     * A null ctx makes this a no-op. The queued task captures the application context rather than
     * ctx.
     */
    public static void addSetting(Context ctx, final String key,final String value) {
        if (ctx != null) {
            final Context appCtx = ctx.getApplicationContext();
            ensureCacheToMemory(appCtx);
            sMemoryCache.put(TxtUtils.convertToEmptyIfNull(key), TxtUtils.convertToEmptyIfNull(value));
            AsyncTaskUtils.exeIOTask(new Runnable() {
                @Override
                public void run() {
                    insertSetting(appCtx, key, value);
                }
            });
        }
    }

    /**
     * Upsert by name. It updates if a row with this name exists and inserts otherwise, and the
     * insert uses cv, which carries the date_time column. A null or empty key makes
     * isSettingKeyExist return false, so such a key is always inserted. Exceptions are logged and
     * dropped.
     */
    private static void insertSetting(Context ctx, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("name", key);
        cv.put("value", value);
        cv.put("date_time", dateToString(new Date()));
        try {
            boolean isExist = isSettingKeyExist(ctx, key);
            if (isExist) {
                updateSetting(ctx, key, value);
            } else {
                DataBaseORM.getInstance(ctx).insertSetting(cv);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    @Deprecated
    public static void addSettingSync(final Context ctx, String key, String value) {
        addSetting(ctx, key, value);
    }

    /**
     * True when at least one row has this name. It returns false for a null ctx, an empty key, a
     * null cursor or a query exception.
     */
    public static boolean isSettingKeyExist(Context ctx, String key) {
        boolean result = false;
        Cursor cr = null;
        if (ctx == null || TextUtils.isEmpty(key)) {
            LogUtils.d(TAG, "isSettingKeyExist : ctx = null || key is empty");
            return false;
        }
        try {
            cr = DataBaseORM.getInstance(ctx)
                    .querySetting(settingsProject, "name=?", new String[] {key}, null, null, null);
            if (cr != null && cr.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return result;
    }

    /**
     * Shared by every query here. It is public and non-final, and the cursor reads depend on it
     * still containing name and value.
     */
    public static String[] settingsProject = new String[] {
            "_id", "name",
            "application", "value"
    };

    /**
     * A new SimpleDateFormat is made per call because that class is not thread-safe and this is
     * called from IO tasks. It formats in local time on a 24-hour clock.
     */
    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Returns true if any row with name = key changed. insertSetting ignores the result.
     */
    private static boolean updateSetting(Context ctx, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("date_time", dateToString(new Date()));
        long row = DataBaseORM.getInstance(ctx)
                .updateSetting(cv, "name = ?", new String[] {
                key
        });
        return (row > 0);
    }

    /**
     * Returns def when the key is absent or its value is empty or unparseable. For example, "12"
     * gives 12, while "abc" or "3000000000" (beyond the int range) throws NumberFormatException,
     * which is caught, so def is returned.
     */
    public static int getSettingIntValue(Context ctx, String key, int def)  {
        int result = def;
        String value = getSettingValue(ctx, key);
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Integer.valueOf(value).intValue();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only null is checked here, but an empty value still ends at def, because parsing "" throws
     * and is caught.
     */
    public static int getSettingIntValueSync(Context ctx, String key, int def) {
        int i = def;
        String value = getSettingValueSync(ctx, key);
        if (value != null) {
            try {
                i = Integer.valueOf(value).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Reads from the map. A stored "" reaches Long.valueOf, throws and yields def.
     */
    public static long getSettingLongValue(Context ctx, String key, long def) {
        long l = def;
        String value = getSettingValue(ctx, key);
        if (value != null) {
            try {
                l = Long.valueOf(value).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    public static long getSettingLongValueSync(Context ctx, String key, long def) {
        long l = def;
        String value = getSettingValueSync(ctx, key);
        if (value != null) {
            try {
                l = Long.valueOf(value).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * Only a present "1" or "true" (case-sensitive) gives true. Any other present value, such as
     * "0", "TRUE" or "", gives false rather than def, and def applies only when the key is absent.
     */
    public static boolean getSettingBooleanValue(Context ctx, String key, boolean def) {
        boolean b = def;
        String value = getSettingValue(ctx, key);
        if (value != null) {
            try {
                b = value.equals("1") || value.equals("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * An empty stored value also falls back to def.
     */
    public static String getSettingStringValue(Context ctx, String key, String def) {
        String str = def;
        String value = getSettingValue(ctx, key);
        if (value != null) {
            try {
                if (value.length() > 0) {
                    str = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns null when the key is absent, including after a failed load, which is retried on the
     * next call. A null key makes ConcurrentHashMap.get throw NullPointerException.
     */
    public static String getSettingValue(Context ctx, String key) {
        ensureCacheToMemory(ctx);
        return sMemoryCache.get(key);
    }

    /**
     * Bypasses the map, so a value written with addSetting appears here only after its IO task has
     * run. It returns the first matching row's value, or null for a missing context or resolver, a
     * missing row, or an error.
     */
    public static String getSettingValueSync(Context ctx, String key) {
        String value = null;
        if (ctx == null || ctx.getContentResolver() == null) {
            LogUtils.d(TAG, "con == null || con.getContentResolver() == null");
            return null;
        }
        Cursor cur = null;
        try {
            cur = DataBaseORM.getInstance(ctx)
                        .querySetting(settingsProject, "name=?", new String[] {key}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                value = cur.getString(cur.getColumnIndex("value"));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return value;
    }

    // Begin of key of settings
    public static final String debug_mode = "debug_mode";
    public static final boolean default_debug_mode = false;

    public static final String enable_switch_server = "enable_switch_server";

    public static final String base_url = "base_url"; // 当前域名

    public static final String good_picture_priority = "good_picture_priority";
    public static final String open_customization = "open_customization";

    /**
     * A mutable static that the settings table does not store.
     */
    public static int picture_quality = -1;

    /**
     * Defaults to true when the key has never been written. setAllowLockOpen stores "1" or "0",
     * which getSettingBooleanValue reads back as true or false.
     */
    public static boolean allowLockOpen(Context con) {
        return getSettingBooleanValue(con, "lock_open_setting", true);
    }

    public static void setAllowLockOpen(Context con, boolean open) {
        addSetting(con, "lock_open_setting", open?"1":"0");
    }
    // End of key of settings

}
