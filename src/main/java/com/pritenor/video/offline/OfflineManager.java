/*
 * Coordinates offline video downloads: it saves new tasks to the database, picks pending ones on a
 * background thread, asks the server where each can be fetched, and starts or stops the foreground
 * download service. New and retried work goes through activateDownloadPendingTask, which posts
 * NEXT_URL_FETCH to UrlFetchHandler. The handler calls nextDownload while fewer than MAX_DOWNLOAD
 * tasks run and the network is usable. nextDownload calls requestServerForOffline, whose callbacks
 * post the next fetch two seconds later, so the loop repeats. createWorkHandler lazily builds the
 * static thread, the handler and three receivers; stopDownload tears all of them down and releases
 * running downloads.
 */
package com.pritenor.video.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.service.ServiceUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.offline.download.DownloadPluginLoader;
import com.pritenor.video.offline.download.DownloadService;
import com.pritenor.video.offline.download.DownloadServiceUtils;
import com.pritenor.video.offline.download.inner.Downloader;
import com.pritenor.video.offline.download.inner.OfflineCalculate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 离线下载/业务逻辑处理类
 */
public class OfflineManager {
    /**
     * 同时下载任务上限
     */
    public static final int MAX_DOWNLOAD = 100;
    /**
     * Message code that makes UrlFetchHandler run OfflineDataModule.filterCompletedDownloads on
     * the fetch thread; it is posted by lunchDownload and postLunchDownload when the database has
     * no runnable task.
     */
    private static final int FILTER_COMPLETED_DOWNLOADS = 102;
    private static final String TAG = "OfflineManager";
    /**
     * Message code for one round of picking the next pending task; UrlFetchHandler removes
     * duplicates of it before handling, so at most one round is queued at a time.
     */
    private static final int NEXT_URL_FETCH = 100;
    private static final int URL_FETCHED = 101;
    /**
     * 单例
     */
    public static OfflineManager mInstance;
    /**
     * 下载获取队列：新增/失败重试任务时会进入此队列依次获取url并开始下载
     */
    static HandlerThread mUrlFetchThread;
    /**
     * Handler bound to mUrlFetchThread's looper. Both are static, created together in
     * createWorkHandler and set to null together in stopDownload, so the HTTP callbacks check for
     * null before posting the next round.
     */
    static UrlFetchHandler mUrlHandler;
    /**
     * 外部SD卡路径
     */
    public String mExternalSdcardString = null;
    /**
     * Connectivity receiver. Non-null means it is registered on the application context, and
     * stopDownload relies on that to unregister it exactly once.
     */
    private NetworkStatusMonitor mNetworkStatusMonitor;
    private SdcardMountReceiver mSdcardMountMonitor;
    /**
     * 配额不足递归等待时间次数
     */
    private static int mWaitCount = 0;
    /**
     * Value 3 * 60 = 180 handed to TimerUtils, both when removing and when adding mShutTimer.
     */
    private static final int SHUTDOWN_OFFLINESERVICE_DELAYTIME = 3 * 60;
    /**
     * Local-broadcast receiver for "ACTION_SDK_GET_URL" results. It follows the same rule as the
     * other receivers: non-null means registered.
     */
    private SdkGetUrlReceiver mSdkGetUrlReceiver;

    /**
     * Registers the settings listener that refreshes the mobile data limit. It then caches the
     * external storage root, which SdcardMountReceiver later compares task paths against.
     */
    public OfflineManager() {
        initMobileDataListener();
        mExternalSdcardString = Utils.getExternalSdCardRoot(VApplication.getAppContext());
    }

    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls build only one
     * instance and register only one settings listener.
     */
    public static OfflineManager getInstance() {
        if (mInstance == null) {
            synchronized (OfflineManager.class) {
                if (mInstance == null) {
                    mInstance = new OfflineManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Restarts the shutdown countdown. Removing mShutTimer before adding it means repeated calls
     * push the check back instead of stacking timers. When it fires, the service is shut down only
     * if the database then holds no runnable task.
     */
    public void exitDownloadServiceIfNotHasRunningTask() {
        TimerUtils.getInstance().removeDelayTimer(SHUTDOWN_OFFLINESERVICE_DELAYTIME, mShutTimer);
        TimerUtils.getInstance().addDelayTimer(SHUTDOWN_OFFLINESERVICE_DELAYTIME, mShutTimer);
    }

    /**
     * Queries the database, so it should stay off the main thread, as postLunchDownload does. A
     * null list and an empty list both give false.
     */
    public boolean hasCanRunningTask() {
        ArrayList<OfflineEntity> off = OfflineDBManager.getInstance(VApplication.getAppContext()).getCanRunTask();
        return off != null && off.size() > 0;
    }

    /**
     * Counts only the download objects held in memory by BackgroundService, not rows in the
     * database.
     */
    public boolean hasRunningTask() {
        return BackgroundService.getRunningDownloadTask() != null && BackgroundService.getRunningDownloadTask().size() > 0;
    }

    /**
     * With a runnable task in the database, starts the download service. Otherwise it makes sure
     * the fetch thread exists and asks it to filter completed downloads. createWorkHandler must
     * run first, because mUrlHandler is null until it does.
     */
    public void lunchDownload() {
        if (hasCanRunningTask() == true) {
            lunchDownloadService();
        } else {
            createWorkHandler(VApplication.getAppContext());
            mUrlHandler.sendEmptyMessage(FILTER_COMPLETED_DOWNLOADS);
        }
    }

    /**
     * Same decision as lunchDownload, split across threads: the database query runs as an IO task,
     * and the result is acted on back on the UI handler.
     */
    public void postLunchDownload() {
        AsyncTaskUtils.exeIOTask(() -> {
            boolean hasRunningTasks = hasCanRunningTask();

            AsyncTaskUtils.runOnUIHandler(() -> {
                if (hasRunningTasks == true) {
                    lunchDownloadService();
                } else {
                    createWorkHandler(VApplication.getAppContext());
                    mUrlHandler.sendEmptyMessage(FILTER_COMPLETED_DOWNLOADS);
                }
            });
        });
    }

    public void lunchDownloadService() {
        // Returns early when both the Downloader and the service report themselves initialized, so
        // repeated calls do not start the service again.
        if (Downloader.isInit() && DownloadService.mServiceInitialized) {
            return;
        }

        // Creates the Downloader singleton before the service is started.
        Downloader.getInstance(VApplication.getAppContext());

        Intent service = new Intent();
        service.setAction(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
        // Setting the package makes this action-only intent resolve only to a service inside this
        // app.
        service.setPackage(VApplication.getAppContext().getPackageName());
        try {
            // A failure to start is printed and swallowed; the caller is not told.
            ServiceUtils.getInstance().startForegroundService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the fetch loop and the receivers first. It then stops the service only when the
     * service reports itself initialized.
     */
    public void shutDownDownloadService() {
        stopDownload();
        if (DownloadService.mServiceInitialized) {
            Intent mIntent = new Intent(DownloadService.ACTION_DOWNLOAD_IN_SERVICE);
            mIntent.setPackage(VApplication.getAppContext().getPackageName());
            VApplication.getAppContext().stopService(mIntent);
        }
    }

    /**
     * Resets the back-off counter, clears and quits the fetch thread, unregisters all three
     * receivers and releases running downloads. Each field is set to null after cleanup, so a
     * later createWorkHandler rebuilds it.
     */
    public void stopDownload() {
        mWaitCount = 0;

        if (mUrlHandler != null) {
            // A null token removes every queued message, including delayed NEXT_URL_FETCH retries
            // and back-off rounds.
            mUrlHandler.removeCallbacksAndMessages(null);
            mUrlHandler = null;
        }

        if (mUrlFetchThread != null) {
            mUrlFetchThread.quit();
            mUrlFetchThread = null;
        }

        if (mNetworkStatusMonitor != null) {
            VApplication.getAppContext().getApplicationContext().unregisterReceiver(mNetworkStatusMonitor);
            mNetworkStatusMonitor = null;
        }

        if (mSdcardMountMonitor != null) {
            VApplication.getAppContext().getApplicationContext().unregisterReceiver(mSdcardMountMonitor);
            mSdcardMountMonitor = null;
        }

        if (mSdkGetUrlReceiver != null) {
            LocalBroadcastManager.getInstance(VApplication.getAppContext()).unregisterReceiver(mSdkGetUrlReceiver);
            mSdkGetUrlReceiver = null;
        }
        BackgroundService.releaseRunningDownload();
    }

    /**
     * If the database already has a task for this episode id, shows either the finished or the
     * already-queued message and returns. Otherwise it shows the success toast, builds an entity
     * flagged DOWN_ID_PENDING, passes it on with checkScore, and records a statistics event.
     */
    public void startDownload(Context context, MediaData.Media media, MediaData.Episode episode, boolean checkScore) {
        OfflineEntity currentEntity = OfflineDBManager.getInstance(context).getTaskByVid(episode.id);
        if (currentEntity != null) {
            if (OfflineConstants.STATUS_SUCCESS == currentEntity.getDownloadStatus()) {
                ToastUtils.getInstance().showToast(context.getString(R.string.offline_success));
            } else {
                ToastUtils.getInstance().showToast(context.getString(R.string.offline_has_the_task));
            }

            return;
        } else {
            ToastUtils.getInstance().showToast(context.getString(R.string.add_offline_task_success));
        }

        OfflineEntity offlineEntity = convertItem2OfflineModule(media, episode).setDownloadFlag(OfflineConstants.DOWN_ID_PENDING);
        startDownload(context, offlineEntity, checkScore);
        OfflineStatisticsUtils.addDownloadTaskInDeditalPage(context, episode, offlineEntity);
    }

    private OfflineEntity convertItem2OfflineModule(MediaData.Media media, MediaData.Episode episode) {
        return OfflineEntity.createInstance(media, episode);
    }

    /**
     * Stores the task, then nudges the fetch loop only when the network is usable. With no usable
     * network the row is saved as waiting for data if a mobile connection exists, or as waiting
     * for Wi-Fi otherwise. The method then returns without scheduling a fetch.
     */
    public void startDownload(Context context, OfflineEntity offlineEntity, boolean checkScore) {
        // 添加下载任务，并开始下载，ADD OK
        if (!OfflineNetworkUtils.isAvailableNetworkConnected(context.getApplicationContext())) {
            //如果不可用状态为等待状态
            if (NetworkUtils.isMobileNetworkConnected(context.getApplicationContext())) {
                offlineEntity.setDownloadStatus(OfflineConstants.STATUS_WAITING_ON_DATA);
            } else {
                offlineEntity.setDownloadStatus(OfflineConstants.STATUS_WAITING_WIFI);
            }
            int result = OfflineDBManager.getInstance(context).addDownloadTask(offlineEntity);

            // The add is reported with outcome 1 when addDownloadTask returned non-zero, and 2
            // when it returned 0.
            OfflineReport.reportOfflineTaskAdd(OfflineReport.getVideoType(offlineEntity.getAction()),
                    offlineEntity.getQuality(),
                    offlineEntity.getVid(),
                    result != 0 ? 1 : 2);

            return;
        }

        offlineEntity.setDownloadStatus(OfflineConstants.STATUS_PENDING);

        int result = OfflineDBManager.getInstance(context).addDownloadTask(offlineEntity);

        OfflineReport.reportOfflineTaskAdd(OfflineReport.getVideoType(offlineEntity.getAction()),
                offlineEntity.getQuality(),
                offlineEntity.getVid(),
                result != 0 ? 1 : 2);

        // nextDownload skips every vid already held by BackgroundService. Stopping and releasing
        // an existing object here therefore lets the next round pick up the freshly stored pending
        // row.
        OfflineDownload off = BackgroundService.getDownloadTask(offlineEntity.getVid());
        if (off != null) {
            off.stopDownload();
            BackgroundService.releaseDownload(offlineEntity.getVid());
        }

        // checkScore becomes the toast flag, which selects the 1 s delay and resets the back-off
        // counter.
        activateDownloadPendingTask(context, checkScore);
    }

    /**
     * Synchronized on the singleton. With toast true, it resets the back-off counter and, when
     * MAX_DOWNLOAD or more downloads are in memory, releases one to make room. The fetch round is
     * posted after 1 s when toast is true and after 3 s otherwise.
     */
    public synchronized void activateDownloadPendingTask(Context context, boolean toast) {
        Log.d(TAG, "activateDownloadPendingTask: " + Thread.currentThread().getName() );

        createWorkHandler(context.getApplicationContext());
        mWaitCount = toast ? 0 : mWaitCount;
        // Clearing the queued round first leaves one pending fetch. For example, adding a
        // ten-episode list yields a single round, scheduled from the last call.
        mUrlHandler.removeMessages(NEXT_URL_FETCH);

        if (toast && !BackgroundService.getRunningDownloadTask().isEmpty()) {
            if (BackgroundService.getRunningDownloadTask().size() >= MAX_DOWNLOAD) {
                // Releases the first non-empty key the iterator yields, then stops. Which task
                // gives way depends on the map's iteration order.
                Iterator<String> it = BackgroundService.getRunningDownloadTask().keySet().iterator();
                while (it.hasNext()) {
                    // 从HashMap中随机的取出一个任务并停止该任务
                    String key = it.next();
                    if (!TxtUtils.isEmpty(key)) {
                        BackgroundService.releaseDownload(key);
                        break;
                    }
                }
            }
        }

        // The nested conditional reduces to toast ? 1000 : 3000 milliseconds.
        mUrlHandler.sendEmptyMessageDelayed(NEXT_URL_FETCH, toast ? toast ? 1000 : 3 * 1000 : 3 * 1000);
    }

    /**
     * Repeated calls create only what is still missing. The handler keeps the application context
     * rather than the caller's context.
     */
    private void createWorkHandler(Context context) {
        if (mUrlFetchThread == null) {
            mUrlFetchThread = new HandlerThread("url_fetch_thread");
            mUrlFetchThread.start();
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the handler is never built on a null looper.
            mUrlHandler = new UrlFetchHandler(mUrlFetchThread.getLooper());
            mUrlHandler.context = context.getApplicationContext();
        }

        if (mNetworkStatusMonitor == null) {
            final IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkStatusMonitor = new NetworkStatusMonitor();
            context.getApplicationContext().registerReceiver(mNetworkStatusMonitor, connectivityFilter);
        }

        if (mSdcardMountMonitor == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media mount broadcasts carry file: URIs, so the filter needs this data scheme to
            // match them.
            filter.addDataScheme("file");
            mSdcardMountMonitor = new SdcardMountReceiver();
            context.getApplicationContext().registerReceiver(mSdcardMountMonitor, filter);
        }

        if (mSdkGetUrlReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SDK_GET_URL");
            mSdkGetUrlReceiver = new SdkGetUrlReceiver();
            // Registered through LocalBroadcastManager, so only broadcasts sent through it in this
            // process arrive.
            LocalBroadcastManager.getInstance(context).registerReceiver(mSdkGetUrlReceiver, filter);
        }
    }

    /**
     * Returns the first non-empty value among the keys, in the order given, or null if none has
     * one. For example, keys ("clarity_normal", "clarity_low") with only clarity_low set return
     * the clarity_low URL. A null key array gives null; urlMap itself must be non-null.
     */
    private String getMapValue(Map<String, String> urlMap, String... keys) {
        if (keys == null) {
            return null;
        }

        for (String key : keys) {
            if (!TxtUtils.isEmpty(urlMap.get(key))) {
                return urlMap.get(key);
            }
        }

        return null;
    }

    /**
     * Single-episode form with checkScore false, so the fetch is scheduled after 3 s and the
     * back-off counter is kept.
     */
    public void startDownload(Context context, MediaData.Media media, MediaData.Episode episode) {
        startDownload(context, media, episode, false);
    }

    /**
     * 批量添加缓存剧集，toast提示成功
     */
    public void startDownload(Context context, MediaData.Media media, List<MediaData.Episode> episodeList) {
        // A null or empty list does nothing. Otherwise one toast is shown here, then each episode
        // is added with checkScore false. Each add reschedules the same fetch round.
        if (episodeList != null && episodeList.size() > 0) {
            ToastUtils.getInstance().showToast(context.getString(R.string.add_offline_task_success));
            for (int i = 0; i <= episodeList.size() - 1; i++) {
                startDownload(context, media, episodeList.get(i), false);
            }
        }
    }

    /**
     * Runs on the fetch thread. It excludes vids already in memory, takes the next pending row,
     * starts the service and registers an OfflineDownload before the request, so the following
     * round skips this vid. If nothing is pending it returns without posting another round, and
     * the loop idles until activateDownloadPendingTask is called again.
     */
    private void nextDownload(Context context) {
        ArrayList<String> exclusionList = new ArrayList<>();
        exclusionList.addAll(BackgroundService.getRunningDownloadTask().keySet());
        OfflineEntity offlineEntity = OfflineDBManager.getInstance(context).getNextPendingTask(exclusionList);
        if (offlineEntity == null) {
            return;
        }

        lunchDownloadService();

        OfflineDownload offlineDownload = new OfflineDownload(context, offlineEntity);
        BackgroundService.appendDownloadTask(context, offlineEntity.getVid(), offlineDownload);

        requestServerForOffline(context, offlineDownload, offlineEntity);
    }

    /**
     * The request URL is the server base plus
     * "offline?id=<vid>&clarity=<quality>&prefer_cps=&failed_cps=<failed cps>". For example, vid
     * "a1", quality "3" and no failed cps give "…offline?id=a1&clarity=3&prefer_cps=&failed_cps=".
     * The reply's source kinds are tried in the order flvcd, sdk, sdk_get_url. Every outcome ends
     * by posting the next round 2 s later, provided the handler still exists.
     */
    public void requestServerForOffline(Context context, OfflineDownload offlineDownload, OfflineEntity offlineEntity) {
        final String vid = offlineEntity.getVid();
        String url = NetConfig.getServerUrl();
        url = url + "offline?" + "id=" + vid + "&clarity=" + offlineEntity.getQuality() + "&prefer_cps=" + "&failed_cps=" + offlineEntity.getFailedCps();
        VideoApi.get().getOfflineInfo(url).enqueue(new HttpCallback<GetOfflineInfoEntity>() {

            @Override
            protected void onSuccess(Call<GetOfflineInfoEntity> call, Response<GetOfflineInfoEntity> response) {
                OfflineStatisticsUtils.requestOfflineInterface(true, vid);
                if (response != null && response.body().data != null) {
                    GetOfflineInfoEntity getOfflineInfoEntity = response.body();

                    // flvcd is chosen only when it is present with a non-empty cp. An empty code
                    // means success; any other code fails the task and is mapped through
                    // ERROR_CODE_LIST for the reports.
                    if (getOfflineInfoEntity.data.flvcd != null && !TxtUtils.isEmpty(getOfflineInfoEntity.data.flvcd.cp)) {
                        OfflineStatisticsUtils.reportFlvcdRequestResult(vid, getOfflineInfoEntity.data.flvcd.code);
                        // Reports the channel outcome: 1 with 4000 when the code is empty, or 2
                        // with the mapped code.
                        OfflineReport.reportOfflineChannelRequest(offlineEntity.getVid(),
                                OfflineReport.getVideoType(offlineEntity.getAction()),
                                offlineEntity.getQuality(),
                                !TxtUtils.isEmpty(getOfflineInfoEntity.data.flvcd.code) ? 2 : 1,
                                !TxtUtils.isEmpty(getOfflineInfoEntity.data.flvcd.code) ? OfflineReport.ERROR_CODE_LIST.get(getOfflineInfoEntity.data.flvcd.code) : 4000);
                        if (TxtUtils.isEmpty(getOfflineInfoEntity.data.flvcd.code)) {
                            offlineDownload.appendInnerDownload(context, getOfflineInfoEntity.data);
                        } else {
                            OfflineStatisticsUtils.reportDownloadResult(offlineEntity, false, "FLVCD_ISNULL");
                            OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                                    OfflineReport.getVideoType(offlineEntity.getAction()),
                                    offlineEntity.getCp(),
                                    offlineEntity.getVendorName(),
                                    offlineEntity.getFailedCps(),
                                    2,
                                    OfflineReport.ERROR_CODE_LIST.get(getOfflineInfoEntity.data.flvcd.code));

                            detailIfCannotOffline(context, vid);
                        }
                    } else if (getOfflineInfoEntity.data.sdk != null) {
                        OfflineReport.reportOfflineChannelRequest(offlineEntity.getVid(),
                                OfflineReport.getVideoType(offlineEntity.getAction()),
                                offlineEntity.getQuality(),
                                1,
                                4000);
                        // The sdk source goes straight to the SDK download path with the first
                        // flag true, and is reported as a successful channel request.
                        offlineDownload.appendSdkDownload(true, context, getOfflineInfoEntity.data);
                    } else if (getOfflineInfoEntity.data.sdk_get_url != null) {
                        // Starts TaskService with the cp and id extras. SdkGetUrlReceiver listens
                        // for the same action name and reads cp, id and a url map. If the service
                        // cannot be started, the task fails at once.
                        Intent service = new Intent(context, TaskService.class);
                        service.setAction("ACTION_SDK_GET_URL");
                        service.putExtra("cp", getOfflineInfoEntity.data.sdk_get_url.cp);
                        service.putExtra("id", getOfflineInfoEntity.data.sdk_get_url.id);
                        try {
                            ServiceUtils.getInstance().startForegroundService(service);
                        } catch (Exception e) {
                            e.printStackTrace();
                            detailIfCannotOffline(context, vid);
                        }
                    } else {
                        // The reply named no usable source, so the task fails with code 3007.
                        detailIfCannotOffline(context, vid);
                        OfflineStatisticsUtils.reportDownloadResult(offlineEntity, false, "UNKNOW");
                        OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                                OfflineReport.getVideoType(offlineEntity.getAction()),
                                offlineEntity.getCp(),
                                offlineEntity.getVendorName(),
                                offlineEntity.getFailedCps(),
                                2,
                                3007);
                    }

                    // Continues the loop whichever branch ran, including the asynchronous
                    // sdk_get_url case.
                    if (mUrlHandler != null) {
                        mUrlHandler.sendEmptyMessageDelayed(NEXT_URL_FETCH, 2 * 1000);
                    }
                } else {
                    // The reply had no data, so the task fails with code 3008.
                    OfflineStatisticsUtils.reportDownloadResult(offlineEntity, false, "ISNULL");
                    OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                            OfflineReport.getVideoType(offlineEntity.getAction()),
                            offlineEntity.getCp(),
                            offlineEntity.getVendorName(),
                            offlineEntity.getFailedCps(),
                            2,
                            3008);

                    detailIfCannotOffline(context, vid);

                    if (mUrlHandler != null) {
                        mUrlHandler.sendEmptyMessageDelayed(NEXT_URL_FETCH, 2 * 1000);
                    }
                }
            }

            @Override
            protected void onFail(Call<GetOfflineInfoEntity> call, HttpException e) {
                // A failed request fails the task. Its error type is reported as both the channel
                // result and the task result before the loop continues.
                Log.e(TAG, "error = " + e);
                detailIfCannotOffline(context, vid);
                OfflineStatisticsUtils.requestOfflineInterface(false, vid);
                OfflineStatisticsUtils.reportDownloadResult(offlineEntity, false, String.valueOf(e.getErrorType()));
                OfflineReport.reportOfflineChannelRequest(offlineEntity.getVid(),
                        OfflineReport.getVideoType(offlineEntity.getAction()),
                        offlineEntity.getQuality(),
                        2,
                        e.getErrorType());
                OfflineReport.reportOfflineTaskResult(offlineEntity.getVid(),
                        OfflineReport.getVideoType(offlineEntity.getAction()),
                        offlineEntity.getCp(),
                        offlineEntity.getVendorName(),
                        offlineEntity.getFailedCps(),
                        2,
                        e.getErrorType());
                if (mUrlHandler != null) {
                    mUrlHandler.sendEmptyMessageDelayed(NEXT_URL_FETCH, 2 * 1000);
                }
            }
        });
    }

    /**
     * Shared failure path: it shows a toast, marks the row STATUS_FAIL and drops the in-memory
     * download, so the vid no longer counts toward MAX_DOWNLOAD.
     */
    private void detailIfCannotOffline(Context context, String vid) {
        Toast.makeText(context, R.string.offline_failed, Toast.LENGTH_SHORT).show();
        OfflineDBManager.getInstance(context).updateDownloadStatus(vid, OfflineConstants.STATUS_FAIL);
        BackgroundService.releaseDownload(vid);
    }

    /**
     * Frees this vid's slot, then schedules a round with the short 1 s delay and a reset back-off.
     */
    public void notifyActiveOfflineTask(String vid) {
        BackgroundService.releaseDownload(vid);
        activateDownloadPendingTask(VApplication.getAppContext(), true);
    }

    /**
     * Retries a vid with a different source. It reuses the in-memory download, or rebuilds and
     * registers one from the database, returning if the row is missing. It then adds cp to the
     * failed list, stores that list with the pending flag, and re-requests so the server receives
     * the updated failed_cps.
     */
    public void retryExistTask(Context context, String vid, String cp) {
        OfflineDownload offlineDownload = BackgroundService.getDownloadTask(vid);
        if (offlineDownload == null) {
            OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVid(vid);
            if (entity == null) {
                return;
            }
            offlineDownload = new OfflineDownload(context, entity);

            BackgroundService.appendDownloadTask(context, vid, offlineDownload);
        }

        OfflineEntity offlineEntity = offlineDownload.getOfflineEntity();
        offlineEntity.setFailedCps(Utils.buildFailedCps(offlineEntity, cp)).setDownloadFlag(OfflineConstants.DOWN_ID_PENDING);
        OfflineDBManager.getInstance(context).updateFailedCpsByVid(vid, offlineEntity.getFailedCps(), OfflineConstants.DOWN_ID_PENDING);
        requestServerForOffline(FrameworkApplication.getAppContext(), offlineDownload, offlineEntity);
    }

    /**
     * Runs an SDK download with the given server data. An in-memory task gets its failed cps and
     * flag updated only in memory. Otherwise the database row is flagged pending, reloaded with cp
     * cleared, and written back through addDownloadTask before a new OfflineDownload is built; a
     * missing row returns.
     */
    public void callSdkOffline(Context context, String vid, GetOfflineInfoEntity getOfflineInfoEntity, String cp) {
        OfflineDownload offlineDownload = BackgroundService.getDownloadTask(vid);
        if (offlineDownload != null) {
            OfflineEntity offlineEntity = offlineDownload.getOfflineEntity();
            offlineEntity.setFailedCps(Utils.buildFailedCps(offlineEntity, cp)).setDownloadFlag(OfflineConstants.DOWN_ID_PENDING);
        } else {
            OfflineDBManager.getInstance(context).updateDownloadFlagByVid(vid, OfflineConstants.DOWN_ID_PENDING);
            OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVid(vid);
            if (entity == null) {
                return;
            }
            entity.setDownloadFlag(OfflineConstants.DOWN_ID_PENDING).setCp("");
            OfflineDBManager.getInstance(context).addDownloadTask(entity);
            offlineDownload = new OfflineDownload(context, entity);
        }

        offlineDownload.appendSdkDownload(true, context, getOfflineInfoEntity.data);
    }

    /**
     * Handles local "ACTION_SDK_GET_URL" broadcasts carrying cp, id and a map from clarity name to
     * URL. It picks a URL matching the task's stored quality and starts an inner download with it.
     */
    class SdkGetUrlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("ACTION_SDK_GET_URL".equals(intent.getAction())) {
                final String cp = intent.getStringExtra("cp");
                final String id = intent.getStringExtra("id");
                // The extra is cast unchecked, so a sender must put a map with string keys and
                // values.
                Map<String, String> urlMap = (Map<String, String>) intent.getSerializableExtra("url");
                OfflineEntity entity = OfflineDBManager.getInstance(context).getTaskByVid(id);
                LogUtils.d(this, "onReceive", "cp=" + cp + "  id=" + id + "  urlMap=" + urlMap + "  offlineEntity=" + entity);
                if (entity == null) {
                    // The id has no row in the database, so the task is reported with code 3009
                    // and failed.
                    OfflineReport.reportOfflineTaskResult(id, 3, cp, null, null, 2, 3009);
                    detailIfCannotOffline(context, id);
                } else {
                    String url = null;
                    if (urlMap != null) {
                        // Quality "4" down to "1" sets the best clarity to try, then walks
                        // downward. For example, quality "3" with only clarity_low present yields
                        // the low URL.
                        if ("4".equals(entity.getQuality())) {
                            url = getMapValue(urlMap, "clarity_supper", "clarity_high", "clarity_normal", "clarity_low");
                        } else if ("3".equals(entity.getQuality())) {
                            url = getMapValue(urlMap, "clarity_high", "clarity_normal", "clarity_low");
                        } else if ("2".equals(entity.getQuality())) {
                            url = getMapValue(urlMap, "clarity_normal", "clarity_low");
                        } else if ("1".equals(entity.getQuality())) {
                            url = getMapValue(urlMap, "clarity_low");
                        }

                        if (url == null) {
                            // The fallback covers an unmatched or unknown quality and prefers the
                            // lowest clarity first.
                            url = getMapValue(urlMap, "clarity_low", "clarity_normal", "clarity_high", "clarity_supper");
                        }
                    }

                    // Covers both a null map and no non-empty URL; each is reported with 3010 and
                    // fails the task.
                    if (TxtUtils.isEmpty(url)) {
                        OfflineReport.reportOfflineChannelRequest(entity.getVid(),
                                OfflineReport.getVideoType(entity.getAction()),
                                entity.getQuality(),
                                2,
                                3010);

                        OfflineReport.reportOfflineTaskResult(entity.getVid(),
                                3,
                                cp,
                                null,
                                null,
                                2,
                                3010);
                        detailIfCannotOffline(context, id);
                    } else {
                        OfflineDownload offlineDownload = null;
                        // Builds a Data whose flvcd holds the chosen cp and URL with isSetUrl
                        // true. This mirrors the flvcd branch of requestServerForOffline, so the
                        // same appendInnerDownload entry point takes it.
                        GetOfflineInfoEntity.Data data = new GetOfflineInfoEntity.Data();
                        data.flvcd = new OfflineCalculate();
                        data.flvcd.cp = cp;
                        data.flvcd.url = url;
                        data.flvcd.isSetUrl = true;
                        // A fresh OfflineDownload is built from the database row rather than
                        // looked up in BackgroundService.
                        offlineDownload = new OfflineDownload(context, entity);

                        OfflineReport.reportOfflineChannelRequest(entity.getVid(),
                                OfflineReport.getVideoType(entity.getAction()),
                                entity.getQuality(),
                                1,
                                4000);

                        offlineDownload.appendInnerDownload(context, data);
                    }
                }
            }
        }
    }

    /**
     * 在工作线程中依次获取下载地址并启动下载
     */
    public class UrlFetchHandler extends Handler {

        /**
         * Application context, set by createWorkHandler right after construction. dispatchMessage
         * passes it to every network check and to nextDownload.
         */
        public Context context;

        public UrlFetchHandler(Looper looper) {
            super(looper);
        }

        /**
         * Overriding dispatchMessage instead of handleMessage means posted Runnables and callbacks
         * are never run; only the what codes below do anything.
         */
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case FILTER_COMPLETED_DOWNLOADS:
                    OfflineDataModule.filterCompletedDownloads(VApplication.getAppContext());
                    break;

                case NEXT_URL_FETCH:
                    // Drops any duplicate round queued meanwhile, so at most one is pending from
                    // here on.
                    removeMessages(NEXT_URL_FETCH);

                    // Three cases. With room and a usable network, it starts the next task and
                    // resets the back-off; the following round comes from the server callback, not
                    // from here. Without a usable network it resets and stops looping until
                    // reactivated. At capacity it retries later with back-off.
                    if (BackgroundService.getRunningDownloadTask().size() < MAX_DOWNLOAD
                            && OfflineNetworkUtils.isAvailableNetworkConnected(context)) {
                        nextDownload(context);
                        mWaitCount = 0;

                    } else if (!OfflineNetworkUtils.isAvailableNetworkConnected(context)) {
                        mWaitCount = 0;
                        Log.d(TAG, "not free network, please wait a while");
                    } else {
                        Log.d(TAG, "running task > 100, please wait a while");
                        // The wait is 10 s doubled once per earlier consecutive wait: counts 0, 1,
                        // 2 give 10 s, 20 s and 40 s. There is no upper limit.
                        long waitTime = 10 * 1000;
                        for (int i = 0; i < mWaitCount; i++) {
                            waitTime = waitTime * 2;
                        }
                        mWaitCount++;
                        sendEmptyMessageDelayed(NEXT_URL_FETCH, waitTime);
                    }
                    break;
            }
        }
    }

    /**
     * When the downloader and the service are both initialized, the change is only forwarded.
     * Otherwise a usable network relaunches downloads and starts all pending tasks on an IO
     * thread, while an unusable one stops tasks by network.
     */
    class NetworkStatusMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Downloader.isInit() && DownloadService.mServiceInitialized) {
                DownloadServiceUtils.notifyNetworkChanged();
            } else {
                if (OfflineNetworkUtils.isAvailableNetworkConnected(context)) {
                    AsyncTaskUtils.exeIOTask(new Runnable() {
                        @Override
                        public void run() {
                            lunchDownload();
                            MVDownloadManager.getInstance(context.getApplicationContext()).startAllPendingTask();
                        }
                    });
                } else {
                    //停止所有任务
                    AsyncTaskUtils.exeIOTask(new Runnable() {
                        @Override
                        public void run() {
                            MVDownloadManager.getInstance(context.getApplicationContext()).stopTaskByNetwork(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * 监听sd卡插拔
     */
    class SdcardMountReceiver extends BroadcastReceiver {
        /**
         * Work runs on an IO thread. A mount refreshes the cached external root and starts pending
         * tasks. An unmount stops only runnable tasks stored under that root, marking them
         * STATUS_STORAGE_UNMOUNTED.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AsyncTaskUtils.exeIOTask(new Runnable() {

                @Override
                public void run() {
                    String action = intent.getAction();
                    Log.d(TAG, "onReceive: intent = " + action);
                    if (TxtUtils.equals(Intent.ACTION_MEDIA_MOUNTED, action)) {
                        //插入sd卡，重新获取外置sd卡路径
                        mExternalSdcardString = Utils.getExternalSdCardRoot(context);

                        //开启所有等待中的任务
                        MVDownloadManager.getInstance(context).startAllPendingTask();

                    } else if (TxtUtils.equals(Intent.ACTION_MEDIA_UNMOUNTED, action)) {
                        //当sd卡mount断开时，现有任务存储路径不为外部sd卡名称则不停止该任务
                        ArrayList<OfflineEntity> offs = OfflineDBManager.getInstance(context).getCanRunTask();
                        // Matching uses the root cached at construction or at the last mount.
                        List<OfflineEntity> shouldStopList = new ArrayList<>();

                        for (OfflineEntity entity : offs) {
                            // A task is stopped only when its directory and path are both
                            // non-empty, a root is cached, and its path contains that root as a
                            // substring.
                            if (!TxtUtils.isEmpty(entity.getLocalDir()) &&
                                    !TxtUtils.isEmpty(entity.getLocalPath()) &&
                                    (mExternalSdcardString != null && entity.getLocalPath().contains(mExternalSdcardString))) {
                                shouldStopList.add(entity);
                            }
                        }

                        //停止存储在外置sd卡上的任务
                        if (shouldStopList.size() > 0) {
                            MVDownloadManager.getInstance(context).stopSelectedTasks(shouldStopList, OfflineConstants.STATUS_STORAGE_UNMOUNTED);
                        }
                    } else {
                        // The filter registers only the mount and unmount actions.
                        Log.d(TAG, "onReceive: 正常不会走到此LOG");
                    }
                }
            });
        }
    }

    /**
     * Fires after the exitDownloadServiceIfNotHasRunningTask delay. It re-checks the database
     * then, so a task added during the delay keeps the service and the fetch machinery alive.
     */
    private TimerUtils.ITimerListener mShutTimer = new TimerUtils.ITimerListener() {
        @Override
        public void onTimer() {
            if (hasCanRunningTask() == false) {
                shutDownDownloadService();
            }
        }
    };

    /**
     * Each OfflineManager adds one listener. On a limit change it first copies the new limit into
     * OfflineNetworkUtils, then checks the network; if the network is usable, it resumes pending
     * tasks on an IO thread.
     */
    private void initMobileDataListener() {
        OfflineSettingManager.getInstance().addOnSettingChangeListener(new OfflineSettingManager.OnSettingChangeListener() {
            @Override
            public void onSettingLimitChange() {
                OfflineNetworkUtils.currentMobileDataLimitBytes =
                        OfflineSettingManager.getInstance().getCurrentSettingLimit();
                if (OfflineNetworkUtils.isAvailableNetworkConnected(VApplication.getAppContext())) {
                    AsyncTaskUtils.exeIOTask(() -> MVDownloadManager.getInstance(VApplication.getAppContext()).startAllPendingTask());
                }
            }
        });
    }

    /**
     * Examines only the first pending row. It finds the vendor plugin for that row's vendor name,
     * and if the plugin has a task with the same download id and status 0, marks the row
     * STATUS_SUCCESS through DownloadServiceUtils. A missing plugin or no match changes nothing.
     */
    public void updateCompletedDownloadStatus(Context context) {
        ArrayList<OfflineEntity> canRunList = OfflineDBManager.getInstance(context).getAllPendingTask();

        OfflineEntity offlineEntity = null;
        if (canRunList != null && canRunList.size() > 0) {
            offlineEntity = canRunList.get(0);
        }

        if (offlineEntity != null) {
            String vendorName = offlineEntity.getVendorName();
            IOfflineVendor iOfflineVendor = DownloadPluginLoader.getInstance(context).getOfflineVendor(vendorName);
            if (iOfflineVendor != null) {
                for (int i = 0; i < iOfflineVendor.getAllTask().size(); i++) {
                    // Each vendor task's downloadId must be non-null, since equals is called on
                    // it.
                    if (iOfflineVendor.getAllTask().get(i).downloadId.equals(offlineEntity.getVendorDownloadId())) {
                        if (iOfflineVendor.getAllTask().get(i).status == 0) {
                            DownloadServiceUtils.updateDownloadStatus(vendorName, offlineEntity.getVendorDownloadId(), OfflineConstants.STATUS_SUCCESS);
                        }
                    }
                }
            }
        }
    }

}
