/*
 * Records ad playback events to two sinks: a key/value map sent through logPlayerAdInfo to
 * Statistics.recordAdInfo under a scene name, and, for most events, an AdStatisticsUtil call
 * carrying the ad's target fields. Each event method first returns on a null ad entity. It then
 * picks a "video" or "image" key from materialIsVideo, stores the event name under that key, and
 * adds extra fields as strings. The middle-ad methods use the fixed scene "middle_play" and pick
 * getTarget_addition1 in landscape and getTarget_addition otherwise. One shared instance holds the
 * application context that every AdStatisticsUtil lookup uses.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;

import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.external.statistic.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Player Ad Statistics Utility
 */

public class PlayerAdStatistics {
    private static final String TAG = "PlayerAdStatistics";
    /**
     * Taken from FrameworkApplication.getAppContext() in the constructor and never from callers;
     * it is the context passed to every AdStatisticsUtil.getInstance call.
     */
    private Context mContext;

    private static PlayerAdStatistics mInstance = null;

    private PlayerAdStatistics() {
        mContext = FrameworkApplication.getAppContext();
    }

    /**
     * The context argument is ignored. The instance is built on a call that finds the field null,
     * and the stored object is returned after that.
     */
    public static PlayerAdStatistics getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PlayerAdStatistics.class) {
                mInstance = new PlayerAdStatistics();
            }
        }
        return mInstance;
    }

    /**
     * Values are stringified with String.valueOf. For a cached video ad of duration 15 the map is
     * video=VIEW, ad_video_cached="true", ad_video_duration="15". An image ad gets image=VIEW and
     * ad_image_duration instead, with no cached flag.
     */
    public void logPlayerAdView(String scene, PlayerAdItemEntity adItemEntity) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "VIEW");
            infos.put("ad_video_cached", String.valueOf(adItemEntity.isCachedMaterial()));
            infos.put("ad_video_duration", String.valueOf(adItemEntity.getDuration()));
        } else {
            infos.put("image", "VIEW");
            infos.put("ad_image_duration", String.valueOf(adItemEntity.getDuration()));
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdView(adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * Writes "video" keys without checking materialIsVideo, so it assumes the caller only reports
     * video material here.
     */
    public void logPlayerAdVideoStart(String scene, PlayerAdItemEntity adItemEntity) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        infos.put("video", "VIDEO_START");
        infos.put("ad_video_cached", String.valueOf(adItemEntity.isCachedMaterial()));
        infos.put("ad_video_duration", String.valueOf(adItemEntity.getDuration()));
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdVideoStart(adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * playTime reaches only AdStatisticsUtil; the scene map carries just the event name under the
     * material key.
     */
    public void logPlayerAdInNewSession(String scene, PlayerAdItemEntity adItemEntity, int playTime) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "view_full_ad");
        } else {
            infos.put("image", "view_full_ad");
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logPlayerAdInNewSession(playTime, adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * playTime is recorded in both sinks. For example, playTime 3 on an image ad gives image=CLICK
     * and ad_image_click_time="3", then logAdClick(3, target, addition).
     */
    public void logPlayerAdClick(String scene, PlayerAdItemEntity adItemEntity, int playTime) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "CLICK");
            infos.put("ad_video_click_time", String.valueOf(playTime));
        } else {
            infos.put("image", "CLICK");
            infos.put("ad_image_click_time", String.valueOf(playTime));
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdClick(playTime, adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * Same shape as the click event; image ads also use the VIDEO_TIMER event name, with the time
     * under ad_image_timer_time.
     */
    public void logPlayerAdTimer(String scene, PlayerAdItemEntity adItemEntity, int playTime) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "VIDEO_TIMER");
            infos.put("ad_video_timer_time", String.valueOf(playTime));
        } else {
            infos.put("image", "VIDEO_TIMER");
            infos.put("ad_image_timer_time", String.valueOf(playTime));
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdVideoTimer(playTime, adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * Records only the scene map; no AdStatisticsUtil call follows, unlike the skip event.
     */
    public void logPlayerAdInterrupt(String scene, PlayerAdItemEntity adItemEntity, int videoDuration) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "CLOSE");
            infos.put("ad_video_close_time", String.valueOf(videoDuration));
        } else {
            infos.put("image", "CLOSE");
            infos.put("ad_image_close_time", String.valueOf(videoDuration));
        }
        logPlayerAdInfo(scene, infos);
    }

    /**
     * Writes the same CLOSE event value as logPlayerAdInterrupt. The two are told apart by the
     * *_skip_time key versus *_close_time, and skip also reports to
     * AdStatisticsUtil.logAdVideoSkip.
     */
    public void logPlayerAdSkip(String scene, PlayerAdItemEntity adItemEntity, int videoDuration) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "CLOSE");
            infos.put("ad_video_skip_time", String.valueOf(videoDuration));
        } else {
            infos.put("image", "CLOSE");
            infos.put("ad_image_skip_time", String.valueOf(videoDuration));
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdVideoSkip(videoDuration,
                adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }


    /**
     * Only the event name is logged; no duration or cache fields are added for either material
     * type.
     */
    public void logPlayerAdFinished(String scene, PlayerAdItemEntity adItemEntity) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", "VIDEO_FINISH");
        } else {
            infos.put("image", "VIDEO_FINISH");
        }
        logPlayerAdInfo(scene, infos);

        AdStatisticsUtil.getInstance(mContext).logAdVideoFinished(adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * Needs no ad entity; onVolume is stored as the string "true" or "false" under
     * ad_change_sound_on.
     */
    public void logPlayAdClickSound(String scene, boolean onVolume) {
        Map<String, Object> infos = new HashMap<>();
        infos.put("ad_change_sound_on", String.valueOf(onVolume));
        logPlayerAdInfo(scene, infos);
    }

    /**
     * Shared sink for every event method here: it writes the map to the tracker log, then hands it
     * to Statistics.recordAdInfo. It is public, so callers can also send their own maps.
     */
    public void logPlayerAdInfo(String scene, Map<String, Object> infos) {
        LogUtils.trackerLog(TAG, "infos: " + infos);
        Statistics.recordAdInfo(scene, infos);
    }

    /**
     * Orientation picks both the event name and the target addition field. For example, a
     * landscape video ad logs video=LANDSCAPE_VIEW plus its cached and duration fields, then
     * passes getTarget_addition1 to logAdView_Middle.
     */
    public void logPlayerMiddleAdView(PlayerAdItemEntity adItemEntity, boolean isLandscape) {
        if(null == adItemEntity) {
            return;
        }
        LogUtils.trackerLog(TAG, "logPlayerMiddleAdView");
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", isLandscape ? "LANDSCAPE_VIEW" : "PORTRAIT_VIEW");
            infos.put("ad_video_cached", String.valueOf(adItemEntity.isCachedMaterial()));
            infos.put("ad_video_duration", String.valueOf(adItemEntity.getDuration()));
        } else {
            infos.put("image", isLandscape ? "LANDSCAPE_VIEW" : "PORTRAIT_VIEW");
            infos.put("ad_image_duration", String.valueOf(adItemEntity.getDuration()));
        }
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAdView_Middle(isLandscape, adItemEntity.getTarget(),
                isLandscape ? adItemEntity.getTarget_addition1() : adItemEntity.getTarget_addition());
    }

    /**
     * Same orientation rules as the view event, but only the event name goes into the map.
     */
    public void logPlayerMiddleAdClick(PlayerAdItemEntity adItemEntity, boolean isLandscape) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", isLandscape ? "LANDSCAPE_CLICK" : "PORTRAIT_CLICK");
        } else {
            infos.put("image", isLandscape ? "LANDSCAPE_CLICK" : "PORTRAIT_CLICK");
        }
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAdClick_Middle(isLandscape, adItemEntity.getTarget(),
                isLandscape ? adItemEntity.getTarget_addition1() : adItemEntity.getTarget_addition());
    }

    /**
     * Event name is LANDSCAPE_CLOSE or PORTRAIT_CLOSE. The addition field is chosen by
     * orientation, as in the view event.
     */
    public void logPlayerMiddleAdClose(PlayerAdItemEntity adItemEntity, boolean isLandscape) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", isLandscape ? "LANDSCAPE_CLOSE" : "PORTRAIT_CLOSE");
        } else {
            infos.put("image", isLandscape ? "LANDSCAPE_CLOSE" : "PORTRAIT_CLOSE");
        }
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAdClose_Middle(isLandscape, adItemEntity.getTarget(),
                isLandscape ? adItemEntity.getTarget_addition1() : adItemEntity.getTarget_addition());
    }

    /**
     * Event name is LANDSCAPE_FINISH or PORTRAIT_FINISH. The addition field follows the same
     * orientation rule.
     */
    public void logPlayerMiddleAdFinished(PlayerAdItemEntity adItemEntity, boolean isLandscape) {
        if(null == adItemEntity) {
            return;
        }
        Map<String, Object> infos = new HashMap<>();
        if (adItemEntity.materialIsVideo()) {
            infos.put("video", isLandscape ? "LANDSCAPE_FINISH" : "PORTRAIT_FINISH");
        } else {
            infos.put("image", isLandscape ? "LANDSCAPE_FINISH" : "PORTRAIT_FINISH");
        }
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAdFinish_Middle(isLandscape, adItemEntity.getTarget(),
                isLandscape ? adItemEntity.getTarget_addition1() : adItemEntity.getTarget_addition());
    }

    /**
     * This and the next four wrappers each pass a fixed stage name to logPlayerMiddleAd and add no
     * fields of their own.
     */
    public void logPlayerMiddleAdRequest(PlayerAdItemEntity adItemEntity) {
        logPlayerMiddleAd(adItemEntity, "AD_MIDDLE_REQUEST");
    }

    public void logPlayerMiddleAdDownloadStart(PlayerAdItemEntity adItemEntity) {
        logPlayerMiddleAd(adItemEntity, "AD_MIDDLE_DOWNLOAD_START");
    }

    public void logPlayerMiddleAdDownloadFinished(PlayerAdItemEntity adItemEntity) {
        logPlayerMiddleAd(adItemEntity, "AD_MIDDLE_DOWNLOAD_FINISHED");
    }

    public void logPlayerMiddleAdZipStart(PlayerAdItemEntity adItemEntity) {
        logPlayerMiddleAd(adItemEntity, "AD_MIDDLE_ZIP_START");
    }

    public void logPlayerMiddleAdZipFinished(PlayerAdItemEntity adItemEntity) {
        logPlayerMiddleAd(adItemEntity, "AD_MIDDLE_ZIP_FINISHED");
    }

    /**
     * The stage name is used twice: as the map value under "video" or "image", and as the event
     * name for logAd_Middle. Unlike the orientation methods, it always passes getTarget_addition.
     */
    private void logPlayerMiddleAd(PlayerAdItemEntity adItemEntity, String message) {
        if(null == adItemEntity) {
            return;
        }
        LogUtils.trackerLog(TAG, "middle_play logPlayerMiddleAd=" + message);
        String imgOrVideo = (adItemEntity.materialIsVideo()) ? "video" : "image";
        Map<String, Object> infos = new HashMap<>();
        infos.put(imgOrVideo, message);
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAd_Middle(message, adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }

    /**
     * Maps statusCode 0 to 4 to a state name; every other value, negatives included, becomes
     * STATE_UNKNOW_URL. For example, 2 yields STATE_DOWNLOAD_FINISH. The key is AD_MIDDLE_STATE
     * whatever the material type.
     */
    public void logPlayerMiddleAdState(PlayerAdItemEntity adItemEntity, int statusCode) {
        if(null == adItemEntity) {
            return;
        }
        String message = null;
        switch (statusCode) {
            case 0:
                message = "STATE_READY_TO_DOWNLOAD";
                break;
            case 1:
                message = "STATE_DOWNLOADING";
                break;
            case 2:
                message = "STATE_DOWNLOAD_FINISH";
                break;
            case 3:
                message = "STATE_ZIPING";
                break;
            case 4:
                message = "STATE_ZIP_FINISH";
                break;
            default:
                message = "STATE_UNKNOW_URL";
                break;
        }
        Map<String, Object> infos = new HashMap<>();
        infos.put("AD_MIDDLE_STATE", message);
        logPlayerAdInfo("middle_play", infos);
        AdStatisticsUtil.getInstance(mContext).logAd_Middle(message, adItemEntity.getTarget(), adItemEntity.getTarget_addition());
    }
}
