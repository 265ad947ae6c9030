/*
 * Checks free space for offline downloads against a fixed 80 MB reserve. Free space is read either
 * from the offline cache location or from a path the caller gives.
 */
package com.pritenor.video.offline.utils;

import android.support.annotation.NonNull;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.offline.Utils;

public class OfflinePluginUtils {

    public static final String CP_SOHU = "sohu";
    public static final String CP_IQIYI = "iqiyi";

    /**
     * 80 * 1024 * 1024 = 83,886,080 bytes. It is computed in int and fits well within int range
     * before widening to long.
     */
    public static final long LIMIT_SIZE_80MB = 80 * 1024 * 1024;

    /**
     * 是否剩余空间小于LIMIT_SIZE
     */
    public static boolean isLastSpaceLetterLimitSize() {
        long availableSpace = CacheUtils.getOfflineAvailableSpace(VApplication.getAppContext());
        return availableSpace < LIMIT_SIZE_80MB;
    }

    /**
     * 判断剩余空间能不能容纳下这个任务
     */
    public static boolean isSpaceEnoughTheEpisode(@NonNull OfflineEntity entity) {
        long availableSpace = CacheUtils.getOfflineAvailableSpace(VApplication.getAppContext());
        // The bytes still to download plus the reserve. Example: total 500 MB, current 200 MB, so
        // 300 MB + 80 MB = 380 MB is needed. Free space must be strictly greater than that.
        long needSpace = entity.getTotalBytes() - entity.getCurrentBytes() + LIMIT_SIZE_80MB;
        return availableSpace > needSpace;
    }

    /**
     * 指定路径的剩余空间是否小于LIMIT_SIZE
     */
    public static boolean isLastSpaceLetterLimitSize(String spacePath) {
        long availableSpace = Utils.getAvailableSize(spacePath);
        return availableSpace < LIMIT_SIZE_80MB;
    }
}
