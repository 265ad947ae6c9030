/*
 * Manages offline video download tasks through one lazily created instance that holds an
 * application context and a background HandlerThread for delayed and batched work. Each task is an
 * OfflineEntity row in OfflineDBManager. The row's vendor name sends it either to the in-process
 * Downloader ("inner") or to a plugin vendor loaded by DownloadPluginLoader and driven through
 * DownloadServiceUtils. requestInnerDownload and requestDexDownload build the storage path, save
 * the row and submit the work. startDownload checks storage and free space before it resumes a
 * saved task. The start-all and stop-all methods read uncompleted rows, update their status and
 * group the work by vendor. Any code that posts to mBackThreadHandler needs start() to have
 * created it first.
 */
package com.pritenor.video.offline;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.model.Constants;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.download.DownloadPluginLoader;
import com.pritenor.video.offline.download.DownloadServiceUtils;
import com.pritenor.video.offline.download.inner.DownloadRequest;
import com.pritenor.video.offline.download.inner.Downloader;
import com.pritenor.video.offline.utils.OfflinePluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MVDownloadManager {
    private static String TAG = "MVDownloadManager";

    private Context mContext;
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands out a
     * reference to an instance that is only partly built.
     */
    private static volatile MVDownloadManager mInstance;

    //处理下载后台任务的线程
    private HandlerThread mBackThread = new HandlerThread("download-thread");
    /**
     * Bound to mBackThread's looper inside start(), so it stays null if start() skipped the SDK
     * branch. Runnables posted here run one after another on the "download-thread" thread.
     */
    private Handler mBackThreadHandler;

    /**
     * Stores the application context, or VApplication's context when null is passed, so the
     * long-lived singleton does not keep a caller's shorter-lived context.
     */
    private MVDownloadManager(Context context) {
        if (context == null) {
            mContext = VApplication.getAppContext();
        } else {
            mContext = context.getApplicationContext();
        }
        // The HandlerThread is started here exactly once. Thread.start() throws
        // IllegalThreadStateException on a second call, so start() must not be called again from
        // outside on the same instance.
        start();
    }

    /**
     * Double-checked locking. The context argument matters only on the first call, and later calls
     * return the existing instance whatever context they pass.
     */
    public static MVDownloadManager getInstance(Context context) {
        if (null == mInstance) {
            synchronized (MVDownloadManager.class) {
                if (null == mInstance) {
                    mInstance = new MVDownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    public void start() {
        //启动后台线程
        if (android.os.Build.VERSION.SDK_INT > 8) {
            mBackThread.start();
            mBackThreadHandler = new Handler(mBackThread.getLooper());
        }
    }

    /**
     * Checks run in this order: unmounted-task cleanup, path resolution, checking that the path
     * lies on a known storage root, the global space limit, per-episode space, then space at the
     * path itself. After that the task is dispatched by its download flag. Every failing check
     * saves a status for the vid and returns early. Without a row for the vid, nothing happens.
     */
    public void startDownload(final Context context, String vid, boolean needStartOther) {
        final OfflineEntity bean = OfflineDBManager.getInstance(context).getTaskByVid(vid);
        if (null == bean) {
            return;
        }
        // A task marked storage-unmounted is restarted from scratch. For a plugin vendor, each
        // uncompleted plugin entry whose downloadId matches the row is removed first. If that
        // vendor is not loaded, the method returns before reset() and nothing starts.
        if (bean.getDownloadStatus() == OfflineConstants.STATUS_STORAGE_UNMOUNTED) {
            if (!TxtUtils.equals(bean.getVendorName(), "inner")) {
                if (DownloadPluginLoader.getInstance(context).getOfflineVendor(bean.getVendorName()) == null)
                    return;
                for (IOfflineVendor.OfflineObject ob : DownloadPluginLoader.getInstance(context).getOfflineVendor(bean.getVendorName()).getUncompletedTask()) {
                    if (TxtUtils.equals(ob.downloadId, bean.getVendorDownloadId())) {
                        ArrayList<IOfflineVendor.OfflineObject> obs = new ArrayList<>();
                        obs.add(ob);
                        DownloadPluginLoader.getInstance(context).getOfflineVendor(bean.getVendorName()).removeTask(obs);
                    }
                }
            }
            bean.reset();
        }

        //localPath为json时取其中第一段路径
        String path;
        // Rows whose cp is "pptv", or "iqiyi" with the inner vendor, may store localPath as a JSON
        // object. The first value in insertion order is used, so
        // {"a":"/sdcard/x/1.mp4","b":"/sdcard/x/2.mp4"} gives "/sdcard/x/1.mp4". The values are
        // cast to String, so they must be strings. An empty map or a non-JSON path falls back to
        // localDir.
        if ("pptv".equalsIgnoreCase(bean.getCp()) || ("iqiyi".equalsIgnoreCase(bean.getCp()) && "inner".equalsIgnoreCase(bean.getVendorName()))) {
            if (bean.getLocalPath() != null && bean.getLocalPath().startsWith("{") && bean.getLocalPath().endsWith("}")) {
                LinkedHashMap localPaths = new GsonBuilder().create().fromJson(bean.getLocalPath(), LinkedHashMap.class);
                if (localPaths != null && localPaths.size() > 0) {
                    path = (String) localPaths.values().iterator().next();
                } else {
                    path = bean.getLocalDir();
                }
            } else {
                path = bean.getLocalDir();
            }
        } else {
            path = bean.getLocalPath();
        }
        // Marks the task unmounted when the path is non-empty and either of two cases holds. In
        // the first, the file is gone although some bytes were already downloaded. In the second,
        // the path contains neither the internal sdcard root nor a non-empty external root. For
        // example, a path on a removed card, with no external root reported, fails the second
        // test.
        if (!TxtUtils.isEmpty(path) && ((!Utils.isFileExist(path) && bean.getCurrentBytes() > 0) || (!path.contains(Utils.getInternalSdCardRoot()) && (TxtUtils.isEmpty(Utils.getExternalSdCardRoot(context)) || (Utils.getExternalSdCardRoot(context) != null && !path.contains(Utils.getExternalSdCardRoot(context))))))) {
            OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_STORAGE_UNMOUNTED);
            return;
        }
        //剩余空间达到限制时不能再下载
        if (OfflinePluginUtils.isLastSpaceLetterLimitSize()) {
            OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
            ToastUtils.getInstance().showToast(R.string.toast_remind_clean_room);
            return;
        }
        //如果剩余空间小于当前任务，则告知用户清理空间，并且将本地任务设置为stopped
        if (!OfflinePluginUtils.isSpaceEnoughTheEpisode(bean)) {
        OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
            ToastUtils.getInstance().showToast(R.string.toast_remind_clean_room);
            return;
        }

        if (!TxtUtils.isEmpty(path)) {
            // Repeats the limit check for the volume that holds this task's path, which may not be
            // the one the argument-less check looks at.
            if (OfflinePluginUtils.isLastSpaceLetterLimitSize(path)) {
                ToastUtils.getInstance().showToast(R.string.toast_remind_clean_room);
                OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
                return;
            }
            long availableSize = Utils.getAvailableSize(path);

            // 83886080 bytes is 80 MiB (80 × 1024 × 1024). Free space must be greater than the
            // directory's current size plus 80 MiB. With a 500 MiB directory and 560 MiB free, 560
            // ≤ 580, so the task is marked insufficient without a toast.
            if (availableSize <= FileUtils.getDirectoryTotalSize(path) + 83886080L) {
                //剩余空间不足目录大小再加80M，不能下载
                OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_INSUFFICIENT_SPACE);
                return;
            }
        }

        Log.d(TAG, "startDownload: bean = " + bean.toString());
        // A failed task is reset before relaunch, just as an unmounted one was reset above.
        if (bean.getDownloadStatus() == OfflineConstants.STATUS_FAIL) {
            bean.reset();
        }
        long downloadType = bean.getDownloadFlag();

        // Either vendor flag resumes the existing vendor task. DOWN_ID_PENDING hands the entity to
        // OfflineManager to be submitted. Any other flag value starts nothing here.
        if (downloadType == OfflineConstants.DOWN_ID_DEX_VENDOR || downloadType == OfflineConstants.DOWN_ID_INNER_VENDOR) {
            resumeDownloadByVendor(bean.getVendorName(), bean.getVendorDownloadId());
        } else if (downloadType == OfflineConstants.DOWN_ID_PENDING) {
            OfflineManager.getInstance().startDownload(context, bean, true);
        }

        // After 2000 ms, startAllPendingTask runs on the background thread. Callers from that pass
        // use needStartOther = false, so it does not schedule itself again.
        if (needStartOther) {
            mBackThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAllPendingTask();
                }
            }, 2000);
        }
    }

    /**
     * Every eid is paired with the prefix "eid", so they all end up in one group and one
     * removeExistedVendorDownloads("eid", ids) call. A null or empty list does nothing.
     */
    public void removeDownloadsByEIds(List<String> eids) {
        if (null != eids && eids.size() > 0) {
            List<Pair<String, String>> ids = new ArrayList<>();
            for (String eid : eids) {
                ids.add(new Pair<>("eid", eid));
            }
            cancelAndDeleteDownloadByIds(ids);
        }
    }

    /**
     * Returns -1 when external storage is not mounted. Otherwise it returns DOWN_ID_INNER_VENDOR
     * when the request yields a non-empty download id, and -1 when it does not. In both cases the
     * row is saved and the request is passed to Downloader.
     */
    public long requestInnerDownload(Context context, String vendor_name, OfflineEntity bean, MediaData.Episode episode, GetOfflineInfoEntity.Data offlineEntity) {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            return -1;
        }

        long flag = -1L;
        String ep_title = bean.getSubTitle();

        if (TextUtils.isEmpty(ep_title)) {
            // An empty subtitle is replaced by the title plus the formatted episode number, for
            // example "Show" and 3 give "Show " plus the resource text for "3".
            ep_title = formateEpisodeName(context, bean.getTitle(), episode.episode);
        }
        // An empty vendor name means no vendor subdirectory is put into the base path.
        String path = generateOfflineFilePath(context, "", bean, ep_title);
        // Removes all whitespace and both parentheses, so ".../V9_Show (Part 1)" becomes
        // ".../V9_ShowPart1". The same cleaned string serves as both localDir and localPath.
        path = path.replaceAll("\\s*", "").replaceAll("\\(|\\)", "");

        DownloadRequest request = new DownloadRequest()
                .setResId(episode.id)
                .setQuality(bean.getQuality())
                .setTitle(ep_title)
                .setLocalDir(path)
                .setLocalPath(path)
                .setFailedCps(bean.getFailedCps())
                .setMinSizeByte(offlineEntity.flvcd.min_size_byte);

        // The URI is set only when the flvcd data says one is present.
        if(offlineEntity.flvcd.isSetUrl) {
            request.setUri(offlineEntity.flvcd.url);
        }

        // The cp from flvcd is copied onto the entity as well, so the saved row records it.
        if(offlineEntity.flvcd.cp != null) {
            request.setCp(offlineEntity.flvcd.cp);
            bean.setCp(offlineEntity.flvcd.cp);
        }

        // The download id comes from the request object itself and becomes the row's
        // vendorDownloadId.
        String downloadId = request.getDownloadId();
        if (!TextUtils.isEmpty(downloadId))
            flag = OfflineConstants.DOWN_ID_INNER_VENDOR;

        bean.setVendorName(vendor_name)
                .setVendorDownloadId(downloadId)
                .setLocalPath(path)
                .setLocalDir(path)
                .setDownloadFlag(flag)
                .setDownloadUrl("");

        // The row is saved before the request is handed to Downloader. Reporting and statistics
        // follow, both marking the submit as done (1 / true).
        OfflineDBManager.getInstance(mContext).addDownloadTask(bean);
        Downloader.getInstance(VApplication.getAppContext()).download(request);

        OfflineReport.reportOfflineTaskSubmit(bean.getVid(), OfflineReport.getVideoType(bean.getAction()), offlineEntity.flvcd.cp, bean.getQuality(), 1);

        OfflineStatisticsUtils.taskSubmit(bean, vendor_name, downloadId, true);
        return flag;
    }

    /**
     * Returns the part before the first "@": "123@abc" gives "123", a vid without "@" comes back
     * whole, and null or empty gives "".
     */
    private String getPrefixFromVid(String vid) {
        if(TxtUtils.isEmpty(vid)) {
            return "";
        }

        return vid.split("@")[0];
    }

    /**
     * 通过下载插件提交下载任务
     * @param context       Context
     * @param vendor_name   供应模块
     * @param offlineEntity OfflineEntity
     * @param episode       单集信息
     * @param resId         下载资源id
     * @param getOfflineInfo 该视频的offline信息
     * @return              下载标记
     */
    public long requestDexDownload(Context context, String vendor_name, OfflineEntity offlineEntity, MediaData.Episode episode, String resId, GetOfflineInfoEntity.Data getOfflineInfo) {

        // Returns -1 when storage is not mounted or the plugin vendor is not loaded. In both cases
        // nothing is written to the database.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -1;
        }

        IOfflineVendor vendor = DownloadPluginLoader.getInstance(context).getOfflineVendor(vendor_name);
        if (vendor == null) {
            Log.e(TAG, "Download Vendor Dex is not ready");
            return -1;
        }

        String ep_title = offlineEntity.getSubTitle();

        if (TextUtils.isEmpty(ep_title)) {
            ep_title = formateEpisodeName(context, offlineEntity.getTitle(), episode.episode);
        }
        // Only whitespace is removed here. Parentheses stay, unlike in the inner path.
        String path = generateOfflineFilePath(context, vendor_name, offlineEntity, ep_title);

        path = path.replaceAll("\\s*", "");

        // If the entity already pointed at a different local path, that old file or directory is
        // deleted before the new directory is made.
        if (!(TxtUtils.isEmpty(offlineEntity.getLocalPath())) && !TxtUtils.equals(offlineEntity.getLocalPath(), path))
            FileUtils.deleteDirOrFile(offlineEntity.getLocalPath());

        // The return value of mkdirs is ignored. The directory is made ahead of time for the
        // plugin to write into.
        new File(path).mkdirs();

        long flag = OfflineConstants.DOWN_ID_DEX_VENDOR;

        // The snapshot is serialised before the setters below run, so obj keeps the entity's
        // earlier cp, vendor, subtitle and path. That snapshot, not the updated entity, is passed
        // to addVendorDownload.
        String obj = GlobalGson.get().toJson(offlineEntity, OfflineEntity.class);
        // The cp field is set to the vendor name. resId is used as both the vendor download id and
        // the download URL.
        offlineEntity.setCp(vendor_name)
                .setSubTitle(episode.name)
                .setVendorName(vendor_name)
                .setVendorDownloadId(resId)
                .setDownloadUrl(resId)
                .setLocalPath(path)
                .setDownloadFlag(OfflineConstants.DOWN_ID_DEX_VENDOR);

        OfflineDBManager.getInstance(mContext).addDownloadTask(offlineEntity);

        DownloadServiceUtils.addVendorDownload(vendor_name, resId, path, getOfflineInfo.sdk.clarity, obj);

        return flag;
    }

    private String generateOfflineFilePath(Context context, String vendor_name, OfflineEntity offlineEntity, String ep_title) {

        // The base folder is "<eid>_<title>" under buildVideoDownloadPath, which ends with a
        // separator. With a non-empty episode title, one more name is appended. For example, vid
        // "V9@x" with title "Ep 3" gives base + "V9_Ep 3", with no separator at the end. An empty
        // title returns the base with its separator.
        String entityFolderName = offlineEntity.getEid()+"_"+offlineEntity.getTitle();
        String path = buildVideoDownloadPath(context, vendor_name, entityFolderName);
        StringBuilder dirName = new StringBuilder(path);

        if (!TextUtils.isEmpty(ep_title)) {

            //综艺下载名字另外解析
            if (TxtUtils.equals(offlineEntity.getCategory(), "variety")) {
                try {
                    JSONObject jsonObject = new JSONObject(offlineEntity.getSubValue());
                    String date = jsonObject.optString("date");
                    dirName = dirName.append(getPrefixFromVid(offlineEntity.getVid())).append("_").append(offlineEntity.getTitle()).append("_").append(date);
                    path = dirName.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    dirName = dirName.append(getPrefixFromVid(offlineEntity.getVid()));
                    path = dirName.toString();
                }

            } else {
                dirName = dirName.append(getPrefixFromVid(offlineEntity.getVid())).append("_").append(ep_title);
                path = dirName.toString();
            }
        }

        return path;
    }

    private String formateEpisodeName(Context context, String title, int episode) {
        // The episode_name_format resource must accept a single string argument, because the
        // episode number is passed as a String.
        return title + " " + String.format(context.getString(R.string.episode_name_format), String.valueOf(episode));
    }

    /**
     *
     * @param context 上下文参数，主要用来获取路径
     * @param vendorName        厂商名称
     * @param videoDirName      视频目录名称
     * @return  生成的路径名
     */
    private String buildVideoDownloadPath(Context context, String vendorName, String videoDirName) {
        String vendorPath = "";
        if (!TextUtils.isEmpty(vendorName)) {
            vendorPath = vendorName + File.separator;
        }

        String dirPath;
        // With the MIUI config set, the path is the main sdcard root + "/MIUI/Video/files/".
        // Otherwise Constants.Offline_Dir is joined directly, so it must end with a separator. For
        // example, vendor "v" and folder "E1_Show" give "<Offline_Dir>v/E1_Show/".
        if (AppMagicConfig.isForMiUi) {
            dirPath = calculateDownloadPath(context)
                    + File.separator + "MIUI/Video/files/" + vendorPath + videoDirName + File.separator;
        } else {
            dirPath = Constants.Offline_Dir + vendorPath + videoDirName + File.separator;
        }
        Log.d(TAG, "buildVideoDownloadPath: dirPath = " + dirPath);
        return dirPath;
    }

    private String calculateDownloadPath(Context context) {
        return Utils.getMainSdcardRoot(context);
    }

    /**
     * 下载插件的暂停
     *
     * @param vendorName            下载所属的sdk名称
     * @param vendorDownloadId      下载的id
     */
    private void pauseVendorDownload(String vendorName, String vendorDownloadId) {
        // false asks DownloadServiceUtils to stop the existing task. resumeVendorDownload passes
        // true for the same call.
        DownloadServiceUtils.startStopExistedDownload(vendorName, vendorDownloadId, false);
    }

    /**
     * 下载插件的恢复，插件加载失败时重试已有任务
     *
     * @param vendorName            下载所属的sdk名称
     * @param vendorDownloadId      下载的id
     */
    private void resumeVendorDownload(final String vendorName, final String vendorDownloadId) {
        // The plugin check reports back through a callback. A loaded vendor resumes the task. A
        // load error looks up the row by vendor and download id and asks OfflineManager to retry
        // it, and does nothing if there is no such row.
        DownloadPluginLoader.getInstance(mContext).checkPlugin(vendorName, new DownloadPluginLoader.OfflineVendorLoadCallback() {
            @Override
            public void onLoaded(IOfflineVendor vendor) {
                if (null != vendor) {
                    DownloadServiceUtils.startStopExistedDownload(vendorName, vendorDownloadId, true);
                }
            }

            @Override
            public void onLoadError() {
                Log.e(TAG, "onLoadError: ");
                OfflineEntity bean = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
                if (null != bean) {
                    OfflineManager.getInstance().retryExistTask(mContext, bean.getVid(), vendorName);
                }
            }
        });

    }

    /**
     * 重启停止下载的管理入口
     * 若是inner且Downloader已初始化，则直接调用Downloader恢复
     * 否则交由下载插件处理
     *
     * @param vendorName            下载所属的sdk名称
     * @param vendorDownloadId      下载的id
     */
    public void resumeDownloadByVendor(final String vendorName, final String vendorDownloadId) {
        // Empty vendor names or ids are ignored. The download service is launched first, and the
        // resume runs 300 ms later on the background thread. Inner tasks go straight to Downloader
        // only when it is already initialised; otherwise, like plugin tasks, they go through
        // resumeVendorDownload.
        if (TextUtils.isEmpty(vendorName) || TextUtils.isEmpty(vendorDownloadId)) {
            return;
        }

        OfflineManager.getInstance().lunchDownloadService();
        mBackThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("inner".equals(vendorName) && Downloader.isInit()) {
                    Downloader.getInstance(VApplication.getAppContext()).resume(vendorDownloadId);
                } else {
                    resumeVendorDownload(vendorName, vendorDownloadId);
                }
            }
        }, 300);
    }

    /**
     * 暂停下载的管理入口
     * 若是inner且Downloader已初始化，则直接调用Downloader暂停
     * 否则交由下载插件处理
     *
     * @param vendorName            下载所属的sdk名称
     * @param vendorDownloadId      下载的id
     */
    public void pauseDownloadByVendor(String vendorName, String vendorDownloadId) {
        // Unlike resume, pause runs at once on the calling thread and does not launch the download
        // service.
        if (TextUtils.isEmpty(vendorName) || TextUtils.isEmpty(vendorDownloadId)) {
            return;
        }

        if ("inner".equals(vendorName) && Downloader.isInit()) {
            Downloader.getInstance(VApplication.getAppContext()).pause(vendorDownloadId);
        } else {
            pauseVendorDownload(vendorName, vendorDownloadId);
        }
    }

    /**
     * 取消并删除下载
     *
     * @param ids   被取消或删除的id列表
     *              格式：[前缀，id]
     *              按前缀分组后删除
     */
    public void cancelAndDeleteDownloadByIds(final List<Pair<String, String>> ids) {
        // After the service is launched and 300 ms pass, ids are grouped by their first element,
        // keeping order within each group. For example, [("eid","1"),("v","a"),("eid","2")]
        // becomes {"eid":["1","2"],"v":["a"]}. HashMap iteration means the order of calls across
        // vendors is not fixed.
        if (ids == null || ids.size() <= 0) {
            return;
        }

        OfflineManager.getInstance().lunchDownloadService();
        mBackThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> vendor2Ids = new HashMap<String, List<String>>();
                for(Pair<String, String> item : ids) {
                    List<String> downloadIds = vendor2Ids.get(item.first);
                    if(downloadIds == null) {
                        downloadIds = new ArrayList<String>();
                        vendor2Ids.put(item.first, downloadIds);
                    }
                    downloadIds.add(item.second);
                }

                for(String vendor : vendor2Ids.keySet()) {
                    DownloadServiceUtils. removeExistedVendorDownloads(vendor, vendor2Ids.get(vendor));
                }

            }
        }, 300);
    }

    public List<OfflineDataModule.ActionRecord> getActionRecordList(Cursor cursor) {
        return OfflineDataModule.formatActionRecordList(cursor);
    }

    public OfflineDataModule.ActionRecord getActionRecord(Cursor cursor) {
        return OfflineDataModule.formatActionRecord(cursor);
    }

    /**
     * These helpers hand an OfflineDBManager cursor to OfflineDataModule to turn it into
     * ActionRecords.
     */
    public List<OfflineDataModule.ActionRecord> getAllCompleteTask(Context context) {
        return getActionRecordList(OfflineDBManager.getInstance(context).getAllCompletedTasksCursor());
    }
    public List<OfflineDataModule.ActionRecord> getAllUnCompleteTask(Context context) {
        return getActionRecordList(OfflineDBManager.getInstance(context).getAllNotSuccessTasksCursor());
    }
    public List<OfflineDataModule.ActionRecord> getTasksByEid(Context context,String eid) {
        return getActionRecordList(OfflineDBManager.getInstance(context).getTasksCursorByEId(eid));
    }

    public List<OfflineDataModule.ActionRecord> getAllTask(Context context) {
        return getActionRecordList(OfflineDBManager.getInstance(context).getAllTasksCursor());
    }

    /**
     * Runs on the background thread and reads uncompleted rows from last to first. Rows whose
     * files have vanished are marked unmounted. The rest are set to pending and started per
     * vendor. Any exception is only logged, and the cursor is closed in finally.
     */
    public void startAllTask(final Context context) {
        mBackThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    ArrayList<String> list = new ArrayList<String>();
                    List<String> vendorNames = new ArrayList<>();
                    cursor = OfflineDBManager.getInstance(context).getAllUnCompletedTasksCursor();
                    if (cursor != null) {
                        if (cursor.moveToLast()) {
                            while (!cursor.isBeforeFirst()) {
                                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                                String vendorName = cursor.getString(cursor.getColumnIndex("vendor_name"));
                                String path = cursor.getString(cursor.getColumnIndex("local_path"));
                                String dirPath = cursor.getString(cursor.getColumnIndex("local_dir"));
                                long currentBytes = cursor.getLong(cursor.getColumnIndex("current_bytes"));
                                boolean needUpdateStatusOut = false;

                                // For a task with bytes already written, whose localPath is a JSON
                                // map different from localDir, every listed file must exist. An
                                // empty map falls back to checking localDir, and a plain path
                                // checks that path.
                                if (!TxtUtils.isEmpty(path) && !TxtUtils.isEmpty(dirPath) && currentBytes > 0) {
                                    if (!dirPath.equals(path) && (path.startsWith("{") && path.endsWith("}"))) {
                                        LinkedHashMap realPaths = new GsonBuilder().create().fromJson(path, LinkedHashMap.class);
                                        if (realPaths != null && realPaths.size() > 0) {
                                            boolean allExist = true;
                                            for (Object p : realPaths.values()) {
                                                if (!Utils.isFileExist((String) p)) {
                                                    allExist = false;
                                                    break;
                                                }
                                            }
                                            needUpdateStatusOut = !allExist;
                                        } else {
                                            needUpdateStatusOut = !Utils.isFileExist(dirPath);
                                        }
                                    } else {
                                        needUpdateStatusOut = !Utils.isFileExist(path);
                                    }
                                } else if(!TxtUtils.isEmpty(path) && !TxtUtils.isEmpty(dirPath) && currentBytes == 0) {
                                    String externalSdcardPath = OfflineManager.getInstance().mExternalSdcardString;
                                    if(externalSdcardPath != null && dirPath.contains(externalSdcardPath) && !Utils.isFileExist(externalSdcardPath)) {
                                        needUpdateStatusOut = true;
                                    }
                                }

                                if (needUpdateStatusOut) {
                                    OfflineDBManager.getInstance(context).updateStatusByVid(vid, OfflineConstants.STATUS_STORAGE_UNMOUNTED);
                                } else {
                                    // Vendor names are collected once each, in scan order. Rows
                                    // with an empty vendor name are still set to pending but add
                                    // no vendor.
                                    list.add(vid);
                                    if (!TxtUtils.isEmpty(vendorName) && !vendorNames.contains(vendorName)) {
                                        vendorNames.add(vendorName);
                                    }
                                }

                                cursor.moveToPrevious();
                            }
                        }
                    }
                    if(list.size() > 0) {
                        DownloadServiceUtils.updateDownloadsStatusByVids(list, OfflineConstants.STATUS_PENDING);
                    }

                    // The "inner" vendor starts every Downloader task. Each plugin vendor is
                    // loaded and then started as a whole. The startDownload branch below runs only
                    // when there are no vendor names at all, and it starts just the first vid
                    // collected.
                    if (vendorNames.size() > 0) {
                        OfflineManager.getInstance().lunchDownloadService();
                        for (final String v : vendorNames) {
                            if (TxtUtils.equals(v, "inner")) {
                                Downloader.getInstance(VApplication.getAppContext()).startAllTasks();
                                continue;
                            }

                            DownloadPluginLoader.getInstance(mContext).checkPlugin(v, new DownloadPluginLoader.OfflineVendorLoadCallback() {
                                @Override
                                public void onLoaded(IOfflineVendor vendor) {
                                    if (null != vendor) {
                                        DownloadServiceUtils.startStopAllVendorDownloads(v, true, 1);
                                    }
                                }

                                @Override
                                public void onLoadError() {
                                    Log.e(TAG, "onLoadError: ");
                                    // Only the first uncompleted record belonging to this vendor
                                    // is marked failed, because of the break. The status is saved
                                    // through updateDownloadStatus, and the assignment on the
                                    // record only changes the in-memory copy.
                                    List<OfflineDataModule.ActionRecord> records = getAllUnCompleteTask(context);
                                    for (OfflineDataModule.ActionRecord record : records) {
                                        if (record != null && OfflineDBManager.getInstance(context).getTaskByVenderDownloadId(v, record.vendor_download_id) != null) {
                                            record.download_status = OfflineConstants.STATUS_FAIL;
                                            DownloadServiceUtils.updateDownloadStatus(v, record.vendor_download_id, OfflineConstants.STATUS_FAIL);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    } else if (list.size() > 0) {
                        startDownload(context, list.get(0), false);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "startAllTask: e = " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    public void startAllPendingTask() {
        // Does nothing when getCanRunTask returns null or an empty list.
        ArrayList<OfflineEntity> beans = OfflineDBManager.getInstance(mContext).getCanRunTask();
        if (null != beans && beans.size() > 0) {
            startAllPendingTaskImpl(beans);
        }
    }

    /**
     * Splits the tasks into inner download ids, plugin download ids mapped to their vendor, and
     * vids with no vendor. In the map, a repeated download id keeps the last vendor and insertion
     * order is preserved. Running tasks are not set back to pending. Only the first vendorless vid
     * is started, with needStartOther false, so no further pass is scheduled.
     */
    private void startAllPendingTaskImpl(ArrayList<OfflineEntity> beans) {
        ArrayList<String> beansVid = new ArrayList<>();
        List<String> innerDownloadIds = new ArrayList<>();
        LinkedHashMap<String, String> beansIds_vendor = new LinkedHashMap<>();
        List<String> beansSoVids = new ArrayList<>();
        for (OfflineEntity bean : beans) {
            if (TxtUtils.equals(bean.getVendorName(), "inner")) {
                innerDownloadIds.add(bean.getVendorDownloadId());
            } else if(!TxtUtils.isEmpty(bean.getVendorName())){
                beansIds_vendor.put(bean.getVendorDownloadId(), bean.getVendorName());
            } else {
                beansSoVids.add(bean.getVid());
            }

            if(bean.getDownloadStatus() != OfflineConstants.STATUS_RUNNING)
                beansVid.add(bean.getVid());
        }

        if(beansVid.size() > 0) {
            DownloadServiceUtils.updateDownloadsStatusByVids(beansVid, OfflineConstants.STATUS_PENDING);
        }

        if (innerDownloadIds.size() > 0) {
            Downloader.getInstance(VApplication.getAppContext()).resume(innerDownloadIds);
        }

        if (beansIds_vendor.size() > 0) {
            for (Map.Entry<String, String> entry : beansIds_vendor.entrySet()) {
                resumeDownloadByVendor(entry.getValue(), entry.getKey());
            }
        }

        if (beansSoVids.size() > 0) {
            startDownload(mContext, beansSoVids.get(0), false);
        }
    }

    /**
     * Reads uncompleted rows from first to last on the background thread. The status is written
     * for every vid before the downloads are stopped, and the update call is made even when the
     * list is empty. Inner tasks are stopped by their ids, while other vendors get one stop-all
     * call each.
     */
    public void stopAllTask(final Context context, final int status) {
        mBackThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    List<String> vendorNames = new ArrayList<String>();
                    ArrayList<String> vids = new ArrayList<String>();
                    List<String> innerDownloadIds = new ArrayList<String>();
                    cursor = OfflineDBManager.getInstance(context).getAllUnCompletedTasksCursor();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String vendorName = cursor.getString(cursor.getColumnIndex("vendor_name"));
                                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                                String did = cursor.getString(cursor.getColumnIndex("vendor_download_id"));

                                if(TxtUtils.equals(vendorName, "inner")) {
                                    innerDownloadIds.add(did);
                                }
                                vids.add(vid);
                                if (!vendorNames.contains(vendorName)) {
                                    vendorNames.add(vendorName);
                                }

                                cursor.moveToNext();
                            }
                        }
                    }

                    DownloadServiceUtils.updateDownloadsStatusByVids(vids, status);

                    for (String vendor_name : vendorNames) {
                        if(TxtUtils.equals(vendor_name, "inner")) {
                            Downloader.getInstance(VApplication.getAppContext()).stopTasks(innerDownloadIds);
                        } else {
                            DownloadServiceUtils.startStopAllVendorDownloads(vendor_name, false, 1);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "stopAllTask: e = " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Returns false for null or empty input, or when an exception is caught. For plugin vendors,
     * the stop call takes only the vendor name, not the selected ids. Unlike stopAllTask, the
     * downloads are stopped before the status is written.
     */
    public boolean stopSelectedTasks(Context context, List<OfflineEntity> datas, int status) {
        if (datas == null || datas.size() == 0) {
            return false;
        }
        try {
            List<String> vendorNames = new ArrayList<String>();
            ArrayList<String> vids = new ArrayList<String>();
            List<String> innerDownloadIds = new ArrayList<String>();
            for (OfflineEntity bean : datas) {
                String vendorName = bean.getVendorName();

                String vid = bean.getVid();
                if(TxtUtils.equals(vendorName, "inner")) {
                    innerDownloadIds.add(bean.getVendorDownloadId());
                }
                vids.add(vid);
                if (!vendorNames.contains(vendorName)) {
                    vendorNames.add(vendorName);
                }
            }

            for (String vendor_name: vendorNames) {
                if(TxtUtils.equals(vendor_name, "inner")) {
                    Downloader.getInstance(VApplication.getAppContext()).stopTasks(innerDownloadIds);
                } else {
                    DownloadServiceUtils.startStopAllVendorDownloads(vendor_name, false, 1);
                }
            }
            DownloadServiceUtils.updateDownloadsStatusByVids(vids, status);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "stopSelectedTasks: e = " + e.getMessage());
        }
        return false;
    }

    /**
     * The arguments are not read, and each call returns a new empty list.
     */
    public List<Pair<String, String>> getAllCompletedVideos(final Context context, String eid) {
        return new ArrayList<>();
    }

    public void stopTask(Context context, OfflineEntity bean, int status){
        // The status is written first, then the task is stopped through DownloadServiceUtils,
        // including when the vendor is "inner".
        OfflineDBManager.getInstance(context).updateStatusByVid(bean.getVid(), status);
        DownloadServiceUtils.startStopExistedDownload(bean.getVendorName(), bean.getVendorDownloadId(), false);
    }

    public void stopTaskByNetwork(OfflineNetworkUtils.NetworkStatus status){

        // A null status is replaced by the current network status. Mobile data stores
        // STATUS_WAITING_ON_DATA, and every other status stores STATUS_WAITING_WIFI, on all
        // runnable tasks.
        if(status == null) {
            status = OfflineNetworkUtils.getNetworkStatus(mContext);
        }

        if (status.equals(OfflineNetworkUtils.NetworkStatus.NETWORK_MOBILE)) {
            stopSelectedTasks(mContext, OfflineDBManager.getInstance(mContext).getCanRunTask(), OfflineConstants.STATUS_WAITING_ON_DATA);
        } else {
            stopSelectedTasks(mContext, OfflineDBManager.getInstance(mContext).getCanRunTask(), OfflineConstants.STATUS_WAITING_WIFI);
        }
    }

    /**
     * Unlike the overload that takes a Context, this stops each task one by one through stopTask.
     * Afterwards it asks OfflineManager to activate pending tasks with false. It returns false on
     * null or empty input or on an exception.
     */
    public boolean stopSelectedTasks(List<OfflineEntity> datas, int status) {
        if (datas == null || datas.size() == 0) {
            return false;
        }
        try {
            for (OfflineEntity bean : datas) {
                stopTask(mContext, bean, status);
            }
            OfflineManager.getInstance().activateDownloadPendingTask(mContext, false);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "stopSelectedTasks: e = " + e.getMessage());
        }
        return false;
    }
}
