/*
 * Builds and sends offline-download analytics events, mostly from a background IO thread. Most
 * report methods queue a task with StaticsAsyncTasks.runOnIOThread that fills two fresh maps. The
 * first goes through recordDevPlatformEvent, which appends device and app fields and sends it with
 * TrackerUtils.trackMiDev under category "v2_offline". The second is tagged by buildMap with a
 * "type" of "offline." plus an action name and sent with TrackerUtils.trackBusiness.
 * clickDownloadBtn and the two DownloadInfo-based reports differ: the first sends only a bare dev
 * event on the caller's thread, the others send only the dev event. No state is kept between
 * calls.
 */
package com.pritenor.video.offline;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.download.inner.DownloadInfo;
import com.pritenor.video.offline.utils.StaticsAsyncTasks;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载统计工具类
 *
 */
public class OfflineStatisticsUtils {

    public static final String CODE_ISNULL = "ISNULL";
    public static final String CODE_UNKNOW = "UNKNOW";
    public static final String CODE_FLVCD_ISNULL = "FLVCD_ISNULL";

    /**
     * Prefix that buildMap puts before every business action, so "task.submit" is reported as type
     * "offline.task.submit".
     */
    private static final String OFFLINE_PRE = "offline.";

    private static final String OFFLINE_ADD_DOWNLOAD_TASK_IN_DETAIL_PAGE = "offline_add_download_task_in_detail_page";
    private static final String OFFLINE_TASK_START = "offline_task_start";
    private static final String OFFLINE_TASK_SUBMIT = "offline_task_submit";
    private static final String OFFLINE_RESULT = "offline_result";
    private static final String OFFLINE_FAILED_STATUS = "offline_failed_status";
    private static final String OFFLINE_CLICK_DOWNLOAD_BTN = "offline_click_download_btn";
    /**
     * Never sent on its own; the inner-engine reports append "_result" or "_urirequest" to it.
     */
    private static final String OFFLINE_INNER_DOWNLOAD = "inner_download";
    private static final String OFFLINE_GET_URL = "offline_get_url";
    private static final String OFFLINE_FLVCD_RESULT = "offline_flvcd_result";

    /**
     * The null check runs inside the queued task, so a null offlineEntity still schedules a task,
     * which then sends nothing. The Context argument is not read.
     */
    public static void addDownloadTaskInDeditalPage(Context context, final MediaData.Episode episode, final OfflineEntity offlineEntity) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            // Id and subtitle are joined with "--", e.g. vid "123" and subtitle "Ep 2" give
            // "123--Ep 2"; a null subtitle becomes the text "null" through string concatenation.
            map.put("vid--subtitle", offlineEntity.getVid() + "--" + offlineEntity.getSubTitle());
            map.put("episode_num", String.valueOf(episode.episode));
            map.put("createTime", offlineEntity.getCreateTime());
            recordDevPlatformEvent("v2_offline", OFFLINE_ADD_DOWNLOAD_TASK_IN_DETAIL_PAGE, map);

            Map<String, Object> businessMap = new HashMap<>();
            businessMap.put("episode_id", offlineEntity.getVid());
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("episode_num", String.valueOf(episode.episode));
            businessMap.put("createTime", offlineEntity.getCreateTime());
            // Stamps the business map with type "offline.addDownloadTask" before sending.
            buildMap(businessMap, "addDownloadTask");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * Runs synchronously and calls trackMiDev directly, so this label lacks the miui, version,
     * device and hour fields that recordDevPlatformEvent adds to the other dev events.
     */
    public static void clickDownloadBtn(MediaData.Episode episode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id--title", episode.id + "--" + episode.name);
        TrackerUtils.trackMiDev("v2_offline", OFFLINE_CLICK_DOWNLOAD_BTN, map);
    }

    public static void requestOfflineInterface(boolean isSuccess, final String vid) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            // The entity is read from the offline database on the IO thread, so the task row for
            // this vid must already be stored; if it is not found, nothing is reported.
            OfflineEntity offlineEntity = OfflineDBManager.getInstance(VApplication.getAppContext()).getTaskByVid(vid);
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", vid + "--" + offlineEntity.getSubTitle());
            map.put("isSuccess", String.valueOf(isSuccess));
            map.put("createTime", offlineEntity.getCreateTime());
            recordDevPlatformEvent("v2_offline", OFFLINE_GET_URL, map);

            Map<String, Object> businessMap = new HashMap<>();
            businessMap.put("episode_id", vid);
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            businessMap.put("result", String.valueOf(isSuccess));
            buildMap(businessMap, "requestOfflineInterface");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * The engine name always goes into the dev map as "vendor", but reaches the business map only
     * for the inner engine.
     */
    public static void requestDownload(OfflineEntity offlineEntity, String downloadEngine) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", offlineEntity.getVid() + "--" + offlineEntity.getSubTitle());
            map.put("title", offlineEntity.getTitle());
            map.put("vendor", downloadEngine);
            map.put("createTime", offlineEntity.getCreateTime());
            recordDevPlatformEvent("v2_offline", OFFLINE_TASK_START, map);

            Map<String, Object> businessMap = new HashMap<>();
            // Only the "inner" engine gets a vendor_info key; for any other engine the key is
            // absent from the business event, not set to the other name.
            if (TxtUtils.equals(downloadEngine, "inner")) {
                businessMap.put("vendor_info", downloadEngine);
            }
            businessMap.put("episode_id", offlineEntity.getVid());
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            buildMap(businessMap, "requestDownload");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * The same outcome is encoded twice: "success" or "fail" under status in the dev map, and
     * "true" or "false" under result in the business map.
     */
    public static void taskSubmit(OfflineEntity offlineEntity, String downloadEngine, String mEngineTaskId, boolean isSuccess) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", offlineEntity.getVid() + "--" + offlineEntity.getSubTitle());
            map.put("vendor_name--vendor_id", downloadEngine + "--" + mEngineTaskId);
            map.put("createTime", offlineEntity.getCreateTime());
            map.put("status", isSuccess ? "success" : "fail");
            recordDevPlatformEvent("v2_offline", OFFLINE_TASK_SUBMIT, map);

            Map<String, Object> businessMap = new HashMap<>();
            if (TxtUtils.equals(downloadEngine, "inner")) {
                businessMap.put("vendor_info", downloadEngine);
            }
            businessMap.put("episode_id", offlineEntity.getVid());
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            // Clarity is put as the raw getQuality value, while the dev maps elsewhere convert
            // quality with String.valueOf.
            businessMap.put("clarity", offlineEntity.getQuality());
            businessMap.put("result", String.valueOf(isSuccess));

            buildMap(businessMap, "task.submit");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * Only a dev event named "inner_download_result" is sent. The DownloadInfo fields are read
     * when the queued task runs, not at call time, so changes made to the object in between are
     * what get reported.
     */
    public static void reportDownloadStatus(final DownloadInfo downloadInfo, final boolean isSucess) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", downloadInfo.mResId + "--" + downloadInfo.mTitle);
            map.put("cp", downloadInfo.getCp());
            map.put("quality", String.valueOf(downloadInfo.mQuality));
            map.put("error_code", String.valueOf(downloadInfo.mErrorCode));
            map.put("video_type", String.valueOf(downloadInfo.mVideoType));
            map.put("result", String.valueOf(isSucess));
            recordDevPlatformEvent("v2_offline", OFFLINE_INNER_DOWNLOAD + "_result", map);
        });
    }

    /**
     * The vendor is taken from the stored entity rather than passed in, so vendor_info depends on
     * the entity's vendor name being "inner".
     */
    public static void reportDownloadResult(final OfflineEntity offlineEntity, final boolean sucess, final String reason) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            if (offlineEntity == null) {
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", offlineEntity.getVid() + "--" + offlineEntity.getSubTitle());
            map.put("vendor_name--vendor_id", offlineEntity.getVendorName() + "--" + offlineEntity.getVendorDownloadId());
            map.put("createTime", offlineEntity.getCreateTime());
            map.put("quality",String.valueOf( offlineEntity.getQuality()));
            map.put("success", String.valueOf(sucess));
            recordDevPlatformEvent("v2_offline", OFFLINE_RESULT, map);

            Map<String, Object> businessMap = new HashMap<>();
            if (TxtUtils.equals(offlineEntity.getVendorName(), "inner")) {
                businessMap.put("vendor_info", offlineEntity.getVendorName());
            }
            businessMap.put("episode_id", offlineEntity.getVid());
            // An empty reason leaves the failed_reason key out instead of sending an empty value.
            if(!TxtUtils.isEmpty(reason)){
                businessMap.put("failed_reason",reason);
            }
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            businessMap.put("clarity", offlineEntity.getQuality());
            // failed_cps is copied as the entity returns it, without conversion.
            businessMap.put("failed_cps",offlineEntity.getFailedCps());
            businessMap.put("result", String.valueOf(sucess));
            buildMap(businessMap, "task.result");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * failedStatus is reported as a decimal string in both maps, e.g. 3 becomes "3".
     */
    public static void reportDownloadFailedCase(final OfflineEntity offlineEntity, final int failedStatus) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", offlineEntity.getVid() + "--" + offlineEntity.getSubTitle());
            map.put("vendor_name--vendor_id", offlineEntity.getVendorName() + "--" + offlineEntity.getVendorDownloadId());
            map.put("createTime", offlineEntity.getCreateTime());
            map.put("quality",String.valueOf( offlineEntity.getQuality()));
            map.put("failedStatus", String.valueOf(failedStatus));
            recordDevPlatformEvent("v2_offline", OFFLINE_FAILED_STATUS, map);

            Map<String, Object> businessMap = new HashMap<>();
            if (TxtUtils.equals(offlineEntity.getVendorName(), "inner")) {
                businessMap.put("vendor_info", offlineEntity.getVendorName());
            }
            businessMap.put("episode_id", offlineEntity.getVid());
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            businessMap.put("clarity", offlineEntity.getQuality());
            businessMap.put("failedStatus", String.valueOf(failedStatus));
            buildMap(businessMap, "task.failedStatus");
            TrackerUtils.trackBusiness(businessMap);
        });
    }

    /**
     * Dev event only, named "inner_download_urirequest". The normal flag is reported under the key
     * "retry" and isError under "err", so dashboards read these key names rather than the
     * parameter names.
     */
    public static void reportInnerRequestUriResult(final DownloadInfo downloadInfo, final boolean normal, final boolean isError, final int errorCode) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", downloadInfo.mResId + "--" + downloadInfo.mTitle);
            map.put("cp", downloadInfo.getCp());
            map.put("quality", String.valueOf(downloadInfo.mQuality));
            map.put("retry", String.valueOf(normal));
            map.put("err", String.valueOf(isError));
            map.put("result_code", String.valueOf(errorCode));
            recordDevPlatformEvent("v2_offline", OFFLINE_INNER_DOWNLOAD + "_urirequest", map);
        });
    }

    public static void reportFlvcdRequestResult(final String vid, final String result) {
        StaticsAsyncTasks.runOnIOThread(() -> {
            // An empty vid returns before the database lookup.
            if (TxtUtils.isEmpty(vid)) {
                return;
            }

            // As in requestOfflineInterface, a vid with no stored task produces no event.
            OfflineEntity offlineEntity = OfflineDBManager.getInstance(VApplication.getAppContext()).getTaskByVid(vid);
            if (offlineEntity == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("vid--subtitle", vid + "--" + offlineEntity.getSubTitle());
            map.put("createTime", offlineEntity.getCreateTime());
            map.put("result", result);
            recordDevPlatformEvent("v2_offline", OFFLINE_FLVCD_RESULT, map);

            Map<String, Object> businessMap = new HashMap<>();
            businessMap.put("episode_id", vid);
            businessMap.put("episode_name", offlineEntity.getSubTitle());
            businessMap.put("createTime", offlineEntity.getCreateTime());
            businessMap.put("result", result);
            buildMap(businessMap, "flvcd_result");
            TrackerUtils.trackBusiness(businessMap);
        });
    }


    /**
     * Mutates the map in place and replaces any existing "type" entry.
     */
    private static void buildMap(Map<String, Object> map, String action) {
        map.put("type", OFFLINE_PRE + action);
    }

    /**
     * Adds its fields to the caller's map after the caller's own keys, so a caller entry named
     * "miui", "version", "device" or the like would be overwritten.
     */
    private static void recordDevPlatformEvent(@NonNull String category, @NonNull String action, @NonNull HashMap<String, Object> label) {
        label.put("miui", MiuiUtils.getMIUIVersion());
        label.put("version", String.valueOf(AppUtils.getAppVersionCode(VApplication.getAppContext())));
        // INCREMENTAL is the build's incremental identifier, while RELEASE below is the
        // user-visible OS version string.
        label.put("version.incremental", Build.VERSION.INCREMENTAL);
        label.put("version.release", Build.VERSION.RELEASE);
        label.put("device", Build.MODEL);
        // The hour comes from the default-zone Calendar as 0 to 23, e.g. a call at 14:30 local
        // time sends "14".
        label.put("hour_of_day",String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        TrackerUtils.trackMiDev(category, action, label);
    }
}
