/*
 * Deletes from disk the downloaded content of each given offline entry, choosing whether to remove
 * the entry's whole local directory or only its single file from its video type and cp value. A
 * null or empty list does nothing.
 */
package com.pritenor.video.offline.download;

import android.text.TextUtils;

import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.framework.utils.FileUtils;

import java.io.File;
import java.util.List;

public class DownloadFileUtils {

    public static void deleteDownloadFiles(List<OfflineEntity> offlineEntities) {
        if (offlineEntities != null && offlineEntities.size() > 0) {
            for (OfflineEntity offline : offlineEntities) {
                String localPath = offline.getLocalPath();
                // Entries without a local path are skipped entirely, so their directory is kept as
                // well.
                if (!TextUtils.isEmpty(localPath)) {
                    if (offline.getVideoType() == -1) {
                        String localDir = offline.getLocalDir();
                        File localDirFile = new File(localDir);
                        if (localDirFile.exists()) {
                            FileUtils.deleteDirOrFile(localDirFile);
                        }
                    } else if (offline.getVideoType() == 0) {
                        if ("pptv".equalsIgnoreCase(offline.getCp())
                                || "iqiyi".equalsIgnoreCase(offline.getCp())) {
                            File localDirFile = new File(offline.getLocalDir());
                            if (localDirFile.exists()) {
                                FileUtils.deleteDirOrFile(localDirFile);
                            }
                        } else {
                            File downloadFile = new File(localPath);
                            if (downloadFile.exists()) {
                                FileUtils.deleteFile(downloadFile);
                            }
                        }
                    } else {
                        // Every video type other than -1 and 0 is removed as a whole directory,
                        // the same as type -1.
                        String localDir = offline.getLocalDir();
                        File localDirFile = new File(localDir);
                        if (localDirFile.exists()) {
                            FileUtils.deleteDirOrFile(localDirFile);
                        }
                    }
                }
            }
        }
    }

}
