/*
 * Checks cloud backup in two ways. The round trip runs BackupService for ACTION_BACKUP, changes
 * three settings, then runs it for ACTION_RESTORE and expects the backed-up values back. The
 * second test feeds BackupSettingHelper.restore a JSON object mixing old and new key names and
 * checks which values apply.
 */
package com.pritenor.video.feature.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.backup.business.BackupSettingHelper;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cloud backup: the service packs the settings and restores them; old (v1) key names still restore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupServiceTest {

    @Test
    public void backupThenRestoreBringsSettingsBack() throws Exception {
        Application app = CoreServerTestSupport.start();
        Settings.setAllowPlayByCellular(app, true);
        VideoDataORM.addSetting(app, "wifi_mode", "1");
        Settings.setABTestId(app, 7);
        // The backup is taken after the three values are set, so restore must bring back cellular
        // play on, wifi_mode "1" and test id 7.
        run(CloudBackupServiceBase.ACTION_BACKUP);

        Settings.setAllowPlayByCellular(app, false);
        VideoDataORM.addSetting(app, "wifi_mode", "0");
        Settings.setABTestId(app, 1);
        // Each value is changed between backup and restore, so a restore that did nothing would
        // fail every assert below.
        run(CloudBackupServiceBase.ACTION_RESTORE);

        assertTrue(Settings.allowPlayByCellular(app));
        assertTrue(VideoDataORM.getSettingBooleanValue(app, "wifi_mode", false));
        assertEquals(7, Settings.getABTestId(app));
    }

    @Test
    public void v1KeysRestoreAndV2Wins() throws Exception {
        Application app = CoreServerTestSupport.start();
        Settings.setSkipPlayTimeEnable(app, true);
        // skip_paly_time false turns off the skip setting that was on; allowPlayByCellular false
        // and play_by_cell_network true both set cellular play, and the assert expects true, so
        // the play_by_cell_network value wins.
        BackupSettingHelper.restore(app, new JSONObject()
                .put("skip_paly_time", false).put("allowPlayByCellular", false).put("play_by_cell_network", true));

        assertFalse(Settings.isEnableSkipPlayTime(app));
        assertTrue(Settings.allowPlayByCellular(app));
    }

    private static void run(String action) {
        // Builds the intent service and calls handleIntent directly, so the action runs on the
        // calling thread and is finished when run returns.
        Robolectric.buildIntentService(BackupService.class, new Intent(action)).create().handleIntent();
    }
}
