/*
 * Decides whether a history entry refers to a downloaded offline video. The entry needs a
 * non-empty video URI and must pass the offline check in Utils. Its vid must also have a task in
 * the offline database whose download status is STATUS_SUCCESS.
 */
package com.pritenor.video.feature.mine.history.utils;

import android.text.TextUtils;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.offline.Utils;

/**
 * 播放历史中用到的工具类，这里主要用到的是判断离线视频是否存在
 */

public class HistoryUtils {
    /**
     * 判断当前是否是存在的离线视频
     */
    public static boolean isOfflineMovie(PlayHistoryEntry entry) {
        // The checks short-circuit from left to right, so the database lookup runs only after the
        // URI and Utils checks pass.
        return !TextUtils.isEmpty(entry.getVideo_uri()) && Utils.isOfflineVideo(entry) && existOfflineVideo(entry.getVid());
    }

    /**
     * 判断离线任务存在且是下载完成状态
     */
    public static boolean existOfflineVideo(String vid) {
        // A vid with no download task returns null here, which gives false.
        OfflineEntity entity = OfflineDBManager.getInstance(VApplication.getAppContext()).getTaskByVid(vid);
        //存在任务且是完成状态(6)的视频
        return entity != null && entity.getDownloadStatus() == OfflineConstants.STATUS_SUCCESS;
    }
}
