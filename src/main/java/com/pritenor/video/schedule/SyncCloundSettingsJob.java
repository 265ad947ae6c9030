/*
 * Runnable that makes a blocking Retrofit call to the settings endpoint. On a successful reply
 * with a non-null data map it passes the map to VideoDataORM.addSetting. Run it off the main
 * thread, as VideoJobScheduler does from a network task.
 */
package com.pritenor.video.schedule;

import android.content.Context;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.net.VideoApi;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Fetches the server's settings (key to value) and stores them with the local settings.
 */
public class SyncCloundSettingsJob implements Runnable {
    private static final String URL_SETTINGS = "meta/settings";

    private final Context mContext;

    public SyncCloundSettingsJob(Context context) {
        // Keeps only the application context, so the job holds no Activity passed in by a caller.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            // execute() runs synchronously on the current thread.
            Response<CloudSettings> response = VideoApi.get().syncSettings(URL_SETTINGS).execute();
            CloudSettings settings = response.body();
            // A non-2xx reply, an empty body or a body without data leaves the stored settings
            // untouched.
            if (response.isSuccessful() && settings != null && settings.data != null) {
                VideoDataORM.addSetting(mContext, settings.data);
            }
        } catch (IOException | RuntimeException e) {
            // Network and runtime errors are logged and swallowed, so run() always returns
            // normally to the job service.
            LogUtils.catchException(this, e);
        }
    }

    /** The server's answer: its settings under "data". */
    public static class CloudSettings extends ResponseEntity {
        private HashMap<String, String> data;
    }
}
