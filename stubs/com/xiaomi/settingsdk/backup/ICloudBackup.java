// Stand-in for the MIUI settings cloud-backup SDK: what an app implements to back up its settings.
package com.xiaomi.settingsdk.backup;

import android.content.Context;

import com.xiaomi.settingsdk.backup.data.DataPackage;

public interface ICloudBackup {
    int getCurrentVersion(Context context);

    void onBackupSettings(Context context, DataPackage dataPackage);

    void onRestoreSettings(Context context, DataPackage dataPackage, int version);
}
