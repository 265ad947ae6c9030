/*
 * Turns one stored offline task, whose sub value holds an episode as JSON, into a download request
 * that runs either on the phone or on a router. The constructor decodes the episode and sets
 * storage_position from whether its settings carry a non-empty router_id, and appendDownload
 * branches on that value. The phone branch goes through MVDownloadManager only when the task's
 * database flag is DOWN_ID_PENDING. The router branch inserts a row into a content provider and
 * deletes the local task row once that insert succeeds. The SDK entry point either releases the
 * task through BackgroundService or hands it to OfflineManager.retryExistTask.
 */
package com.pritenor.video.offline;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.offline.download.DownloadPluginLoader;
import com.pritenor.video.offline.download.utils.DownloadPluginUtils;
import com.pritenor.video.offline.mirouter.XmRouterOfflineProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class OfflineDownload {

    private static final String TAG = "OfflineDownload";

    public static final int PHONE = 0x64;//100
    public static final int MI_ROUTE = 0x65;//101

    private static final String CP_FLAG_IQIYI = "iqiyi";

    private MediaData.Episode mEpisode;
    private Context mContext;

    private OfflineEntity mOfflineEntity;
    static String episodeReg = "\\ 第[0-9]*集";

    /**
     * Starts as PHONE and is changed only by the constructor, so the storage target is fixed for
     * the object's whole life.
     */
    int storage_position = PHONE;

    private OfflineDownload mOfflineDownload = this;

    public OfflineDownload(Context context, OfflineEntity entity) {
        mContext = context;
        mOfflineEntity = entity;
        String info = entity.getSubValue();
        // mEpisode is dereferenced on the next line, so the sub value must decode to an episode
        // object.
        mEpisode = GlobalGson.get().fromJson(info, MediaData.Episode.class);
        // With null settings or no router_id the value is "" and the task stays on PHONE; for
        // example, settings {"router_id":"r1"} switch it to MI_ROUTE.
        String routId = (mEpisode.settings != null) ? mEpisode.settings.get("router_id") : "";
        if (!TextUtils.isEmpty(routId)) {
            storage_position = MI_ROUTE;
        }
    }

    public void appendInnerDownload(Context context, GetOfflineInfoEntity.Data data) {
        // The inner path uses the episode id as its url, so an empty id makes appendDownload
        // return without doing anything.
        String url = mEpisode.id;

        appendDownload(context, "inner", url, mEpisode, data);

    }

    public void appendSdkDownload(boolean isVendorSource, Context context, GetOfflineInfoEntity.Data data) {
        // Both early exits release the task in BackgroundService by its vid before returning.
        if (!isVendorSource) {
            Log.d(TAG, "not find source, return directly:" + mOfflineEntity.getSubValue());
            BackgroundService.releaseDownload(mOfflineEntity.getVid());
            return;
        }

        GetOfflineInfoEntity.SDK_Offline sdkOffline = (data != null && data.sdk != null) ? data.sdk : null;
        if (sdkOffline == null) {
            Log.d(TAG, "no sdk info, return directly:" + mOfflineEntity.getSubValue());
            BackgroundService.releaseDownload(mOfflineEntity.getVid());
            return;
        }

        Log.d(TAG, "play source returned : " + data);

        Log.d(TAG, "appendSdkDownload: else");
        OfflineManager.getInstance().retryExistTask(context, mOfflineEntity.getVid(), sdkOffline.cp);
    }

    public void appendSdkGetUrlDownload(Context context, GetOfflineInfoEntity.Data data) {

    }

    private void appendDownload(Context context, String cp, String url, MediaData.Episode episode, GetOfflineInfoEntity.Data data) {
        Log.d(TAG, "append url:" + url + " episode:" + episode);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (storage_position == PHONE) {
            long stopRunningValue = OfflineDBManager.getInstance(context).getDownloadFlagByVid(mOfflineEntity.getVid());
            // Only a task whose stored flag equals DOWN_ID_PENDING is requested; any other flag,
            // including -1, falls through with no action. The statistics call runs before the
            // request is dispatched.
            if (stopRunningValue != -1 && stopRunningValue == OfflineConstants.DOWN_ID_PENDING) {
                OfflineStatisticsUtils.requestDownload(mOfflineEntity, cp);
                // The "inner" cp takes a path that gets no url; every other cp passes url, which
                // on the plugin path is the app_info string.
                if ("inner".equals(cp)) {
                    MVDownloadManager.getInstance(context).requestInnerDownload(context, cp, mOfflineEntity, episode, data);
                } else {
                    MVDownloadManager.getInstance(context).requestDexDownload(context, cp, mOfflineEntity, episode, url, data);
                }
            }
        } else {
            // The router branch does not read the pending flag, and it passes the entity title as
            // the folder name.
            addDownloadToMiRouter(context, episode, (mOfflineEntity != null) ? mOfflineEntity.getTitle() : mOfflineEntity.getSubTitle(), url);
        }
    }

    public void stopDownload() {
    }

    /**
     * HashMap iteration order is not insertion order, so the task that is stopped is whichever one
     * the map returns first. Release is keyed by the episode id.
     */
    public static void releaseLastUrlFetch() {
        HashMap<String, OfflineDownload> RUNNING_MAP = BackgroundService.getRunningDownloadTask();
        if (RUNNING_MAP.size() > 0) {
            Iterator<String> iterator = RUNNING_MAP.keySet().iterator();
            if (iterator.hasNext()) {
                OfflineDownload offline = RUNNING_MAP.get(iterator.next());
                offline.stopDownload();
                MediaData.Episode e = offline.mEpisode;
                BackgroundService.releaseDownload(e.id);
            }
        }
    }

    /**
     * e.settings is read without a null check, so it must be present; this holds when the
     * constructor chose MI_ROUTE.
     */
    public void addDownloadToMiRouter(Context context, MediaData.Episode e, String videoName, String url) {
        ContentValues cv = new ContentValues();

        cv.put("name", e.name);
        cv.put("path", url);
        cv.put("router_id", e.settings.get("router_id"));
        // The value "true" is passed to getBoolean as the fallback for back_mobile.
        cv.put("back_to_mobile", MediaData.getBoolean(e.settings.get("back_mobile"), true));
        if (!TextUtils.isEmpty(videoName)) {
            // Strips a space followed by "第", digits and "集"; for example "Show 第3集" becomes
            // "Show".
            videoName = videoName.replaceAll(episodeReg, "");
        }
        // When videoName is null, string concatenation writes the literal "null" into the path.
        cv.put("back_path", Utils.getMainSdcardRoot(context) + File.separator + "MIUI/Video/files/" + videoName + File.separator);
        cv.put("source", context.getPackageName());
        try {
            context.getContentResolver().insert(XmRouterOfflineProvider.VIDEOS_CONTENT_URI, cv);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // The local task row is deleted only after the insert succeeded.
        OfflineDBManager.getInstance(mContext).deleteTaskByVid(e.id);
    }

    /**
     * onLoaded syncs the vendor's download info and then re-enters appendDownload with the SDK cp,
     * using app_info as the url. onLoadError retries the existing task instead. Both callbacks
     * read data.sdk, so it must be non-null.
     */
    private DownloadPluginLoader.OfflineVendorLoadCallback createDexDownloadVendorCallback(final Context context, final GetOfflineInfoEntity.Data data, final MediaData.Episode episode) {
        return new DownloadPluginLoader.OfflineVendorLoadCallback() {
            @Override
            public void onLoaded(IOfflineVendor vendor) {
                Log.d(TAG, "onDexVendorLoaded: Ready " + vendor);
                DownloadPluginUtils.syncVendorDownloadInfo(context, data.sdk.cp);
                appendDownload(context, data.sdk.cp, data.sdk.app_info.toString(), episode, data);
            }

            @Override
            public void onLoadError() {
                Log.d(TAG, "onDexVendorLoaded Error");
                OfflineManager.getInstance().retryExistTask(context, mOfflineEntity.getVid(), data.sdk.cp);
            }
        };
    }

    public OfflineEntity getOfflineEntity() {
        return mOfflineEntity;
    }

    public Context getContext() {
        return mContext;
    }
}
