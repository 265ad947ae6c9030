/*
 * Keeps one shared MediaDataLoadHelper per link string so a preload started on one screen can be
 * read later by getMediaInfo for the same link. Helpers live in a map keyed by the link string's
 * hashCode, so equal strings always reach the same helper until cancelLoad removes it. The manager
 * also records a play start timestamp and type in the global GlobalValueUtil store, and
 * getPlayStartTime turns that into an elapsed time that is reported only up to 30 seconds. The
 * single instance is created eagerly and holds the application context.
 */
package com.pritenor.videoplayer;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.videoplayer.engine.MediaDataLoadHelper;
import com.pritenor.videoplayer.statistics.PlayProcess;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerManager {

    public static final int PLAY_START_TYPE_ACTIVITY = 0;
    public static final int PLAY_START_TYPE_META = 1;
    public static final int PLAY_START_TYPE_PLAY = 2;
    public static final int PLAY_START_TYPE_RETRY = 3;
    private static final String TAG = "VideoPlayerManager";
    private Map<Integer, MediaDataLoadHelper> map = new HashMap<>();
    private Context mContext;
    private static final VideoPlayerManager sManager = new VideoPlayerManager();

    private VideoPlayerManager() {
        mContext = FrameworkApplication.getAppContext().getApplicationContext();
    }

    public static VideoPlayerManager getInstance() {
        return sManager;
    }


    /**
     * Resets the play start timer with the activity start type, starts the play process as 2 when
     * play is true and 1 otherwise, then begins loading into the helper for this link.
     */
    public void preLoad(LinkEntity linkEntity, String id1, boolean play) {
        LogUtils.d(TAG, "preLoad : " + linkEntity);
        LogUtils.d(TAG, id1 + "");
        GlobalValueUtil.setValue("detail_activity_start_time", System.currentTimeMillis());
        VideoPlayerManager.getInstance().recordPlayStartTime(true, PLAY_START_TYPE_ACTIVITY);
        PlayProcess.onPlayProcessStart(play ? 2 : 1);
        MediaDataLoadHelper helper = getLoadHelper(linkEntity.getString().hashCode());
        helper.preLoadMediaInfo(id1, linkEntity);
    }

    /**
     * getLoadHelper creates a helper when none exists, so a cancel always clears some helper and
     * then drops it from the map, leaving nothing cached for that link.
     */
    public void cancelLoad(String linkString) {
        if (!TextUtils.isEmpty(linkString)) {
            int hashCode = linkString.hashCode();
            LogUtils.d(TAG, "cancel load : " + hashCode);
            MediaDataLoadHelper helper = getLoadHelper(hashCode);
            helper.clear();
            map.remove(hashCode);
        }
    }

    @MainThread
    public void getMediaInfo(LinkEntity linkEntity, String id2, MediaDataLoadHelper.MediaDataCallBack callBack) {
        LogUtils.d(TAG, linkEntity.getString());
        LogUtils.d(TAG, id2 + "");
        // Uses the same hashCode key as preLoad, so a finished or pending preload for this link is
        // reused rather than started again.
        MediaDataLoadHelper helper = getLoadHelper(linkEntity.getString().hashCode());
        helper.getMediaInfo(id2, linkEntity, callBack);
    }

    private MediaDataLoadHelper getLoadHelper(int hashCode) {
        MediaDataLoadHelper helper = map.get(hashCode);
        if (helper == null) {
            helper = new MediaDataLoadHelper(mContext.getApplicationContext());
            LogUtils.d(TAG, "new uri " + hashCode);
            map.put(hashCode, helper);
        }
        return helper;
    }

    /**
     * With reset false, only the first call since the last clear sets the time and type; later
     * calls leave both alone.
     */
    public void recordPlayStartTime(boolean reset, int playStartType) {
        boolean has = GlobalValueUtil.containsKey("play_start_time");
        if (reset || !has) {
            long time = System.currentTimeMillis();
            GlobalValueUtil.setValue("play_start_time", time);
            GlobalValueUtil.setValue("play_start_type", playStartType);
        }
    }

    /**
     * Returns milliseconds since the recorded start. Example: a start 5 s ago gives about 5000,
     * while no start, a non-positive delta or one over 30000 gives -1.
     */
    public long getPlayStartTime() {
        long delt;
        if (!GlobalValueUtil.containsKey("play_start_time")) {
            delt = -1;
        } else {
            Long start = (Long) GlobalValueUtil.getValue("play_start_time");
            delt = System.currentTimeMillis() - start;
        }
        // 大于30s不统计
        if (delt > 30 * 1000 || delt <= 0) {
            delt = -1;
        }
        return delt;
    }

    /**
     * Gives -1 when no start type has been recorded.
     */
    public int getPlayStartType() {
        Integer type = (Integer) GlobalValueUtil.getValue("play_start_type");
        return type == null ? -1 : type;
    }

    public void clearPlayStartTime() {
        GlobalValueUtil.remove("play_start_time");
        GlobalValueUtil.remove("play_start_type");
    }

    public void init() {
    }

    /**
     * detailId is only logged; the result is the MD5 of the device IMEI with the current
     * millisecond time appended.
     */
    public static String generateDetailId(int detailId) {
        LogUtils.d(TAG, "generateDetailId : " + detailId);
        return DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext())) + System.currentTimeMillis();
    }

}
