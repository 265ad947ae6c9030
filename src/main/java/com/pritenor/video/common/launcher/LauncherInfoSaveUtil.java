/*
 * Persists LauncherInfoEntity objects as Gson JSON strings in one private SharedPreferences file,
 * keyed by a string that the long overloads build from a download id. Writes and removals are
 * posted to the UI handler through AsyncTaskUtils and committed with apply, so they finish after
 * the call returns. Reads run synchronously on the caller's thread. Any exception during a write,
 * removal or read clears the whole file, so one bad entry costs every stored entry.
 */
package com.pritenor.video.common.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.framework.task.AsyncTaskUtils;

public class LauncherInfoSaveUtil {

    /**
     * Name of the single SharedPreferences file that every method here reads and writes.
     */
    private static final String VENDOR = "video_ad_download";

    public static void add(final Context context, final String storeKey, final LauncherInfoEntity ad) {

        // The application context is captured so that the posted runnable does not hold on to the
        // caller's context until it runs.
        final Context mContext = context.getApplicationContext();

        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
                    // Serialization and storage share one try block, so a failure in either one
                    // reaches the catch, which clears every key and not just storeKey.
                    sharedPreferences.edit().putString(storeKey, GlobalGson.get().toJson(ad)).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
                        sharedPreferences.edit().clear().apply();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * For example, downloadId 42 is stored under the key "42", which is the same key that
     * getByDownloadId(context, 42) reads.
     */
    public static void add(Context context, long downloadId, LauncherInfoEntity entity) {
        add(context, String.valueOf(downloadId), entity);
    }

    public static void remove(final Context context, final String storeKey) {

        final Context mContext = context.getApplicationContext();

        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
                    sharedPreferences.edit().remove(storeKey).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
                        sharedPreferences.edit().clear().apply();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public static void remove(Context context, long downloadId) {
        remove(context, String.valueOf(downloadId));
    }

    /**
     * Returns null when the key is absent, when the stored string is empty, or when parsing fails.
     * A parse failure also clears the file, so later reads of other keys return null too.
     */
    public static LauncherInfoEntity getByDownloadId(Context context, String key) {

        Context applicationContext = context.getApplicationContext();

        try {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
            String json = sharedPreferences.getString(key, null);

            if (!TextUtils.isEmpty(json)) {
                return GlobalGson.get().fromJson(json, LauncherInfoEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(VENDOR, Context.MODE_PRIVATE);
                sharedPreferences.edit().clear().apply();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static LauncherInfoEntity getByDownloadId(Context context, long downloadId) {
        return getByDownloadId(context, String.valueOf(downloadId));
    }

}
