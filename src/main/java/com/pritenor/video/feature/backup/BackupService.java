/*
 * Plugs the app's settings into a cloud backup framework through an ICloudBackup implementation.
 * Backup stores one JSON object from BackupSettingHelper.save under KEY_SETTING, and restore hands
 * that object back to BackupSettingHelper.restore.
 */
package com.pritenor.video.feature.backup;

import android.content.Context;

import com.pritenor.video.feature.backup.business.BackupSettingHelper;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;
import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONObject;

public class BackupService extends CloudBackupServiceBase {
    @Override
    protected ICloudBackup getBackupImpl() {
        return new BackupSettingImpl();
    }

    public static class BackupSettingImpl implements ICloudBackup {
        private static final String KEY_SETTING = "KEY_SETTING";

        /**
         * Reported as the data version; the version passed to onRestoreSettings is not read, since
         * the helper accepts both its key sets.
         */
        private static final int DATA_VERSION = 2;

        @Override
        public int getCurrentVersion(Context context) {
            return DATA_VERSION;
        }

        @Override
        public void onBackupSettings(Context context, DataPackage dataPackage) {
            JSONObject jSetting = BackupSettingHelper.save(context);
            // A failed save yields null, in which case nothing is added to the backup package.
            if (jSetting != null) {
                dataPackage.addKeyJson(KEY_SETTING, jSetting);
            }
        }

        @Override
        public void onRestoreSettings(Context context, DataPackage dataPackage, int version) {
            JSONObject data = dataPackage.get(KEY_SETTING).getValue();
            if (data != null) {
                BackupSettingHelper.restore(context, data);
            }
        }
    }
}
