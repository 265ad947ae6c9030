// Stand-in for the MIUI settings cloud-backup SDK's service. There is no cloud here: ACTION_BACKUP
// packs the app's settings as JSON into a local file, ACTION_RESTORE reads that file back.
package com.xiaomi.settingsdk.backup;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class CloudBackupServiceBase extends IntentService {
    public static final String ACTION_BACKUP = "com.xiaomi.settingsdk.backup.BACKUP";
    public static final String ACTION_RESTORE = "com.xiaomi.settingsdk.backup.RESTORE";
    static final String FILE_NAME = "settings_backup.json";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DATA = "data";

    public CloudBackupServiceBase() {
        super("CloudBackupService");
    }

    protected abstract ICloudBackup getBackupImpl();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ICloudBackup impl = getBackupImpl();
        // The backup exists only as this file in the app's private files directory, so it
        // disappears when the app's data is cleared, unlike a copy kept in the cloud by the real
        // service.
        File file = new File(getFilesDir(), FILE_NAME);
        try {
            if (ACTION_BACKUP.equals(intent.getAction())) {
                DataPackage dataPackage = new DataPackage();
                impl.onBackupSettings(this, dataPackage);
                JSONObject json = new JSONObject();
                json.put(KEY_VERSION, impl.getCurrentVersion(this));
                json.put(KEY_DATA, dataPackage.toJson());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (ACTION_RESTORE.equals(intent.getAction()) && file.exists()) {
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    while (read < bytes.length) {
                        read += in.read(bytes, read, bytes.length - read);
                    }
                }
                JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                impl.onRestoreSettings(this, DataPackage.fromJson(json.getJSONObject(KEY_DATA)),
                        json.getInt(KEY_VERSION));
            }
        } catch (IOException | JSONException e) {
            Log.e("CloudBackupService", "backup failed", e);
        }
    }
}
