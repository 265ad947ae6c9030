/*
 * Turns download-service messages into database updates, status-bar notifications and calls into
 * vendor download plugins. Each public handler reads a Bundle from Message.obj, or a String for
 * the sync handler. It takes the vendor name and vendor download id, then either forwards the
 * request to DownloadPluginUtils or writes progress, status, URI, path or type through
 * OfflineDBManager. Progress messages rebuild one ongoing notification per running vid, tracked in
 * mRunningTasks, and one of them is promoted to the service's foreground notification. On a
 * metered mobile network, per-task byte growth is summed into a shared counter, and reaching the
 * limit stops mobile downloads.
 */
package com.pritenor.video.offline.download;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.core.utils.OfflineNetworkUtils.NetworkStatus;
import com.pritenor.video.feature.mine.offline.MyOfflineActivity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.service.ServiceUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.BackgroundService;
import com.pritenor.video.offline.IOfflineVendor;
import com.pritenor.video.offline.IOfflineVendor.OfflineObject;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.OfflineStatisticsUtils;
import com.pritenor.video.offline.download.utils.DownloadPluginUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Instance state carries over from one message to the next and is shared by all handlers. This
 * covers running-task notification ids, the foreground flag, the unhandled completion count and
 * the mobile byte snapshots, so the notification and traffic logic depends on every call going to
 * the same instance.
 */
public class DownloadMsgHandler {
    private static final String TAG = DownloadMsgHandler.class.getName();
    private Context mContext;

    /**
     * First id given to a progress notification when no task is tracked. Later tasks get one above
     * the current maximum, so ids run 3072, 3073 and so on.
     */
    private static final int NOTIFICATION_ID = 3000 + 72;
    /**
     * One id for the completion summary, so each new completion replaces the posted summary
     * instead of adding another notification.
     */
    private static final int COMPLETE_NOTIFICATION_ID = 3000;
    /**
     * Paired with every id this class posts or cancels; a cancel only matches when it passes this
     * same tag.
     */
    private static final String NOTIFICATION_TAG = "oldl";
    /**
     * Bundle key for an explicit title; when it is absent, sendNotificationOnStatusBar looks the
     * title up in the DB.
     */
    private static final String  NOTIFY_KEY_TITLE = "video_title";

    /**
     * Completions posted since the summary was last opened or dismissed. It is reset in
     * statusBarNotificationChanged and shown as a plural subtitle once it is above 1.
     */
    private int mUnHandledNotificationCount = 0;

    private NotificationManager mNotifyManager; // 状态栏上的通知
    private Notification.Builder mBuilder;
    /**
     * Entries are added in sendProgressNotificationBar and removed wherever the matching progress
     * notification is cancelled. Its values are the ids used to cancel or update that
     * notification.
     */
    private Map<String,Integer>mRunningTasks = new ConcurrentHashMap<String, Integer>();//存放正在运行的vid
    /**
     * Turned on in progressNotify when startForeground is called, and turned off next to every
     * stopForeground call.
     */
    private boolean isForegroundService=false;//通知是否前台服务
    /**
     * Id passed to the last startForeground; progressNotify compares against it to decide between
     * re-issuing startForeground and a plain notify.
     */
    private int foregroundServiceId;//前台服务的通知id
    /**
     * Holds the entity most recently looked up by calculateBytes; nothing else reads it.
     */
    private OfflineEntity entity;

    /**
     * Sent on success with the vid and eid extras defined below, so listeners can refresh the
     * choice UI.
     */
    public static final String ACTION_REFRESH_CHOICE_UI = "ACTION_REFRESH_CHOICE_UI";

    public static final String INTENT_PARAMS_EPISODE_EID = "EID";
    public static final String INTENT_PARAMS_EPISODE_VID = "VID";

    //key:vendorDownloadId value:进行移动网络流量统计时，记录的最后一次下载量
    private Map<String,Long> mMobileDownloadData;
    /**
     * Vids whose task start has already been reported. A task that arrives several times as
     * running or starting with zero stored bytes is therefore reported only once per handler
     * instance.
     */
    private CopyOnWriteArraySet<String> hasReportTasks = new CopyOnWriteArraySet<>();

    /**
     * Fetches the NotificationManager once; every notify and cancel in this class goes through it.
     */
    public DownloadMsgHandler(Context context) {
        mContext = context;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mMobileDownloadData  = new HashMap<>();
    }

    /**
     * 更新下载进度条
     *
     * @param msg
     */
    public void updateDownloadProgress(Message msg) {
        // Absent keys fall back to an empty vendor name and id and to zero bytes.
        Bundle bundle = (Bundle) msg.obj;
        String vendorName = bundle.getString("params_vendor_name", "");
        String vendorDownloadId = bundle.getString("params_vendor_download_id", "");
        long mCurrentBytes = bundle.getLong("params_current_bytes", 0);
        long mTotalBytes = bundle.getLong("params_total_bytes", 0);
        boolean needUpdate = true;

        // For this one vendor, a reported byte count that is not above the stored count is ignored
        // for the DB, and the stored value is used instead. For example, stored 5,000 and reported
        // 4,000 give needUpdate false and mCurrentBytes 5,000, which then also feeds the traffic
        // count below.
        if ("sohu".equalsIgnoreCase(vendorName)) {
            OfflineEntity offlineEntity = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
            if (offlineEntity != null) {
                long offlineEntityCurrentBytes = offlineEntity.getCurrentBytes();
                if (offlineEntityCurrentBytes >= mCurrentBytes) {
                    needUpdate = false;
                    mCurrentBytes = offlineEntityCurrentBytes;
                }
            }
        } else {
            needUpdate = true;
        }

        // 正在下载的时候刷新进度条
        if (mTotalBytes != 0 ) {
            if (needUpdate) OfflineDBManager.getInstance(mContext).updateDownloadProgress(vendorName, vendorDownloadId, mCurrentBytes, mTotalBytes);
            // Rebuilds notifications for every running task read from the DB, so it runs even when
            // this message's DB write was skipped.
            sendProgressNotificationBar();
        }

        //计算流量
        if (NetworkStatus.NETWORK_MOBILE == OfflineNetworkUtils.getNetworkStatus(mContext)) {
            // Bytes are counted only while on a mobile network with a limit other than -1;
            // progress on other networks never reaches calculateBytes.
            if(OfflineSettingManager.getInstance().getCurrentSettingLimit() != -1L){//获取设置移动网络流量阈值，判断是不是有限定流量
                calculateBytes(vendorName,vendorDownloadId,mCurrentBytes);
            }
        }
    }


    /**
     * The first call for an id only records a baseline; later calls add the growth since the last
     * snapshot to the shared OfflineNetworkUtils.usedMobileDataBytes. For example, snapshots of 10
     * MB and then 14 MB add 4 MB. A later report of 2 MB adds nothing but becomes the new
     * baseline.
     */
    private void calculateBytes(String vendorName,String vendorDownloadId, long mCurrentBytes) {
        if(!mMobileDownloadData.containsKey(vendorDownloadId)){//若流量统计的数据中没有对应id，则表明是新增任务
            entity = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
            // An id whose task is not in the DB gets no baseline, so the next call treats it as
            // new again.
            if(entity != null) mMobileDownloadData.put(vendorDownloadId,mCurrentBytes);
        } else {
            entity = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
            if(entity == null) return;//从数据库中查找id对应任务，若没有，则直接返回
            // The containsKey check above guarantees the stored snapshot exists before it is
            // unboxed.
            long currentDownload = mCurrentBytes - mMobileDownloadData.get(vendorDownloadId);//计算任务每次下载量增量
            if(currentDownload >= 0){
                //统计流量，增量为负时不计入
                OfflineNetworkUtils.usedMobileDataBytes = OfflineNetworkUtils.usedMobileDataBytes +  currentDownload;
            }
            // The snapshot moves even when the delta was negative, so counting resumes from the
            // lower value.
            mMobileDownloadData.put(vendorDownloadId,mCurrentBytes);
            // Shifting by 20 turns bytes into whole mebibytes for the log, dropping any remainder.
            LogUtils.d(TAG,"数据流量下载","离线已使用流量："+(OfflineNetworkUtils.usedMobileDataBytes>>20)+" MB");
            // A limit of zero or below never trips. For example, with a limit of 100 MB and 99 MB
            // used, a 2 MB delta gives 101 MB, which is at or above 100 MB, so downloads stop.
            boolean exceedLimit = OfflineNetworkUtils.currentMobileDataLimitBytes > 0 && OfflineNetworkUtils.usedMobileDataBytes >= OfflineNetworkUtils.currentMobileDataLimitBytes;// 是否超过设定的移动网络流量阈值
            if (exceedLimit) {
                // User confirmation is withdrawn and the counter restarts at zero, while the
                // per-task snapshots stay. Later deltas are measured from the last snapshot, not
                // from zero.
                OfflineSettingManager.getInstance().setUserConfirm(false);
                OfflineNetworkUtils.usedMobileDataBytes = 0;
                // Stops the tasks tied to the mobile network once the limit is reached.
                MVDownloadManager.getInstance(mContext).stopTaskByNetwork(NetworkStatus.NETWORK_MOBILE);// 停止所有任务
            }
        }

    }

    /**
     * 更新下载状态
     *
     * @param msg
     */
    public void updateDownloadStatus(Message msg) {
        // Handles two message shapes. One is a vid list with a single status applied in bulk. The
        // other is one vendor name and download id whose status drives DB writes, reports, retries
        // and notification cleanup.
        Bundle bundle = (Bundle) msg.obj;
        ArrayList<String> vidList = bundle.getStringArrayList("params_vid");
        if (vidList != null && vidList.size() > 0) {
            // The whole list is written in one DB call; a missing status defaults to pending.
            OfflineDBManager.getInstance(mContext).updateTaskStatusByVidList(vidList, bundle.getInt("params_status", OfflineConstants.STATUS_PENDING));
            for (String vid : vidList) {
                // Each listed vid that has a progress notification loses it. Foreground is dropped
                // first, and then the tracked notification is cancelled.
                if (mRunningTasks.containsKey(vid)) {
                    if (isForegroundService) {
                        DownloadServiceUtils.getService().stopForeground(true);
                        isForegroundService = !isForegroundService;
                    }
                    mNotifyManager.cancel(NOTIFICATION_TAG, mRunningTasks.get(vid));
                    mRunningTasks.remove(vid);
                }
            }
        } else {
            String vendorName = bundle.getString("params_vendor_name", "");
            String vendorDownloadId = bundle.getString("params_vendor_download_id", "");
            int status = bundle.getInt("params_status", OfflineConstants.STATUS_PENDING);
            OfflineEntity offlineEntity = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, vendorDownloadId);
            // Waiting-retry is folded into pending here, so the comparisons below never see it.
            // The success and failure branches further down still test the raw status.
            int currentStatus = mapStatusToDBStatus(status);
            Log.d(TAG, "updateDownloadStatus: currentStatus = " + currentStatus);

            // Any status other than running, starting or concat ends the progress notification of
            // a tracked task.
            if (currentStatus != OfflineConstants.STATUS_RUNNING && currentStatus != OfflineConstants.STATUS_STARTING
                && currentStatus != OfflineConstants.STATUS_CONCAT
                && offlineEntity != null && mNotifyManager != null && mRunningTasks.size() > 0
                && mRunningTasks.containsKey(offlineEntity.getVid())) {
                if (isForegroundService) {
                    DownloadServiceUtils.getService().stopForeground(true);
                    isForegroundService = !isForegroundService;
                }
                mNotifyManager.cancel(NOTIFICATION_TAG, mRunningTasks.get(offlineEntity.getVid()));
                mRunningTasks.remove(offlineEntity.getVid());
            }

            // Pending and pause reach the DB only when the stored status is not already idle or
            // waiting. This keeps states such as waiting-for-wifi or insufficient-space from being
            // overwritten. From a stored pause, a change to pending is still written.
            if (currentStatus == OfflineConstants.STATUS_PENDING || currentStatus == OfflineConstants.STATUS_PAUSE) {
                if (offlineEntity != null) {
                    int downloadStatus = offlineEntity.getDownloadStatus();
                    if (downloadStatus != OfflineConstants.STATUS_PENDING
                            && downloadStatus != OfflineConstants.STATUS_PAUSE
                            && downloadStatus != OfflineConstants.STATUS_INSUFFICIENT_SPACE
                            && downloadStatus != OfflineConstants.STATUS_WAITING_WIFI
                            && downloadStatus != OfflineConstants.STATUS_WAITING_ON_DATA) {
                        // Leaving an active state also clears that task's progress notification
                        // before the new status is stored.
                        cancelTaskProgressNotification(offlineEntity.getVid());
                        OfflineDBManager.getInstance(mContext).updateDownloadStatus(vendorName, vendorDownloadId, currentStatus);
                    } else if (currentStatus != downloadStatus && downloadStatus == OfflineConstants.STATUS_PAUSE) {
                        OfflineDBManager.getInstance(mContext).updateDownloadStatus(vendorName, vendorDownloadId, currentStatus);
                    }

                }
            }else {
                if(status != OfflineConstants.STATUS_COPYRIGHT_RESTRICT
                        && status != OfflineConstants.STATUS_FAIL ){
                    // A task stored as running or starting with zero bytes counts as just started.
                    // The check uses the status stored before this update is written.
                    if (offlineEntity != null && offlineEntity.getCurrentBytes() == 0 && (offlineEntity.getDownloadStatus() == OfflineConstants.STATUS_RUNNING ||
                        offlineEntity.getDownloadStatus() == OfflineConstants.STATUS_STARTING)) {
                        //统计开始任务
                        if (hasReportTasks != null && !hasReportTasks.contains(offlineEntity.getVid()) ) {
                            OfflineReport.reportOfflineTaskStart(offlineEntity.getVid(),
                                    OfflineReport.getVideoType(offlineEntity.getAction()),
                                    offlineEntity.getVendorName(), offlineEntity.getQuality(),
                                    1,4000);
                            hasReportTasks.add(offlineEntity.getVid());
                        }

                    }
                    // Writes the mapped status, including the VIP-limit status that triggers the
                    // toast below.
                    OfflineDBManager.getInstance(mContext).updateDownloadStatus(vendorName, vendorDownloadId, currentStatus);
                    // The toast text depends on whether an account is signed in.
                    if ( currentStatus == OfflineConstants.STATUS_FAIL_LIMIT_VIP ){
                        if (UserManager.getInstance().getAccount(mContext) != null ) {
                            ToastUtils.getInstance().showToast(R.string.download_vip_request);
                        }else {
                            ToastUtils.getInstance().showToast(R.string.download_vip_login);
                        }
                    }

                }
            }

            // This stays null when the task is not in the DB, and the failure handling below is
            // then skipped.
            String mVid = null;
            if (offlineEntity != null) {
                mVid = offlineEntity.getVid();
            }
             // Success is tested on the raw status, after the generic DB write above.
             if (status == OfflineConstants.STATUS_SUCCESS) {
                // 下载成功后发送消息给 Service 去创建通知栏提示
                if (offlineEntity != null) {
                    //流量判断
                    if (NetworkStatus.NETWORK_MOBILE == OfflineNetworkUtils.getNetworkStatus(mContext)) {
                        if(OfflineSettingManager.getInstance().getCurrentSettingLimit() != -1L){//获取设置移动网络流量阈值，判断是不是有限定流量
                            // Passing the total as the final byte count lets the last chunk before
                            // completion be counted.
                            calculateBytes(offlineEntity.getVendorName(),offlineEntity.getVendorDownloadId(),offlineEntity.getTotalBytes());
                        }
                    }


                    // Tells listeners which vid and eid finished, so choice screens can refresh.
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_PARAMS_EPISODE_VID, offlineEntity.getVid());
                    intent.putExtra(INTENT_PARAMS_EPISODE_EID, offlineEntity.getEid());
                    intent.setAction(ACTION_REFRESH_CHOICE_UI);
                    mContext.sendBroadcast(intent);

                }

                // Fills in sizes for tasks that finished without a recorded total.
                touchTheFile(offlineEntity);
                 if (offlineEntity != null) {
                     OfflineStatisticsUtils.reportDownloadResult(offlineEntity, true, "");

                     OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                             OfflineReport.getVideoType(offlineEntity.getAction()),
                             TxtUtils.isEmpty(offlineEntity.getCp()) ? offlineEntity.getVendorName() : offlineEntity.getCp(),
                             offlineEntity.getVendorName(),
                             offlineEntity.getFailedCps(),
                             1, 4000);

                 }
                // This also runs when the entity is unknown, in which case it passes a null vid.
                OfflineManager.getInstance().notifyActiveOfflineTask(mVid);
                // Hands completion to the download service, which posts the summary notification.
                Intent intent = buildServiceIntentToNotifyDownloadCompletion(vendorName, vendorDownloadId);
                ServiceUtils.getInstance().startForegroundService(intent);
            }

            // End states that stop the task. Statistics, retry and notification cleanup depend on
            // which one arrived.
            if (status == OfflineConstants.STATUS_PAUSE
                    || status == OfflineConstants.STATUS_FAIL
                    || status == OfflineConstants.STATUS_CANCELED
                    || status == OfflineConstants.STATUS_FAIL_LIMIT_VIP
                    || status == OfflineConstants.STATUS_STORAGE_UNMOUNTED
                    || status == OfflineConstants.STATUS_COPYRIGHT_RESTRICT) {
                if (mVid != null) {
                    // Pause is kept out of the failure statistics.
                    if (status != OfflineConstants.STATUS_PAUSE) {//单独统计
                        OfflineStatisticsUtils.reportDownloadFailedCase(offlineEntity, status);
                    }
                    if (status == OfflineConstants.STATUS_FAIL
                            || status == OfflineConstants.STATUS_COPYRIGHT_RESTRICT
                                || status == OfflineConstants.STATUS_STORAGE_UNMOUNTED) {
                        if (!TxtUtils.equals("inner", vendorName)) {
                            OfflineManager.getInstance().retryExistTask(mContext, mVid, vendorName);
                        } else {
                            if (offlineEntity != null) {
                                OfflineStatisticsUtils.reportDownloadResult(offlineEntity, false, status == OfflineConstants.STATUS_COPYRIGHT_RESTRICT ? String.valueOf(status) : String.valueOf(""));

                                OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                                        OfflineReport.getVideoType(offlineEntity.getAction()),
                                        TxtUtils.isEmpty(offlineEntity.getCp()) ? offlineEntity.getVendorName() : offlineEntity.getCp(),
                                        offlineEntity.getVendorName(),
                                        offlineEntity.getFailedCps(),
                                        2, status);
                            }

                        }
                    } else {
                        OfflineManager.getInstance().notifyActiveOfflineTask(mVid);
                    }
                }
                // Runs even when mVid is null, but the entity null check here makes that case a
                // no-op.
                if (offlineEntity != null) {
                    if (mRunningTasks.containsKey(offlineEntity.getVid())) {
                        mNotifyManager.cancel(NOTIFICATION_TAG, mRunningTasks.get(offlineEntity.getVid()));
                        mRunningTasks.remove(offlineEntity.getVid());
                    }
                }
            }
        }
    }

    /**
     * True for one cp name whatever the vendor, and for another cp name only when the vendor is
     * inner. It decides whether touchTheFile measures the task's local path or its local
     * directory.
     */
    private boolean isSegmentInnerCP(String cp, String vendorName) {
        return "pptv".equalsIgnoreCase(cp) ||  ("iqiyi".equalsIgnoreCase(cp) && "inner".equals(vendorName)) ;
    }

    /**
     * When a finished task has no recorded total, the size on disk is stored as both current and
     * total bytes, so the task shows as complete. A non-empty local path is required even when the
     * directory is what gets measured.
     */
    private void touchTheFile(OfflineEntity offlineEntity) {
        if (offlineEntity != null && offlineEntity.getTotalBytes() == 0) {
            if (!TextUtils.isEmpty(offlineEntity.getLocalPath())) {
                String localUrl =  isSegmentInnerCP(offlineEntity.getCp(), offlineEntity.getVendorName()) ? offlineEntity.getLocalPath() : offlineEntity.getLocalDir();
                File file = new File(localUrl);
                long fileLen = FileUtils.getDirectoryTotalSize(file);
                OfflineDBManager.getInstance(mContext).updateDownloadProgress(offlineEntity.getVendorName(), offlineEntity.getVendorDownloadId(), fileLen, fileLen);
            }
        }

    }

    /**
     * The segment index and count pass straight to the DB. Missing values become empty strings and
     * 0.
     */
    public void updateDownloadUri(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String vendorName = bundle.getString("params_vendor_name", "");
        String vendorDownloadId = bundle.getString("params_vendor_download_id", "");
        String uri = bundle.getString("params_uri", "");
        int index = bundle.getInt("params_index", 0);
        int segmentCount = bundle.getInt("params_segment_count", 0);
        String cp = bundle.getString("params_cp", "");
        OfflineDBManager.getInstance(mContext).updateDownloadUri(vendorName, vendorDownloadId, uri, index, segmentCount, cp);
    }

    public void updateDownloadVideoType(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String vendorName = bundle.getString("params_vendor_name", "");
        String vendorDownloadId = bundle.getString("params_vendor_download_id", "");
        // A missing video type is stored as -1.
        int videoType = bundle.getInt("params_video_type", -1);
        OfflineDBManager.getInstance(mContext).updateDownloadVideoType(vendorName, vendorDownloadId, videoType);
    }

    public void updateDownloadPath(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String vendorName = bundle.getString("params_vendor_name", "");
        String vendorDownloadId = bundle.getString("params_vendor_download_id", "");
        String localDir = bundle.getString("params_local_dir", "");
        String localPath = bundle.getString("params_local_path", "");
        // Both the directory and the file path are stored; touchTheFile later chooses between them
        // by cp.
        OfflineDBManager.getInstance(mContext).updateDownloadPath(vendorName, vendorDownloadId, localDir, localPath);
    }

    /**
     * 构造下载完成通知给service的内部intent
     *
     * @param vendorName
     * @param vendorDownloadId
     * @return
     */
    public Intent buildServiceIntentToNotifyDownloadCompletion(String vendorName, String vendorDownloadId) {
        // Scoped to this app's package. Operation 2011 marks the intent as a completion notice,
        // and it carries the same vendor keys used in message bundles.
        Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        intent.putExtra("operation", 2011);
        intent.putExtra("params_vendor_name", vendorName);
        intent.putExtra("params_vendor_download_id", vendorDownloadId);
        intent.setPackage(VApplication.getAppContext().getPackageName());

        return intent;
    }

    /**
     * 提交下载任务给下载SDK
     *
     * @param msg
     */
    public void startNewVendorDownload(Message msg) {
        // 拿到bundle信息
        Bundle bundle = (Bundle) msg.obj;
        // Messages without a vendor name are dropped before anything reaches the plugin.
        String vendorName = bundle.getString("params_vendor_name", "");

        if (DownloadService.OLDL_DEBUG) {
            Log.d(TAG, "Add New Vendor Download, vendorName: " + vendorName);
        }

        if (TextUtils.isEmpty(vendorName)) {
            return;
        }

        // An absent resolution reads as 0 and absent strings as null; both are passed to the
        // plugin unchanged.
        int videoResolution = bundle.getInt("video_resolution");
        String localPath = bundle.getString("params_local_path");
        String url = bundle.getString("params_uri");
        String extras = bundle.getString("extras");
        if (DownloadService.OLDL_DEBUG) {
            Log.d(TAG, "Submit download task, url: " + url);
        }

        // 提交下载任务给第三方SDK
        DownloadPluginUtils.addDownloadTask(mContext, vendorName, url, videoResolution, localPath, extras);
    }

    /**
     * 启动或停止现有的下载任务
     *
     * @param msg
     */
    public void startStopExistedVendorDownloads(Message msg) {
        // 拿到bundle信息
        Bundle bundle = (Bundle) msg.obj;
        // Only the vendor name is required; the download id may be null and is passed on as is.
        String vendorName = bundle.getString("params_vendor_name", "");

        if (DownloadService.OLDL_DEBUG) {
            Log.d(TAG, "Start or stop existed vendor download, vendor name: " + vendorName);
        }

        if (TextUtils.isEmpty(vendorName)) {
            return;
        }

        // An absent flag reads as false and therefore means stop.
        boolean download_start_stop = bundle.getBoolean("download_start_stop");
        String vendorDownloadId = bundle.getString("params_vendor_download_id");

        if (DownloadService.OLDL_DEBUG) {
            Log.d(TAG, "Start or stop existed vendor download, download id: " + vendorDownloadId);
        }

        // Starting requires an available network and silently does nothing without one; stopping
        // always goes through.
        if (download_start_stop) {
            // 启动下载之前需要判断当前网络环境是否可用
            if (!OfflineNetworkUtils.isAvailableNetworkConnected(mContext)) {
                return;
            }
        }

        // 通知第三方SDK，停止或启动下载任务
        DownloadPluginUtils.startOrStopVendorDownloads(mContext, vendorName, vendorDownloadId, download_start_stop);
    }

    /**
     * 开启或停止某个CP支持的下载任务
     *
     * @param msg
     */
    public void startStopAllVendorDownloads(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        // Applies to every task of one vendor rather than a single download id.
        String vendorName = bundle.getString("params_vendor_name", "");

        if (DownloadService.OLDL_DEBUG) {
            Log.d(TAG, "start or stop all vendor downloads with vendorName: " + vendorName);
        }

        if (TextUtils.isEmpty(vendorName)) {
            return;
        }

        boolean download_start_stop = bundle.getBoolean("download_start_stop");
        // Same network gate as for single tasks: starts are dropped without a connection, stops
        // are not.
        if (download_start_stop) {
            // 启动下载之前需要判断当前网络环境是否可用
            if (!OfflineNetworkUtils.isAvailableNetworkConnected(mContext)) {
                return;
            }
        }

        if (download_start_stop) {
            // At most one concurrent task is used when the limit is absent. Completed-task
            // statuses are refreshed before the vendor is asked to start.
            int maxDownloadTaskCount = bundle.getInt("max_download_task_count", 1);
            OfflineManager.getInstance().updateCompletedDownloadStatus(mContext);
            // 启动所有可用任务
            DownloadPluginUtils.startAllDownloadsByVendorName(mContext, vendorName, maxDownloadTaskCount);

        } else {
            // 停止所有任务
            DownloadPluginUtils.stopAllDownloadsByVendorName(mContext, vendorName);
        }
    }

    /**
     * 移除已有的Vendor下载任务
     *
     * @param msg
     */
    public void removeExistedVendorDownloads(Message msg) {
        // 拿到bundle信息
        Bundle bundle = (Bundle) msg.obj;
        // The vendor name doubles as a selector. The values vid and eid mean the id list holds
        // vids or eids whose real vendor is read from the DB; any other value is a real vendor
        // with its own download ids.
        String vendorName = bundle.getString("params_vendor_name", "");

        if (TextUtils.isEmpty(vendorName)) {
            return;
        }

        List<String> vendorDownloadIds = bundle.getStringArrayList("params_vendor_download_id");
        // An empty or missing list does nothing. Otherwise, after the removal loop, files of every
        // canceled task in the DB are deleted and those rows cleared. That also sweeps tasks
        // canceled by earlier calls.
        if (vendorDownloadIds != null && vendorDownloadIds.size() > 0) {
            // 批量任务移除，CP有可能是VID， EID， 或者是第三方CP。需要拿到真实CP和downloadId
            if ("vid".equals(vendorName)) {
                for (String vid : vendorDownloadIds) {
                    OfflineEntity offlineEntity = OfflineDBManager.getInstance(mContext).getTaskByVid(vid);
                    if (offlineEntity != null) {
                        // Tasks never handed to a vendor, with no vendor name or download id, are
                        // only marked canceled in the DB. Other tasks are removed through their
                        // plugin after their notification is cleared.
                        if (TxtUtils.isEmpty(offlineEntity.getVendorName()) || TxtUtils.isEmpty(offlineEntity.getVendorDownloadId())) {
                            OfflineDBManager.getInstance(mContext).updateStatusByVid(vid, OfflineConstants.STATUS_CANCELED);
                        } else {
                            cancelTaskProgressNotification(offlineEntity.getVid());
                            DownloadPluginUtils.removeVendorDownload(mContext, offlineEntity.getVendorName(), offlineEntity.getVendorDownloadId());
                        }

                        // A vid still running in BackgroundService is released there as well.
                        if(BackgroundService.getRunningDownloadTask().containsKey(vid)){
                            BackgroundService.releaseDownload(vid);
                        }
                    }
                }

            } else if ("eid".equals(vendorName)) {
                for (String eid : vendorDownloadIds) {
                    // Only entities returned for the eid are processed; an eid with none is
                    // skipped.
                    List<OfflineEntity> offlineEntities = OfflineDBManager.getInstance(mContext).getAllCompleteTaskByEid(eid);
                    if (offlineEntities != null && offlineEntities.size() > 0) {
                        for (OfflineEntity offlineEntity : offlineEntities) {
                            if (TxtUtils.isEmpty(offlineEntity.getVendorName()) || TxtUtils.isEmpty(offlineEntity.getVendorDownloadId())) {
                                // This marks every row of the eid canceled, not only the current
                                // entity.
                                OfflineDBManager.getInstance(mContext).updateStatusByEid(eid, OfflineConstants.STATUS_CANCELED);
                            } else {
                                cancelTaskProgressNotification(offlineEntity.getVid());
                                DownloadPluginUtils.removeVendorDownload(mContext, offlineEntity.getVendorName(), offlineEntity.getVendorDownloadId());
                            }
                        }
                    }
                }
            } else {
                for (String dwonloadId : vendorDownloadIds) {
                    // Ids not found in the DB are skipped without calling the plugin.
                    OfflineEntity offlineEntity = OfflineDBManager.getInstance(mContext).getTaskByVenderDownloadId(vendorName, dwonloadId);
                    if (offlineEntity != null) {
                        cancelTaskProgressNotification(offlineEntity.getVid());
                        DownloadPluginUtils.removeVendorDownload(mContext, vendorName, dwonloadId);
                    }
                }
            }
            // 从数据库到取出所有已取消的任务，把其对应的第三方CP下载目录删除掉
            DownloadFileUtils.deleteDownloadFiles(OfflineDBManager.getInstance(mContext).getAllCanceledTask());
            // 数据库清除所有已取消的任务
            OfflineDBManager.getInstance(mContext).clearCanceledTasks();
        }
    }

    /**
     * 清理通知栏上的正在进行的下载通知
     *
     * @param vid
     */
    private void cancelTaskProgressNotification(String vid) {
        // Any tracked vid triggers stopForeground while foreground is on, even if another vid owns
        // the foreground notification. The flag is then cleared, and the next progressNotify with
        // a service present promotes a notification again.
        if (mNotifyManager != null && mRunningTasks.containsKey(vid)) {
            if (isForegroundService) {
                DownloadServiceUtils.getService().stopForeground(true);
                isForegroundService = !isForegroundService;
            }
            mNotifyManager.cancel(NOTIFICATION_TAG, mRunningTasks.get(vid));
            mRunningTasks.remove(vid);
        }
    }


    /**
     * 通知下载错误信息
     *
     * @param msg
     */
    public void notifyDownloadError(Message msg) {
        // Inner vendor errors always become a plain failure; other vendors are mapped by error
        // code. An absent code reads as 0 and falls into the default case.
        Bundle bundle = (Bundle) msg.obj;
        int errorCode = bundle.getInt("error_code");
        String vendorName = bundle.getString("params_vendor_name");
        String vendorDownloadId = bundle.getString("params_vendor_download_id");

        if(TextUtils.equals("inner",vendorName)){
            DownloadServiceUtils.updateDownloadStatus(vendorName,vendorDownloadId,OfflineConstants.STATUS_FAIL);
        }else{
            detailErrorCode(vendorName,vendorDownloadId, errorCode);
        }

    }

    private void detailErrorCode(String cpName, String vendorDownloadId,int errorCode) {
        try {
            // Any vendor name containing this string maps to a plain failure whatever the code. A
            // null name throws here, and the catch below only logs it, so no status is sent.
            if (cpName.contains("iqiyi")) {
                DownloadServiceUtils.updateDownloadStatus(cpName, vendorDownloadId, OfflineConstants.STATUS_FAIL);
                return;
            }
            switch (errorCode) {
                case 3:
                case 4:
                    DownloadServiceUtils.updateDownloadStatus(cpName, vendorDownloadId, OfflineConstants.STATUS_FAIL_LIMIT_VIP);
                    break;
                case 5:
                    removeTaskFromSdk(cpName,vendorDownloadId);
                    DownloadServiceUtils.updateDownloadStatus(cpName, vendorDownloadId, OfflineConstants.STATUS_COPYRIGHT_RESTRICT);
                    break;
                default:
                    DownloadServiceUtils.updateDownloadStatus(cpName, vendorDownloadId, OfflineConstants.STATUS_FAIL);
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "detailErrorCode: e = " +e.getMessage());
        }
    }

    /**
     * Gathers every vendor task whose downloadId equals the given id, where TextUtils.equals
     * treats two nulls as equal, and removes them in one call. Nothing happens when the plugin is
     * missing or reports no tasks.
     */
    private void  removeTaskFromSdk(String cpName,String vendorDownloadId){
        DownloadPluginLoader pluginLoader = DownloadPluginLoader.getInstance(mContext);
        IOfflineVendor offlineVendor = pluginLoader.getOfflineVendor(cpName);
        if (offlineVendor != null) {
            List<OfflineObject> offlineObjectList = offlineVendor.getAllTask();
            if(offlineObjectList == null || offlineObjectList.size() == 0){
                return;
            }
            List<OfflineObject> currentObjectList = new ArrayList<>();
            for(OfflineObject offlineObject : offlineObjectList){
                if(TextUtils.equals(offlineObject.downloadId,vendorDownloadId)){
                    currentObjectList.add(offlineObject);
                }
            }

            offlineVendor.removeTask(currentObjectList);
        }
    }

    /**
     * 同步Vendor的下载数据
     *
     * @param msg
     */
    public void syncVendorDownloadData(Message msg) {
        // Unlike the other handlers, msg.obj here is a JSON array string, not a Bundle.
        String jsonArrayStr = (String) msg.obj;

        DownloadPluginUtils.syncVendorDownloadInfo(mContext, jsonArrayStr);
    }


    /**
     * 显示状态栏通知
     *
     * @param msg
     */
    public void sendNotificationOnStatusBar(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        // An explicit title wins. Otherwise both vendor keys must be present to look it up, and no
        // notification is posted if no title is found.
        String title = bundle.getString(NOTIFY_KEY_TITLE);
        if (TextUtils.isEmpty(title)) {
            // 如果消息中没有name参数，则从数据库里面确切搜索
            String vendorName = bundle.getString("params_vendor_name");
            String vendorDownloadId = bundle.getString("params_vendor_download_id");
            if (!TextUtils.isEmpty(vendorName) && !TextUtils.isEmpty(vendorDownloadId)) {
                title = OfflineDBManager.getInstance(mContext).getTaskTitleByVendorNameAndVendorDownloadId(vendorName, vendorDownloadId);
            }

            if (TextUtils.isEmpty(title)) {
                return;
            }
        }

        sendNotificationOnStatusBar(title);
    }

    /**
     * 更新数据库
     * @param msg
     */
    public void updateDownloadContent(Message msg){
        Bundle bundle = (Bundle) msg.obj;
        // Statuses inside the ContentValues go through the same waiting-retry mapping as
        // single-task updates before the row is written.
        ContentValues contentValues =  bundle.getParcelable("param_content");
        if(contentValues.containsKey("download_status")){
            Integer oldStatus = contentValues.getAsInteger("download_status");
            int newStatus = mapStatusToDBStatus(oldStatus);
            contentValues.put("download_status",newStatus);
        }

        OfflineDBManager.getInstance(mContext).updateByContentValues(contentValues);
    }

    /**
     * 在客户端退出时通知所有的CP。
     * @param msg
     */
    public void quitAllVendorDownloads(Message msg){
        Bundle bundle = (Bundle) msg.obj;
        // When the flag is absent, background downloads are stopped on quit.
        boolean stopBackgroundDownload = bundle.getBoolean("stop_background_download", true);
        DownloadPluginUtils.notifyAllVendorDownloadWhenAppQuit(mContext, stopBackgroundDownload);
    }

    public void sendNotificationOnStatusBar(String tickerName) {
        // The counter goes up before the builder runs, so the first completion shows no subtitle
        // and the second shows a count of 2.
        mUnHandledNotificationCount++;

        Intent notificationIntent = new Intent();
        notificationIntent.setAction(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        notificationIntent.setPackage(VApplication.getAppContext().getPackageName());
        notificationIntent.putExtra("operation", 2012);

        Intent deleteNotificationIntent =new Intent();
        deleteNotificationIntent.setAction(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        deleteNotificationIntent.setPackage(VApplication.getAppContext().getPackageName());
        deleteNotificationIntent.putExtra("operation", 2013);

        // Fixed, distinct request codes keep the open and delete PendingIntents apart, since the
        // two intents differ only in extras. FLAG_UPDATE_CURRENT refreshes those extras on each
        // call.
        int minorId = 251;
        int deleteLowId = 252;
        PendingIntent cpdingIntent = PendingIntent.getService(mContext, minorId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteCpdingIntent = PendingIntent.getService(mContext,deleteLowId,deleteNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        String tickerText = mContext.getResources().getString(R.string.notification_ticker_text);
        String title = mContext.getResources().getString(R.string.notification_title, tickerName);

        // The builder is kept in mBuilder and overwritten on every completion.
        mBuilder = NotificationUtils.getInstance().getOfflineBuilder();
        mBuilder.setAutoCancel(true)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentIntent(cpdingIntent)
                .setDeleteIntent(deleteCpdingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis());

        // The plural resource receives the count both as the quantity and as the format argument.
        if (mUnHandledNotificationCount > 1) {
            String subTitle = mContext.getResources().getQuantityString(R.plurals.notification_sub_title,
                    mUnHandledNotificationCount, mUnHandledNotificationCount);
            mBuilder.setContentText(subTitle);
        }

        // Reusing the same tag and id replaces the previous summary instead of stacking another
        // one.
        mNotifyManager.notify(NOTIFICATION_TAG, COMPLETE_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * 处理状态栏通知的点击：为 true 时打开离线页面。
     * @param open 是否打开离线页面
     */
    public void statusBarNotificationChanged(boolean open) {
        // The reset happens for both open and dismiss, so the next completion starts counting from
        // 1.
        mUnHandledNotificationCount = 0;
        if (open) {
            boolean isComponentOffline = false;
            boolean isComponentForeground = false;
            Intent offlineIntent = MyOfflineActivity.createIntent(mContext);
            offlineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is inspected, to learn whether this app and the offline page are
            // in front.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                isComponentForeground = mContext.getPackageName().equals(runningTaskInfos.get(0)
                        .topActivity.getPackageName());
                isComponentOffline = TxtUtils.equals(runningTaskInfos.get(0)
                        .topActivity.getClassName(), MyOfflineActivity.class.getName());
            }
            // 离线在顶层，不做处理
            if (isComponentOffline) {
                // The offline page is already on top, so nothing opens; only the service-exit
                // check runs.
                OfflineManager.getInstance().exitDownloadServiceIfNotHasRunningTask();
                return;
            }

            // With the app in front, the offline page opens directly over the current screen.
            if (isComponentForeground) { //app在前台，直接来到MyOfflineactivity，如果是其他component，则跳到Main页面
                mContext.startActivity(offlineIntent);
            } else {
                // The deep link chooses between two hosts depending on whether the online server
                // setting is on.
                Intent mainIntent = new Intent();//MainActivity
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.setAction(Intent.ACTION_VIEW);
                if (!Settings.isOnlineServerOn(mContext)) {
                    mainIntent.setData(Uri.parse(VEntitys.createLinkHost("UnlineServer")));
                } else {
                    mainIntent.setData(Uri.parse(VEntitys.createLinkHost("Main")));
                }
                // Builds a back stack with main first, so backing out of the offline page lands on
                // main.
                startActivity(offlineIntent,mainIntent);
            }
            OfflineManager.getInstance().exitDownloadServiceIfNotHasRunningTask();
        }
    }

    /**
     * startActivities places the last intent on top, which is why the offline intent comes second.
     */
    private void startActivity(Intent activityIntent,Intent mainIntent){
        mContext.startActivities(new Intent[]{mainIntent,activityIntent});
    }

    /**
     * 清除移动流量统计数据，一般在设置离线设置即判断用户是否使用流量时使用
     */
    public void clearMobileDownloadData(){
        // Dropping all snapshots makes every task record a fresh baseline on its next mobile
        // progress message.
        if(mMobileDownloadData != null) mMobileDownloadData.clear();
        OfflineNetworkUtils.usedMobileDataBytes = 0;
    }

    /**
     * Rebuilds a progress notification for every running task in the DB. Tracked vids keep their
     * id. A new vid gets NOTIFICATION_ID when nothing is tracked, otherwise the highest tracked id
     * plus 1; for example, tracked ids 3072 and 3074 give the new task 3075.
     */
    public void sendProgressNotificationBar() {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        notificationIntent.setPackage(VApplication.getAppContext().getPackageName());
        notificationIntent.putExtra("operation", 2012);

        Intent deleteNotificationIntent =new Intent();
        deleteNotificationIntent.setAction(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        deleteNotificationIntent.setPackage(VApplication.getAppContext().getPackageName());
        deleteNotificationIntent.putExtra("operation", 2013);

        int minorId = 251;
        int deleteLowId = 252;
        PendingIntent cpdingIntent = PendingIntent.getService(mContext, minorId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteCpdingIntent = PendingIntent.getService(mContext,deleteLowId,deleteNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils notificationUtils = NotificationUtils.getInstance();
        Notification.Builder builder = notificationUtils.getOfflineBuilder();
        //从数据库中查出所有正在下载的视频信息
        ArrayList<OfflineEntity> runningTasks = OfflineDBManager.getInstance(mContext).getAllRunningTasks();
        // With no running tasks, the method returns before any notification or tracking change.
        if(runningTasks.size() == 0)return;
        int currentId = 0;
        // One builder is reused, and each pass sets every field it uses before building, so values
        // do not leak between tasks.
        for(OfflineEntity entity:runningTasks){
            if(mRunningTasks.containsKey(entity.getVid())){
                currentId = mRunningTasks.get(entity.getVid());
                // Shifting by 10 scales bytes to KiB so large sizes fit in an int. For example, 3
                // GiB (3,221,225,472 bytes) becomes 3,145,728.
                builder.setAutoCancel(false)
                        .setProgress((int) (entity.getTotalBytes() >> 10),(int) (entity.getCurrentBytes() >> 10),false)
                        .setContentTitle(mContext.getResources().getString(R.string.vp_offline_status_dowloading))
                        .setContentText(entity.getSubTitle())
                        .setContentIntent(cpdingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setDeleteIntent(deleteCpdingIntent)
                        .setWhen(System.currentTimeMillis());
                progressNotify(currentId,builder);
            } else {
                builder.setAutoCancel(false)
                        .setProgress((int) (entity.getTotalBytes() >> 10),(int) (entity.getCurrentBytes() >> 10),false)
                        .setContentTitle(mContext.getResources().getString(R.string.vp_offline_status_dowloading))
                        .setContentText(entity.getSubTitle())
                        .setContentIntent(cpdingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setDeleteIntent(deleteCpdingIntent)
                        .setWhen(System.currentTimeMillis());

                // getMaxValueFromArrays is reached only when the map is non-empty, which avoids
                // the exception Collections.max throws on an empty collection.
                if(mRunningTasks.size() == 0){
                    currentId = NOTIFICATION_ID;
                    progressNotify(currentId,builder);
                }else{
                    currentId = getMaxValueFromArrays(mRunningTasks.values()) + 1;
                    progressNotify(currentId,builder);
                }
                // The vid is tracked only after its notification is posted, so later calls reuse
                // the same id.
                mRunningTasks.put(entity.getVid(),currentId);
            }
        }
    }

    /**
     * Performs a blocking network read. It parses the poster as JSON, opens the episode_poster URL
     * and decodes the stream. A null poster or any failure, such as bad JSON or a bad URL, returns
     * null.
     */
    public Bitmap getEpisodeBitmap(OfflineEntity entity){
        Bitmap bitmap = null;
        try {
            String poster = entity.getPoster();
            if(poster != null){
                JSONObject jsonObject = new JSONObject(poster);
                URL url = new URL(jsonObject.optString("episode_poster"));
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void progressNotify(int currentId, Notification.Builder builder) {
        Notification notify = builder.build();
        // FLAG_NO_CLEAR keeps clear-all from removing an ongoing progress notification.
        notify.flags |= Notification.FLAG_NO_CLEAR;
        // Without a service the notification is simply posted. The first notification while not in
        // foreground becomes the foreground one. A repeat for the foreground id cancels the tagged
        // copy and re-issues startForeground, and any other id is posted normally.
        if(DownloadServiceUtils.getService() == null){
            //service为空时直接发通知
            mNotifyManager.notify(NOTIFICATION_TAG, currentId, notify);
        }else if(!isForegroundService){
            DownloadServiceUtils.getService().startForeground(currentId, notify);
            foregroundServiceId = currentId;
            isForegroundService = !isForegroundService;
        }else if(isForegroundService && currentId == foregroundServiceId){
            mNotifyManager.cancel(NOTIFICATION_TAG, currentId);
            DownloadServiceUtils.getService().startForeground(currentId, notify);
        }else if(isForegroundService && currentId != foregroundServiceId){
            mNotifyManager.notify(NOTIFICATION_TAG, currentId, notify);
        }
    }

    private int getMaxValueFromArrays(Collection<Integer> arrays){
        // Throws on an empty collection, so callers must ensure at least one tracked id.
        return Collections.max(arrays);
    }

    public android.app.NotificationManager getNotifyManager(){
        return mNotifyManager;
    }

    /**
     * Only waiting-retry is rewritten, to pending; every other status passes through unchanged.
     */
    private int mapStatusToDBStatus(int dbStatus) {
        if (dbStatus == OfflineConstants.STATUS_WAITING_RETRY) {
            dbStatus = OfflineConstants.STATUS_PENDING;
        }
        return dbStatus;
    }

}
