/*
 * Starts the download of one guide's animation file through the shared TaskUtils download runner
 * and reports progress and results to the given listener.
 */
package com.pritenor.video.core.feature.maskview.video;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.task.TaskUtils;

public class GuideDownloadTask {

    private static final String KEY_DOWNLOAD_ANIMATION = "key_download_animation";

    private FileEntity mFileEntity = null;

    public GuideDownloadTask(FileEntity fileEntity) {
        this.mFileEntity = fileEntity;
    }

    public void downloadAnimationAsset(ITaskListener listener) {
        LogUtils.d("ZYTEST", "file name:" + mFileEntity.getName());
        // The fixed key and the file's name are passed with the entity, so the file's name must be
        // set before this call.
        TaskUtils.getInstance().runDownloadFileKeeping(KEY_DOWNLOAD_ANIMATION, mFileEntity.getName()
                , mFileEntity, listener, mFileEntity, null, 1);
    }
}
