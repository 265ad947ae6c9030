/*
 * Makes sure a downloaded animation archive has been unpacked before it is used, then tells the
 * caller through IZipFileListener.
 */
package com.pritenor.video.core.feature.maskview.utils;

import com.pritenor.video.core.feature.maskview.IZipFileListener;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.ZipUtils;

public class DownloadFileUtils {

    /**
     * A null entity returns at once, and the listener is not called.
     */
    public static void checkAndDecompressAnimFile(FileEntity fileEntity, IZipFileListener listener) {
        if (fileEntity == null) {
            return;
        }

        if (FileUtils.existsFile(fileEntity.getFilePath())) {
            if (!FileUtils.existsFile(fileEntity.getAnimFilePath())) {
                // Unzips only when the archive exists and the unpacked path does not; the work
                // runs as an I/O task, so the listener fires on that thread, and if decompression
                // throws, the listener is never called.
                AsyncTaskUtils.exeIOTask(() -> {
                    try {
                        ZipUtils.decompress(fileEntity.getFilePath(), fileEntity.getAnimFilePath());
                        if (listener != null) {
                            listener.onZipCompleted();
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                });
            } else {
                // The animation is already unpacked, so the listener is called at once on the
                // calling thread.
                listener.onZipCompleted();
            }
        } else {
            listener.onZipCompleted();
        }
    }
}
