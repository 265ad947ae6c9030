/*
 * Sends offline-download commands to vendor plugins obtained from DownloadPluginLoader and keeps
 * the offline database in step with them. Start, stop, remove and quit either look up one vendor
 * by name or iterate all loaded vendors. Where credentials are passed, the code sends an
 * openid/access-token JSON when both values exist and retries without it if that call throws.
 * startOrStopVendorDownloads first syncs the database list into the vendor, removing vendor tasks
 * with no row and adding rows the vendor lacks, before acting on one task.
 * MyOfflineDownloadListener carries progress, status and error callbacks back into
 * DownloadServiceUtils, translating vendor status codes into database statuses.
 */
package com.pritenor.video.offline.download.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.BackgroundService;
import com.pritenor.video.offline.IOfflineVendor;
import com.pritenor.video.offline.IOfflineVendor.OfflineObject;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.OfflineStatisticsUtils;
import com.pritenor.video.offline.download.DownloadPluginLoader;
import com.pritenor.video.offline.download.DownloadPluginLoader.OfflineDownloadListener;
import com.pritenor.video.offline.download.DownloadService;
import com.pritenor.video.offline.download.DownloadServiceUtils;
import com.pritenor.video.offline.download.inner.Downloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownloadPluginUtils {

    private static final String TAG = "DownloadPluginUtils";
    /**
     * JSON keys of the credential string built by getOpenIdAndToken.
     */
    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    /**
     * Returns a JSON object string holding both values, or null when either value is empty or
     * building the JSON throws; the context argument is not read. Callers pass the result straight
     * to vendor calls, so a null here reaches the vendor as null.
     */
    private static String getOpenIdAndToken(Context context, String vendorName){
        String openId = NewBossManager.getInstance().getOpenId(vendorName);
        String token = NewBossManager.getInstance().getAccessToken(vendorName);
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_OPEN_ID, openId);
                jsonObject.put(KEY_ACCESS_TOKEN, token);
                return jsonObject.toString();
            } catch (Exception e) {
                Log.d(TAG, "getOpenIdAndToken: e = " + e.getMessage());
            }
        }
        return null;
    }

    /** Start all downloads of the given vendor. **/
    public static void startAllDownloadsByVendorName(Context context, String vendorName, int status) {
        // An unloaded vendor name makes the whole call a no-op.
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
        if (offlineVendor != null) {
            try {
                // Any Throwable from the credential-taking overload falls back to the one-argument
                // startAll, so the start still happens without credentials.
                offlineVendor.startAll(status,getOpenIdAndToken(context,vendorName));
            } catch (Throwable e) {
                e.printStackTrace();
                offlineVendor.startAll(status);
            }
        }
    }

    /** Stop all downloads of the given vendor. **/
    public static void stopAllDownloadsByVendorName(Context context, String vendorName) {
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
        if (offlineVendor != null) {
            offlineVendor.stopAll();
        }
    }

    /** Start all vendors downloading. **/
    public static void startAllVendorDownloads(Context context, int status) {
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        HashMap<String, IOfflineVendor> offlineVendors = pluginLoader.getAllOfflineVendors();
        // Each vendor gets its own credential string, looked up by its map key, and the fallback
        // to startAll(status) applies to that vendor alone.
        if (offlineVendors.size() > 0) {
            Iterator<Map.Entry<String, IOfflineVendor>> iterator = offlineVendors.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IOfflineVendor> next = iterator.next();
                String vendorName = next.getKey();
                IOfflineVendor offlineVendor = next.getValue();
                if (offlineVendor != null) {
                    try {
                        offlineVendor.startAll(status,getOpenIdAndToken(context,vendorName));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        offlineVendor.startAll(status);
                    }
                }
            }
        }
    }

    /** Stop all vendors downloading. **/
    public static void stopAllVendorDownloads(Context context) {
        // Calls stopAll on every loaded vendor that is non-null; no credentials are involved in
        // stopping.
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        HashMap<String, IOfflineVendor> offlineVendors = pluginLoader.getAllOfflineVendors();
        if (offlineVendors.size() > 0) {
            Iterator<Map.Entry<String, IOfflineVendor>> iterator = offlineVendors.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IOfflineVendor> next = iterator.next();
                IOfflineVendor offlineVendor = next.getValue();
                if (offlineVendor != null)
                    offlineVendor.stopAll();
            }
        }
    }

    /**
     * Acts on one vendor task by id after syncing, re-activating pending work instead when the
     * vendor does not list the task. Returns silently if the vendor is not loaded.
     */
    public static void startOrStopVendorDownloads(Context context, String vendorName, String downloadId, boolean isStart) {
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
        if (offlineVendor == null) return;

        // Both lists are read before syncVendorDownloadInfo runs, so they reflect the vendor's
        // state before the sync adds or removes anything.
        List<OfflineObject> allTasks = offlineVendor.getAllTask();
        List<OfflineObject> uncompleteTasks = offlineVendor.getUncompletedTask();
        syncVendorDownloadInfo(context, vendorName);//同步数据库与下载SDK列表数据
        // A matching task that the vendor reports with status 0, which maps to STATUS_SUCCESS, is
        // marked successful in the database for both start and stop requests.
        for (int i = 0; i < allTasks.size(); i++) {
            if (allTasks.get(i).downloadId.equals(downloadId) && allTasks.get(i).status == 0) {
                DownloadServiceUtils.updateDownloadStatus(vendorName, downloadId, OfflineConstants.STATUS_SUCCESS);
            }
        }
        if (uncompleteTasks == null || uncompleteTasks.size() <= 0) {// SDK列表为空，重新激活等待中的任务
            restoreLostTask(context, vendorName, downloadId);
            return;
        }

        // Linear search by downloadId; currentTask is non-null exactly when isExist is true, and
        // the start/stop branch below relies on that.
        boolean isExist = false;
        OfflineObject currentTask = null;
        for (OfflineObject task : uncompleteTasks) {
            if (task.downloadId.equals(downloadId)) {
                isExist = true;
                currentTask = task;
                break;
            }
        }

        if (!isExist) {// 任务不在SDK列表中，重新激活等待中的任务
            restoreLostTask(context, vendorName, downloadId);
            return;
        }

        // Under mapVendorDownloadStatusToDBStatus, start acts on vendor states 1, 2, 4 and 6
        // (pause, pending or pause, fail, pending) and stop acts on 3, 5 and 6 (running, starting,
        // pending). State 6 qualifies for both, and a task in any other state is left untouched.
        if (isStart) {
            if (currentTask.status == 1 || currentTask.status == 2 ||
                   currentTask.status == 6 || currentTask.status == 4) {
                execStartOrStopTask(context, vendorName, offlineVendor, currentTask);
            }
        } else {
            if (currentTask.status == 3 || currentTask.status == 6 || currentTask.status == 5) {
                execStartOrStopTask(context, vendorName, offlineVendor, currentTask);
            }
        }
    }

    /**
     * Collects uncompleted tasks whose id differs from downloadId and whose vendor status is 2, 3,
     * 5 or 6. Example: tasks a(3), b(1) and c(6) with downloadId a give [c].
     */
    private static List<OfflineObject> getShouldUpdateStatusTasks(String downloadId, List<OfflineObject> allUncompleteTasks) {
        List<OfflineObject> tasks = new ArrayList<>();
        for (OfflineObject obj : allUncompleteTasks) {
            if (!TxtUtils.equals(obj.downloadId, downloadId)) {
                if (obj.status == 5 ||
                        obj.status == 3 ||
                        obj.status == 2 ||
                        obj.status == 6) {
                    tasks.add(obj);
                }
            }
        }

        return tasks;
    }

    /**
     * Same credential-then-fallback pattern as startAll: any Throwable from the two-argument call
     * retries with the task alone.
     */
    private static void execStartOrStopTask(Context context, final String vendorName, final IOfflineVendor vendor, final OfflineObject currentTask) {
        try {
            vendor.startOrStopTask(currentTask,getOpenIdAndToken(context,vendorName));
        } catch (Throwable e) {
            e.printStackTrace();
            vendor.startOrStopTask(currentTask);
        }
    }

    /**
     * Re-activates pending work only when the database still has a row for this vendor id, and
     * does nothing otherwise. The task is not re-added here; activateDownloadPendingTask decides
     * what runs.
     */
    private static void restoreLostTask(Context context, String vendorName, String vendorDownloadId) {
        OfflineEntity offlineEntity = OfflineDBManager.getInstance(context).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
        if (offlineEntity != null) {
            OfflineManager.getInstance().activateDownloadPendingTask(context, true);
        }
    }

    /** Remove the given vendor download. **/
    public static boolean removeVendorDownload(Context context, String vendorName, String vendorDowndloadId) {
        // Returns false only when a non-inner vendor is missing or reports no tasks; the inner
        // branch returns true after cancel and writes no database status here.
        boolean isOperateSuccess = true;
        if ("inner".equals(vendorName)){
            Downloader.getInstance(VApplication.getAppContext()).cancel(context, vendorDowndloadId);
        } else {
            DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
            IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
            List<OfflineObject> allTasks = offlineVendor != null ? offlineVendor.getAllTask() : null;
            if (allTasks != null && allTasks.size() > 0){
                HashMap<String, OfflineObject> map = new HashMap<>();
                List<OfflineObject> remainTasks = new ArrayList<>();
                // Stops at the first task with a matching id, so at most one vendor task is
                // removed per call.
                for (OfflineObject off : allTasks) {
                    if (off.downloadId.equals(vendorDowndloadId)) {
                        remainTasks.add(off);
                        break;
                    }
                }

                if (remainTasks.size() > 0) {
                   offlineVendor.removeTask(remainTasks);

                    OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVenderDownloadId(vendorName, vendorDowndloadId);
                    if (entity != null) {
                        // If the removed task's vid is in BackgroundService's running set, pending
                        // tasks are re-activated after the removal.
                        boolean isContainRunningTask = BackgroundService.getRunningDownloadTask().containsKey(entity.getVid());
                        if (isContainRunningTask) {
                            OfflineManager.getInstance().activateDownloadPendingTask(context, true);
                        }
                    }

                    // The row is marked canceled right after the vendor removal, and the
                    // non-empty-id check below writes the same status again.
                    OfflineDBManager.getInstance(context).updateStatusByVendorDownloadId(vendorDowndloadId, OfflineConstants.STATUS_CANCELED);
                }
                map.clear();
            } else {
                isOperateSuccess = false;
            }

            // Marks the row canceled whenever the id is non-empty, including when the vendor had
            // no matching task or no tasks at all, so the database shows the removal even when no
            // vendor call was made.
            if (!TxtUtils.isEmpty(vendorDowndloadId)){
                OfflineDBManager.getInstance(context).updateStatusByVendorDownloadId(vendorDowndloadId, OfflineConstants.STATUS_CANCELED);
            }
        }

        return isOperateSuccess;
    }

    /** Remove the given vendor downloads. **/
    public static boolean removeVendorDownloads(Context context, String vendorName, List<String> vendorDowndloadIds) {
        boolean isOperateSuccess = true;
        if ("inner".equals(vendorName)){
            // Each id is cancelled on the built-in Downloader, and true is returned without
            // touching the database.
            for (String downloadIdtemp : vendorDowndloadIds) {
                Downloader.getInstance(VApplication.getAppContext()).cancel(context, downloadIdtemp);
            }
        } else {
            DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
            IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
            List<OfflineObject> allTasks = offlineVendor != null ? offlineVendor.getAllTask() : null;
            if (allTasks != null && allTasks.size() > 0){
                HashMap<String, OfflineObject> map = new HashMap<>();
                List<OfflineObject> remainTasks = new ArrayList<>();
                // Indexes the vendor's tasks by downloadId; if two tasks share an id, the later
                // one wins.
                Iterator<OfflineObject> iterator = allTasks.iterator();
                while (iterator.hasNext()) {
                    OfflineObject off = iterator.next();
                    map.put(off.downloadId, off);
                }

                // Ids the vendor does not know are skipped here and are handled by the leftover
                // loop below.
                for (String downloadIdtemp : vendorDowndloadIds) {
                    OfflineObject temp = map.get(downloadIdtemp);
                    if (temp != null) {
                        remainTasks.add(temp);
                    }
                }

                if (remainTasks.size() > 0) {
                   offlineVendor.removeTask(remainTasks);
                    Iterator<OfflineObject> tempIter = remainTasks.iterator();
                    while (tempIter.hasNext()) {
                        OfflineObject task = tempIter.next();
                        // Mutates the caller's list: each handled id is removed, so afterwards it
                        // holds only ids the vendor did not have. Example: ids [a, b, c] with
                        // vendor tasks a and c leaves [b].
                        vendorDowndloadIds.remove(task.downloadId);

                        OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVenderDownloadId(vendorName, task.downloadId);
                        if (entity != null) {
                            boolean isContainRunningTask = BackgroundService.getRunningDownloadTask().containsKey(entity.getVid());
                            if (isContainRunningTask) {
                                OfflineManager.getInstance().activateDownloadPendingTask(context, true);
                            }
                        }

                        OfflineDBManager.getInstance(context).updateStatusByVendorDownloadId(task.downloadId, OfflineConstants.STATUS_CANCELED);
                    }
                }
                map.clear();
            } else {
                isOperateSuccess = false;
            }

            // Leftover ids, or every id when the vendor had no tasks, are still marked canceled,
            // so all requested rows end up canceled.
            if (vendorDowndloadIds != null && vendorDowndloadIds.size() > 0){
                for (String downloadIdtemp : vendorDowndloadIds) {
                    OfflineDBManager.getInstance(context).updateStatusByVendorDownloadId(downloadIdtemp, OfflineConstants.STATUS_CANCELED);
                }
            }
        }
        return isOperateSuccess;
    }

    /** Remove all given vendor downloads. **/
    public static boolean removeAllVendorDownloads(Context context, String vendorName) {
        // True only when the vendor is loaded; clearTask is called but no database row is updated
        // here.
        boolean isOperateSuccess = false;
        DownloadPluginLoader loader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = loader.getOfflineVendor(vendorName);
        if (offlineVendor != null) {
            offlineVendor.clearTask();
            isOperateSuccess = true;
        }
        return isOperateSuccess;
    }

    /** Add download task directly. **/
    public static String addDownloadTask(Context context, String vendorName, String m3u8Url, int quality, String folder, String baseTask) {
        // Returns the vendor's new id, or null when the vendor is missing, returns an empty id, or
        // anything in the block throws, including the parsing of baseTask.
        String downloadId = null;
        try {
            // The entity parsed from baseTask feeds the retry, the report and the statistics
            // below; a parse failure lands in the catch and null is returned.
            OfflineEntity entity = GlobalGson.get().fromJson(baseTask, OfflineEntity.class);
            DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
            IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);

            if (offlineVendor != null) {
               downloadId = offlineVendor.addDownloadTask(m3u8Url, quality, folder, baseTask);
            }

            if(!TextUtils.isEmpty(downloadId)){
                if (DownloadService.OLDL_DEBUG)
                   Log.d(TAG, "task add successful, id: "+downloadId);
                // On success, the row found by download URL gets the vendor id and name, then its
                // status is set from vendor status 6, which maps to STATUS_PENDING.
                OfflineDBManager.getInstance(context).updateVendorDownloadId(m3u8Url, downloadId, vendorName);
                OfflineDBManager.getInstance(context).updateStatusByVendorNameAndVendorDownloadId(downloadId,vendorName,
                        mapVendorDownloadStatusToDBStatus(vendorName, 6));
            } else {
                if (DownloadService.OLDL_DEBUG)
                    Log.d(TAG, "task add failed, retry it ! downloadUrl = " + m3u8Url);
                // On failure, the existing task for this vid is handed back to OfflineManager for
                // a retry.
                OfflineManager.getInstance().retryExistTask(context, entity.getVid(),vendorName);
            }

            // The report result code is 1 for a non-empty id and 2 otherwise.
            OfflineReport.reportOfflineTaskSubmit(entity.getVid(), OfflineReport.getVideoType(entity.getAction()), vendorName,
                    entity.getQuality(), TxtUtils.isEmpty(downloadId) ? 2 : 1);

            OfflineStatisticsUtils.taskSubmit(entity,vendorName,downloadId,!TextUtils.isEmpty(downloadId));
        } catch (Exception e) {
            LogUtils.d(TAG, "addDownloadTask.e = " + e.getMessage());
        }

        return downloadId;
    }

    /**
     * Asks the loader to load plugins that are not loaded yet and returns its result.
     */
    public static boolean reloadVendorDownloadPlugin(Context context) {
        boolean isOperateSuccess = false;
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        isOperateSuccess = pluginLoader.reloadUnLoadedDownloadPlugin();
        return isOperateSuccess;
    }

    /** Callback when user quit application. **/
    public static void notifyVendorDownloadWhenAppQuit(Context context, String vendorName, boolean isClearAll) {
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
        if (offlineVendor != null){
            offlineVendor.quit(isClearAll);
        }
    }

    /** Callback when user quit application. **/
    public static void notifyAllVendorDownloadWhenAppQuit(Context context, boolean isClearAll) {
        // Calls quit(isClearAll) on each loaded vendor in map iteration order.
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        HashMap<String, IOfflineVendor> vendors = pluginLoader.getAllOfflineVendors();
        Iterator<Map.Entry<String, IOfflineVendor>> iterator = null;
        if (vendors.size() > 0) {
            iterator = vendors.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IOfflineVendor> offlineVendor = iterator.next();
                offlineVendor.getValue().quit(isClearAll);
            }
        }
    }

    /**
     * Translates vendor status codes 0 to 6 into OfflineConstants statuses; any other code logs an
     * error and gives STATUS_UNKNOW. The first argument is only searched for a vendor-specific
     * substring in case 2.
     */
    private static int mapVendorDownloadStatusToDBStatus(String videoType, int status) {
        switch (status) {
        case 0:
            return OfflineConstants.STATUS_SUCCESS;
        case 1:
            return OfflineConstants.STATUS_PAUSE;
        case 2:
            // Status 2 becomes pause for names containing that substring and pending for every
            // other vendor.
            if (videoType.contains("iqiyi")) {
                return OfflineConstants.STATUS_PAUSE;
            } else {
                return OfflineConstants.STATUS_PENDING;
            }
        case 3:
            return OfflineConstants.STATUS_RUNNING;
        case 4:
            return OfflineConstants.STATUS_FAIL;
        case 5:
            return OfflineConstants.STATUS_STARTING;
        case 6:
            return OfflineConstants.STATUS_PENDING;
        default:
            Log.e(TAG, "Unknown download status in vendor downloading");
            return OfflineConstants.STATUS_UNKNOW;
        }
    }

    // 从数据库中读取任务，同步到下载SDK中，并没有启动所有任务，只管同步
    public static void syncVendorDownloadInfo(Context context, String vendorName) {
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(context);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(vendorName);
        ArrayList<OfflineEntity> dbTasks = OfflineDBManager.getInstance(context).getAllVendorTasksByVendorName(vendorName);
        if (offlineVendor == null) return;

        // Both steps compare against this one pdsTasks snapshot. They act on disjoint sets: vendor
        // tasks whose id no row carries, and rows whose vendor id no vendor task carries.
        List<OfflineObject> pdsTasks = offlineVendor.getAllTask();
        // 同步任务，主动删除PDS列表中的任务
        removeShouldRemovedTaskInVendor(offlineVendor, dbTasks, pdsTasks);
        // 如果PDS中不存在任务，则添加任务
        addShouldAddTaskInVendor(context, offlineVendor, dbTasks, pdsTasks);
    }

    /**
     * Queues database rows with a non-empty vendor id that no vendor task carries, then adds each
     * one back to the vendor.
     */
    private static void addShouldAddTaskInVendor(Context context, IOfflineVendor offlineVendor, ArrayList<OfflineEntity> dbTasks, List<OfflineObject> pdsTasks) {
        List<OfflineEntity> shouldAddTask = new ArrayList<>();

        for (OfflineEntity task : dbTasks) {
            String vendorDownloadId = task.getVendorDownloadId();
            if (TextUtils.isEmpty(vendorDownloadId)) continue;
            if (pdsTasks == null || pdsTasks.size() == 0) {
                shouldAddTask.add(task);
            } else {
                // A match breaks out at once, and a row is queued only when the last index is
                // reached without a match. Example: with vendor ids [x, y], row id z is compared
                // to x, then to y at the last index, and is queued.
                for (int i = 0; i < pdsTasks.size(); i++) {
                    OfflineObject pdsTask = pdsTasks.get(i);
                    if (TextUtils.equals(vendorDownloadId, pdsTask.downloadId)) break;
                    if (i == pdsTasks.size() - 1 && !TextUtils.equals(vendorDownloadId, pdsTask.downloadId)) {
                        shouldAddTask.add(task);
                    }
                }
            }
        }

        for (OfflineEntity item : shouldAddTask) {
            // Quality is parsed from the row's string; a NumberFormatException, for example from
            // "hd" or a null value, keeps the default 2.
            int quality = 2;
            try {
                quality = Integer.parseInt(item.getQuality());
            }catch (ClassCastException | NumberFormatException e){
                LogUtils.catchException(TAG,e);
            }
            // fall back to the default quality outside the range 1..4
            if (quality <= 0 || quality > 4) {
                quality = 2;
            }
            // Passes the row's local path as folder and the whole row serialized as baseTask; the
            // id the vendor returns is not stored.
            offlineVendor.addDownloadTask(item.getDownloadUrl(), quality, item.getLocalPath(), GlobalGson.get().toJson(item, OfflineEntity.class));
        }
    }

    /**
     * Removes vendor tasks whose id no database row carries. An empty dbTasks removes every vendor
     * task. removeTask is still called with an empty list whenever the
     * vendor has tasks.
     */
    private static void removeShouldRemovedTaskInVendor(IOfflineVendor offlineVendor, ArrayList<OfflineEntity> dbTasks, List<OfflineObject> pdsTasks) {
        List<OfflineObject> shouldRemoveTask = new ArrayList<>();
        if (pdsTasks != null && pdsTasks.size() > 0) {
            for (OfflineObject pdsTask : pdsTasks) {
                String pdsDownloadId = pdsTask.downloadId;
                // The empty-database case is handled apart because the loop below would not run at
                // all when dbTasks is empty.
                if (dbTasks.isEmpty()) shouldRemoveTask.add(pdsTask);
                for (int i = 0; i < dbTasks.size(); i++) {
                    OfflineEntity item = dbTasks.get(i);
                    if (TextUtils.equals(pdsDownloadId, item.getVendorDownloadId())) break;
                    if (i == dbTasks.size() - 1 && !TextUtils.equals(pdsDownloadId, item.getVendorDownloadId())) {
                        shouldRemoveTask.add(pdsTask);
                    }
                }
            }
            offlineVendor.removeTask(shouldRemoveTask);
        }
    }

    /**
     * Each call returns a new listener bound to the given vendor name.
     */
    public static OfflineDownloadListener createOfflineDownloadListener(Context context, String vendorName) {
        return new MyOfflineDownloadListener(context, vendorName);
    }

    static class MyOfflineDownloadListener extends OfflineDownloadListener {
        public MyOfflineDownloadListener(Context context, String vendorName) {
            super(context, vendorName);
        }

        @Override
        public void onProgress(OfflineObject obj, long totalBytes, long curBytes) {
            if (obj != null) {
                // Progress is forwarded with curBytes before totalBytes, the reverse of this
                // callback's parameter order.
                DownloadServiceUtils.updateDownloadProgress(getVendorName(), obj.downloadId, curBytes, totalBytes);
            }
        }

        @Override
        public void onStatusChanged(OfflineObject obj, int status) {
            Log.d(TAG, "obj = " + (obj != null ? obj.path : null) + ", onStatusChanged: status = " + status);
            if (obj != null) {
                // The status goes through mapVendorDownloadStatusToDBStatus with mVendorName, so
                // the vendor-specific rule for status 2 applies here.
                DownloadServiceUtils.updateDownloadStatus(getVendorName(), obj.downloadId, mapVendorDownloadStatusToDBStatus(mVendorName, status));
            }
        }

        @Override
        public void onError(OfflineObject obj, int code) {
            // Any exception raised in this block, including one from the log line, is caught and
            // only logged.
            try{
                Log.d(TAG, "onError: obj.path = " + obj.path + ", code = " + code+", vendor = "+getVendorName());
                if (obj != null){
                    // Error code 1 is not forwarded; every other code for a non-null object goes
                    // to notifyDownloadError.
                    if (code != 1){
                        DownloadServiceUtils.notifyDownloadError(getVendorName(), obj.downloadId, code);
                    }
                }
            }catch (Exception e){
                Log.d(TAG, "onError: e = " + e.getMessage());
            }
        }
    }
}
